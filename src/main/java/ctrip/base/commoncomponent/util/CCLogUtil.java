/*
 * Static wrappers that pass dev traces, metrics and traces, with their key and data map unchanged,
 * to UBTLogUtil.
 */
package ctrip.base.commoncomponent.util;

import ctrip.foundation.util.UBTLogUtil;

import java.util.Map;

public class CCLogUtil {

    public static void logDevTrace(String key, Map<String, ?> data) {
        UBTLogUtil.logDevTrace(key, data);
    }

    public static void logMetric(String key, Number value, Map<String, ?> tags) {
        UBTLogUtil.logMetric(key, value, tags);
    }

    public static void logTrace(String key, Map<String, ?> data) {
        UBTLogUtil.logTrace(key, data);
    }
}
