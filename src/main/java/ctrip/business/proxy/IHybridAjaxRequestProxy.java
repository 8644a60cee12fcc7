/*
 * Hook for web page requests: the url, headers, body, method, content type and timeout go in, and
 * a string response comes out.
 */
package ctrip.business.proxy;

import ctrip.android.httpv2.CTHTTPResponse;

import java.util.Map;

public interface IHybridAjaxRequestProxy {
    /** A web page's request sent through the SOTP proxy; null when it failed. */
    CTHTTPResponse<String> proxyHybridAjaxRequest(String url, Map<String, String> header, String body, String method, String contentType, int timeout);
}
