/*
 * Carries the settings for a video player page and turns them into a CTVideoPlayerModel.Builder
 * through the static buildBuilder. Most wrapper-typed fields are optional: when one is null its
 * setter is skipped and the builder keeps its own default. cacheType is the exception, because a
 * null value is explicitly mapped to ONLINE_CACHE. Text and URL fields are always copied,
 * including nulls. Several string codes are mapped to enums, where "1" picks one value and any
 * other non-null string picks the other.
 */
package ctrip.business.plugin.model;

import ctrip.base.ui.videoplayer.player.CTVideoPlayerModel;
import ctrip.base.ui.videoplayer.player.model.VideoMetadata;
import ctrip.foundation.ProguardKeep;

import java.io.Serializable;
import java.util.Map;

@ProguardKeep
public class CTVideoPlayerPagerParams implements Serializable {
    public String bizType;
    public String coverImageUrl;
    public String describeText;
    public String entrySchemaUrl;
    public String functionEntryText;
    public Boolean isMute;
    public Boolean isShowWifiTipsEveryTime;
    public VideoMetadata videoMetadata;
    public String videoUrl;
    public String titleIconUrl;
    public String funcEntryText;
    public String controlStyle;
    public Boolean isNotLooping;
    public Boolean isShowOperationMenuFirstIn;
    public String cacheType;
    public String funcEntryStyle;
    public Map<String, String> videoLengthUBTExtra;
    public Double autoHiddenTimeInterval;
    public Double seekTime;
    public Integer keepScreenOnType;

    /**
     * A null params returns a fresh builder with nothing set, so callers always get a usable
     * builder.
     */
    public static CTVideoPlayerModel.Builder buildBuilder(CTVideoPlayerPagerParams params) {
        CTVideoPlayerModel.Builder builder = new CTVideoPlayerModel.Builder();
        if (params == null) {
            return builder;
        }
        builder.setVideoUrl(params.videoUrl);
        builder.setCoverImageUrl(params.coverImageUrl);
        builder.setBizType(params.bizType);
        builder.setDescribeText(params.describeText);
        builder.setVideoMetadata(params.videoMetadata);
        builder.setEntrySchemaUrl(params.entrySchemaUrl);
        builder.setTitleIconUrl(params.titleIconUrl);
        // funcEntryText and functionEntryText both feed setFunctionEntryText. functionEntryText is
        // applied second, so it wins when both are non-null.
        String funcEntryText = params.funcEntryText;
        if (funcEntryText != null) {
            builder.setFunctionEntryText(funcEntryText);
        }
        String functionEntryText = params.functionEntryText;
        if (functionEntryText != null) {
            builder.setFunctionEntryText(functionEntryText);
        }
        Boolean isShowWifiTipsEveryTime = params.isShowWifiTipsEveryTime;
        if (isShowWifiTipsEveryTime != null) {
            builder.setIsShowWifiTipsEveryTime(isShowWifiTipsEveryTime);
        }
        String controlStyle = params.controlStyle;
        if (controlStyle != null) {
            // "1" selects NO_VIDEO_TIEM_STYLE. Any other non-null string, including "", selects
            // NOMAL_STYLE.
            builder.setPlayerControlStyle("1".equals(controlStyle) ? CTVideoPlayerModel.PlayerControlStyleEnum.NO_VIDEO_TIEM_STYLE : CTVideoPlayerModel.PlayerControlStyleEnum.NOMAL_STYLE);
        }
        Boolean isNotLooping = params.isNotLooping;
        if (isNotLooping != null) {
            builder.setIsNotLooping(isNotLooping);
        }
        Boolean isShowOperationMenuFirstIn = params.isShowOperationMenuFirstIn;
        if (isShowOperationMenuFirstIn != null) {
            builder.setIsShowOperationMenuFirstIn(isShowOperationMenuFirstIn);
        }
        String cacheType = params.cacheType;
        if (cacheType != null) {
            // A non-null cacheType of "1" caches, and any other non-null value such as "0" gives
            // ONLINE_NO_CACHE.
            builder.setCacheType("1".equals(cacheType) ? CTVideoPlayerModel.CacheTypeEnum.ONLINE_CACHE : CTVideoPlayerModel.CacheTypeEnum.ONLINE_NO_CACHE);
        } else {
            // A missing cacheType gives the same result as "1", so caching is on unless a
            // different code is sent.
            builder.setCacheType(CTVideoPlayerModel.CacheTypeEnum.ONLINE_CACHE);
        }
        String funcEntryStyle = params.funcEntryStyle;
        if (funcEntryStyle != null) {
            // "1" places the function entry LEFT, and any other non-null code places it CENTER.
            builder.setFuncEntryStyle("1".equals(funcEntryStyle) ? CTVideoPlayerModel.FuncEntryStyleEnum.LEFT : CTVideoPlayerModel.FuncEntryStyleEnum.CENTER);
        }
        Boolean isMute = params.isMute;
        if (isMute != null) {
            builder.setIsMute(isMute);
        }
        Map<String, String> videoLengthUBTExtra = params.videoLengthUBTExtra;
        if (videoLengthUBTExtra != null) {
            builder.setVideoLengthUBTExtra(videoLengthUBTExtra);
        }
        Double autoHiddenTimeInterval = params.autoHiddenTimeInterval;
        if (autoHiddenTimeInterval != null) {
            builder.setAutoHiddenTimeInterval(autoHiddenTimeInterval);
        }
        Double seekTime = params.seekTime;
        if (seekTime != null) {
            // seconds to milliseconds
            builder.setSeekTime((long) (seekTime.doubleValue() * 1000.0d));
        }
        Integer keepScreenOnType = params.keepScreenOnType;
        // Only the value 1 is acted on. Null or any other number leaves the builder's
        // keep-screen-on default untouched.
        if (keepScreenOnType != null && keepScreenOnType.intValue() == 1) {
            builder.setKeepScreenOnType(CTVideoPlayerModel.KeepScreenOnType.KEEP_SCREEN_ON_ALWAYS);
        }
        return builder;
    }
}
