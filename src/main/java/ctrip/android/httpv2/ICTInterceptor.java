/*
 * A hook given each typed request and its callback before sending.
 */
package ctrip.android.httpv2;

public interface ICTInterceptor {
    /** @return true when the interceptor has taken the request over */
    <M> boolean sendRequest(CTHTTPRequest<M> request, CTHTTPCallback<M> callback);
}
