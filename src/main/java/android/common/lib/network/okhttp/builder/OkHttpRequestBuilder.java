/*
 * Mutable builder whose setters return this for chaining. build turns the collected values into an
 * okhttp Request wrapped in a RequestCall. GET carries no body. Any other method always gets a
 * body, which is empty text when no content was set.
 */
package android.common.lib.network.okhttp.builder;

import android.common.lib.network.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Collects a request's URL, headers, tag and text body, then builds the call.
 */
public class OkHttpRequestBuilder {

    /**
     * Default body type when mediaType was not set.
     */
    private static final MediaType TEXT_PLAIN = MediaType.parse("text/plain;charset=utf-8");

    private final String method;
    /**
     * Keeps headers in insertion order; adding the same name twice keeps only the last value.
     */
    private final Map<String, String> headers = new LinkedHashMap<>();
    private String url;
    private Object tag;
    private String content;
    private MediaType mediaType;

    public OkHttpRequestBuilder(String method) {
        this.method = method;
    }

    public OkHttpRequestBuilder url(String url) {
        this.url = url;
        return this;
    }

    public OkHttpRequestBuilder tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public OkHttpRequestBuilder content(String content) {
        this.content = content;
        return this;
    }

    public OkHttpRequestBuilder mediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    public OkHttpRequestBuilder addHeader(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public RequestCall build() {
        // url must be set before build, because okhttp's Request.Builder rejects a null URL.
        Request.Builder builder = new Request.Builder().url(url).tag(tag);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }
        if ("GET".equals(method)) {
            builder.get();
        } else {
            // postString() with content "a=1" and no media type sends a three-byte text/plain
            // UTF-8 body; with no content, the body is empty rather than missing.
            builder.method(method, RequestBody.create(mediaType == null ? TEXT_PLAIN : mediaType, content == null ? "" : content));
        }
        return new RequestCall(builder.build());
    }
}
