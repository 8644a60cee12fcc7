// Stand-in for the React-Native host (no JS engine, no layout engine): makes bridge maps and
// arrays.
package com.facebook.react.bridge;

import android.os.Bundle;

import java.util.List;
import java.util.Map;

/**
 * Builds bridge maps and arrays backed by plain Java collections rather than native memory as in
 * React Native, so they work without the native library loaded.
 */
public class Arguments {
    public static WritableMap createMap() {
        return new WritableNativeMap();
    }

    public static WritableArray createArray() {
        return new WritableNativeArray();
    }

    /** A bridge map of a Bundle's values; nested Bundles, lists and arrays are converted too. */
    public static WritableMap fromBundle(Bundle bundle) {
        WritableNativeMap map = new WritableNativeMap();
        for (String key : bundle.keySet()) map.values.put(key, toBridge(bundle.get(key)));
        return map;
    }

    static Object toBridge(Object v) {
        if (v == null || v instanceof Boolean || v instanceof String || v instanceof ReadableMap || v instanceof ReadableArray) return v;
        if (v instanceof Number) return ((Number) v).doubleValue();
        if (v instanceof Character) return v.toString();
        if (v instanceof Bundle) return fromBundle((Bundle) v);
        if (v instanceof Map) {
            WritableNativeMap map = new WritableNativeMap();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) map.values.put(String.valueOf(e.getKey()), toBridge(e.getValue()));
            return map;
        }
        WritableNativeArray array = new WritableNativeArray();
        if (v instanceof List) {
            for (Object o : (List<?>) v) array.values.add(toBridge(o));
        } else if (v.getClass().isArray()) {
            for (int i = 0; i < java.lang.reflect.Array.getLength(v); i++) array.values.add(toBridge(java.lang.reflect.Array.get(v, i)));
        } else {
            throw new IllegalArgumentException("Could not convert " + v.getClass());
        }
        return array;
    }
}
