package com.baidu.sguard.autolaunch;

import android.content.ComponentName;
import android.content.Intent;

import java.util.Iterator;

/**
 * Reports the stored auto-launch state of a queried intent's package to securityguard.
 */
public final class IntentGuard {

    /**
     * Looks up the package that the intent names (its own package, else its component's) in the
     * stored settings, and reports 1 if it may launch automatically or 0 if not, on a thread of
     * its own. Nothing is reported without a package or a stored setting.
     *
     * @param intent the queried intent
     */
    public static void check(Intent intent) {
        String pkgName = intent.getPackage();
        ComponentName component = intent.getComponent();
        // A package set on the intent wins over the component's package.
        if (pkgName == null && component != null) {
            pkgName = component.getPackageName();
        }
        if (pkgName == null) {
            return;
        }

        // Each check opens a new connection and loads every setting on the caller's thread. The
        // first matching package wins.
        Iterator iterator = AutoLaunchSettingStore.loadSettings().iterator();
        while (iterator.hasNext()) {
            AutoLaunchSetting setting = (AutoLaunchSetting) iterator.next();
            if (pkgName.equals(setting.getPkgName())) {
                // The report runs on a thread of its own, so the caller does not wait for it.
                new Thread(new StateNotifier(setting.isEnabled() ? 1 : 0)).start();
                return;
            }
        }
    }
}
