/*
 * Looks up the package manager service's queryIntentReceivers method by reflection on the class
 * from AutoLaunchManager.getPmsClass(). It tries the (Intent, String, int) form first and the form
 * with an extra int user id second, and caches whichever is found in a static field.
 */
package com.baidu.sguard.manager;

import android.content.Intent;
import android.util.Log;

import java.lang.reflect.Method;

public final class ReceiverQueryMethods {
    private static Method queryMethodWithFlags;
    private static Method queryMethodWithUser;

    /**
     * Does nothing once either method is cached, or while AutoLaunchManager.instance or its
     * packageBinder is null. At most one field gets set, because the user-id form is tried only
     * when the three-argument form is missing. A lookup that fails leaves both fields null, so a
     * later call tries again.
     */
    static void resolveQueryMethods() {
        if (queryMethodWithFlags == null && queryMethodWithUser == null && AutoLaunchManager.instance != null && AutoLaunchManager.instance.packageBinder != null) {
            Class<?> packageManagerServiceClass = AutoLaunchManager.getPmsClass();
            if (packageManagerServiceClass != null) {
                try {
                    queryMethodWithFlags = packageManagerServiceClass.getMethod("queryIntentReceivers", Intent.class, String.class, int.class);
                    Log.d("QueryIntentReceiverPMSTransact", "ALMS.exeTransact(), got method: List<ResolveInfo> queryIntentReceivers(Intent intent, String resolvedType, int flags)");
                } catch (SecurityException e) {
                } catch (NoSuchMethodException e) {
                }
                if (queryMethodWithFlags == null) {
                    try {
                        queryMethodWithUser = packageManagerServiceClass.getMethod("queryIntentReceivers", Intent.class, String.class, int.class, int.class);
                        Log.d("QueryIntentReceiverPMSTransact", "ALMS.exeTransact(), got method: List<ResolveInfo> queryIntentReceivers(Intent intent, String resolvedType, int flags, int userId)");
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
