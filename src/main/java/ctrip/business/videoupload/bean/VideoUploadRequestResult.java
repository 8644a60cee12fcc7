/*
 * Maps the outcomes of HTTP requests in the upload flow to a code and a text. Success and auth
 * failure use 200 and 401, and a network failure uses -1. fromValue looks up a constant from its
 * text.
 */
package ctrip.business.videoupload.bean;

import ctrip.foundation.ProguardKeep;

/**
 * 视频上传流程请求Http接口状态码
 */
@ProguardKeep
public enum VideoUploadRequestResult {
    DATA_REQUEST_RESULT_SUCCESS(200, "Success"),//请求成功
    DATA_REQUEST_RESULT_FAILED(404, "Failed"),//请求失败
    /**
     * Uses 401 for a missing or expired login.
     */
    DATA_REQUEST_RESULT_AUTH_CHECK_FAIL(401, "AUTH_CHECK_FAIL"),//auth check 401未登录，登录态失效
    DATA_REQUEST_RESULT_NETWORK_ERROR(-1, "NetworkError");//网络请求失败

    public int resultCode;
    public String resultValue;
    VideoUploadRequestResult(int resultCode, String resultValue) {
        this.resultCode = resultCode;
        this.resultValue = resultValue;
    }

    /**
     * Matches resultValue ignoring case, so "success" gives SUCCESS. Unknown text or null gives
     * null, so callers must check the result.
     */
    public static VideoUploadRequestResult fromValue(String videoUploadRequestResultValue) {
        for (VideoUploadRequestResult videoUploadRequestResult : VideoUploadRequestResult.values()) {
            if (videoUploadRequestResult.resultValue.equalsIgnoreCase(videoUploadRequestResultValue)) {
                return videoUploadRequestResult;
            }
        }
        return null;
    }
}
