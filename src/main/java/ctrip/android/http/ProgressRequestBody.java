/*
 * Wraps another RequestBody, passing its type and length through, and counts the bytes written so
 * that the listener hears of progress after each chunk.
 */
package ctrip.android.http;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/** Wraps a request body and reports to the listener how much of it has been written. */
public class ProgressRequestBody extends RequestBody {
    private final RequestBody requestBody;
    private final ProgressRequestListener listener;

    public ProgressRequestBody(RequestBody requestBody, ProgressRequestListener listener) {
        this.requestBody = requestBody;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return requestBody.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return requestBody.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Read once, before writing, and handed unchanged to every callback.
        final long total = contentLength();
        // A new counter is made per writeTo call, so a body that is written again reports from
        // zero.
        BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
            long written;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                written += byteCount;
                // Runs on the writing thread after each chunk; done is true once written equals
                // total, e.g. 4096 of 4096.
                listener.onRequestProgress(written, total, written == total);
            }
        });
        requestBody.writeTo(counting);
        // Flushing pushes the last buffered bytes through the counting sink, so they are written
        // and reported before writeTo returns.
        counting.flush();
    }
}
