/*
 * Streams a file, or a byte range of it, as an OkHttp request body, so an upload can start part
 * way into the file. The constructors fix the range once. writeTo then copies that range in blocks
 * of at most 50 KB and reports progress to IMFileUploadManager under the body's id.
 */
package ctrip.android.imlib.nodb.sdk.communication.http;

import ctrip.android.imlib.nodb.sdk.support.IMFileUploadManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

public class ChatFileRequestBody extends RequestBody {
    private MediaType mediaType;
    private File file;
    private final long fileLength;
    private long hasUpload;
    private long offset;
    private long uploadSize;
    private long contentLength;
    private String id;

    /**
     * A negative offset is clamped to 0. Without a length, the range runs to the end of the file.
     * hasUpload starts at offset, so reported progress includes the bytes before the range.
     */
    public ChatFileRequestBody(final MediaType mediaType, final String _file, long offset) {
        file = new File(_file);
        fileLength = file.length();
        this.mediaType = mediaType;
        if (offset < 0) {
            offset = 0;
        }
        this.offset = offset;
        hasUpload = offset;
        uploadSize = fileLength - offset;
        contentLength = fileLength - offset;
    }

    /**
     * Caps the range at len bytes from offset, and contentLength reports len instead of the bytes
     * left in the file.
     */
    public ChatFileRequestBody(final String id,  final MediaType mediaType, final String _file, long offset, long len) {
        this(id, mediaType, _file, offset);
        this.uploadSize = len;
        contentLength = len;

    }
    public ChatFileRequestBody(final String id, final MediaType mediaType, final String _file, long offset) {
        this(mediaType, _file, offset);
        this.id = id;
    }

    @Override
    public long contentLength() {
        return contentLength;
    }

    @Override
    public MediaType contentType() {
        //返回类型
        return mediaType;
    }

    @Override
    public void writeTo(final BufferedSink sink) throws IOException {

        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            inputStream.skip(offset);
            byte[] buffer = new byte[1024 * 50];
            int len = 1024 * 50;
            if (uploadSize < len) {
                len = (int) uploadSize;
            }
            int read;

            // uploadSize drops by the bytes actually read, since a read may return fewer than
            // asked. For example, with a 120 KB file, offset 20 KB and len 60 KB, the loop reads
            // 50 KB and then 10 KB. hasUpload goes from 20 to 70 to 80 KB, and len reaching 0 ends
            // the loop.
            while ((read = inputStream.read(buffer, 0, len)) != -1) {
                sink.write(buffer, 0, read);

                hasUpload += read;

                IMFileUploadManager.getInstance().notifyChanged(id, fileLength, hasUpload);

                uploadSize -= read;

                if (uploadSize < len) {
                    len = (int) uploadSize;
                }
                if (len < 1) {
                    break;
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
            // The exception is rethrown after logging so the HTTP call fails rather than sending a
            // short body.
            throw e;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


    }

}
