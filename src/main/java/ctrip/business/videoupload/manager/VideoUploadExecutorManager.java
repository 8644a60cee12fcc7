/*
 * Holds one shared block-upload pool that is created lazily and replaced once it has ended; all
 * three methods lock the class, so creating and ending a pool never overlap.
 */
package ctrip.business.videoupload.manager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The pool that sends the blocks of the current upload, lowest block first. Cancelling or
 * finishing an upload ends the pool; the next upload gets a new one.
 */
public class VideoUploadExecutorManager {
    private static final int POOL_SIZE = 3;
    private static ThreadPoolExecutor executor;

    public static synchronized ExecutorService getVideoUploadExecutor() {
        if (executor == null || executor.isShutdown()) {
            // Three fixed threads over an unbounded priority queue, so the pool never grows past
            // three; the queue orders tasks by their own natural ordering, so the block tasks
            // handed to it must be comparable.
            executor = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 60, TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>());
            // Core threads also end after 60 idle seconds, so a pool that has gone quiet holds no
            // threads.
            executor.allowCoreThreadTimeOut(true);
        }
        return executor;
    }

    /** Stops the running block tasks and drops the queued ones. */
    public static synchronized void cancelAllTask() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    /** Every block is sent: the pool ends once its threads are idle. */
    public static synchronized void taskComplete() {
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }
}
