/*
 * Schedules tasks on a shared static pool of two threads, so at most two run at once and the rest
 * wait in the queue.
 */
package ctrip.base.ui.videoeditor.utils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs the editor's slow work (frame extraction) off the main thread, after the task's delay.
 */
public class VideoEditBackgroundExecutor {

    private static final ScheduledExecutorService EXECUTOR = Executors.newScheduledThreadPool(2);

    public static void execute(final Task task) {
        // A negative delay is clamped to zero, so such a task runs as soon as a thread is free.
        EXECUTOR.schedule(new Runnable() {
            @Override
            public void run() {
                task.execute();
            }
        }, Math.max(0, task.remainingDelay), TimeUnit.MILLISECONDS);
    }

    public abstract static class Task {
        private final long remainingDelay;

        /** id and serial name the task for its caller; tasks here run as soon as a thread is free. */
        public Task(String id, long delay, String serial) {
            this.remainingDelay = delay;
        }

        public abstract void execute();
    }
}
