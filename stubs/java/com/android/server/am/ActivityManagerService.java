// Stand-in for the Android 4.0.3 (API 15) system server class of this name, for running the module off-device.
// Each of its processes runs one package; the system's own process runs "android".
package com.android.server.am;

import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.ActivityManagerNative;
import android.app.IApplicationThread;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ProviderInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class ActivityManagerService extends ActivityManagerNative {
    /** Changed in place and never replaced, since the module keeps a reference to it. */
    public final ArrayList<ProcessRecord> mLruProcesses = new ArrayList<>();
    public final ArrayList<ComponentName> runningServices = new ArrayList<>();
    public final HashMap<String, ProviderInfo> providers = new HashMap<>();

    public ActivityManagerService() {
        mLruProcesses.add(new ProcessRecord("android", RunningAppProcessInfo.IMPORTANCE_FOREGROUND));
    }

    @Override
    public synchronized List<RunningAppProcessInfo> getRunningAppProcesses() {
        ArrayList<RunningAppProcessInfo> result = new ArrayList<>();
        for (ProcessRecord process : mLruProcesses) {
            RunningAppProcessInfo info = new RunningAppProcessInfo();
            info.processName = process.processName;
            info.pkgList = process.pkgList.toArray(new String[0]);
            info.importance = process.importance;
            result.add(info);
        }
        return result;
    }

    @Override
    public synchronized List<RunningServiceInfo> getServices(int maxNum, int flags) {
        ArrayList<RunningServiceInfo> result = new ArrayList<>();
        for (ComponentName service : runningServices.subList(0, Math.min(maxNum, runningServices.size()))) {
            RunningServiceInfo info = new RunningServiceInfo();
            info.service = service;
            result.add(info);
        }
        return result;
    }

    public synchronized boolean stopService(Intent service) {
        return runningServices.remove(service.getComponent());
    }

    @Override
    public synchronized void forceStopPackage(String packageName) {
        runningServices.removeIf(s -> s.getPackageName().equals(packageName));
        mLruProcesses.removeIf(p -> p.pkgList.contains(packageName));
    }

    /** Kills the package's processes that no activity keeps in front (service and lower). */
    @Override
    public synchronized void killBackgroundProcesses(String packageName) {
        mLruProcesses.removeIf(p -> p.pkgList.contains(packageName)
                && p.importance >= RunningAppProcessInfo.IMPORTANCE_SERVICE);
    }

    @Override
    public synchronized ContentProviderHolder getContentProvider(IApplicationThread caller, String name) {
        ProviderInfo info = providers.get(name);
        return info == null ? null : new ContentProviderHolder(info);
    }
}
