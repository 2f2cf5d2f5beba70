package com.baidu.sguard.manager;

import android.os.ServiceManager;

/**
 * Puts the package manager proxy in front of the "package" service.
 */
final class AutoLaunchSetup {

    /**
     * Registers a PackageManagerProxy as the "package" service. The proxy finds the system's
     * package manager itself, so every binder call to "package" passes through it.
     */
    static void init() {
        // If SystemServer.getSystemPackageManager is first called after this, it keeps the proxy.
        ServiceManager.addService("package", new PackageManagerProxy(null));
    }
}
