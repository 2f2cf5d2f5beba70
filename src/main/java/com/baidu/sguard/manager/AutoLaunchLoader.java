/*
 * Runs once on a background thread started by the AutoLaunchManager constructor, loading the
 * stored auto-launch settings and merging every disabled package into the manager's shared
 * restricted list.
 */
package com.baidu.sguard.manager;

import com.baidu.sguard.autolaunch.AutoLaunchSetting;
import com.baidu.sguard.autolaunch.AutoLaunchSettingStore;

import java.util.Iterator;
import java.util.List;

final class AutoLaunchLoader implements Runnable {
    final AutoLaunchManager manager;

    AutoLaunchLoader(AutoLaunchManager mgr) {
        manager = mgr;
    }

    @Override
    public final void run() {
        List list = AutoLaunchSettingStore.loadSettings();

        // Packages whose auto launch is disabled are added to the restricted list.
        synchronized (manager.autoLaunchList) {
            Iterator iterator = list.iterator();

            while (iterator.hasNext()) {
                AutoLaunchSetting setting = (AutoLaunchSetting) iterator.next();
                // The contains check keeps each name in the list at most once, the same rule that
                // setAutoLaunchEnabled keeps while it edits this list under the same lock from
                // other threads.
                if (!setting.isEnabled() && !manager.autoLaunchList.contains(setting.getPkgName())) {
                    manager.autoLaunchList.add(setting.getPkgName());
                }
            }
        }
    }
}
