// Stand-in for the React-Native host (no JS engine, no layout engine): the JS side of a Callback:
// it records each call.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CallbackImpl implements Callback {
    /** Each call's arguments, in order; an event is recorded as its name and data. */
    public final List<List<Object>> calls = new ArrayList<>();

    @Override
    public void invoke(Object... args) {
        // Every call is recorded, whereas React Native's CallbackImpl throws on a second
        // invocation.
        calls.add(Arrays.asList(args));
    }

    @Override
    public void invokeEvent(String eventName, Object data) {
        calls.add(Arrays.asList(eventName, data));
    }
}
