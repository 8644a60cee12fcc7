/*
 * Holds process-wide drop counters as AtomicLongs so any thread can add to them without locking,
 * plus the app id and version set by initTag.
 */
package com.ctrip.ubt.mobile;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Counts of events dropped by the SDK, by reason, reported in the data-loss metric.
 */
public class MsgLoseMetric {
    public static final AtomicLong Repeat_Num = new AtomicLong(0L);
    public static final AtomicLong MaxPerSec_Num = new AtomicLong(0L);
    public static final AtomicLong ERRORArg_Num = new AtomicLong(0L);
    private static String appId = "";
    private static String version = "";

    /**
     * The three reasons, one for each counter above.
     */
    public enum LoseReason {
        drop_by_args, drop_by_repeat, drop_by_maxpersec
    }

    /** Sets the app id and SDK version the data-loss reports are tagged with. */
    public static void initTag(String appId, String version) {
        MsgLoseMetric.appId = appId;
        MsgLoseMetric.version = version;
    }
}
