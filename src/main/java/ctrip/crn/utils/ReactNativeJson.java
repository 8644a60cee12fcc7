/*
 * Walks a value tree recursively in both directions. JSON goes to the bridge through putValue and
 * pushValue, which dispatch on the runtime type of each value; the bridge goes to JSON through
 * toHashMap, then toOrgJson or toFastJson. Nested maps and collections of any kind are handled at
 * every depth, and a value of an unrecognised type is sent as its toString text. Nothing is
 * cached, so each call builds new objects.
 */
package ctrip.crn.utils;

import com.alibaba.fastjson.JSON;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Converts between the bridge's maps and arrays and JSON (org.json and fastjson) or plain objects.
 * A JS number that is whole goes to JSON as a long, as JS prints it; the other conversions keep
 * the bridge's doubles. Each conversion returns null when its input is null or cannot be converted.
 */
public class ReactNativeJson {

    public static WritableNativeMap convertJsonToMap(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        WritableNativeMap map = new WritableNativeMap();
        // Keys come in the JSONObject's own order, and a JSON null arrives as JSONObject.NULL,
        // which putValue turns into a bridge null rather than the text "null".
        java.util.Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            putValue(map, key, jsonObject.opt(key));
        }
        return map;
    }

    /** A fastjson object, or any map with string keys. */
    public static WritableNativeMap convertJsonToMap(Map<String, ?> jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        WritableNativeMap map = new WritableNativeMap();
        for (Map.Entry<String, ?> e : jsonObject.entrySet()) {
            putValue(map, e.getKey(), e.getValue());
        }
        return map;
    }

    public static WritableNativeArray convertJsonToArray(JSONArray jsonArray) {
        if (jsonArray == null) {
            return null;
        }
        WritableNativeArray array = new WritableNativeArray();
        for (int i = 0; i < jsonArray.length(); i++) {
            pushValue(array, jsonArray.opt(i));
        }
        return array;
    }

    /** A fastjson array, or any list. */
    public static WritableNativeArray convertJsonToArray(List<?> jsonArray) {
        return jsonArray == null ? null : convertListToArray(jsonArray);
    }

    /**
     * Every Number, ints and longs included, becomes a double because the bridge carries numbers
     * that way, so a long above 2^53 loses its low digits: 9007199254740993 arrives as
     * 9007199254740992.
     */
    private static void putValue(WritableNativeMap map, String key, Object value) {
        if (value == null || value == JSONObject.NULL) {
            map.putNull(key);
        } else if (value instanceof Boolean) {
            map.putBoolean(key, (Boolean) value);
        } else if (value instanceof Number) {
            map.putDouble(key, ((Number) value).doubleValue());
        } else if (value instanceof JSONObject) {
            map.putMap(key, convertJsonToMap((JSONObject) value));
        } else if (value instanceof JSONArray) {
            map.putArray(key, convertJsonToArray((JSONArray) value));
        } else if (value instanceof Map) {
            // A nested map's keys are first turned into text with String.valueOf, so key 1 becomes
            // "1" and a null key becomes "null".
            map.putMap(key, convertJsonToMap(stringKeys((Map<?, ?>) value)));
        } else if (value instanceof Collection) {
            map.putArray(key, convertListToArray((Collection<?>) value));
        } else {
            // Any other type, such as a string, character or date, goes over as its toString text.
            map.putString(key, value.toString());
        }
    }

    private static void pushValue(WritableNativeArray array, Object value) {
        if (value == null || value == JSONObject.NULL) {
            array.pushNull();
        } else if (value instanceof Boolean) {
            array.pushBoolean((Boolean) value);
        } else if (value instanceof Number) {
            array.pushDouble(((Number) value).doubleValue());
        } else if (value instanceof JSONObject) {
            array.pushMap(convertJsonToMap((JSONObject) value));
        } else if (value instanceof JSONArray) {
            array.pushArray(convertJsonToArray((JSONArray) value));
        } else if (value instanceof Map) {
            array.pushMap(convertJsonToMap(stringKeys((Map<?, ?>) value)));
        } else if (value instanceof Collection) {
            array.pushArray(convertListToArray((Collection<?>) value));
        } else {
            array.pushString(value.toString());
        }
    }

    /**
     * Keeps the map's iteration order. Two keys with the same text, such as 1 and "1", collapse
     * into one, and the later one wins.
     */
    private static Map<String, Object> stringKeys(Map<?, ?> map) {
        Map<String, Object> out = new java.util.LinkedHashMap<>();
        for (Map.Entry<?, ?> e : map.entrySet()) {
            out.put(String.valueOf(e.getKey()), e.getValue());
        }
        return out;
    }

    /**
     * Shared by the List overload and by nested collections, so sets and queues are sent as arrays
     * in their iteration order.
     */
    private static WritableNativeArray convertListToArray(Collection<?> list) {
        WritableNativeArray array = new WritableNativeArray();
        for (Object o : list) {
            pushValue(array, o);
        }
        return array;
    }

    public static JSONObject convertMapToJson(ReadableMap readableMap) {
        if (readableMap == null) {
            return null;
        }
        try {
            // toHashMap gives plain maps, lists, doubles, booleans, strings and nulls, and
            // toOrgJson turns a map into a JSONObject, so the cast holds.
            return (JSONObject) toOrgJson(readableMap.toHashMap());
        } catch (JSONException e) {
            return null;
        }
    }

    private static Object toOrgJson(Object value) throws JSONException {
        if (value instanceof Map) {
            JSONObject object = new JSONObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                object.put(String.valueOf(e.getKey()), toOrgJson(e.getValue()));
            }
            return object;
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object o : (Collection<?>) value) {
                array.put(toOrgJson(o));
            }
            return array;
        }
        // A null leaf becomes JSONObject.NULL so the key stays present with a JSON null; putting a
        // plain null into a JSONObject removes the key instead.
        return value == null ? JSONObject.NULL : jsNumber(value);
    }

    /** A whole double as a long, as JS writes it; any other value as it is. */
    private static Object jsNumber(Object value) {
        if (value instanceof Double) {
            double d = (Double) value;
            // The value must be whole and below 2^53 in size, where every whole double is exact.
            // 3.0 becomes 3L and -7.0 becomes -7L, while 3.5 and 1e16 stay doubles. NaN fails the
            // first test because it never equals itself.
            if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 9.007199254740992E15) {
                return (long) d;
            }
        }
        return value;
    }

    public static com.alibaba.fastjson.JSONObject convertMapToFastJson(ReadableMap readableMap) {
        if (readableMap == null) {
            return null;
        }
        return (com.alibaba.fastjson.JSONObject) toFastJson(readableMap.toHashMap());
    }

    private static Object toFastJson(Object value) {
        if (value instanceof Map) {
            // An ordered fastjson object, so keys keep the order toHashMap gave them.
            com.alibaba.fastjson.JSONObject object = new com.alibaba.fastjson.JSONObject(true);
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                object.put(String.valueOf(e.getKey()), toFastJson(e.getValue()));
            }
            return object;
        }
        if (value instanceof Collection) {
            com.alibaba.fastjson.JSONArray array = new com.alibaba.fastjson.JSONArray();
            for (Object o : (Collection<?>) value) {
                array.add(toFastJson(o));
            }
            return array;
        }
        // A null leaf stays a Java null here, unlike the org.json path, which uses
        // JSONObject.NULL.
        return jsNumber(value);
    }

    /** The map's values in the fields of a new T (by fastjson's rules); null when they don't fit. */
    public static <T> T convertToPOJO(ReadableMap readableMap, Class<T> clazz) {
        if (readableMap == null) {
            return null;
        }
        try {
            // Any fastjson binding error, such as text where a number field is expected, gives
            // null rather than a partly filled object.
            return JSON.toJavaObject(convertMapToFastJson(readableMap), clazz);
        } catch (Exception e) {
            return null;
        }
    }

    public static ArrayList toArrayList(ReadableArray readableArray) {
        // A plain pass-through of the bridge's own conversion, so numbers stay doubles here,
        // unlike in the JSON conversions.
        return readableArray == null ? null : readableArray.toArrayList();
    }

    public static HashMap<String, Object> toHashMap(ReadableMap readableMap) {
        return readableMap == null ? null : readableMap.toHashMap();
    }

    /** The map's top-level values as text: nested maps and arrays as JSON, null as null. */
    public static HashMap<String, String> toStringHashMap(ReadableMap readableMap) {
        if (readableMap == null) {
            return null;
        }
        HashMap<String, String> out = new HashMap<>();
        ReadableMapKeySetIterator it = readableMap.keySetIterator();
        // Keys come from the bridge's iterator, and each one is looked up in this single toHashMap
        // copy.
        HashMap<String, Object> values = readableMap.toHashMap();
        while (it.hasNextKey()) {
            String key = it.nextKey();
            // Passing each value through toFastJson writes whole numbers without a decimal point.
            // 2.0 becomes "2" and 2.5 stays "2.5", true becomes "true", a nested map becomes its
            // JSON text, and a null stays a Java null, not the text "null".
            Object v = toFastJson(values.get(key));
            out.put(key, v == null ? null : v instanceof com.alibaba.fastjson.JSON ? ((com.alibaba.fastjson.JSON) v).toJSONString() : String.valueOf(v));
        }
        return out;
    }
}
