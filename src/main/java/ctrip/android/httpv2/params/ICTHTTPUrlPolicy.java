/*
 * Chooses the gateway base for https or plain http.
 */
package ctrip.android.httpv2.params;

public interface ICTHTTPUrlPolicy {
    /** The base that relative request urls are appended to; it ends with "/". */
    String getBaseUrl(boolean https);
}
