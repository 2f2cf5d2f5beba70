// Stand-in for the Android 4.0.3 (API 15) host class of this name, for running the module off-device.
package android.content;

import android.os.Parcel;
import android.os.Parcelable;

public class Intent implements Parcelable {
    private String action;
    private String packageName;
    private ComponentName component;

    public Intent() {
    }

    public Intent(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    public String getPackage() {
        return packageName;
    }

    public Intent setPackage(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public ComponentName getComponent() {
        return component;
    }

    public Intent setComponent(ComponentName component) {
        this.component = component;
        return this;
    }

    @Override
    public String toString() {
        return "Intent { act=" + action + " pkg=" + packageName + " cmp=" + component + " }";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the action, package and component are written, unlike Android, which also writes
        // data, type, flags, categories and extras.
        dest.writeString(action);
        dest.writeString(packageName);
        dest.writeString(component == null ? null : component.getPackageName());
        dest.writeString(component == null ? null : component.getClassName());
    }

    public static final Parcelable.Creator<Intent> CREATOR = new Parcelable.Creator<Intent>() {
        @Override
        public Intent createFromParcel(Parcel source) {
            Intent intent = new Intent(source.readString()).setPackage(source.readString());
            String componentPackage = source.readString();
            String componentClass = source.readString();
            return componentPackage == null ? intent
                    : intent.setComponent(new ComponentName(componentPackage, componentClass));
        }
    };
}
