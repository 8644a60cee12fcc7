/*
 * Has the same design as the older progress body: it sends one byte array and counts each chunk
 * forwarded through a CountingSink around the given sink. Each count goes to the listener, if one
 * is set, together with the fixed total and a flag.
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
public class VideoProgressRequestBodyV3 extends RequestBody {
    private byte[] data;
    private MediaType contentType;

    private ISingleVideoBlockUploadProgressListener progressListener;
    private BufferedSink localSink;

    public VideoProgressRequestBodyV3(MediaType contentType, byte[] data, ISingleVideoBlockUploadProgressListener listener) {
        this.contentType = contentType;
        this.data = data;
        this.progressListener = listener;
    }

    @Override
    public long contentLength() throws IOException {
        // The length is the array size, or zero for a null array. The counting sink also takes
        // this value as its total.
        return data == null ? 0 : data.length;
    }

    @Override
    public MediaType contentType() {
        return contentType;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Like the older body, each write counts through a new sink around the one it is given.
        localSink = Okio.buffer(new CountingSink(sink));
        localSink.writeAll(Okio.source(new ByteArrayInputStream(data)));
        // Without this flush, bytes still held by the buffered wrapper would pass the counting
        // sink late, and the final progress report would come after writeTo returns.
        localSink.flush();
    }

    private final class CountingSink extends ForwardingSink {
        private long contentLength;
        /**
         * mCurrentLength is an int added to with long chunk sizes, so counts stay exact only below
         * 2^31 bytes.
         */
        private int mCurrentLength;

        CountingSink(Sink delegate) {
            super(delegate);
            try {
                contentLength = contentLength();
                mCurrentLength = 0;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            super.write(source, byteCount);
            mCurrentLength += byteCount;
            if (progressListener != null) {
                // The done flag is true only when the running count equals the total exactly. For
                // example, 4096 of 4096 gives true, and 4000 of 4096 gives false.
                progressListener.onProgress(byteCount, mCurrentLength, contentLength, (contentLength == mCurrentLength));
            }
        }
    }
}
