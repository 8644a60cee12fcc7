/*
 * Carries everything one request needs and turns it into an OkHttp Request. build wraps it in a
 * RequestCall. RequestCall calls generateRequest with the body it wants sent, possibly wrapped for
 * progress, so the body argument, not requestBody, decides what is sent.
 */
package android.bookingcar.ctrip.driver.ohhttp.request;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * A request of any method: a body for POST-like methods, the parameters in the query otherwise.
 */
public class OtherRequest {
    final RequestBody requestBody;
    final String content;
    final String method;
    final String url;
    final Object tag;
    final Map<String, String> params;
    final Map<String, String> headers;
    final int id;

    public OtherRequest(RequestBody requestBody, String content, String method, String url, Object tag,
            Map<String, String> params, Map<String, String> headers, int id) {
        this.requestBody = requestBody;
        this.content = content;
        this.method = method;
        this.url = url;
        this.tag = tag;
        this.params = params;
        this.headers = headers;
        this.id = id;
    }

    public RequestCall build() {
        return new RequestCall(this);
    }

    Request generateRequest(RequestBody body) {
        // HttpUrl.get throws on a malformed or non-HTTP URL. Since execute calls this directly,
        // that exception reaches execute's caller instead of onError.
        HttpUrl httpUrl = HttpUrl.get(url);
        // Params go into the query only when there is no body. Example: a GET of /a with params
        // k=v and x=y becomes /a?k=v&x=y.
        if (body == null && params != null && !params.isEmpty()) {
            HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                urlBuilder.addQueryParameter(param.getKey(), param.getValue());
            }
            httpUrl = urlBuilder.build();
        }
        // OkHttp's method check rejects a POST without a body and a GET with one, so method and
        // body must agree.
        Request.Builder builder = new Request.Builder().url(httpUrl).tag(tag).method(method, body);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // addHeader keeps any earlier value with the same name instead of replacing it.
                builder.addHeader(header.getKey(), header.getValue());
            }
        }
        return builder.build();
    }
}
