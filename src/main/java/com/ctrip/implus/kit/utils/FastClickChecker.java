package com.ctrip.implus.kit.utils;

/**
 * Click throttling shared through static state across all callers, with no synchronization.
 */
public class FastClickChecker {
    private static long lastClickTime; //上次点击时间
    private static final long DEFAULT_DELAY_TIME = 800L;

    /**
     * 防快速点击
     *
     * @return true 点击有效; false 点击fast
     */
    public static boolean isClickValidate() {
        return isClickValidate(DEFAULT_DELAY_TIME);
    }

    public static boolean isClickValidate(long delayTime) {
        long timeD = System.currentTimeMillis();
        // abs treats a clock set backwards the same as forward time. With 800 ms, a click 500 ms
        // after the last accepted one is rejected and does not reset the timer.
        if (Math.abs(timeD - lastClickTime) > delayTime) {
            lastClickTime = timeD;
            return true;
        }
        return false;
    }
}
