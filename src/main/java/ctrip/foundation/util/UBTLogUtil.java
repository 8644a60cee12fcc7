/*
 * Public tracking API that tidies up arguments and forwards them to UBTMobileAgent: actions, page
 * views, traces, metrics and errors. Most methods copy user info through toObjectMap, so the
 * caller's map is never modified and null becomes empty. Page views also pass through
 * UBTLogPrivateUtil.appendRemarketingParams before reaching the agent.
 */
package ctrip.foundation.util;

import com.ctrip.ubt.mobile.UBTMobileAgent;
import com.ctrip.ubt.mobile.common.MalfunctionType;

import java.util.HashMap;
import java.util.Map;

/**
 * 埋点工具类，转给UBT SDK
 */
public class UBTLogUtil {

    public static void logAction(String code, Map<String, ?> userInfo) {
        // Actions are sent with the fixed event type "control" and action "click".
        UBTMobileAgent.getInstance().sendEvent(code, "control", "click", toObjectMap(userInfo));
    }

    public static void logPageView(String pageCode, Map<String, ?> userInfo) {
        // A page view with an empty page code is dropped without any log.
        if (StringUtil.emptyOrNull(pageCode)) {
            return;
        }
        UBTMobileAgent.getInstance().startPageView(pageCode, UBTLogPrivateUtil.appendRemarketingParams(toObjectMap(userInfo)));
    }

    /**
     * 订单页面埋点，orderID放入userInfo
     */
    public static void logOrder(String orderId, String pageCode, Map<String, ?> userInfo) {
        Map<String, Object> map = toObjectMap(userInfo);
        // orderID is written into the copy, overriding any orderID already in userInfo. The page
        // view is still skipped if pageCode is empty.
        map.put("orderID", orderId);
        logPageView(pageCode, map);
    }

    public static void logTrace(String key, Map<String, ?> userInfo) {
        // userInfo is handed over as it is, without the copy the other methods make.
        UBTMobileAgent.getInstance().trace(key, userInfo);
    }

    public static void logTraceWithOption(String key, Map<String, ?> userInfo, Map<String, String> option) {
        UBTMobileAgent.getInstance().trace(key, userInfo, option);
    }

    /**
     * refer为空时与logTrace相同
     */
    public static void logTraceWithRefer(String key, Map<String, ?> userInfo, String refer) {
        Map<String, Object> map = toObjectMap(userInfo);
        if (!StringUtil.emptyOrNull(refer)) {
            // refer overwrites any refer key already present in userInfo.
            map.put("refer", refer);
        }
        UBTMobileAgent.getInstance().trace(key, map);
    }

    /**
     * 开发埋点
     */
    public static void logDevTrace(String key, Map<String, ?> userInfo) {
        // Passes null as the option map.
        UBTMobileAgent.getInstance().debugTrace(key, userInfo, null);
    }

    public static void logMetric(String key, Number value, Map<String, ?> userInfo) {
        UBTMobileAgent.getInstance().sendMetric(key, value, userInfo);
    }

    public static void logCustomError(String title, String subTitle, String organizationId, String stackTrace, Map<String, ?> userInfo) {
        // Sent with the ordinal of MalfunctionType.Error, a fixed empty string and a count of 1.
        // The agent takes organizationId last, after the user info.
        UBTMobileAgent.getInstance().sendMalfunction(MalfunctionType.Error.ordinal(), title, subTitle, stackTrace, "", 1, toObjectMap(userInfo), organizationId);
    }

    public static void setEnvironmentWithParams(Map<String, Object> params) {
        UBTMobileAgent.getInstance().setGlobalVars(params);
    }

    public static Map<String, Object> getCustomerAggregateMap(String[] extraDims, String[] extraDimsA) {
        // Wrapped in a new HashMap, so callers can modify the result without affecting the map the
        // agent returned.
        return new HashMap<String, Object>(UBTMobileAgent.getInstance().getCustomerAggregateMap(extraDims, extraDimsA));
    }

    /**
     * 错误埋点的公共信息：产品名和错误次数（小于0时不带）
     */
    public static Map<String, Object> wrapErrorUserInfo(String productName, int errorCount) {
        Map<String, Object> map = new HashMap<>();
        map.put("productName", StringUtil.getUnNullString(productName));
        // A negative count, for example -1, leaves errorCount out entirely, while 0 is recorded. A
        // null product name becomes "".
        if (errorCount >= 0) {
            map.put("errorCount", errorCount);
        }
        return map;
    }

    private static Map<String, Object> toObjectMap(Map<String, ?> userInfo) {
        // Shallow copy: values are shared, but keys added later never reach the caller's map.
        return userInfo == null ? new HashMap<String, Object>() : new HashMap<String, Object>(userInfo);
    }
}
