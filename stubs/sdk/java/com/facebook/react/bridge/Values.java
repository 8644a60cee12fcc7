// Stand-in for the React-Native host (no JS engine, no layout engine): the value rules shared by
// the bridge maps and arrays (numbers are doubles, as in JS).
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.HashMap;

final class Values {
    private Values() {
    }

    static ReadableType typeOf(Object v) {
        if (v == null) return ReadableType.Null;
        if (v instanceof Boolean) return ReadableType.Boolean;
        if (v instanceof Number) return ReadableType.Number;
        if (v instanceof String) return ReadableType.String;
        if (v instanceof ReadableMap) return ReadableType.Map;
        if (v instanceof ReadableArray) return ReadableType.Array;
        throw new IllegalArgumentException("not a bridge value: " + v.getClass());
    }

    static <T> T as(Object v, Class<T> type, Object key) {
        if (v == null && type != Boolean.class && type != Number.class) return null;
        if (!type.isInstance(v)) {
            throw new ClassCastException("Value for " + key + " is " + typeOf(v) + ", not " + type.getSimpleName());
        }
        return type.cast(v);
    }

    /** Plain Java form of a value: maps become HashMaps, arrays ArrayLists. */
    static Object plain(Object v) {
        if (v instanceof ReadableMap) return ((ReadableMap) v).toHashMap();
        if (v instanceof ReadableArray) return ((ReadableArray) v).toArrayList();
        return v;
    }

    static HashMap<String, Object> plainMap(java.util.Map<String, Object> m) {
        HashMap<String, Object> out = new HashMap<>();
        for (java.util.Map.Entry<String, Object> e : m.entrySet()) out.put(e.getKey(), plain(e.getValue()));
        return out;
    }

    static ArrayList<Object> plainList(java.util.List<Object> l) {
        ArrayList<Object> out = new ArrayList<>();
        for (Object v : l) out.add(plain(v));
        return out;
    }
}
