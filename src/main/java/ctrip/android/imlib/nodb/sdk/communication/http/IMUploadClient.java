/*
 * Sends asynchronous GET, JSON POST and file-upload requests through one OkHttp client, and
 * reports each outcome to a CtripHTTPCallbackV2 on a background thread and to an optional
 * process-wide observer. Every request gets a wrapper callback from wrapCallbackWithTimeout, which
 * stores a delayed timeout message in the static request map. The interceptor posts that message
 * when the call actually starts, and the shared looper thread delivers it as a failure if no
 * response arrives first. Video uploads run one at a time: extra ones wait in uploadList, and
 * uploadNext starts the next when one finishes. Each send returns a tag that cancelRequest uses to
 * cancel matching calls.
 */
package ctrip.android.imlib.nodb.sdk.communication.http;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.webkit.CookieManager;

import ctrip.android.http.CtripHTTPCallbackV2;
import ctrip.android.http.CtripHTTPThread;
import ctrip.android.http.CtripHttpFailure;
import ctrip.android.http.CtripHttpResponse;
import ctrip.android.http.SOAIOExceptionV2;
import ctrip.android.imlib.nodb.sdk.IMSDK;
import ctrip.android.imlib.nodb.sdk.support.CtripFileUploader;
import ctrip.android.imlib.nodb.sdk.utils.LogUtils;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class IMUploadClient {

    /**
     * These four status codes are only logged by onResponse; they still take the ordinary failure
     * path because none of them is a 2xx code.
     */
    public static final int RESPONSE_CODE_429 = 429;
    public static final int RESPONSE_CODE_430 = 430;
    public static final int RESPONSE_CODE_431 = 431;
    public static final int RESPONSE_CODE_432 = 432;
    /**
     * Largest byte range sent in one upload request: 30 MiB, i.e. 31457280 bytes. A larger file is
     * sent as a Content-Range slice that starts at the caller's offset.
     */
    protected static final int MAX_PART_SIZE = 30 * 1024 * 1024;
    /**
     * Limit checked against atomicCurrentUploadingCount; with a value of 1, a video upload that
     * arrives while another is running waits in uploadList.
     */
    protected static final int MAX_VIDEO_UPLOAD_COUNT_IN_PARALLEL = 1;
    /**
     * Milliseconds. formatTimeout replaces any timeout below kMinTimeout with kDefaultTimeout.
     */
    protected static final int kDefaultTimeout = 30 * 1000;
    protected static final int kMinTimeout = 5 * 1000;
    protected static final int kMaxTimeout = 360 * 1000;
    /**
     * One shared instance that OkHandler passes to onFailure. onFailure recognises a timeout by
     * equality with this exact object and then sets mTimeout.
     */
    private static final IOException timeoutException = new IOException("网络请求超时,超过设定timeout(-110)");
    /**
     * Thread whose looper runs every OkHandler, so the timeout messages of all instances are
     * delivered on it.
     */
    private static final CtripHTTPThread sharedThread = new CtripHTTPThread("CtripHTTPClient");
    private static IMUploadClient instance;
    /**
     * Shared by all instances. It maps each pending Request to its timeout bookkeeping:
     * wrapCallbackWithTimeout fills it, the interceptor reads it, and both callbacks clear it.
     */
    private static HashMap<Request, RequestSaveBean> requestsHashMap = new HashMap<>();//请求缓存池
    /**
     * Process-wide listener set through setHttpResponseObserver and notified of the outcome of
     * every request of every instance.
     */
    private static HttpResponseObserver httpResponseObserver;
    /**
     * Video uploads waiting for a free slot, served first in, first out by uploadNext and guarded
     * by this instance's monitor.
     */
    private final LinkedList<VideoRequestInfo> uploadList = new LinkedList<>();
    /**
     * Number of video uploads counted as in flight. It rises when one is enqueued and falls in
     * uploadNext when a video-typed call completes.
     */
    private final AtomicInteger atomicCurrentUploadingCount = new AtomicInteger(0);
    protected OkHttpClient okClient;
    /**
     * Installed only in test builds. It accepts a server chain as long as its first certificate is
     * within its validity dates, and it checks neither issuers nor client chains.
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
     * Builds one OkHttp client per instance and makes sure the shared looper thread is running,
     * because OkHandler needs its looper.
     */
    protected IMUploadClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Connect, read and write timeouts are all 360 s, so any per-request timeout below that
        // fires first through OkHandler.
        builder.connectTimeout(360000, TimeUnit.MILLISECONDS);
        builder.readTimeout(360000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(360000, TimeUnit.MILLISECONDS);
        // Keeps up to 6 idle connections, each for 360 s.
        builder.connectionPool(new ConnectionPool(6, 360000, TimeUnit.MILLISECONDS));
        // Application interceptor, so it runs once, when the call is dispatched. The timeout clock
        // therefore starts at dispatch rather than at enqueue, and a call canceled while still
        // queued never schedules its message.
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                RequestSaveBean remove = requestsHashMap.get(chain.request());
                if (remove != null) {
                    remove.startTime = System.currentTimeMillis();
                    // Posts the timeout message after the clamped delay, for example 30000 ms. A
                    // response or failure removes it first with removeMessages(0, callback),
                    // because the message's obj is that callback.
                    remove.mOkHandler.sendMessageDelayed(remove.message, remove.time);
                }
                return chain.proceed(chain.request());
            }
        });

        if (IMSDK.isTest()) { // 测试环境的，需要跳过服务器证书验证
            try {
                SSLContext sslcontext = SSLContext.getInstance("TLS");
                sslcontext.init(null, new TrustManager[]{mTrustManager}, null);
                // 使用SSLSocketFactory代理
                SSLSocketFactory ssl = sslcontext.getSocketFactory();
                builder.sslSocketFactory(ssl);

                builder.hostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        return true;
                    }
                });

            } catch (Exception e) {

            }
        }
        // An exception while preparing the test TLS setup is swallowed; if it occurs before
        // sslSocketFactory is applied, the client keeps OkHttp's default TLS settings.
        okClient = builder.build();
        // A thread can be started only once. Later instances see it already running and skip this,
        // and a second start racing with the first is caught as IllegalThreadStateException.
        Thread.State state = sharedThread.getState();
        if (state == Thread.State.NEW) {
            try {
                sharedThread.start();
            } catch (IllegalThreadStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cancels every queued and running call whose request tag equals the given tag. Tags are built
     * from path plus milliseconds, so two requests to one path in the same millisecond share a tag
     * and are canceled together.
     */
    private void cancelCallsWithTag(Object tag) {
        if (tag == null) {
            return;
        }
        if (okClient == null) {
            return;
        }
        // Locks on the dispatcher's Class object, so cancellations from all instances are
        // serialised against each other.
        synchronized (okClient.dispatcher().getClass()) {
            for (Call call : okClient.dispatcher().queuedCalls()) {
                if (tag.equals(call.request().tag())) {
                    call.cancel();
                }
            }

            for (Call call : okClient.dispatcher().runningCalls()) {
                if (tag.equals(call.request().tag())) {
                    call.cancel();
                }
            }
        }
    }

    private String filterUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        if (url.contains("restapi/soa2") && url.trim().startsWith("http://")) {
            url = url.replace("http://", "https://");
        }
        return url;
    }

    /**
     * Lazily creates one shared client on the first call. getNew builds an independent client
     * instead, though both share the static looper thread, request map and observer.
     */
    public static IMUploadClient getInstance() {
        if (instance == null) {
            instance = new IMUploadClient();
        }
        return instance;
    }

    public static IMUploadClient getNew() {
        return new IMUploadClient();
    }

    /**
     * Builds the cancel tag as RequestTag:<path>:<current millis>, for example
     * RequestTag:/upload/file:1700000000000. An empty URL gives the path --.
     */
    private String getRequestTagByURL(String url) {
        StringBuffer sb = new StringBuffer();
        sb.append("RequestTag:");
        String path = "--";
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url).buildUpon().build();
            path = uri.getPath();
        }
        sb.append(path).append(":").append(System.currentTimeMillis());
        return sb.toString();
    }

    /**
     * Splits a /restapi/soa2 URL into service and method codes. /restapi/soa2/12345/json/getFoo
     * and /restapi/soa2/12345/getFoo.json both give (12345, getFoo). Otherwise the method is the
     * URL text after the first occurrence of the service code, minus the query, so
     * .../soa2/12345/users/7?x=1 gives (12345, /users/7). Other paths yield null, and so do too
     * few segments, which throw and are logged.
     */
    private Pair<String, String> parseSOACode(String url) {
        try {
            Uri uri = Uri.parse(url);
            if (uri.getPath().startsWith("/restapi/soa2")) {
                List<String> pathSegments = uri.getPathSegments();
                String serviceCode = pathSegments.get(2);
                String methodCode;
                if (pathSegments.get(3).equals("json")) {
                    methodCode = pathSegments.get(4);
                } else if (pathSegments.get(3).contains(".json")) {//新的第三方服务restapi/soa2/ctrip_code/method_name.json；
                    methodCode = pathSegments.get(3).replace(".json", "");
                } else { //针对一个restfull接口
                    methodCode = url.substring(url.indexOf(serviceCode) + serviceCode.length(), url.length());
                    if (!TextUtils.isEmpty(methodCode) && methodCode.contains("?")) {
                        methodCode = methodCode.substring(0, methodCode.indexOf("?"));
                    }
                }
                if (TextUtils.isEmpty(serviceCode) || TextUtils.isEmpty(methodCode)) {
                    return null;
                }
                return new Pair<>(serviceCode, methodCode);
            }
        } catch (Exception e) {
            LogUtil.e("error when parse soa code", e.getMessage(), e);
        }
        return null;
    }

    /**
     * Replaces the single static observer shared by all instances; passing null stops
     * notifications.
     */
    public static void setHttpResponseObserver(HttpResponseObserver httpResponseObserver1) {
        httpResponseObserver = httpResponseObserver1;
    }

    /**
     * Called once from each completion callback. Only video media types touch the counter: it is
     * decremented, and if a slot is free and videos are waiting, the head is dequeued and the
     * counter raised again. Example: the count is 1, one upload finishes and the count drops to 0,
     * two are waiting, so the count goes back to 1 and one starts. Synchronized on this, the same
     * monitor asyncPostWithMediaContent holds while it checks and queues.
     */
    private synchronized void uploadNext(MediaType mediaType) {
        if (mediaType != null && mediaType.toString().startsWith("video")) {
            int after = atomicCurrentUploadingCount.decrementAndGet();
            if (uploadList.size() > 0 && after < MAX_VIDEO_UPLOAD_COUNT_IN_PARALLEL) {
                atomicCurrentUploadingCount.incrementAndGet();
                VideoRequestInfo firstVideoRequestInfo = uploadList.pop();
                Request request = firstVideoRequestInfo.request;
                Call call = okClient.newCall(request);
                call.enqueue(wrapCallbackWithTimeout(call, request, firstVideoRequestInfo.callback, firstVideoRequestInfo.timeout, false));
            }
        }
    }

    /**
     * Creates the callback passed to enqueue, together with its timeout plumbing: an OkHandler on
     * the shared looper, a message whose obj is the callback, and a RequestSaveBean stored in
     * requestsHashMap under the request. The message is not posted here; the interceptor posts it
     * when the call starts. Returns null when call or request is null.
     */
    private CallbackWithTimeout wrapCallbackWithTimeout(Call targetCall, Request request, final CtripHTTPCallbackV2 responseCallback, int timeout, final boolean flag) {
        if (targetCall == null || request == null) {
            return null;
        }
        final OkHandler handler = new OkHandler(sharedThread.getLooper());
        handler.request = request;
        handler.call = targetCall;


        RequestBody body = request.body();
        // Captured so that uploadNext can recognise video uploads. GET requests have no body and
        // pass null, which uploadNext ignores.
        final MediaType mediaType = body != null ? body.contentType() : null;


        Message message = Message.obtain();
        // what 0 is the code both callbacks pass to removeMessages(0, this).
        message.what = 0;

        CallbackWithTimeout callbackWithTimeout = new CallbackWithTimeout() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                // Frees a video slot before anything else, including the canceled return below, so
                // a canceled upload still lets the next one start.
                uploadNext(mediaType);
                handler.removeMessages(0, this);
                // When OkHandler times a call out, it runs this method before canceling, so that
                // pass gets through. OkHttp's later failure for the now canceled call stops here,
                // so the caller is not told twice.
                if (call.isCanceled()) {
                    return;
                }
                RequestSaveBean remove = requestsHashMap.get(call.request());
                synchronized (IMUploadClient.class) {
                    requestsHashMap.remove(call.request());
                }
                try {
                    if (httpResponseObserver != null) {
                        httpResponseObserver.onFailed(call.request().url().toString(), e);
                    }
                } catch (Exception ee) {
                    LogUtil.e("error when do http failed callbacl");
                }
                // mTimeout stays false until a timeout occurs; once it is set, later failures skip
                // the caller's callback. The check compares against the shared timeoutException by
                // identity.
                if (!mTimeout) {
                    if (timeoutException.equals(e)) {
                        mTimeout = true;
                    }
                    // The caller's callback always runs on a background thread, not on OkHttp's
                    // thread or the timeout looper.
                    ThreadUtils.runOnBackgroundThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (responseCallback != null) {
                                    CtripHttpFailure httpFailure = new CtripHttpFailure();
                                    httpFailure.setCall(call);
                                    httpFailure.setException(e);
                                    responseCallback.onFailure(httpFailure);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The timeout message is removed before any other work, so it cannot fire once a
                // response has arrived.
                handler.removeMessages(0, this);
                uploadNext(mediaType);
                if (call.isCanceled()) {
                    return;
                }
                // A response that arrives after the timeout has already reported a failure is
                // dropped.
                if (mTimeout)
                    return;
                LogUtil.e("CtripHttpV2", "Response : " + response.toString());
                int code = response.code();
                if (code == RESPONSE_CODE_431
                        || code == RESPONSE_CODE_432
                        || code == RESPONSE_CODE_430
                        || code == RESPONSE_CODE_429) {
                    LogUtil.e("CtripHttpV2", "Response code : " + code);
                }
                RequestSaveBean remove = requestsHashMap.get(call.request());
                synchronized (IMUploadClient.class) {
                    requestsHashMap.remove(call.request());
                }
                // Only 2xx counts as success. Any other code, including 429 to 432, becomes a
                // CtripHttpFailure carrying an SOAIOExceptionV2 that wraps the response.
                if (response != null && response.isSuccessful()) {
                    if (responseCallback != null) {
                        // The response is handed over as it is; this method neither reads nor
                        // closes its body.
                        final CtripHttpResponse httpResponse = new CtripHttpResponse();
                        httpResponse.setCall(call);
                        httpResponse.setResponse(response);
                        ThreadUtils.runOnBackgroundThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    responseCallback.onResponse(httpResponse);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    // The observer is notified on OkHttp's callback thread, possibly before the
                    // background callback runs.
                    try {
                        if (httpResponseObserver != null) {
                            httpResponseObserver.onSuccess(call.request().url().toString());
                        }
                    } catch (Exception e) {
                        LogUtil.e("error when do http success callbacl");
                    }
                } else {
                    final CtripHttpFailure failure = new CtripHttpFailure();
                    failure.setCall(call);
                    failure.setException(new SOAIOExceptionV2("Http Response error", response));
                    ThreadUtils.runOnBackgroundThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (responseCallback != null) {
                                    responseCallback.onFailure(failure);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    try {
                        if (httpResponseObserver != null) {
                            httpResponseObserver.onFailed(call.request().url().toString(), failure.getException());
                        }
                    } catch (Exception e) {
                        LogUtil.e("error when do http success callbacl");
                    }
                }
            }
        };
        // Set once the callback exists, because the message must carry it both for OkHandler and
        // for removeMessages.
        message.obj = callbackWithTimeout;
        RequestSaveBean saveBean = new RequestSaveBean();
        saveBean.message = message;
        // time holds the clamped timeout in ms: for example, 0 becomes 30000, while 60000 stays
        // 60000.
        saveBean.time = formatTimeout(timeout);
        saveBean.mOkHandler = handler;
        saveBean.inqueueTime = System.currentTimeMillis();
        // This method runs as the argument to enqueue, so the entry exists before the interceptor
        // looks it up; without the entry, no timeout would be scheduled.
        requestsHashMap.put(request, saveBean);
        return callbackWithTimeout;
    }

    /**
     * 异步get请求
     */
    public String asyncGet(String url, Map<String, Object> param,
                           final CtripHTTPCallbackV2 responseCallback, int timeout, Map<String, String> refHead) {
        // Converts every parameter value with toString, turning null values into the empty string,
        // then sends through asyncGetWithTimeout and returns the tag for cancelRequest.
        Map<String, String> params = new HashMap<String, String>();

        if (param != null && !param.isEmpty()) {
            for (String key : param.keySet()) {
                Object o = param.get(key);
                String value = "";
                if (o != null)
                    value = o.toString();
                params.put(key, value);
            }
        }

        return asyncGetWithTimeout(url, params, responseCallback, timeout, refHead);
    }

    /**
     * Base type for the wrappers, so OkHandler can call onFailure on whichever callback it finds
     * in the message. There is one wrapper per call, so mTimeout is per request.
     */
    private static class CallbackWithTimeout implements okhttp3.Callback {
        protected boolean mTimeout = false;

        @Override
        public void onFailure(final Call call, final IOException e) {
        }

        @Override
        public void onResponse(Call call, final Response response) throws IOException {
        }
    }

    /**
     * Listener for the outcome of every request of every instance. It is called on OkHttp's
     * callback thread or on the timeout looper, and its exceptions are caught and logged.
     */
    public interface HttpResponseObserver {
        void onSuccess(String url);

        void onFailed(String url, Exception e);
    }

    /**
     * Holds everything needed to enqueue a waiting video upload later. timeout is kept raw and is
     * clamped when uploadNext wraps it.
     */
    private static class VideoRequestInfo {
        CtripHTTPCallbackV2 callback;
        Request request;
        int timeout;


        public VideoRequestInfo(CtripHTTPCallbackV2 callback, Request request, int timeout) {
            this.callback = callback;
            this.request = request;
            this.timeout = timeout;
        }
    }

    /**
     * One handler per request, on the shared looper. request is stored, but only call is used when
     * the timeout fires.
     */
    private static class OkHandler extends Handler {

        public Request request;
        public Call call;

        OkHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            final CallbackWithTimeout callbackWithTimeout = (CallbackWithTimeout) msg.obj;
            callbackWithTimeout.onFailure(call, timeoutException);
            if (call != null) {
                call.cancel();
            }
        }
    }

    /**
     * Per-request timeout bookkeeping kept in requestsHashMap. inqueueTime is set when the wrapper
     * is made and startTime when the interceptor runs, both in epoch ms; time is the delay in ms.
     */
    public static class RequestSaveBean {
        public OkHandler mOkHandler;
        public int time;
        public Message message;
        public long inqueueTime;
        public long startTime;
    }


    /**
     * Delegates to the six-argument form with bRequestParamEncoding set to false.
     */
    public String asyncGetWithTimeout(String url, Map<String, String> param,
                                      final CtripHTTPCallbackV2 responseCallback, int timeout, Map<String, String> refHead) {
        return asyncGetWithTimeout(url, param, responseCallback, timeout, refHead, false);
    }

    /**
     * Uploads a file, or a 30 MiB slice of it, and returns the cancel tag; a video upload is
     * queued while the video slot is taken. Example: a 73400320-byte file at offset 0 is sent as
     * bytes 0-31457279/73400320 with a 31457280-byte body. At offset 62914560 the end is capped to
     * 73400319, so 10485760 bytes are sent.
     */
    public String asyncPostWithMediaContent(String url,
                                            CtripFileUploader.UploadOption uploadOption, final CtripHTTPCallbackV2 responseCallback, int timeout) {
        String localId = uploadOption.localId;
        String filePathName = uploadOption.filePath;
        int startPointInt = uploadOption.offset;
        MediaType mediaType = uploadOption.mediaType;
        RequestBody body;
        url = filterUrl(url);
        String tag = getRequestTagByURL(url);

        body = new ChatFileRequestBody(localId, mediaType, filePathName, startPointInt);
        Headers.Builder headerBuilder = new Headers.Builder();
        headerBuilder.add("Connection", "keep-alive").add("Crc", uploadOption.crc);

        // If the file is missing, the first body, built from the offset alone, is sent without
        // range headers.
        File file = new File(filePathName);
        if (file.exists()) {
            long totalLength = file.length();//文件总长
            // A file no larger than MAX_PART_SIZE is sent from the offset to its end in one
            // request, with no Content-Range header.
            if (totalLength > MAX_PART_SIZE) {
                long endPointInt = startPointInt + MAX_PART_SIZE - 1;

                if (endPointInt >= totalLength) {
                    endPointInt = totalLength - 1;
                }
                headerBuilder.add("Content-Type", mediaType.toString());
                headerBuilder.add("Content-Range", "bytes " + startPointInt + "-" + endPointInt + "/" + totalLength);
                headerBuilder.add("Accept-Ranges", "bytes");
                body = new ChatFileRequestBody(localId, mediaType, filePathName, startPointInt, endPointInt - startPointInt + 1);
            } else {
                body = new ChatFileRequestBody(localId, mediaType, filePathName, startPointInt);
            }
        }
        Request.Builder builder = new Request.Builder()
                .url(url)
                .tag(tag)
                .headers(headerBuilder.build())
                .post(body);
        Request request = builder.build();
        Call call;

        // Checks and queues under this instance's lock, the same one uploadNext holds, so a
        // finishing upload cannot slip in between the count check and the add.
        synchronized (this) {
            if (uploadOption.fileType == CtripFileUploader.FileType.VIDEO && atomicCurrentUploadingCount.get() >= MAX_VIDEO_UPLOAD_COUNT_IN_PARALLEL) {
                VideoRequestInfo videoRequestInfo = new VideoRequestInfo(responseCallback, request, timeout);
                uploadList.add(videoRequestInfo);
            } else {
                if (uploadOption.fileType == CtripFileUploader.FileType.VIDEO) {
                    atomicCurrentUploadingCount.incrementAndGet();
                }
                call = okClient.newCall(request);
                call.enqueue(wrapCallbackWithTimeout(call, request, responseCallback, timeout, false));
            }
        }
        return tag;
    }

    /**
     * 异步POST JSON 请求
     */
    public String asyncPostWithMediaJson(String url, String jsonString,
                                         final CtripHTTPCallbackV2 responseCallback, int timeout) {
        // Sends the string as an application/json UTF-8 body to the filtered URL, with the same
        // timeout and tag handling as the other requests.
        RequestBody body = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"), jsonString);
        url = filterUrl(url);
        String tag = getRequestTagByURL(url);
        Request.Builder builder = new Request.Builder()
                .url(url)
                .tag(tag)
                .post(body);
        Request request = builder.build();
        Call call = okClient.newCall(request);
        call.enqueue(wrapCallbackWithTimeout(call, request, responseCallback, timeout, false));
        return tag;
    }

    /**
     * Does nothing for an empty tag. Otherwise cancellation runs on a background thread, so a call
     * may still complete before it takes effect. Canceled calls get no callback, because both
     * wrapper paths return when isCanceled is true.
     */
    public void cancelRequest(final String tag) {
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        if (okClient == null) {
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
     * Raises timeouts below 5000 ms to 30000 ms and leaves larger ones unchanged, with no upper
     * bound: 4999 gives 30000, 5000 gives 5000, and 600000 gives 600000.
     */
    protected int formatTimeout(int timeout) {
        int timeout1 = timeout;
        if (timeout < kMinTimeout) {
            timeout1 = kDefaultTimeout;
        }
        LogUtils.d("IMSubHttpClientV2", "timeout = " + timeout1);
        return timeout1;
    }

    /**
     * Calls made directly on this client get no entry in requestsHashMap, so they bypass the
     * per-request timeout and the video bookkeeping.
     */
    public OkHttpClient getOkHttpClient() {
        return okClient;
    }

    public String asyncGetWithTimeout(String url, Map<String, String> param, final CtripHTTPCallbackV2 responseCallback, int timeout, Map<String, String> refHead, boolean bRequestParamEncoding) {
        // Query parameters are appended by Uri.Builder, which encodes them, after the
        // http-to-https filtering.
        Uri.Builder builder = Uri.parse(filterUrl(url)).buildUpon();
        if (param != null) {
            for (Map.Entry<String, String> entry : param.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        String requestUrl = builder.build().toString();
        String reqTag = getRequestTagByURL(requestUrl);
        Request.Builder reqBuild = new Request.Builder()
                .url(requestUrl)
                .get()
                .tag(reqTag);

        if (refHead != null) {
            for (String key : refHead.keySet()) {
                // header replaces any earlier value of the same name, so each caller header
                // appears once.
                reqBuild.header(key, refHead.get(key));
            }
        }
        // Cookies are looked up for the URL as passed in, before filtering and without the added
        // query. The result overrides any cookie header given in refHead.
        if (CookieManager.getInstance().getCookie(url) != null)
            reqBuild.header("cookie", CookieManager.getInstance().getCookie(url));
        LogUtil.d("url=" + url);

        Request request = reqBuild.build();
        Call call = okClient.newCall(request);
        call.enqueue(wrapCallbackWithTimeout(call, request, responseCallback, timeout, bRequestParamEncoding));
        return reqTag;
    }


    /**
     * Sends without extra headers.
     */
    public String asyncGet(String url, Map<String, Object> param,
                           final CtripHTTPCallbackV2 responseCallback, int timeout) {
        return asyncGet(url, param, responseCallback, timeout, null);
    }

    /**
     * Uses kDefaultTimeout, 30000 ms.
     */
    public String asyncGet(String url, Map<String, Object> param,
                           final CtripHTTPCallbackV2 responseCallback) {
        return asyncGet(url, param, responseCallback, kDefaultTimeout);
    }

}
