/*
 * Forwards a video player's window mode name to React Native as the onWindowModeChangedEvent
 * event, addressed by view tag. dispatch wraps the name in a new map on each call.
 */
package ctrip.android.reactnative.events;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class OnVideoPlayerWindowModeChangeEvent extends Event<OnVideoPlayerWindowModeChangeEvent> {
    public static final String EVENT_NAME = "onWindowModeChangedEvent";

    private String modeName;

    public OnVideoPlayerWindowModeChangeEvent(int viewId, String modeName){
        super(viewId);
        this.modeName = modeName;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), serializeEventData());
    }

    private WritableMap serializeEventData() {
        WritableMap eventData = Arguments.createMap();
        // The mode name goes through unchanged under the videoPlayerWindowMode key, so the
        // receiver must match exactly the names the sender uses.
        eventData.putString("videoPlayerWindowMode", modeName);
        return eventData;
    }

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }
}
