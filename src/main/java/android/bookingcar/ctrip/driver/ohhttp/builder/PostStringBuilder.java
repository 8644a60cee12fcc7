/*
 * Builds a POST whose body is the content string. It is sent as UTF-8 plain text unless another
 * media type is set.
 */
package android.bookingcar.ctrip.driver.ohhttp.builder;

import android.bookingcar.ctrip.driver.ohhttp.request.OtherRequest;
import android.bookingcar.ctrip.driver.ohhttp.request.RequestCall;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * A POST whose body is the given text (plain text unless a media type is set).
 */
public class PostStringBuilder extends OkHttpRequestBuilder<PostStringBuilder> {
    private static final MediaType TEXT_PLAIN = MediaType.parse("text/plain;charset=utf-8");
    private String content;
    private MediaType mediaType;

    public PostStringBuilder content(String content) {
        this.content = content;
        return this;
    }

    public PostStringBuilder mediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    @Override
    public RequestCall buildRequest() {
        // Example: content(null) with no media type sends an empty body typed
        // text/plain;charset=utf-8.
        RequestBody body = RequestBody.create(mediaType == null ? TEXT_PLAIN : mediaType, content == null ? "" : content);
        return new OtherRequest(body, content, "POST", url, tag, params, headers, id).build();
    }
}
