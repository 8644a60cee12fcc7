/*
 * Holds the inputs a caller gives for one video upload: business type, channel, file path and the
 * largest allowed file size. It is a plain bean with public fields, and the accessors do no
 * checks.
 */
package ctrip.business.videoupload.bean;

import ctrip.foundation.ProguardKeep;

/**
 * 视频上传的参数
 */
@ProguardKeep
public class VideoUploadParam {
    //业务类型
    public String bizType;
    //渠道
    public String channel;
    //文件路径
    public String filePath;
    //最大上传的视频大小
    public long maxUploadSize;

    public String getBizType() {
        return bizType;
    }
    public String getChannel() {
        return channel;
    }
    public String getFilePath() {
        return filePath;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }
    public void setChannel(String channel) {
        this.channel = channel;
    }
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
    /**
     * The size limit stays 0 until it is set here.
     */
    public void setMaxUploadSize(long maxUploadSize) {
        this.maxUploadSize = maxUploadSize;
    }
    public long getMaxUploadSize() {
        return maxUploadSize;
    }
}
