/*
 * Describes one HTTP call for the client to send: target URL, body, expected response type,
 * headers, and options for retry, caching, timeout, SOA extensions, encryption, queuing and the
 * callback thread. A request is made by a static factory and then set up through chained setters,
 * each of which returns the same mutable instance, so a later call overwrites an earlier one. Each
 * instance gets its own request tag and trace id when it is created. The defaults are method POST,
 * a 15000 ms timeout, useCommonHead true and callbackToMainThread true.
 */
package ctrip.android.httpv2;

import com.alibaba.fastjson.JSONObject;

import ctrip.android.httpv2.badnetwork.BadNetworkConfig;
import ctrip.android.httpv2.cache.ICTHTTPCachePolicy;
import ctrip.android.httpv2.converter.ICTHTTPConvertProvider;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.MD5;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.MediaType;

@ProguardKeep
public class CTHTTPRequest<M> {

    /**
     * Sets only url, body and response type; every other field keeps its declared default, for
     * example method POST and timeout 15000.
     */
    public static <M> CTHTTPRequest<M> buildHTTPRequest(String url, Object bodyData, Class<M> responseClass) {
        CTHTTPRequest<M> rt = new CTHTTPRequest<>();
        rt.url = url;
        rt.bodyData = bodyData;
        rt.responseClass = responseClass;
        return rt;
    }

    /**
     * Shortcut to buildHTTPRequest with fastjson's JSONObject as the response type, for callers
     * that have no dedicated response bean.
     */
    public static CTHTTPRequest<JSONObject> buildHTTPRequestForJson(String url, Object bodyData) {
        return buildHTTPRequest(url, bodyData, JSONObject.class);
    }

    protected HTTPMethod method = HTTPMethod.POST;
    protected String from;
    protected String url;
    protected MediaType mediaType = null;

    protected Object bodyData;
    protected Map<String, String> httpHeaders;
    public boolean skipAutoSetCookie;
    public boolean skipInterceptor;
    protected Map<String, String> extInfo;
    /**
     * Starts as true while needRetry starts as false; the two flags are stored and set separately,
     * so changing one never changes the other.
     */
    @Deprecated
    protected boolean disableRetry = true;
    protected boolean needRetry = false;
    protected CTHTTPClient.RetryConfig retryConfig;
    /**
     * 15 * 1000 = 15000; the value is handed out unchanged by getTimeout.
     */
    protected long timeout = 15 * 1000;
    protected boolean sendImmediately = false;//发送不去请求队列。
    protected Class<M> responseClass;
    protected ICTHTTPConvertProvider convertProvider;
    protected ICTHTTPCachePolicy cachePolicy;
    protected CTHTTPClient.CacheConfig cacheConfig = null;
    /**
     * Set by a field initializer, so two requests with identical url and body still get different
     * tags.
     */
    protected String requestTag = generateRequestTag();
    //设置SOA扩展
    protected List<SOAExtension> soaExtensions;
    protected boolean isSOA = false;
    //是否开启加密过滤器
    protected boolean enableEncrypt = false;
    //弱网配置
    protected BadNetworkConfig badNetworkConfig;
    public boolean isPreload;
    protected boolean disableSOTPProxy = false;
    protected Boolean enableRoad;
    protected boolean useCommonHead = true;
    protected boolean callbackToMainThread = true;
    /**
     * Also generated once per instance, when the object is constructed.
     */
    public String traceIDV2 = LogUtil.generateTraceID();

    /**
     * MD5 hex of the nanoTime digits joined to a random UUID string; the UUID makes a collision
     * unlikely even for two requests created in the same nanosecond.
     */
    private static String generateRequestTag() {
        return MD5.hex(String.valueOf(System.nanoTime()) + UUID.randomUUID().toString());
    }

    public CTHTTPRequest<M> cacheConfig(CTHTTPClient.CacheConfig cacheConfig) {
        this.cacheConfig = cacheConfig;
        return this;
    }

    public CTHTTPRequest<M> cachePolicy(ICTHTTPCachePolicy cachePolicy) {
        this.cachePolicy = cachePolicy;
        return this;
    }

    public CTHTTPRequest<M> convertProvider(ICTHTTPConvertProvider convertProvider) {
        this.convertProvider = convertProvider;
        return this;
    }

    public CTHTTPRequest<M> disableRetry(boolean disableRetry) {
        this.disableRetry = disableRetry;
        return this;
    }

    public CTHTTPRequest<M> disableSOTPProxy(boolean disableSOTPProxy) {
        this.disableSOTPProxy = disableSOTPProxy;
        return this;
    }

    public CTHTTPRequest<M> enableEncrypt(boolean enableEncrypt) {
        this.enableEncrypt = enableEncrypt;
        return this;
    }

    /**
     * Unlike most setters, this and extLogInfo return void and cannot be chained; the boxed
     * Boolean allows null as a third state besides true and false.
     */
    public void enableRoad(Boolean enableRoad) {
        this.enableRoad = enableRoad;
    }

    public void extLogInfo(Map<String, String> info) {
        extInfo = info;
    }

    public CTHTTPRequest<M> from(String from) {
        this.from = from;
        return this;
    }

    public Object getBodyData() {
        return bodyData;
    }

    public String getFrom() {
        return from;
    }

    /**
     * Returns whatever map was passed to httpHeaders, or null if it was never set.
     */
    public Map<String, String> getHttpHeaders() {
        return httpHeaders;
    }

    public HTTPMethod getMethod() {
        return method;
    }

    public String getRequestTag() {
        return requestTag;
    }

    public List<SOAExtension> getSoaExtensions() {
        return soaExtensions;
    }

    public long getTimeout() {
        return timeout;
    }

    public String getUrl() {
        return url;
    }

    public CTHTTPRequest<M> httpHeaders(Map<String, String> httpHeaders) {
        this.httpHeaders = httpHeaders;
        return this;
    }

    public boolean isDisableRetry() {
        return disableRetry;
    }

    public boolean isDisableSOTPProxy() {
        return disableSOTPProxy;
    }

    public boolean isEnableEncrypt() {
        return enableEncrypt;
    }

    public CTHTTPRequest<M> isSOA(boolean isSOA) {
        this.isSOA = isSOA;
        return this;
    }

    public boolean isUseCommonHead() {
        return useCommonHead;
    }

    public CTHTTPRequest<M> mediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    public CTHTTPRequest<M> method(HTTPMethod method) {
        this.method = method;
        return this;
    }

    public CTHTTPRequest<M> retryConfig(CTHTTPClient.RetryConfig retryConfig) {
        this.retryConfig = retryConfig;
        return this;
    }

    public CTHTTPRequest<M> setBadNetworkConfig(BadNetworkConfig badNetworkConfig) {
        this.badNetworkConfig = badNetworkConfig;
        return this;
    }

    public CTHTTPRequest<M> setCallbackToMainThread(boolean callbackToMainThread) {
        this.callbackToMainThread = callbackToMainThread;
        return this;
    }

    public CTHTTPRequest<M> setNeedRetry(boolean needRetry) {
        this.needRetry = needRetry;
        return this;
    }

    public CTHTTPRequest<M> setSOAExtensions(List<SOAExtension> soaExtensions) {
        this.soaExtensions = soaExtensions;
        return this;
    }

    public CTHTTPRequest<M> setSendImmediately(boolean sendImmediately) {
        this.sendImmediately = sendImmediately;
        return this;
    }

    public CTHTTPRequest<M> setSkipAutoSetCookie(boolean skipAutoSetCookie) {
        this.skipAutoSetCookie = skipAutoSetCookie;
        return this;
    }

    public CTHTTPRequest<M> setUseCommonHead(boolean useCommonHead) {
        this.useCommonHead = useCommonHead;
        return this;
    }

    public CTHTTPRequest<M> skipInterceptor(boolean skipInterceptor) {
        this.skipInterceptor = skipInterceptor;
        return this;
    }

    public CTHTTPRequest<M> timeout(long timeout) {
        this.timeout = timeout;
        return this;
    }

    public CTHTTPRequest<M> url(String url) {
        this.url = url;
        return this;
    }

    /**
     * The no-argument form reads the policy; the one-argument overload above writes it and returns
     * the request.
     */
    public ICTHTTPCachePolicy cachePolicy() {
        return cachePolicy;
    }

    /**
     * Name and value pair, kept by ProguardKeep; the empty constructor leaves both fields null.
     */
    @ProguardKeep
    public static class SOAExtension {
        public String name;
        public String value;

        public SOAExtension(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public SOAExtension() {
        }
    }

    /**
     * Only these two verbs can be chosen; the method field starts as POST.
     */
    public enum HTTPMethod {
        GET, POST
    }
}
