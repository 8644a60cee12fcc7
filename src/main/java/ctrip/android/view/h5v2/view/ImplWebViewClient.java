package ctrip.android.view.h5v2.view;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import ctrip.android.basebusiness.env.Env;
import ctrip.android.pkg.PackageInstallManager;
import ctrip.android.pkg.util.PackageLogUtil;
import ctrip.android.pkg.util.PackageUtil;
import ctrip.android.view.h5v2.H5APIPermissionManager;
import ctrip.android.view.h5v2.HybridConfigV2;
import ctrip.android.view.h5v2.config.H5MobileConfig;
import ctrip.android.view.h5v2.debug.H5ConsoleUtils;
import ctrip.android.view.h5v2.invoke.H5JsInvoke;
import ctrip.android.view.h5v2.invoke.H5JsManager;
import ctrip.android.view.h5v2.plugin.interfaces.JavaScriptExecuteResultListener;
import ctrip.android.view.h5v2.util.DepercatedApiTraceUtil;
import ctrip.android.view.h5v2.util.H5CacheUtil;
import ctrip.android.view.h5v2.util.H5Util;
import ctrip.android.view.h5v2.util.H5V2UrlUtil;
import ctrip.business.proxy.HttpServiceProxyClient;
import ctrip.business.proxy.IWebViewResourceRequestProxy;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.FoundationLibConfig;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.FileUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

public class ImplWebViewClient extends WebViewClient {
    private static final String TAG = "H5WebView";
    /**
     * Built lazily by getResourceHeaders; the one map instance is attached to every locally served
     * response.
     */
    private Map<String, String> resourceHeaders;
    /**
     * Obtained from HttpServiceProxyClient on the first proxied request in
     * shouldProxyResourceRequest and reused afterwards.
     */
    private IWebViewResourceRequestProxy mWebResourceRequestProxy;

    @Override
    public void onLoadResource(WebView view, String url) {
        LogUtil.d(TAG, "onLoadResource---");

        if (HybridConfigV2.getHybridBusinessConfig().getH5WebviewClientListener() != null) {
            HybridConfigV2.getHybridBusinessConfig().getH5WebviewClientListener().onLoadResource(view, url);
        }

        // The platform delivers onPageCommitVisible only from API 23 (M). On older devices the
        // first resource load of a server-rendered page hides the loading view instead. Clearing
        // isServerRender makes this happen once per page.
        if(isServerRender&&Build.VERSION.SDK_INT<Build.VERSION_CODES.M){
            h5WebView.hideLoadingViewInActivity();
            isServerRender = false;
        }

        if (h5WebView.getH5WebViewClientListener() != null) {
            h5WebView.getH5WebViewClientListener().onLoadResource(view,url);
        }
        super.onLoadResource(view, url);
    }

    /**
     * The owning view. Its public fields (URLs, timestamps, load and bridge flags) are shared
     * state read and written across all callbacks here.
     */
    H5WebView h5WebView;
    /**
     * Set in onPageStarted for http(s) or isServerRender=YES URLs. Cleared by whichever of
     * onLoadResource (pre-M) or onPageCommitVisible hides the loading view first.
     */
    private boolean isServerRender = false;
    /**
     * configMap is filled here, so H5MobileConfig decides the local script mapping once per client
     * and it is not re-read on later requests.
     */
    public ImplWebViewClient(H5WebView webView) {
        this.h5WebView = webView;
        initConfigMap();
    }

    @Override
    public void onPageCommitVisible(WebView view, String url) {
        LogUtil.e("hybrid cqpoint: onPageCommitVisible" + System.currentTimeMillis());
        LogUtil.d(TAG, "onPageCommitVisible---");
        if (HybridConfigV2.getHybridBusinessConfig().getH5WebviewClientListener() != null) {
            HybridConfigV2.getHybridBusinessConfig().getH5WebviewClientListener().onPageCommitVisible(view, url);
        }
        // On API 23+ this is where a server-rendered page drops the loading overlay, once its
        // first frame has been committed.
        if(isServerRender){
            h5WebView.hideLoadingViewInActivity();
            isServerRender = false;
        }
        if (h5WebView.getH5WebViewClientListener() != null) {
            h5WebView.getH5WebViewClientListener().onPageCommitVisible(view,url);
        }
        super.onPageCommitVisible(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        LogUtil.d(TAG, "onPageFinished-url：" + url);
        LogUtil.e("hybrid cqpoint: onPageFinished" + System.currentTimeMillis());
        super.onPageFinished(view, url);
        // The probe is asynchronous, so h5WebView.isBridgeSupport is updated later from the
        // JavaScript callback and not before this method returns.
        checkBridgeJSIsSupportNew();
        /**
         * 通知H5页面加载结束
         */
        H5JsInvoke.eventWebViewLoadFinishedLoad(h5WebView, h5WebView.getContext());
        // When DeviceUtil.isNubia() holds, plugins are added again at page finish, but only if the
        // location is still legal relative to loadURL according to isLegalURLForAddPlugin.
        if(DeviceUtil.isNubia()&&H5Util.isLegalURLForAddPlugin(h5WebView.loadURL, h5WebView.locationURL)){
            h5WebView.addPlugins(h5WebView.objFragment, h5WebView);
        }
        // Reports the success metric only if neither it nor the failure metric has been logged for
        // this load, tracked through isWebPageLoadFinishLogged.
        logPageLoadSuccess(url);
        printWindowNameLogIfNeed(view);

        if (HybridConfigV2.getHybridBusinessConfig().getH5WebviewClientListener() != null) {
            HybridConfigV2.getHybridBusinessConfig().getH5WebviewClientListener().onPageFinished(view, url);
        }

        String emsgText = "页面加载完成: " + url;
        if (h5WebView.getH5WebViewClientListener() != null) {
            h5WebView.getH5WebViewClientListener().onPageFinished(view,url);
        }

        H5ConsoleUtils.printLogInfo(emsgText);
        H5ConsoleUtils.sendConsoleLog(emsgText);
        // onReceivedError sets these two flags the opposite way, so at most one of finished and
        // failed is true after either callback.
        h5WebView.isWebPageLoadFinished = true;
        h5WebView.isWebPageLoadFailed = false;
    }

    @Override
    public void doUpdateVisitedHistory(final WebView view, final String currentUrl, final boolean isReload) {
        LogUtil.d(TAG, "doUpdateVisitedHistory:" + currentUrl);
        LogUtil.e("hybrid cqpoint: doUpdateVisitedHistory" + System.currentTimeMillis());
        // 在此处提前注入bridgeJS

        if(currentUrl != null &&
                (currentUrl.startsWith("file://") ||
                        StringUtil.isCtripURL(currentUrl) ||
                        H5APIPermissionManager.getInstance().urlHasPermission(currentUrl))
                || Env.isTestEnv()) {
            final String bridgeJsCode = H5JsManager.getBridgeJsCode();
            // The bridge script is expected to evaluate to the string "true". Any other result,
            // including null or an error text, is treated as a broken bridge and triggers the
            // report and reinstall below.
            view.evaluateJavascript(bridgeJsCode, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String result) {
                    if (!"true".equalsIgnoreCase(result)) {
                        // webview 存在问题
                        HashMap<String, Object> extMap = new HashMap<>();

                        // result
                        extMap.put("result", result);

                        // url
                        extMap.put("url", currentUrl);

                        // isReload
                        extMap.put("isReload", isReload + "");

                        // A null or empty script yields length 0, so indexOf and substring below
                        // run only when there is text to inspect.
                        int js_length = TextUtils.isEmpty(bridgeJsCode) ? 0 : bridgeJsCode.length();

                        // 长度
                        extMap.put("code_length", js_length);

                        // Example: for a 1000-character script the sample is substring(700), the
                        // last 300 characters; a 200-character script is sent whole.
                        if (js_length > 0) {
                            // 特定点的代码
                            extMap.put("bridge_end_index", bridgeJsCode.indexOf("window.__isBridgeLoaded=0"));

                            // 取末尾300字符作为参考
                            extMap.put("code_sample_last300", js_length > 300 ? bridgeJsCode.substring(js_length - 300) : bridgeJsCode);
                        }

                        UBTLogUtil.logMetric("o_hy_bridgejs_execute_error", 1, extMap);

                        //重新安装下bridge.js基础包
                        String bridgeDir = PackageUtil.getHybridModuleDirectoryPath("ubt");
                        // Wipes the ubt and bridgejs module directories and then asks
                        // PackageInstallManager to install both again. This runs inside the
                        // JavaScript result callback, once for every failed evaluation.
                        FileUtil.delDir(bridgeDir);
                        bridgeDir = PackageUtil.getHybridModuleDirectoryPath("bridgejs");
                        FileUtil.delDir(bridgeDir);
                        PackageInstallManager.installPackageForProduct("ubt");
                        PackageInstallManager.installPackageForProduct("bridgejs");
                    }
                    LogUtil.d(TAG, "doUpdateVisitedHistory-evaluateJavascript:" + result);
                }
            });
            // 如果是需要hook的URL做XMLHTTPRequest的hook，这里主动hook
            hookWebRequestWhenDNSHijacked(currentUrl);
        }

        // evaluateJavascript returns at once, so super and the per-view listener may run before
        // the bridge result callback above fires.
        super.doUpdateVisitedHistory(view, currentUrl, isReload);
        if (h5WebView.getH5WebViewClientListener() != null) {
            h5WebView.getH5WebViewClientListener().doUpdateVisitedHistory(view,currentUrl,isReload);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        LogUtil.d(TAG, "onPageStarted:" + url);
        LogUtil.e("hybrid cqpoint: onPageStarted" + System.currentTimeMillis());
        // The first start opens nothing extra. Every later start first ends the previous page view
        // through LogUtil.endPageView, so a page view is closed only when the next navigation
        // begins.
        if (isFirstPage) {
            isFirstPage = false;
        } else {
            LogUtil.endPageView();
        }
        // window.name is written before the listeners and super run; setWindowNameIfNeed decides
        // whether the current location qualifies.
        setWindowNameIfNeed(view);
        if (HybridConfigV2.getHybridBusinessConfig().getH5WebviewClientListener() != null) {
            HybridConfigV2.getHybridBusinessConfig().getH5WebviewClientListener().onPageStarted(view, url, favicon);
        }

        if (h5WebView.getH5WebViewClientListener() != null) {
            h5WebView.getH5WebViewClientListener().onPageStarted(view,url,favicon);
        }
        if (url.contains("isServerRender=YES") || url.startsWith("http://") || url.startsWith("https://")) {
            isServerRender = true;
        }
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // The legacy int-code callback. The code is normalized by PackageLogUtil only for the
        // metric; both listeners receive the raw errorCode.
        super.onReceivedError(view, errorCode, description, failingUrl);

        int formattedErrorCode = PackageLogUtil.formatNetworkErrorCode(errorCode);
        ctrip.android.pkg.Error errorDescription = new ctrip.android.pkg.Error(formattedErrorCode, description);
        logPageLoadFailed(failingUrl, errorDescription);
        if (HybridConfigV2.getHybridBusinessConfig().getH5WebviewClientListener() != null) {
            HybridConfigV2.getHybridBusinessConfig().getH5WebviewClientListener().onReceivedError(view, errorCode, description, failingUrl);
        }
        // Marks the load as failed and not finished, the reverse of onPageFinished.
        h5WebView.isWebPageLoadFailed = true;
        h5WebView.isWebPageLoadFinished = false;
        if (h5WebView.getH5WebViewClientListener() != null) {
            h5WebView.getH5WebViewClientListener().onReceivedError(view,errorCode,description,failingUrl);
        }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        // super and both listeners run before the metric, so a failure while building the metric
        // cannot stop listener dispatch.
        super.onReceivedHttpError(view, request, errorResponse);
        if (HybridConfigV2.getHybridBusinessConfig().getH5WebviewClientListener() != null) {
            HybridConfigV2.getHybridBusinessConfig().getH5WebviewClientListener().onReceivedHttpError(view, request, errorResponse);
        }
        if (h5WebView.getH5WebViewClientListener() != null) {
            h5WebView.getH5WebViewClientListener().onReceivedHttpError(view, request, errorResponse);
        }
        // The metric is built only on API 23+. Its value is the HTTP status code, and any
        // exception while reading the request or response is caught and printed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                LogUtil.e(TAG, "onReceivedHttpError: req" + request.toString() + ", errorResponse:" + errorResponse.getReasonPhrase());
                HashMap<String, Object> extMap = new HashMap<>();
                extMap.put("errorDesc", errorResponse.getReasonPhrase());
                extMap.put("requestURL", request.getUrl().toString());
                extMap.put("responseHeader", errorResponse.getResponseHeaders().toString());
                extMap.put("loadURL", h5WebView.loadURL);
                UBTLogUtil.logMetric("o_hy_received_http_error", errorResponse.getStatusCode(), extMap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // The business config's handleWebViewSSLError receives the handler with false before the
        // view's listener is asked. A true return from that listener counts as ignored and skips
        // super, whose default behaviour cancels the load.
        if (error != null && LogUtil.xlgEnabled()) {
            LogUtil.f("SSL_ERROR", error.toString());
        }
        HybridConfigV2.getHybridBusinessConfig().handleWebViewSSLError(handler, false);
        boolean isIgnored = false;
        if (h5WebView.getH5WebViewClientListener() != null) {
            isIgnored = h5WebView.getH5WebViewClientListener().onReceivedSslError(view, handler, error);
        }
        // log metric, 本地没有httpCode,使用-10014
        double loadtime = (System.currentTimeMillis() - this.h5WebView.startLoadTimestamp)/1000f;
        // loadtime above is in seconds since h5WebView.startLoadTimestamp; for example, 2500 ms
        // elapsed gives 2.5. The metric is keyed by h5WebView.loadURL, not by the URL that failed.
        HashMap<String, String> extValue = new HashMap<>();
        extValue.put("errorReason", error.toString());
        extValue.put("errorCode", "-10014");
        extValue.put("isIgnored", String.valueOf(isIgnored));
        PackageLogUtil.logH5MetricsForURL(h5WebView.loadURL, "o_hy_receive_ssl_error", loadtime, extValue);

        if (!isIgnored) {
            super.onReceivedSslError(view, handler, error);
        }
    }


    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, String url) {
        LogUtil.d(TAG, "shouldOverrideUrlLoading:" + url);
        // locationURL follows every navigation target. Plugins stay only while it is legal
        // relative to loadURL; otherwise they are removed and window.name is reset to the JSON
        // string of an empty object.
        h5WebView.locationURL = url;
        if(H5Util.isLegalURLForAddPlugin(h5WebView.loadURL, h5WebView.locationURL)) { // 同域可以添加插件
            h5WebView.addPlugins(h5WebView.objFragment, h5WebView);
        } else {
            h5WebView.removePlugins();
            clearWindowNameIfNeed(view);//非同域时清空window.name
        }
        String emsgText = "加载URL :" + url;
        H5ConsoleUtils.printLogInfo(emsgText);
        H5ConsoleUtils.sendConsoleLog(emsgText);
        // The global listener is asked before the per-view listener. Either one returning true
        // cancels the WebView's own navigation.
        if (HybridConfigV2.getHybridBusinessConfig().getH5WebviewClientListener() != null
                && HybridConfigV2.getHybridBusinessConfig().getH5WebviewClientListener().shouldOverrideUrlLoading(view, url)) {
            return true;
        }
        if(h5WebView.getH5WebViewClientListener() != null && h5WebView.getH5WebViewClientListener().shouldOverrideUrlLoading(view,url)){
            return true;
        }

        // 代理服务器，且为http协议时，除了第一次打开H5外，重定向均走代理策略
        if (url != null && url.startsWith("http") && !url.equals(h5WebView.mOriginalLoadUrl) && HttpServiceProxyClient.getInstance().needProxyWebViewResourceRequest(url)) {
            // Apart from the first URL (mOriginalLoadUrl), http(s) navigations the proxy client
            // wants are restarted through h5WebView.loadUrl and the original navigation is
            // cancelled. The first URL goes on to the proxy path in shouldInterceptRequest.
            h5WebView.loadUrl(url);
            return true;
        }

        // Reached when no listener claimed the URL and no proxy reload applied; the WebView
        // handles the navigation itself.
        return super.shouldOverrideUrlLoading(view, url);

    }
    @Nullable
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Requests with no request or URL, or on devices below Lollipop, get default handling with
        // no local lookup or proxy.
        if (request == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || request.getUrl() == null) {
            return super.shouldInterceptRequest(view, request);
        }
        WebResourceResponse responseIntercept;
        // Unlike the other callbacks, here the per-view listener is asked before the global
        // listener, and the first non-null response wins.
        if (h5WebView.getH5WebViewClientListener() != null) {
            responseIntercept = h5WebView.getH5WebViewClientListener().shouldInterceptRequest(view, request);
            if (responseIntercept != null) {
                return responseIntercept;
            }
        }
        if (HybridConfigV2.getHybridBusinessConfig().getH5WebviewClientListener() != null) {
            responseIntercept = HybridConfigV2.getHybridBusinessConfig().getH5WebviewClientListener().shouldInterceptRequest(view, request);
            if (responseIntercept != null) {
                return responseIntercept;
            }
        }
        String url = request.getUrl().toString();
        // Local files are tried before the network proxy, so a matching local copy is served even
        // when the URL would otherwise be proxied.
        responseIntercept = shouldInterceptResourceRequest(view, url);
        if (responseIntercept != null) {
            return responseIntercept;
        }
        String method = request.getMethod();
        Map<String, String> headers = request.getRequestHeaders();
        if (headers == null) {
            headers = new HashMap<>();
        }

        // The header is added only after the local lookups miss, so only requests that reach the
        // proxy step carry it.
        headers.put("x-ctx-personal-recommend", FoundationLibConfig.getBaseInfoProvider().getPersonRecommendConfig() ? "1" : "0"); // 启用个性化推荐功能时为1，否则为0
        responseIntercept = shouldProxyResourceRequest(url, headers, method);
        if (responseIntercept != null) {
            return responseIntercept;
        }
        return super.shouldInterceptRequest(view, request);
    }

    /**
     * Returns null when nothing local matched, which tells shouldInterceptRequest to try the
     * proxy. The checks run in order: sdcard paths, the caching scheme map, and then, only when no
     * scheme matched, configMap and PDF streaming. An sdcard URL whose file is missing or whose
     * page is not trusted still falls through to the scheme lookup.
     */
    protected WebResourceResponse shouldInterceptResourceRequest(WebView view, String url) {
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            String path = uri.getPath();
            if (url.startsWith("sdcard://") && isTrustedPageURL(StringUtil.emptyOrNull(h5WebView.locationURL) ? h5WebView.loadURL : h5WebView.locationURL)) {
                File file = new File(path);
                if (file.exists()) {
                    try {
                        String extension = MimeTypeMap.getFileExtensionFromUrl(path);
                        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                        FileInputStream is = new FileInputStream(file);
                        WebResourceResponse response = new WebResourceResponse(mime, "utf-8", is);
                        return wrapResponse(response);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // 支持缓存的资源路径映射
            String scheme = H5CacheUtil.getCachingSupportedSchemes().get(path);
            // Map values are stripped of one leading slash before being joined to the webapp
            // directory: "/x/y.js" becomes "x/y.js", while a bare "/" is kept as is.
            if (!TextUtils.isEmpty(scheme)) {
                if (scheme.startsWith("/") && scheme.length() > 1) {
                    scheme = scheme.substring(1, scheme.length());
                }
                String absolutePath = H5V2UrlUtil.getHybridWebappAbsolutePath(scheme) + scheme;
                File file = new File(absolutePath);
                if (file.exists()) {
                    try {
                        String extension = MimeTypeMap.getFileExtensionFromUrl(absolutePath);
                        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                        FileInputStream is = new FileInputStream(file);
                        WebResourceResponse response = new WebResourceResponse(mime, "utf-8", is);
                        return wrapResponse(response);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // configMap keys are matched as substrings of the path, so a CDN prefix in front
                // of the key still matches. Example: "/res/code/ubt/_mubt.min.js" contains
                // "/code/ubt/_mubt.min.js" and is served from the ubt webapp directory as
                // "ubt/_mubt.min.js".
                if (path != null && configMap != null && configMap.size() > 0) { // 名单中的拦截，同时验证path是否有效
                    for (Map.Entry<String, String> entry : configMap.entrySet()) {
                        String key = entry.getKey().toString();
                        String value = entry.getValue().toString();
                        if (StringUtil.emptyOrNull(key)) {//名单key为空暂不处理
                            continue;
                        }
                        if (path.contains(key)) {
                            String absolutePath = H5V2UrlUtil.getHybridWebappAbsolutePath(value) + value;
                            File file = new File(absolutePath);
                            if (file.exists()) {
                                try {
                                    if (h5WebView != null) {
                                        DepercatedApiTraceUtil.devLizardJsTrace(value, h5WebView.loadURL);
                                    }
                                    String extension = MimeTypeMap.getFileExtensionFromUrl(absolutePath);
                                    FileInputStream is = new FileInputStream(file);
                                    WebResourceResponse response = new WebResourceResponse(extension, "utf-8", is);
                                    return wrapResponse(response);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // The loop stops at the first key that matches even when its file is
                            // missing. In that case the request continues to the PDF check and
                            // then to the proxy.
                            break;
                        }
                    }
                }
                // 为了使 H5 内嵌服务器支持.pdf 等文件在线浏览，直接通过 URLConnection 读取的 InputStram 生成 WebResourceResponse
                // 仅在测试环境或开启配置时启用
                if (!StringUtil.emptyOrNull(path) && path.endsWith(".pdf") && (Env.isTestEnv() || H5MobileConfig.isOpenPDFWrap())) {
                    try {
                        // The PDF is fetched synchronously on the WebView's request thread,
                        // carrying the WebView's cookies for that URL. The 15 s connect and 20 s
                        // read timeouts bound the wait; on any failure the method returns null and
                        // the request goes on to the proxy.
                        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                        connection.setConnectTimeout(15000);
                        connection.setReadTimeout(20000);
                        connection.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(url));
                        InputStream is = connection.getInputStream();
                        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
                        WebResourceResponse response = new WebResourceResponse(extension, "utf-8", is);
                        return wrapResponse(response);
                    } catch (Exception e) {
                        LogUtil.e(TAG, "webview load pdf file error. url:" + url);
                        e.printStackTrace();
                    }
                }
            }
        }
        // null means no local source applied.
        return null;
    }


    /**
     * 如果需要代理在线请求，则尝试拦截，不做缓存
     *
     * @param url    在线Web请求HTTP地址
     * @param header 在线Web请求Header
     * @param method 不处理POST，其余请求以GET代理
     * @return 代理结果取决于外层业务
     */
    protected WebResourceResponse shouldProxyResourceRequest(String url, Map<String, String> header, String method) {
        // Requests that are not http(s), or that have an empty method, return null and fall back
        // to default WebView loading.
        if (!TextUtils.isEmpty(url) && url.startsWith("http") && !TextUtils.isEmpty(method) && !method.equalsIgnoreCase("post")) {
            if (mWebResourceRequestProxy == null) {
                mWebResourceRequestProxy = HttpServiceProxyClient.getInstance().getWebViewResourceRequestProxy();
            }
            if (header == null) {
                header = new HashMap<>();
            }

            // The copy keeps the original headers for the redirect request, in case
            // proxyWebViewResourceRequest changes the header map it receives.
            Map<String, String> backHeader = new HashMap<>(header);

            WebResourceResponse webResourceResponse = mWebResourceRequestProxy.proxyWebViewResourceRequest(url, header, "GET");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // A reason phrase other than "OK" is handled as a redirect. The phrase is
                // overwritten with "OK" and the status code is kept.
                if (webResourceResponse != null && !"OK".equals(webResourceResponse.getReasonPhrase())) {
                    webResourceResponse.setStatusCodeAndReasonPhrase(webResourceResponse.getStatusCode(), "OK");
                    // 首次加载的页面发生重定向时，在主线程加载重定向地址；其余请求走代理重定向
                    if (url.equals(h5WebView.mOriginalLoadUrl)) {
                        // For the first page, the redirect target is loaded on the main thread
                        // through ThreadUtils.post. This request thread waits on the latch until
                        // that loadUrl call has run, then returns the proxy body as text/html. An
                        // empty target skips this and returns the rewritten proxy response.
                        final CountDownLatch countDownLatch = new CountDownLatch(1);
                        final String locationUrl = HttpServiceProxyClient.getRedirectLocationUrl(url, webResourceResponse.getResponseHeaders());
                        if (!TextUtils.isEmpty(locationUrl)) {
                            ThreadUtils.post(new Runnable() {
                                @Override
                                public void run() {
                                    h5WebView.loadUrl(locationUrl);
                                    countDownLatch.countDown();
                                }
                            });
                            try {
                                // An interrupt ends the wait early; the body is still returned.
                                countDownLatch.await();
                            } catch (InterruptedException e) {
                                // ignore
                            }
                            return new WebResourceResponse("text/html", "UTF-8", webResourceResponse.getData());
                        }
                    } else {
                        // Other URLs ask the proxy to follow the redirect with the untouched
                        // headers. A null result keeps the first response.
                        WebResourceResponse redirectResponse = mWebResourceRequestProxy.proxyWebViewRedirectRequest(url, backHeader, "GET");
                        if (redirectResponse != null) {
                            webResourceResponse = redirectResponse;
                        }
                    }
                }
            }
            // Below Lollipop the proxy response is returned as is. A null here means default
            // WebView loading.
            return webResourceResponse;
        }
        return null;
    }
    /**
     * On API 21+ every local response gets wildcard CORS headers, so scripts on any page origin
     * can read these files through XHR or fetch.
     */
    private WebResourceResponse wrapResponse(WebResourceResponse response) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            response.setResponseHeaders(getResourceHeaders());
        }
        return response;
    }

    /**
     * The same trust rule as bridge injection; a null URL is never trusted.
     */
    private boolean isTrustedPageURL(String pageUrl) {
        return pageUrl != null && (pageUrl.startsWith("file://")
                || StringUtil.isCtripURL(pageUrl)
                || H5APIPermissionManager.getInstance().urlHasPermission(pageUrl));
    }

    private Map<String, String> getResourceHeaders() {
        if (resourceHeaders == null) {
            resourceHeaders = new HashMap<>();
            resourceHeaders.put("Access-Control-Allow-Origin", "*");
            resourceHeaders.put("Access-Control-Allow-Headers", "*");
        }
        return resourceHeaders;
    }
    /**
     * Maps a URL path fragment to a local path relative to the hybrid webapp directory. It is
     * filled once from the constructor and stays empty when
     * H5MobileConfig.isCloseLocalFileConfigMap() is true, which turns off that lookup branch.
     */
    protected HashMap<String, String> configMap = new HashMap<String, String>();
    /**
     * Read and cleared by onPageStarted so that only later pages end the previous page view.
     */
    boolean isFirstPage = true;
    private void initConfigMap() {
        if (!H5MobileConfig.isCloseLocalFileConfigMap()) {
            // Several remote variants (web and beta builds, lite and min names) point to the same
            // local file, so each needs its own key.
            configMap.put("/code/lizard/2.2/web/lizard.seed.js", "/lizard/webresource/code/lizard/2.2/web/lizard.seed.js");
            configMap.put("/code/lizard/2.2/beta/lizard.seed.js", "/lizard/webresource/code/lizard/2.2/web/lizard.seed.js");
            configMap.put("/code/lizard/2.2/web/lizard.common.js", "/lizard/webresource/code/lizard/2.2/web/lizard.common.js");
            configMap.put("/code/lizard/2.2/beta/lizard.common.js", "/lizard/webresource/code/lizard/2.2/web/lizard.common.js");
            configMap.put("/code/lizard/libs/lizard.libs.js", "/lizard/webresource/code/lizard/libs/lizard.libs.js");
            configMap.put("/code/lizard/2.2/web/lite/lizard.lite.js", "/lizard/webresource/code/lizard/2.2/web/lizard.lite.js");
            configMap.put("/code/lizard/2.2/web/lizard.lite.js", "/lizard/webresource/code/lizard/2.2/web/lizard.lite.js");
            configMap.put("/code/lizard/2.2/web/lizard.lite.min.js", "/lizard/webresource/code/lizard/2.2/web/lizard.lite.js");
            configMap.put("/code/lizard/libs/bridge.js", "/bridgejs/bridge.js");
            configMap.put("/code/lizard/2.2/web/3rdlibs/bridge.js", "/bridgejs/bridge.js");
            configMap.put("/code/ubt/_mubt.min.js", "/ubt/_mubt.min.js");
            LogUtil.d(TAG, "H5Webview CloseLocalFileMap is false");
        } else {
            LogUtil.d(TAG, "H5Webview CloseLocalFileMap is true");
        }
    }
    /**
     * Shares the instance lock with setWindowNameIfNeed, so the two window.name writers never
     * build their script at the same time. A view that is not an H5WebView fails the cast and is
     * caught below.
     */
    private synchronized void clearWindowNameIfNeed(WebView view) {
        try {
            JSONObject jsonObject = new JSONObject();
            String windowNameString;
            windowNameString = "window.name=JSON.stringify(" + jsonObject.toString() + ")";
            String emsgText = "设置window.name:" + windowNameString;
            H5ConsoleUtils.printLogInfo(emsgText);
            H5ConsoleUtils.sendConsoleLog(emsgText);
            LogUtil.d("windowName-start js execute---:" + windowNameString);
            ((H5WebView) view).getLoadJsHolder().asyncExcuteJS(windowNameString, new JavaScriptExecuteResultListener() {
                @Override
                public void onResult(String result) {
                    LogUtil.d(TAG, "setwindowname success:" + result);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Probes only while isBridgeSupport is false; once set to true it is never re-probed from
     * here.
     */
    private void checkBridgeJSIsSupportNew() {
        if (!h5WebView.isBridgeSupport && h5WebView != null) {
            h5WebView.getLoadJsHolder().asyncExcuteJS("typeof __bridge_callback === \"function\"", new JavaScriptExecuteResultListener() {
                @Override
                public void onResult(String value) {
                    if (!StringUtil.emptyOrNull(value)) {
                        h5WebView.isBridgeSupport = true;
                    } else {
                        h5WebView.isBridgeSupport = false;
                    }
                }
            });
        }
    }

    /**
     * Runs only when the proxy client wants this URL proxied and the hook code is not empty.
     * Posting to the view queues the evaluation on the UI thread after the current callback
     * returns.
     */
    private void hookWebRequestWhenDNSHijacked(String url) {
        if (HttpServiceProxyClient.getInstance().needProxyWebViewResourceRequest(url)) {
            final String ajaxHookJSCode = H5JsManager.getAjaxHookJSCode();
            if (!TextUtils.isEmpty(ajaxHookJSCode)) {
                h5WebView.post(new Runnable() {
                    @Override
                    public void run() {
                        h5WebView.evaluateJavascript(ajaxHookJSCode, new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String result) {
                                LogUtil.d(TAG, "hookWebRequestWhenDNSHijacked-evaluateJavascript:" + result);
                            }
                        });
                    }
                });
            }
        }
    }
    /**
     * domReadyTime is seconds since startLoadTimestamp. pkgLoadTime is the gap between
     * startInitTimestamp and startLoadTimestamp; for example, 1000 and 1800 ms give 0.8.
     * startInitTimestamp is then zeroed so the package time is reported at most once.
     */
    private void logPageLoadFailed(String failingUrl, ctrip.android.pkg.Error errorDescription) {
        double domReadyTime = 0;
        double globalLoadingTime = 0;
        if (!h5WebView.isWebPageLoadFinishLogged) {
            domReadyTime = (System.currentTimeMillis() - this.h5WebView.startLoadTimestamp)/1000f;
            HashMap<String, String> extValue = new HashMap<>();
            extValue.put("errorCode", errorDescription.code + "");
            extValue.put("errorReason", errorDescription.domain);

            // 只针对 file 协议进行 pkg 上报
            String moduleDirPath = "";
            if (failingUrl.startsWith("file://")) {
                extValue.put("isFileURL", "true");
                if (h5WebView.startInitTimestamp != 0) {
                    globalLoadingTime = (h5WebView.startLoadTimestamp-h5WebView.startInitTimestamp)/1000f;
                    extValue.put("pkgLoadTime", globalLoadingTime + "");
                    h5WebView.startInitTimestamp = 0;
                }

                // 对加载资源失败的异常情况进行日志上报
                if (errorDescription.domain!=null && errorDescription.domain.contains("ERR_FILE_NOT_FOUND")) {
                    String productName = PackageUtil.getHybridModuleNameByURL(failingUrl);
                    HashMap<String, Object> extMetric = new HashMap<>();
                    extMetric.put("errorReason", errorDescription.domain);
                    extMetric.put("productName", productName);
                    if (!StringUtil.emptyOrNull(productName)) {
                        moduleDirPath = PackageUtil.getHybridModuleDirectoryPath(productName);
                        HashMap<String, Number> fileMap = new HashMap<>();
                        FileUtil.listFiles(new File(moduleDirPath), fileMap);
                        extMetric.put("fileList", fileMap);
                    }
                    UBTLogUtil.logMetric("o_hy_not_found_error", domReadyTime, extMetric);

                    // 删除模块目录
                    FileUtil.delDir(moduleDirPath);
                }
            }
            // Marks whether the failing URL would have gone through the proxy client.
            if (HttpServiceProxyClient.getInstance().needProxyWebViewResourceRequest(failingUrl)) {
                extValue.put("useProxyMode", "true");
            }
            PackageLogUtil.logH5MetricsForURL(failingUrl, "o_hy_load_failed", domReadyTime, extValue);
            h5WebView.isWebPageLoadFinishLogged = true;
        }

        // Printed on every call. When the metric was already logged, both times show as 0.00.
        LogUtil.e(String.format("H5WebView-loadFailed:pkgLoadTime=%.2f, page load time==%.2f", globalLoadingTime, domReadyTime));
    }

    private void logPageLoadSuccess(String failingUrl) {
        // Uses the same timing rules as logPageLoadFailed, and also adds domReadyTime and the user
        // agent to the payload.
        if (!h5WebView.isWebPageLoadFinishLogged) {
            // 日志上报
            double domReadyTime = (System.currentTimeMillis() - this.h5WebView.startLoadTimestamp)/1000f;
            HashMap<String, String> extValue = new HashMap<>();
            double globalLoadingTime = 0;
            if (failingUrl.startsWith("file://")) {
                extValue.put("isFileURL", "true");
                if (h5WebView.startInitTimestamp != 0) {
                    globalLoadingTime = (h5WebView.startLoadTimestamp-h5WebView.startInitTimestamp)/1000f;
                    extValue.put("pkgLoadTime", globalLoadingTime + "");
                    h5WebView.startInitTimestamp = 0;
                }
            }
            extValue.put("domReadyTime", domReadyTime + "");
            extValue.put("ua", DeviceUtil.getUserAgent() + "");

            if (HttpServiceProxyClient.getInstance().needProxyWebViewResourceRequest(failingUrl)) {
                extValue.put("useProxyMode", "true");
            }

            // 发送日志
            PackageLogUtil.logH5MetricsForURL(failingUrl, "o_hy_load_success", domReadyTime, extValue);
            LogUtil.e(String.format("H5WebView-loadSuccess:pkgLoadTime=%.2f, page load time==%.2f", globalLoadingTime, domReadyTime));
        }

        // Set even when the metric was skipped, so later failure callbacks for this load also stay
        // silent.
        h5WebView.isWebPageLoadFinishLogged = true;
    }
    /**
     * Runs only with xlg logging on and below API 19 (KitKat), and only logs the current
     * window.name.
     */
    private void printWindowNameLogIfNeed(WebView view) {
        if (LogUtil.xlgEnabled() && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            try {
                ((H5WebView) view).getLoadJsHolder().asyncExcuteJS("window.name", new JavaScriptExecuteResultListener() {
                    @Override
                    public void onResult(final String result) {
                        LogUtil.e("windowName- js execute:" + result);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Skipped when loadURL is set and the current location is not legal for it according to
     * isLegalURLForAddPlugin; an empty loadURL always writes. The value stored under the
     * startLoadTimestamp key is h5WebView.startInitTimestamp.
     */
    private synchronized void setWindowNameIfNeed(WebView view) {
        if(!StringUtil.emptyOrNull(h5WebView.loadURL) && !H5Util.isLegalURLForAddPlugin(h5WebView.loadURL,h5WebView.locationURL)){
            return;
        }
        try {
            JSONObject hybridInitParams = HybridConfigV2.getHybridBusinessConfig().getHybridInitParams(FoundationContextHolder.context);
            hybridInitParams.put("startLoadTimestamp", h5WebView.startInitTimestamp);
            String windowNameString;
            windowNameString = "window.name=JSON.stringify(" + hybridInitParams.toString() + ")";
            String emsgText = "设置window.name:" + windowNameString;
            H5ConsoleUtils.printLogInfo(emsgText);
            H5ConsoleUtils.sendConsoleLog(emsgText);

            LogUtil.d("windowName-start js execute---:" + windowNameString);
            ((H5WebView) view).getLoadJsHolder().asyncExcuteJS(windowNameString, new JavaScriptExecuteResultListener() {
                @Override
                public void onResult(String result) {
                    LogUtil.d(TAG, "setwindowname success:" + result);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
