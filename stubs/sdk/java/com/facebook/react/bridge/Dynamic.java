// Stand-in for the React-Native host (no JS engine, no layout engine): a value of a bridge map
// whose type is known only when read.
package com.facebook.react.bridge;

/**
 * React Native's Dynamic also has asBoolean, asInt, asString, asMap, asArray and recycle.
 */
public interface Dynamic {
    boolean isNull();

    double asDouble();

    ReadableType getType();
}
