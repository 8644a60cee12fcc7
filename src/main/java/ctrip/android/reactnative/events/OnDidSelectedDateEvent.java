/*
 * Sends a date selection from a native view to React Native, as either one date or a start/end
 * pair. The constructor that is called sets isSingle. dispatch then sends the view tag, the event
 * name and a map built from whichever form was stored.
 */
package ctrip.android.reactnative.events;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class OnDidSelectedDateEvent extends Event<OnDidSelectedDateEvent> {

    public static final String EVENT_NAME = "onDidSelectedDate";

    private boolean isSingle = true;
    private long singeleDate;
    private WritableArray dateArray;

    public OnDidSelectedDateEvent(int viewId, long singeleDate) {
        super(viewId);
        this.singeleDate = singeleDate;
        this.isSingle = true;
    }

    public OnDidSelectedDateEvent(int viewId, long startDate, long endDate) {
        super(viewId);
        // The range form keeps both values in a native array, pushed as doubles, so the start is
        // at index 0 and the end at index 1.
        dateArray = new WritableNativeArray();
        dateArray.pushDouble(startDate);
        dateArray.pushDouble(endDate);
        this.isSingle = false;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), serializeEventData());
    }

    private WritableMap serializeEventData() {
        WritableMap eventData = Arguments.createMap();
        // The single form sends a number under "date". The range form sends the two-element array
        // under the same key, so the receiver must check which type it got.
        if (isSingle) {
            eventData.putDouble("date", singeleDate);
        } else {
            eventData.putArray("date", dateArray);
        }
        return eventData;
    }

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }
}
