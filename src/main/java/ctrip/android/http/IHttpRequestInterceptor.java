/*
 * Each check and notification takes plain strings, except interceptRequest.
 */
package ctrip.android.http;

import com.alibaba.fastjson.JSONObject;

/**
 * Lets a host look at (and answer) a request before it is sent, and hear of token changes.
 */
public interface IHttpRequestInterceptor {

    boolean isEnabled();

    /**
     * Takes the request's color code, url, JSON body, both tokens, proxy switch and trace code,
     * plus a CtripHTTPCallbackV2 for the token request.
     */
    String interceptRequest(String colorCode, String url, JSONObject json, String token, String traceToken, long proxySwitch, String traceCode, CtripHTTPCallbackV2 getTokenCallback);

    boolean shouldIntercept(String processName, String value);

    void onTokenUpdated(String token);

    void onTraceCode(String traceCode);
}
