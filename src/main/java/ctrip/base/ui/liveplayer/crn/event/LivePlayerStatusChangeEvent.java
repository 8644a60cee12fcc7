/*
 * Carries one player status map from native code to JS. It is built with the view id and the map,
 * and dispatch then emits that map under EVENT_NAME to the view's registered handler.
 */
package ctrip.base.ui.liveplayer.crn.event;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import ctrip.foundation.ProguardKeep;

/**
 * 播放器状态变化 CRN事件
 */
@ProguardKeep
public class LivePlayerStatusChangeEvent extends Event<LivePlayerStatusChangeEvent> {

    /**
     * Must match the registration name that CRNLivePlayerViewManager exports for this event.
     */
    public static final String EVENT_NAME = "onVideoPlayerStateChangedEvent";
    private WritableMap eventData;

    public LivePlayerStatusChangeEvent(int viewId, WritableMap eventData) {
        super(viewId);
        this.eventData = eventData;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), eventData);
    }

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }
}
