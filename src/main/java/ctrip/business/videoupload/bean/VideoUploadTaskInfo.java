/*
 * Carries what callers learn about one finished upload task: the file path and channel, a URL, the
 * complete-upload response, error and toast texts, the video's width and height, and the task
 * duration. It is a plain bean with private fields, and no setter checks its input. Each field
 * stays null or zero until its setter is called.
 */
package ctrip.business.videoupload.bean;

import ctrip.business.videoupload.http.response.VideoUploadCompleteResponse;
import ctrip.foundation.ProguardKeep;

/**
 * 视频上传任务结果信息
 */
@ProguardKeep
public class VideoUploadTaskInfo {
    //文件路径
    private String filePath;
    //渠道
    private String channel;
    //上传失败时的错误信息
    private String errorMessage;
    //toastMessage
    private String toastMessage;
    //上传完成返回url
    private String url;
    //原始尺寸
    private int videoHeight;
    //原始尺寸
    private int videoWidth;
    //上传时长
    private long taskDuration;
    //完成上传结果
    private VideoUploadCompleteResponse videoUploadCompleteInfo;

    public String getChannel() {
        return channel;
    }

    /**
     * Set by the upload code when a task fails.
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getTaskDuration() {
        return taskDuration;
    }

    /**
     * Holds the text to show the user, separate from the error message.
     */
    public String getToastMessage() {
        return toastMessage;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Width and height are int here, while VideoUploadTask keeps the original sizes as long, so a
     * value copied across must be narrowed.
     */
    public int getVideoHeight() {
        return videoHeight;
    }

    /**
     * Returns the stored response object itself, so changes made through it show in this info.
     */
    public VideoUploadCompleteResponse getVideoUploadCompleteInfo() {
        return videoUploadCompleteInfo;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Stored exactly as the caller passes it, with no conversion.
     */
    public void setTaskDuration(long taskDuration) {
        this.taskDuration = taskDuration;
    }

    public void setToastMessage(String toastMessage) {
        this.toastMessage = toastMessage;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public void setVideoUploadCompleteInfo(VideoUploadCompleteResponse videoUploadCompleteInfo) {
        this.videoUploadCompleteInfo = videoUploadCompleteInfo;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }
}
