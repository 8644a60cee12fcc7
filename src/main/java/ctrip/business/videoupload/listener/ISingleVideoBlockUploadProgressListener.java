/*
 * written is a running sum: a 100-byte block sent in writes of 60 and 40 reports 60, then 100.
 */
package ctrip.business.videoupload.listener;

/**
 * Progress of one block's body as it is written: the bytes of this write, the bytes written so
 * far, the block's length and whether it is all written.
 */
public interface ISingleVideoBlockUploadProgressListener {
    void onProgress(long bytes, long written, long contentLength, boolean done);
}
