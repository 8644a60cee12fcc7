/*
 * checkSupported tells whether a request can go this way; send returns a String and cancel takes a
 * request id.
 */
package ctrip.android.httpv2;

/** Sends a SOA request over the SOTP pipe instead of HTTP. */
public interface ICTSOTPSender {
    String send(CTHTTPClient.RequestDetail requestDetail, InnerHttpCallback callback);

    void cancel(String requestId);

    boolean checkSupported(CTHTTPClient.RequestDetail requestDetail);
}
