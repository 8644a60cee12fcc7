/*
 * Stages a file passes through: idle, queued, compressing and uploading, ending in success, failed
 * or cancel. message gives each stage its text.
 */
package ctrip.business.videoupload.bean;

import ctrip.foundation.ProguardKeep;

/**
 * 视频文件上传状态：message is what the plugins hand to the page.
 */
@ProguardKeep
public enum VideoFileUploadStatus {
    VIDEO_FILE_UPLOAD_STATUS_IDLE("Idle"),//空闲
    VIDEO_FILE_UPLOAD_STATUS_PENDING("Pending"),//排队中
    VIDEO_FILE_UPLOAD_STATUS_COMPRESSING("Compressing"),//压缩中
    VIDEO_FILE_UPLOAD_STATUS_UPLOADING("Uploading"),//上传中
    VIDEO_FILE_UPLOAD_STATUS_SUCCESS("Success"),//上传成功
    VIDEO_FILE_UPLOAD_STATUS_FAILED("Failed"),//上传失败
    VIDEO_FILE_UPLOAD_STATUS_CANCEL("Cancel");//上传取消

    public String message;

    VideoFileUploadStatus(String message) {
        this.message = message;
    }
}
