/*
 * Web view hook for loading a resource, or the target of a redirect, over the proxy. Both methods
 * take the url, headers and method and send no body.
 */
package ctrip.business.proxy;

import android.webkit.WebResourceResponse;

import java.util.Map;

public interface IWebViewResourceRequestProxy {
    /** A web view's resource loaded through the SOTP proxy; null when it failed. */
    WebResourceResponse proxyWebViewResourceRequest(String url, Map<String, String> headers, String method);

    /** Follows a redirect of a proxied resource through the proxy. */
    WebResourceResponse proxyWebViewRedirectRequest(String url, Map<String, String> headers, String method);
}
