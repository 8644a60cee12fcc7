/*
 * Converts between JSON text and objects through fastjson, returning early for null and empty
 * input.
 */
package ctrip.foundation.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * JSON与对象互转
 */
public class JsonUtils {

    public static <T> T parse(String json, Class<T> clazz) {
        if (StringUtil.emptyOrNull(json)) {
            return null;
        }
        // Malformed JSON is not caught here, so fastjson's exception reaches the caller, unlike in
        // toSimpleMap.
        return JSON.parseObject(json, clazz);
    }

    public static String toJson(Object object) {
        // A null object gives null rather than the string "null".
        return object == null ? null : JSON.toJSONString(object);
    }

    /**
     * 一层JSON对象转成字符串Map；空串或解析失败时返回空Map
     */
    public static Map<String, String> toSimpleMap(String json) {
        Map<String, String> map = new HashMap<>();
        if (StringUtil.emptyOrNull(json)) {
            return map;
        }
        try {
            JSONObject object = JSON.parseObject(json);
            for (Map.Entry<String, Object> entry : object.entrySet()) {
                // Values are flattened with String.valueOf, so nested objects or arrays become
                // their JSON text. For example, {"a":{"b":1}} maps a to {"b":1}. A JSON null stays
                // null.
                map.put(entry.getKey(), entry.getValue() == null ? null : String.valueOf(entry.getValue()));
            }
        } catch (Exception e) {
            LogUtil.e("JsonUtils", "toSimpleMap fail:" + e.getMessage());
        }
        return map;
    }
}
