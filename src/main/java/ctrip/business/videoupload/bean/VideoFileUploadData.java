/*
 * Mutable progress record of one block, with plain getters and setters and no checks. Numbers
 * start at 0 and the status starts at null.
 */
package ctrip.business.videoupload.bean;

import ctrip.foundation.ProguardKeep;

/**
 * One block of the file being uploaded: its status (null until it is first sent), failures and
 * bytes written.
 */
@ProguardKeep
public class VideoFileUploadData {
    private VideoBlockUploadStatus uploadStatus;
    /**
     * Counts failed sends of this block; nothing in this class limits or resets it.
     */
    private int failedCount;
    /**
     * Bytes of this block written so far. Together with blockLength it gives the block's share
     * done: 512 of 2048 is a quarter.
     */
    private long uploadedBytes;
    private long blockLength;

    public VideoBlockUploadStatus getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(VideoBlockUploadStatus uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public int getFailedCount() {
        return failedCount;
    }

    public void setFailedCount(int failedCount) {
        this.failedCount = failedCount;
    }

    public long getUploadedBytes() {
        return uploadedBytes;
    }

    public void setUploadedBytes(long uploadedBytes) {
        this.uploadedBytes = uploadedBytes;
    }

    public long getBlockLength() {
        return blockLength;
    }

    public void setBlockLength(long blockLength) {
        this.blockLength = blockLength;
    }
}
