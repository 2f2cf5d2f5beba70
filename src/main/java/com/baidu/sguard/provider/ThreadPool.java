package com.baidu.sguard.provider;

import android.util.Log;

import java.util.LinkedList;
import java.util.NoSuchElementException;

/**
 * A thread pool used to do the work of binder's onTransact method.
 */
final class ThreadPool {
    static boolean debug = false;
    private final int threadCount = 5;

    LinkedList idleThreads;

    /**
     * Constructor.
     */
    public ThreadPool() {
        idleThreads = new LinkedList();

        for (int i = 0; i < threadCount; i++) {
            // Each preset thread is given the pool, so it parks itself as idle and loops forever.
            new Thread(new PoolThread(this, this)).start();
        }
    }

    /**
     * Start the work.
     *
     * @param worker  worker to do the work
     */
    public void startWork(AccessWorker worker) {
        PoolThread poolThread = null;

        synchronized (idleThreads) {
            if (debug) {
                Log.d("provider.ThreadPool",
                    "before startWork(), mThreadSet.size()="
                    + idleThreads.size());
            }

            try {
                // The idle thread's worker must be set before notify, or it would wake with
                // nothing to do.
                poolThread = (PoolThread) idleThreads.removeFirst();
                poolThread.worker = worker;

                if (poolThread.pool != null) {
                    synchronized (poolThread) {
                        poolThread.notify();
                    }
                }

            } catch (NoSuchElementException e) {
                poolThread = null;
            }
        }

        /* No idle thread right now */
        if (poolThread == null) {
            // Overflow threads get no pool, so they run the one worker and then exit.
            new Thread(new PoolThread(this, worker)).start();
        }
    }
}
