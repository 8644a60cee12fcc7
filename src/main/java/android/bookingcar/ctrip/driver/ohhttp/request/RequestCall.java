/*
 * Runs one OtherRequest asynchronously on the shared client and reports back through a Callback.
 * execute wraps any body in CountingBody so upload progress can be posted, then builds the OkHttp
 * request and enqueues it. On the worker thread, a failed call, a non-2xx answer or a parse error
 * becomes onError, and a parsed result becomes onResponse; both are posted to the main thread. The
 * Call is kept, so getCall can reach it once execute has run.
 */
package android.bookingcar.ctrip.driver.ohhttp.request;

import android.bookingcar.ctrip.driver.ohhttp.OkHttpUtils;
import android.bookingcar.ctrip.driver.ohhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * A built request: runs it on the shared client, reports upload progress, and hands the parsed
 * answer or the failure to the callback on the main thread.
 */
public class RequestCall {
    private final OtherRequest request;
    /**
     * Null until execute runs, and replaced by each later execute.
     */
    private Call call;

    public RequestCall(OtherRequest request) {
        this.request = request;
    }

    public Call getCall() {
        return call;
    }

    public <T> void execute(final Callback<T> callback) {
        final OkHttpUtils utils = OkHttpUtils.getInstance();
        final int id = request.id;
        // Requests without a body, such as a GET, skip the wrapper and so report no progress.
        RequestBody body = request.requestBody == null ? null : new CountingBody(request.requestBody, callback, utils, id);
        call = utils.getOkHttpClient().newCall(request.generateRequest(body));
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                utils.runOnMain(() -> callback.onError(call, e, id));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        // Example: a 404 answer becomes an IOException here, so it takes the same
                        // onError path as a parse failure.
                        throw new IOException("request failed, response's code is : " + response.code());
                    }
                    // Parsing runs here on the worker thread, while the body is still open. Only
                    // the finished result crosses to the main thread.
                    final T result = callback.parseNetworkResponse(response, id);
                    utils.runOnMain(() -> callback.onResponse(result, id));
                } catch (Exception e) {
                    utils.runOnMain(() -> callback.onError(call, e, id));
                } finally {
                    // Runs in every case and releases the connection, which is why the body must
                    // be fully read before this point.
                    response.close();
                }
            }
        });
    }

    /** Counts the bytes written of a body and reports them as a fraction of its length. */
    private static final class CountingBody extends RequestBody {
        private final RequestBody delegate;
        private final Callback<?> callback;
        private final OkHttpUtils utils;
        private final int id;

        CountingBody(RequestBody delegate, Callback<?> callback, OkHttpUtils utils, int id) {
            this.delegate = delegate;
            this.callback = callback;
            this.utils = utils;
            this.id = id;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // Read once per write. A length of -1 (unknown) or 0 makes every report 1, meaning
            // complete.
            final long total = contentLength();
            Sink counting = new ForwardingSink(sink) {
                private long written;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    // Bytes are counted only after the write succeeds, so a failed write is never
                    // reported. Example: for a 10000-byte body written as 4096, 4096 and 1808
                    // bytes, the reports are 0.4096, 0.8192 and 1.0.
                    super.write(source, byteCount);
                    written += byteCount;
                    final float progress = total > 0 ? written * 1.0f / total : 1f;
                    // Each chunk posts its own runnable, so reports reach the main thread after
                    // the bytes were handed on and can lag behind.
                    utils.runOnMain(() -> callback.inProgress(progress, total, id));
                }
            };
            BufferedSink buffered = Okio.buffer(counting);
            delegate.writeTo(buffered);
            // The flush pushes the bytes still held in this extra buffer through the counting
            // sink, so the last chunk is sent and counted.
            buffered.flush();
        }
    }
}
