/*
 * Sends HTTP requests through one shared OkHttpClient: asynchronous GET, POST and binary upload,
 * each limited by a per-request timeout, plus a blocking POST. Each builder filters the URL, adds
 * headers (caller, cookie, custom, page-tracking, device id and, for POST, a body signature),
 * creates a Call and wraps the caller's callback in a CallbackWithTimeout, which registers a
 * RequestSaveBean in requestsHashMap. The interceptor starts that request's timeout timer when the
 * call actually runs. Whichever of timeout, failure or response comes first removes the bean and
 * reports to the caller on a background thread, logging metrics through logHTTPRequestMetrics. The
 * SSL pinning factory is read only when the singleton is built, so it must be set before the first
 * getInstance call.
 */
package ctrip.android.http;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.CookieManager;

import ctrip.android.httpv2.CTHTTPException;
import ctrip.android.httpv2.CTHTTPMetricModel;
import ctrip.business.OverSeaSupportManager;
import ctrip.foundation.FoundationLibConfig;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.sign.BaseSign;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogPrivateUtil;
import ctrip.foundation.util.UBTLogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Singleton reached through getInstance; static setters change behaviour for every request sent
 * after they are called, while instance settings such as blocking apply to this one client.
 */
public class CtripHTTPClientV2 {

    @ProguardKeep
    public static class RequestSaveBean {
        public Message message;
        public OkHandler mOkHandler;
        public int time;
        public long startTime;
        public long inqueueTime;
    }


    /**
     * Keyed by the Request object built for each call; the interceptor and callbacks find the bean
     * through chain.request() and call.request(), which give that same object back. Entries are
     * added in wrapCallbackWithTimeout and removed on the first failure or response. The map is
     * shared by caller threads, OkHttp dispatcher threads and background threads, hence the
     * concurrent map.
     */
    private static Map<Request, RequestSaveBean> requestsHashMap = new ConcurrentHashMap<>();

    //是否自动设置cookie
    private static boolean autoSetCookie = false;

    /**
     * When non-empty, replaces the User-Agent header on GET requests built by asyncGetWithTimeout;
     * the POST paths do not use it.
     */
    private static String defaultUserAgent = null;

    /** parse 后的MediaType */
    public static final MediaType MediaType_JSON = MediaType.parse("application/json;charset=utf-8");

    /** 默认超时时间 15s */
    public static final int kDefaultTimeout = 15000;
    /** 超时最大 120s */
    public static final int kMaxTimeout = 120000;
    /** 超时最小 5s */
    public static final int kMinTimeout = 5000;

    /** Debug 固化到代码里面 */
    static boolean debugMode = false;

    /**
     * Built once in the constructor. Its connect, read and write timeouts are all the 120 s
     * maximum, so a per-request limit chosen by formatTimeout (5 to 120 s) comes from the Handler
     * message rather than from OkHttp.
     */
    private OkHttpClient okClient;

    /**
     * When true, every async request whose URL is not exactly in blockWhiteList fails with code
     * -122 and is never enqueued.
     */
    private boolean blockAllRequest = false;
    private List<String> blockWhiteList = new ArrayList<>();

    /**
     * Its looper runs every OkHandler, so all timeout messages are handled on this one thread; it
     * is started by the constructor.
     */
    private static final CtripHTTPThread sharedThread = new CtripHTTPThread("CtripHTTPClient");

    /**
     * Responses with any of these four status codes are passed to the anti-bot policy before the
     * success or failure handling runs.
     */
    public static final int RESPONSE_CODE_432 = 432;
    public static final int RESPONSE_CODE_431 = 431;
    public static final int RESPONSE_CODE_430 = 430;
    public static final int RESPONSE_CODE_429 = 429;

    /**
     * Receives the triggering status code as a decimal string, e.g. "429".
     */
    public interface CtripHttpAntiBotPolicy {
        void antiBot(String statueCode);
    }

    /**
     * May stay null, in which case those status codes are handled like any other response.
     */
    private static CtripHttpAntiBotPolicy ctripHttpAntiBotPolicy;

    public static void setCtripHttpAntiBotPolicy(CtripHttpAntiBotPolicy antiBotPolicy) {
        ctripHttpAntiBotPolicy = antiBotPolicy;
    }

    /**
     * Read only inside the constructor, so setting it after the singleton exists has no effect on
     * okClient.
     */
    private static SSLPinningFactory mSSLPinningFactory;
    /**
     * 设置SSLPinning
     * @param factory
     */
    public static void setSSLPinningFactory(SSLPinningFactory factory) {
        mSSLPinningFactory = factory;
    }

    public static SSLPinningFactory getSSLPinningFactory() {
        return mSSLPinningFactory;
    }

    private CtripHTTPClientV2() {
        okhttp3.OkHttpClient.Builder okClientBuilder = new OkHttpClient.Builder();
        okClientBuilder.connectTimeout(kMaxTimeout, TimeUnit.MILLISECONDS);
        // 设置读取超时时间
        okClientBuilder.readTimeout(kMaxTimeout, TimeUnit.MILLISECONDS);
        // 设置写入超时时间
        okClientBuilder.writeTimeout(kMaxTimeout, TimeUnit.MILLISECONDS);
        //connectionPool 连接数 5个
        okClientBuilder.connectionPool(new ConnectionPool(5, 60 * 1000, TimeUnit.MILLISECONDS));

        // Runs when the dispatcher actually executes the call, so time spent queued does not count
        // toward the timeout. It stamps startTime and posts the bean's delayed message; for a 3000
        // ms request, formatTimeout made bean.time 15000, so the timeout fires 15 s after
        // execution starts.
        okClientBuilder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                RequestSaveBean bean = requestsHashMap.get(request);
                if (bean != null) {
                    bean.startTime = System.currentTimeMillis();
                    bean.mOkHandler.sendMessageDelayed(bean.message, bean.time);
                }

                // Exceptions other than IOException are rethrown as IOException with the message
                // prefixed "Other Exception:", so an async call reports them through
                // Callback.onFailure like a network error.
                try {
                    Response resp = chain.proceed(request);
                    return resp;

                } catch (IOException e) {
                    throw e;
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new IOException("Other Exception:" + e.getMessage());
                }
            }
        });


        if (debugMode) {
            LogUtil.e("canShowLog https ignore open");
            // 创建一个不验证证书链的证书信任管理器。
            try {
                final SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, new TrustManager[]{mTrustManager}, null);
                okClientBuilder.sslSocketFactory(sslContext.getSocketFactory());
                okClientBuilder.hostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        return true;
                    }
                });
            } catch (Exception e) {
                //ingore
            }
        }

        //SSLPinning 提供OkHttp证书校验服务
        if (mSSLPinningFactory != null) {
            okClientBuilder.sslSocketFactory(mSSLPinningFactory.provideSSLSocketFactory(),
                    mSSLPinningFactory.provideTrustManager())
                    .addInterceptor(mSSLPinningFactory.provideInterceptor());
        }

        okClient = okClientBuilder.build();

        // Starts the shared thread only if it has never been started; the lock and state check
        // keep a second construction from calling start twice.
        synchronized (sharedThread) {
            if (sharedThread.getState() == Thread.State.NEW) {
                try {
                    sharedThread.start();
                } catch (IllegalThreadStateException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * 轻写https 忽略证书校验可以用这个
     */
    X509TrustManager mTrustManager = new X509TrustManager() {
        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            try {
                chain[0].checkValidity();
            } catch (Exception e) {
                LogUtil.e("checkServerTrusted", "-------Certificate not valid or trusted----=" + e.getMessage());
                throw new CertificateException("Certificate not valid or trusted.");
            }
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {

        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    };

    /**
     * The instance is created on the first getInstance call, and class initialization ensures the
     * constructor runs once.
     */
    private static class SingletonHolder {
        private static final CtripHTTPClientV2 INSTANCE = new CtripHTTPClientV2();
    }

    public static CtripHTTPClientV2 getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private String filterUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }

        url = updateOverSeaUrl(url);
        if (url.contains("restapi/soa2") && url.trim().startsWith("http://")) {
            url = url.replace("http://", "https://");
        }
        return url;
    }

    /**
     * Out-of-range values are reset to the default, not clamped: 3000 and 200000 both become
     * 15000, while 30000 stays 30000. With ignoreTimeoutLimit the value passes through unchanged.
     */
    private int formatTimeout(int timeout, boolean ignoreTimeoutLimit) {
        if ( ignoreTimeoutLimit ) {
            return timeout;
        }
        if (timeout < kMinTimeout || timeout > kMaxTimeout) {
            timeout = kDefaultTimeout;
        }
        return timeout;
    }

    /**
     * 取消网络请求
     *
     */
    public void cancelRequest(final String tag) {

        if (TextUtils.isEmpty(tag) || null == okClient) {
            return;
        }

        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                cancelCallsWithTag(tag);
            }
        });

    }

    /**
     * Cancel all http call by tag
     *
     * @param tag request tag
     */
    private void cancelCallsWithTag(Object tag) {
        if (tag == null) {
            return;
        }

        if (null == okClient) {
            return;
        }
        Request hold = null;
        boolean hit_inQueen = false;
        boolean hit_inRunning = false;

        //Seems that is the most possible way to protect multi thread safety
        synchronized (okClient.dispatcher().getClass()) {
            for (Call call : okClient.dispatcher().queuedCalls()) {
                if (tag.equals(call.request().tag())) {
                    hold = call.request();
                    call.cancel();
                    hit_inQueen = true;
                }
            }
            for (Call call : okClient.dispatcher().runningCalls()) {
                if (tag.equals(call.request().tag())) {
                    hold = call.request();
                    call.cancel();
                    hit_inRunning = true;
                }
            }
        }
        // The "CtripHttpCancelRequest" flag makes logHTTPRequestMetrics build a cancel model
        // instead of a success, since the error code passed here is empty.
        HashMap<String, String> ext = new HashMap<>();
        ext.put("CtripHttpCancelRequest", "1");
        ext.put("cancel_inQueen", hit_inQueen ? "1" : "0");
        ext.put("cancel_inRunning", hit_inRunning ? "1" : "0");
        logHTTPRequestMetrics(hold, null, "", "", ext, 0, false, false);

    }

    /**
     * Get request tag
     * @param url  url
     * @return request tag
     */
    public String getRequestTagByURL(String url) {
        String urlPath = "--";
        if (!TextUtils.isEmpty(url)) {
            urlPath = Uri.parse(url).buildUpon().build().getPath();
        }
        return "RequestTag:" + urlPath + ":" + System.currentTimeMillis() + "_";
    }

    /**
     * Add request url to the block white list
     * @param url
     */
    public void addRequestUrlToBlockWhiteList(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (!blockWhiteList.contains(url)) {
                blockWhiteList.add(url);
            }
        }
    }

    /**
     * Block all requests whose url is not in the block white list
     * @param blockAllRequest
     */
    public void setBlockAllRequest(boolean blockAllRequest) {
        this.blockAllRequest = blockAllRequest;
    }

    /**
     * Check block white list
     * @param path
     * @return whether the request is blocked
     */
    private boolean bloackRequest(String path) {
        if (TextUtils.isEmpty(path)) {
            return true;
        }

        if (blockWhiteList != null && blockWhiteList.size() > 0) {
            if (blockWhiteList.contains(path)) {
                return false;
            }
        }
        return true;
    }


    /**
     * One handler per request, on the shared thread's looper; its only message is the delayed
     * timeout posted by the interceptor.
     */
    private static class OkHandler extends Handler {
        public Request request;
        public Call call;

        OkHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Reports the timeout (code -109) before cancelling the call. At that point
            // call.isCanceled() is still false, so the callback goes on to notify the caller. The
            // later OkHttp failure for the cancelled call then returns early, so the caller does
            // not get a second report.
            CallbackWithTimeout nc = (CallbackWithTimeout) (msg.obj);
            nc.onFailure(call, new IOException(new CTHTTPException(-109,
                    "网络请求超时,超过设定timeout(-110)", null)));
            if (call != null) {
                call.cancel();
            }
        }
    }


    /**
     * Static and optional; notified with the request URL after each success or failure. Exceptions
     * it throws are caught and logged so they cannot break delivery.
     */
    private static HttpResponseObserver httpResponseObserver;

    public static void setHttpResponseObserver(HttpResponseObserver observer) {
        httpResponseObserver = observer;
    }

    public interface HttpResponseObserver{
        void onSuccess(String url);
        void onFailed(String url, Exception e);
    }

    /**
     * Same as the full overload, with the timeout limited by formatTimeout.
     */
    private CallbackWithTimeout wrapCallbackWithTimeout(final Call call, final Request request, final CtripHTTPCallbackV2 responseCallback,
                                                        final int timeout, final boolean isFromCRN, final boolean needMetrics) {
        return wrapCallbackWithTimeout(call, request, responseCallback, timeout, isFromCRN, needMetrics, false);
    }

    /**
     * Wraps the callback so that a timeout message fails the request once the limit has passed.
     * @param call
     * @param request
     * @param responseCallback
     * @param timeout
     * @param isFromCRN
     * @param needMetrics
     * @param ignoreTimeoutLimit use the timeout as given, without limiting it
     * @return
     */
    private CallbackWithTimeout wrapCallbackWithTimeout(final Call call, final Request request, final CtripHTTPCallbackV2 responseCallback,
                                                        final int timeout, final boolean isFromCRN, final boolean needMetrics,
                                                        boolean ignoreTimeoutLimit) {
        // Returns null when there is no call or request, and then no bean is registered.
        if (null == call || null == request) {
            return null;
        }

        // Start time for metrics when no bean is found for the call.
        final long startWrapTime = System.currentTimeMillis();

        final OkHandler handler = new OkHandler(sharedThread.getLooper());
        handler.request = request;
        handler.call = call;

        // what = 0 and obj = the wrapper itself, so removeMessages(0, this) in either callback
        // removes exactly this request's pending timeout.
        Message m1 = Message.obtain();
        m1.what = 0;

        final CallbackWithTimeout nc = new CallbackWithTimeout() {

            @Override
            public void onFailure(final Call call, final IOException e) {

                // Stops the pending timeout so a failure already being handled is not reported
                // again as a timeout.
                handler.removeMessages(0, this);

                // The bean is read before removal so its startTime can still be used for the
                // metric after the entry is gone.
                RequestSaveBean bean = requestsHashMap.get(call.request());
                synchronized (CtripHTTPClientV2.class) {
                    requestsHashMap.remove(call.request());
                }

                // Cancelled calls, whether by cancelRequest or by the timeout handler after it
                // reported, end here without any callback.
                if (call.isCanceled())
                    return;

                ThreadUtils.runOnBackgroundThread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            if (null != httpResponseObserver) {
                                httpResponseObserver.onFailed(call.request().url().toString(), e);
                            }
                        }catch (Exception ex) {
                            LogUtil.e("error when do http failed callbacl");
                        }

                        // Once a timeout has been reported, later failures still reach the
                        // observer but not the metrics or the caller.
                        if (mTimeout) {
                            return;
                        }

                        // Only a -109 cause (the timeout from OkHandler) sets the flag, and only
                        // after the check above, so the timeout report itself still gets through.
                        if (e.getCause() != null && e.getCause() instanceof CTHTTPException) {
                            if (((CTHTTPException) e.getCause()).errorCode == -109) {
                                mTimeout = true;
                            }
                        }
                        // alog failure
                        if (needMetrics) {
                            // The failure code comes from
                            // CTHTTPException.parseHTTPExceptionToCode, and the start time is the
                            // interceptor's stamp when a bean was found.
                            logHTTPRequestMetrics(request, null, "" + CTHTTPException.parseHTTPExceptionToCode(e)
                                    , (e != null) ? e.getMessage() : "NO Exception",
                                    null, (null != bean) ? bean.startTime : startWrapTime, isFromCRN, false);
                        }

                        try {
                            if (responseCallback != null) {
                                // The caller receives the call and the exception; any exception
                                // its callback throws is printed and dropped.
                                CtripHttpFailure errFailure = new CtripHttpFailure();
                                errFailure.setCall(call);
                                errFailure.setException(e);
                                responseCallback.onFailure(errFailure);
                            }
                        } catch (Exception ignored) {
                            ignored.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onResponse(final Call call, final Response response) throws IOException {

                // Runs on an OkHttp dispatcher thread; removing the timeout message first keeps a
                // late timeout from reporting a request that already answered.
                handler.removeMessages(0, this);

                if (call.isCanceled())
                    return;

                if (mTimeout) {
                    return;
                }

                LogUtil.e("CtripHttpV2", "Response : " + response.toString());

                final int statusCode = response.code();
                // Runs for any of the four anti-bot codes before the success check, so the caller
                // still gets a failure for these non-2xx responses.
                if (statusCode == RESPONSE_CODE_432 || statusCode == RESPONSE_CODE_431 || statusCode == RESPONSE_CODE_430 ||
                        statusCode == RESPONSE_CODE_429) {
                    if (ctripHttpAntiBotPolicy != null) {
                        ctripHttpAntiBotPolicy.antiBot(String.valueOf(statusCode));
                    }
                }

                final RequestSaveBean bean = requestsHashMap.get(call.request());
                synchronized (CtripHTTPClientV2.class) {
                    requestsHashMap.remove(call.request());
                }

                // Success means a 2xx status. Only this branch honours needMetrics; non-2xx
                // responses are always logged with code -107.
                if (response != null && response.isSuccessful()) {
                    if (needMetrics) {
                        logHTTPRequestMetrics(request, response, null, null, null,
                                (null != bean) ? bean.startTime : startWrapTime, isFromCRN, false);
                    }
                    // success callback
                    if (responseCallback != null) {
                        final CtripHttpResponse successResponse = new CtripHttpResponse();
                        successResponse.setCall(call);
                        successResponse.setResponse(response);
                        // The caller's callback runs on a background thread, so the observer below
                        // may be notified before the caller sees the response.
                        ThreadUtils.runOnBackgroundThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    responseCallback.onResponse(successResponse);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    }

                    try {
                        if (null != httpResponseObserver) {
                            httpResponseObserver.onSuccess(call.request().url().toString());
                        }
                    }catch (Exception e) {
                        LogUtil.e("error when do http success callbacl");
                    }

                } else {
                    // alog error -107
                    logHTTPRequestMetrics(request, response, "-107", "", null,
                            (null != bean) ? bean.startTime : startWrapTime, isFromCRN, false);

                    // The failure keeps the server's reason phrase when present, otherwise "HTTP
                    // Response Error".
                    final CtripHttpFailure errFailure = new CtripHttpFailure();
                    errFailure.setCall(call);
                    String msg = "HTTP Response Error";
                    if (null != response) {
                        if (!TextUtils.isEmpty(response.message())) {
                            msg = response.message();
                        }

                        // The body is read fully here, on the dispatcher thread, so the caller can
                        // inspect the raw error payload after the response is gone.
                        if (null != response.body()) {
                            byte[] data = response.body().bytes();
                            errFailure.setResponseRawBodyData(data);
                        }
                    }
                    errFailure.setException(new SOAIOExceptionV2(msg, response));
                    ThreadUtils.runOnBackgroundThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (responseCallback != null) {
                                    responseCallback.onFailure(errFailure);
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    });

                    try {
                        if (null != httpResponseObserver) {
                            httpResponseObserver.onFailed(call.request().url().toString(), errFailure.getException());
                        }
                    }catch (Exception e) {
                        LogUtil.e("error when do http success callbacl");
                    }
                }
            }
        };
        // The bean is stored before the wrapper is returned, and callers enqueue only afterwards,
        // so the interceptor always finds the bean when the call starts.
        m1.obj = nc;
        RequestSaveBean bean = new RequestSaveBean();
        bean.message = m1;
        bean.time = formatTimeout(timeout, ignoreTimeoutLimit);
        bean.mOkHandler = handler;
        bean.inqueueTime = System.currentTimeMillis();
        requestsHashMap.put(request, bean);

        return nc;
    }

    /**
     * Base callback whose mTimeout flag belongs to one request's wrapper and marks that its
     * timeout has already been reported.
     */
    private static class CallbackWithTimeout implements okhttp3.Callback {

        protected boolean mTimeout = false;

        @Override
        public void onFailure(Call call, IOException e) {

        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {

        }
    }

    /**
     * GET Method
     * @param url request url
     * @param params map
     * @param responseCallback
     * @return requestTag
     */
    public String asyncGet(String url, Map<String, Object> params, CtripHTTPCallbackV2 responseCallback) {
        return asyncGet(url, params, responseCallback, kDefaultTimeout);
    }

    public String asyncGet(String url, Map<String, Object> params, CtripHTTPCallbackV2 responseCallback, int timeout) {
        return asyncGet(url, params, responseCallback, timeout, null);
    }

    /**
     * Forwards needMetrics = false and isFromCRN = true.
     */
    public String asyncGet(String url, Map<String, Object> params, CtripHTTPCallbackV2 responseCallback, int timeout, Map<String, String> header) {
        return asyncGet(url, params, responseCallback, timeout, header, false, true);
    }

    public String asyncGet(String url, Map<String, Object> params, CtripHTTPCallbackV2 responseCallback, int timeout, Map<String, String> header,
                           boolean needMetrics, boolean isFromCRN) {
        // Query values are stringified, and null values become "": {a=1, b=null} is sent as
        // "a=1&b=".
        Map<String, String> paramsToSend = new HashMap<>();
        if (params != null && !params.isEmpty()) {
            for (String key : params.keySet()) {
                Object value = params.get(key);
                paramsToSend.put(key, value == null ? "" : value.toString());
            }
        }
        return asyncGetWithTimeout(url, paramsToSend, responseCallback, timeout, header,
                "", isFromCRN, needMetrics);
    }

    public String asyncGetWithTimeout(String url, Map<String, String> params, CtripHTTPCallbackV2 responseCallback, int timeout) {
        return asyncGetWithTimeout(url, params, responseCallback, timeout, null);
    }

    public String asyncGetWithTimeout(String url, Map<String, String> params, CtripHTTPCallbackV2
            responseCallback, int timeout, Map<String, String> headMap) {
        // Empty tag means one is generated; isFromCRN = true, needMetrics = false.
        return asyncGetWithTimeout(url, params, responseCallback, timeout, headMap, "", true, false);
    }

    public String asyncGetWithTimeout(String url, Map<String, String> params, CtripHTTPCallbackV2
            responseCallback, int timeout, Map<String, String> headMap, String tag,
                                      boolean isFromCRN, boolean needMetrics) {
        // appendQueryParameter encodes each key and value; the parameters are appended after any
        // query already in the URL.
        Uri.Builder URIBuilder = Uri.parse(filterUrl(url)).buildUpon();
        if (params != null) {
            for (String key : params.keySet()) {
                String value = params.get(key);
                URIBuilder.appendQueryParameter(key, value);
            }
        }
        String requestUrl = URIBuilder.build().toString();

        if (TextUtils.isEmpty(tag)) {
            tag = getRequestTagByURL(requestUrl);
        }


        // Headers are set in this order: caller headers, cookie, User-Agent, custom and page
        // headers, then DUID. Each header() call replaces an earlier value with the same name, so
        // later sources win.
        okhttp3.Request.Builder reqBuilder = new okhttp3.Request.Builder().url(requestUrl).get().tag(tag);
        if (headMap != null) {
            for (String key : headMap.keySet()) {
                reqBuilder = reqBuilder.header(key, headMap.get(key));
            }
        }


        try {
            if (autoSetCookie) {
                // The cookie is looked up with the URL as passed in, before filtering and before
                // query parameters are added.
                String cookie = CookieManager.getInstance().getCookie(url);
                if (cookie != null) {
                    reqBuilder.header("cookie",cookie);
                }
            }
        } catch (Exception ex) {
            // A CookieManager failure is reported as a dev trace and the request still goes out
            // without a cookie.
            Map<String, String> trace = new HashMap<>();
            trace.put("url", url);
            UBTLogUtil.logDevTrace("httpclientv2_cookie_error", trace);
            ex.printStackTrace();
        }

        if (!TextUtils.isEmpty(defaultUserAgent)) {
            // Removing first makes sure only one User-Agent value is sent.
            reqBuilder.removeHeader("User-Agent").addHeader("User-Agent", defaultUserAgent);
        }

        // 设置自定义header属性
        reqBuilder = addCustomerHeaderInBuilder(reqBuilder);

        //添加DUID
        String duid = FoundationLibConfig.getBaseInfoProvider().getDUID();
        if (!TextUtils.isEmpty(duid)) {
            reqBuilder.header("DUID", duid);
        }

        okhttp3.Request request = reqBuilder.build();
        final Call call = okClient.newCall(request);

        CallbackWithTimeout responseCallbackWithTimeout = wrapCallbackWithTimeout(call, request, responseCallback, timeout, isFromCRN, needMetrics);
        // A blocked request never reaches OkHttp: the wrapper's onFailure removes its bean and
        // delivers -122 to the caller on a background thread.
        if (blockAllRequest && bloackRequest(requestUrl)) {
            responseCallbackWithTimeout.onFailure(call, new IOException(new
                    CTHTTPException(-122, "网络请求禁用(-122)", null)));
        } else {
            call.enqueue(responseCallbackWithTimeout);
        }
        return tag;
    }


    /**
     * Uses the 15 s default timeout.
     */
    public String asyncPost(String url, String params, CtripHTTPCallbackV2 responseCallback) {
        return asyncPostWithTimeout(url, params, responseCallback, kDefaultTimeout);
    }

    public String asyncPostWithTimeout(String url, String params, CtripHTTPCallbackV2 responseCallback, int timeout) {
        return asyncPostWithTimeout(url, params, responseCallback, timeout, null);
    }

    public String asyncPostWithTimeout(String url, String params, CtripHTTPCallbackV2 responseCallback, int timeout, Map<String, String> headers) {
        return asyncPostWithTimeout(url, params, responseCallback, timeout, headers, false);
    }

    /**
     * Forwards encryptRequest = false and needMetrics = true.
     */
    public String asyncPostWithTimeout(String url, String params, CtripHTTPCallbackV2 responseCallback, int timeout, Map<String, String> headers, boolean isFromCRN) {
        return asyncPostWithTimeout(url, params, responseCallback, timeout, headers, isFromCRN, false, true);
    }


    public String asyncPost(String url, String params, CtripHTTPCallbackV2
            responseCallback, int timeout, Map<String, String> headers,
                            boolean isFromCRN, boolean encryptRequest, boolean needMetrics) {
        return asyncPostWithTimeout(url, params, responseCallback, timeout, headers, isFromCRN, encryptRequest, needMetrics);

    }


    public String asyncPostWithTimeout(String url, String params, CtripHTTPCallbackV2 responseCallback,
                                       int timeout, Map<String, String> headers, boolean isFromCRN,
                                       boolean encryptRequest, boolean needMetrics) {
        // The string is sent as UTF-8 JSON; null or empty params send an empty body with the JSON
        // media type.
        if (!TextUtils.isEmpty(params)) {
            byte[] paramsBytes = new byte[0];
            try {
                paramsBytes = params.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                new RuntimeException("Error when getJSOn bytes" + e.getMessage(), e);
            }

            return asyncPostWithTimeout(url, paramsBytes, MediaType_JSON, responseCallback, timeout, headers, "", isFromCRN, encryptRequest,
                    needMetrics, false);
        }
        return asyncPostWithTimeout(url, new byte[0], MediaType_JSON, responseCallback, timeout, headers, "", isFromCRN, encryptRequest,
                needMetrics, false);
    }

    /**
     * Main POST builder. Returns the tag at once; the result arrives through the callback.
     * Encryption failures are thrown to the caller as RuntimeException before any request is sent.
     */
    public String asyncPostWithTimeout(String url, byte[] data, MediaType mediaType, CtripHTTPCallbackV2 responseCallback,
                                       int timeout, Map<String, String> headers, String tag, boolean isFromCRN,
                                       boolean encryptRequest, boolean needMetrics, boolean skipCookie) {
        LogUtil.d("asyncPostWithTimeout", ";url:" + url);
        url = filterUrl(url);
        if (TextUtils.isEmpty(tag)) {
            tag = getRequestTagByURL(url);
        }

        okhttp3.Request.Builder reqBuilder = new Request.Builder().url(url).tag(tag);

        byte[] bodyData = data;
        if (encryptRequest) {
            try {
                bodyData = SOAHTTPUtil.encryptRequestIfNeed(headers, data, url);
            } catch (IOException e) {
                throw new RuntimeException("Error when encryptRequestIfNeed:" + e.getMessage(), e);
            }
        }

        // A "Content-Type" entry in headers replaces mediaType for the body. The name must match
        // exactly, because TextUtils.equals is case-sensitive.
        RequestBody requestBody = RequestBody.create(mediaType, bodyData);
        if (headers != null) {
            for (String key : headers.keySet()) {
                // 以header中的Content-Type为准
                if (TextUtils.equals("Content-Type", key)) {
                    requestBody = RequestBody.create(MediaType.parse(headers.get(key)), bodyData);
                }
                reqBuilder.header(key, headers.get(key));
            }
        }

        if (!skipCookie) {
            try {
                if (autoSetCookie) {
                    String cookie = CookieManager.getInstance().getCookie(url);
                    if (!TextUtils.isEmpty(cookie)) {
                        reqBuilder.header("cookie", cookie);
                    }
                }
            } catch (Exception ex) {
                Map<String, String> trace = new HashMap<>();
                trace.put("url", url);
                UBTLogUtil.logDevTrace("httpclientv2_cookie_error", trace);
                ex.printStackTrace();
            }
        }

        //添加DUID
        String duid = FoundationLibConfig.getBaseInfoProvider().getDUID();
        if (!TextUtils.isEmpty(duid)) {
            reqBuilder.header("DUID", duid);
        }

        // 对body签名
        if (bodyData != null) {
            long startTime = System.currentTimeMillis();
            String md5 = StringUtil.getMD5(bodyData).toLowerCase(Locale.ENGLISH);
            String signStr = BaseSign.simpleSign(md5);
            LogUtil.d("BaseSign Network http", "md5:" + md5 + ";signStr:" + signStr + ";url:" + url + ", cost:"
                    + (System.currentTimeMillis() - startTime));
            reqBuilder.header("x-payload-source", signStr);
        }

        // Both privacy flags are always sent, as "1" or "0".
        reqBuilder.header("x-ctx-personal-recommend",
                FoundationLibConfig.getBaseInfoProvider().getPersonRecommendConfig() ? "1" : "0");
        reqBuilder.header("x-ctx-privacyRestrictedMode",
                FoundationLibConfig.getBaseInfoProvider().getPrivacyRestrictedMode() ? "1" : "0");

        // Custom and page headers are applied after everything above, so they override any caller
        // header with the same name.
        okhttp3.Request request = addCustomerHeaderInBuilder(reqBuilder).post(requestBody).build();
        final Call call = okClient.newCall(request);

        CallbackWithTimeout responseCallbackWithTimeout = wrapCallbackWithTimeout(call, request, responseCallback, timeout, isFromCRN, needMetrics);
        if (blockAllRequest && bloackRequest(url)) {
            responseCallbackWithTimeout.onFailure(call, new IOException(new
                    CTHTTPException(-122, "网络请求被禁用(-122)", null)));
        } else {
            call.enqueue(responseCallbackWithTimeout);
        }
        return tag;
    }

    // post方式上传二进制文件
    public String asyncPostWithMediaContent(String url, MediaType mediaType, byte[] data, int offset, int byteCount, HashMap<String, String> headMap, CtripHTTPCallbackV2 responseCallback, int timeout) {
        return asyncPostWithMediaContent(url, mediaType, data, offset, byteCount, headMap, responseCallback, null, timeout);
    }

    /**
     * Sends data[offset, offset + byteCount) as the body. No cookie, DUID or signature headers are
     * added. The timeout is used as given (ignoreTimeoutLimit = true), so 300000 ms stays 300000,
     * while OkHttp's own 120 s connect, read and write limits still apply. Metrics are always
     * logged and isFromCRN is false.
     */
    public String asyncPostWithMediaContent(String url, MediaType mediaType, byte[] data, int offset, int byteCount, HashMap<String, String> headMap, CtripHTTPCallbackV2 listener, ProgressRequestListener progressRequestListener, int timeout) {
        RequestBody requestBody = RequestBody.create(mediaType, data, offset, byteCount);
        // Wrapping reports upload progress to the listener as the body is written.
        if (progressRequestListener != null) {
            requestBody = new ProgressRequestBody(requestBody, progressRequestListener);
        }
        url = filterUrl(url);
        String tag = getRequestTagByURL(url);
        okhttp3.Request.Builder reqBuilder = new Request.Builder().url(url).tag(tag).post(requestBody);
        if (headMap != null) {
            for (Map.Entry<String, String> entry : headMap.entrySet()) {
                reqBuilder.header(entry.getKey(), entry.getValue());
            }
        }

        reqBuilder = addCustomerHeaderInBuilder(reqBuilder);
        okhttp3.Request request = reqBuilder.build();

        final Call call = okClient.newCall(request);
        CallbackWithTimeout hs = wrapCallbackWithTimeout(call, request, listener, timeout, false, true,
                        true);

        if (blockAllRequest && bloackRequest(url)) {
            hs.onFailure(call, new IOException(new CTHTTPException(-122, "网络请求禁用(-122)",
                    null)));
        } else {
            call.enqueue(hs);
        }
        return tag;
    }

    @SuppressWarnings("deprecation")
    private  Request.Builder addCustomerHeaderInBuilder(Request.Builder inBuilder) {
        Request.Builder outBuilder = inBuilder;
        Map<String, String> customeerHeader = HttpConfig.getCustomerHttpHeader();
        if (customeerHeader == null) {
            customeerHeader = new HashMap<>();
        }

        customeerHeader.putAll(addHeaderUBTInfo());

        if (!customeerHeader.isEmpty() && outBuilder != null) {
            Set<String> keys = customeerHeader.keySet();
            for (String key : keys) {
                if (!TextUtils.isEmpty(key)) {
                    String header = customeerHeader.get(key);
                    outBuilder.header(key, header);
                }
            }
        }


        return outBuilder;
    }

    /**
     * Adds the four x-ctx-ubt headers only when current page info is present; otherwise returns an
     * empty map.
     */
    private Map<String, String> addHeaderUBTInfo() {
        Map headers = new HashMap<>();
        Map pageInfo = UBTLogPrivateUtil.getCurrentPageInfo();
        if (pageInfo != null && pageInfo.size() > 0) {
            headers.put("x-ctx-ubt-vid", pageInfo.get("vid"));
            headers.put("x-ctx-ubt-pageid", pageInfo.get("page"));
            headers.put("x-ctx-ubt-sid", pageInfo.get("sid"));
            headers.put("x-ctx-ubt-pvid", pageInfo.get("pvid"));
        }
        return headers;
    }

    /**
     * 同步接口
     * @param url url
     * @param params String型，暂用来发送json
     * @return response, or null on failure
     */
    public Response syncPost(String url, String params) {
        return syncPostWithTimeout(url, params, kDefaultTimeout);
    }

    /**
     * Has no tag, timeout message, block check or metrics. The timeout is not passed through
     * formatTimeout and changes only the connect timeout of a client derived from okClient, which
     * keeps its connection pool and dispatcher. Any IOException yields null.
     */
    public Response syncPostWithTimeout(String url, String params, int timeout) {
        RequestBody requestBody = RequestBody.create(MediaType_JSON, params);
        Request hs;
        url = filterUrl(url);

        hs = new Request.Builder().url(url).post(requestBody).build();
        hs = addCustomerHeaderInBuilder(hs.newBuilder()).build();

        final Call call = okClient.newBuilder().connectTimeout(timeout, TimeUnit.MILLISECONDS).build().newCall(hs);

        try {
            return call.execute();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

    }


    //////////OkClient
    public OkHttpClient getOkHttpClient() {
        return okClient;
    }


    /**
     * Applies to GET requests built after the call.
     */
    public static void setDefaultUserAgent(String agent) {
        defaultUserAgent = agent;
    }

    /**
     * Applies to requests built after the call; cookies come from the WebView CookieManager.
     */
    public static void setAutoSetCookie(boolean autoSet) {
        autoSetCookie = autoSet;
    }


    /**
     * @param url url
     * @return 使用海外环境时替换为海外域名的url
     */
    private String updateOverSeaUrl(String url) {
        try {
            if (OverSeaSupportManager.getInstance().isUsingOverSeaUrl()) {
                if (url.contains("://m.ctrip.com")) {
                    url = url.replaceFirst("://m.ctrip.com", "://m.trip.com");
                } else if (url.contains("://sec-m.ctrip.com")) {
                    url = url.replaceFirst("://sec-m.ctrip.com", "://m.trip.com");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }


    // 记录Http请求日志
    public static void logHTTPRequestMetrics(
            Request request, Response httpRsp, String errorCode,
            String errMsg, HashMap<String, String> dic, long starttime, boolean isFromCRN, boolean bypassSampling) {
        if (null == request) {
            //empty request
            return;
        }

        long request_data_length = -1;
        long response_data_length = -1;
        try {
            request_data_length = request.body().contentLength();
        } catch (Exception e) {

        }

        String responceCode = "";
        if (null == httpRsp) {
            // 连接失败
            responceCode = "";
        } else {
            responceCode = responceCode + httpRsp.code();
        }

        try {
            response_data_length = httpRsp.body().contentLength();
        } catch (final Exception ignored) {
        }

        // Trace header


        HashMap<String, String> exts = dic;
        // A map passed in is filled with the trace headers and kept as the model's extInfo.
        if (null == exts) {
            exts = new HashMap<>();
        }

        // Copies three server trace headers into the extra info when present, so a metric can be
        // matched to the server-side records.
        if (null != httpRsp && null != httpRsp.headers()) {
            String trace_id = httpRsp.headers().get("CLOGGING_TRACE_ID");
            String rootMessageId = httpRsp.headers().get("RootMessageId");
            String gatewayTime = httpRsp.headers().get("x-service-call");
            if (null != trace_id) {
                exts.put("CLOGGING_TRACE_ID", trace_id);
            }

            if (null != rootMessageId) {
                exts.put("RootMessageId",rootMessageId);
            }
            if (null != gatewayTime) {
                exts.put("gatewayTime", gatewayTime);
            }
        }

        CTHTTPMetricModel model;

        if (null != exts && "1".equals(exts.get("CtripHttpCancelRequest"))) {
            model = CTHTTPMetricModel.cancel(request.url().toString(), request.method(), null, responceCode,
                    request_data_length, response_data_length, errorCode, errMsg, bypassSampling, starttime);
        } else {
            if (StringUtil.isEmpty(errorCode)) {
                model = CTHTTPMetricModel.success(request.url().toString(), request.method(), null, responceCode,
                        request_data_length, response_data_length, bypassSampling, starttime);
            } else {
                model = CTHTTPMetricModel.fail(request.url().toString(), request.method(), null, responceCode,
                        request_data_length, response_data_length, errorCode, errMsg, bypassSampling, starttime);
            }
        }
        // "crn" marks requests sent with isFromCRN; all others get an empty string.
        model.fromCode = isFromCRN ? "crn" : "";
        model.extInfo = exts;
        SOAHTTPUtil.logHTTPMetrics(model);
    }

    /**
     * Delegates to SOABodyHeadHelper and returns an org.json object.
     */
    public static JSONObject buildRequestHead(HashMap<String, Object> paramDic) {
        return SOABodyHeadHelper.buildRequestHead(paramDic);
    }

    /**
     * Same delegation, returning the fastjson object type.
     */
    public static com.alibaba.fastjson.JSONObject buildRequestHeadForFastjson(Map<String, Object> paramDic) {
        return SOABodyHeadHelper.buildRequestHeadForFastjson(paramDic);
    }


}
