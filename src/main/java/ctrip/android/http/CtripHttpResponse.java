/*
 * Pairs an OkHttp call with its Response and keeps the body text after the first read.
 */
package ctrip.android.http;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public class CtripHttpResponse {
    private Call call;
    private Response response;
    private String responseString;

    public Call getCall() {
        return call;
    }

    public void setCall(Call call) {
        this.call = call;
    }

    public Response getResponse() {
        return response;
    }

    public void setResponse(Response response) {
        this.response = response;
    }

    /** The body as text; read once from the response and kept, since a body can be read only once. */
    public synchronized String getResponseString() {
        // Synchronized, so two threads can't both try to consume the body. OkHttp's string() reads
        // the body and closes it. The result stays null when there is no response or body, or when
        // reading fails.
        if (responseString == null && response != null && response.body() != null) {
            try {
                responseString = response.body().string();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return responseString;
    }
}
