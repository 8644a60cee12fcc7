/*
 * Describes one SOA request: its target, HTTP method, timeout, retry, scheme, encryption flag and
 * encoding, plus its parameters. The parameters come from one of two sources. The first is a map
 * given to buildReqeust. The second is the declared fields of a subclass, read by reflection in
 * getParams, with an optional head added under the key "head". Settings sit in private fields with
 * defaults (POST, 15000, https on, UTF-8). Only method, timeout, retry and head have setters here,
 * so the others keep their defaults.
 */
package ctrip.android.http;

import ctrip.android.httpv2.ParamsIgnore;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * A request for SOAHTTPHelperV2. Subclasses carry their parameters as fields (all but the
 * {@link ParamsIgnore} ones are sent) and give the url or the path below the gateway's base; a
 * request built with {@link #buildReqeust} sends the given map instead.
 */
public class BaseHTTPRequest {
    public enum HTTPMethod {
        GET, POST, MULTIPART_POST
    }

    /** When set, sent to this url as is. */
    public String fullUrl;
    /**
     * Set only by buildReqeust; stays null for field-based subclasses.
     */
    private String path;
    /**
     * Non-null only for requests made by buildReqeust; when set, getParams skips reflection.
     */
    private Map<String, Object> params;
    private HTTPMethod method = HTTPMethod.POST;
    private int timeout = 15000;
    private boolean retry;
    private boolean https = true;
    private boolean enableEncrypt;
    private String from;
    private String encoding = "UTF-8";
    /** The SOA head sent with the fields, when a request sets one. */
    private Object head;

    public static BaseHTTPRequest buildReqeust(String path, Map<String, Object> params) {
        BaseHTTPRequest request = new BaseHTTPRequest();
        request.path = path;
        // A null map becomes an empty one, so getParams still takes the map branch and never
        // reflects over the base class.
        request.params = params == null ? new HashMap<String, Object>() : params;
        return request;
    }

    public BaseHTTPRequest fullUrl(String fullUrl) {
        this.fullUrl = fullUrl;
        return this;
    }

    public String getUrl() {
        // Null in the base class; a subclass that has a url overrides this.
        return null;
    }

    public String getPath() {
        return path;
    }

    public Map<String, Object> getParams() {
        // The given map is returned itself rather than a copy, so later changes to it reach the
        // request.
        if (params != null) {
            return params;
        }
        Map<String, Object> map = new HashMap<>();
        // Walks from the runtime class up to, but not including, BaseHTTPRequest, so the base's
        // own settings are never sent; the most derived class is read first.
        for (Class<?> c = getClass(); c != null && c != BaseHTTPRequest.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                // Static, synthetic and ignored fields are skipped, and a name already taken by a
                // subclass field hides the superclass field of that name. Example: a subclass with
                // String city = "x" and @ParamsIgnore String tmp gives {city=x}.
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic() || field.isAnnotationPresent(ParamsIgnore.class)
                        || map.containsKey(field.getName())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    // Null field values are put too, so the key is present with a null value.
                    map.put(field.getName(), field.get(this));
                } catch (IllegalAccessException e) {
                    // A field that can't be read is left out, and the other fields are still sent.
                    e.printStackTrace();
                }
            }
        }
        // A subclass field named head wins over the value from setHead.
        if (head != null && !map.containsKey("head")) {
            map.put("head", head);
        }
        return map;
    }

    public void setHead(Object head) {
        this.head = head;
    }

    public HTTPMethod getMethod() {
        return method;
    }

    public void setMethod(HTTPMethod method) {
        this.method = method;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public boolean isRetry() {
        return retry;
    }

    public void setRetry(boolean retry) {
        this.retry = retry;
    }

    public boolean isHttps() {
        return https;
    }

    public boolean isEnableEncrypt() {
        return enableEncrypt;
    }

    public String getFrom() {
        return from;
    }

    public String getEncoding() {
        return encoding;
    }
}
