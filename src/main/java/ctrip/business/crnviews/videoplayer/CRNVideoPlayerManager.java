/*
 * Exposes CTVideoPlayer to React Native as the view "CRNVideoPlayerView". The crnParamData prop is
 * logged, converted to a CRNVideoPlayerModel and copied field by field into a CTVideoPlayerModel
 * builder. Callbacks are attached and the result is applied to the view. Those callbacks forward
 * player events to JS as direct events tagged with the view id. JS commands are sent by the names
 * in getCommandsMap, arrive as the matching ints in receiveCommand and call player methods. A
 * dropped view is released before the framework discards it.
 */
package ctrip.business.crnviews.videoplayer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.annotations.ReactProp;

import ctrip.base.ui.videoplayer.player.CTVideoPlayer;
import ctrip.base.ui.videoplayer.player.CTVideoPlayerEvent;
import ctrip.base.ui.videoplayer.player.CTVideoPlayerModel;
import ctrip.base.ui.videoplayer.player.event.CTVideoPlayerMuteClickEvent;
import ctrip.android.reactnative.events.OnVideoPlayerFuncButtonClickEvent;
import ctrip.business.crnviews.videoplayer.event.OnVideoPlayerMuteButtonClickEvent;
import ctrip.business.crnviews.videoplayer.event.OnVideoPlayerPlayOrPauseEvent;
import ctrip.business.crnviews.videoplayer.event.OnVideoPlayerProgressEvent;
import ctrip.business.crnviews.videoplayer.event.OnVideoPlayerStateChangedEvent;
import ctrip.business.crnviews.videoplayer.event.OnVideoPlayerWindowModeChangeEvent;
import ctrip.crn.utils.ReactNativeJson;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.util.UBTLogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 多媒体播放器
 */
@ProguardKeep
public class CRNVideoPlayerManager extends SimpleViewManager<CTVideoPlayer> {

    /**
     * The view name JS uses to create this component; getName returns it.
     */
    private static final String REACT_CLASS = "CRNVideoPlayerView";

    /**
     * Command ids; each must be distinct and must agree between getCommandsMap and the
     * receiveCommand switch, or a command runs the wrong branch or none.
     */
    private static final int PLAY = 1;
    private static final int REPLAY = 2;
    private static final int PAUSE = 3;
    private static final int RELEASE = 4;
    private static final int CHANGE_MUTE = 5;
    private static final int ON_BACK_PRESSD = 6;
    private static final int HIDE_LOCK_MENU_IN_EMBED = 7;
    private static final int SWITCH_TO_BACKGROUND_PAUSE = 8;
    private static final int SWITCH_TO_FOREGROUND_PLAY = 9;
    private static final int ENTER_FULL_SCREEN = 10;
    private static final int SHOW_PROGRESS_IN_EMBED = 11;
    private static final int SEEK_TO = 12;
    private static final int EXIT_FULL_SCREEN = 13;

    @Override
    public Map<String, Integer> getCommandsMap() {
        Map<String, Integer> actionsMap = new HashMap<>();
        actionsMap.put("play", PLAY);
        actionsMap.put("replay", REPLAY);
        actionsMap.put("pause", PAUSE);
        actionsMap.put("changeMute", CHANGE_MUTE);
        actionsMap.put("release", RELEASE);
        actionsMap.put("onBackPressed", ON_BACK_PRESSD);
        actionsMap.put("hideLockMenuInEmbed", HIDE_LOCK_MENU_IN_EMBED);
        actionsMap.put("switchToBackgroundPause", SWITCH_TO_BACKGROUND_PAUSE);
        actionsMap.put("switchToForegroundPlay", SWITCH_TO_FOREGROUND_PLAY);
        actionsMap.put("enterFullScreen", ENTER_FULL_SCREEN);
        actionsMap.put("showProgressInEmbed", SHOW_PROGRESS_IN_EMBED);
        actionsMap.put("seekto", SEEK_TO);
        actionsMap.put("exitFullScreen", EXIT_FULL_SCREEN);
        return actionsMap;
    }

    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        // Each entry maps a native event name to the JS prop that receives it, and here both
        // strings are the same, so JS registers handlers under these exact names.
        return MapBuilder.of(
                "onFuncButtonClickCallback", MapBuilder.of("registrationName", "onFuncButtonClickCallback"),
                "onWindowModeChangedEvent",MapBuilder.of("registrationName","onWindowModeChangedEvent"),
                "onVideoPlayerStateChangedEvent",MapBuilder.of("registrationName","onVideoPlayerStateChangedEvent"),
                "onMuteButtonClickCallback",MapBuilder.of("registrationName","onMuteButtonClickCallback"),
                "onPlayOrPauseClickCallback",MapBuilder.of("registrationName","onPlayOrPauseClickCallback"),
                "onPlayProgressClickCallback",MapBuilder.of("registrationName","onPlayProgressClickCallback")
        );
    }

    @ReactProp(name = "crnParamData")
    public void setCrnParamData(final CTVideoPlayer ctVideoPlayer, @Nullable ReadableMap param) {
        // The trace call is wrapped so that a logging failure cannot stop configuration; it also
        // logs a null param, as an empty string.
        try {
            Map<String, String> paramData = new HashMap<>();
            paramData.put("param_data",(param == null ? "" : param.toString()));
            UBTLogUtil.logTrace("o_platform_video_crn_param",paramData);
        } catch (Exception e) {
        }

        // A null prop changes nothing on the player.
        if (param == null) {
            return;
        }

        // If conversion gives no model, the player keeps its current parameters.
        CRNVideoPlayerModel playerModel = ReactNativeJson.convertToPOJO(param, CRNVideoPlayerModel.class);
        if (playerModel==null)
            return;

        CTVideoPlayerModel.Builder builder = new CTVideoPlayerModel.Builder();
        // These first seven fields are copied even when null; the later ones are copied only when
        // present, so an absent value leaves the builder's own default.
        builder.setVideoUrl(playerModel.videoUrl);
        builder.setCoverImageUrl(playerModel.coverImageUrl);
        builder.setDescribeText(playerModel.describeText);
        builder.setFunctionEntryText(playerModel.functionEntryText);
        builder.setEntrySchemaUrl(playerModel.entrySchemaUrl);
        builder.setBizType(playerModel.bizType);
        builder.setHideLoading(playerModel.isHideLoading);
        if (playerModel.isShowWifiTipsEveryTime!=null){
            builder.setIsShowWifiTipsEveryTime(playerModel.isShowWifiTipsEveryTime);
        }

        //播控器样式
        if(playerModel.controlStyle!=null){
            // Only "0", "1", "5" and "6" are recognised; any other string, for example "2", leaves
            // the control style unset.
            if("0".equals(playerModel.controlStyle)){//标准样式
                builder.setPlayerControlStyle(CTVideoPlayerModel.PlayerControlStyleEnum.NOMAL_STYLE);
            }else if("1".equals(playerModel.controlStyle)){//隐藏总时长
                builder.setPlayerControlStyle(CTVideoPlayerModel.PlayerControlStyleEnum.NO_VIDEO_TIEM_STYLE);
            }else if("5".equals(playerModel.controlStyle)){//简洁样式
                builder.setPlayerControlStyle(CTVideoPlayerModel.PlayerControlStyleEnum.CONTROL_STYLE_SIMPLE);
            }else if ("6".equals(playerModel.controlStyle)){
                builder.setPlayerControlStyle(CTVideoPlayerModel.PlayerControlStyleEnum.CONTROL_STYLE_BARE);
            }
        }

        //嵌入模式下的播控器样式
        if (playerModel.controlStyleInEmbed !=null){
            // "1" selects ONLY_PROGRESS_STYLE; any other non-null value explicitly sets null
            // rather than leaving it untouched.
            builder.setPlayerControlStyleInEmbed("1".equals(playerModel.controlStyleInEmbed) ? CTVideoPlayerModel.PlayerControlStyleInEmbedEnum.ONLY_PROGRESS_STYLE : null);
        }

        if(playerModel.isNotLooping!=null){
            builder.setIsNotLooping(playerModel.isNotLooping);
        }
        if (playerModel.isFullScreenEmbed!=null){
            builder.setIsFullScreenEmbed(playerModel.isFullScreenEmbed);
        }

        if (playerModel.isShowOperationMenuFirstIn!=null){
            builder.setIsShowOperationMenuFirstIn(playerModel.isShowOperationMenuFirstIn);
        }

        if (playerModel.topOffsetY!=null){
            builder.setTopOffsetY(playerModel.topOffsetY);
        }

        if (playerModel.isOffsetStatusBarInFullScreenAndroid!=null){
            builder.setIsOffsetStatusBarInFullScreen(playerModel.isOffsetStatusBarInFullScreenAndroid);
        }

        if(playerModel.cacheType!=null){
            // "1" selects ONLINE_CACHE; any other non-null value, for example "0", selects
            // ONLINE_NO_CACHE.
            builder.setCacheType("1".equals(playerModel.cacheType) ? CTVideoPlayerModel.CacheTypeEnum.ONLINE_CACHE : CTVideoPlayerModel.CacheTypeEnum.ONLINE_NO_CACHE);
        }

        //隐藏嵌入模式的声音按钮
        if (playerModel.isHideMuteBtnInEmbed != null){
            builder.setHideMuteBtnInEmbed(playerModel.isHideMuteBtnInEmbed);
        }

        //功能入口按钮靠左或居中显示
        if(playerModel.funcEntryStyle != null){
            // "1" selects LEFT; any other non-null value selects CENTER.
            builder.setFuncEntryStyle("1".equals(playerModel.funcEntryStyle) ? CTVideoPlayerModel.FuncEntryStyleEnum.LEFT : CTVideoPlayerModel.FuncEntryStyleEnum.CENTER);
        }

        String scalingModeInEmbedEnum = playerModel.scalingModeInEmbed;
        if (scalingModeInEmbedEnum != null){
            // "0", "1" and "2" map to the three scaling modes; any other value leaves the mode
            // unset.
            if ("0".equals(scalingModeInEmbedEnum)){
                builder.setScalingModeInEmbedEnum(CTVideoPlayerModel.ScalingModeInEmbedEnum.ASPECT_FIT);
            } else if ("1".equals(playerModel.scalingModeInEmbed)){
                builder.setScalingModeInEmbedEnum(CTVideoPlayerModel.ScalingModeInEmbedEnum.ASPECT_FILL);
            } else if ("2".equals(playerModel.scalingModeInEmbed)){
                builder.setScalingModeInEmbedEnum(CTVideoPlayerModel.ScalingModeInEmbedEnum.ASPECT_DYNAMIC_FILL);
            }
        }

        if (playerModel.isMute != null){
            // Unboxed only after the null check, since unboxing a null Boolean would throw.
            builder.setIsMute(playerModel.isMute.booleanValue());
        }

        if(playerModel.videoLengthUBTExtra!=null){
            builder.setVideoLengthUBTExtra(playerModel.videoLengthUBTExtra);
        }

        // An empty map is skipped like a null one; otherwise the entries are copied into a fresh
        // Map<String, Object> for the builder.
        if (playerModel.logExtra!=null && playerModel.logExtra.size()>0){
            Map<String, Object> logExtra = new HashMap<>();
            for (String key : playerModel.logExtra.keySet()) {
                logExtra.put(key, playerModel.logExtra.get(key));
            }
            builder.setLogExtra(logExtra);
        }

        //set CoverImageMode
        String coverImageMode = playerModel.coverImageMode;
        if (coverImageMode != null){
            // "1" selects SHOW_WHEN_COMPLETED_EMED_ONLY; any other non-null value sets null.
            builder.setCoverImageMode("1".equals(coverImageMode) ? CTVideoPlayerModel.CoverImageModeEnum.SHOW_WHEN_COMPLETED_EMED_ONLY : null);
        }

        if(playerModel.autoHiddenTimeInterval!=null){
            builder.setAutoHiddenTimeInterval(playerModel.autoHiddenTimeInterval);
        }

        if (playerModel.noUnifiedMute!=null){
            builder.setNoUnifiedMute(playerModel.noUnifiedMute);
        }
        if (playerModel.isCustomMute!=null){
            builder.setIsCustomMute(playerModel.isCustomMute);
        }

        if (playerModel.isCustomMute!=null){
            builder.setIsCustomMute(playerModel.isCustomMute);
        }

        // setKeepScreenOnType
        Integer keepScreenOnType = playerModel.keepScreenOnType;
        // Only the value 1 is acted on; 0 or any other number leaves the builder default.
        if (keepScreenOnType != null && keepScreenOnType ==1){
            builder.setKeepScreenOnType(CTVideoPlayerModel.KeepScreenOnType.KEEP_SCREEN_ON_ALWAYS);
        }

        //回调
        builder.setCtVideoPlayerEvent(new CTVideoPlayerEvent() {
            @Override
            public void onFunctionButtonClick() {
                super.onFunctionButtonClick();
                ((ThemedReactContext) ctVideoPlayer.getContext()).getCatalystInstance().getNativeModule(UIManagerModule.class).getEventDispatcher().dispatchEvent(new OnVideoPlayerFuncButtonClickEvent(ctVideoPlayer.getId(), null));
            }

            @Override
            public void onPlayerStateChanged(String playerState) {
                super.onPlayerStateChanged(playerState);
                // A null state is not forwarded to JS.
                if (playerState!=null){
                    ((ThemedReactContext) ctVideoPlayer.getContext()).getCatalystInstance().getNativeModule(UIManagerModule.class).getEventDispatcher().dispatchEvent(new OnVideoPlayerStateChangedEvent(ctVideoPlayer.getId(), playerState));
                }
            }

            @Override
            public void onProgressChanged(long position, long duration) {
                super.onProgressChanged(position, duration);
                ((ThemedReactContext) ctVideoPlayer.getContext()).getCatalystInstance().getNativeModule(UIManagerModule.class).getEventDispatcher().dispatchEvent(new OnVideoPlayerProgressEvent(ctVideoPlayer.getId(), position/1000.0, duration/1000.0));
            }

            @Override
            public void onVideoPlayerPlayOrPauseClick(boolean isPause) {
                super.onVideoPlayerPlayOrPauseClick(isPause);
                ((ThemedReactContext) ctVideoPlayer.getContext()).getCatalystInstance().getNativeModule(UIManagerModule.class).getEventDispatcher().dispatchEvent(new OnVideoPlayerPlayOrPauseEvent(ctVideoPlayer.getId(), isPause));
            }

            @Override
            public void onWindowModeChanged(String mode) {
                super.onWindowModeChanged(mode);
                // A null mode is not forwarded to JS.
                if (mode!=null){
                    ((ThemedReactContext) ctVideoPlayer.getContext()).getCatalystInstance().getNativeModule(UIManagerModule.class).getEventDispatcher().dispatchEvent(
                            new OnVideoPlayerWindowModeChangeEvent(ctVideoPlayer.getId(), mode));
                }
            }
        });
        // The mute listener is set directly on the view rather than through the builder, so it is
        // in place before the new parameters are applied.
        ctVideoPlayer.setCTVideoPlayerMuteClickEvent(new CTVideoPlayerMuteClickEvent() {
            @Override
            public void onChanged(boolean isMute) {
                super.onChanged(isMute);
                ((ThemedReactContext) ctVideoPlayer.getContext()).getCatalystInstance().getNativeModule(UIManagerModule.class).getEventDispatcher().dispatchEvent(
                        new OnVideoPlayerMuteButtonClickEvent(ctVideoPlayer.getId(), isMute));
            }
        });

        // Applied last so the built model carries every field and the event callback set above.
        ctVideoPlayer.setPlayerParams(true, builder.build());
    }

    @NonNull
    @Override
    protected CTVideoPlayer createViewInstance(@NonNull ThemedReactContext reactContext) {
        // The ThemedReactContext passed here is what the event callbacks later cast getContext()
        // back to.
        return new CTVideoPlayer(reactContext);
    }

    @Override
    public void onDropViewInstance(CTVideoPlayer view) {
        // Releases the player before the framework discards the view.
        if (view != null) {
            view.release();
        }
        super.onDropViewInstance(view);
    }

    @Override
    public void receiveCommand(@NonNull CTVideoPlayer root, int commandId, @Nullable ReadableArray args) {
        // Command ids not listed below fall to the empty default and do nothing.
        super.receiveCommand(root, commandId, args);
        switch (commandId) {
            case PLAY:
                // Without an args map holding "ignoreTips", this is a normal play(); only an
                // explicit true calls ignoreTipsPlay().
                boolean ignoreTips = false;
                if (args != null && args.size() > 0) {
                    ReadableMap map = args.getMap(0);
                    if (map != null && map.hasKey("ignoreTips")) {
                        ignoreTips = map.getBoolean("ignoreTips");
                    }
                }
                if(ignoreTips){
                    root.ignoreTipsPlay();
                }else {
                    root.play();
                }
                break;
            case REPLAY:
                root.replay();
                break;
            case PAUSE:
                root.pause();
                break;
            case RELEASE:
                root.release();
                break;
            case CHANGE_MUTE:
                // A missing args map or "mute" key leaves the volume unchanged; the same pattern
                // applies to "hide" and "show" below.
                if (args != null && args.size() > 0) {
                    ReadableMap map = args.getMap(0);
                    if (map != null && map.hasKey("mute")) {
                        root.setVolumeMute(map.getBoolean("mute"));
                    }
                }
                break;
            case ON_BACK_PRESSD:
                root.onBackPressed();
                break;
            case HIDE_LOCK_MENU_IN_EMBED:
                if (args != null && args.size() > 0) {
                    ReadableMap map = args.getMap(0);
                    if (map != null && map.hasKey("hide")) {
                        root.hideLockMenuInEmbed(map.getBoolean("hide"));
                    }
                }
                break;
            case SWITCH_TO_BACKGROUND_PAUSE:
                // Called with null, as is switchToForeground below; no argument from JS is passed
                // through.
                root.switchToBackgroundPause(null);
                break;
            case SWITCH_TO_FOREGROUND_PLAY:
                root.switchToForeground(null);
                break;
            case ENTER_FULL_SCREEN:
                root.enterFullScreen();
                break;
            case SHOW_PROGRESS_IN_EMBED:
                if (args != null && args.size() > 0) {
                    ReadableMap map = args.getMap(0);
                    if (map != null && map.hasKey("show")) {
                        root.showProgressInEmbed(map.getBoolean("show"));
                    }
                }
                break;
            case SEEK_TO:
                if (args != null && args.size() > 0) {
                    ReadableMap map = args.getMap(0);
                    if (map != null && map.hasKey("time")) {
                        // The JS time is multiplied by 1000 and truncated by the long cast; for
                        // example 12.5 becomes 12500, and 1.0009 becomes 1000.
                        root.seekToPosition((long)(map.getDouble("time") * 1000));
                    }
                }
                break;
            case EXIT_FULL_SCREEN:
                // exitFullScreen is carried out by switching the player to embed mode.
                root.enterEmbedMode();
                break;
            default:
        }
    }

    @NonNull
    @Override
    public String getName() {
        return REACT_CLASS;
    }
}
