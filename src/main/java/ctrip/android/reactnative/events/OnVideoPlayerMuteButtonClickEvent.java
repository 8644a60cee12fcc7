/*
 * Tells React Native that a video player's mute button was clicked. The constructor records the
 * mute flag, and dispatch sends it, addressed by view tag, as the onMuteButtonClickCallback event.
 */
package ctrip.android.reactnative.events;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class OnVideoPlayerMuteButtonClickEvent extends Event<OnVideoPlayerMuteButtonClickEvent> {
    public static final String EVENT_NAME = "onMuteButtonClickCallback";

    private boolean isMute;

    public OnVideoPlayerMuteButtonClickEvent(int viewId, boolean isMute){
        super(viewId);
        this.isMute = isMute;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), serializeEventData());
    }

    private WritableMap serializeEventData() {
        WritableMap eventData = Arguments.createMap();
        // Example: an isMute of true yields {"muted": true}. The key is not the same as the field
        // name.
        eventData.putBoolean("muted", isMute);
        return eventData;
    }

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }
}
