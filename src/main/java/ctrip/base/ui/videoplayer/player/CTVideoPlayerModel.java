/*
 * Holds the settings for one video player. Callers chain Builder setters, then call build(), and
 * every getter on the resulting model reads straight from that builder. The model keeps a
 * reference to the builder rather than copying its fields, so a setter called on the same builder
 * after build() changes what the model reports. Fields that are never set keep their field
 * initializer, or else null, false or zero. Both classes are Serializable, but the custom view
 * field is transient, so a deserialized copy has no custom view.
 */
package ctrip.base.ui.videoplayer.player;

import ctrip.base.ui.videoplayer.player.model.VideoBusinessInfo;
import ctrip.base.ui.videoplayer.player.model.VideoMetadata;

import java.io.Serializable;
import java.util.Map;

public class CTVideoPlayerModel implements Serializable {

    /**
     * Public and shared with the builder that created this model, so reassigning it or mutating
     * that builder changes the result of every getter. If it is null, every getter throws
     * NullPointerException, since each one dereferences it.
     */
    public Builder mBuilder;

    /**
     * Chosen through setWindowChangeMode. The builder starts with TO_IMMERSION_HORIZONTAL.
     */
    public enum WindowChangeModeEnum {
        // 横屏全屏
        TO_HORIZONTAL,
        // 沉浸式全屏
        TO_IMMERSION_HORIZONTAL
    }

    /**
     * The builder starts with NOMAL_STYLE unless setPlayerControlStyle is called.
     */
    public enum PlayerControlStyleEnum {
        NOMAL_STYLE,
        NO_VIDEO_TIEM_STYLE,
        CONTROL_STYLE_SIMPLE,           // 简化控制样式
        CONTROL_STYLE_BARE              // 最简控制样式
    }
    
    /**
     * The builder explicitly starts this at null, so getPlayerControlStyleInEmbed returns null
     * until a style is set.
     */
    public enum PlayerControlStyleInEmbedEnum {
        ONLY_PROGRESS_STYLE // 只有一个进度条的样式
    }

    public enum DescribeStyleEnum {
        NOMAL, EXPANDABLE
    }

    public enum FuncEntryStyleEnum {
        LEFT, CENTER
    }

    /**
     * The builder starts with ONLINE_CACHE.
     */
    public enum CacheTypeEnum{
        ONLINE_NO_CACHE, //disable online cache
        ONLINE_CACHE  //enable online cache
    }

    /**
     * The builder starts with ASPECT_FIT.
     */
    public enum ScalingModeInEmbedEnum {
        ASPECT_FIT,
        ASPECT_FILL,
        /**
         * 动态适配
         */
        ASPECT_DYNAMIC_FILL
    }

    /**
     * Has a single constant. coverImageMode stays null unless setCoverImageMode is called, so null
     * is the only other value a reader can see.
     */
    public enum CoverImageModeEnum {
        // 视频播放完成后 只在内嵌状态下显示 封面图
        SHOW_WHEN_COMPLETED_EMED_ONLY,
    }

    /**
     * mKeepScreenOnType starts as null, not KEEP_SCREEN_ON_DEFAULT, so getKeepScreenOnType returns
     * null until setKeepScreenOnType is called.
     */
    public enum KeepScreenOnType {
        // 默认类型
        KEEP_SCREEN_ON_DEFAULT,
        // 任何时刻保持屏幕长亮
        KEEP_SCREEN_ON_ALWAYS
    }

    /**
     * Private, so build() is the only way to get an instance. The builder is stored as-is, not
     * copied.
     */
    private CTVideoPlayerModel(Builder builder) {
        this.mBuilder = builder;
    }

    /**
     * Mutable holder of every setting. Each setter stores its argument exactly as given, including
     * null, and returns this for chaining. For example, setCacheType(null) replaces the
     * ONLINE_CACHE default with null, and getCacheTypeEnum then returns null.
     */
    public static class Builder implements Serializable {

        private WindowChangeModeEnum mWindowChangeMode = WindowChangeModeEnum.TO_IMMERSION_HORIZONTAL;
        private String mBiztype;

        private PlayerControlStyleEnum mPlayerControlStyle = PlayerControlStyleEnum.NOMAL_STYLE;
        private PlayerControlStyleInEmbedEnum mPlayerControlStyleInEmbed = null;
        private String mDescribeText;
        private DescribeStyleEnum mDescribeStyle;
        private String mFunctionEntryText;
        private CacheTypeEnum mCacheType = CacheTypeEnum.ONLINE_CACHE;
        private FuncEntryStyleEnum mFuncEntryStyle = FuncEntryStyleEnum.CENTER;
        private String mTitleIconUrl;
        private ScalingModeInEmbedEnum scalingModeInEmbed = ScalingModeInEmbedEnum.ASPECT_FIT;
        /**
         * Plain int, 0 unless set. The setter applies no range check, so negative values are
         * stored unchanged.
         */
        private int mTopOffsetY; // 上方留白的间距
        private boolean isOffsetStatusBarInFullScreen; // 全屏下是否偏移状态栏
        /**
         * Boxed, so null, meaning never set, is distinct from 0.0. Code that unboxes
         * getAutoHiddenTimeInterval must check for null first, or it throws NullPointerException.
         */
        private Double mAutoHiddenTimeInterval; // 播放器自动隐藏工具条时间间隔

        // 视频播放业务基础信息
        private VideoBusinessInfo mVideoBusinessInfo;
        // 视频播放metadata信息
        private VideoMetadata mVideoMetadata;
        // 视频地址
        private String mVideoUrl;
        // 视频播放静音
        private boolean isMute;
        // 是否不使用unified来设置播放器的mute/volume
        private boolean mNoUnifiedMute;
        // 封面图
        private String mCoverImageUrl;
        // 封面图显示时机
        private CoverImageModeEnum coverImageMode;
        // 是否每次都显示WiFi提示
        private boolean mIsShowWifiTipsEveryTime = false;
        // 是否不循环播放，默认是循环播放
        private boolean mIsNotLooping = false;
        // 是否隐藏内嵌视频播放的静音按钮，默认显示；true为隐藏，false为显示
        private boolean mIsHideMuteBtnInEmbed = false;
        // 自定义静音
        private boolean mIsCustomMute = false;
        // 是否隐藏切换全屏按钮，默认显示
        private boolean mIsHideSwitchScreenBtn = false;
        // 功能入口的跳转链接
        private String mEntrySchemaUrl;
        // 播放器实例id
        private String mVideoPlayerInstanceId;
        // 埋点以及其他扩展字段
        private Map<String, Object> mLogExtra;
        // 视频播放事件回调
        private CTVideoPlayerEvent mCtVideoPlayerEvent;
        // Seek到指定位置后播放
        private long mSeekTime;
        // 埋点扩展参数
        private Map<String, String> videoUBTWithOption;
        // 视频时长埋点扩展参数
        private Map<String, String> videoLengthUBTExtra;

        // 自定义播放器view
        private transient CTVideoPlayerCustomBaseView mVideoPlayerCustomView;
        // 是否为全屏内嵌播放
        private boolean mIsFullScreenEmbed;
        // 全屏内嵌模式下是否支持根据横竖屏旋转
        private boolean mIsSupportRotateFullScreenEmbed;
        // 是否开启系统音量监听
        private boolean mIsOpenSystemVolumeListener;
        // 是否一进来就显示操作栏
        private boolean mIsShowOperationMenuFirstIn;
        // 是否循环重试
        private boolean mIsAutoLoopRetries;
        // 是否隐藏loading菊花
        private Boolean mIsHideLoading;
        // 屏幕常亮类型
        private KeepScreenOnType mKeepScreenOnType;
        /**
         * Each call returns a new model wrapping this same builder. Two models built from one
         * builder therefore report identical settings, and both see any later setter call.
         */
        public CTVideoPlayerModel build() {
            return new CTVideoPlayerModel(this);
        }


        public Builder setWindowChangeMode(WindowChangeModeEnum windowChangeModeEnum) {
            this.mWindowChangeMode = windowChangeModeEnum;
            return this;
        }
        
        public Builder setBizType(String bizType){
            this.mBiztype = bizType;
            return this;
        }

        public Builder setPlayerControlStyle(PlayerControlStyleEnum playerControlStyleEnum) {
            this.mPlayerControlStyle = playerControlStyleEnum;
            return this;
        }
        
        public Builder setPlayerControlStyleInEmbed(PlayerControlStyleInEmbedEnum controlStyle) {
            this.mPlayerControlStyleInEmbed = controlStyle;
            return this;
        }

        public Builder setDescribeText(String describeText) {
            this.mDescribeText = describeText;
            return this;
        }

        public Builder setDescribeStyle(DescribeStyleEnum describeStyle){
            this.mDescribeStyle = describeStyle;
            return this;
        }
        public Builder setFunctionEntryText(String functionEntryText) {
            this.mFunctionEntryText = functionEntryText;
            return this;
        }

        public Builder setCacheType(CacheTypeEnum cacheType){
            this.mCacheType = cacheType;
            return this;
        }

        public Builder setFuncEntryStyle(FuncEntryStyleEnum funcEntryStyle){
            this.mFuncEntryStyle = funcEntryStyle;
            return this;
        }
        
        public Builder setTitleIconUrl(String titleIconUrl) {
            this.mTitleIconUrl = titleIconUrl;
            return this;
        }
        
        /**
         * The only way to change scalingModeInEmbed from its ASPECT_FIT starting value.
         */
        public Builder setScalingModeInEmbedEnum(ScalingModeInEmbedEnum scalingModeInEmbed) {
            this.scalingModeInEmbed = scalingModeInEmbed;
            return this;
        }

        public Builder setVideoBusinessInfo(VideoBusinessInfo videoBusinessInfo) {
            this.mVideoBusinessInfo = videoBusinessInfo;
            return this;
        }

        public Builder setVideoUrl(String videoUrl) {
            this.mVideoUrl = videoUrl;
            return this;
        }

        /**
         * Stored independently of setNoUnifiedMute and setIsCustomMute. The model only reports
         * these three flags and does not combine them.
         */
        public Builder setIsMute(boolean isMute) {
            this.isMute = isMute;
            return this;
        }
        
        public Builder setNoUnifiedMute(boolean noUnifiedMute) {
            this.mNoUnifiedMute = noUnifiedMute;
            return this;
        }

        public Builder setCoverImageUrl(String url) {
            this.mCoverImageUrl = url;
            return this;
        }

        /**
         * 设置封面图显示时机
         * @param coverImageMode 封面图显示时机
         */
        public Builder setCoverImageMode(CoverImageModeEnum coverImageMode) {
            // Passing null returns the mode to its unset state, since the field has no non-null
            // default.
            this.coverImageMode = coverImageMode;
            return this;
        }

        public Builder setIsShowWifiTipsEveryTime(boolean isShowWifiTipsEveryTime) {
            this.mIsShowWifiTipsEveryTime = isShowWifiTipsEveryTime;
            return this;
        }

        /**
         * Inverted flag: false, the starting value, corresponds to looping, so a builder that
         * never calls this reports isNotLooping() == false.
         */
        public Builder setIsNotLooping(boolean isNotLooping) {
            this.mIsNotLooping = isNotLooping;
            return this;
        }

        public Builder setHideMuteBtnInEmbed(boolean hideMuteBtnInEmbed) {
            this.mIsHideMuteBtnInEmbed = hideMuteBtnInEmbed;
            return this;
        }

        public Builder setIsCustomMute(boolean customMute) {
            this.mIsCustomMute = customMute;
            return this;
        }

        public Builder setIsHideSwitchScreenBtn(boolean hideSwitchScreenBtn) {
            this.mIsHideSwitchScreenBtn = hideSwitchScreenBtn;
            return this;
        }

        /**
         * Although marked deprecated, the value is still stored and returned unchanged by
         * getEntrySchemaUrl.
         */
        @Deprecated
        public Builder setEntrySchemaUrl(String entrySchemaUrl) {
            this.mEntrySchemaUrl = entrySchemaUrl;
            return this;
        }

        public Builder setVideoMetadata(VideoMetadata mVideoMetadata) {
            this.mVideoMetadata = mVideoMetadata;
            return this;
        }

        public Builder setVideoPlayerInstanceId(String videoPlayerInstanceId) {
            this.mVideoPlayerInstanceId = videoPlayerInstanceId;
            return this;
        }

        /**
         * Keeps the caller's map reference without copying it, so later changes to that map show
         * through getLogExtra.
         */
        public Builder setLogExtra(Map<String, Object> logExtra) {
            this.mLogExtra = logExtra;
            return this;
        }

        public Builder setCtVideoPlayerEvent(CTVideoPlayerEvent ctVideoPlayerEvent) {
            this.mCtVideoPlayerEvent = ctVideoPlayerEvent;
            return this;
        }

        /**
         * Stored as given; getSeekTime returns 0 when this was never called. No unit conversion or
         * bounds check happens here.
         */
        public Builder setSeekTime(long seekTime) {
            this.mSeekTime = seekTime;
            return this;
        }

        /**
         * Like setLogExtra, it keeps the caller's map reference; getVideoUBTWithOption returns
         * that same map object.
         */
        public Builder setVideoUBTWithOption(Map<String, String> videoUBTWithOption) {
            this.videoUBTWithOption = videoUBTWithOption;
            return this;
        }

        public Builder setVideoLengthUBTExtra(Map<String, String> videoLengthUBTExtra) {
            this.videoLengthUBTExtra = videoLengthUBTExtra;
            return this;
        }

        public Builder setIsOffsetStatusBarInFullScreen(boolean isOffsetStatusBarInFullScreen) {
            this.isOffsetStatusBarInFullScreen = isOffsetStatusBarInFullScreen;
            return this;
        }
        
        public Builder setTopOffsetY(int topOffsetY) {
            this.mTopOffsetY = topOffsetY;
            return this;
        }

        /**
         * Accepts null, which clears any interval set earlier.
         */
        public Builder setAutoHiddenTimeInterval(Double autoHiddenTimeInterval) {
            this.mAutoHiddenTimeInterval = autoHiddenTimeInterval;
            return this;
        }

        /**
         * The view lands in a transient field, so it is dropped when the builder is serialized.
         * getVideoPlayerCustomView then returns null on the deserialized copy.
         */
        public Builder setVideoPlayerCustomView(CTVideoPlayerCustomBaseView videoPlayerCustomView) {
            this.mVideoPlayerCustomView = videoPlayerCustomView;
            return this;
        }

        /**
         * Only stored here. setIsSupportRotateFullScreenEmbed is a separate flag and is not
         * cleared or set along with this one.
         */
        public Builder setIsFullScreenEmbed(boolean isFullScreenEmbed) {
            this.mIsFullScreenEmbed = isFullScreenEmbed;
            return this;
        }

        public Builder setIsSupportRotateFullScreenEmbed(boolean supportRotateFullScreenEmbed) {
            this.mIsSupportRotateFullScreenEmbed = supportRotateFullScreenEmbed;
            return this;
        }

        public Builder setOpenSystemVolumeListener(boolean openSystemVolumeListener) {
            this.mIsOpenSystemVolumeListener = openSystemVolumeListener;
            return this;
        }

        public Builder setIsShowOperationMenuFirstIn(boolean isShowOperationMenuFirstIn) {
            this.mIsShowOperationMenuFirstIn = isShowOperationMenuFirstIn;
            return this;
        }

        public Builder setAutoLoopRetries(boolean autoLoopRetries) {
            this.mIsAutoLoopRetries = autoLoopRetries;
            return this;
        }

        /**
         * Takes a Boolean, so the field keeps three states: true, false, or null for never set.
         */
        public Builder setHideLoading(Boolean hideLoading) {
            this.mIsHideLoading = hideLoading;
            return this;
        }

        public Builder setKeepScreenOnType(KeepScreenOnType keepScreenOnType) {
            this.mKeepScreenOnType = keepScreenOnType;
            return this;
        }

    }

    /**
     * Every getter below reads the live builder field on each call, so results can differ between
     * calls if the builder is modified after build().
     */
    public WindowChangeModeEnum getWindowChangeMode() {
        return mBuilder.mWindowChangeMode;
    }
    
    public String getBiztype() {
        return mBuilder.mBiztype;
    }

    public PlayerControlStyleEnum getPlayerControlStyle() {
        return mBuilder.mPlayerControlStyle;
    }
    
    public PlayerControlStyleInEmbedEnum getPlayerControlStyleInEmbed() {
        return mBuilder.mPlayerControlStyleInEmbed;
    }

    public String getDescribeText() {
        return mBuilder.mDescribeText;
    }

    public DescribeStyleEnum getDescribeStyle() {
        return mBuilder.mDescribeStyle;
    }
    public String getFunctionEntryText() {
        return mBuilder.mFunctionEntryText;
    }

    public CacheTypeEnum getCacheTypeEnum(){
        return mBuilder.mCacheType;
    }
    
    public FuncEntryStyleEnum getFuncEntryStyleEnum() {
        return mBuilder.mFuncEntryStyle;
    }
    
    public String getTitleIconUrl() {
        return mBuilder.mTitleIconUrl;
    }
    
    public ScalingModeInEmbedEnum getScalingModeInEmbed() {
        return mBuilder.scalingModeInEmbed;
    }

    public VideoBusinessInfo getVideoBusinessInfo() {
        return mBuilder.mVideoBusinessInfo;
    }

    public String getVideoUrl() {
        return mBuilder.mVideoUrl;
    }

    public boolean isMute() {
        return mBuilder.isMute;
    }

    public boolean isNoUnifiedMute() {
        return mBuilder.mNoUnifiedMute;
    }

    public String getCoverImageUr() {
        return mBuilder.mCoverImageUrl;
    }

    public CoverImageModeEnum getCoverImageMode() {
        return mBuilder.coverImageMode;
    }

    public boolean isShowWifiTipsEveryTime() {
        return mBuilder.mIsShowWifiTipsEveryTime;
    }

    public boolean isNotLooping() {
        return mBuilder.mIsNotLooping;
    }

    public boolean isHideMuteBtnInEmbed() {
        return mBuilder.mIsHideMuteBtnInEmbed;
    }

    public boolean isCustomMute() {
        return mBuilder.mIsCustomMute;
    }

    public boolean isHideSwitchScreenBtn() {
        return mBuilder.mIsHideSwitchScreenBtn;
    }

    public String getEntrySchemaUrl() {
        return mBuilder.mEntrySchemaUrl;
    }

    public VideoMetadata getVideoMetadata() {
        return mBuilder.mVideoMetadata;
    }

    public String getVideoPlayerInstanceId() {
        return mBuilder.mVideoPlayerInstanceId;
    }

    public Map<String, Object> getLogExtra() {
        return mBuilder.mLogExtra;
    }

    public CTVideoPlayerEvent getCtVideoPlayerEvent() {
        return mBuilder.mCtVideoPlayerEvent;
    }

    /**
     * Returns 0 when setSeekTime was never called.
     */
    public long getSeekTime() {
        return mBuilder.mSeekTime;
    }

    public Map<String, String> getVideoUBTWithOption() {
        return mBuilder.videoUBTWithOption;
    }

    public Map<String, String> getVideoLengthUBTExtra() {
        return mBuilder.videoLengthUBTExtra;
    }

    public boolean isOffsetStatusBarInFullScreen() {
        return mBuilder.isOffsetStatusBarInFullScreen;
    }

    public int getTopOffsetY() {
        return mBuilder.mTopOffsetY;
    }

    /**
     * Returns null when no interval was set, which callers must tell apart from any numeric value.
     */
    public Double getAutoHiddenTimeInterval() {
        return mBuilder.mAutoHiddenTimeInterval;
    }

    /**
     * Null when no view was set, and also after the model or builder has been deserialized,
     * because the field is transient.
     */
    public CTVideoPlayerCustomBaseView getVideoPlayerCustomView() {
        return mBuilder.mVideoPlayerCustomView;
    }

    public boolean isFullScreenEmbed() {
        return mBuilder.mIsFullScreenEmbed;
    }

    public boolean isSupportRotateFullScreenEmbed() {
        return mBuilder.mIsSupportRotateFullScreenEmbed;
    }

    public boolean isOpenSystemVolumeListener() {
        return mBuilder.mIsOpenSystemVolumeListener;
    }

    public boolean isShowOperationMenuFirstIn() {
        return mBuilder.mIsShowOperationMenuFirstIn;
    }

    public boolean isAutoLoopRetries() {
        return mBuilder.mIsAutoLoopRetries;
    }

    /**
     * Returns Boolean, not boolean, and the value is null until setHideLoading is called. A direct
     * if (model.isHideLoading()) unboxes it and throws NullPointerException in that case.
     */
    public Boolean isHideLoading() {
        return mBuilder.mIsHideLoading;
    }

    public KeepScreenOnType getKeepScreenOnType() {
        return mBuilder.mKeepScreenOnType;
    }
}
