/*
 * Carries whether a swipe-out view is now open and sends it to that view's tag as
 * onOpenStatusChange with a single boolean field. The state is fixed when the event is built, so
 * each change needs a new event.
 */
package ctrip.android.reactnative.events;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/**
 * Sent when a CRNSwipeoutView opens or closes; the payload holds "isOpen".
 */
public class OnOpenStatusChangeEvent extends Event<OnOpenStatusChangeEvent> {
    public static final String EVENT_NAME = "onOpenStatusChange";
    private final boolean isOpen;

    public OnOpenStatusChangeEvent(int viewId, boolean isOpen) {
        super(viewId);
        this.isOpen = isOpen;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        WritableMap eventData = Arguments.createMap();
        eventData.putBoolean("isOpen", isOpen);
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), eventData);
    }

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }
}
