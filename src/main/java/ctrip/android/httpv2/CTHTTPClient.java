/*
 * Process-wide entry point for HTTP and SOTP requests. It is a singleton whose init builds the
 * static executor that every other call delegates to. A request passes through an optional
 * interceptor, then the block queue, then sendRequestInner. That step may attach a bad-network
 * config, reject the send after a long background stay, or wait for connectivity before handing
 * the request to the executor. Query and cancel methods throw via checkInit until init has run;
 * the executor-backed setters use the executor directly, so they also need init first.
 */
package ctrip.android.httpv2;

import ctrip.android.http.CtripHTTPClientV2;
import ctrip.android.http.HttpConfig;
import ctrip.android.httpv2.badnetwork.BadNetworkConfig;
import ctrip.android.httpv2.badnetwork.BadNetworkUtils;
import ctrip.android.httpv2.cache.ICTHTTPCachePolicy;
import ctrip.android.httpv2.converter.ICTHTTPConvertProvider;
import ctrip.android.httpv2.converter.ICTHTTPResponseDeserializePolicy;
import ctrip.android.httpv2.params.ICTHTTPParamsPolicy;
import ctrip.android.httpv2.params.ISOAGatewayConfig;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.NetworkStateUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.io.Serializable;
import java.util.Map;

import okhttp3.MediaType;

public class CTHTTPClient {

    public static final MediaType MediaType_JSON = CtripHTTPClientV2.MediaType_JSON;
    public static final MediaType MediaType_PB = MediaType.parse("application/x-protobuf;charset=UTF-8");

    /**
     * Global switch: while true, a request with a timeout of 15000 ms or more and no config of its
     * own gets a default bad-network config.
     */
    public static boolean defaultBadNetworkConfig = true;

    /**
     * Static and null until init creates it; every instance method that sends, cancels or reads
     * cache goes through it.
     */
    private static CTHTTPClientExecutor executor;
    /**
     * When set, this replaces the new BadNetworkConfig(true) that sendRequestInner would otherwise
     * attach.
     */
    private BadNetworkConfig defaultCustomerBadNetworkConfig = null;

    public enum PipeType {
        HTTP,
        SOTP
    }

    private CTHTTPClient() {
    }

    /**
     * Holder idiom: the JVM creates the instance once, on the first getInstance call.
     */
    private static class InstanceHolder {
        public final static CTHTTPClient instance = new CTHTTPClient();
    }

    public static CTHTTPClient getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Volatile, so once init sets it, checkInit on other threads sees the change.
     */
    private volatile boolean initialized = false;

    /**
     * Static, so one interceptor applies to every request sent through the client.
     */
    private static ICTInterceptor interceptor;

    public static void setInterceptor(ICTInterceptor interceptor) {
        CTHTTPClient.interceptor = interceptor;
    }

    private void checkInit() {
        if (!initialized) {
            throw new RuntimeException("CTHTTPClient not initialized");
        }
    }

    /**
     * Once the flag is true, later calls do nothing, so policies can't be replaced by calling init
     * again.
     */
    public void init(ICTHTTPParamsPolicy paramsPolicy, ICTHTTPConvertProvider serializePolicy) {
        if (!initialized) {
            synchronized (InstanceHolder.instance) {
                initialized = true;
                executor = new CTHTTPClientExecutor();
                executor.setHTTPParamsPolicy(paramsPolicy);
                executor.setDefaultSerializePolicy(serializePolicy);
            }
        }
    }

    public void setDefaultCacheConfig(CTHTTPClient.CacheConfig cacheConfig) {
        executor.setDefaultCacheConfig(cacheConfig);
    }

    /**
     * Stored on this instance without checkInit and only read when sendRequestInner attaches a
     * default config.
     */
    public void setDefaultCustomerBadNetworkConfig(BadNetworkConfig badNetworkConfig) {
        this.defaultCustomerBadNetworkConfig = badNetworkConfig;
    }

    public void setDefaultCachePolicy(ICTHTTPCachePolicy cachePolicy) {
        executor.setDefaultCachePolicy(cachePolicy);
    }

    public void setDefaultSOTPSender(ICTSOTPSender sotpSender) {
        executor.setDefaultSOTPSender(sotpSender);
    }

    public void setSOAGatewayConfig(ISOAGatewayConfig soaGatewayConfig) {
        executor.setGatewayConfig(soaGatewayConfig);
    }

    public void setServerTimeHandler(HttpConfig.ServerTimeHandler serverTimeHandler) {
        executor.setServerTimeHandler(serverTimeHandler);
    }

    /**
     * Null listeners are dropped before reaching the executor.
     */
    public void addEventListener(CTHTTPEventManager.CTHTTPEventListener eventListener) {
        if (eventListener != null) {
            executor.addEventListener(eventListener);
        }
    }

    public void cancelRequest(String requestTag) {
        checkInit();
        executor.cancelRequest(requestTag);
    }

    public void cancelRequest(CTHTTPRequest request) {
        checkInit();
        executor.cancelRequest(request);
    }

    public boolean hasCache(String key) {
        checkInit();
        return executor.hasCache(key);
    }

    public <M> CTHTTPResponse<M> getCache(String key, ICTHTTPResponseDeserializePolicy deserializePolicy, Class<M> clz) {
        checkInit();
        return executor.getCache(key, deserializePolicy, clz);
    }

    public void removeCache(String key) {
        checkInit();
        executor.removeCache(key);
    }

    public boolean isOnRoad(String requestTag) {
        checkInit();
        return executor.idOnRoad(requestTag);
    }

    /**
     * Only marks the request as a preload; it then takes the normal sendRequest path, including
     * interceptor and block queue.
     */
    public <M> void preLoadRequest(CTHTTPRequest<M> request, CTHTTPCallback<M> callback) {
        request.isPreload = true;
        sendRequest(request, callback);
    }

    /**
     * The empty callback discards both result and error.
     */
    public <M> void preLoadRequest(CTHTTPRequest<M> request) {
        preLoadRequest(request, new CTHTTPCallback<M>() {
            @Override
            public void onError(CTHTTPError error) {

            }

            @Override
            public void onResponse(CTHTTPResponse<M> response) {

            }
        });
    }

    /**
     * An interceptor returning true has taken over, and the request goes no further;
     * skipInterceptor bypasses it. A blocked request is queued with its callback instead of being
     * sent now.
     */
    public <M> void sendRequest(CTHTTPRequest<M> request, CTHTTPCallback<M> callback) {
        checkInit();
        // 拦截器可以接管请求
        if (interceptor != null) {
            if (!request.skipInterceptor) {
                if (interceptor.sendRequest(request, callback)) return;
            }
        }
        if (CTHTTPRequestBlockQueue.getInstance().needBlock(request)) {
            CTHTTPRequestBlockQueue.getInstance().putIntoBlockQueue(request, callback);
        } else {
            sendRequestInner(request, callback);
        }
    }

    /**
     * Skips the interceptor and block queue and goes straight to the bad-network handling.
     */
    public <M> void sendRequestInner(final CTHTTPRequest<M> request, final CTHTTPCallback<M> callback) {

        // For example, a request with a timeout of 15000 and no config gets one, while a request
        // with 10000 keeps none and is sent directly.
        if (defaultBadNetworkConfig && request.timeout >= 15000 && request.badNetworkConfig == null) {
            request.badNetworkConfig = defaultCustomerBadNetworkConfig == null ? new BadNetworkConfig(true) : defaultCustomerBadNetworkConfig;
        }

        if (!request.sendImmediately && request.badNetworkConfig != null) {
            // Fails fast only when background sends are disallowed, a positive background
            // timestamp exists, and the time since it exceeds appIsBackgroundTime.
            if (!request.badNetworkConfig.sendWhenAppIsBackground && FoundationContextHolder.getAppOnBackgroundTime() > 0
                    && (System.currentTimeMillis() - FoundationContextHolder.getAppOnBackgroundTime()) > request.badNetworkConfig.appIsBackgroundTime) {
                LogUtil.e("CTHTTPClient-NetworkWrapper", "退出后台超过" + (System.currentTimeMillis() - FoundationContextHolder.getAppOnBackgroundTime()) + "服务不发送:" + request.getUrl());
                final CTHTTPError error = new CTHTTPError<>();
                // Error code -121 marks this background rejection; the callback runs on the main
                // thread when callbackToMainThread is set.
                error.exception = new CTHTTPException(-121, "sendHTTPRequestUntilResponse background exception", new IllegalArgumentException("background exception"));
                if (request.callbackToMainThread) {
                    ThreadUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(error);
                        }
                    });
                } else {
                    callback.onError(error);
                }
                return;
            }
            // Defers sending to BadNetworkUtils with the config's retry count, delay and
            // sendFinally flag. When the runnable runs, the network is checked again and reported
            // as -100 if still missing.
            BadNetworkUtils.doUntilNetworkAvailable(new Runnable() {
                @Override
                public void run() {
                    if (!NetworkStateUtil.checkNetworkState()) {
                        final CTHTTPError error = new CTHTTPError<>();
                        error.exception = new CTHTTPException(-100, "sendHTTPRequestUntilResponse no network", new IllegalArgumentException("no network exception"));
                        if (request.callbackToMainThread) {
                            ThreadUtils.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onError(error);
                                }
                            });
                        } else {
                            callback.onError(error);
                        }
                    } else {
                        executor.sendRequest(request, callback);
                    }
                }
            }, request.badNetworkConfig.retryCount, request.badNetworkConfig.retryDelay, request.badNetworkConfig.sendFinally, request.url);
        } else {
            // Requests with sendImmediately set, or with no bad-network config, go straight to the
            // executor.
            executor.sendRequest(request, callback);
        }
    }

    /**
     * Each constructor sets only its own arguments and leaves the rest at defaults; for example,
     * new CacheConfig(60000) keeps enableCache and readCache true, MEM location, no key, and no
     * removal after use.
     */
    @ProguardKeep
    public static class CacheConfig {
        public enum CacheLocation {
            MEM,
            MEN_DISK
        }
        /**
         * 缓存过期时间 默认5分钟
         */
        public long expireTime = 5 * 60 * 1000;

        /**
         * 是否启用缓存
         */
        public boolean enableCache = true;

        /**
         * 是否先读缓存
         */
        public boolean readCache = true;
        /**
         * 缓存的存储方式
         */
        public CacheLocation cacheLocation = CacheLocation.MEM;

        /**
         * 缓存key
         */
        public String cacheKey;

        /**
         * 是否用完缓存删除该缓存
         */
        public boolean removeCacheWhenUsedOnce = false;

        public CacheConfig(boolean enableCache) {
            this.enableCache = enableCache;
        }

        public CacheConfig(long expireTime) {
            this.expireTime = expireTime;
        }

        public CacheConfig(long expireTime, CacheLocation cacheLocation) {
            this.expireTime = expireTime;
            this.cacheLocation = cacheLocation;
        }

        public CacheConfig(long expireTime, boolean enableCache, CacheLocation cacheLocation) {
            this.expireTime = expireTime;
            this.enableCache = enableCache;
            this.cacheLocation = cacheLocation;
        }

        public CacheConfig(long expireTime, boolean enableCache, String cacheKey, CacheLocation cacheLocation) {
            this.expireTime = expireTime;
            this.enableCache = enableCache;
            this.cacheKey = cacheKey;
            this.cacheLocation = cacheLocation;
        }
    }

    /**
     * Serializable, so a cached response can be written out as one object together with its
     * headers and body bytes.
     */
    @ProguardKeep
    public static class CacheResponse implements Serializable {
        public String cacheKey;

        public int statusCode;
        public Map<String, String> headers;
        public byte[] data;
        /**
         * Stays -1 until a cache time is recorded.
         */
        public long cachedTime = -1;
        public long expireTime;
        public boolean fromDisk = false;
        public long saveCacheTime;
    }

    /**
     * Per-request settings and timing fields that the executor reads and fills while a request
     * runs.
     */
    @ProguardKeep
    public static class RequestDetail {
        public String url;
        public String from;
        public CTHTTPRequest.HTTPMethod method;
        public MediaType mediaType = MediaType_JSON;
        public long timeout = 15000;
        /**
         * Copied from timeout's initial 15000 when the object is built; assigning timeout later
         * doesn't change it.
         */
        public long remainTimeout = timeout;
        protected Class responseClass;

        public boolean disableRetry = true;

        public Map<String, String> httpHeaders;
        public byte[] bodyBytes;
        protected ICTHTTPConvertProvider serializePolicy;
        public RetryConfig retryConfig;
        public CacheConfig cacheConfig = null;

        public ICTHTTPCachePolicy cachePolicy;

        public boolean fromCache = false;
        public boolean fromDisk = false;
        public boolean isPreload = false;

        public Map<String, String> extLogInfo;
        public boolean isSOARequest = false;
        public boolean useCommonHead = false;
        public boolean enableEncrypt = false;
        /**
         * Boxed, so it can be null as well as true or false.
         */
        public Boolean enableRoad;

        public PipeType pipeType = PipeType.HTTP;
        public boolean callbackToMainThread = true;

        public boolean skipAutoSetCookie;

        public String requestTag;

        public long startTime;
        public long startExecuteTime;
        public long serializeStartTime;
        public long serializeEndTime;
        public long deserializeStartTime;
        public long deserializeEndTime;
        //for metrics
        public boolean needMetrics;
        public String traceIDV2;

        public Class getResponseClass() {
            return responseClass;
        }

        /**
         * Volatile, so a write from one thread is seen by the thread delivering callbacks.
         */
        volatile boolean disableCallback = false;
        public boolean fromOnRoad;
        boolean ignoreOnRoadCallback = false;

    }

    @ProguardKeep
    public static class RetryConfig {
        public int maxRetryCount = 1;
        public long increaseTimeOut = 0;
    }


}
