/*
 * Builds a GET with no body. Because the body is null, OtherRequest appends the params to the URL
 * as query parameters.
 */
package android.bookingcar.ctrip.driver.ohhttp.builder;

import android.bookingcar.ctrip.driver.ohhttp.request.OtherRequest;
import android.bookingcar.ctrip.driver.ohhttp.request.RequestCall;

/**
 * A GET; its parameters go into the query string.
 */
public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> {

    public GetBuilder addParams(String key, String value) {
        // A repeated key overwrites the earlier value instead of adding a second query parameter.
        params.put(key, value);
        return this;
    }

    @Override
    public RequestCall buildRequest() {
        return new OtherRequest(null, null, "GET", url, tag, params, headers, id).build();
    }
}
