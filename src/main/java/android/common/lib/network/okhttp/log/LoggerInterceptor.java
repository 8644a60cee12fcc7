/*
 * An okhttp interceptor that logs each request line before it goes out. When asked, it also logs
 * the response code and body after the response returns, then passes the response on unchanged.
 */
package android.common.lib.network.okhttp.log;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each request's method and URL, and with showResponse its answer's code and body.
 */
public class LoggerInterceptor implements Interceptor {

    private final String tag;
    private final boolean showResponse;

    public LoggerInterceptor(String tag, boolean showResponse) {
        // An empty or null tag falls back to "OkHttpUtils".
        this.tag = TextUtils.isEmpty(tag) ? "OkHttpUtils" : tag;
        this.showResponse = showResponse;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Log.d(tag, request.method() + " " + request.url());
        Response response = chain.proceed(request);
        if (showResponse && response.body() != null) {
            // peekBody copies at most 64 KiB and leaves the body unread for the caller, so a
            // longer body is logged cut at that size.
            Log.d(tag, response.code() + " " + response.peekBody(64 * 1024).string());
        }
        return response;
    }
}
