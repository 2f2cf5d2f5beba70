package com.baidu.sguard;

import android.os.IBinder;
import android.os.ServiceManager;

/**
 * Gives access to the system server's own services.
 */
public final class SystemServer {
    private static IBinder packageManager = null;

    /**
     * The system's package manager: the "package" service as it stands when first asked, before
     * the proxy takes its place.
     *
     * @return the package manager service, or null if none is registered yet
     */
    public static synchronized IBinder getSystemPackageManager() {
        // Only a non-null answer is kept, so a miss is asked again. Once kept, it stays even after
        // "package" is replaced.
        if (packageManager == null) {
            packageManager = ServiceManager.getService("package");
        }
        return packageManager;
    }
}
