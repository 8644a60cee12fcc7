/*
 * A single static debounce shared by every caller, so a tap on one button also blocks a quick tap
 * on another.
 */
package ctrip.base.ui.videoeditor.utils;

/**
 * Drops a tap that follows the previous one within a short window, for the editor's menu buttons.
 */
public class VideoEditCheckDoubleClick {

    private static final long FAST_CLICK_INTERVAL = 500;

    private static long lastClickTime;

    public static synchronized boolean isFastDoubleClick() {
        long now = System.currentTimeMillis();
        // A dropped tap leaves lastClickTime as it was: taps at 0, 300 and 600 ms let through 0
        // and 600. The second test treats a clock set backwards as a new tap.
        if (now - lastClickTime < FAST_CLICK_INTERVAL && now >= lastClickTime) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
