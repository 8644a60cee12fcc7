/*
 * Exposes CTLivePlayerView to CRN JavaScript as a native component and relays its player status
 * back as events. React creates the view through createViewInstance. The crnParamData prop then
 * configures the player, attaches a trace manager and registers a status listener. That listener
 * turns numeric player statuses into status strings and dispatches them as
 * LivePlayerStatusChangeEvent through the UIManagerModule event dispatcher. JS commands "play" and
 * "stop" resolve through getCommandsMap to ids handled in receiveCommand, and onDropViewInstance
 * releases the player when React removes the view.
 */
package ctrip.base.ui.liveplayer.crn;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.annotations.ReactProp;

import ctrip.base.ui.liveplayer.CTLivePlayerConfig;
import ctrip.base.ui.liveplayer.CTLivePlayerView;
import ctrip.base.ui.liveplayer.LivePlayerController;
import ctrip.base.ui.liveplayer.OnPlayerStatusChangeListener;
import ctrip.base.ui.liveplayer.VideoStreamRateTraceManager;
import ctrip.base.ui.liveplayer.crn.event.LivePlayerStatusChangeEvent;
import ctrip.crn.utils.ReactNativeJson;

import java.util.HashMap;
import java.util.Map;

/**
 * 直播点播 CRN组件适配器
 */
public class CRNLivePlayerViewManager extends SimpleViewManager<CTLivePlayerView> {
    /**
     * Returned by getName, so the JS side must use exactly this string to mount the component.
     */
    private static final String CRN_VIEW_NAME = "CRNLivePlayerComponentView";
    /**
     * Command ids shared by getCommandsMap and receiveCommand; the two must stay in step.
     */
    private static final int PLAY = 1;
    private static final int STOP = 2;

    @Nullable
    @Override
    public Map<String, Integer> getCommandsMap() {
        // JS sends commands by name, React resolves them to these ints, and receiveCommand
        // switches on the result.
        Map<String, Integer> commandMap = new HashMap<>();
        commandMap.put("play", PLAY);
        commandMap.put("stop", STOP);
        return commandMap;
    }

    @Nullable
    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        // Registers the direct event so a JS prop named after EVENT_NAME receives the events
        // dispatched by the status listener.
        return MapBuilder.<String, Object>of(
                LivePlayerStatusChangeEvent.EVENT_NAME,
                MapBuilder.of("registrationName", LivePlayerStatusChangeEvent.EVENT_NAME)
        );
    }

    /**
     * CRN 初始化传递的数据
     *
     * @param view 播放器view
     * @param crnParamData crn传递的数据
     */
    @ReactProp(name = "crnParamData")
    public void setCrnParamData(CTLivePlayerView view, @Nullable final ReadableMap crnParamData) {
        // A null prop leaves the view's current player setup untouched.
        if (crnParamData == null) {
            return;
        }
        final CRNLivePlayerInitConfig config = ReactNativeJson.convertToPOJO(crnParamData,
                CRNLivePlayerInitConfig.class);
        // Without both url and type, no config is applied and no status listener is attached, so
        // JS receives no status events.
        if (config == null || TextUtils.isEmpty(config.url) || TextUtils.isEmpty(config.type)) {
            return;
        }
        // Only the exact value "video" selects the video config; any other non-empty type falls
        // back to "live".
        CTLivePlayerConfig playerConfig = "video".equals(config.type) ?
                CTLivePlayerConfig.newConfig("video") :
                CTLivePlayerConfig.newConfig("live");

        // Playback always starts muted, whatever CRN passes, and apply(view) is what pushes the
        // settings into the view.
        playerConfig
                .playUrl(config.url)
                .coverUrl(config.coverUrl)
                .isMute(true)
                .renderMode(config.renderMode)
                .isCRNPlayer(true)
                .apply(view);

        LivePlayerController livePlayerController = view.getLivePlayerController();

        VideoStreamRateTraceManager traceManager = new VideoStreamRateTraceManager(
                config.liveId,
                config.liveState,
                config.playerType,
                config.cloudSource);
        view.setTraceManager(traceManager);

        // Looping is off, so playback can reach its end and report "finish".
        livePlayerController.setLoop(false);
        livePlayerController.addOnPlayerStatusChangeListener(new OnPlayerStatusChangeListener() {
            @Override
            public void onPlayerStatusChange(int playerStatus) {
                // map player status codes to the status names sent to CRN
                String crnStatus = null;
                // Example: status 2 becomes "play"; a code such as 4 has no case, leaves crnStatus
                // null and sends nothing.
                switch (playerStatus) {
                    case 2:
                        crnStatus = "play";
                        break;
                    case 5:
                        crnStatus = "finish";
                        break;
                    case -1:
                        crnStatus = "error";
                        break;
                    case 3:
                        crnStatus = "loading";
                        break;
                    case 1:
                        crnStatus = "firstFrame";
                        break;
                    default:
                }
                // The cast holds because createViewInstance builds every view with a
                // ThemedReactContext. The view id routes the event to this component instance in
                // JS.
                if (crnStatus != null) {
                    WritableMap eventMap = Arguments.createMap();
                    eventMap.putString("status", crnStatus);
                    ((ThemedReactContext) view.getContext())
                            .getCatalystInstance()
                            .getNativeModule(UIManagerModule.class)
                            .getEventDispatcher()
                            .dispatchEvent(
                                    new LivePlayerStatusChangeEvent(view.getId(), eventMap));
                }
            }
        });
    }

    @NonNull
    @Override
    protected CTLivePlayerView createViewInstance(@NonNull ThemedReactContext reactContext) {
        return new CTLivePlayerView(reactContext);
    }


    @Override
    public void onDropViewInstance(@NonNull CTLivePlayerView view) {
        // The player is released before the base cleanup so its resources are freed as soon as
        // React drops the view.
        view.release();
        super.onDropViewInstance(view);
    }

    @Override
    public void receiveCommand(@NonNull CTLivePlayerView view, int commandType, @Nullable ReadableArray args) {
        // Ids other than PLAY and STOP fall through the switch without effect.
        super.receiveCommand(view, commandType, args);
        switch (commandType) {
            case PLAY:
                view.startPlay();
                break;
            case STOP:
                view.stopPlay();
                break;
        }
    }

    @NonNull
    @Override
    public String getName() {
        return CRN_VIEW_NAME;
    }
}
