// Stand-in for the React-Native host (no JS engine, no layout engine): an array of values to send
// to JS.
package com.facebook.react.bridge;

/**
 * No pushInt here, unlike React Native.
 */
public interface WritableArray extends ReadableArray {
    void pushNull();

    void pushBoolean(boolean value);

    void pushDouble(double value);

    void pushString(String value);

    void pushArray(ReadableArray array);

    void pushMap(ReadableMap map);
}
