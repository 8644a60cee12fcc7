/*
 * Static facade that forwards page info, dev traces and metrics to one pluggable implementation;
 * until one is set, the log calls do nothing and getUBTPageInfo returns null.
 */
package ctrip.crn.utils;

import java.util.Map;

public class CRNActionLogger {

    /**
     * Shared by all callers; setCrnActionLoggerImpl replaces it, and setting null turns forwarding
     * off again.
     */
    private static CRNActionLoggerImpl crnActionLoggerImpl;

    public static Map<String, String> getUBTPageInfo() {
        if (crnActionLoggerImpl != null) {
            return crnActionLoggerImpl.getUBTPageInfo();
        } else {
            return null;
        }
    }

    public static void logDevTrace(String log, Map<String, Object> extras) {

        if (crnActionLoggerImpl != null) {
            crnActionLoggerImpl.logDevTrace(log, extras);
        }
    }

    public static void logMetrics(String metricName, Map<String, Object> metrics) {

        if (crnActionLoggerImpl != null) {
            crnActionLoggerImpl.logMetrics(metricName, metrics);
        }
    }

    public static void setCrnActionLoggerImpl(CRNActionLoggerImpl impl) {
        crnActionLoggerImpl = impl;
    }

    /**
     * Each facade method calls the matching method here with its arguments unchanged.
     */
    public interface CRNActionLoggerImpl {
        Map<String, String> getUBTPageInfo();

        void logDevTrace(String log, Map<String, Object> extras);

        void logMetrics(String metricName, Map<String, Object> metrics);
    }
}
