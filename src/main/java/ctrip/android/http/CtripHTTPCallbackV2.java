/*
 * Receives a request's outcome: either a failure, or a response whose handler may throw
 * IOException.
 */
package ctrip.android.http;

import java.io.IOException;

public interface CtripHTTPCallbackV2 {
    void onFailure(CtripHttpFailure failure);

    void onResponse(CtripHttpResponse response) throws IOException;
}
