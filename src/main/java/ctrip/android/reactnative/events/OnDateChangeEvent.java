/*
 * Carries a picker's new date in milliseconds and sends it to the view's tag as onDateChange.
 */
package ctrip.android.reactnative.events;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/**
 * The date a date-time picker view now shows, sent to JS as {"date": milliseconds}.
 */
public class OnDateChangeEvent extends Event<OnDateChangeEvent> {

    public static final String EVENT_NAME = "onDateChange";

    private final long date;

    public OnDateChangeEvent(int viewId, long date) {
        super(viewId);
        this.date = date;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        WritableMap eventData = Arguments.createMap();
        // WritableMap has no long setter, so the milliseconds go as a double, which is exact up to
        // 2^53.
        eventData.putDouble("date", date);
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), eventData);
    }

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }
}
