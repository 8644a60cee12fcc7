/*
 * Carries the settings for one recording session as a Serializable bean, so it can be passed
 * between components inside a Bundle or Intent. It only stores what its setters receive and checks
 * nothing: a minimum length above the maximum, a null quality or a null source all pass through
 * unchanged to whatever reads them.
 */
package ctrip.base.ui.videoeditor.config;

import java.io.Serializable;

public class VideoRecordConfig implements Serializable {

    /**
     * 录制的视频质量
     */
    private RecordQuality recordQuality;
    /**
     * 是否延迟录制
     */
    private boolean isCountDown;
    /**
     * 是否保存视频
     */
    private boolean isSaveVideo;
    /**
     * 视频录制最小时间
     */
    private int videoTimeMinLenth;
    /**
     * 视频录制最大时间
     */
    private int videoTimeMaxLenth;

    /**
     * 业务类型
     */
    private String biztype;

    /**
     * 事件来源
     */
    private String source;

    public String getBiztype() {
        return biztype;
    }

    public RecordQuality getRecordQuality() {
        return recordQuality;
    }

    public String getSource() {
        return source;
    }

    public int getVideoTimeMaxLenth() {
        return videoTimeMaxLenth;
    }

    public int getVideoTimeMinLenth() {
        return videoTimeMinLenth;
    }

    public boolean isCountDown() {
        return isCountDown;
    }

    public boolean isSaveVideo() {
        return isSaveVideo;
    }

    public void setBiztype(String biztype) {
        this.biztype = biztype;
    }

    /**
     * The getter isCountDown and setter setCountDown follow the JavaBean pattern for booleans, so
     * bean-based tools see the property as "countDown" rather than "isCountDown".
     */
    public void setCountDown(boolean countDown) {
        this.isCountDown = countDown;
    }

    public void setRecordQuality(RecordQuality recordQuality) {
        this.recordQuality = recordQuality;
    }

    public void setSaveVideo(boolean saveVideo) {
        this.isSaveVideo = saveVideo;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setVideoTimeMaxLenth(int videoTimeMaxLenth) {
        this.videoTimeMaxLenth = videoTimeMaxLenth;
    }

    public void setVideoTimeMinLenth(int videoTimeMinLenth) {
        this.videoTimeMinLenth = videoTimeMinLenth;
    }

    /**
     * The constants carry no sizes or bitrates of their own; any mapping to a real resolution must
     * be made by code that switches on the constant.
     */
    public enum RecordQuality {
        /**
         * 480p
         */
        QUALITY_480P(),
        /**
         * 720p
         */
        QUALITY_720P(),
        /**
         * 1080p
         */
        QUALITY_1080P();
    }
}
