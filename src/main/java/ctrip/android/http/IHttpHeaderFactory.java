/*
 * getRequestHead builds a fastjson object from a map argument; getHeaders gives name-to-value
 * string pairs.
 */
package ctrip.android.http;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * Gives the SOA request head, the extra HTTP headers and the user agent of a client's requests.
 */
public interface IHttpHeaderFactory {

    JSONObject getRequestHead(Map<String, Object> arg);

    Map<String, String> getHeaders();

    String getUserAgent();
}
