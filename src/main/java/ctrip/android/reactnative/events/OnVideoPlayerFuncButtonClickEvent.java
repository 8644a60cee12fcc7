/*
 * Carries a map built by the caller to React Native as the onFuncButtonClickCallback event for one
 * view. No payload is built here.
 */
package ctrip.android.reactnative.events;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class OnVideoPlayerFuncButtonClickEvent extends Event<OnVideoPlayerFuncButtonClickEvent> {
    public static final String EVENT_NAME = "onFuncButtonClickCallback";

    private WritableMap eventData;

    public OnVideoPlayerFuncButtonClickEvent(int viewId, WritableMap eventData){
        super(viewId);
        this.eventData = eventData;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        // The stored map is passed straight through, so the caller decides its keys and contents.
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), eventData);
    }

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }
}
