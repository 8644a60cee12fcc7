/*
 * Raw result of a transport: headers, success flag, numeric and text status, body bytes and
 * extras; or a throwable.
 */
package ctrip.android.httpv2;

import java.util.Map;

public interface InnerHttpCallback {
    void onError(Throwable throwable, Map<String, String> headers);

    void onResponse(Map<String, String> headers, boolean success, int statusCode, String statusCodeStr, byte[] data, Map<String, String> extra);
}
