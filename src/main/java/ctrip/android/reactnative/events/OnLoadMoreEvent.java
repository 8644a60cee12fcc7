package ctrip.android.reactnative.events;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/**
 * Sent when the footer of a CRNListView asks for more rows.
 */
public class OnLoadMoreEvent extends Event<OnLoadMoreEvent> {
    public static final String EVENT_NAME = "onLoadMore";

    public OnLoadMoreEvent(int viewId) {
        super(viewId);
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), Arguments.createMap());
    }

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }
}
