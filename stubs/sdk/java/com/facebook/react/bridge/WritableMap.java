// Stand-in for the React-Native host (no JS engine, no layout engine): a map of values to send to
// JS.
package com.facebook.react.bridge;

/**
 * No merge here, unlike React Native's WritableMap.
 */
public interface WritableMap extends ReadableMap {
    void putNull(String key);

    void putBoolean(String key, boolean value);

    void putDouble(String key, double value);

    void putInt(String key, int value);

    void putString(String key, String value);

    void putArray(String key, ReadableArray value);

    void putMap(String key, ReadableMap value);
}
