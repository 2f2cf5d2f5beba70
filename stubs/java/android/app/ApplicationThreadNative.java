// Stand-in for the Android 4.0.3 (API 15) host class of this name, for running the module off-device.
package android.app;

import android.os.Binder;
import android.os.IBinder;

public abstract class ApplicationThreadNative extends Binder implements IApplicationThread {
    public static IApplicationThread asInterface(IBinder obj) {
        // A remote binder gives null here, unlike Android, which wraps it in a proxy.
        return obj instanceof IApplicationThread ? (IApplicationThread) obj : null;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
