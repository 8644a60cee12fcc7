/*
 * Hook for an OkHttp resource loader. A null answer means the request goes directly, and each
 * direct request's status is reported back so the client can tell when direct HTTP is failing.
 */
package ctrip.business.proxy;

import okhttp3.Request;
import okhttp3.Response;

public interface IHttpResourceRequestProxy {
    /** The answer through the SOTP proxy, or null when the request is not proxied or the proxy failed. */
    Response proxyResourceRequest(Request request, boolean isImage);

    /** Records how a request sent directly (not proxied) ended. */
    void markNoProxyHttpResourceResponse(String url, boolean post, boolean isImage, int statusCode, String statusMessage, long time);
}
