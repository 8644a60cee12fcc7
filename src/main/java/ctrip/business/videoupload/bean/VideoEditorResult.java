/*
 * How one compression ended. Cancel goes to the compressing listener when cancelEditor stops its
 * job.
 */
package ctrip.business.videoupload.bean;

import ctrip.foundation.ProguardKeep;

/**
 * 视频压缩（编辑）结果
 */
@ProguardKeep
public enum VideoEditorResult {
    VIDEO_EDITOR_RESULT_SUCCESS("Success"),
    VIDEO_EDITOR_RESULT_FAILED("Failed"),
    VIDEO_EDITOR_RESULT_CANCEL("Cancel");

    public String message;

    VideoEditorResult(String message) {
        this.message = message;
    }
}
