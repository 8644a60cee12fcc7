/*
 * Flattens a request body into a map of names to values. JSON objects and Maps are round-tripped
 * through fastjson text, and any other object is read field by field through reflection up its
 * class chain. Org-JSON failures are sent to monitoring, then every failure is rethrown as
 * IllegalArgumentException.
 */
package ctrip.android.httpv2.params;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import ctrip.android.httpv2.ParamsIgnore;
import ctrip.android.http.SOAHTTPUtil;
import ctrip.android.httpv2.CTHTTPRequest;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.UBTLogPrivateUtil;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class CTHTTPParamsHelper {

    public static Map<String, Object> getParamsFromPOJO(final Object body) {
        // 从子类向父类收集字段；同名字段父类的值会覆盖子类，"head" 除外，以子类为准
        Map<String, Object> subPropertyAndValues = new HashMap<String, Object>();
        // Walking stops before Object, so its fields are never read; static fields are not
        // filtered out, so they are collected too.
        Class<?> tempClass = body.getClass();
        while (tempClass != Object.class) {//循环向上转型,直到父类为Object
            Field[] fields = tempClass.getDeclaredFields();


            for (Field field : fields) {
                // 过滤掉只给代码内部使用的字段，发送请求时，不需要传的字段.
                if (field.isAnnotationPresent(ParamsIgnore.class)) {
                    continue;
                }
                // 忽略掉内部类中的"this$0"
                if (field.getName().contains("this$")) {
                    continue;
                }
                // Lets private fields be read; if get still throws IllegalAccessException, the
                // error is only printed and that field is left out.
                field.setAccessible(true);
                // 将成员变量放到"属性-值"对中
                try {
                    if (!(subPropertyAndValues.containsKey("head") && "head".equals(field.getName()))) {
                        subPropertyAndValues.put(field.getName(), field.get(body));
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }

            }
            tempClass = tempClass.getSuperclass();
        }
        return subPropertyAndValues;
    }


    public static Map<String, Object> parseParams(CTHTTPRequest request) {
        // No request or no body gives null, not an empty map.
        if(request == null || request.getBodyData() == null) {
            return null;
        }
        Map<String, Object> params;
        try {
            try {
                // An exact class match: subclasses of fastjson's JSONObject reach the Map branch
                // instead. The org.json case relies on toString producing JSON text.
                if (request.getBodyData().getClass() == JSONObject.class
                        || request.getBodyData().getClass() == org.json.JSONObject.class) {
                    //JSONObject 先转成字符串再解析
                    params = JSON.parseObject(request.getBodyData().toString(), new TypeReference<Map<String, Object>>(){});
                } else if (request.getBodyData() instanceof Map) {
                    // The round trip through JSON text turns nested beans into plain maps and
                    // lists, so the result holds only JSON-shaped values.
                    params = JSON.parseObject(JSON.toJSONString(request.getBodyData()), new TypeReference<Map<String, Object>>(){});
                } else {
                    //通过反射读取字段，值为null的字段也会保留
                    params = getParamsFromPOJO(request.getBodyData());
                }
            } catch (SOAHTTPUtil.OrgJsonException e) {
                // The failure is logged with the request URL and sent as a monitor event with
                // value 0 before it is rethrown. The outer catch then wraps it like any other
                // exception.
                Map data = new HashMap<>();
                data.put("message", e.getMessage());
                data.put("url", request.getUrl());
                LogUtil.e("o_http_orgjson_ser_error:" + request.getUrl());
                UBTLogPrivateUtil.logMonitor("o_http_orgjson_ser_error", 0f, data);
                throw e;
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("SOAHead must be map:" + e.getMessage(), e);
        }

        return params;
    }

}
