/*
 * Hosts the hybrid page and must be started with initHybridv3Webview, which registers the __CLIB
 * JavaScript bridge, applies WebSettings and both clients, then loads the render page. Requests to
 * the hybrid host are answered from files under hybridWorkDir, checked by canonical path to stay
 * inside it, and served with shared CORS headers on API 21 and up. Navigation, page start and
 * finish, history and console events go to the optional mwebViewEventListener and are also sent as
 * log lines through Bus. Each finished load also fires web_view_finished_load with app and OS info
 * through JSCoreEvent.
 */
package ctrip.android.view.hybrid3.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ctrip.android.basebusiness.env.Env;
import ctrip.android.bus.Bus;
import ctrip.android.pkg.util.PackageCacheUtil;
import ctrip.android.view.h5.HybridConfig;
import ctrip.android.view.h5.url.H5URL;
import ctrip.android.view.h5.util.H5Util;
import ctrip.android.view.h5.view.H5WebView;
import ctrip.android.view.h5.view.VideoEnabledWebChromeClient;
import ctrip.android.view.h5.view.VideoEnabledWebView;
import ctrip.android.view.hybrid3.plugin.JSCoreEvent;
import ctrip.android.view.hybrid3.plugin.WebviewPlugin;
import ctrip.foundation.config.AppInfoConfig;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class Hybridv3WebView extends VideoEnabledWebView {

    private static final String tag = "AppHybrid3-Hybridv3WebView";
    /**
     * Guards setWindowNameIfNeed so its script runs at most once per view; it is set before the
     * empty check, so an empty first call still uses up the one attempt.
     */
    private boolean isWindowNameSet = false;
    /**
     * Root for intercepted hybrid-host requests, assigned only in the constructor; URL paths are
     * appended to it directly, and the result must pass isInsideHybridWorkDir.
     */
    private String hybridWorkDir;
    /**
     * Optional receiver of page events and log lines; every use is null-checked, and callbacks
     * read it at call time, so it can be set after initHybridv3Webview.
     */
    private H5WebView.IWebViewEventListener mwebViewEventListener;
    /**
     * Built lazily by getResourceHeaders and then reused for every wrapped response.
     */
    private Map<String, String> resourceHeaders;

    public Hybridv3WebView(Context context) {
        this(context, null);
    }

    public Hybridv3WebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.hybridWorkDir = H5URL.getHybridWebappAbsolutePath();
        setBackgroundColor(0xfff5f5f5);
        // Reads a system property by reflection; any failure is only printed, so construction
        // never fails here.
        disableHardwareAccOnMiui6();
    }

//--------------------------------------Hybrid WebView 增强 Start--------------------------------------

    public void setWebViewEventListener(H5WebView.IWebViewEventListener eventListener) {
        mwebViewEventListener = eventListener;
    }

    /**
     * 【重要方法】 加载HTML文件
     */
    public void initHybridv3Webview() {
        //增强方法 添加插件
        addPlugins();
        //设置 webview
        initWebViewSetting();
        //加载 url hybrid3/base/render.html
        this.loadUrl("http://hybrid3.app.example/hybrid3/base/render.html");
    }

    /**
     * Runs from initHybridv3Webview and again after page finishes on some devices, so it can run
     * more than once per view. On API 11 to 18 it first removes three built-in interface names
     * before registering WebviewPlugin as __CLIB.
     */
    public void addPlugins() {
        if (Build.VERSION.SDK_INT <= 18 && Build.VERSION.SDK_INT >= 11) {
            this.removeJavascriptInterface("searchBoxJavaBridge_");
            this.removeJavascriptInterface("accessibility");
            this.removeJavascriptInterface("accessibilityTraversal");
        }

        this.addJavascriptInterface(new WebviewPlugin(), "__CLIB");
    }

    private void initWebViewSetting() {

        WebSettings settings = getSettings();

        // These setters exist from API 16; older levels keep their defaults.
        if (Build.VERSION.SDK_INT >= 16) {
            //禁止 file 页面跨源访问
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }

        // Remote debugging is turned on only in the test environment and only above KitKat.
        if (Env.isTestEnv() && Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            setWebContentsDebuggingEnabled(true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an https page load some http subresources, such as images,
            // instead of blocking all mixed content.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Webview 是否允许自动播放媒体资源（视频/音频等）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            settings.setMediaPlaybackRequiresUserGesture(false);
        }

        /****************标准Webview-配置*************/
        //隐藏垂直滚动条
        this.setVerticalScrollBarEnabled(false);
        //隐藏水平滚动条
        this.setHorizontalScrollBarEnabled(false);

        DeviceUtil.isTablet();

        // The stock user agent is handed to DeviceUtil before the next line replaces it with the
        // app's own string, so these two lines must stay in this order.
        DeviceUtil.setUserAgentWebview(settings.getUserAgentString());
        settings.setUserAgentString(AppInfoConfig.getAppUserAgent());

        //允许访问 Content Provider 资源
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            settings.setAllowContentAccess(true);
        }
        //设置支持javascript脚本
        settings.setJavaScriptEnabled(true);
        //设置允许DOM存储
        settings.setDomStorageEnabled(true);
        if (getContext() != null) {
            // The database path and the app cache path share one private "database" directory
            // under the application context.
            String databasePath = getContext().getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
            //设置数据库缓存路径
            settings.setDatabasePath(databasePath);
            //设置Application Caches 缓存目录
            settings.setAppCachePath(databasePath);
        }
        //自适应屏幕
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        settings.setAppCacheEnabled(true);
        //设置 Application Cache 的最大尺寸（约 10MB）
        settings.setAppCacheMaxSize(10506250L);

        /** 设置字体默认缩放大小（改变网页字体大小,setTextSize  api14被废弃）*/
        settings.setTextSize(WebSettings.TextSize.NORMAL);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        // The client returned by getWebClient reads this view's fields, so it must be attached to
        // this view.
        this.setWebViewClient(getWebClient());

        // Console output from the page is logged locally, passed to the event listener and sent
        // through Bus; returning the super result keeps default handling.
        this.setWebChromeClient(new VideoEnabledWebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                String message = "日志:" + consoleMessage.message();
                int lineNumber = consoleMessage.lineNumber();
                String sourceID = consoleMessage.sourceId();
                LogUtil.e(tag, "chrome msg:" + message);
                LogUtil.e(tag, "lineNumber:" + lineNumber);
                LogUtil.e(tag, "sourceID:" + sourceID);

                Hybridv3WebView.this.writeLog(message);
                Hybridv3WebView.this.printLogInfo(message);

                return super.onConsoleMessage(consoleMessage);
            }
        });
    }

    /**
     * Runs after every onPageFinished, reloads and redirects included. The payload holds the app
     * version, platform "2", the ext source id and "Android_" plus the SDK level, for example
     * "Android_29". A JSONException is only printed, and the event is dropped.
     */
    private void webViewLoadFinished() {
        try {
            JSONObject pageInfo = new JSONObject();
            pageInfo.put("version", H5Util.getAppVersion(getContext()));
            pageInfo.put("platform", "2");
            pageInfo.put("extSouceID", HybridConfig.getHybridBusinessConfig().getExtSourceId());
            pageInfo.put("osVersion", "Android_" + android.os.Build.VERSION.SDK_INT);
            JSCoreEvent.getInstance().triggerEvent(pageInfo, "web_view_finished_load");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Public so other code can route log lines to the listener; without a listener the line is
     * dropped.
     */
    public void writeLog(String log) {
        if (mwebViewEventListener != null) {
            mwebViewEventListener.writeLog(log);
        }
    }

    //同时搜集一份日志到 reactnative 的日志平台
    private void printLogInfo(String log) {
        // The payload is one string: the tag, " , " and the message.
        Bus.callData(getContext(), "reactnative/print_log_message", tag + " , " + log);
    }

    /**
     * Builds a new client on each call; its callbacks read mwebViewEventListener and hybridWorkDir
     * from this view at call time.
     */
    private WebViewClient getWebClient() {
        return new WebViewClient() {

            @Override
            public void doUpdateVisitedHistory(WebView view, String url,
                                               boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                if (mwebViewEventListener != null) {
                    mwebViewEventListener.updateVisitedHistory(view, url, isReload);
                }

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                String message = "加载URL :" + url;

                // 日志输出
                printLogInfo(message);

                if (mwebViewEventListener != null) {
                    mwebViewEventListener.writeLog(message);
                    // The listener decides first: true means it has handled the URL and the view
                    // must not load it; otherwise the default decision applies.
                    if (mwebViewEventListener.overrideUrlLoading(view, url)) {
                        return true;
                    }
                    return super.shouldOverrideUrlLoading(view, url);
                }

                return super.shouldOverrideUrlLoading(view, url);
            }


            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // SSL errors go only to the business config, with false as its second argument;
                // the listener is not told of them.
                HybridConfig.getHybridBusinessConfig().handleWebViewSSLError(handler, false);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (mwebViewEventListener != null) {
                    mwebViewEventListener.onPageStarted(view, url, favicon);
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                // Only the default handling runs here; the listener gets no error callback.
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                //Nubia 手机需要重新添加 Plugins
                if (DeviceUtil.isNubia()) {
                    // On the devices matched by this check, the bridge is registered again after
                    // every page finish.
                    addPlugins();
                }

                String message = "页面加载完成: " + url;
                if (mwebViewEventListener != null) {
                    mwebViewEventListener.writeLog(message);
                    // canGoForward and canGoBack are read at finish time so the listener gets the
                    // current navigation state.
                    mwebViewEventListener.onPageFinished(view, url, canGoForward(),
                            canGoBack());
                }

                // webView 加载完成
                webViewLoadFinished();

                // 打印日志
                printLogInfo(message);

            }

            @TargetApi(android.os.Build.VERSION_CODES.HONEYCOMB)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Empty URLs and other hosts fall through to default network loading.
                if (!TextUtils.isEmpty(url)) {
                    Uri uri = Uri.parse(url);
                    String path = uri.getPath();
                    if ("hybrid3.app.example".equals(uri.getHost())) {
                        // Only the leading slash is stripped: a URL path
                        // "/hybrid3/base/render.html" becomes "hybrid3/base/render.html" and is
                        // appended to hybridWorkDir as-is.
                        path = (!TextUtils.isEmpty(path) && path.startsWith("/")) ? path.substring(1) : path;
                        String filePath = hybridWorkDir + path;
                        File file = new File(filePath);
                        // Both checks must pass; a missing file or a path that escapes the root
                        // falls back to default loading, not to an error response.
                        if (file.exists() && isInsideHybridWorkDir(file)) {
                            try {
                                String type = null;
                                // The MIME type comes from the file extension, so "render.html"
                                // gives "html" and its mapped type; with an unknown or missing
                                // extension the type can stay null.
                                String extFileName = MimeTypeMap.getFileExtensionFromUrl(filePath);
                                if (extFileName != null) {
                                    type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extFileName);
                                }

                                // The open stream is handed to the WebView inside the response and
                                // is not closed here.
                                FileInputStream fis = new FileInputStream(file);
                                return wrapResponse(new WebResourceResponse(type, "utf-8", fis));
                            } catch (Exception e) {
                                // A failure here is logged, and the request falls through to
                                // default loading.
                                LogUtil.e(tag, "hybrid3 webview loadurl error, path:" + filePath);
                                e.printStackTrace();
                            }
                        }
                    }
                }

                return super.shouldInterceptRequest(view, url);
            }

            // Response headers can only be set from API 21, so on older levels the response is
            // returned without the CORS headers.
            private WebResourceResponse wrapResponse(WebResourceResponse response) {
                if (Build.VERSION.SDK_INT >= 21) {
                    response.setResponseHeaders(getResourceHeaders());
                }
                return response;
            }
        };
    }

    /**
     * Both sides are canonical, so ".." segments and links are resolved before comparing. With
     * base "/w/app", prefix is "/w/app/": "/w/app/a.js" passes, while "/w/appx/a.js" fails because
     * the prefix ends in the separator. An IOException counts as outside.
     */
    private boolean isInsideHybridWorkDir(File file) {
        try {
            String base = new File(String.valueOf(hybridWorkDir)).getCanonicalPath();
            String target = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Synchronized, so the flag check and set happen once even across threads. It loads
     * window.name=JSON.stringify('jsStr') as a javascript: URL; the view must be a
     * Hybridv3WebView, or the cast throws and the exception is printed.
     */
    private synchronized void setWindowNameIfNeed(WebView webView, String jsStr) {
        if (!isWindowNameSet) {
            isWindowNameSet = true;
            if (StringUtil.emptyOrNull(jsStr)) return;

            try {
                String windowName = String.format("window.name=JSON.stringify('%s')", jsStr);
                ((Hybridv3WebView) webView).loadUrl("javascript:" + windowName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 回调接口
     */
    public interface IWebViewEventListener {
        void onPageStarted(WebView view, String url, Bitmap favicon);

        void receivedError(WebView view, int errorCode, String description,
                           String failingUrl);

        void onPageFinished(WebView view, String url, boolean canGoForward,
                            boolean canGoBack);

        void updateVisitedHistory(WebView view, String url, boolean isReload);

        void receivedSslError(WebView view, SslErrorHandler handler,
                              SslError error);

        boolean overrideUrlLoading(WebView view, String url);

        void writeLog(String log);
    }

    public void clear(String productKey) {
        // Only lowers the package cache usage count for productKey; the WebView itself is left
        // untouched.
        PackageCacheUtil.decreaseProductUsedCount(productKey);
    }

    //自定义产品名称

    private String getCustomAppName() {
        String newAppName = "_App_";
        return newAppName;
    }

    //获取资源头
    private Map<String, String> getResourceHeaders() {
        if (resourceHeaders == null) {
            resourceHeaders = new HashMap<>();
            // Any origin may read these local responses, and Content-Type is the only request
            // header allowed.
            resourceHeaders.put("Access-Control-Allow-Origin", "*");
            resourceHeaders.put("Access-Control-Allow-Headers", "Content-Type");
        }
        return resourceHeaders;
    }

    private void disableHardwareAccOnMiui6() {
        try {
            // Build.getString is not public, so it is reached by reflection and made accessible
            // first.
            Method getStringMethod = Build.class.getDeclaredMethod("getString", String.class);
            getStringMethod.setAccessible(true);
            String miuiUIVersion = (String) getStringMethod.invoke(null, "ro.miui.ui.version.name");
            // Only the exact value "V6" switches this view to software layer rendering; any other
            // value, a null, or a reflection failure leaves the layer type unchanged.
            if ("V6".equals(miuiUIVersion)) {
                setLayerType(LAYER_TYPE_SOFTWARE, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
