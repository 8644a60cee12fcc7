/*
 * Contract for optionally handing an OkHttp request to another handler and recording its result.
 */
package ctrip.android.proxy;

import okhttp3.Request;
import okhttp3.Response;

public interface IOKHttpRequestProxy {
    Response proxyOKHttpRequest(Request request, boolean webview);
    boolean needToProxyOKHttpRequest();
    void markOKHttpRequestStatus(boolean success, long spanTime);
}
