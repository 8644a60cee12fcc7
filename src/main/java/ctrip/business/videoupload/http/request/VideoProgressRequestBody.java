/*
 * Wraps one block of bytes as an OkHttp request body and reports progress to an optional listener
 * while OkHttp writes it. writeTo puts a CountingSink between a buffered wrapper and the sink it
 * is given. Each chunk the wrapper forwards therefore adds to a running count before the listener
 * hears of it.
 */
package ctrip.business.videoupload.http.request;

import ctrip.business.videoupload.listener.ISingleVideoBlockUploadProgressListener;
import ctrip.foundation.ProguardKeep;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

@ProguardKeep
public class VideoProgressRequestBody extends RequestBody {
    private byte[] data;
    private MediaType contentType;

    private ISingleVideoBlockUploadProgressListener progressListener;
    private BufferedSink localSink;

    public VideoProgressRequestBody(MediaType contentType, byte[] data, ISingleVideoBlockUploadProgressListener listener) {
        this.contentType = contentType;
        this.data = data;
        this.progressListener = listener;
    }

    @Override
    public long contentLength() throws IOException {
        // A null array reports a length of zero.
        return data == null ? 0 : data.length;
    }

    @Override
    public MediaType contentType() {
        return contentType;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Each write, such as a retry, counts through a new sink around the one it is given.
        localSink = Okio.buffer(new VideoProgressRequestBody.CountingSink(sink));
        localSink.writeAll(Okio.source(new ByteArrayInputStream(data)));
        // flush forces the wrapper's last buffered bytes through CountingSink, so the final chunk
        // is counted and reported before writeTo returns.
        localSink.flush();
    }

    private final class CountingSink extends ForwardingSink {
        private long contentLength;
        private int mCurrentLength;

        CountingSink(Sink delegate) {
            super(delegate);
            try {
                // The catch only satisfies the throws clause of contentLength, whose body here
                // never throws. The total is captured once, per sink.
                contentLength = contentLength();
                mCurrentLength = 0;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            super.write(source, byteCount);
            // Suppose a 20000-byte block arrives in chunks of 8192, 8192 and 3616. The counts are
            // then 8192, 16384 and 20000, and only the third call passes true.
            mCurrentLength += byteCount;
            if (progressListener != null) {
                progressListener.onProgress(byteCount, mCurrentLength, contentLength, (contentLength == mCurrentLength));
            }
        }
    }
}
