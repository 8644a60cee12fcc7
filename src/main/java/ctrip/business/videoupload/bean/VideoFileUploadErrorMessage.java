/*
 * Lists every outcome of a video file upload. Each constant holds an uppercase key, a short
 * description, and the toast text shown to the user. Failures from PARAM_ERROR to AUTH_CHECK_FAIL
 * show a numbered toast, from -201 to -212. Network error, user cancel and a missing task show
 * plain texts instead, and success shows the same text as its description.
 */
package ctrip.business.videoupload.bean;

import ctrip.foundation.ProguardKeep;

/**
 * 视频文件上传出错信息
 */
@ProguardKeep
public enum  VideoFileUploadErrorMessage {

    /**
     * The success entry uses one text for both description and toast.
     */
    VIDEO_FILE_UPLOAD_ERROR_MESSAGE_SUCCESS("SUCCESS", "上传成功", "上传成功"),
    /**
     * The number in each failure toast lets a user report the case without seeing the internal
     * key.
     */
    VIDEO_FILE_UPLOAD_ERROR_MESSAGE_PARAM_ERROR("PARAM_ERROR", "参数错误", "上传失败(-201)"),
    VIDEO_FILE_UPLOAD_ERROR_MESSAGE_UPLOADING_EXIST("UPLOADING_EXIST", "存在同名上传", "上传失败(-202)"),
    VIDEO_FILE_UPLOAD_ERROR_MESSAGE_CREATE_UPLOADID_FAIL("CREATE_UPLOADID_FAIL", "创建UploadId失败", "上传失败(-203)"),
    VIDEO_FILE_UPLOAD_ERROR_MESSAGE_EXCEEDS_FAIL_LIMIT_COUNT("EXCEEDS_FAIL_LIMIT_COUNT", "单片视频分片超出最大失败次数", "上传失败(-204)"),
    VIDEO_FILE_UPLOAD_ERROR_MESSAGE_CALCULATE_BLOCK_COUNT_FAIL("CALCULATE_BLOCK_COUNT_FAIL", "计算分片数量失败", "上传失败(-205)"),
    VIDEO_FILE_UPLOAD_ERROR_MESSAGE_COMPLETE_UPLOAD_FAILED("COMPLETE_UPLOAD_FAILED", "完成视频上传失败", "上传失败(-206)"),
    VIDEO_FILE_UPLOAD_ERROR_MESSAGE_GET_BLOCK_UPLOAD_STATUS_FAILED("GET_BLOCK_UPLOAD_STATUS_FAILED", "获取视频分片上传状态失败", "上传失败(-207)"),
    VIDEO_FILE_UPLOAD_ERROR_MESSAGE_EXCEEDS_SIZE_LIMIT("EXCEEDS_SIZE_LIMIT", "文件Size超过最大限制", "上传失败(-208)"),
    VIDEO_FILE_UPLOAD_ERROR_MESSAGE_COMPRESS_VIDEO_FAILED("COMPRESS_VIDEO_FAILED", "视频文件压缩转码失败", "上传失败(-209)"),
    VIDEO_FILE_UPLOAD_ERROR_MESSAGE_PERMISSION_CHECK_FAIL("PERMISSION_CHECK_FAIL", "缺少权限", "上传失败(-210)"),
    VIDEO_FILE_UPLOAD_ERROR_MESSAGE_GET_AUTH_FAIL("GET_AUTH_FAIL", "登录态获取失败", "上传失败(-211)"),
    VIDEO_FILE_UPLOAD_ERROR_MESSAGE_AUTH_CHECK_FAIL("AUTH_CHECK_FAIL", "登录态校验失败", "上传失败(-212)"),
    /**
     * From here on, the toasts carry no numeric code.
     */
    VIDEO_FILE_UPLOAD_ERROR_MESSAGE_NETWORK_ERROR("NETWORK_ERROR", "网络错误", "网络好像断了，请重试"),
    VIDEO_FILE_UPLOAD_ERROR_MESSAGE_USER_CANCEL("USER_CANCEL", "用户取消", "已取消"),
    VIDEO_FILE_UPLOAD_ERROR_MESSAGE_TASK_NOT_FOUND("TASK_NOT_FOUND", "未找到匹配的上传Task", "未找到匹配Task");

    /**
     * Holds the constant's name without its prefix, for example PARAM_ERROR.
     */
    public String errorDetail;
    public String description;
    public String toastMessage;

    /**
     * The three strings are stored as given, and the order is key, description, toast.
     */
    VideoFileUploadErrorMessage(String errorDetail, String description, String toastMessage) {
        this.errorDetail = errorDetail;
        this.description = description;
        this.toastMessage = toastMessage;
    }
}
