/*
 * Called with the bytes written so far, the total, and whether they match.
 */
package ctrip.android.http;

public interface ProgressRequestListener {
    void onRequestProgress(long bytesWritten, long contentLength, boolean done);
}
