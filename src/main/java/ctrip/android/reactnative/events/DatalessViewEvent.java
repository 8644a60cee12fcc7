/*
 * Base for view events without data. Subclasses give only a constructor and getEventName, and
 * dispatch sends an empty map to the view's tag.
 */
package ctrip.android.reactnative.events;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/**
 * An event of a CRN view that carries no data: JS gets it under its name with an empty payload.
 */
public abstract class DatalessViewEvent<T extends DatalessViewEvent> extends Event<T> {

    protected DatalessViewEvent(int viewId) {
        super(viewId);
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), Arguments.createMap());
    }
}
