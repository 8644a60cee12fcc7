/*
 * Reports a change of the player's window mode to React Native. The constructor stores the view
 * tag and a mode name, and dispatch emits onWindowModeChangedEvent carrying that name under a
 * single key.
 */
package ctrip.business.crnviews.videoplayer.event;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/**
 * description : 播放时候的窗口模式
 *
 */
public class OnVideoPlayerWindowModeChangeEvent extends Event<OnVideoPlayerWindowModeChangeEvent> {

    public static final String EVENT_NAME = "onWindowModeChangedEvent";
    private String modeName;

    public OnVideoPlayerWindowModeChangeEvent(final int viewId, String modeName) {
        super(viewId);
        this.modeName = modeName;
    }

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), serializeEventData());
    }

    private WritableMap serializeEventData() {
        WritableMap eventData = Arguments.createMap();
        // The script side reads the mode from videoPlayerWindowMode; any string the caller
        // supplies is forwarded unchanged.
        eventData.putString("videoPlayerWindowMode", modeName);
        return eventData;
    }
}
