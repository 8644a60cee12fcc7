/*
 * Supplies the SOA head and HTTP headers; updateSAuth takes a new sauth value.
 */
package ctrip.android.httpv2.params;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

public interface ICTHTTPParamsPolicy {
    JSONObject getSOAHead();

    void updateSAuth(String sauth);

    Map<String, String> getHTTPHeaders();
}
