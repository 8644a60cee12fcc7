/*
 * Holds one fixed-size pool, built when the class loads. The core and maximum sizes are equal, so
 * extra tasks wait in an unbounded queue instead of starting new threads.
 */
package ctrip.android.basebusiness.task;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The shared pool that TaskManager runs tasks on: one thread per core (at least two), idle threads
 * end after 30 s.
 */
public class TaskExcutor {

    /**
     * Example: on a single-core device availableProcessors returns 1, so the pool still gets 2
     * threads.
     */
    private static final int CORE = Math.max(2, Runtime.getRuntime().availableProcessors());
    private static final ThreadPoolExecutor POOL;

    static {
        final AtomicInteger count = new AtomicInteger();
        POOL = new ThreadPoolExecutor(CORE, CORE, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, "CtripTask#" + count.incrementAndGet());
            }
        });
        // Lets core threads end after 30 idle seconds as well; without this call the keep-alive
        // would never apply, because no thread goes beyond the core size.
        POOL.allowCoreThreadTimeOut(true);
    }

    public static ThreadPoolExecutor getPoolExecutor() {
        return POOL;
    }

    /** Threads running a task right now. */
    public static int getActiviteCount() {
        return POOL.getActiveCount();
    }
}
