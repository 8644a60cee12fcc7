/*
 * Turns arbitrary objects, object maps and lists of protobuf MapFieldEntry into Map<String,
 * String> and back, so values can travel as string-only trace payloads. Most converters stringify
 * with String.valueOf or serialize with JsonUtil.toFastJsonString, and objectToString holds the
 * rule that objectMapConvertToStringMap applies to each value. objectConvertToJsonFix picks
 * traceObjectToMap or objectConvertToJson from a DispatcherContext switch. Both return a map whose
 * single key is "ubt-json", and getValueFromTraceObjectMap parses that value again to pull one
 * field out.
 */
package com.ctrip.ubt.mobile.util;

import android.text.SpannableString;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.ctrip.ubt.mobile.common.DispatcherContext;
import com.ctrip.ubt.protobuf.MapFieldEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TypeConvertUtil {

    private static final String LOG_TAG = "UBTMobileAgent-TypeConvertUtil";

    /**
     * 对象类型转map<String,String>
     */
    @SuppressWarnings("unchecked")
    public static Map<String, String> objectConvertToMap(Object object) {

        // A null object yields null, not an empty map.
        if (null == object) {
            return null;
        }

        Map<String, String> result = new HashMap<String, String>();

        // Map keys and values are stringified with String.valueOf, so {1: true, "a": null} gives
        // {"1": "true", "a": "null"}. Any other object is serialized whole into a single "data"
        // entry.
        if (object instanceof Map) {
            Map<Object, Object> map = (Map<Object, Object>) object;
            for (Map.Entry<Object, Object> entry : map.entrySet()) {
                result.put(String.valueOf(entry.getKey()),
                        String.valueOf(entry.getValue()));
            }
        } else {
            result.put("data", JsonUtil.toFastJsonString(object));
        }

        return result;
    }

    /**
     * 对象类型转map<String,String>
     */
    public static Map<String, String> hashMapConvert(Map<String, Object> in) {

        if (null == in) {
            return null;
        }

        // A null value is stored as the text "null", unlike objectMapConvertToStringMap, which
        // stores an empty string.
        Map<String, String> out = new HashMap<String, String>(in.size());
        for(String key : in.keySet()){
            out.put(key, String.valueOf(in.get(key)));
        }
        return out;
    }

    public static Map<String, String> filterPageFlowMapFieldEntryToMap(
			List<MapFieldEntry> list) {
		// Null or empty input returns a fresh empty map rather than null.
		if (null == list || list.size() < 1) {
			return new HashMap<String, String>();
		}

		Map<String, String> map = new HashMap<String, String>(list.size());
		for (int i = 0; i < list.size(); i++) {
			try {
				// Only keys starting with "__pageflow_" are kept, and a later entry with the same
				// key replaces an earlier one. An element that throws, such as a null element, is
				// skipped silently.
				if (!TextUtils.isEmpty(list.get(i).key)
						&& list.get(i).key.startsWith("__pageflow_")) {
					map.put(list.get(i).key, list.get(i).value);
				}
			} catch (Exception e) {
			}
		}
		return map;
	}

    /**
     * 把List<MapFieldEntry>转为Map<String, String>
     *
     * @param list
     * @return
     */
    public static Map<String, String> mapFieldEntryToMap(
            List<MapFieldEntry> list) {
        if (null == list || list.size() < 1) {
            return new HashMap<String, String>();
        }

        Map<String, String> map = new HashMap<String, String>(list.size());
        // Duplicate keys keep the last value in list order, and a null element throws inside the
        // try and is skipped.
        for (int i = 0; i < list.size(); i++) {
            try {
                map.put(list.get(i).key, list.get(i).value);
            } catch (Exception e) {
            }
        }
        return map;
    }

    public static Map<String, String> objectConvertToJson(Object object) {
        Map<String, String> result = new HashMap<String, String>();
        if (null == object) {
            return result;
        }

        try {
            // A SpannableString is stored as its plain text instead of being serialized. If
            // serialization throws, the error is logged and the map comes back without the
            // "ubt-json" key.
            if (object instanceof SpannableString){
                result.put("ubt-json", String.valueOf(object));
            }else{
                result.put("ubt-json", JsonUtil.toFastJsonString(object));
            }
        } catch (Throwable e) {
            LogCatUtil.e(LOG_TAG,
                    "JSON.toJSONString ERROR." + e.getMessage());
        }

        return result;
    }

    public static Map<String, String> objectConvertToJsonFix(Object object) {
        // When the switch is on, the caller's stack class name is added to the payload; otherwise
        // the plain JSON form is used.
        if(DispatcherContext.getInstance().openTraceObjectParamsFix()){
            return traceObjectToMap(object);
        }
        return objectConvertToJson(object);
    }

    private static Map<String, String> traceObjectToMap(Object object){
        Map<String, String> result = new HashMap<String, String>();
        Map<String, String> data = new HashMap<String, String>();

        result.put("ubt-json", "");
        if (null == object) {
            // This placeholder makes data non-empty, so below it is replaced by the current stack
            // class name and "ubt-json" becomes {"$.callStackFrame": <class>} as JSON.
            data.put("$.callStackFrame", "");
        }else{
            // A Map argument gets the frame key written into the caller's own map and leaves data
            // empty, so the whole map is serialized below.
            if(object instanceof Map){
                ((Map)object).put("$.callStackFrame", LogCatUtil.getCurrentStackClassName());
            }else if(object instanceof String){
                // Strings, the boxed Integer, Double, Float, Long and Short, and SpannableString
                // go in as their text. Any other object, such as a Boolean or a bean, is
                // serialized to JSON under "data".
                data.put("data", (String)object);
            }else if(object.getClass().isPrimitive()) {
                data.put("data", String.valueOf(object));
            }else if(object instanceof Integer) {
                data.put("data", String.valueOf(object));
            }else if(object instanceof Double) {
                data.put("data", String.valueOf(object));
            }else if(object instanceof Float) {
                data.put("data", String.valueOf(object));
            }else if(object instanceof Long) {
                data.put("data", String.valueOf(object));
            }else if(object instanceof Short) {
                data.put("data", String.valueOf(object));
            }else if(object instanceof SpannableString){
                data.put("data", String.valueOf(object));
            }else{
                data.put("data", JsonUtil.toFastJsonString(object));
            }
        }

        // Data is empty only for a Map argument. Otherwise it is wrapped with the frame name: the
        // Integer 5 gives {"data": "5", "$.callStackFrame": <class>} serialized into "ubt-json".
        if(data.isEmpty()){
            result.put("ubt-json", JsonUtil.toFastJsonString(object));
        }else{
            data.put("$.callStackFrame", LogCatUtil.getCurrentStackClassName());
            result.put("ubt-json", JsonUtil.toFastJsonString(data));
        }

        return result;

    }

    /**
     * 从ubt-json中取出指定key的值
     *
     * @param object
     * @return
     */
    public static String getValueFromTraceObjectMap(
            Map<String, String> object, String keyname) {
        String result = "";
        if (null == object || object.isEmpty()) {
            return result;
        }

        // The "ubt-json" value must parse as a JSON object; otherwise the error is logged and ""
        // is returned.
        String item = object.get("ubt-json");
        if (TextUtils.isEmpty(item) || item.length() <= 0) {
            return result;
        }

        try {
            Map<String, Object> map = JSON.parseObject(item, Map.class);
            if (null != map) {
                // A key absent from the parsed object yields the text "null", not "". For
                // {"data":"5"}, keyname "data" gives "5" and keyname "x" gives "null".
                result = String.valueOf(map.get(keyname));
            }
        } catch (Throwable e) {
            LogCatUtil.e(LOG_TAG,
                    "getValueFromTraceObjectMap ERROR." + e.getMessage());
        }

        return result;
    }

    public static String objectToString(Object object) {
        // Null becomes "", strings pass through, boxed numbers and SpannableString become their
        // text, and anything else is serialized to JSON.
        if (null == object) {
            return "";
        }

        if(object instanceof String){
            return (String)object;
        }else if(object.getClass().isPrimitive()) {
            return String.valueOf(object);
        }else if(object instanceof Integer) {
            return String.valueOf(object);
        }else if(object instanceof Double) {
            return String.valueOf(object);
        }else if(object instanceof Float) {
            return String.valueOf(object);
        }else if(object instanceof Long) {
            return String.valueOf(object);
        }else if(object instanceof Short) {
            return String.valueOf(object);
        }else if(object instanceof SpannableString){
            return String.valueOf(object);
        }
        return JsonUtil.toFastJsonString(object);
    }

    public static Map<String, String> objectMapConvertToStringMap(Map<String, ?> data){
        if(null == data){
            return null;
        }

        Map<String, String> result = new HashMap<String, String>(data.size());
        for(String key : data.keySet()){
            // A null map returns null, a null value is stored as "", and nested objects are stored
            // as JSON.
            result.put(key, objectToString(data.get(key)));
        }

        return result;
    }

    /**
     * 将Map<String,String>转为List<MapFieldEntry>
     *
     * @param extentionInfo
     * @return
     */
    public static List<MapFieldEntry> mapToMapFieldEntry(
            Map<String, Object> extentionInfo) {
        List<MapFieldEntry> result = new ArrayList<MapFieldEntry>();

        if (null == extentionInfo || extentionInfo.isEmpty()) {
            return result;
        }

        // Each entry is converted on its own. An exception while converting an entry is swallowed
        // and the loop continues; if the iterator itself fails, for example from a concurrent
        // modification, the loop stops with the entries gathered so far.
        Iterator<Map.Entry<String, Object>> iterator = extentionInfo.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Object> next = null;
            try {
            	next = iterator.next();
                // Values are stringified with String.valueOf, so a null value becomes the text
                // "null".
                result.add(new MapFieldEntry(next.getKey(), String.valueOf(next.getValue())));
            } catch (Exception e) {
                if (null == next) {
                    break;
                }
            }
        }

        return result;
    }
}
