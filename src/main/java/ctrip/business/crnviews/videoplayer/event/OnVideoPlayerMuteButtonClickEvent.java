/*
 * Carries a mute-button click from the player's default control bar to React Native. The
 * constructor captures the view tag and the new mute flag, and dispatch sends them under
 * onMuteButtonClickCallback as a one-entry map.
 */
package ctrip.business.crnviews.videoplayer.event;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/**
 * description : 默认控制栏静音按钮的点击回调事件
 *
 */
public class OnVideoPlayerMuteButtonClickEvent extends Event<OnVideoPlayerMuteButtonClickEvent> {

    public static final String EVENT_NAME = "onMuteButtonClickCallback";
    private boolean isMute;

    public OnVideoPlayerMuteButtonClickEvent(final int viewId, boolean isMute) {
        super(viewId);
        this.isMute = isMute;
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
        // The script side reads this flag as muted, not isMute, so renaming the key breaks
        // existing listeners.
        eventData.putBoolean("muted", isMute);
        return eventData;
    }
}
