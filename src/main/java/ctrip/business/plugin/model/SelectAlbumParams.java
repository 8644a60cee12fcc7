/*
 * Holds the album selection request options, with nested groups for cropping, filters, capture,
 * video editing and video recording. It contains no logic, and every field is public and read
 * directly. Wrapper-typed fields stay null when not supplied, while primitive ints and booleans
 * fall back to 0 or false. That means the int flags cannot distinguish "absent" from an explicit 0
 * or false.
 */
package ctrip.business.plugin.model;

import ctrip.foundation.ProguardKeep;

import java.util.List;

@ProguardKeep
public class SelectAlbumParams {
    public AlbumCutParams imageCutConfigs;
    public AlbumFilterParams imageFilterConfig;
    public AlbumImageTakePreParams imageTakePreConfigs;
    public Integer lessTimeLimit;
    public Integer longTimeLimit;
    public VideoEditConfigParams videoEditConfigs;
    public VideoRecordConfigParams videoRecordConfigs;
    public Double videoLimitSize;
    public int isForceUpload;
    public int isCanEdit;
    public boolean isCanEditImage;
    /**
     * The explicit 0 initializers here and on themeColorType match Java's default, so an absent
     * value and 0 behave the same.
     */
    public int imagePreViewModel = 0;
    public int themeColorType = 0;
    public int maxSelectableCount;
    public String source;
    public String ext;
    /**
     * buChanel and the three strings below start as "" rather than null when nothing overwrites
     * them.
     */
    public String buChanel = "";
    public int maxImageFileSize;
    public String cameraMaskImageUrl = "";
    public String finishText = "";
    public String nextText = "";
    /**
     * Unlike maxImageFileSize, this is a Long and can be null when not supplied.
     */
    public Long maxReturnImageFileSize;
    public Boolean isHideTakePhoto;
    public Boolean isHideTakeVideo;
    public Boolean isShowGif;
    public Boolean isNeedVideoCoverImage;

    @ProguardKeep
    public static class AlbumCutParams {
        public Double aspectRatio;
        public String finishText;
        public int scale;
    }

    @ProguardKeep
    public static class AlbumFilterParams {
        public String biztype;
        public String cameraMaskImageUrl;
        public int isOriginImage;
        /**
         * The list can be null when not supplied; no default list is created.
         */
        public List<Integer> ratios;
        public int showFilter;
    }

    @ProguardKeep
    public static class AlbumImageTakePreParams {
        public String finishText;
    }

    @ProguardKeep
    public static class VideoEditConfigParams {
        public boolean isCoverSelectImage;
        public boolean isEdit;
        public int editTimeMaxLenth;
        public int editType;
        public int videoQualityType;
        public int editTimeMinLenth;
    }

    @ProguardKeep
    public static class VideoRecordConfigParams {
        public boolean isCountDown;
        public boolean isSaveVideo;
        public Integer videoTimeMaxLenth;
        public Integer videoTimeMinLenth;
    }
}
