/*
 * Restricts packages from launching on their own by reaching into the system package and activity
 * manager services through reflection. The singleton constructor finds the package manager's
 * receiver resolver and its activity map, and the activity manager's process list. It also starts
 * AutoLaunchLoader to fill autoLaunchList from stored settings. setAutoLaunchEnabled edits that
 * list and kills a package that is newly restricted, while filterResolveInfos drops resolve
 * results for listed packages that are not running. disableActivity and enableActivity take
 * receiver entries out of the resolver and put them back, remembering the removed records in
 * disabledActivities. Package manager class lookups try the com.android.server.pm name first and
 * then com.android.server.
 */
package com.baidu.sguard.manager;

import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.ActivityManagerNative;
import android.app.IActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageParser;
import android.content.pm.ResolveInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import com.baidu.sguard.provider.ContentProviderAccessor;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public final class AutoLaunchManager {
    /**
     * Set by getInstance; isPackageRunning reads lruProcesses through it, so until it is set every
     * package counts as running.
     */
    static AutoLaunchManager instance = null;
    static int enabledState = 1;
    static int disabledState = 0;
    static int unknownState = -1;

    /**
     * Reflection handles cached across calls and instances; null means not found yet, so a failed
     * lookup is tried again on the next call.
     */
    private static Class pmsClass = null;
    private static Field pkgListField = null;
    private static Method setEnabledMethod = null;
    private static Method setEnabledMethodExtra = null;

    private String resolverClassName = null;
    /**
     * Name of the package manager class whose field read first succeeded; once set,
     * getPmsAttribute reads every later field only through this class.
     */
    private String pmsClassName = null;

    Context context = null;
    private Class resolverClass = null;
    /**
     * Filled lazily by getPmsAttribute and used as the package manager instance, both for field
     * reads and as the target of setComponentEnabledSetting.
     */
    IBinder packageBinder = null;
    IBinder activityBinder = null;

    /**
     * Package names whose auto launch is restricted, each at most once. Every read and write locks
     * on the list itself, because AutoLaunchLoader fills it on its own thread while callers edit
     * and scan it.
     */
    final LinkedList autoLaunchList = new LinkedList();
    /**
     * Maps a ComponentName to the activity record that disableActivity took out of the resolver,
     * so that enableActivity can put it back.
     */
    private final HashMap disabledActivities = new HashMap();

    /**
     * Field initializers run before the constructor body, so this first lookup also fetches
     * packageBinder and fixes pmsClassName before mContext is read.
     */
    private final Object receivers = getPmsAttribute("mReceivers");
    /**
     * The resolver's map from ComponentName to activity record, or null when neither resolver
     * class name matches; enableActivity and disableActivity then do nothing.
     */
    private final HashMap activities;

    /**
     * Process list taken from the activity manager and scanned by isPackageRunning; null when the
     * service or the field could not be found.
     */
    private final ArrayList lruProcesses;

    private AutoLaunchManager() {
        context = (Context) getPmsAttribute("mContext");

        // Same two-name fallback as for the package manager class, newer pm package first;
        // resolverClassName records which one matched.
        HashMap map = (HashMap) getReflectField(receivers,
                "com.android.server.pm.PackageManagerService$ActivityIntentResolver",
                "mActivities");
        if (map != null) {
            resolverClassName = "com.android.server.pm.PackageManagerService$ActivityIntentResolver";
        } else {
            map = (HashMap) getReflectField(receivers,
                    "com.android.server.PackageManagerService$ActivityIntentResolver",
                    "mActivities");
            if (map != null) {
                resolverClassName = "com.android.server.PackageManagerService$ActivityIntentResolver";
            }
        }
        activities = map;

        AutoLaunchSetup.init();
        if (activityBinder == null) {
            activityBinder = ServiceManager.getService(Context.ACTIVITY_SERVICE);
        }
        if (activityBinder != null) {
            lruProcesses = (ArrayList) getReflectField(activityBinder,
                    "com.android.server.am.ActivityManagerService", "mLruProcesses");
        } else {
            lruProcesses = null;
            Log.w("AutoLaunchManagerService",
                    "BMS.getAMSAttribute(), can not get the instance of ActivityManagerService");
        }

        ContentProviderAccessor.setActivityManager((ActivityManagerNative) activityBinder);
        // The loader runs on its own thread, so autoLaunchList may still be empty when getInstance
        // returns.
        new Thread(new AutoLaunchLoader(this)).start();
    }

    /**
     * The first call builds the manager, which does every reflection lookup and starts the loader
     * thread.
     */
    public static AutoLaunchManager getInstance() {
        if (instance == null) {
            instance = new AutoLaunchManager();
        }

        return instance;
    }

    /**
     * An explicit package wins over the component's package, and an empty result becomes null.
     * Example: an intent with no package and component com.a/.Svc yields com.a; an intent with
     * neither yields null.
     */
    static String getTargetPackage(Intent intent) {
        String result = null;
        if (intent != null) {
            String pkgName = intent.getPackage();
            ComponentName component = intent.getComponent();
            if (pkgName == null && component != null) {
                pkgName = component.getPackageName();
            }
            result = pkgName == null || pkgName.length() <= 0 ? null : pkgName;
        }

        return result;
    }

    /**
     * Ignores a null component or a state outside 0 to 2. Looks up the three-int
     * setComponentEnabledSetting form first and the four-int form only if that is missing, caches
     * the one found, and invokes it on packageBinder.
     */
    public final void setComponentState(ComponentName componentName, int state) {
        int enabled;

        if (componentName == null || state > 2 || state < 0) {
            return;
        }

        Class pmsClass = getPmsClass();
        if (pmsClass == null) {
            return;
        }

        // setComponentEnabledSetting(ComponentName, int, int)
        if (setEnabledMethod == null && setEnabledMethodExtra == null) {
            // This lookup runs only while neither form is cached; after one is found, later calls
            // go straight to the invocation.
            try {
                setEnabledMethod = pmsClass.getMethod("setComponentEnabledSetting",
                        new Class[]{ComponentName.class, int.class, int.class});
            } catch (Exception e) {
            }

            // setComponentEnabledSetting(ComponentName, int, int, int)
            if (setEnabledMethod == null) {
                try {
                    setEnabledMethodExtra = pmsClass.getMethod("setComponentEnabledSetting",
                            new Class[]{ComponentName.class, int.class, int.class, int.class});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Flag 1 keeps the app alive, except when the component is disabled (state 2).
        enabled = state == 2 ? 0 : 1;
        // Example: state 2 passes flags 0, while states 0 and 1 pass flags 1.
        if (setEnabledMethod != null) {
            try {
                setEnabledMethod.invoke(packageBinder, componentName, state, enabled);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (setEnabledMethodExtra != null) {
            try {
                setEnabledMethodExtra.invoke(packageBinder, componentName, state, enabled, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * If both class names fail, pmsClass stays null and the next call tries both again.
     */
    static Class getPmsClass() {
        if (pmsClass == null) {
            try {
                pmsClass = Class.forName("com.android.server.pm.PackageManagerService");
            } catch (ClassNotFoundException e) {
                pmsClass = null;
            }
            if (pmsClass == null) {
                try {
                    pmsClass = Class.forName("com.android.server.PackageManagerService");
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

        return pmsClass;
    }

    /**
     * Enabling only removes the name. Disabling adds it and kills the package, but only when it
     * was not listed yet, so a repeated disable does not kill it again.
     */
    public final void setAutoLaunchEnabled(String pkgName, boolean enable) {
        if (pkgName == null) {
            return;
        }

        if (activityBinder == null) {
            activityBinder = ServiceManager.getService(Context.ACTIVITY_SERVICE);
        }

        Log.d("AutoLaunchManagerService", "setAutoLaunchEnable(" + pkgName + ", " + enable + ")");
        boolean kill = false;
        synchronized (autoLaunchList) {
            boolean exist = autoLaunchList.contains(pkgName);
            if (enable) {
                if (exist) {
                    autoLaunchList.remove(pkgName);
                }
            } else if (!exist) {
                kill = true;
                autoLaunchList.add(pkgName);
            }
        }

        // The kill runs after the lock is released, so the activity manager calls in killPackage
        // do not hold autoLaunchList.
        if (kill) {
            killPackage(pkgName);
        }
    }

    /**
     * Finds a running process that hosts the package and picks the stop method by that process's
     * importance; importance values outside the listed cases do nothing.
     */
    private void killPackage(String pkgName) {
        if (pkgName == null) {
            return;
        }

        IActivityManager am = (IActivityManager) activityBinder;
        List runningProcesses = null;
        try {
            runningProcesses = am.getRunningAppProcesses();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        RunningAppProcessInfo info = null;
        if (runningProcesses != null && runningProcesses.size() > 0) {
            Iterator iterator = runningProcesses.iterator();
            while (iterator.hasNext()) {
                RunningAppProcessInfo p = (RunningAppProcessInfo) iterator.next();
                String[] pkgList = p.pkgList;
                // The break leaves only this inner loop, so the scan goes on and the last matching
                // process in the list is the one used.
                for (String pkg : pkgList) {
                    if (pkgName.equals(pkg)) {
                        info = p;
                        break;
                    }
                }
            }
        }

        if (info != null) {
            // Clears the caller's binder identity so the activity manager calls run under this
            // process's identity; it is restored after the switch.
            long origId = Binder.clearCallingIdentity();

            switch (info.importance) {
                case RunningAppProcessInfo.IMPORTANCE_FOREGROUND:
                case RunningAppProcessInfo.IMPORTANCE_VISIBLE:
                    Method forceStop = null;
                    try {
                        // The one-argument method is tried first; forceStop stays null only if
                        // getDeclaredMethod throws.
                        forceStop = IActivityManager.class.getDeclaredMethod("forceStopPackage",
                                new Class[]{String.class});
                        forceStop.setAccessible(true);
                        forceStop.invoke(am, pkgName);
                    } catch (Exception ignored) {
                    }

                    // The two-argument form with 0 runs only when the lookup failed; an exception
                    // thrown by invoke leaves forceStop set and skips it.
                    if (forceStop == null) {
                        try {
                            forceStop = IActivityManager.class.getDeclaredMethod(
                                    "forceStopPackage", new Class[]{String.class, int.class});
                            forceStop.setAccessible(true);
                            forceStop.invoke(am, pkgName, 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case RunningAppProcessInfo.IMPORTANCE_SERVICE:
                    List services;
                    try {
                        // Maximum number of RunningServiceInfo objects to
                        // return.
                        services = am.getServices(100, 0);
                    } catch (RemoteException e) {
                        services = null;
                        e.printStackTrace();
                    }

                    // Without a context or any running services, the break leaves the switch, so
                    // the process is not killed either.
                    if (context != null && services != null && services.size() > 0) {
                        Intent service = new Intent();
                        Iterator iterator = services.iterator();

                        while (iterator.hasNext()) {
                            RunningServiceInfo runningService = (RunningServiceInfo) iterator
                                    .next();
                            ComponentName component = runningService.service;

                            // Only services whose component belongs to the package are stopped;
                            // the one Intent is reused with each component.
                            if (pkgName.equals(component.getPackageName())) {
                                service.setComponent(component);
                                context.stopService(service);
                            }
                        }
                    } else {
                        break;
                    }
                    // After its services are stopped, the background processes get killed too.
                case RunningAppProcessInfo.IMPORTANCE_BACKGROUND:
                case RunningAppProcessInfo.IMPORTANCE_EMPTY:
                    Method kill = null;
                    try {
                        kill = IActivityManager.class.getDeclaredMethod("killBackgroundProcesses",
                                new Class[]{String.class});
                        kill.setAccessible(true);
                        kill.invoke(am, pkgName);
                    } catch (Exception ignored) {
                    }

                    // As above, the two-argument fallback runs only when the one-argument lookup
                    // failed, not when its invoke threw.
                    if (kill == null) {
                        try {
                            kill = IActivityManager.class.getDeclaredMethod(
                                    "killBackgroundProcesses", new Class[]{String.class, int.class});
                            kill.setAccessible(true);
                            kill.invoke(am, pkgName, 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }

            Binder.restoreCallingIdentity(origId);
        }
    }

    /**
     * Removes entries in place, so the caller's own list ends up filtered. The package comes from
     * resolvePackageName, else from activityInfo, else from serviceInfo.
     */
    final void filterResolveInfos(List resolveInfos) {
        if (resolveInfos != null && resolveInfos.size() > 0) {
            Iterator iterator = resolveInfos.iterator();
            while (iterator.hasNext()) {
                ResolveInfo resolveInfo = (ResolveInfo) iterator.next();
                String pkgName;
                if (resolveInfo.resolvePackageName != null) {
                    pkgName = resolveInfo.resolvePackageName;
                } else {
                    ComponentInfo info;

                    if (resolveInfo.activityInfo != null) {
                        info = resolveInfo.activityInfo;
                    } else {
                        info = resolveInfo.serviceInfo;
                    }

                    pkgName = info.packageName;
                }

                if (isRestricted(pkgName)) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Answers true whenever it cannot tell: no name, no instance, an empty or missing process
     * list, or no pkgList field. A missing lookup therefore never makes isRestricted hide a
     * package.
     */
    private static boolean isPackageRunning(String pkgName) {
        if (pkgName == null || instance == null || instance.lruProcesses == null
                || instance.lruProcesses.size() <= 0) {
            return true;
        }

        if (pkgListField == null) {
            try {
                Class processRecordClass = Class.forName("com.android.server.am.ProcessRecord");
                pkgListField = processRecordClass.getDeclaredField("pkgList");
                pkgListField.setAccessible(true);
            } catch (ClassNotFoundException e) {
                Log.w("AutoLaunchManagerService",
                        "Can not find Class: com.android.server.am.ProcessRecord, " + e);
            } catch (NoSuchFieldException e) {
                Log.w("AutoLaunchManagerService", "Can not find Field: pkgList, " + e);
            } catch (RuntimeException e) {
                Log.w("AutoLaunchManagerService", "RuntimeException: " + e);
            }
        }

        if (pkgListField != null) {
            Iterator iterator = instance.lruProcesses.iterator();

            while (iterator.hasNext()) {
                HashSet pkgList = null;
                try {
                    // A process whose field read fails is skipped rather than counted as running.
                    pkgList = (HashSet) pkgListField.get(iterator.next());
                } catch (IllegalAccessException e) {
                    Log.w("AutoLaunchManagerService", "Illegal access Field: pkgList, " + e);
                } catch (IllegalArgumentException e) {
                    Log.w("AutoLaunchManagerService", "Illegal access Field: pkgList, " + e);
                }

                if (pkgList != null && pkgList.contains(pkgName)) {
                    return true;
                }
            }

            // Reached only after no process in the list held the package.
            return false;
        } else {
            return true;
        }
    }

    /**
     * Logs and returns null on any lookup or access failure, so callers test the result for null
     * instead of catching; obj must be an instance of clsName for the read to succeed.
     */
    private static Object getReflectField(Object obj, String clsName, String fldName) {
        Object result = null;

        if (obj == null) {
            return null;
        }
        if (clsName == null || fldName == null) {
            return result;
        }

        try {
            Class cls = Class.forName(clsName);
            Field field = cls.getDeclaredField(fldName);
            field.setAccessible(true);
            result = field.get(obj);
        } catch (ClassNotFoundException e) {
            Log.w("AutoLaunchManagerService", "Can not find Class: " + clsName + ", " + e);
        } catch (NoSuchFieldException e) {
            Log.w("AutoLaunchManagerService", "Can not find Field: " + fldName + ", " + e);
        } catch (IllegalAccessException e) {
            Log.w("AutoLaunchManagerService", "Illegal access Field: " + fldName + ", " + e);
        } catch (IllegalArgumentException e) {
            Log.w("AutoLaunchManagerService", "Illegal access Field: " + fldName + ", " + e);
        } catch (RuntimeException e) {
            Log.w("AutoLaunchManagerService", "BMS.getPMSAttribute(), RuntimeException: " + e);
        }
        return result;
    }

    /**
     * If both class names fail, pmsClassName stays null and the next call tries both again;
     * without the package service, the result is null.
     */
    private Object getPmsAttribute(String fldName) {
        Object result = null;

        if (packageBinder == null) {
            packageBinder = ServiceManager.getService("package");
        }
        if (packageBinder != null) {
            if (pmsClassName == null) {
                result = getReflectField(packageBinder,
                        "com.android.server.pm.PackageManagerService", fldName);
                if (result != null) {
                    pmsClassName = "com.android.server.pm.PackageManagerService";
                } else {
                    result = getReflectField(packageBinder,
                            "com.android.server.PackageManagerService", fldName);
                    if (result != null) {
                        pmsClassName = "com.android.server.PackageManagerService";
                    }
                }
            } else {
                result = getReflectField(packageBinder, pmsClassName, fldName);
            }
        } else {
            Log.w("AutoLaunchManagerService",
                    "BMS.getPMSAttribute(), can not get the instance of PackageManagerService");
        }

        return result;
    }

    /**
     * A package is restricted only while it is in autoLaunchList and isPackageRunning reports it
     * not running. Example: com.a is listed and no process holds it, giving true; com.a is listed
     * but running, giving false; com.a is not listed, giving false.
     */
    private boolean isRestricted(String pkgName) {
        boolean result = false;
        if (pkgName != null) {
            Iterator iterator = null;

            // Only a copy of the list is taken under the lock. The scan itself runs over the copy
            // after the lock is released.
            synchronized (autoLaunchList) {
                iterator = new ArrayList(autoLaunchList).iterator();
            }

            if (iterator != null) {
                while (iterator.hasNext()) {
                    if (pkgName.equals(iterator.next())) {
                        if (!isPackageRunning(pkgName)) {
                            result = true;
                        }
                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Calls the named resolver method with the activity record and the type string receiver on the
     * receivers resolver. The resolver class is cached; a failure of the first name is swallowed,
     * and a failure of the second is logged by the outer catch.
     */
    private void invokeResolverMethod(String methodName, PackageParser.Activity activity) {
        try {
            if (resolverClass == null) {
                try {
                    resolverClass = Class
                            .forName("com.android.server.pm.PackageManagerService$ActivityIntentResolver");
                } catch (Exception e) {
                }
                if (resolverClass == null) {
                    resolverClass = Class
                            .forName("com.android.server.PackageManagerService$ActivityIntentResolver");
                }
            }

            Method method = resolverClass.getMethod(methodName, new Class[]{
                    PackageParser.Activity.class, String.class});
            try {
                method.invoke(receivers, new Object[]{activity, "receiver"});
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    /**
     * A saved record goes back into the resolver only when the resolver has no record for that
     * component. If it already holds one, that current record replaces the saved entry and nothing
     * is added.
     */
    public final void enableActivity(ComponentName componentName) {
        if (activities != null && receivers != null) {
            PackageParser.Activity saved = (PackageParser.Activity) disabledActivities
                    .get(componentName);
            PackageParser.Activity activity = (PackageParser.Activity) activities
                    .get(componentName);

            if (saved != null) {
                if (activity != null) {
                    disabledActivities.put(componentName, activity);
                } else {
                    invokeResolverMethod("addActivity", saved);
                    disabledActivities.remove(componentName);
                }
            }
        }
    }

    /**
     * Takes the current record out of the resolver and saves it, overwriting any earlier save for
     * the same component; a component the resolver does not hold is left alone.
     */
    public final void disableActivity(ComponentName componentName) {
        if (activities != null && receivers != null) {
            PackageParser.Activity activity = (PackageParser.Activity) activities.get(componentName);

            if (activity != null) {
                invokeResolverMethod("removeActivity", activity);
                disabledActivities.put(componentName, activity);
            }
        }
    }
}
