/*
 * Base of the request builders. Each setter returns the subclass type so calls can be chained, and
 * build delegates to the subclass's buildRequest.
 */
package android.bookingcar.ctrip.driver.ohhttp.builder;

import android.bookingcar.ctrip.driver.ohhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What every request has: URL, tag, headers, parameters and an id handed back to the callback.
 */
public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder<T>> {
    protected String url;
    protected Object tag;
    /**
     * Both maps keep insertion order, so headers and params go out in the order they were added. A
     * repeated name keeps only its last value.
     */
    protected Map<String, String> headers = new LinkedHashMap<>();
    protected Map<String, String> params = new LinkedHashMap<>();
    /**
     * Stays 0 unless id is called. The callback receives it back with every report.
     */
    protected int id;

    @SuppressWarnings("unchecked")
    public T url(String url) {
        this.url = url;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T tag(Object tag) {
        this.tag = tag;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T id(int id) {
        this.id = id;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T addHeader(String name, String value) {
        headers.put(name, value);
        return (T) this;
    }

    public RequestCall build() {
        return buildRequest();
    }

    public abstract RequestCall buildRequest();
}
