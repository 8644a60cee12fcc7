/*
 * Tells React Native that the player's playback state changed. The constructor keeps the view tag
 * and a state code string, and dispatch emits onVideoPlayerStateChangedEvent with that code as its
 * only entry.
 */
package ctrip.business.crnviews.videoplayer.event;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/**
 * description : 播放器播放状态改变( 播放事件 )
 */
public class OnVideoPlayerStateChangedEvent extends Event<OnVideoPlayerStateChangedEvent> {

    public static final String EVENT_NAME = "onVideoPlayerStateChangedEvent";
    private String stateCode;

    public OnVideoPlayerStateChangedEvent(final int viewId, String stateCode) {
        super(viewId);
        this.stateCode = stateCode;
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
        // The code is passed through as given; this class neither checks it nor maps it to any
        // fixed set.
        eventData.putString("videoPlayerState", stateCode);
        return eventData;
    }
}
