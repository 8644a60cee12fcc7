/*
 * Turns Java values into org.json arrays and fastjson strings. put2JSONArray walks a list and
 * skips null entries. It wraps collections and arrays as JSONArray and maps as JSONObject, and
 * puts any other value as it is. toFastJsonString writes map entries with null values and expands
 * repeated references in full instead of emitting reference markers.
 */
package com.ctrip.ubt.mobile.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
    /**
     * Uses java.lang.reflect.Array, so primitive arrays such as int[] {1, 2} become [1, 2] with
     * boxed elements. A non-array argument makes getLength throw.
     */
    private static JSONArray createJSONArray(Object array) {
        int length = Array.getLength(array);
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < length; i++) {
            jsonArray.put(Array.get(array, i));
        }
        return jsonArray;
    }

    public static JSONArray put2JSONArray(List<Object> params) throws JSONException {
        JSONArray jsonArray = new JSONArray();

        for (Object object : params) {
            if (null == object) {
                continue;
            }
            // Only the top level is converted here: nested elements are handled by the JSONArray
            // and JSONObject constructors. Arrays are recognised through getClass().isArray().
            if (object instanceof Collection) {
                jsonArray.put(new JSONArray((Collection) object));
            } else if (object.getClass().isArray()) {
                jsonArray.put(createJSONArray(object));
            } else if (object instanceof Map) {
                jsonArray.put(new JSONObject((Map) object));
            } else {
                jsonArray.put(object);
            }
        }

        return jsonArray;
    }

    public static String toFastJsonString(Object object) {
        // With DisableCircularReferenceDetect, an object that refers to itself recurses without
        // limit instead of being written as a reference.
        return JSON.toJSONString(object, SerializerFeature.WriteMapNullValue, SerializerFeature.DisableCircularReferenceDetect );
    }
}
