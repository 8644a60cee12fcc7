package ctrip.business.util;

import androidx.annotation.NonNull;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Single-threaded scheduler: tasks run one at a time in order on a background thread, not the main
 * thread.
 */
public class TimerHandler {

    ScheduledThreadPoolExecutor timeExecutor;

    public static TimerHandler getInstance() {
        return ctrip.business.util.TimerHandler.InstanceHolder.instance;
    }

    private static class InstanceHolder {
        public static final TimerHandler instance = new TimerHandler();
    }

    public void post(Runnable runnable) {
        timeExecutor.submit(runnable);
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        timeExecutor.schedule(runnable, delayMillis, TimeUnit.MILLISECONDS);
    }

    public void removeCallbacks(Runnable runnable) {
        // Removal only matches the exact object queued by postDelayed; tasks sent through post are
        // wrapped by submit and cannot be removed this way.
        timeExecutor.remove(runnable);
    }

    private TimerHandler() {
        // With a core size of 0, the worker thread is created on demand and ends after 60 idle
        // seconds.
        timeExecutor = new ScheduledThreadPoolExecutor(0, new ThreadFactory() {
            @Override
            public Thread newThread(@NonNull Runnable runnable) {
                return new Thread(runnable, "TimerHandler:" + TimerHandler.this);
            }
        });
        timeExecutor.setMaximumPoolSize(1);
        timeExecutor.setKeepAliveTime(60, TimeUnit.SECONDS);
    }
}
