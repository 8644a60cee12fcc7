/*
 * Reports a view's height to React Native. The constructor stores the int, and dispatch sends it
 * to the view's tag under the onGetCurrentViewHeight event name.
 */
package ctrip.android.reactnative.events;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class OnGetCurrentViewHeightEvent extends Event<OnGetCurrentViewHeightEvent> {
    public static final String EVENT_NAME = "onGetCurrentViewHeight";
    private int viewHeight;

    public OnGetCurrentViewHeightEvent(int viewId, int viewHeight) {
        super(viewId);
        this.viewHeight = viewHeight;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), serializeEventData());
    }

    private WritableMap serializeEventData() {
        WritableMap eventData = Arguments.createMap();
        // Example: a height of 480 becomes the map {"viewHeight": 480}, which the script side
        // reads by this key.
        eventData.putInt("viewHeight", viewHeight);
        return eventData;
    }

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }
}
