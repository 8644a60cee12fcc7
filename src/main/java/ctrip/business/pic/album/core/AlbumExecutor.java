/*
 * One shared instance owns a single-thread executor and a main-looper handler. runWorker queues a
 * task behind any earlier ones, and runUI posts a task to run later on the main thread, even when
 * it is called from the main thread.
 */
package ctrip.business.pic.album.core;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The album's threads: MediaStore queries on one worker, in the order asked, and their results
 * back on the main thread.
 */
public class AlbumExecutor {
    private static final AlbumExecutor instance = new AlbumExecutor();

    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static AlbumExecutor getInstance() {
        return instance;
    }

    public void runWorker(Runnable runnable) {
        worker.execute(runnable);
    }

    public void runUI(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
