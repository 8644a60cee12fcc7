/*
 * Releases ExoPlayer instances on a background pool instead of the calling thread; each call
 * queues one task that calls release() and prints any exception.
 */
package ctrip.base.ui.videoplayer.player.util;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.SimpleExoPlayer;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class CTVideoPlayerReleaseUtil {
    /**
     * With zero core threads and an unbounded queue, tasks wait in the queue rather than growing
     * the pool toward two threads. A worker starts when none is alive and ends after 2 seconds
     * idle.
     */
    private static ThreadPoolExecutor poolExecutor = new ThreadPoolExecutor(0, 2, 2, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
        @Override
        public Thread newThread(@NonNull Runnable r) {
            Thread thread = new Thread(r, "video_Release");
            return thread;
        }
    });

    public static void releaseExoPlayerPlayer(SimpleExoPlayer player) {
        if (player != null) {
            poolExecutor.execute(new VideoReleaseTask(player));
        }
    }

    static class VideoReleaseTask implements Runnable {
        private SimpleExoPlayer player;

        VideoReleaseTask(SimpleExoPlayer player) {
            this.player = player;
        }

        @Override
        public void run() {
            try {
                player.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
