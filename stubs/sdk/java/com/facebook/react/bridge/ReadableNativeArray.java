// Stand-in for the React-Native host (no JS engine, no layout engine): a bridge array that holds
// its values in an ArrayList.
package com.facebook.react.bridge;

import java.util.ArrayList;

/**
 * Keeps its values in a Java ArrayList, where React Native's class holds them natively; typed
 * getters check each stored value through Values.as.
 */
public class ReadableNativeArray implements ReadableArray {
    final ArrayList<Object> values = new ArrayList<>();

    @Override
    public int size() {
        return values.size();
    }

    @Override
    public boolean isNull(int index) {
        return values.get(index) == null;
    }

    @Override
    public boolean getBoolean(int index) {
        return Values.as(values.get(index), Boolean.class, index);
    }

    @Override
    public double getDouble(int index) {
        return Values.as(values.get(index), Number.class, index).doubleValue();
    }

    @Override
    public int getInt(int index) {
        return Values.as(values.get(index), Number.class, index).intValue();
    }

    @Override
    public String getString(int index) {
        return Values.as(values.get(index), String.class, index);
    }

    @Override
    public ReadableArray getArray(int index) {
        return Values.as(values.get(index), ReadableArray.class, index);
    }

    @Override
    public ReadableMap getMap(int index) {
        return Values.as(values.get(index), ReadableMap.class, index);
    }

    @Override
    public ReadableType getType(int index) {
        return Values.typeOf(values.get(index));
    }

    @Override
    public ArrayList toArrayList() {
        return Values.plainList(values);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
