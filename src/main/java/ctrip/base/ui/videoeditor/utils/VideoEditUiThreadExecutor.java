/*
 * Wraps one main-looper Handler and uses the id as the message token.
 */
package ctrip.base.ui.videoeditor.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task on the main thread after a delay; tasks posted under an id can be cancelled together.
 */
public class VideoEditUiThreadExecutor {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void runTask(String id, Runnable runnable, long delay) {
        // Handler matches tokens by reference, so cancelAll removes these tasks only when it is
        // given the same String instance; a null id is replaced the same way in both methods.
        HANDLER.postAtTime(runnable, id == null ? "" : id, android.os.SystemClock.uptimeMillis() + delay);
    }

    public static void cancelAll(String id) {
        HANDLER.removeCallbacksAndMessages(id == null ? "" : id);
    }
}
