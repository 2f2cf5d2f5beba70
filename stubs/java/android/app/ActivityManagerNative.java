// Stand-in for the Android 4.0.3 (API 15) host class of this name, for running the module off-device.
package android.app;

import android.os.Binder;
import android.os.IBinder;

public abstract class ActivityManagerNative extends Binder implements IActivityManager {
    @Override
    public IBinder asBinder() {
        return this;
    }
}
