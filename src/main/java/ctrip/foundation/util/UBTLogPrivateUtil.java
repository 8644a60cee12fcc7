/*
 * Thin forwarding layer over the UBT agent singletons for platform-internal tracking: monitors,
 * exposures, JS logs, current page data and the data correlation mode. Each call fetches
 * UBTMobileAgent or UBTInitiator afresh rather than holding a reference.
 */
package ctrip.foundation.util;

import com.ctrip.ubt.mobile.UBTInitiator;
import com.ctrip.ubt.mobile.UBTMobileAgent;
import com.ctrip.ubt.mobile.common.UBTContextCorrelation;

import java.util.HashMap;
import java.util.Map;

/**
 * 平台内部使用的埋点接口，转给UBT SDK
 */
public class UBTLogPrivateUtil {

    public static void logMonitor(String key, Number value, Map<String, ?> tags) {
        UBTMobileAgent.getInstance().trackMonitor(key, value, tags);
    }

    public static void logExposure(String key, int duration, String userData, Map<String, String> options) {
        UBTMobileAgent.getInstance().trackExposure(key, duration, userData, options);
    }

    public static Map<String, String> trackJSLog(String code, Map tags) {
        return UBTMobileAgent.getInstance().trackJSLog(code, tags);
    }

    /**
     * 当前页面的clientcode、vid、sid、pvid等
     */
    public static Map<String, String> getCurrentPageInfo() {
        return UBTMobileAgent.getInstance().getCurrentPage();
    }

    public static String getUBTVid() {
        return UBTMobileAgent.getInstance().getVid();
    }

    /**
     * 1：按区块关联，其他：按时间关联
     */
    public static void setUBTDataCorrelation(int type) {
        // Any value other than 1, including 0 or a negative number, selects time-based
        // correlation.
        UBTInitiator.getInstance().setDataCorrelation(type == 1 ? UBTContextCorrelation.ContextTypeSection : UBTContextCorrelation.ContextTypeTime);
    }

    /**
     * 返回新的Map，不改动调用方的参数
     */
    public static Map<String, Object> appendRemarketingParams(Map<String, Object> params) {
        // Copies params into a fresh HashMap, so the caller's map is never changed and null
        // becomes an empty map. No extra entries are added here.
        Map<String, Object> result = new HashMap<>();
        if (params != null) {
            result.putAll(params);
        }
        return result;
    }

    public static String stackTraceToString(StackTraceElement[] stackTrace) {
        StringBuilder builder = new StringBuilder();
        if (stackTrace != null) {
            for (StackTraceElement element : stackTrace) {
                // Writes one frame per line using StackTraceElement.toString, with no indent and a
                // newline after the last frame as well.
                builder.append(element.toString()).append("\n");
            }
        }
        return builder.toString();
    }
}
