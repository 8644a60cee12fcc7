/*
 * Contract for optionally serving a WebView resource request elsewhere, given its URL, headers and
 * method.
 */
package ctrip.business.proxy;

import android.webkit.WebResourceResponse;

import java.util.Map;

public interface IWebResourceRequestProxy {
    WebResourceResponse proxyWebResourceRequest(String url, Map<String,String> headers, String method);
    boolean needToProxyWebResourceHttpRequest();
}
