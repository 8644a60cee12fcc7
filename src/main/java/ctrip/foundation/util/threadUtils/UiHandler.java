/*
 * Hands the Runnable straight to ThreadUtils.post and does no work of its own.
 */
package ctrip.foundation.util.threadUtils;

/**
 * 投递到主线程
 */
public class UiHandler {

    public static void post(Runnable runnable) {
        ThreadUtils.post(runnable);
    }
}
