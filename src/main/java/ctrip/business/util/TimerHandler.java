/*
 * Runs work on one process-wide background thread, created lazily through the holder class. post
 * runs a task as soon as the thread is free. postDelayed schedules a wrapper and stores its future
 * in delayedTasks, keyed by the caller's runnable, so that removeCallbacks can cancel it. The
 * wrapper clears its own entry before running, so the map keeps only pending tasks.
 */
package ctrip.business.util;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class TimerHandler {

    ScheduledThreadPoolExecutor timeExecutor;
    /** The pending task of each runnable queued by postDelayed, so that it can be cancelled. */
    private final Map<Runnable, Future<?>> delayedTasks = new ConcurrentHashMap<>();

    public static TimerHandler getInstance() {
        return ctrip.business.util.TimerHandler.InstanceHolder.instance;
    }

    private static class InstanceHolder {
        public static final TimerHandler instance = new TimerHandler();
    }

    public void post(Runnable runnable) {
        timeExecutor.submit(runnable);
    }

    public void postDelayed(final Runnable runnable, long delayMillis) {
        // Posting the same runnable again replaces its entry, so only the latest schedule can be
        // cancelled.
        delayedTasks.put(runnable, timeExecutor.schedule(new Runnable() {
            @Override
            public void run() {
                // Removing the entry before running means a removeCallbacks call made after the
                // task starts finds nothing to cancel.
                delayedTasks.remove(runnable);
                runnable.run();
            }
        }, delayMillis, TimeUnit.MILLISECONDS));
    }

    public void removeCallbacks(Runnable runnable) {
        // Cancels what postDelayed queued for this runnable; tasks sent through post are wrapped
        // by submit and cannot be removed this way.
        Future<?> task = delayedTasks.remove(runnable);
        if (task != null) {
            // Passing false lets a run that has already started finish rather than interrupting
            // it.
            task.cancel(false);
        }
    }

    private TimerHandler() {
        // Each thread is named after this instance, which makes it easy to spot in thread dumps.
        timeExecutor = new ScheduledThreadPoolExecutor(0, new ThreadFactory() {
            @Override
            public Thread newThread(@NonNull Runnable runnable) {
                return new Thread(runnable, "TimerHandler:" + TimerHandler.this);
            }
        });
        timeExecutor.setMaximumPoolSize(1);
        // With a core size of 0, this keep-alive lets the idle worker thread end after a minute
        // without tasks.
        timeExecutor.setKeepAliveTime(60, TimeUnit.SECONDS);
    }
}
