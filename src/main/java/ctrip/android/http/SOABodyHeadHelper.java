/*
 * Builds the head of a SOA request body. It takes the params policy's head, adds a map of extra
 * entries, and returns the result in fastjson form or converted to org.json.
 */
package ctrip.android.http;

import ctrip.android.httpv2.params.DefaultCTHTTPParamsPolicy;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/**
 * The common "head" of a SOA request body: the app and user fields of the params policy, and the
 * given entries as its "extension" list of {name, value}.
 */
public class SOABodyHeadHelper {

    public static com.alibaba.fastjson.JSONObject buildRequestHeadForFastjson(Map<String, Object> paramDic) {
        com.alibaba.fastjson.JSONObject head = new DefaultCTHTTPParamsPolicy().getSOAHead();
        com.alibaba.fastjson.JSONArray extension = new com.alibaba.fastjson.JSONArray();
        if (paramDic != null) {
            // Entries keep the map's iteration order.
            for (Map.Entry<String, Object> entry : paramDic.entrySet()) {
                com.alibaba.fastjson.JSONObject item = new com.alibaba.fastjson.JSONObject();
                item.put("name", entry.getKey());
                item.put("value", entry.getValue());
                extension.add(item);
            }
        }
        // Replaces any extension the policy head had; a null or empty map gives an empty list.
        // Example: {k=1} gives extension [{name:k, value:1}].
        head.put("extension", extension);
        return head;
    }

    public static JSONObject buildRequestHead(Map<String, Object> paramDic) {
        // The org.json form is always built from the fastjson one, so both carry the same fields.
        com.alibaba.fastjson.JSONObject head = buildRequestHeadForFastjson(paramDic);
        JSONObject result = new JSONObject();
        try {
            for (Map.Entry<String, Object> entry : head.entrySet()) {
                if (entry.getValue() instanceof com.alibaba.fastjson.JSONArray) {
                    // fastjson arrays are rebuilt as org.json arrays from their JSON text; other
                    // values go in unchanged.
                    result.put(entry.getKey(), new JSONArray(((com.alibaba.fastjson.JSONArray) entry.getValue()).toJSONString()));
                } else {
                    result.put(entry.getKey(), entry.getValue());
                }
            }
        } catch (Exception e) {
            // On a failure, the entries put so far are still returned.
            e.printStackTrace();
        }
        return result;
    }
}
