/*
 * Holds one request's metrics as public fields for SOAHTTPUtil.logHTTPMetrics. The three factories
 * share a private constructor and differ only in the success flag, the error code and reason, and
 * isCancel. Each passes null extInfo, an empty fromCode and -1 totalTime, so callers set those and
 * any other fields afterwards.
 */
package ctrip.android.httpv2;

import ctrip.foundation.ProguardKeep;

import java.util.Map;

@ProguardKeep
public class CTHTTPMetricModel {
    /**
     * Only protocol has an initializer; the other strings stay null until the constructor or a
     * caller sets them.
     */
    public String url, method, statusCode, errorCode, errorReason, fromCode, protocol = "";
    public Map<String, String> extInfo, headers;
    /**
     * isPreload and needRetry are not constructor parameters and stay false unless a caller sets
     * them afterwards.
     */
    public boolean useSOTP, isPreload, needRetry, success;
    /**
     * The constructor always replaces the -1 initializer of totalTime with its argument, which
     * every factory passes as -1.
     */
    public long startTimestamp, totalTime = -1, requestLen, responseLen;
    public boolean isCancel = false;

    //取消
    public static CTHTTPMetricModel cancel(String url, String method, Map<String, String> headers, String statusCode, long requestLen, long responseLen, String errorCode, String errorReason, boolean useSOTP, long startTimestamp) {
        // Builds the same model as fail, then marks it as cancelled; fail and success leave
        // isCancel false.
        CTHTTPMetricModel model = new CTHTTPMetricModel(false, url, method, headers, statusCode, responseLen, requestLen, errorCode, errorReason, useSOTP, null, "", startTimestamp, -1);
        model.isCancel = true;
        return model;
    }

    //失败
    public static CTHTTPMetricModel fail(String url, String method, Map<String, String> headers, String statusCode, long requestLen, long responseLen, String errorCode, String errorReason, boolean useSOTP, long startTimestamp) {
        return new CTHTTPMetricModel(false, url, method, headers, statusCode, responseLen, requestLen, errorCode, errorReason, useSOTP, null, "", startTimestamp, -1);
    }

    //成功
    public static CTHTTPMetricModel success(String url, String method, Map<String, String> headers, String statusCode, long requestLen, long responseLen, boolean useSOTP, long startTimestamp) {
        // Passes lengths in swapped order into response-then-request constructor
        // slots, as fail does, so each lands in its own field; statusCode also doubles as
        // errorCode.
        return new CTHTTPMetricModel(true, url, method, headers, statusCode, responseLen, requestLen, statusCode, "", useSOTP, null, "", startTimestamp, -1);
    }

    private CTHTTPMetricModel(boolean success, String url, String method, Map<String, String> headers, String statusCode, long responseLen, long requestLen, String errorCode, String errorReason, boolean useSOTP, Map<String, String> extInfo, String fromCode, long startTimestamp, long totalTime) {
        this.url = url;
        this.method = method;
        this.headers = headers;
        this.statusCode = statusCode;
        this.responseLen = responseLen;
        this.requestLen = requestLen;
        this.errorCode = errorCode;
        this.errorReason = errorReason;
        this.useSOTP = useSOTP;
        this.extInfo = extInfo;
        this.fromCode = fromCode;
        this.startTimestamp = startTimestamp;
        this.totalTime = totalTime;
        this.success = success;
    }
}
