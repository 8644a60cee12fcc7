/*
 * Keeps the whole OkHttp Response, so a handler can read the status and headers beyond the
 * message.
 */
package ctrip.android.http;

import java.io.IOException;

import okhttp3.Response;

/** An HTTP answer that is not 2xx; the response gives its status. */
public class SOAIOExceptionV2 extends IOException {
    public final Response response;

    public SOAIOExceptionV2(String message, Response response) {
        super(message);
        this.response = response;
    }
}
