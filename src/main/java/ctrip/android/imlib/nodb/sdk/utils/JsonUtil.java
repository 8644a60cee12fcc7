package ctrip.android.imlib.nodb.sdk.utils;

import com.alibaba.fastjson.JSON;

public class JsonUtil {
    /**
     * Parses with fastjson into clazz.
     */
    public static <T> T parse(String raw, Class<T> clazz) {
        return JSON.parseObject(raw, clazz);
    }

    public static String toJson(Object o) {
        // Special characters in strings are escaped so the output stays valid JSON.
        return JSON.toJSONString(o);
    }
}
