package com.ctrip.ubt.mobile.util;

/**
 * Time helpers of the UBT SDK.
 */
public class TimeUtil {

    /** Sleeps, and returns early without throwing when the thread is interrupted. */
    public static void safeSleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
