// Stand-in for the Android 4.0.3 (API 15) system server class of this name, for running the module off-device.
package com.android.server.pm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageManager;
import android.content.pm.PackageParser;
import android.content.pm.ResolveInfo;
import android.os.ServiceManager;

import com.android.server.am.ActivityManagerService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PackageManagerService extends IPackageManager.Stub {
    final Context mContext = new Context() {
        @Override
        public boolean stopService(Intent service) {
            return ((ActivityManagerService) ServiceManager.getService(ACTIVITY_SERVICE)).stopService(service);
        }
    };

    public final ActivityIntentResolver mReceivers = new ActivityIntentResolver();
    private final HashMap<ComponentName, Integer> componentSettings = new HashMap<>();

    public synchronized void setComponentEnabledSetting(ComponentName componentName, int newState, int flags) {
        // Stores the state only; Android also checks the caller's permission, validates the state,
        // saves it and broadcasts the change.
        componentSettings.put(componentName, newState);
    }

    public synchronized int getComponentEnabledSetting(ComponentName componentName) {
        return componentSettings.getOrDefault(componentName, 0);
    }

    /** The receivers whose action is the intent's. */
    @Override
    public List<ResolveInfo> queryIntentReceivers(Intent intent, String resolvedType, int flags) {
        ArrayList<ResolveInfo> result = new ArrayList<>();
        synchronized (mReceivers) {
            for (PackageParser.Activity receiver : mReceivers.mActivities.values()) {
                // Matches on action alone; Android's resolver also checks categories, data, type,
                // flags, explicit components and enabled states.
                if (receiver.action.equals(intent.getAction())) {
                    ResolveInfo info = new ResolveInfo();
                    info.activityInfo = receiver.info;
                    result.add(info);
                }
            }
        }
        return result;
    }

    public static final class ActivityIntentResolver {
        public final HashMap<ComponentName, PackageParser.Activity> mActivities = new HashMap<>();

        public synchronized void addActivity(PackageParser.Activity a, String type) {
            mActivities.put(a.getComponentName(), a);
        }

        public synchronized void removeActivity(PackageParser.Activity a, String type) {
            mActivities.remove(a.getComponentName());
        }
    }
}
