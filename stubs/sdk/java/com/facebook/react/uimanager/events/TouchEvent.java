// Stand-in for the React-Native host (no JS engine, no layout engine): a touch on a view, with the
// motion event it comes from.
package com.facebook.react.uimanager.events;

import android.view.MotionEvent;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

/**
 * A touch event whose dispatch sends one map of location and timestamp through receiveEvent,
 * unlike React Native, which sends touch lists through receiveTouches.
 */
public class TouchEvent extends Event<TouchEvent> {
    private final String eventName;
    private final MotionEvent motionEvent;
    private final float viewX, viewY;

    public TouchEvent(int viewTag, String eventName, MotionEvent motionEvent, float viewX, float viewY) {
        super(viewTag);
        this.eventName = eventName;
        this.motionEvent = motionEvent;
        this.viewX = viewX;
        this.viewY = viewY;
    }

    @Override
    public String getEventName() {
        return eventName;
    }

    public MotionEvent getMotionEvent() {
        return motionEvent;
    }

    public float getViewX() {
        return viewX;
    }

    public float getViewY() {
        return viewY;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        WritableMap touch = Arguments.createMap();
        touch.putDouble("locationX", viewX);
        touch.putDouble("locationY", viewY);
        touch.putDouble("timestamp", motionEvent.getEventTime());
        rctEventEmitter.receiveEvent(getViewTag(), eventName, touch);
    }
}
