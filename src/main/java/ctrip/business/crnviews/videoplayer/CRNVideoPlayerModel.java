/*
 * Carries no logic: each public field mirrors one JS param. The boxed types (Boolean, Integer,
 * Double) are what let a param that JS leaves out stay null, instead of becoming false or zero.
 */
package ctrip.business.crnviews.videoplayer;

import ctrip.foundation.ProguardKeep;

import java.util.Map;

/**
 * The player's settings as JS gives them ("params" of a "CRNVideoPlayer"), filled by field name;
 * a field JS leaves out stays null and keeps the player's default. Style and mode codes are the
 * strings CRNVideoPlayerManager maps onto CTVideoPlayerModel.
 */
@ProguardKeep
public class CRNVideoPlayerModel {
    public String videoUrl;
    public String coverImageUrl;
    public String describeText;
    public String functionEntryText;
    public String entrySchemaUrl;
    public String bizType;
    /**
     * Boxed, so null means the param was not given; unboxing it into a primitive boolean without a
     * null check throws a NullPointerException.
     */
    public Boolean isHideLoading;
    public Boolean isShowWifiTipsEveryTime;
    public String controlStyle;
    public String controlStyleInEmbed;
    public Boolean isNotLooping;
    public Boolean isFullScreenEmbed;
    public Boolean isShowOperationMenuFirstIn;
    public Integer topOffsetY;
    public Boolean isOffsetStatusBarInFullScreenAndroid;
    public String cacheType;
    public Boolean isHideMuteBtnInEmbed;
    public String funcEntryStyle;
    public String scalingModeInEmbed;
    public Boolean isMute;
    /**
     * Free key/value pairs taken as JS sent them; null when JS sends none.
     */
    public Map<String, String> videoLengthUBTExtra;
    public Map<String, String> logExtra;
    public String coverImageMode;
    public Double autoHiddenTimeInterval;
    public Boolean noUnifiedMute;
    public Boolean isCustomMute;
    public Integer keepScreenOnType;
}
