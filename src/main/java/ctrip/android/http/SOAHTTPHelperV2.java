/*
 * Sends JSON requests to SOA-style HTTP services and hands the parsed result to an HttpCallback. A
 * public sendRequest call goes through doRequestWrapper, which may fail fast after a long
 * background stay or defer sending until the network is available, and then reaches doRequest.
 * doRequest builds one CtripHTTPCallbackV2 that decrypts, parses and Ack-checks each response. It
 * sends either through the HttpConfig interceptor, returning "url:tag", or through
 * CtripHTTPClientV2 as POST or GET. A TCP connection failure that arrives before the request's
 * timeout runs out triggers a resend with the time that is left.
 */
package ctrip.android.http;

import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import ctrip.android.httpv2.CTHTTPClient;
import ctrip.android.httpv2.CTHTTPException;
import ctrip.android.httpv2.CTHTTPRequest;
import ctrip.android.httpv2.InnerHttpCallback;
import ctrip.android.httpv2.badnetwork.BadNetworkConfig;
import ctrip.android.httpv2.badnetwork.BadNetworkUtils;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.JsonUtils;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.NetworkStateUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class SOAHTTPHelperV2 {

    /**
     * Compared against the exception message in onFailure; only this exact message starts the
     * retry path.
     */
    public static final String TCP_CONNECTION_FAIL = "tcp_connection_fail_need_retry";
    private CtripHTTPClientV2 httpClient;
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static SOAHTTPHelperV2 instance;
    /**
     * Lower bound, in milliseconds, for the timeout of a resent request.
     */
    private final static int kMinTimeout = 5000;

    private SOAHTTPHelperV2() {
        this.httpClient = CtripHTTPClientV2.getInstance();
    }

    /**
     * Usually reached through invokeSuccessCallback or invokeFailedCallback, which move the call
     * to the main thread; the background and no-network failures in doRequestWrapper call onFailed
     * directly on the current thread.
     */
    public interface HttpCallback<T> {
        void onSuccess(T response);

        void onFailed(BaseHTTPRequest request, Exception error);
    }

    /**
     * Mutable holder, because the anonymous callback can only capture effectively final locals;
     * doRequest sets the flag when it takes the interceptor path, and the response handler passes
     * it to the metrics log.
     */
    public static class UserSOTPTmp {
        boolean useSOTP;
    }

    /**
     * Returns a tag for cancelRequest: "url:interceptorTag" on the interceptor path, otherwise the
     * value CtripHTTPClientV2 returns, or null for MULTIPART_POST. Its own failure handler may
     * call it again with the same request object to resend.
     */
    private <T extends BaseHTTPRequest, V> String doRequest(final T request,
                                                            final Class<V> responseClass,
                                                            final HttpCallback<V> callback,
                                                            final String customTag) throws NoSuchAlgorithmException, KeyManagementException, IOException {
        // Start of this attempt; onFailure subtracts it from the request timeout to get the time
        // left, and onResponse passes it to the metrics log.
        final long startTimestamp = System.currentTimeMillis();
        final UserSOTPTmp userSOTPTmp = new UserSOTPTmp();
        CtripHTTPCallbackV2 ctripHTTPCallback = new CtripHTTPCallbackV2() {
            // The body is decrypted when needed and decoded with the request's own encoding;
            // JSONObject targets are parsed by fastjson directly, and every other class goes
            // through JsonUtils.parse.
            private V parseResponse(okhttp3.Response response) throws IOException {
                // parse response to json
                String json = new String(SOAHTTPUtil.decryptResponseIfNeed(response), request.getEncoding());

                LogUtil.d("SOAHTTPHelper response:" + response.request().url().toString() + ", " + json);
                V jsonObject;

                if (responseClass == JSONObject.class) {
                    jsonObject = (V) JSON.parseObject(json);
                } else {
                    jsonObject = JsonUtils.parse(json, responseClass);
                }
                return jsonObject;
            }

            @Override
            public void onFailure(CtripHttpFailure call) {
                long costTime = System.currentTimeMillis() - startTimestamp;
                // The retry path needs the TCP_CONNECTION_FAIL message and time left: with a 15000
                // ms timeout and 4000 ms spent, 4000 < 15000 passes.
                if (call != null && call.getException() != null &&
                        SOAHTTPHelperV2.TCP_CONNECTION_FAIL.equals(call.getException().getMessage()) && costTime < request.getTimeout()) {
                    // 重新请求 自动轮询
                    String url;
                    try {
                        url = generateUrl(request);
                        boolean needIntercept = HttpConfig.getHTTPInterceptor() != null &&
                                HttpConfig.getHTTPInterceptor().needIntercept(url, "".getBytes());
                        if (needIntercept) {
                            // Remaining share of the timeout: 15000 - 4000 gives 11000; with 12000
                            // spent it gives 3000, which the next step raises to kMinTimeout,
                            // 5000.
                            int retryTimeout = (int) (request.getTimeout() - costTime);
                            LogUtil.d("http do request retry retryTimeout=" + retryTimeout);
                            // Marking the request as a retry makes the nested doRequest skip the
                            // interceptor check and send through CtripHTTPClientV2; the flag and
                            // the shorter timeout stay on the caller's request object.
                            request.setRetry(true);
                            //超时时间如果小于5s设为5s
                            request.setTimeout(retryTimeout < kMinTimeout ? kMinTimeout : retryTimeout);
                            // The tag returned by the resend is dropped, so the tag the caller
                            // already holds is the one from the first attempt.
                            doRequest(request, responseClass, callback, customTag);
                            LogUtil.d("http do request retry");
                        }
                    } catch (Exception e) {
                        LogUtil.e("retry error:" + e.getMessage());
                    }

                    // On this branch the failure callback is not called; an exception during the
                    // resend is only logged.
                    return;
                }

                invokeFailedCallback(callback, request, call.getException());
            }

            @Override
            public void onResponse(CtripHttpResponse call) {
                // With no callback, the response is not parsed and no metrics are logged.
                if (callback != null) {
                    V jsonObject = null;
                    try {
                        long start = System.currentTimeMillis();
                        // With a null responseClass, jsonObject stays null, isAckFailed returns
                        // false, and onSuccess receives null.
                        if (responseClass != null) {
                            // 反序列化可能在子线程中
                            jsonObject = parseResponse(call.getResponse());
                        }

                        // 异步进行ack检查和回调，ack异常
                        if (isAckFailed(jsonObject)) {
                            // An Ack of "Failure" is reported as SOAACKException before metrics
                            // are logged, so such responses get no metrics entry.
                            invokeFailedCallback(callback,
                                    request,
                                    new SOAACKException("soa http ACK is failed"));
                            return;
                        }
                        // Measured in milliseconds, this time covers decryption, decoding and
                        // parsing; deserialToJavaBean is "true" for any class other than
                        // JSONObject, including null.
                        long jsonDeserialTime = System.currentTimeMillis() - start;
                        HashMap<String, String> metric = new HashMap<String, String>();
                        metric.put("jsonDeserialTime", "" + jsonDeserialTime);
                        metric.put("deserialToJavaBean", "" + (responseClass != JSONObject.class));

                        if (call != null && call.getCall() != null) {
                            CtripHTTPClientV2.logHTTPRequestMetrics(call.getCall().request(), call.getResponse(), null,
                                    null, metric, startTimestamp, false, userSOTPTmp.useSOTP);
                        }

                        // An exception anywhere in this block becomes a failure callback,
                        // including one thrown by onSuccess when it runs directly on the main
                        // thread.
                        invokeSuccessCallback(callback, jsonObject);
                    } catch (Exception e) {
                        invokeFailedCallback(callback,
                                request,
                                e);
                    }
                }
            }
        };

        // append "From"
        String url = SOAHTTPUtil.appendFrom(generateUrl(request), request.getFrom());
        // The URL now carries the request's From value; the interceptor sees this full URL, and it
        // becomes the first part of the returned tag.
        LogUtil.d("SOAHTTPHelper request:" + url + "," + JsonUtils.toJson(request.getParams()));
        LogUtil.d("SOAHTTPHelper request:" + url + ",isRetry=" + request.isRetry());
        // A retry never goes through the interceptor; otherwise the interceptor is asked with the
        // URL and the params serialized to JSON, or empty bytes when serialization gives null.
        boolean needIntercept = request.isRetry() ? false : HttpConfig.getHTTPInterceptor() != null &&
                HttpConfig.getHTTPInterceptor().needIntercept(url, JsonUtils.toJson(request.getParams()) == null ? "".getBytes() : JsonUtils.toJson(request.getParams()).getBytes());
        if (needIntercept) {
            CTHTTPClient.RequestDetail requestDetail = new CTHTTPClient.RequestDetail();
            requestDetail.url = url;
            requestDetail.bodyBytes = JsonUtils.toJson(request.getParams()) == null ? "".getBytes() : JsonUtils.toJson(request.getParams()).getBytes();
            requestDetail.method = CTHTTPRequest.HTTPMethod.valueOf(request.getMethod().name());
            requestDetail.timeout = request.getTimeout();
            requestDetail.needMetrics = true;
            requestDetail.httpHeaders = HttpConfig.getHttpParamsPolicy().getHTTPHeaders();
            // Set before sending, so the flag is already true when the response handler logs
            // metrics.
            userSOTPTmp.useSOTP = true;

            return url + ":" + HttpConfig.getHTTPInterceptor().interceptSendRequest(requestDetail, new InnerHttpCallback() {
                @Override
                public void onError(Throwable throwable, Map<String, String> metrics) {
                    // The throwable is wrapped in a plain Exception carrying its message, so the
                    // retry check in onFailure also applies to interceptor errors whose message is
                    // TCP_CONNECTION_FAIL.
                    CtripHttpFailure httpFailure = new CtripHttpFailure();
                    httpFailure.setException(new Exception(throwable == null ? null : throwable.getMessage(), throwable));
                    ctripHTTPCallback.onFailure(httpFailure);
                }

                @Override
                public void onResponse(Map<String, String> metricsMap, boolean needDecrypt, int statusCode, String statusText, byte[] responseBodyBytes, Map<String, String> responseHeaders) {
                    try {
                        // Builds a synthetic okhttp Response from the raw bytes, status code and
                        // status text, so parseResponse and the metrics code can treat it like a
                        // normal client response.
                        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
                        RequestBody requestBody = RequestBody.create(mediaType, responseBodyBytes);

                        Request.Builder builder = new Request.Builder();
                        builder.url(url);
                        builder.method(request.getMethod().name(), requestBody);
                        builder.tag("useSotp");
                        Request okRequest = builder.build();

                        Response.Builder okResponseBuilder = new Response.Builder();
                        okResponseBuilder.request(okRequest);
                        okResponseBuilder.body(ResponseBody.create(mediaType, responseBodyBytes));
                        okResponseBuilder.protocol(Protocol.HTTP_1_1);
                        okResponseBuilder.code(statusCode);
                        okResponseBuilder.message(statusText);
                        CtripHttpResponse response = new CtripHttpResponse();
                        response.setResponse(okResponseBuilder.build());

                        ctripHTTPCallback.onResponse(response);

                    } catch (Exception e) {
                        // An exception while building the response goes through onError and so
                        // ends in onFailure.
                        onError(e, null);
                    }

                }
            });
        }

        // Stays empty if serialization throws; a null or empty result is also sent as a
        // zero-length body.
        String json = "";
        try {
            json = JsonUtils.toJson(request.getParams());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Headers come from the global params policy; a null result is replaced by an empty map so
        // the client always receives a map.
        Map<String, String> httpHeaders = HttpConfig.getHttpParamsPolicy().getHTTPHeaders();
        if (httpHeaders == null)
            httpHeaders = new HashMap<>();

        byte[] postDataByte = new byte[0];
        String realJson;
        if (!TextUtils.isEmpty(json)) {
            realJson = json;
        } else {
            realJson = "";
        }
        try {
            postDataByte = realJson.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            new RuntimeException("Error when getJSOn bytes" + e.getMessage(), e);
        }


        // Only POST and GET send; MULTIPART_POST is logged, and it ends in the null return below,
        // as does any method value not handled here.
        switch (request.getMethod()) {
            case POST:
                return httpClient.asyncPostWithTimeout(url, postDataByte, CTHTTPClient.MediaType_JSON,
                        ctripHTTPCallback, request.getTimeout(), httpHeaders, customTag, false, request.isEnableEncrypt(), true, false);
            case MULTIPART_POST:
                LogUtil.e("multipart post not supported yet!");
                break;
            case GET:
                // GET passes the params map itself to the client rather than the JSON bytes built
                // above.
                return httpClient.asyncGet(url, request.getParams(), ctripHTTPCallback, request.getTimeout(), httpHeaders, false, true);
        }
        return null;
    }

    private <T extends BaseHTTPRequest, V> String doRequestWrapper(final T request,
                                                            final Class<V> responseClass,
                                                            final HttpCallback<V> callback) throws Exception {
        // The tag is derived from the URL before From is appended, and is handed down to doRequest
        // for the POST client call.
        String url = generateUrl(request);
        final String customTag = httpClient.getRequestTagByURL(url);
        // The request is held for the network, or rejected after a long background stay, only when
        // the global bad-network switch is on and the timeout is at least 15000 ms; otherwise
        // doRequest runs at once.
        final BadNetworkConfig badNetworkConfig = new BadNetworkConfig(true);
        //开关打开、且timeout不小于15s时，等待网络可用后再请求
        if (CTHTTPClient.defaultBadNetworkConfig && request.getTimeout() >= 15000) {
            // A background time of 0 or less means no background stay is recorded; otherwise the
            // request fails with code -120 once the app has been in the background longer than
            // appIsBackgroundTime.
            if (FoundationContextHolder.getAppOnBackgroundTime() > 0 && System.currentTimeMillis() - FoundationContextHolder.getAppOnBackgroundTime() > badNetworkConfig.appIsBackgroundTime) {
                //后台超时不请求
                Exception exception = new CTHTTPException(-120, "doRequestWrapper background exception", new IllegalArgumentException("background exception"));
                if (callback != null) {
                    callback.onFailed(request, exception);
                }
                return customTag;
            }
            // BadNetworkUtils runs this with the config's retry count, delay and sendFinally
            // setting; the runnable checks the network once more itself and fails with code -120
            // if there is still none.
            BadNetworkUtils.doUntilNetworkAvailable(new Runnable() {
                @Override
                public void run() {
                    if (!NetworkStateUtil.checkNetworkState()) {
                        //没网络不请求
                        Exception exception = new CTHTTPException(-120, "doRequestWrapper background exception", new IllegalArgumentException("background exception"));
                        if (callback != null) {
                            callback.onFailed(request, exception);
                        }
                        return;
                    }
                    try {
                        doRequest(request, responseClass, callback, customTag);
                    } catch (Exception e) {
                        invokeFailedCallback(callback,
                                request,
                                e);
                    }
                }

            }, badNetworkConfig.retryCount, badNetworkConfig.retryDelay, badNetworkConfig.sendFinally, url);

            // Returned at once, while sending may happen later; the value doRequest returns inside
            // the runnable is dropped, so on this path the caller only gets this URL-based tag.
            return customTag;
        }else {
            return doRequest(request, responseClass, callback, customTag);
        }
    }

    public static SOAHTTPHelperV2 getInstance() {
        if (instance == null)
            instance = new SOAHTTPHelperV2();
        return instance;
    }

    /**
     * Delivers on the main thread: from another thread it posts through ThreadUtils.runOnUiThread,
     * and on the main looper it calls directly; a null callback is ignored.
     */
    private void invokeFailedCallback(final HttpCallback callback, final BaseHTTPRequest request, final Exception e) {
        if (callback == null) {
            return;
        }

        if (Looper.myLooper() != Looper.getMainLooper()) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onFailed(request, e);
                }
            });
        } else {
            callback.onFailed(request, e);
        }

    }

    /**
     * Follows the same thread rule and null handling as invokeFailedCallback.
     */
    private void invokeSuccessCallback(final HttpCallback callback, final Object data) {
        if (callback == null) {
            return;
        }

        if (Looper.myLooper() != Looper.getMainLooper()) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(data);
                }
            });
        } else {
            callback.onSuccess(data);
        }
    }


    /**
     * Bean responses compare Ack with "Failure" case-sensitively, while JSONObject responses
     * ignore case; a missing ResponseStatus, a null or any other type counts as not failed.
     */
    private <V> boolean isAckFailed(V obj) {
        if (obj instanceof BaseHTTPResponse) {
            BaseHTTPResponse baseHTTPResponse = (BaseHTTPResponse) obj;
            if (baseHTTPResponse.ResponseStatus != null) {
                return TextUtils.equals(baseHTTPResponse.ResponseStatus.Ack, "Failure");
            }
        } else if (obj instanceof JSONObject) {
            JSONObject jsonObject = ((JSONObject) obj).getJSONObject("ResponseStatus");
            if (jsonObject != null) {
                String ack = jsonObject.getString("Ack");
                return "Failure".equalsIgnoreCase(ack);
            }
        }

        return false;
    }


    public void cancelRequest(String tag) {
        int split = tag == null ? -1 : tag.lastIndexOf(':');
        if (split >= 0) {
            String url = tag.substring(0, split);
            String realTag = tag.substring(split + 1);
            if (HttpConfig.getHTTPInterceptor() != null && HttpConfig.getHTTPInterceptor().needIntercept(url, null)) {
                HttpConfig.getHTTPInterceptor().interceptCancelRequest(realTag);
                return;
            }
        }
        httpClient.cancelRequest(tag);
    }

    /**
     * Priority is fullUrl, then getUrl(); only when both are empty is a URL built from the path
     * and the https flag.
     */
    public String generateUrl(BaseHTTPRequest request) {
        String url;
        if (TextUtils.isEmpty(request.fullUrl)) {
            url = request.getUrl();
        } else {
            url = request.fullUrl;
        }

        if (!TextUtils.isEmpty(url)) {
            return url;
        }

        return SOAHTTPUtil.generateUrl(request.getPath(), request.isHttps());
    }

    /**
     * Returns the tag from doRequestWrapper, or null after a null request or any exception thrown
     * while preparing or sending has been reported through the failure callback.
     */
    public <T extends BaseHTTPRequest, V extends BaseHTTPResponse> String sendRequest(T request,
                                                                                      Class<V> responseCls,
                                                                                      HttpCallback<V> callback) {
        try {
            if (request == null) {
                invokeFailedCallback(callback, request, new NullPointerException("request is null!"));
                return null;
            } else {
                return doRequestWrapper(request, responseCls, callback);
            }
        } catch (Exception e) {
            invokeFailedCallback(callback, request, e);
            return null;
        }
    }

    /**
     * Works like the typed overload, but the body is parsed by fastjson into a JSONObject and
     * Ack-checked from its ResponseStatus object.
     */
    public <T extends BaseHTTPRequest> String sendRequest(T request,
                                                          HttpCallback<JSONObject> callback) {
        try {
            if (request == null) {
                invokeFailedCallback(callback, request, new NullPointerException("request is null!"));
                return null;
            } else {
                return doRequestWrapper(request, JSONObject.class, callback);
            }
        } catch (Exception e) {
            invokeFailedCallback(callback, request, e);
            return null;
        }
    }

}
