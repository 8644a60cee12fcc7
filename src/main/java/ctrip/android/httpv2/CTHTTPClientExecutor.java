/*
 * Runs the client's HTTP requests on a background thread pool. Each request is first copied into a
 * RequestDetail holding its URL, headers, timeouts, cache and serializer settings and body bytes.
 * The request is then answered from cache, parked behind an identical request already in flight,
 * or sent over the SOTP sender or the OkHttp-based CtripHTTPClientV2. Transport results pass
 * through a retry wrapper and then a final callback that parses the body, checks the SOA ack,
 * stores the cache and delivers the result; delivery also answers every parked callback.
 * paramsParser and defaultCachePolicy are dereferenced without null checks, so their setters must
 * run before requests or cache calls.
 */
package ctrip.android.httpv2;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;

import ctrip.android.basebusiness.env.Env;
import ctrip.android.http.CtripHTTPCallbackV2;
import ctrip.android.http.CtripHTTPClientV2;
import ctrip.android.http.CtripHttpFailure;
import ctrip.android.http.CtripHttpResponse;
import ctrip.android.http.HttpConfig;
import ctrip.android.http.SOAHTTPUtil;
import ctrip.android.http.SOAIOExceptionV2;
import ctrip.android.httpv2.cache.CacheKeyProvider;
import ctrip.android.httpv2.cache.ICTHTTPCachePolicy;
import ctrip.android.httpv2.converter.ICTHTTPConvertProvider;
import ctrip.android.httpv2.converter.ICTHTTPResponseDeserializePolicy;
import ctrip.android.httpv2.onroad.CTHTTPOnLoadHandler;
import ctrip.android.httpv2.params.CTHTTPParamsHelper;
import ctrip.android.httpv2.params.ICTHTTPParamsPolicy;
import ctrip.android.httpv2.params.ISOAGatewayConfig;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.FoundationLibConfig;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.UBTLogPrivateUtil;
import ctrip.foundation.util.UBTLogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The constructor is package-private, so instances are created only inside this package; every
 * field except the pool and the three helpers built in the constructor is filled in through
 * setters.
 */
public class CTHTTPClientExecutor {
    /**
     * Shared by every executor instance and read on pool threads during retries. When true, each
     * retry switches to the SOTP pipe with a fixed remainTimeout of 10 * 1000; when false, retries
     * go over HTTP.
     */
    private static volatile boolean sNeedProxyRequest = false;
    /**
     * Copied into RequestDetail.cacheConfig by generateRequestDetail when the request carries no
     * cache config of its own.
     */
    private CTHTTPClient.CacheConfig defaultCacheConfig;
    /**
     * Read directly by the key-based getCache, hasCache and removeCache, and used as the fallback
     * store for requests that set no cachePolicy.
     */
    private ICTHTTPCachePolicy defaultCachePolicy;
    /**
     * Used only when a request's pipeType is SOTP and checkSupported accepts it; cancelRequest
     * calls it unconditionally, so it must be set before any cancel.
     */
    private ICTSOTPSender sotpSender;
    /**
     * Default serializer/deserializer provider; serializeRequest uses it when the request has no
     * convertProvider of its own.
     */
    private ICTHTTPConvertProvider serializePolicy;
    /**
     * Core size 8 with an unbounded LinkedBlockingQueue: ThreadPoolExecutor only adds threads
     * beyond the core when the queue refuses a task, so the Integer.MAX_VALUE maximum is never
     * reached. At most eight submissions run the preparation stage at once and the rest wait in
     * the queue; the network call itself is asynchronous, which frees the thread quickly.
     */
    private ThreadPoolExecutor sendPoolExecutor = new ThreadPoolExecutor(8, Integer.MAX_VALUE, 500, TimeUnit.MILLISECONDS, new LinkedBlockingQueue(), new ThreadFactory() {
        public Thread newThread(@NonNull Runnable runnable) {
            return new Thread(runnable, "CTHTTPClientExecutor sendPoolExecutor");
        }
    });
    /**
     * Supplies common HTTP headers and the SOA "head" object, and receives SAuth updates from
     * successful SOA responses.
     */
    private ICTHTTPParamsPolicy paramsParser;
    /**
     * Only its subEnv is read, and generateUrl appends it only in the FAT environment.
     */
    private ISOAGatewayConfig gatewayConfig;
    /**
     * Receives each lifecycle event in order: start, start-execute, serialize, cache-fetched or
     * deserialize-end, success or error, SOA ack failure, and finish.
     */
    private CTHTTPEventManager httpEventManager;
    /**
     * Optional; when set it is handed the Timestamp of every deserialized SOA response bean.
     */
    private HttpConfig.ServerTimeHandler timeHandler;
    /**
     * Tracks in-flight requests so that an identical request waits for the first one's result
     * instead of going to the network.
     */
    private CTHTTPOnLoadHandler onLoadHandler;
    private CacheKeyProvider cacheEngine;

    /**
     * Null listeners are ignored.
     */
    void addEventListener(CTHTTPEventManager.CTHTTPEventListener listener) {
        if (listener != null) {
            httpEventManager.addCTHTTPEventListener(listener);
        }
    }

    CTHTTPClientExecutor() {
        // Lets idle core threads exit after the 500 ms keep-alive, so an idle executor holds no
        // threads.
        sendPoolExecutor.allowCoreThreadTimeOut(true);
        httpEventManager = new CTHTTPEventManager();
        onLoadHandler = new CTHTTPOnLoadHandler();
        cacheEngine = new CacheKeyProvider();
    }

    /**
     * Cancels by tag on all three fronts that can hold the request: the SOTP sender, the list of
     * callbacks waiting on an in-flight request, and the HTTP client.
     */
    void cancelRequest(String requestTag) {
        sotpSender.cancel(requestTag);
        onLoadHandler.cancelOnLoad(requestTag);
        CtripHTTPClientV2.getInstance().cancelRequest(requestTag);
    }

    void cancelRequest(final CTHTTPRequest request) {
        // A null request is ignored.
        if (request == null) return;
        cancelRequest(request.requestTag);
    }

    <V> CTHTTPResponse<V> getCache(String cacheKey, ICTHTTPResponseDeserializePolicy deserializePolicy, Class<V> clz) {
        // The key is wrapped with cacheKeyWrap(key, null), the same wrapping used by hasCache,
        // idOnRoad, removeCache and removeCacheIfNeed, so these methods address the same entries.
        // The lookup always uses defaultCachePolicy, even when the request that wrote the entry
        // used another policy.
        CTHTTPClient.CacheResponse cache = defaultCachePolicy.getCacheResponse(CacheKeyProvider.cacheKeyWrap(cacheKey, null));
        if (cache == null) return null;
        CTHTTPResponse response = new CTHTTPResponse<>();
        response.headers = cache.headers;
        response.fromCache = true;
        response.statusCode = cache.statusCode;
        response.headers = cache.headers;
        response.originData = cache.data;
        response.saveCacheTimestamp = cache.saveCacheTime;
        // Age of the entry in milliseconds; for example, an entry saved at 1000 and read at 4000
        // gives 3000.
        response.cachedTime = System.currentTimeMillis() - cache.saveCacheTime;
        try {
            // Only the first element of the deserializer's pair is kept. A failure is logged and
            // returns null, the same result as a missing entry.
            response.responseBean = deserializePolicy.deserializeResponse(cache.data, cache.headers, clz).first;
            return response;
        } catch (Exception e) {
            LogUtil.e("CTHTTPClient", "error when deserializeResponse for cache", e);
            return null;
        }
    }

    /**
     * Checks only that an entry exists without deserializing it, so true here does not guarantee
     * that getCache returns a response.
     */
    boolean hasCache(String cacheKey) {
        return defaultCachePolicy.getCacheResponse(CacheKeyProvider.cacheKeyWrap(cacheKey, null)) != null;
    }

    boolean idOnRoad(String cacheKey) {
        // Asks onLoadHandler whether a request under the wrapped key is currently in flight.
        return onLoadHandler.isOnLoad(CacheKeyProvider.cacheKeyWrap(cacheKey, null));
    }

    void removeCache(String cacheKey) {
        // Empty or null keys are ignored rather than passed to the cache policy.
        if (TextUtils.isEmpty(cacheKey)) return;
        defaultCachePolicy.removeCache(CacheKeyProvider.cacheKeyWrap(cacheKey, null));
    }

    <V> void sendRequest(final CTHTTPRequest request, final CTHTTPCallback<V> callback) {
        // Only the start event and timestamp happen on the caller's thread; all remaining work
        // runs on a pool thread, and the callback is later invoked from invokeSuccessCallback or
        // invokeFailedCallback, on the main thread when callbackToMainThread is set.
        final CTHTTPClient.RequestDetail requestDetail = new CTHTTPClient.RequestDetail();
        requestDetail.startTime = System.currentTimeMillis();
        httpEventManager.performRequestStart(request);
        sendPoolExecutor.submit(new Runnable() {
            @Override
            public void run() {
                requestDetail.startExecuteTime = System.currentTimeMillis();
                httpEventManager.performRequestStartExecute(request);
                try {
                    requestDetail.serializeStartTime = System.currentTimeMillis();
                    // Params are passed as null, so the GET query branch of generateUrl is skipped
                    // and only the FAT subEnv parameter can be added, for GET as well as POST.
                    requestDetail.url = generateUrl(request.getUrl(), null, request.getMethod());
                    // A request is treated as SOA when it is flagged so or when SOAHTTPUtil
                    // recognizes the generated URL; this decides encryption, the SOTP pipe and the
                    // "from" parameter in generateRequestDetail.
                    boolean isSOA = request != null && (request.isSOA || SOAHTTPUtil.isSOAUrl(requestDetail.url));
                    generateRequestDetail(request, requestDetail, isSOA);
                    requestDetail.serializeEndTime = System.currentTimeMillis();
                    httpEventManager.performRequestSerialize(requestDetail);
                    // The cache is read only when readCache is set; enableCache by itself only
                    // controls writing in cacheResponse.
                    boolean cacheFirst = requestDetail.cacheConfig != null && requestDetail.cacheConfig.readCache;
                    if (cacheFirst) {
                        // getCacheResponse also parses the entry, so a cached body that fails to
                        // deserialize or fails the SOA ack throws into the catch below and ends in
                        // the failure callback; it does not fall through to the network.
                        CTHTTPResponse<V> response = getCacheResponse(requestDetail);
                        if (response != null && requestDetail.cacheConfig != null && requestDetail.cachePolicy != null && requestDetail.cacheConfig.enableCache) {
                            // Drops the entry here when it is configured for a single use, before
                            // the result is delivered.
                            removeCacheIfNeed(requestDetail);
                            // Debug-only toast naming the URL, posted to the main thread because
                            // Toast needs a Looper thread.
                            if (LogUtil.toastLgEnable()) {
                                ThreadUtils.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(FoundationContextHolder.getContext(), requestDetail.url + "使用缓存", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                            // Returning here means no on-road registration and no network call for
                            // a cache hit.
                            invokeSuccessCallback(requestDetail, callback, request, response, null);
                            return;
                        }
                    }
                    // When requestOnLoad returns true, the callback stays with onLoadHandler and
                    // this thread stops. The waiting request is answered when the leading
                    // request's invokeSuccessCallback or invokeFailedCallback walks the waiting
                    // list.
                    boolean onRoad = onLoadHandler.requestOnLoad(requestDetail, callback);
                    if (onRoad) {
                        requestDetail.fromOnRoad = true;
                        return;
                    }

                    InnerHttpCallback innerHttpCallback = generateInnerHttpCallback(request, requestDetail, isSOA, callback);
                    // Wraps the delivery callback in the retry callback and starts the first
                    // attempt.
                    doRequestWithRetry(requestDetail, innerHttpCallback);
                } catch (Throwable e) {
                    e.printStackTrace();
                    invokeFailedCallback(requestDetail, callback, e, -1, null);
                }
            }
        });
    }

    void setDefaultCacheConfig(CTHTTPClient.CacheConfig defaultCacheConfig) {
        this.defaultCacheConfig = defaultCacheConfig;
    }

    void setDefaultCachePolicy(ICTHTTPCachePolicy defaultCachePolicy) {
        this.defaultCachePolicy = defaultCachePolicy;
    }

    void setDefaultSOTPSender(ICTSOTPSender sotpSender) {
        this.sotpSender = sotpSender;
    }

    void setDefaultSerializePolicy(ICTHTTPConvertProvider serializePolicy) {
        this.serializePolicy = serializePolicy;
    }

    void setGatewayConfig(ISOAGatewayConfig gatewayConfig) {
        this.gatewayConfig = gatewayConfig;
    }

    void setHTTPParamsPolicy(ICTHTTPParamsPolicy paramsParser) {
        this.paramsParser = paramsParser;
    }

    /**
     * Optional; parseResponse skips server-time handling when this is null.
     */
    void setServerTimeHandler(HttpConfig.ServerTimeHandler timeHandler) {
        this.timeHandler = timeHandler;
    }

    private void cacheResponse(CTHTTPClient.RequestDetail requestDetail, Map<String, String> headers, byte[] originData, int statusCode) {
        // Skips the write when caching is off, when there is no policy, or when the response being
        // parsed came from the cache; without the fromCache check, re-parsing a cached entry would
        // store it again with a fresh saveCacheTime.
        if (!requestDetail.cacheConfig.enableCache || requestDetail.cachePolicy == null || requestDetail.fromCache) return;
        CTHTTPClient.CacheResponse cacheResponse = new CTHTTPClient.CacheResponse();
        cacheResponse.data = originData;
        cacheResponse.headers = headers;
        cacheResponse.statusCode = statusCode;
        // The write time stored here is what getCache later subtracts from the current time to get
        // the entry's age.
        cacheResponse.saveCacheTime = System.currentTimeMillis();
        requestDetail.cachePolicy.cacheResponse(CacheKeyProvider.getCacheKey(requestDetail), requestDetail.cacheConfig, cacheResponse);
    }

    private boolean checkHTTPRetry(CTHTTPClient.RequestDetail requestDetail) {
        // Only says whether retrying is allowed; the attempt limit is checked against retryConfig
        // in doRequestWithRetry.
        return !requestDetail.disableRetry;
    }

    private boolean checkTCPRetry(Throwable throwable) {
        // Only a CTHTTPException with errorCode 7001 qualifies. This retry switches pipe without
        // counting against maxRetryCount and without checking disableRetry.
        return throwable != null && throwable instanceof CTHTTPException && ((CTHTTPException) throwable).errorCode == 7001;
    }

    /**
     * Adapts the OkHttp-level callbacks to InnerHttpCallback and starts an asynchronous call; the
     * tag is returned immediately, before any result.
     */
    private String doOKHttpRequest(final CTHTTPClient.RequestDetail requestDetail, final InnerHttpCallback callback) {
        CtripHTTPCallbackV2 okHttpCallback = new CtripHTTPCallbackV2() {
            @Override
            public void onFailure(CtripHttpFailure ctripHttpFailure) {
                // With no callback, results are dropped.
                if (callback == null) return;

                Exception exception = ctripHttpFailure == null ? null : ctripHttpFailure.getException();
                if (exception == null) exception = new Exception("Empty Exception");
                // Every transport failure is reported with code -120 and keeps the raw response
                // body, if any, on the exception.
                CTHTTPException httpException = new CTHTTPException(-120, exception.getMessage(), exception);
                httpException.setResponseRawBodyData(ctripHttpFailure != null ? ctripHttpFailure.getResponseRawBodyData() : null);
                callback.onError(httpException, null);
            }

            @Override
            public void onResponse(CtripHttpResponse ctripHttpResponse) throws IOException {
                if (callback == null) return;
                try {
                    if (ctripHttpResponse.getResponse() != null) {
                        okhttp3.Response response = ctripHttpResponse.getResponse();
                        // The body bytes come from decryptResponseIfNeed, so encrypted responses
                        // reach the parser already decrypted.
                        byte[] data = SOAHTTPUtil.decryptResponseIfNeed(response);
                        okhttp3.Headers okHeaders = response.headers();
                        Map<String, String> headers = new HashMap<>();
                        if (okHeaders != null) {
                            // Flattens the headers to one value per name; OkHttp's Headers.get
                            // returns the last value when a name repeats.
                            for (String name : okHeaders.names()) {
                                headers.put(name, okHeaders.get(name));
                            }
                        }
                        // Non-2xx responses still arrive here with success false; they are not
                        // retried, and parseResponse decides the outcome.
                        callback.onResponse(headers, response.isSuccessful(), response.code(), response.message(), data, null);
                    } else {
                        callback.onError(new Exception("Empty Response"), null);
                    }
                } catch (Exception e) {
                    callback.onError(e, null);
                }
            }
        };
        switch (requestDetail.method) {
            case POST:
                // remainTimeout is narrowed to int. POST sends the serialized body with its media
                // type and the per-request encryption flag.
                CtripHTTPClientV2.getInstance().asyncPostWithTimeout(requestDetail.url, requestDetail.bodyBytes, requestDetail.mediaType, okHttpCallback, (int) requestDetail.remainTimeout, requestDetail.httpHeaders, requestDetail.requestTag, false, requestDetail.enableEncrypt, false, requestDetail.skipAutoSetCookie);
                break;
            case GET:
                // GET sends no body, so the bodyBytes built by serializeRequest are not used on
                // this path.
                CtripHTTPClientV2.getInstance().asyncGetWithTimeout(requestDetail.url, null, okHttpCallback, (int) requestDetail.remainTimeout, requestDetail.httpHeaders, requestDetail.requestTag, false, false);
                break;
        }
        return requestDetail.requestTag;
    }

    private String doRequest(CTHTTPClient.RequestDetail requestDetail, InnerHttpCallback callback) {
        // HTTP goes straight to OkHttp. SOTP goes to the sender when it exists and accepts the
        // request; otherwise it falls back to HTTP. Any other pipe type returns "" and sends
        // nothing.
        CTHTTPClient.PipeType pipeType = requestDetail.pipeType;
        if (pipeType == CTHTTPClient.PipeType.HTTP) {
            return doOKHttpRequest(requestDetail, callback);
        } else if (pipeType == CTHTTPClient.PipeType.SOTP) {
            if (sotpSender != null && sotpSender.checkSupported(requestDetail)) {
                return sotpSender.send(requestDetail, callback);
            } else {
                // The fallback rewrites pipeType on the detail, so later stages and events see the
                // request as HTTP.
                requestDetail.pipeType = CTHTTPClient.PipeType.HTTP;
                return doOKHttpRequest(requestDetail, callback);
            }
        }
        return "";
    }

    private String doRequestWithRetry(final CTHTTPClient.RequestDetail requestDetail, final InnerHttpCallback callback) {
        // Guarantees a RetryConfig, so that config.maxRetryCount below can be read without a null
        // check.
        if (requestDetail.retryConfig == null) {
            requestDetail.retryConfig = new CTHTTPClient.RetryConfig();
        }
        return doRequest(requestDetail, new InnerHttpCallback() {

            // The same wrapper instance is passed back as this on every retry, so retryCount
            // accumulates across all attempts of one request.
            private int retryCount = 0;

            @Override
            public void onError(Throwable throwable, Map<String, String> headers) {
                // The pipe-switch retry returns before retryCount is incremented, so it does not
                // use up a counted retry.
                if (checkTCPRetry(throwable)) {
                    if (sNeedProxyRequest) {
                        requestDetail.pipeType = CTHTTPClient.PipeType.SOTP;
                        requestDetail.remainTimeout = 10 * 1000;
                    } else {
                        requestDetail.pipeType = CTHTTPClient.PipeType.HTTP;
                        // On the HTTP path the timeout is reset to the original request timeout.
                        requestDetail.remainTimeout = requestDetail.timeout;
                    }
                    doRequest(requestDetail, this);
                    return;
                }
                retryCount++;
                CTHTTPClient.RetryConfig config = requestDetail.retryConfig;
                // With maxRetryCount 1: the first error makes retryCount 1, 1 <= 1, so the request
                // retries; the second error makes it 2, 2 > 1, so the error is delivered. That is
                // at most maxRetryCount + 1 counted attempts.
                if (checkHTTPRetry(requestDetail) && retryCount <= config.maxRetryCount) {
                    try {
                        if (sNeedProxyRequest) {
                            requestDetail.pipeType = CTHTTPClient.PipeType.SOTP;
                            requestDetail.remainTimeout = 10 * 1000;
                        } else {
                            requestDetail.pipeType = CTHTTPClient.PipeType.HTTP;
                            // The increase is applied to the original timeout each time rather
                            // than accumulating; for example, 15000 + 5000 gives 20000 on every
                            // retry.
                            requestDetail.remainTimeout = requestDetail.timeout + config.increaseTimeOut;
                        }
                        // A non-positive timeout, for example from a negative increaseTimeOut,
                        // ends retrying with the original error.
                        if (requestDetail.remainTimeout <= 0) {
                            callback.onError(throwable, headers);
                        } else {
                            doRequest(requestDetail, this);
                        }
                    } catch (Exception e) {
                        callback.onError(throwable, headers);
                    }
                } else {
                    callback.onError(throwable, headers);
                }
            }

            @Override
            public void onResponse(Map<String, String> headers, boolean success, int statusCode, String statusCodeStr, byte[] data, Map<String, String> extra) {
                // Responses pass through unchanged, whatever their status; only errors trigger
                // retries.
                callback.onResponse(headers, success, statusCode, statusCodeStr, data, extra);
            }
        });
    }

    /**
     * Final stage of every network attempt: it reports the outcome to httpEventManager and
     * converts it into the delivery callback.
     */
    private InnerHttpCallback generateInnerHttpCallback(final CTHTTPRequest request, final CTHTTPClient.RequestDetail requestDetail, final boolean isSOA, final CTHTTPCallback callback) {
        return new InnerHttpCallback() {
            @Override
            public void onError(Throwable throwable, Map<String, String> headers) {
                httpEventManager.performRequestError(requestDetail, throwable);
                int statusCode = -1;
                // The status code can be recovered only from these two exception types; any other
                // error keeps -1.
                if (throwable != null && throwable instanceof SOAIOExceptionV2) {
                    if (((SOAIOExceptionV2) throwable).response != null) {
                        statusCode = ((SOAIOExceptionV2) throwable).response.code();
                    }
                } else if (throwable != null && throwable instanceof CTHTTPOverTcpException) {
                    statusCode = ((CTHTTPOverTcpException) throwable).getHttpStatusCode();
                }
                invokeFailedCallback(requestDetail, callback, throwable, statusCode, headers);
            }

            @Override
            public void onResponse(Map<String, String> headers, boolean success, int statusCode, String statusCodeStr, byte[] body, Map<String, String> extra) {
                httpEventManager.performRequestSuccess(requestDetail, success, statusCode, statusCodeStr, body);
                if (callback != null) {
                    try {
                        // parseResponse throws on deserialization failure and on SOA ack failure,
                        // and the catch turns those into failures that keep the HTTP status code.
                        CTHTTPResponse response = parseResponse(requestDetail, headers, success, statusCode, statusCodeStr, body);
                        //解析
                        response.fromCache = false;
                        invokeSuccessCallback(requestDetail, callback, request, response, extra);
                    } catch (Throwable e) {
                        httpEventManager.performRequestError(requestDetail, e);
                        invokeFailedCallback(requestDetail, callback, e, statusCode, extra);
                    }
                }
            }
        };
    }

    /**
     * Copies the request's settings into the detail. remainTimeout starts equal to timeout and is
     * changed only by retries. Exceptions are rethrown as CTHTTPException -105, while Errors
     * propagate unchanged to sendRequest's catch.
     */
    private void generateRequestDetail(CTHTTPRequest request, CTHTTPClient.RequestDetail requestDetail, boolean isSOA) throws
            Throwable {
        try {
            requestDetail.remainTimeout = requestDetail.timeout = request.timeout;
            requestDetail.method = request.method;
            requestDetail.retryConfig = request.retryConfig;
            requestDetail.responseClass = request.responseClass;
            requestDetail.isSOARequest = isSOA;
            requestDetail.requestTag = request.requestTag;
            requestDetail.extLogInfo = request.extInfo;
            requestDetail.enableRoad = request.enableRoad;
            requestDetail.skipAutoSetCookie = request.skipAutoSetCookie;
            requestDetail.cacheConfig = request.cacheConfig;
            if (requestDetail.cacheConfig == null) {
                requestDetail.cacheConfig = defaultCacheConfig;
            }
            requestDetail.cachePolicy = request.cachePolicy;
            if (requestDetail.cachePolicy == null) {
                requestDetail.cachePolicy = defaultCachePolicy;
            }
            requestDetail.isPreload = request.isPreload;
            requestDetail.useCommonHead = request.isUseCommonHead();
            requestDetail.traceIDV2 = request.traceIDV2;
            // Header precedence follows insertion order: cid first, then the common headers from
            // paramsParser, then the request's own headers overriding them, then the canary
            // header, which Env.isBaolei adds last so nothing overrides it.
            Map<String, String> headers = new HashMap<>();
            String cid = FoundationLibConfig.getBaseInfoProvider().getClientID();
            if (!"00000000000000000000".equals(cid)) {
                headers.put("cid", cid);
            }
            if (paramsParser.getHTTPHeaders() != null) {
                headers.putAll(paramsParser.getHTTPHeaders());
            }
            if (request.getHttpHeaders() != null) {
                headers.putAll(request.getHttpHeaders());
            }
            if (Env.isBaolei()) {
                headers.put("x-ctrip-canary-req", "1");
            }
            requestDetail.httpHeaders = headers;
            // Trace: disableRetry false keeps retries. disableRetry true keeps them only when the
            // request supplies a retryConfig. needRetry true always re-enables them; for example,
            // disableRetry true with a null retryConfig and needRetry true still retries.
            if (!request.disableRetry) {
                requestDetail.disableRetry = false;
            } else {
                requestDetail.disableRetry = request.retryConfig == null;
            }
            if (request.needRetry) {
                requestDetail.disableRetry = false;
            }
            if (isSOA) {
                requestDetail.enableEncrypt = request.enableEncrypt;
                // SOA requests use the SOTP pipe unless disableSOTPProxy is set; non-SOA requests
                // keep the pipeType the detail already has.
                if (!request.disableSOTPProxy) {
                    requestDetail.pipeType = CTHTTPClient.PipeType.SOTP;
                }
                requestDetail.from = request.from;
                requestDetail.useCommonHead = request.isUseCommonHead();
                if (requestDetail.isSOARequest) {
                    // Appends the request's from value to the URL through SOAHTTPUtil.
                    requestDetail.url = SOAHTTPUtil.appendFrom(requestDetail.url, requestDetail.from);
                }
                // When the HTTP/3 info provider selects this URL, the host text is swapped for
                // getQuicHost through String.replace, which substitutes every occurrence of that
                // text in the URL. The request is rebuilt with the new URL; a parse failure is
                // printed and the old URL kept.
                if (HttpConfig.getICronetRequestInfo() != null && HttpConfig.getICronetRequestInfo().goHttp3SOA(requestDetail.url)) {
                    try {
                        URL url = new URL(requestDetail.url);
                        request = request.url(requestDetail.url = requestDetail.url.replace(url.getHost(), HttpConfig.getICronetRequestInfo().getQuicHost()));
                        LogUtil.d("CronetRequest", "update http3 url:" + requestDetail.url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // A null mediaType on the request leaves the detail's existing value.
            if (request.mediaType != null) {
                requestDetail.mediaType = request.mediaType;
            }
            requestDetail.callbackToMainThread = request.callbackToMainThread;
            // Must run last, because serializeRequest reads useCommonHead and mediaType set above.
            serializeRequest(request, requestDetail);
        } catch (Exception e) {
            throw new CTHTTPException(-105, e.getMessage(), e);
        }
    }

    private String generateUrl(String url, Map<String, Object> params, CTHTTPRequest.HTTPMethod method) {
        String baseUrl = SOAHTTPUtil.generateUrl(url, true);
        if (method == CTHTTPRequest.HTTPMethod.GET && params != null) {
            Uri.Builder builder = Uri.parse(baseUrl).buildUpon();
            for (Map.Entry entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    builder.appendQueryParameter((String) entry.getKey(), entry.getValue().toString());
                }
            }
            baseUrl = builder.toString();
        } else if (gatewayConfig != null && Env.isFAT() && !TextUtils.isEmpty(gatewayConfig.getSubEnv())) {
            Uri.Builder builder = Uri.parse(baseUrl).buildUpon();
            builder.appendQueryParameter("subEnv", gatewayConfig.getSubEnv());
            baseUrl = builder.toString();
        }
        return baseUrl;
    }

    private CTHTTPResponse getCacheResponse(CTHTTPClient.RequestDetail requestDetail) throws Throwable {
        // Returns null unless caching is enabled and an entry exists under the key from
        // CacheKeyProvider.getCacheKey.
        if (requestDetail != null && requestDetail.cacheConfig != null && requestDetail.cacheConfig.enableCache) {
            if (requestDetail.cachePolicy == null) {
                requestDetail.cachePolicy = defaultCachePolicy;
            }
            String cacheKey = CacheKeyProvider.getCacheKey(requestDetail);
            CTHTTPClient.CacheResponse cacheResponse = requestDetail.cachePolicy.getCacheResponse(cacheKey);
            if (cacheResponse != null) {
                requestDetail.fromDisk = cacheResponse.fromDisk;
                // fromCache is set before parsing so that cacheResponse does not write the entry
                // back.
                requestDetail.fromCache = true;
                httpEventManager.performCacheFetched(requestDetail, cacheResponse);
                // Parsed exactly like a network response with the SOA ack check on, so a cached
                // ack failure throws rather than being served.
                CTHTTPResponse cthttpResponse = parseResponse(requestDetail, cacheResponse.headers, true, cacheResponse.statusCode, "OK", cacheResponse.data);
                cthttpResponse.fromCache = true;
                cthttpResponse.isCacheFromDisk = cacheResponse.fromDisk;
                cthttpResponse.saveCacheTimestamp = cacheResponse.saveCacheTime;
                // The age comes from the cache entry here, whereas getCache computes it from
                // saveCacheTime.
                cthttpResponse.cachedTime = cacheResponse.cachedTime;
                // Reports the cache hit as a success event, like a network response.
                httpEventManager.performRequestSuccess(requestDetail, true, cacheResponse.statusCode, "OK", cacheResponse.data);
                return cthttpResponse;
            }
        }
        return null;
    }

    private void invokeFailedCallback(final CTHTTPClient.RequestDetail requestDetail, final CTHTTPCallback callback, Throwable throwable, int statusCode, Map<String, String> extra) {
        //先处理其他等待结果
        if (!requestDetail.ignoreOnRoadCallback) {
            List<CTHTTPOnLoadHandler.OnLoadData> onLoadDataList = onLoadHandler.getOnLoadCallbacks(requestDetail);
            if (onLoadDataList != null) {
                for (CTHTTPOnLoadHandler.OnLoadData onLoadData : onLoadDataList) {
                    if (onLoadData.callback != null && onLoadData.callback != callback) {
                        CTHTTPClient.RequestDetail otherRequestDetail = onLoadData.requestDetail;
                        otherRequestDetail.fromOnRoad = true;
                        otherRequestDetail.ignoreOnRoadCallback = true;
                        invokeFailedCallback(otherRequestDetail, onLoadData.callback, throwable, statusCode, extra);
                    }
                }
            }
        }
        final CTHTTPError<Object> error = new CTHTTPError<>();
        error.fromOnRoad = requestDetail.fromOnRoad;
        error.exception = parseException(throwable);
        // -1 stands for no known status, so error.statusCode keeps its default in that case.
        if (statusCode != -1) {
            error.statusCode = statusCode;
        }
        // The finish event fires even when the callback is null or disabled.
        httpEventManager.performRequestFinish(requestDetail, false, statusCode, null, error, extra);
        if (callback != null && !requestDetail.disableCallback) {
            // Posts to the main thread only when the current thread is not already the main
            // looper; otherwise it calls the callback inline.
            if (requestDetail.callbackToMainThread && Looper.myLooper() != Looper.getMainLooper()) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(error);
                    }
                });
            } else {
                callback.onError(error);
            }
        }
    }

    private void invokeSuccessCallback(final CTHTTPClient.RequestDetail requestDetail, final CTHTTPCallback callback, final CTHTTPRequest request, final CTHTTPResponse response, final Map<String, String> extra) {
        //先处理其他等待结果
        if (!requestDetail.ignoreOnRoadCallback) {
            // Waiting callbacks are answered before this request's own callback, and the cache is
            // dropped first if it is meant to be used once.
            List<CTHTTPOnLoadHandler.OnLoadData> onLoadDataList = onLoadHandler.getOnLoadCallbacks(requestDetail);
            if (onLoadDataList != null && !onLoadDataList.isEmpty()) {
                removeCacheIfNeed(requestDetail);
                for (CTHTTPOnLoadHandler.OnLoadData onLoadData : onLoadDataList) {
                    if (onLoadData.callback != null && onLoadData.callback != callback) {
                        onLoadData.requestDetail.ignoreOnRoadCallback = true;
                        try {
                            // Waiters expecting the same response class get a copy; others get a
                            // fresh parse of originData. A failed parse fails only that waiter.
                            CTHTTPResponse response1 = requestDetail.getResponseClass() == onLoadData.requestDetail.getResponseClass() ? response.copy() : parseResponse(onLoadData.requestDetail, response.headers, true, response.statusCode, "OK", response.originData);
                            response1.fromOnRoad = true;
                            invokeSuccessCallback(onLoadData.requestDetail, onLoadData.callback, request, response1, extra);
                        } catch (Throwable e) {
                            invokeFailedCallback(onLoadData.requestDetail, onLoadData.callback, e, response.statusCode, extra);
                        }
                    }
                }
            }
        }
        // The finish event is reported before the user callback runs.
        httpEventManager.performRequestFinish(requestDetail, true, response.statusCode, response, null, extra);
        if (callback != null && !requestDetail.disableCallback) {
            final Runnable invokeCallback = new Runnable() {
                @Override
                public void run() {
                    // Exceptions thrown by the user's callback are caught, logged and sent as a
                    // custom error event, so they never reach the pool thread or the main looper.
                    try {
                        callback.onResponse(response);
                    } catch (Exception e) {
                        LogUtil.e("error when invoke http success callback:" + e.getMessage(), e);
                        UBTLogUtil.logCustomError("NetworkResponseError", "error when invoke http success callback:" + e.getMessage(), "56", ThreadUtils.getStackTraceString(e.getStackTrace()), null);
                    }
                }
            };
            if (requestDetail.callbackToMainThread && Looper.myLooper() != Looper.getMainLooper()) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        invokeCallback.run();
                    }
                });
            } else {
                invokeCallback.run();
            }
        }
    }

    /**
     * A null throwable becomes code -120, and a CTHTTPException passes through unchanged. Anything
     * else gets a code from parseHTTPExceptionToCode and the message "className:message".
     */
    private CTHTTPException parseException(Throwable throwable) {
        if (throwable == null) {
            return new CTHTTPException(-120, "parseException throwable is null", null);
        }
        if (throwable instanceof CTHTTPException) {
            return (CTHTTPException) throwable;
        }
        return new CTHTTPException(CTHTTPException.parseHTTPExceptionToCode(throwable), throwable.getClass().getName() + ":" + throwable.getMessage(), throwable);
    }

    @SuppressLint("NewApi")
    private CTHTTPResponse parseResponse(CTHTTPClient.RequestDetail requestDetail, Map<String, String> headers, boolean checkSOAAck, int statusCode, String statusCodeStr, byte[] data) throws Throwable {
        requestDetail.deserializeStartTime = System.currentTimeMillis();
        Pair responseBeanPair = null;
        Throwable throwable = null;
        int errorCode = -106;
        try {
            try {
                ICTHTTPResponseDeserializePolicy deserializePolicy = requestDetail.serializePolicy.deserializer(data, headers, requestDetail.responseClass);
                responseBeanPair = deserializePolicy.deserializeResponse(data, headers, requestDetail.responseClass);
                requestDetail.deserializeEndTime = System.currentTimeMillis();
                httpEventManager.performResponseDeserializeEnd(requestDetail, responseBeanPair.first, (CTSOAReponseBean) responseBeanPair.second);
            } catch (SOAHTTPUtil.OrgJsonException e) {
                Map<String, String> params = new HashMap<>();
                params.put("message", e.getMessage());
                params.put("url", requestDetail.url);
                params.put("data", new String(data));
                LogUtil.e("o_http_orgjson_parse_error:" + requestDetail.url);
                UBTLogPrivateUtil.logMonitor("o_http_orgjson_parse_error", 0f, params);
            }
        } catch (Throwable e) {
            // Any other deserialization failure is rethrown with code -106.
            throw new CTHTTPException(-106, e.getMessage(), e);
        }
        // The server time is handled before the ack check, so even a failing SOA response updates
        // it.
        if (responseBeanPair != null && responseBeanPair.second != null && timeHandler != null) {
            timeHandler.handleServerTime(((CTSOAReponseBean) responseBeanPair.second).Timestamp);
        }
        String errMsg = "Response Bean is null";
        if (checkSOAAck) {
            if (responseBeanPair == null || responseBeanPair.first == null) {
                errorCode = -106;
                errMsg = "Response Bean is null";
                throwable = new NullPointerException("Response Bean is null");
            } else if (responseBeanPair.second == null || ((CTSOAReponseBean) responseBeanPair.second).isSOASuccess()) {
                if (responseBeanPair.second != null) {
                    // The SAuth value from a successful SOA response is handed back to
                    // paramsParser.
                    paramsParser.updateSAuth(((CTSOAReponseBean) responseBeanPair.second).getSAuth());
                }
                CTHTTPResponse result = new CTHTTPResponse();
                result.statusCode = statusCode;
                result.headers = headers;
                result.originData = data;
                result.responseBean = responseBeanPair.first;
                //normal,cache and cache if
                cacheResponse(requestDetail, headers, data, statusCode);
                return result;
            } else {
                // An ack failure throws an SOAACKException carrying the SOA bean, with code -9002.
                errorCode = -9002;
                errMsg = "SOA ACK Failure";
                throwable = new SOAACKException("SOA ACK Failure", (CTSOAReponseBean) responseBeanPair.second);
                httpEventManager.performSOAAckFail(requestDetail, (CTSOAReponseBean) responseBeanPair.second);
            }
        } else {
            throwable = null;
            errorCode = 0;
            errMsg = statusCodeStr;
        }
        throw new CTHTTPException(errorCode, errMsg, throwable);
    }

    private void removeCacheIfNeed(CTHTTPClient.RequestDetail requestDetail) {
        // Removes by the configured cacheConfig.cacheKey, wrapped as in removeCache; the caller
        // must ensure cacheConfig and cachePolicy are non-null.
        if (requestDetail.cacheConfig.removeCacheWhenUsedOnce) {
            String cacheKey = CacheKeyProvider.cacheKeyWrap(requestDetail.cacheConfig.cacheKey, null);
            requestDetail.cachePolicy.removeCache(cacheKey);
        }
    }

    private void serializeRequest(CTHTTPRequest request, CTHTTPClient.RequestDetail requestDetail) throws Throwable {
        // A raw byte[] body turns the common head off, so the bytes go to the serializer untouched
        // instead of being merged into a map.
        if (request.bodyData != null && request.bodyData.getClass() == byte[].class) {
            requestDetail.useCommonHead = false;
        }
        if (request.convertProvider == null) {
            requestDetail.serializePolicy = serializePolicy;
        } else {
            requestDetail.serializePolicy = request.convertProvider;
        }
        // With the common head, the body becomes the request's parsed params plus a "head" object
        // from paramsParser (or a new empty one) whose "extension" is set to the request's SOA
        // extensions.
        if (requestDetail.useCommonHead) {
            Map<String, Object> map = new HashMap<>();
            Map<String, Object> modParams = CTHTTPParamsHelper.parseParams(request);
            if (modParams != null) {
                map.putAll(modParams);
            }
            JSONObject head = paramsParser.getSOAHead();
            if (head == null) {
                head = new JSONObject();
            }
            head.put("extension", request.getSoaExtensions());
            map.put("head", head);
            requestDetail.bodyBytes = requestDetail.serializePolicy.serializer(map, requestDetail.mediaType)
                    .serializeRequest(map, requestDetail.mediaType);
        } else {
            requestDetail.bodyBytes = requestDetail.serializePolicy.serializer(request.bodyData, requestDetail.mediaType)
                    .serializeRequest(request.bodyData, requestDetail.mediaType);
        }
    }

    /**
     * Static and volatile: the change applies to every executor and is seen by pool threads at
     * their next retry decision.
     */
    public static void setNeedProxyRequest(boolean needProxyRequest) {
        sNeedProxyRequest = needProxyRequest;
    }
}
