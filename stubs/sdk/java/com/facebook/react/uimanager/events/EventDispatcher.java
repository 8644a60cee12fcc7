// Stand-in for the React-Native host (no JS engine, no layout engine): sends each view event to JS
// as it comes (touch events are shown to the touch logger first).
package com.facebook.react.uimanager.events;

import com.facebook.react.bridge.ReactApplicationContext;

public class EventDispatcher {
    private final ReactApplicationContext reactContext;

    public EventDispatcher(ReactApplicationContext reactContext) {
        this.reactContext = reactContext;
    }

    /**
     * Nothing is coalesced or batched per frame, unlike React Native's dispatcher.
     */
    public void dispatchEvent(Event event) {
        if (event instanceof TouchEvent && TouchesHelper.touchEventLogger != null) {
            TouchesHelper.touchEventLogger.onDispatchTouchEvent((TouchEvent) event, reactContext);
        }
        event.dispatch(reactContext.getJSModule(RCTEventEmitter.class));
    }
}
