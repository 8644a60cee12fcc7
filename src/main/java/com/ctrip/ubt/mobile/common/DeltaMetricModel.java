/*
 * One map of last values, shared by all callers and guarded by the class lock.
 */
package com.ctrip.ubt.mobile.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the last value of each delta metric, so that a metric is reported as its change.
 */
public class DeltaMetricModel {
    private static final Map<String, Double> lastValues = new HashMap<String, Double>();

    /**
     * Stores value as the metric's latest value and returns the change from the one before (0 the
     * first time).
     */
    public static synchronized double initOrUpdateDeltaMetric(String metricName, double value) {
        // Example: reporting 10 and then 14 returns 0 and then 4; a later 9 returns -5.
        Double last = lastValues.put(metricName, value);
        return last == null ? 0d : value - last;
    }
}
