/*
 * Gathers the SOTP layer's logging, environment check and metric calls behind one static class.
 * Debug lines go through LogUtil, and monitors and traces go through the UBT utilities.
 */
package ctrip.business.comm;

import ctrip.android.basebusiness.env.Env;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.UBTLogPrivateUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.util.Map;

/** Logging of the SOTP layer: debug lines through LogUtil, metrics through UBT. */
public class CommLogUtil {
    public static boolean isLogOpen() {
        return LogUtil.xlgEnabled();
    }

    public static boolean isProductEnv() {
        return Env.isProductEnv();
    }

    public static void d(String tag, String msg) {
        LogUtil.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        LogUtil.e(tag, msg);
    }

    /**
     * A numeric metric with string tags, sent through the private UBT utility; logTrace instead
     * takes a free-form map.
     */
    public static void logMonitor(String name, Number value, Map<String, String> tags) {
        UBTLogPrivateUtil.logMonitor(name, value, tags);
    }

    public static void logTrace(String name, Map<String, ?> data) {
        UBTLogUtil.logTrace(name, data);
    }

    /** Writes the finished task's own log line. */
    public static void writeCommLog(Task task) {
        // No string is built while xlg logging is off. The line has the form businessCode:log
        // under the tag SOTP_TASK.
        if (task != null && isLogOpen()) {
            d("SOTP_TASK", task.getBusinessCode() + ":" + task.getLog());
        }
    }
}
