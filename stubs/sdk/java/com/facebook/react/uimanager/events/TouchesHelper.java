// Stand-in for the React-Native host (no JS engine, no layout engine): holds the fork's touch
// logger, shown each touch event before it goes to JS.
package com.facebook.react.uimanager.events;

import com.facebook.react.bridge.ReactContext;

public class TouchesHelper {
    static TouchEventLogger touchEventLogger;

    public static void setTouchEventLogger(TouchEventLogger logger) {
        touchEventLogger = logger;
    }

    public interface TouchEventLogger {
        void onDispatchTouchEvent(TouchEvent event, ReactContext context);
    }
}
