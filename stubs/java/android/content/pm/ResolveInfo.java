// Stand-in for the Android 4.0.3 (API 15) host class of this name, for running the module off-device.
package android.content.pm;

import android.os.Parcel;
import android.os.Parcelable;

public class ResolveInfo implements Parcelable {
    public ActivityInfo activityInfo;
    public ServiceInfo serviceInfo;
    public String resolvePackageName;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only three strings are written here, and activityInfo must not be null; Android's
        // ResolveInfo writes a tag, the whole activity or service info, and more.
        dest.writeString(resolvePackageName);
        dest.writeString(activityInfo.packageName);
        dest.writeString(activityInfo.name);
    }

    public static final Parcelable.Creator<ResolveInfo> CREATOR = new Parcelable.Creator<ResolveInfo>() {
        @Override
        public ResolveInfo createFromParcel(Parcel source) {
            ResolveInfo info = new ResolveInfo();
            info.resolvePackageName = source.readString();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = source.readString();
            info.activityInfo.name = source.readString();
            return info;
        }
    };
}
