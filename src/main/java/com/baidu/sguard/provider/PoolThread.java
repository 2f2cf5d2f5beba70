package com.baidu.sguard.provider;

import android.util.Log;

/**
 * A runnable class in thread pool.
 */
final class PoolThread implements Runnable {
    final ThreadPool owner;
    AccessWorker worker;
    ThreadPool pool;

    /**
     * Constructor.
     *
     * @param owner   the thread pool which owns this
     * @param work    worker this thread should handle
     */
    public PoolThread(ThreadPool owner, AccessWorker work) {
        this.owner = owner;
        pool = null;
        worker = work;
    }

    /**
     * Constructor.
     *
     * @param owner   ThreadPool which owns this
     * @param p       ThreadPool where this exists
     */
    public PoolThread(ThreadPool owner, ThreadPool p) {
        this.owner = owner;
        pool = p;
        worker = null;
    }

    /**
     * To run the thread.
     */
    public void run() {
        // Pool threads clear their worker, re-queue themselves and wait each time round. Threads
        // with a null pool skip straight to running their worker once.
        while (true) {
            if (pool != null) {
                worker = null;

                // The own monitor is held from before joining idleThreads until wait() releases
                // it, so startWork cannot notify in between.
                synchronized (this) {
                    synchronized (pool.idleThreads) {
                        pool.idleThreads.addLast(this);

                        if (ThreadPool.debug) {
                            Log.d("provider.ThreadPool",
                                "after addToPool(), mThreadSet.size()="
                                + pool.idleThreads.size());
                        }
                    }

                    try {
                        wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            // This check allows for a wakeup that brings no assigned worker, such as an interrupt.
            if (worker != null) {
                worker.handleTransaction();
            }

            if (pool == null) {
                break;
            }
        }
    }
}
