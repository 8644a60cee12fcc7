/*
 * Declares the public tracking interface: set up through init with an app id, a config root, a
 * debug flag and an Environment, then report page views, events, metrics, traces, exposures and JS
 * logs, and receive host lifecycle callbacks. No implementation appears here, so each method below
 * carries only its declared contract.
 */
package com.ctrip.ubt.mobile;

import android.content.Context;

import com.ctrip.ubt.mobile.common.UBTObject;

import java.util.Map;

public interface UBTAgent {
    void init(Context context, String appId, String rootConfig, boolean debug, Environment environment);

    void updateClientCode(String clientCode);

    String startHybridPage(String hybridPageId);

    void wrapReactJSException(Map data);

    void appendCurrentPVAttributes(Map<String, Object> attributes);

    void sendEvent(String eventType, String eventClickCode, String pageId, Map<String, Object> data);

    void sendEvent(String eventType, String eventClickCode, String pageId, Map<String, Object> data, Map<String, String> header);

    void endPageView();

    /**
     * The startPageView overloads return an int, the same type createPageviewIdentify returns as
     * the current page id; the path-based forms add attribute data and, optionally, string header
     * values.
     */
    int startPageView(String pageCode);

    int startPageView(String pagePath, Map<String, Object> data);

    int startPageView(String pagePath, Map<String, Object> data, Map<String, String> header);

    /**
     * sendMetric and trackMonitor share one parameter shape: a code, a Number value and tags whose
     * values may be any Object subtype, followed by optional string headers or a short priority.
     */
    void sendMetric(String monitorCode, Number val, Map<String, ? extends Object> tags);

    void sendMetric(String monitorCode, Number val, Map<String, ? extends Object> tags, Map<String, String> header);

    void sendMetric(String monitorCode, Number val, Map<String, ? extends Object> tags, short priority);

    void sendDeltaMetric(String monitorCode, double val, Map<String, String> tags);

    void initDeltaMetric(String monitorCode, double initVal);

    void onCreate();

    void onResume();

    void onPause();

    void onStart();

    void onDestory();

    void appTerminated();

    /**
     * create page id when needed in App wide
     * @return current page id
     */
    int createPageviewIdentify();

    Map<String, String> getCurrentPage();

    void trackMonitor(String monitorCode, Number val, Map<String, ? extends Object> tags);

    void trackMonitor(String monitorCode, Number val, Map<String, ? extends Object> tags, Map<String, String> header);

    /**
     * 自定义监控指标统计
     *
     * @param monitorCode 监控指标键
     * @param val         监控指标值
     * @param priority    优先级
     */
    void trace(String monitorCode, Object val, short priority);

    /**
     * Overload of trace without the priority argument; the three-argument forms take either a
     * short priority or string headers instead.
     */
    void trace(String monitorCode, Object val);

    void trace(String monitorCode, Object val, Map<String, String> headers);

    void setGlobalVars(Map<String, Object> pageExtendInfo);

    void privateTrace(String activetime, Map<String, String> attributes, Map<String, String> logs);

    void trackExposure(String pageId, int offset, String key, Map<String, String> extension);

    Map<String, String> trackJSLog(String logMsg, Map logData);

    UBTObject traceWithCode(String monitorCode);
}
