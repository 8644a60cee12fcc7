/*
 * Holds the inputs and the running state of one video upload. The public fields carry the path,
 * business type, channel, size limit, compression, resolution, sync transcoding, auth token and
 * whether to skip the auth check. The private fields hold what is learned or changed during the
 * upload: file length, original bitrate and size, status, and the listener. The four-argument
 * constructor copies the options from a VideoUploadTaskParam, and later code updates the state
 * through the setters.
 */
package ctrip.business.videoupload.bean;

import ctrip.business.videoupload.manager.VideoUploadManager;
import ctrip.foundation.ProguardKeep;

/**
 * 视频上传任务bean
 */
@ProguardKeep
public class VideoUploadTask {
    //文件路径
    public String filePath;
    //业务类型
    public String bizType;
    //渠道
    public String channel;
    //最大上传的视频大小
    public long maxUploadSize;
    //不转码上传
    public boolean withoutCompress;
    //分辨率
    public VideoResolution videoResolution = VideoResolution.RESOLUTION_1080P;
    //是否同步转码
    public boolean syncStandardize;
    //上传监听器
    private VideoUploadManager.IVideoUploadListener uploadListener;
    //文件长度
    private long fileLength;
    //原始比特率
    private long originalBitrate;
    //原始高度
    private long originalHeight;
    //原始宽度
    private long originalWidth;
    //上传状态
    private VideoFileUploadStatus uploadStatus = VideoFileUploadStatus.VIDEO_FILE_UPLOAD_STATUS_IDLE;
    //登录态
    public String auth;
    //是否无需上传前auth_check
    public boolean withOutAuthCheck;

    /**
     * Leaves the field defaults in place: 1080P resolution, IDLE status, false flags and a size
     * limit of 0.
     */
    public VideoUploadTask() {
        super();
    }

    public String getAuth() {
        return auth;
    }

    public String getBizType() {
        return bizType;
    }

    public String getChannel() {
        return channel;
    }

    public long getFileLength() {
        return fileLength;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getMaxUploadSize() {
        return maxUploadSize;
    }

    public long getOriginalBitrate() {
        return originalBitrate;
    }

    public long getOriginalHeight() {
        return originalHeight;
    }

    public long getOriginalWidth() {
        return originalWidth;
    }

    public VideoUploadManager.IVideoUploadListener getUploadListener() {
        return uploadListener;
    }


    /**
     * Starts as IDLE and changes only through setUploadStatus.
     */
    public VideoFileUploadStatus getUploadStatus() {
        return uploadStatus;
    }

    public VideoResolution getVideoResolution() {
        return videoResolution;
    }

    public boolean isSyncStandardize() {
        return syncStandardize;
    }

    /**
     * False by default, which means the auth check runs unless it is turned off.
     */
    public boolean isWithOutAuthCheck() {
        return withOutAuthCheck;
    }

    public boolean isWithoutCompress() {
        return withoutCompress;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public void setOriginalBitrate(long originalBitrate) {
        this.originalBitrate = originalBitrate;
    }

    public void setOriginalHeight(long originalHeight) {
        this.originalHeight = originalHeight;
    }

    public void setOriginalWidth(long originalWidth) {
        this.originalWidth = originalWidth;
    }

    public void setUploadListener(VideoUploadManager.IVideoUploadListener uploadListener) {
        this.uploadListener = uploadListener;
    }

    /**
     * The status is set without checking which step comes before or after.
     */
    public void setUploadStatus(VideoFileUploadStatus uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public void setVideoResolution(VideoResolution videoResolution) {
        this.videoResolution = videoResolution;
    }

    public void setWithOutAuthCheck(boolean withOutAuthCheck) {
        this.withOutAuthCheck = withOutAuthCheck;
    }

    /**
     * Path, business type and channel are always set, and the other options come only from
     * taskParam.
     */
    public VideoUploadTask(String bizType, String channel, String filePath,
                           VideoUploadTaskParam taskParam) {
        this.bizType = bizType;
        this.channel = channel;
        this.filePath = filePath;
        // A null taskParam keeps the defaults: no compression skip, 1080P, no sync transcoding, no
        // auth token, and the auth check on.
        if (taskParam != null) {
            this.maxUploadSize = taskParam.getMaxUploadSize();
            this.withoutCompress = taskParam.getWithoutCompress();
            // This replaces the 1080P default with whatever the parameter returns.
            this.videoResolution = taskParam.getVideoResolution();
            this.syncStandardize = taskParam.getSyncStandardize();
            this.auth = taskParam.getAuth();
            // The parameter asks for an auth check, and this field records the opposite:
            // getWithAuthCheck() true gives false here.
            this.withOutAuthCheck = !taskParam.getWithAuthCheck();
        }
    }
}
