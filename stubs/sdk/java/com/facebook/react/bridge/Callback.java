// Stand-in for the React-Native host (no JS engine, no layout engine): a JS function handed to
// native code; the host's CallbackImpl records its calls.
package com.facebook.react.bridge;

public interface Callback {
    void invoke(Object... args);

    /** The fork's form: sends one named event to JS through this callback. */
    void invokeEvent(String eventName, Object data);
}
