package ctrip.android.imlib.nodb.sdk.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

public class JsonUtil {
    /**
     * Parses with fastjson into clazz.
     */
    public static <T> T parse(String raw, Class<T> clazz) {
        return JSON.parseObject(raw, clazz);
    }

    public static String toJson(Object o) {
        // DisableCheckSpecialChar leaves special characters unescaped in the output.
        return JSON.toJSONString(o, SerializerFeature.DisableCheckSpecialChar);
    }
}
