/*
 * Forwards a video player's state code string to React Native as the
 * onVideoPlayerStateChangedEvent event, addressed by view tag. dispatch wraps the code in a new
 * map on each call.
 */
package ctrip.android.reactnative.events;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class OnVideoPlayerStateChangedEvent extends Event<OnVideoPlayerStateChangedEvent> {
    public static final String EVENT_NAME = "onVideoPlayerStateChangedEvent";

    private String stateCode;

    public OnVideoPlayerStateChangedEvent(int viewId, String stateCode){
        super(viewId);
        this.stateCode = stateCode;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), serializeEventData());
    }

    private WritableMap serializeEventData() {
        WritableMap eventData = Arguments.createMap();
        // The code string goes through unchanged under the videoPlayerState key, so the receiver
        // must match exactly the codes the sender uses.
        eventData.putString("videoPlayerState", stateCode);
        return eventData;
    }

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }
}
