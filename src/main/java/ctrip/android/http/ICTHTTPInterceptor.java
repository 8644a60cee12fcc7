package ctrip.android.http;

import ctrip.android.httpv2.CTHTTPClient;
import ctrip.android.httpv2.InnerHttpCallback;

/**
 * Lets a host take over sending: needIntercept decides from the url and body bytes, and cancelling
 * goes by request code.
 */
public interface ICTHTTPInterceptor {
    void interceptCancelRequest(String requestCode);

    String interceptSendRequest(CTHTTPClient.RequestDetail requestWrapper, InnerHttpCallback callback);

    boolean needIntercept(String url, byte[] requestBytes);
}
