package com.ctrip.ubt.mobile.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Threads of the UBT SDK: a shared pool for short tasks, own threads for long-running loops (the
 * senders, the save task) and the main-thread handler.
 */
public class UBTThreadPool {
    private static final AtomicInteger threadCount = new AtomicInteger(0);
    private static final ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            return newDaemon(r, Thread.NORM_PRIORITY);
        }
    });
    private static Handler mainHandler;

    private static Thread newDaemon(Runnable r, int priority) {
        Thread thread = new Thread(r, "UBT-Thread-" + threadCount.incrementAndGet());
        thread.setDaemon(true);
        thread.setPriority(Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, priority)));
        return thread;
    }

    public static void execute(Runnable runnable) {
        pool.execute(runnable);
    }

    /** A long-running task gets a thread of its own, so that it never holds a pool thread. */
    public static void execute(Runnable runnable, boolean longRunning) {
        if (longRunning) {
            newDaemon(runnable, Thread.NORM_PRIORITY).start();
        } else {
            execute(runnable);
        }
    }

    /** Runs the task at once on its own thread with the given priority. */
    public static void executeHighPriority(Runnable runnable, int priority) {
        newDaemon(runnable, priority).start();
    }

    public static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void post(Runnable runnable) {
        getMainHandler().post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        getMainHandler().postDelayed(runnable, delayMillis);
    }
}
