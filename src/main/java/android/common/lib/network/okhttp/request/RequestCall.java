/*
 * Wraps one built Request. execute makes a new Call on the shared client, queues it, and posts
 * success or failure to the callback on the main thread.
 */
package android.common.lib.network.okhttp.request;

import android.common.lib.network.okhttp.OkHttpUtils;
import android.common.lib.network.okhttp.callback.StringCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A built request: runs it on the shared client and tells the callback on the main thread.
 */
public class RequestCall {

    private final Request request;
    /**
     * Null until execute runs; each execute replaces it.
     */
    private Call call;

    public RequestCall(Request request) {
        this.request = request;
    }

    public Call getCall() {
        return call;
    }

    public void execute(final StringCallback callback) {
        final OkHttpUtils utils = OkHttpUtils.getInstance();
        call = utils.getOkHttpClient().newCall(request);
        // Always 0, passed through as the callback's id.
        final int id = 0;
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) utils.runOnMain(() -> callback.onError(call, e, id));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A non-2xx status becomes an error, so a 404 reaches onError with that code
                    // in the message.
                    if (!response.isSuccessful()) {
                        throw new IOException("request failed, response's code is : " + response.code());
                    }
                    // Reads the body here on okhttp's thread, before posting; a missing body
                    // counts as empty text.
                    final String body = response.body() == null ? "" : response.body().string();
                    if (callback != null) utils.runOnMain(() -> callback.onResponse(body, id));
                } catch (Exception e) {
                    if (callback != null) utils.runOnMain(() -> callback.onError(call, e, id));
                } finally {
                    // Closes the response on every path, which releases the connection.
                    response.close();
                }
            }
        });
    }
}
