/*
 * Contract for optionally routing a hybrid page's HTTP request elsewhere, returning a string
 * response.
 */
package ctrip.business.proxy;

import ctrip.android.httpv2.CTHTTPResponse;

public interface IHybridRequestProxy {
    CTHTTPResponse<String> proxyHybridRequest(String absoluteUrl, String cookies, String userAgent, String encoding, String uuid, int socketTimeout);
    boolean needToProxyHybridHttpRequest();
}
