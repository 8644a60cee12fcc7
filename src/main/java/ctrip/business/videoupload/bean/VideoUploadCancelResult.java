/*
 * Answer to a request to stop an upload: Success when it was stopped, Failed otherwise, with
 * message as the text form.
 */
package ctrip.business.videoupload.bean;

import ctrip.foundation.ProguardKeep;

/**
 * 取消视频上传结果
 */
@ProguardKeep
public enum VideoUploadCancelResult {
    VIDEO_UPLOAD_CANCEL_RESULT_SUCCESS("Success"),
    VIDEO_UPLOAD_CANCEL_RESULT_FAILED("Failed");

    public String message;

    VideoUploadCancelResult(String message) {
        this.message = message;
    }
}
