/*
 * Holds the options for one video edit session as plain fields with getters and setters, and
 * checks none of them, so a minimum cut length above the maximum or a null path is stored as
 * given. It is Serializable so it can travel in a Bundle; VideoPreviewFragment reads it back under
 * "video_edit_config_key", plays the video at its path and uses isEdit to show or hide its bottom
 * menu. The nested enums name the output quality and the edit mode, and a quality of ORIGINAL is
 * what makes CTVideoEditorController.startCutVideo skip compression.
 */
package ctrip.base.ui.videoeditor.config;

import java.io.Serializable;

public class VideoEditConfig implements Serializable {

    /**
     * 业务类型
     */
    private String biztype;

    /**
     * 视频事件来源
     */
    private String source;

    /**
     * 是否要编辑
     */
    private boolean isEdit;

    /**
     * 视频路径
     */
    private String videoPath;

    /**
     * require 进入视频编辑的类型
     */
    private EditType editType;
    /**
     * 视频最小剪裁时长
     */
    private int editTimeMinLenth;
    /**
     * 视频最大剪裁时长
     */
    private int editTimeMaxLenth;
    /**
     * 视频质量
     */
    private VideoQualityType videoQualityType;
    /**
     * 封面是否需要选择图片
     */
    private boolean isCoverSelectImage;

    private String ext;

    public String getBiztype() {
        return biztype;
    }

    public int getEditTimeMaxLenth() {
        return editTimeMaxLenth;
    }

    public int getEditTimeMinLenth() {
        return editTimeMinLenth;
    }

    public EditType getEditType() {
        return editType;
    }

    public String getExt() {
        return ext;
    }

    public String getSource() {
        return source;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public VideoQualityType getVideoQualityType() {
        return videoQualityType;
    }

    public boolean isCoverSelectImage() {
        return isCoverSelectImage;
    }

    public boolean isEdit() {
        return isEdit;
    }

    public void setBiztype(String biztype) {
        this.biztype = biztype;
    }

    public void setCoverSelectImage(boolean coverSelectImage) {
        isCoverSelectImage = coverSelectImage;
    }

    public void setEdit(boolean edit) {
        isEdit = edit;
    }

    public void setEditTimeMaxLenth(int editTimeMaxLenth) {
        this.editTimeMaxLenth = editTimeMaxLenth;
    }

    public void setEditTimeMinLenth(int editTimeMinLenth) {
        this.editTimeMinLenth = editTimeMinLenth;
    }

    public void setEditType(EditType editType) {
        this.editType = editType;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    /**
     * Still the only setter for videoQualityType; if it is never called the getter returns null,
     * and startCutVideo treats any value other than ORIGINAL, null included, as a request to
     * compress.
     */
    @Deprecated
    public void setVideoQualityType(VideoQualityType videoQualityType) {
        this.videoQualityType = videoQualityType;
    }

    public enum VideoQualityType {
        /**
         * 原视频质量
         */
        ORIGINAL(),
        /**
         * 压缩视频
         */
        COMPRESS();
    }

    /**
     * Unlike isEdit, which only the preview fragment's bottom menu reads, these modes are plain
     * names with no values attached, so their effect lies wholly in code that switches on them.
     */
    public enum EditType {
        /**
         * 可以选择剪切和封面
         */
        ALL(),
        /**
         * 只能选择编辑
         */
        EDIT(),
        /**
         * 只能编辑封面
         */
        COVER();
    }
}
