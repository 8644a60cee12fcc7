/*
 * Answer to a request to stop compression: Success when a running job was stopped, Failed when no
 * job matched.
 */
package ctrip.business.videoupload.bean;

import ctrip.foundation.ProguardKeep;

/**
 * 取消视频压缩结果
 */
@ProguardKeep
public enum VideoEditorCancelResult {
    VIDEO_EDITOR_CANCEL_RESULT_SUCCESS("Success"),
    VIDEO_EDITOR_CANCEL_RESULT_FAILED("Failed");

    public String message;

    VideoEditorCancelResult(String message) {
        this.message = message;
    }
}
