/*
 * Performs one getContentProvider call on behalf of a binder transaction. It rewinds the incoming
 * parcel, checks the interface token, reads the caller's application thread and provider name,
 * then calls the matching IActivityManager overload by reflection and keeps the result as the
 * holder. The overload is looked up once and cached in static fields shared by all workers. After
 * the call it wakes the thread waiting on this object, which ProviderAccessor.dispatch holds with
 * wait().
 */
package com.baidu.sguard.provider;

import android.app.ActivityManagerNative;
import android.app.ApplicationThreadNative;
import android.app.IActivityManager;
import android.app.IApplicationThread;
import android.os.Parcel;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * A class used to access IActivityManager's methods through reflection.
 */
final class AccessWorker {
    private ActivityManagerNative activityManager;
    private IActivityManager.ContentProviderHolder holder;
    private Parcel data;
    private boolean shouldNotify;

    /**
     * Records which overload was found: 15 for (thread, name), 16 adds a boolean, and 17 adds an
     * int user id before the boolean. It decides how many extra parcel fields are read below.
     */
    private static int apiLevel = 1;
    private static Method method = null;

    private static boolean debug = false;

    /**
     * Constructor.
     *
     * @param am  ActivityManagerNative
     * @param d   data passed to onTransact
     */
    public AccessWorker(ActivityManagerNative am, Parcel d) {
        holder = null;
        activityManager = am;
        data = d;
        shouldNotify = true;
    }

    /**
     * Retrieve the stored ContentProviderHolder.
     *
     * @return  ContentProviderHolder
     */
    public IActivityManager.ContentProviderHolder getHolder() {
        return holder;
    }

    /**
     * Handle the onTransact work.
     */
    public void handleTransaction() {
        // Rewinding to position 0 lets the parcel be read from its start even if earlier code
        // already consumed part of it.
        data.setDataPosition(0); /* Parcel specific operation */

        try {
            data.enforceInterface("android.app.IActivityManager");

        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        IApplicationThread app = ApplicationThreadNative.asInterface(
            data.readStrongBinder());
        String name = data.readString();

        /* Reflection on IActivityManager */
        if (method == null) {
            /* API Level 15 */
            try {
                // Each probe runs only while no overload is cached, so after the first success
                // every later call reuses the cached Method and apiLevel.
                method = IActivityManager.class.getDeclaredMethod(
                    "getContentProvider",
                    new Class[] { IApplicationThread.class,
                        String.class });
                apiLevel = 15;
            } catch (Exception e) {
                /* Do nothing */
            }
        }

        /* API Level 16 */
        if (method == null) {
            try {
                method = IActivityManager.class.getDeclaredMethod(
                    "getContentProvider",
                    new Class[] { IApplicationThread.class,
                        String.class,
                        boolean.class });
                apiLevel = 16;
            } catch (Exception e) {
                /* Do nothing */
            }
        }

        /* API Level 17 */
        if (method == null) {
            try {
                method = IActivityManager.class.getDeclaredMethod(
                    "getContentProvider",
                    new Class[] { IApplicationThread.class,
                        String.class, int.class, boolean.class });
                apiLevel = 17;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The branch taken must match the parcel layout: the remaining fields are read in the
        // order the overload expects, so for level 17 the user id comes before the stable flag.
        if (apiLevel <= 15) {
            try {
                if (debug) {
                    Log.d("AccessWorker",
                        "onTransact(), API level is equal or lower than 15, "
                        + "app=" + app + ", name=" + name);
                }

                holder = (IActivityManager.ContentProviderHolder) method.invoke(
                    activityManager, app, name);

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (apiLevel == 16) {
            try {
                // A nonzero int means stable, e.g. 1 gives true and 0 gives false.
                boolean stable = (data.readInt() != 0);

                if (debug) {
                    Log.d("AccessWorker",
                        "onTransact(), API level is equal or higher than 16, "
                        + "app=" + app + ", name=" + name
                        + ", stable=" + stable);
                }

                holder = (IActivityManager.ContentProviderHolder) method.invoke(
                    activityManager, app, name, stable);

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (apiLevel >= 17) {
            try {
                int userId = data.readInt();
                boolean stable = (data.readInt() != 0);

                if (debug) {
                    Log.d("AccessWorker",
                        "onTransact(), API level is equal or higher than 16, "
                        + "app=" + app + ", name=" + name
                        + ", userId=" + userId + ", stable=" + stable);
                }

                holder = (IActivityManager.ContentProviderHolder) method.invoke(
                    activityManager, app, name, userId, stable);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Notifying under this object's monitor wakes the dispatching thread, which waits on the
        // same worker. The holder is already set at this point, so the woken thread reads the
        // result.
        if (shouldNotify) {
            synchronized (this) {
                notify();
            }
        }
    }
}
