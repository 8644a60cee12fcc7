// Stand-in for the React-Native host (no JS engine, no layout engine): a bridge map that holds its
// values in a LinkedHashMap.
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class ReadableNativeMap implements ReadableMap {
    final LinkedHashMap<String, Object> values = new LinkedHashMap<>();

    private Object get(String name) {
        // React Native throws NoSuchKeyException for a missing key instead.
        if (!values.containsKey(name)) throw new IllegalArgumentException("No such key: " + name);
        return values.get(name);
    }

    @Override
    public boolean hasKey(String name) {
        return values.containsKey(name);
    }

    @Override
    public boolean isNull(String name) {
        return values.get(name) == null;
    }

    @Override
    public boolean getBoolean(String name) {
        return Values.as(get(name), Boolean.class, name);
    }

    @Override
    public double getDouble(String name) {
        return Values.as(get(name), Number.class, name).doubleValue();
    }

    @Override
    public int getInt(String name) {
        return Values.as(get(name), Number.class, name).intValue();
    }

    @Override
    public String getString(String name) {
        // A missing key gives null here, as in getArray and getMap, while getInt and getBoolean
        // throw; React Native throws for all of them.
        return Values.as(values.get(name), String.class, name);
    }

    @Override
    public ReadableArray getArray(String name) {
        return Values.as(values.get(name), ReadableArray.class, name);
    }

    @Override
    public ReadableMap getMap(String name) {
        return Values.as(values.get(name), ReadableMap.class, name);
    }

    @Override
    public ReadableType getType(String name) {
        return Values.typeOf(get(name));
    }

    @Override
    public ReadableMapKeySetIterator keySetIterator() {
        final Iterator<String> it = values.keySet().iterator();
        return new ReadableMapKeySetIterator() {
            @Override
            public boolean hasNextKey() {
                return it.hasNext();
            }

            @Override
            public String nextKey() {
                return it.next();
            }
        };
    }

    @Override
    public HashMap<String, Object> toHashMap() {
        return Values.plainMap(values);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
