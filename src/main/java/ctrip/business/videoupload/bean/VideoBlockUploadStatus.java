/*
 * Outcome of sending one block, with message as its text form. A network error is kept apart from
 * other failures.
 */
package ctrip.business.videoupload.bean;

import ctrip.foundation.ProguardKeep;

/**
 * 视频分块上传状态
 */
@ProguardKeep
public enum VideoBlockUploadStatus {
    VIDEO_BLOCK_UPLOAD_STATUS_SUCCESS("Success"),//分块上传成功
    VIDEO_BLOCK_UPLOAD_STATUS_FAILED("Failed"),//分块上传失败
    VIDEO_BLOCK_UPLOAD_STATUS_NETWORK_ERROR("NetworkError");//网络错误

    public String message;

    VideoBlockUploadStatus(String message) {
        this.message = message;
    }
}
