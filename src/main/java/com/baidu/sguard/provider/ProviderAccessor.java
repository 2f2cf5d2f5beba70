package com.baidu.sguard.provider;

import android.app.ActivityManagerNative;
import android.app.IActivityManager;
import android.os.Parcel;

/**
 * A class used to retrieve the actual information from ActivityManagerNative
 * and return it as a ContentProviderHolder.
 */
public final class ProviderAccessor {
    private static ProviderAccessor instance = null;
    private static final Object lock = new Object();
    private ActivityManagerNative activityManager;
    private ThreadPool threadPool;

    private ProviderAccessor(ActivityManagerNative am) {
        activityManager = am;
        threadPool = new ThreadPool();
    }

    /**
     * Get the sole instance of this class.
     *
     * @param am  ActivityManagerNative
     *
     * @return  sole instance of this class
     */
    public static ProviderAccessor getInstance(ActivityManagerNative am) {
        // Only the first caller's ActivityManagerNative is kept; later arguments are ignored once
        // the instance exists.
        synchronized (lock) {
            if (instance == null) {
                instance = new ProviderAccessor(am);
            }
        }

        // Read outside the lock, but it is safe to return because the instance is never reset.
        return instance;
    }

    /**
     * Let a pool thread query the ActivityManagerNative and wait for it.
     *
     * @param d  data passed to onTransact
     *
     * @return  a ContentProviderHolder
     */
    public IActivityManager.ContentProviderHolder dispatch(Parcel d) {
        AccessWorker worker = new AccessWorker(activityManager, d);

        // The monitor is held before the work is started. The worker's notify then cannot run
        // until wait() has released it, so no wakeup is lost.
        synchronized (worker) {
            threadPool.startWork(worker);

            try {
                // An interrupt ends the wait early, and the returned holder may still be null.
                worker.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return worker.getHolder();
    }
}
