/*
 * Prefetches a page's HTML natively so the web view can later be served a ready
 * WebResourceResponse. preLoadBasePageHTMLResource arms a one-count latch and starts an async GET.
 * The success path rewrites HTML to inject load and error timing hooks, filters headers, and
 * stores a WebResource in a two-entry LRU cache. The failure path may store a host-keyed SSL
 * pinning marker. getBasePageHTMLResource blocks on that latch, then takes the entry out of the
 * cache, so each stored result is served once. The cache is static and the latch is a field of the
 * singleton, so a later preload replaces the latch an earlier caller would wait on.
 */
package ctrip.android.view.h5v2.basepage;

import android.net.Uri;
import android.text.TextUtils;
import android.util.LruCache;
import android.webkit.CookieManager;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;

import ctrip.android.basebusiness.env.Env;
import ctrip.android.http.CtripHTTPCallbackV2;
import ctrip.android.http.CtripHTTPClientV2;
import ctrip.android.http.CtripHttpFailure;
import ctrip.android.http.CtripHttpResponse;
import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.android.view.h5.view.H5LizardSupport;
import ctrip.android.view.h5v2.HybridConfigV2;
import ctrip.android.view.h5v2.config.H5MobileConfig;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;

import javax.net.ssl.SSLHandshakeException;

public class CacheManager {
    public static final CacheManager getInstance(){
        return SingletonHolder.INSTANCE;
    }
    private CacheManager() {
    }
    private static class SingletonHolder {
        private static final CacheManager INSTANCE = new CacheManager();
    }
    private static final String PRO_COOKIE_DOMAIN = ".portal.example";
    private static final String FAT_COOKIE_DOMAIN = ".portal-test.example";
    /**
     * LruCache counts each entry as one by default, so a third put evicts the least recently used
     * of the two held entries.
     */
    private static LruCache<String, WebResource> weakReferenceLruCache = new LruCache<>(2);

    /**
     * Injected right after the head tag. It creates window.webxPerfData once, holding the page URL
     * and onload and onerror maps. It also defines two hook functions that record the current
     * time, as a string, keyed by the element's src or href.
     */
    static String jsHook="<script>if(!window.webxPerfData){window."
            +
            "webxPerfData={'url':window.location.href};window."
            +
            "webxPerfData.onload={};window."
            +
            "webxPerfData.onerror={};window."
            +
            "webxHookOnLoad=function(e){var url=e.src||e.href||'';"
            +
            "window.webxPerfData.onload[url]=new Date().getTime() + ''"
            +
            "};window."
            +
            "webxHookOnError=function(e){var url=e.src||e.href||'';"
            +
            "window.webxPerfData.onerror[url]=new Date().getTime() + ''"
            +
            "}};</script>";

    /**
     * Null until the first preload; each preload replaces it with a new latch of count 1.
     */
    CountDownLatch countDownLatch;

    private void countDown(){
        if(countDownLatch!=null){
            countDownLatch.countDown();
        }
    }
    /**
     * 判断将缓存结果包装成WebResourceResponse对象
     * @param response
     * @param requestUrl
     * @param startTime 请求开始时间
     */
    private void onResponeSuccess(CtripHttpResponse response, String requestUrl, Long startTime) throws IOException {
        if (null != response && null != response.getResponse()) {
            WebResourceResponse webResourceResponse = null;
            WebResource res;
            String TTFB;
            // The MIME type comes from the URL's extension, e.g. .../index.html gives text/html. A
            // URL without an extension gives null, and isHtml then falls back to the content-type
            // header.
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(requestUrl));
            String html="";
            if (isHtml(response, mimeType)) {
                // The body can be read only once, so HTML is read as a string here and other types
                // as bytes below.
                html = response.getResponse().body().string();
                html=invokeResponseContent(html,requestUrl);
                webResourceResponse = new WebResourceResponse("text/html", "utf-8", new ByteArrayInputStream(html.getBytes()));
            } else {
                webResourceResponse = new WebResourceResponse(mimeType, "utf-8", new ByteArrayInputStream(response.getResponse().body().bytes()));
            }
            //header过滤
            webResourceResponse.setResponseHeaders(getFilteredHeaders(response.getResponse().headers().toMultimap()));

            boolean isSSR;
            // For non-HTML responses html stays empty, so isSSR is true only if the configured
            // pattern matches an empty string; matches() tests the whole document, not a
            // substring.
            isSSR = html.matches(H5MobileConfig.getSSRReg());
            // Measured after the body has been read, e.g. a start of 1000 ms and a handling time
            // of 1350 ms give "350".
            TTFB = String.valueOf(System.currentTimeMillis() - startTime);
            res = new WebResource(isSSR, TTFB, webResourceResponse, response.getResponse().request().url().toString(), requestUrl);
            //删除原有的，把新数据放进去。
            weakReferenceLruCache.remove(requestUrl);
            weakReferenceLruCache.put(res.getResUrl(), res);
        }
        // Released even when the response or its body is missing, so a waiting reader wakes and
        // finds nothing.
        countDown();

    }
    private String invokeResponseContent(String html, String requestUrl){
        // Every opening script and link tag gains onload and onerror attributes that call the
        // hooks only if they exist. For example, a script tag with src a.js becomes a script tag
        // with the two handlers followed by src a.js.
        html = html.replaceAll("<script", "<script onload=if(window.webxHookOnLoad){window.webxHookOnLoad(this);} onerror=if(window.webxHookOnError){window.webxHookOnError(this);}");
        html = html.replaceAll("<link", "<link onload=if(window.webxHookOnLoad){window.webxHookOnLoad(this);} onerror=if(window.webxHookOnError){window.webxHookOnError(this);}");
        // Only the first exact lowercase head tag without attributes is matched; a page without
        // one gets no hook script.
        html = html.replaceFirst("<head>", "<head>\n"+jsHook);
        if(StringUtil.isCtripURL(requestUrl) || Env.isTestEnv()){
            // Inserted after the same head tag later, so the bridge script ends up ahead of
            // jsHook. quoteReplacement keeps any dollar signs or backslashes in the bridge code
            // literal.
            html = html.replaceFirst("<head>", Matcher.quoteReplacement("<head>\n<script type=\"text/javascript\">\n" + H5LizardSupport.getBridgeJsCode() + "</script>\n"));
        }
        return  html;
    }
    /**
     * https pin 降级
     */
    private boolean isWebviewSSLPinOpen() {
        // Reads android_webview_enable from the SSLPinningConfig category; a missing config or key
        // counts as off.
        CtripMobileConfigManager.CtripMobileConfigModel webviewSSLPinOpenConfig = CtripMobileConfigManager.getMobileConfigModelByCategory("SSLPinningConfig");
        if (webviewSSLPinOpenConfig != null && webviewSSLPinOpenConfig.configJSON() != null) {
            return webviewSSLPinOpenConfig.configJSON().optBoolean("android_webview_enable", false);
        }
        return false;
    }
    private void onResponseFail(CtripHttpFailure ctripHttpFailure, String requestUrl){
        // The latch is released before any failure entry is stored.
        countDown();
        if(null != ctripHttpFailure){
            if(isWebviewSSLPinOpen()){
                Exception ex = ctripHttpFailure.getException();
                // Only a handshake failure whose message starts with one of the two pinning
                // prefixes is treated as a pin failure.
                if (ex != null && ex instanceof SSLHandshakeException && !TextUtils.isEmpty(ex.getMessage()) && (ex.getMessage().startsWith("Pin verification failed") || ex.getMessage().startsWith("Certificate validation failed for"))) {
                    String host = Uri.parse(requestUrl).getHost();
                    // A marker with no response, keyed by host, so the host fallback in
                    // getBasePageHTMLResource returns it for any URL on that host.
                    WebResource res = new WebResource(true, "0", null, host, host);
                    res.setSslPinVerifyFail(true);
                    //删除原有的，把新数据放进去。
                    weakReferenceLruCache.remove(host);
                    weakReferenceLruCache.put(res.getResUrl(), res);
                }
            }
            // The metric is logged for every non-null failure, whether or not pinning applied.
            Map<String, String> params = new HashMap<>();
            params.put("exception", ctripHttpFailure.getException().toString());
            params.put("url", ctripHttpFailure.getCall().request().url().toString());
            params.put("detailMessage", ctripHttpFailure.getException().getMessage());
            params.put("StackTraceElement", ctripHttpFailure.getException().getStackTrace().toString());
            UBTLogUtil.logMetric("o_h5v2_cache_error", 0, params);
        }
    }
    /**
     * 判断资源类型是否为html
     * @param response
     * @param mimeType
     * @return
     */
    private boolean isHtml(CtripHttpResponse response, String mimeType) {
        boolean isHtml = false;
        if ("text/html".equals(mimeType)) {
            isHtml = true;
        } else {
            // Header fallback matches values such as "text/html; charset=utf-8", since it uses
            // contains rather than equals.
            if (response.getResponse().header("content-type") != null && response.getResponse().header("content-type").contains("text/html")) {
                isHtml = true;
            }
        }
        return isHtml;
    }
    private HashMap<String, String> getFilteredHeaders(Map<String, List<String>> receiveHeaders) {
        HashMap<String, String> tmpHeaders = new HashMap<>();
        if (receiveHeaders != null) {
            try {
                for (Map.Entry<String, List<String>> entry : receiveHeaders.entrySet()) {
                    // Caching and cookie headers are dropped case-insensitively. A header with
                    // more than one value is dropped entirely, e.g. two Vary values give no Vary
                    // header.
                    if (!"Set-Cookie".equalsIgnoreCase(entry.getKey()) && !"Cache-Control".equalsIgnoreCase(entry.getKey()) && !"Expires".equalsIgnoreCase(entry.getKey()) && !"Etag".equalsIgnoreCase(entry.getKey())) {
                        List<String> list = entry.getValue();
                        if (list != null && 1 == list.size()) {
                            tmpHeaders.put(entry.getKey(), list.get(0));
                        }
                    }
                }
            } catch (Throwable throwable) {
            }
        }
        return tmpHeaders;
    }
    private String getCookieDomain() {
        return Env.isProductEnv() ? ".portal.example" : ".portal-test.example";
    }
    /**
     * Waits until the latest preload finishes, then looks up the exact URL and falls back to its
     * host. An exact hit is removed before it is returned, so it is served once.
     */
    public WebResource getBasePageHTMLResource(String requestUrl){
        try {
            if(countDownLatch!=null){
                countDownLatch.await();
            }
            if(weakReferenceLruCache!=null){
                WebResource res = weakReferenceLruCache.get(requestUrl);
                weakReferenceLruCache.remove(requestUrl);
                if(res != null){
                    return res;
                }else{
                    String host = Uri.parse(requestUrl).getHost();
                    if(!TextUtils.isEmpty(host)){
                        res = weakReferenceLruCache.get(host);
                        weakReferenceLruCache.remove(requestUrl);
                        if(res != null){
                            return res;
                        }
                    }
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Checks only the exact URL, not the host fallback, and does not consume the entry, though get
     * still refreshes its LRU position.
     */
    public boolean hasHTMLCache(String url){
        if(weakReferenceLruCache != null){
            WebResource resource = weakReferenceLruCache.get(url);
            if(resource != null){
                return true;
            }
        }
        return false;
    }
    public void preLoadBasePageHTMLResource(final String requestUrl){
        // Only non-empty http or https URLs that do not end in .apk are fetched.
        if(TextUtils.isEmpty(requestUrl))
            return;
        if(requestUrl.startsWith("http")==false)
            return;
        if(requestUrl.endsWith(".apk"))
            return;
        final Long startTime = System.currentTimeMillis();
        HybridConfigV2.getHybridBusinessConfig().checkToSetCookie();
        // Armed before the request starts, so a get issued right after this call waits for the
        // result.
        countDownLatch=new CountDownLatch(1);
        Map<String,String> header=new HashMap<>();
        header.put("User-Agent",DeviceUtil.getUserAgent());
        // The method is passed as a header named method; asyncGet itself issues the GET.
        header.put("method","GET");
        // The Cookie header is read for the request URL itself, so only cookies that apply to
        // that host and scheme are sent.
        header.put("Cookie", CookieManager.getInstance().getCookie(requestUrl));
        CtripHTTPClientV2.getInstance().asyncGet(requestUrl, null, new CtripHTTPCallbackV2() {
            public void onResponse(CtripHttpResponse ctripHttpResponse) throws IOException {
                onResponeSuccess(ctripHttpResponse,requestUrl,startTime);
            }
            @Override
            public void onFailure(CtripHttpFailure ctripHttpFailure) {
                onResponseFail(ctripHttpFailure,requestUrl);
            }
        },15000,header);

    }


}
