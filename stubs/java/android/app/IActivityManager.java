// Stand-in for the Android 4.0.3 (API 15) host class of this name, for running the module off-device.
package android.app;

import android.content.pm.ProviderInfo;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.List;

public interface IActivityManager extends IInterface {
    List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses() throws RemoteException;

    List<ActivityManager.RunningServiceInfo> getServices(int maxNum, int flags) throws RemoteException;

    void forceStopPackage(String packageName) throws RemoteException;

    void killBackgroundProcesses(String packageName) throws RemoteException;

    ContentProviderHolder getContentProvider(IApplicationThread caller, String name) throws RemoteException;

    class ContentProviderHolder implements Parcelable {
        public final ProviderInfo info;
        public boolean noReleaseNeeded;

        public ContentProviderHolder(ProviderInfo info) {
            this.info = info;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Android's holder also writes the provider binder between the info and this flag;
            // this stub omits it.
            info.writeToParcel(dest, 0);
            dest.writeInt(noReleaseNeeded ? 1 : 0);
        }
    }
}
