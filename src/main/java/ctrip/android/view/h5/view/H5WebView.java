/*
 * Turns the video-capable WebView into a host for hybrid pages. It works out whether a page URL
 * points to a locally installed web package or to a remote address, loads it with extra headers,
 * and serves some resource requests from local files or through an HTTP proxy. The WebViewClient
 * built in getWebClient drives each page: onPageStarted clears the bridge state and writes
 * window.name, doUpdateVisitedHistory injects the bridge script, and onPageFinished logs timing
 * and checks for the JavaScript bridge before sending the web_view_finished_load callback.
 * Native-to-page messages go through callBackToH5. Only initWebView (called from the init
 * overloads) installs the WebViewClient, so one of them must run before loading. isLegalURL, which
 * reads loadURL and locationURL, gates plugin registration, local file serving and callbacks.
 */
package ctrip.android.view.h5.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ctrip.apm.uiwatch.CTUIWatch;
import com.ctrip.apm.uiwatch.WatchEntry;

import ctrip.android.basebusiness.env.Env;
import ctrip.android.bus.Bus;
import ctrip.android.pkg.PackageDownloadListener;
import ctrip.android.pkg.PackageFilePath;
import ctrip.android.pkg.PackageInstallManager;
import ctrip.android.pkg.PackageManager;
import ctrip.android.pkg.PackageModel;
import ctrip.android.pkg.util.PackageCacheUtil;
import ctrip.android.pkg.util.PackageLogUtil;
import ctrip.android.pkg.util.PackageUtil;
import ctrip.android.reactnative.CRNBaseActivity;
import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.android.view.h5.HybridConfig;
import ctrip.android.view.h5v2.debug.H5DebugTool;
import ctrip.android.view.h5v2.view.interfaces.ILoadingViewInterface;
import ctrip.android.view.h5.interfaces.H5BusinessEventListener;
import ctrip.android.view.h5.interfaces.H5CalendarEventListener;
import ctrip.android.view.h5.interfaces.H5HyAppEventListener;
import ctrip.android.view.h5.interfaces.H5HyBusinessEventListener;
import ctrip.android.view.h5.interfaces.H5HyGeoLocationEventListener;
import ctrip.android.view.h5.interfaces.H5HyToolEventListener;
import ctrip.android.view.h5.interfaces.H5LocateEventListener;
import ctrip.android.view.h5.interfaces.H5NavEventListener;
import ctrip.android.view.h5.interfaces.H5UtilEventListener;
import ctrip.android.view.h5.plugin.H5Plugin;
import ctrip.android.view.h5.url.H5URL;
import ctrip.android.view.h5.util.H5Global;
import ctrip.android.view.h5.util.H5Util;
import ctrip.android.view.h5v2.util.DepercatedApiTraceUtil;
import ctrip.base.component.dialog.CtripHandleDialogFragmentEventBase;
import ctrip.business.OverSeaSupportManager;
import ctrip.business.proxy.HttpServiceProxyClient;
import ctrip.business.proxy.IWebViewResourceRequestProxy;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.FoundationLibConfig;
import ctrip.foundation.config.AppInfoConfig;
import ctrip.foundation.util.CtripURLUtil;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.FileUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * webview 框架类
 */
public class H5WebView extends VideoEnabledWebView {

    private static final String TAG = "H5WebView";

    /* Object */
    private CtripHandleDialogFragmentEventBase mDialogFragmentEventHandler;
    /**
     * Host object passed to init, either a fragment or an activity. It is handed to the plugins.
     * When it implements ILoadingViewInterface, it also shows and hides the loading and failure
     * views.
     */
    private Object objFragment;

    /*interface*/
    private H5BusinessEventListener mBusinessEventListener;
    /**
     * Of these listener fields, only mUtilEventListener is used here beyond its getter and setter.
     * It runs JavaScript below API 19 and performs the newer bridge check.
     */
    private H5CalendarEventListener mCalendarEventListener;
    private H5UtilEventListener mUtilEventListener;
    private H5LocateEventListener mLocateEventListener;
    private H5NavEventListener mNavEventListener;
    private H5HyAppEventListener mHyAppEventListener;
    private H5HyBusinessEventListener mHyBusinessEventListener;
    private H5HyToolEventListener mHyToolEventListener;
    private H5HyGeoLocationEventListener mHyGeoLocationEventListener;

    /**
     * Host listener for page start, finish, error, history and log events. It may also take over
     * URL loading or accept SSL errors. destroyWebViewPlugin sets it to null, which is why every
     * use is null-checked.
     */
    private IWebViewEventListener mwebViewEventListener;

    /**
     * 注册plugin List
     */
    protected List<H5Plugin> pluginList = new ArrayList<H5Plugin>();

    /**
     * 之前的Context
     */
    private Activity currentActivity;

    /**
     * 已尝试检测 h5bridge 的次数
     */
    private int retryCheckBridgeTimes = 0;

    /**
     * 检测 h5bridge 的最多次数
     */
    private final int maxRetryCheckBridgeTimes = 30;

    /**
     * 是否支持H5进行 client 与 server 通信 调用native
     */
    public boolean isBridgeSupport;

    /**
     * URL this view was asked to load. init sets it, and so does each non-javascript load in
     * internalLoadRequestWithURL. isLegalURL, the package lookups and the load metrics all read
     * it.
     */
    protected String loadURL;
    /**
     * WebView handed to addPlugins. onPageFinished and shouldOverrideUrlLoading pass it back in so
     * that plugin registration can still happen after the first page.
     */
    private H5WebView h5WebView;

    /**
     * Makes sure the package use count for loadURL is raised only once per view. clear lowers the
     * count again.
     */
    private boolean isURLLoaded = false;

    /**
     * Set when a starting page is http(s) or carries isServerRender=YES. The first visible commit
     * clears it and hides the loading view; below API 23 the first resource load does this
     * instead.
     */
    private boolean isServerRender = false;

    /**
     * Stops addPlugins from running its registration more than once. It is set only after the
     * legality gate in addPlugins has been passed.
     */
    private boolean h5PluginsAdded = false;

    /**
     * One-shot flags that make the start, success and failure metrics go out once per view. Both
     * load results share isWebPageLoadFinishLogged, so whichever result is logged first suppresses
     * the other.
     */
    private boolean isWebPageLoadFinishLogged = false;
    private boolean isWebPageLoadStartLogged = false;
    private boolean isLoadTimeLogged;
    /**
     * Construction time. For the first file page, its distance to startLoadTimestamp is reported
     * as pkgLoadTime, and then it is zeroed so later pages don't repeat that value.
     * setWindowNameIfNeed also passes it to the page.
     */
    private long startInitTimestamp;
    /**
     * Reset each time a load reaches loadRequestWhenWorkDirExist. Load, failure and SSL metrics
     * measure their seconds from this point.
     */
    private long startLoadTimestamp;
    /**
     * Last navigation target seen in shouldOverrideUrlLoading. Once it is set, isLegalURL judges
     * pages by it instead of by loadURL alone.
     */
    private String locationURL = null;
    /**
     * Tag name that the bridge check script sends with its reload request when it finds a blank
     * page.
     */
    public static final String kAutoReloadWebviewCallbackTagName = "auto_x_reloadCurrentPage";

    private String hybridProductName = "";
    /**
     * Created from HttpServiceProxyClient on the first proxied request and reused for all later
     * ones.
     */
    private IWebViewResourceRequestProxy mWebResourceRequestProxy;
    /**
     * Counts calls to reload. When it equals 1, a backup URL from an H5Fragment host may replace
     * the reload.
     */
    private int retryLoadTimes = 0;

    /**
     * Process-wide map from an exact request path to a file path relative to the webapp folder. It
     * is filled by addSupportedSchemes and consulted by shouldInterceptResourceRequest before
     * configMap.
     */
    private static final HashMap<String, String> cachingSupportedSchemes = new HashMap<>();

    // 检测页面是否已注入 hybrid bridge，空白页时自动重载一次
    private static final String kCheckHybridJS =
        "function checkIsHybrid() {" +
            "isHybrid=" + "(" + "window.app!=undefined" + ")" + "&&" + "(" + "window.app.callback!=undefined" + ");" +
            (Env.isTestEnv() ? "console.log(" + "\"" + "Check isHybrid:" + "\"" + "+isHybrid" + ");" : "") +
            "pxjson={callback_tagname:" + "\"" + kAutoReloadWebviewCallbackTagName + "\"}" + ";" +
            "var href=location.href"+
                ";"
        + "if(href == \"about:blank\" || href == undefined ){"+
                (Env.isTestEnv() ? "console.log(\"Found about:blank page, force reload it\");" : "")+
                    "if (window.autoReloadCount == 1) { console.log(\"Already auto reload, exit!\")}" +
                    " else {window.autoReloadCount = 1;" +
                    "window.Page_a.reloadCurrentPage(JSON.stringify(pxjson));" +
                    "}" +
                     "}"
                + "return isHybrid" + ";};"

                + "checkIsHybrid();";

    /**
     * Main-thread handler used only to schedule and cancel checkBridgeRunnable.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable checkBridgeRunnable = new Runnable() {
        @Override public void run() {
            autoCheckBridgeJS();
        }
    };
    /**
     * Receives the check script's result as a string. Boolean.parseBoolean accepts only "true" in
     * any case, so null, "null" or an error text all count as no bridge.
     */
    private JavaScriptExecuteResultListener bridgeJsListener = new JavaScriptExecuteResultListener() {
        @Override public void onResult(String result) {
            LogUtil.d("js check", "End checkBridgeIsSupport: " + result);
            isBridgeSupport = Boolean.parseBoolean(result);
            // Bridge found: cancel any queued retry, send the finish callback to the page, then
            // notify the JS-load callback.
            if (isBridgeSupport) {
                handler.removeCallbacks(checkBridgeRunnable);
                callbackForWebViewLoadFinished();
                if (onJSLoadFinishCallback != null) {
                    onJSLoadFinishCallback.onJsLoadFinished();
                }
            }else{
                // Retries every 500 ms. The script runs once from onPageFinished; on the 31st
                // false result the count reaches 31, which exceeds 30, so it stops after 31 runs
                // and about 15 seconds of polling.
                retryCheckBridgeTimes++;
                if (retryCheckBridgeTimes <= maxRetryCheckBridgeTimes) {
                    handler.postDelayed(checkBridgeRunnable, 500);
                } else {
                    handler.removeCallbacks(checkBridgeRunnable);
                }
            }
        }
    };

    /**
     * 最小可用的包 id，正在使用的包 id 小于它时需要更新
     */
    private int minPKGID = -1;
    /**
     * Maps fragments of known remote script paths to local files under the webapp folder. It stays
     * empty when the remote switch CloseLocalFileMap is on, and clear sets it to null.
     */
    private HashMap<String,String> configMap = new HashMap<>();

    public H5WebView(Context context) {
        this(context, null);
    }

    /**
     * Besides applying the rendering workaround and filling configMap, construction records
     * startInitTimestamp for the package load time metric.
     */
    public H5WebView(final Context context, AttributeSet attrs) {
        super(context, attrs);

        setBackgroundColor(0xfff5f5f5);
        disableHardwareAccOnMiui6();
        initConfigMap();
        startInitTimestamp = System.currentTimeMillis();

        // Downloads are not handled inside the WebView. Each download URL is handed to the system
        // as an ACTION_VIEW intent, and a failure such as no activity for the scheme is only
        // logged.
        setDownloadListener(new DownloadListener() {
            @Override public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                if(context != null){
                    try{
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
                        context.startActivity(intent);
                    }catch (Exception e){
                        LogUtil.e(TAG, "H5Webview onDownloadStart exception. url:" + url);
                    }

                }
            }
        });

    }

    /**
     * Reads a ROM version system property through Build's hidden getString method by reflection.
     * It switches the view to software layer rendering when that property equals V6, or when the
     * model is one of the three listed models running Android 8.1.0. Any reflection failure is
     * printed and leaves hardware rendering on.
     */
    private void disableHardwareAccOnMiui6() {
        try{
            Method getMethod = Build.class.getDeclaredMethod("getString", String.class);
            getMethod.setAccessible(true);
            String miuiVersionName = (String) getMethod.invoke(null, "ro.miui.ui.version.name");
            List<String> hardwareArrayList = new ArrayList<>();
            hardwareArrayList.add("MI 8 UD");
            hardwareArrayList.add("MI 8");
            hardwareArrayList.add("MI 8 SE");

            if ("V6".equals(miuiVersionName) || ((hardwareArrayList.contains(Build.MODEL)) && ("8.1.0".equals(Build.VERSION.RELEASE)))) {
                setLayerType(View.LAYER_TYPE_SOFTWARE,null);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void initConfigMap() {
        boolean isCloseLocalFileConfigMap = isCloseLocalFileConfigMap();
        if(isCloseLocalFileConfigMap){
            LogUtil.d("H5WebView", "H5Webview CloseLocalFileMap is true");
        }else{
            // Keys are matched as substrings of request paths, and several keys share one target.
            // For example, both the web and the beta seed paths are served from the single web
            // seed file.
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
            LogUtil.d("H5WebView", "H5Webview CloseLocalFileMap is false");
        }
    }

    /**
     * Creates the client that initWebViewSetting installs. isFirstPage belongs to this client
     * instance, so a newly built client starts the page-view pairing again.
     */
    protected WebViewClient getWebClient() {
        return new WebViewClient() {

        boolean isFirstPage = true;

        /**
        * this method is called when the app navigates in history.
        * it should also be called in other cases spa based navigation
        * H5在这个地方注入bridge.js
        */
        @Override
        public void doUpdateVisitedHistory(WebView view, final String url, final boolean isReload) {

            // The bridge script is injected for file pages, for URLs that pass StringUtil's host
            // check, and for any page in the test environment. Injection happens on every history
            // update, so single-page navigations without a new page start get it as well.
            LogUtil.d(TAG, "doUpdateVisitedHistory:" + url);
            if((url != null && (url.startsWith("file://") || StringUtil.isCtripURL(url))) || Env.isTestEnv()){
                final String bridgeJs = H5LizardSupport.getBridgeJsCode();

                // A successful injection evaluates to true. Any other result is logged with the
                // script length, the position of its end marker and its tail. The bridge and ubt
                // modules are then deleted and reinstalled.
                view.evaluateJavascript(bridgeJs, new ValueCallback<String>() {
                    @Override public void onReceiveValue(String s) {
                        if (!"true".equalsIgnoreCase(s)) {
                            HashMap<String, Object> logMap = new HashMap<>();
                            logMap.put("result", s);
                            logMap.put("url",url);
                            logMap.put("isReload", isReload +"");
                            int bridgeJsLength = TextUtils.isEmpty(bridgeJs) ? 0 : bridgeJs.length();
                            logMap.put("code_length", bridgeJsLength);
                            if(bridgeJsLength>0) {
                                int lastValidIndex = bridgeJs.indexOf("window.__isBridgeLoaded=0");
                                logMap.put("bridge_end_index", lastValidIndex);

                                String bridgeJsStr = "";
                                // Keeps at most the last 300 characters; for a 1000-character
                                // script, substring(700) keeps characters 700 to 999.
                                if(bridgeJsLength>300){
                                    bridgeJsStr = bridgeJs.substring(bridgeJsLength-300);
                                }else{
                                    bridgeJsStr = bridgeJs;
                                }
                                logMap.put("code_sample_last300", bridgeJsStr);
                            }
                            UBTLogUtil.logMetric("o_hy_bridgejs_execute_error", 1, logMap);

                            FileUtil.delDir(PackageUtil.getHybridModuleDirectoryPath("ubt"));
                            FileUtil.delDir(PackageUtil.getHybridModuleDirectoryPath("bridgejs"));
                            PackageInstallManager.installPackageForProduct("ubt");
                            PackageInstallManager.installPackageForProduct("bridgejs");
                        }

                        LogUtil.d(TAG, "doUpdateVisitedHistory-evaluateJavascript:" + s);
                    }
                });

                // Adds the ajax hook only when the proxy client wants this URL proxied.
                hookWebRequestWhenDNSHijacked(url);
            }

            super.doUpdateVisitedHistory(view, url, isReload);

            if (mwebViewEventListener != null) {
                mwebViewEventListener.updateVisitedHistory(view, url, isReload);
            }
        }


        @Override
        public void onLoadResource(WebView view, String url) {
            LogUtil.d(TAG, "onLoadResource---");
            if (HybridConfig.getHybridBusinessConfig().getH5WebviewClientListener() != null) {
                HybridConfig.getHybridBusinessConfig().getH5WebviewClientListener().onLoadResource(view, url);
            }
            // onPageCommitVisible exists only from API 23. On older levels, the first resource
            // load of a server-rendered page hides the loading view instead.
            if (isServerRender && Build.VERSION.SDK_INT < 23) {
                hideLoadingViewInActivity();
                isServerRender = false;
            }
            super.onLoadResource(view, url);
        }

        /**
         * 监听网页显示 // Build.VERSION.SDK_INT >= 23
         */
        @Override
        @TargetApi(Build.VERSION_CODES.M)
        public void onPageCommitVisible(WebView view, String url) {

            LogUtil.d(TAG, "onPageCommitVisible---");
            if (HybridConfig.getHybridBusinessConfig().getH5WebviewClientListener() != null) {
                HybridConfig.getHybridBusinessConfig().getH5WebviewClientListener().onPageCommitVisible(view, url);
            }
            // The first visible commit of a server-rendered page hides the loading view. Clearing
            // the flag keeps later commits from hiding it again.
            if (isServerRender) {
                hideLoadingViewInActivity();
                isServerRender = false;
            }
            super.onPageCommitVisible(view, url);
        }

        /**
         * 网页js 执行完毕后结束
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            LogUtil.d(TAG, "onPageFinished-url：" + url);
            super.onPageFinished(view, url);

            // On the devices matched by DeviceUtil's check, plugin registration is attempted again
            // here. addPlugins returns at once if plugins are already registered.
            if (DeviceUtil.isNubia()) {
                addPlugins(objFragment, h5WebView);
            }

            logPageLoadSuccess(url);

            // The remote AndroidEnable switch picks the bridge check. The new path starts an
            // asynchronous check and sends the finish callback right away. The old path polls with
            // the check script until the bridge answers.
            if (isCheckBridgeNewVersion()) {
                checkBridgeJSNew();
            } else {
                autoCheckBridgeJS();
            }

            printWindowNameLogIfNeed(view);
            if (HybridConfig.getHybridBusinessConfig().getH5WebviewClientListener() != null) {
                HybridConfig.getHybridBusinessConfig().getH5WebviewClientListener().onPageFinished(view, url);
            }
            String log = "页面加载完成: " + url;
            if (mwebViewEventListener != null) {
                mwebViewEventListener.writeLog(log);
                mwebViewEventListener.onPageFinished(view, url, canGoForward(), canGoBack());
            }
            printLogInfo(log);

            // These flags change only after the listeners have run. onReceivedError sets them the
            // opposite way.
            isWebPageLoadFinished = true;
            isWebPageLoadFailed = false;
        }

        /**
         * 网页加载开始
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            LogUtil.d(TAG, "onPageStarted:" + url);
            //初始化后第一个页面多走一个startpage方法，和后面的页面不区分，屏蔽掉第一次的endPage方法。
            if (isFirstPage) {
                isFirstPage = false;
            } else {
                LogUtil.endPageView();
            }

            // window.name is written as the page starts, and the bridge flag and retry count are
            // cleared so that the new page is checked from scratch.
            setWindowNameIfNeed(view);
            resetBridgeChecker();
            if (HybridConfig.getHybridBusinessConfig().getH5WebviewClientListener() != null) {
                HybridConfig.getHybridBusinessConfig().getH5WebviewClientListener().onPageStarted(view, url, favicon);
            }
            if (mwebViewEventListener != null) {
                mwebViewEventListener.onPageStarted(view, url, favicon);
            }
            // Every http or https page counts as server-rendered, as does any URL carrying
            // isServerRender=YES. For these pages the loading view is hidden once content becomes
            // visible.
            if (url.contains("isServerRender=YES") || url.startsWith("http://") || url.startsWith("https://")) {
                isServerRender = true;
            }
            super.onPageStarted(view, url, favicon);

        }

        /**
         * 接收的网页连接报错
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // The WebView error code is converted through PackageLogUtil into a package Error.
            // This lets failure metrics use the same code format as package errors.
            ctrip.android.pkg.Error err = new ctrip.android.pkg.Error(PackageLogUtil.formatNetworkErrorCode(errorCode), description);
            logPageLoadFailed(failingUrl, err);

            if (HybridConfig.getHybridBusinessConfig().getH5WebviewClientListener() != null) {
                HybridConfig.getHybridBusinessConfig().getH5WebviewClientListener().onReceivedError(view, errorCode, description, failingUrl);
            }

            isWebPageLoadFailed = true;
            isWebPageLoadFinished = false;
            if (mwebViewEventListener != null) {
                mwebViewEventListener.receivedError(view, errorCode, description, failingUrl);
            }
        }

        /**
         * 接收SSLError (https)
         */
        @Override
        public void onReceivedSslError(WebView view,
                                       final SslErrorHandler handler, final SslError error) {

            if (error != null && LogUtil.xlgEnabled()) {
                LogUtil.f("SSL_ERROR",error.toString());
            }

            // The business config is told about the error first, with false passed in. The host
            // listener then decides. Unless it returns true, the default handling runs, which
            // cancels the load.
            HybridConfig.getHybridBusinessConfig().handleWebViewSSLError(handler,false);

            boolean bProceed = false;
            if (mwebViewEventListener != null) {
                bProceed = mwebViewEventListener.handleReceivedSslError(view, handler, error);
            }

            // Seconds since the last load start; for example, 2500 ms gives 2.5.
            double costTime = (System.currentTimeMillis() - startLoadTimestamp) / 1000f;
            Map<String, String> logContext = new HashMap<String, String>();
            logContext.put("errorReason", error.toString());
            logContext.put("errorCode", "-10014");
            logContext.put("isIgnored", String.valueOf(bProceed));
            PackageLogUtil.logH5MetricsForURL(loadURL, "o_hy_receive_ssl_error", costTime, logContext);

            if (!bProceed) {
                super.onReceivedSslError(view, handler, error);
            }

        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request,
                                        WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            if (HybridConfig.getHybridBusinessConfig().getH5WebviewClientListener() != null) {
                HybridConfig.getHybridBusinessConfig().getH5WebviewClientListener().onReceivedHttpError(view, request, errorResponse);
            }

            // onReceivedHttpError is only delivered from API 23 on. The metric value is the HTTP
            // status code, and any exception while collecting the fields is only printed.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                try{
                    LogUtil.e(TAG, "onReceivedHttpError: req" + request.toString() + ", errorResponse:" + errorResponse.getReasonPhrase());
                    HashMap<String, Object> logMap = new HashMap<>();
                    logMap.put("errorDesc", errorResponse.getReasonPhrase());
                    logMap.put("requestURL", request.getUrl().toString());
                    logMap.put("responseHeader", errorResponse.getResponseHeaders().toString());
                    logMap.put("loadURL", loadURL);
                    UBTLogUtil.logMetric("o_hy_received_http_error", errorResponse.getStatusCode(), logMap);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

        }

        /**
         * 跳转页面处理
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtil.d(TAG, "shouldOverrideUrlLoading:" + url);
            // locationURL is updated before isLegalURL runs, so the check judges the new target
            // rather than the previous page.
            locationURL = url;

            /**
             *  loadURL 或 locationURL 合法时注入插件，否则清空 window.name
             */
            if (isLegalURL()) {
                addPlugins(objFragment, h5WebView);
            } else {
                clearWindowNameIfNeed(h5WebView);
            }

            String log = "加载URL :" + url;
            printLogInfo(log);
            // A business-level client listener, when present, decides the outcome on its own. The
            // host listener and the proxy reload below are then skipped.
            if (HybridConfig.getHybridBusinessConfig().getH5WebviewClientListener() != null) {
                return HybridConfig.getHybridBusinessConfig().getH5WebviewClientListener().shouldOverrideUrlLoading(view, url);
            }

            if (mwebViewEventListener != null) {

                mwebViewEventListener.writeLog(log);
                if (mwebViewEventListener.overrideUrlLoading(view, url)) {
                    return true;
                }
            }

            // A proxied http(s) navigation is restarted through this class's loadUrl so that it
            // takes the package and header path. The URL already stored as mOriginalLoadUrl is
            // left to the WebView.
            if (url != null && url.startsWith("http") && !url.equals(mOriginalLoadUrl) && HttpServiceProxyClient.getInstance().needProxyWebViewResourceRequest(url)) {
                loadUrl(url);
                return true;
            }

            return super.shouldOverrideUrlLoading(view, url);
        }

        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            if(request == null){
                return super.shouldInterceptRequest(view, request);
            }


            // From API 21 the request form is used. Local interception runs first. If it finds
            // nothing, the request goes to the proxy with a personal-recommendation header of "1"
            // or "0" added. Anything still unmatched falls through to the WebView.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if(request.getUrl() != null){
                    String url = request.getUrl().toString();
                    WebResourceResponse webResourceResponse = shouldInterceptResourceRequest(view, url);
                    if(webResourceResponse != null){
                        return webResourceResponse;
                    }else{
                        String method = request.getMethod();
                        Map<String, String> headers = request.getRequestHeaders();
                        if(headers == null){
                            headers = new HashMap<>();
                        }
                        headers.put("x-ctx-personal-recommend", FoundationLibConfig.getBaseInfoProvider().getPersonRecommendConfig() ? "1" : "0");
                        WebResourceResponse proxyResponse = shouldProxyResourceRequest(url, headers, method);
                        if(proxyResponse != null){
                            return proxyResponse;
                        }else{
                            return super.shouldInterceptRequest(view, request);
                        }
                    }
                }else{
                    return super.shouldInterceptRequest(view, request);
                }
            }else{
                return super.shouldInterceptRequest(view, request);
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

            // From API 21 the default request form above calls this string form. The version check
            // keeps the local lookup from running twice for the same request.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                WebResourceResponse webResourceResponse = shouldInterceptResourceRequest(view, url);
                if(webResourceResponse != null){
                    return webResourceResponse;
                }else{
                    return super.shouldInterceptRequest(view, url);
                }
            }else{
                return super.shouldInterceptRequest(view, url);
            }
        }
        };
    }

    protected WebResourceResponse shouldInterceptResourceRequest(WebView view, String url) {

        if(!TextUtils.isEmpty(url) && view != null){
            DepercatedApiTraceUtil.devJsTrace(url, loadURL);
        }

        if (HybridConfig.getHybridBusinessConfig().getH5WebviewClientListener() != null) {
            WebResourceResponse resourceResponse = HybridConfig.getHybridBusinessConfig().getH5WebviewClientListener().shouldInterceptRequest(view, url);
            if(resourceResponse != null){
                return resourceResponse;
            }
        }

        if (!TextUtils.isEmpty(url)) {
            String urlPath = Uri.parse(url).getPath();
            if (url.startsWith("sdcard://") && isLegalURL()) {
                File file = new File(urlPath);
                if (file.exists()) {
                    try {
                        String mineType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(urlPath));
                        InputStream in = new FileInputStream(file);
                        return wrapResponse(new WebResourceResponse(mineType, "utf-8", in));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // A registered path loses its leading slash so it can be appended to the webapp root;
            // for example, "/app/a.js" becomes "app/a.js". A bare "/" is left as it is because of
            // the length check.
            String subPath = cachingSupportedSchemes.get(urlPath);
            if (!TextUtils.isEmpty(subPath)) {
                if (subPath.startsWith("/") && subPath.length() > 1) {
                    subPath = subPath.substring(1, subPath.length());
                }
                String filePath = H5URL.getHybridWebappAbsolutePath(subPath) + subPath;
                File file = new File(filePath);
                if (file.exists()) {
                    try {
                        String mineType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(filePath));
                        InputStream in = new FileInputStream(file);
                        return wrapResponse(new WebResourceResponse(mineType, "utf-8", in));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                if (urlPath != null) {
                    //lizard时，查找配置文件，并拦截本地
                    if (configMap != null && configMap.size() > 0) {
                        Iterator<Map.Entry<String, String>> iterator = configMap.entrySet().iterator();
                        while (iterator.hasNext()) {
                            Map.Entry<String, String> entry = iterator.next();
                            String keyUrl = entry.getKey().toString();
                            String valueUrl = entry.getValue().toString();
                            if (!StringUtil.emptyOrNull(keyUrl) && urlPath.contains(keyUrl)) {
                                String filePath = H5URL.getHybridWebappAbsolutePath(valueUrl) + valueUrl;
                                File file = new File(filePath);
                                if (file.exists()) {
                                    try {
                                        if(view != null){
                                            DepercatedApiTraceUtil.devLizardJsTrace(valueUrl, loadURL);
                                        }
                                        String mineType = MimeTypeMap.getFileExtensionFromUrl(filePath);
                                        InputStream in = new FileInputStream(file);
                                        return wrapResponse(new WebResourceResponse(mineType, "utf-8", in));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // 只处理第一个匹配的配置项
                                break;
                            }
                        }
                    }

                    // PDF files are fetched directly with the WebView's cookies, a 15 s connect
                    // timeout and a 20 s read timeout. This happens in the test environment, or
                    // when OpenPDFWrap is on, which is its default. A failure falls back to the
                    // normal load.
                    if (!StringUtil.emptyOrNull(urlPath) && urlPath.endsWith(".pdf") && (Env.isTestEnv() || isOpenPDFWrap())) {
                        try {
                            URL httpUrl = new URL(url);
                            HttpURLConnection urlcon = (HttpURLConnection) (httpUrl.openConnection());
                            urlcon.setConnectTimeout(15000);
                            urlcon.setReadTimeout(20000);
                            CookieManager cookieManager = CookieManager.getInstance();
                            String cookie = cookieManager.getCookie(url);
                            urlcon.setRequestProperty("Cookie", cookie);
                            InputStream inputStream = urlcon.getInputStream();
                            String mineType = MimeTypeMap.getFileExtensionFromUrl(url);

                            return wrapResponse(new WebResourceResponse(mineType, "utf-8", inputStream));
                        } catch (Exception e) {
                            LogUtil.e(TAG,"webview load pdf file error. url:" + url);
                            e.printStackTrace();
                        }
                    }
                    return null;
                } else {
                    return null;
                }
            }

        }
        return null;
    }

    /**
     * Only http(s) requests with a non-empty, non-POST method are proxied, and they are always
     * sent as GET. A null return leaves the request to the WebView.
     */
    protected WebResourceResponse shouldProxyResourceRequest(String url, Map<String, String> requestHeaders, String method){
        if(!TextUtils.isEmpty(url) && url.startsWith("http") && !TextUtils.isEmpty(method) && !method.equalsIgnoreCase("post")){
            if(mWebResourceRequestProxy == null){
                mWebResourceRequestProxy = HttpServiceProxyClient.getInstance().getWebViewResourceRequestProxy();
            }
            if(requestHeaders == null){
                requestHeaders = new HashMap<>();
            }
            // A copy of the headers is kept for the redirect request, because the first proxy call
            // receives the map itself.
            HashMap<String, String> requestHeaderBackup = new HashMap<>(requestHeaders);
            WebResourceResponse proxyResponse = mWebResourceRequestProxy.proxyWebViewResourceRequest(url, requestHeaders, "GET");
            // A response whose reason phrase is not OK gets that phrase rewritten to OK with its
            // status unchanged. For the page's own URL, a redirect target is loaded on the UI
            // thread while this thread waits on the latch, and the body is then returned as HTML.
            // For other URLs, the proxy's redirect request replaces the response whenever it
            // returns one.
            if(Build.VERSION.SDK_INT >= 21 && proxyResponse != null){
                String reasonPhrase = proxyResponse.getReasonPhrase();
                if(!"OK".equals(reasonPhrase)){
                    proxyResponse.setStatusCodeAndReasonPhrase(proxyResponse.getStatusCode(), "OK");

                    if(url.equals(mOriginalLoadUrl)){
                        CountDownLatch countDownLatch = new CountDownLatch(1);
                        String redirectLocation = HttpServiceProxyClient.getRedirectLocationUrl(url, proxyResponse.getResponseHeaders());
                        if(!TextUtils.isEmpty(redirectLocation)){
                            ThreadUtils.post(new Runnable() {
                                @Override
                                public void run() {
                                    loadUrl(redirectLocation);
                                    countDownLatch.countDown();
                                }
                            });

                            try {
                                countDownLatch.await();
                            } catch (InterruptedException e) {
                            }

                            return new WebResourceResponse("text/html", "UTF-8", proxyResponse.getData());
                        }
                    }else{
                        WebResourceResponse redirectResponse = mWebResourceRequestProxy.proxyWebViewRedirectRequest(url, requestHeaderBackup, "GET");
                        if(redirectResponse != null){
                            proxyResponse = redirectResponse;
                        }
                    }
                }
            }
            return proxyResponse;
        }
        return null;
    }

    public boolean isLegalURL() {
        if (LogUtil.xlgEnabled() || Env.isTestEnv()) {
            return true;
        } else {

            Activity rnActivity = FoundationContextHolder.getCurrentActivity();
            if(TextUtils.isEmpty(loadURL) && rnActivity != null && rnActivity instanceof CRNBaseActivity){
                return true;
            }


            if (!StringUtil.emptyOrNull(loadURL)) {
                boolean isLocalFileURL = false;
                boolean isCtripURL = false;
                if (loadURL.startsWith("file://")) {
                    isLocalFileURL = true;
                }
                if(StringUtil.isCtripURL(loadURL)) {
                    isCtripURL = true;
                }
                if((isLocalFileURL|| isCtripURL) && TextUtils.isEmpty(locationURL)) {

                    return true;
                }
                if (!StringUtil.emptyOrNull(locationURL) && StringUtil.isCtripURL(locationURL)) {

                    return true;
                }
                boolean isLegal = StringUtil.isCtripURL(locationURL);
                if(isLegal) { //跳转URL合法时注入

                    return true;
                }

                if(!isLegal) {
                    //市场营销特殊要求的白名单
                    String lowerCaseUrl = loadURL.toLowerCase();
                    if (lowerCaseUrl!= null && lowerCaseUrl.contains("marketrequireinjectmarketadjsurl")) {

                        isLegal = true;
                    }
                }

                if(!isLegal) {
                    if (!StringUtil.emptyOrNull(locationURL)) {
                        String lowerLocationURL = locationURL.toLowerCase();
                        if (lowerLocationURL != null && lowerLocationURL.contains("marketrequireinjectmarketadjsurl")) {

                            isLegal = true;
                        }
                    }
                }

                LogUtil.d("load url", "isLocalFileURL=====" + isLocalFileURL + " isCtripURL=" + isCtripURL + " locationURL=" + locationURL);
                return isLegal;
            }else{
                return false;
            }


        }
    }

    /**
     * Called on each page start and on teardown so that the bridge is confirmed again for the new
     * page.
     */
    private void resetBridgeChecker() {
        this.isBridgeSupport = false;
        retryCheckBridgeTimes = 0;
    }

    /**
     * 重回callback 通知 网页已经加载完成
     */
    private void callbackForWebViewLoadFinished() {
        // The payload carries the app version, platform "2", the external source id and osVersion
        // in the form Android_30. On the new path it is first stored in window.finished_load, and
        // the callback is sent only after that script returns.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("version", H5Util.getAppVersion(getContext()));
            jsonObject.put("platform", "2");
            jsonObject.put("extSouceID", HybridConfig.getHybridBusinessConfig().getExtSourceId());
            jsonObject.put("osVersion", "Android_" + Build.VERSION.SDK_INT);
            if(isCheckBridgeNewVersion()){
                setupWindowValues(jsonObject, new JavaScriptExecuteResultListener() {
                    @Override
                    public void onResult(String result) {
                        callBackToH5("web_view_finished_load", jsonObject);
                    }
                });
            }else{
                callBackToH5("web_view_finished_load", jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 检测h5 bridgejs 是否支持
     */
    private void autoCheckBridgeJS() {
        // Runs the check script. The script reports whether window.app and its callback exist. On
        // about:blank it asks window.Page_a to reload once, and window.autoReloadCount blocks a
        // second reload. bridgeJsListener handles the result and the retries.
        if (this.isBridgeSupport) {
            return;
        }
        String js = H5WebView.kCheckHybridJS;
        LogUtil.d("js check", "Start checkBridgeIsSupport: " + this.loadURL);
        asyncExcuteJS(js, bridgeJsListener);
    }

    private void checkBridgeJSNew() {
        // Starts the asynchronous bridge check and sends the finish callback without waiting for
        // its result, and only for pages that pass isLegalURL.
        if (isLegalURL()) {
            checkBridgeJSIsSupportNew();
            callbackForWebViewLoadFinished();
        }
    }

    /**
     * This helper and the two below act only when the host implements ILoadingViewInterface, and
     * they print any exception thrown by it.
     */
    private void showLoadingViewInActivity() {
        if (this.objFragment != null && objFragment instanceof ILoadingViewInterface) {
            try {
                ((ILoadingViewInterface) objFragment).showLoadingView();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void hideLoadingViewInActivity() {
        if (this.objFragment != null && objFragment instanceof ILoadingViewInterface) {
            try {
                ((ILoadingViewInterface) objFragment).hideLoadingView();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showLoadFailViewWithCodeInActivity(int errorCode){
        if (this.objFragment != null && objFragment instanceof ILoadingViewInterface) {
            try {
                ((ILoadingViewInterface) objFragment).showLoadFailViewWithCode(errorCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置接口回调
     */
    public void setWebViewEventListener(IWebViewEventListener l) {
        // Replaces the host listener; initWebView also sets it.
        this.mwebViewEventListener = l;
    }

    public interface IH5WebViewClientListener {

        void doUpdateVisitedHistory(WebView view, String url, boolean isReload);

        void onLoadResource(WebView view, String url);

        void onPageCommitVisible(WebView view, String url);

        void onPageFinished(WebView view, String url);

        void onPageStarted(WebView view, String url, Bitmap favicon);

        void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

        void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse);

        void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error);

        WebResourceResponse shouldInterceptRequest(WebView view, String url);

        boolean shouldOverrideUrlLoading(WebView view, String url);
    }

    public interface IWebViewEventListener {

        /**
         * 处理重定向
         */
        public boolean overrideUrlLoading(WebView view, String url);

        public void receivedError(WebView view, int errorCode, String description, String failingUrl);

        public void onPageFinished(WebView view, String url, boolean canGoForward, boolean canGoBack);

        public void updateVisitedHistory(WebView view, String url, boolean isReload);

        public void onPageStarted(WebView view, String url, Bitmap favicon);

        public void writeLog(String log);

        public boolean handleReceivedSslError(WebView view,
                                              final SslErrorHandler handler, final SslError error);
    }

    /**
     * Order matters: plugins are registered first, then the listener is set, then the settings,
     * and the settings step installs the WebViewClient.
     */
    protected void initWebView(Object obj, H5WebView h5WebView, IWebViewEventListener listener) {
        addPlugins(obj, h5WebView);
        this.mwebViewEventListener = listener;
        initWebViewSetting();
    }

    @SuppressLint("JavascriptInterface")
    protected void addPlugins(Object obj, H5WebView h5WebView) {
        if(h5PluginsAdded){
            return;
        }
        this.objFragment = obj;
        this.h5WebView = h5WebView;

        // On API 11 to 18 the platform WebView exposes built-in JavaScript interfaces under these
        // names, and they are removed here.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.removeJavascriptInterface("searchBoxJavaBridge_");
            this.removeJavascriptInterface("accessibility");
            this.removeJavascriptInterface("accessibilityTraversal");
        }

        // 配置H5WebViewPlugin
        if(!StringUtil.emptyOrNull(loadURL) && !isLegalURL() && !isDebugSwitchUrl()){
            return;
        }

        // An empty loadURL passes the gate above, but regPlugin checks isLegalURL again.
        // h5PluginsAdded becomes true after this call whether or not regPlugin registered
        // anything.
        regPlugin(obj, h5WebView);

        h5PluginsAdded = true;
    }

    /**
     * Points every registered plugin at a new host object and view.
     */
    public void addPluginAttachedView(Object obj, H5WebView h5WebView){
        for(H5Plugin plugin : pluginList){
            if(plugin != null){
                plugin.setAttachedView(obj, h5WebView);
            }
        }
    }

    /**
     * Applies only in the product environment without extended logging, and is true when loadURL
     * contains hapi/qunit in any case. Elsewhere it is false, since isLegalURL already passes
     * those environments.
     */
    private boolean isDebugSwitchUrl() {
        if (Env.isProductEnv() && !LogUtil.xlgEnabled()) {
            if (!StringUtil.emptyOrNull(loadURL)) {
                String url = loadURL.toLowerCase();
                return url.contains("hapi/qunit");
            }
        }
        return false;
    }

    /**
     * Hands pluginList to the business config, which fills it with the plugins for this host and
     * view.
     */
    private void regPlugin(Object obj, H5WebView h5WebView) {
        //注册Bridge
        if (isLegalURL()) {
            HybridConfig.getHybridBusinessConfig().addPlugins(obj, h5WebView, pluginList);
        }
    }

    public interface JavaScriptExecuteResultListener {
        void onResult(final String result);
    }

    /**
     * From API 19, the script runs on the UI thread through evaluateJavascript, and its
     * JSON-encoded result (for example "true" or "null") reaches the listener. Below API 19 the
     * work goes to mUtilEventListener, and nothing runs when that listener is null.
     */
    public void asyncExcuteJS(final String js, final JavaScriptExecuteResultListener listener) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @TargetApi(Build.VERSION_CODES.KITKAT)
                @Override
                public void run() {
                    final H5WebView view = H5WebView.this;
                    view.evaluateJavascript(js, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            if (listener != null) {
                                listener.onResult(s);
                            }
                        }
                    });
                }
            });
        } else {
            if(mUtilEventListener != null){
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(mUtilEventListener != null){
                            mUtilEventListener.asyncExecuteJS(js, listener);
                        }
                    }
                });
            }
        }
    }

    /**
     * Ready signal from the page. It does not cancel a queued retry, but autoCheckBridgeJS returns
     * early once isBridgeSupport is true.
     */
    public void bridgeJSReadyNotifyFromJS() {
        isBridgeSupport = true;
        UBTLogUtil.logDevTrace("o_app_ready", null);
        if (onJSLoadFinishCallback != null) {
            onJSLoadFinishCallback.onJsLoadFinished();
        }
    }

    /**
     * 回调 H5，执行 bridge callback JS
     *
     * @param json    body节点
     */
    public void callBackToH5(String tagName, JSONObject json) {
        callBackToH5(tagName, null, json);
    }

    public void callBackToH5(String tagName, Object param) {
        callBackToH5(tagName, null, param);
    }

    /**
     * Callbacks are dropped for an empty tag, and for pages that fail isLegalURL while the bridge
     * flag is set. Such pages still receive callbacks while the flag is false.
     */
    public void callBackToH5(String tagName, String errorCode, Object json) {
        if (isLegalURL() == false) {
            if (isBridgeSupport) {
                return;
            }
        }
        if (tagName == null || tagName.length() == 0) {
            return;
        }

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("tagname", tagName);
        if (json != null) {
            map.put("param", json);
        }
        // The marker errorCode from_sotp_send_http_requst is never sent as error_code. It only
        // selects evaluateJavascript delivery instead of a javascript: URL.
        if (!StringUtil.emptyOrNull(errorCode) && !"from_sotp_send_http_requst".equals(errorCode)) {
            map.put("error_code", errorCode);
        }
        LogUtil.d("ZZ", "js = " + map.toString());
        // Example: tagName "t" with param {a:1} becomes an object holding tagname "t" and param
        // {"a":1}, which H5Global wraps into the callback script.
        JSONObject jsonObject = new JSONObject(map);
        String js = H5Global.makeBridgeCallbackJSString(jsonObject);
        String callbackJS = jsonObject.toString();
        LogUtil.d("ZZ", "js = " + callbackJS);

        String logInfo = "执行js try{ __bridge_callback(\"" + callbackJS + "\");} catch(e){;}";
        writeLog(logInfo);
        printLogInfo(logInfo);
        if ("from_sotp_send_http_requst".equals(errorCode)) {
            asyncExcuteJS(js, null);
        } else {
            executeJS(js);
        }
    }

    /**
     * Fire-and-forget: the script runs through a javascript: URL on the UI thread, so no result
     * comes back and an empty script is ignored.
     */
    public void executeJS(final String js) {
        if (js == null || js.length() == 0) {
            return;
        }

        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                executeJavascriptByURL("javascript:" + js);
            }
        });
    }

    /**
     * 执行js
     *
     */
    public void customAsyncExcuteJS(final String js, final JavaScriptExecuteResultListener listener) {
        // Always delegates to mUtilEventListener, regardless of API level. It does nothing when
        // the script is empty or when the listener or the util listener is missing.
        if ((!StringUtil.emptyOrNull(js)) && listener != null && mUtilEventListener != null) {
            mUtilEventListener.asyncExecuteJS(js, listener);
        }
    }

    public H5CalendarEventListener getCalendarEventListener() {
        return mCalendarEventListener;
    }

    public void setCalendarEventListener(H5CalendarEventListener calendarEventListener) {
        this.mCalendarEventListener = calendarEventListener;
    }

    public H5UtilEventListener getUtilEventListener() {
        return mUtilEventListener;
    }

    public void setUtilEventListener(H5UtilEventListener utilEventListener) {
        this.mUtilEventListener = utilEventListener;
    }

    public H5LocateEventListener getLocateEventListener() {
        return mLocateEventListener;
    }

    public void setLocateEventListener(H5LocateEventListener mLocateEventListener) {
        this.mLocateEventListener = mLocateEventListener;
    }

    public H5NavEventListener getNavEventListener() {
        return mNavEventListener;
    }

    public void setNavEventListener(H5NavEventListener mNavEventListener) {
        this.mNavEventListener = mNavEventListener;
    }

    public H5BusinessEventListener getBusinessEventListener() {
        return mBusinessEventListener;
    }

    public void setBusinessEventListener(H5BusinessEventListener mBusinessEventListener) {
        this.mBusinessEventListener = mBusinessEventListener;
    }

    public H5HyAppEventListener getHyAppEventListener() {
        return mHyAppEventListener;
    }

    public void setHyAppEventListener(H5HyAppEventListener mHyAppEventListener) {
        this.mHyAppEventListener = mHyAppEventListener;
    }

    public H5HyBusinessEventListener getHyBusinessEventListener() {
        return mHyBusinessEventListener;
    }

    public void setHyBusinessEventListener(H5HyBusinessEventListener mHyBusinessEventListener) {
        this.mHyBusinessEventListener = mHyBusinessEventListener;
    }

    public H5HyToolEventListener getHyToolEventListener() {
        return mHyToolEventListener;
    }

    public void setHyToolEventListener(H5HyToolEventListener mHyToolEventListener) {
        this.mHyToolEventListener = mHyToolEventListener;
    }


    public H5HyGeoLocationEventListener getHyGeoLocationEventListener() {
        return mHyGeoLocationEventListener;
    }

    public void setHyGeoLocationEventListener(H5HyGeoLocationEventListener mHyGeoLocationEventListener) {
        this.mHyGeoLocationEventListener = mHyGeoLocationEventListener;
    }

    public CtripHandleDialogFragmentEventBase getDialogFragmentEventHandler() {
        return mDialogFragmentEventHandler;
    }

    public void setDialogFragmentEventHandler(CtripHandleDialogFragmentEventBase mDialogFragmentEventHandler) {
        this.mDialogFragmentEventHandler = mDialogFragmentEventHandler;
    }

    /**
     * Lowers the package use count, tears down the plugins and the WebView, drops configMap and
     * cancels any queued bridge retry. Local path interception through configMap is skipped after
     * this.
     */
    public void clear() {
        PackageCacheUtil.decreaseProductUsedCount(loadURL);
        destroyWebViewPlugin();
        if (configMap != null) {
            configMap.clear();
            configMap = null;
        }
        currentActivity = null;
        handler.removeCallbacks(checkBridgeRunnable);
    }

    @Override
    public void destroy() {
        // destroyStatus stops a pending package install callback from starting a load after
        // destruction.
        super.destroy();
        mOriginalLoadUrl = null;
        this.currentActivity = null;
        this.objFragment = null;
        this.h5WebView = null;
        destroyStatus = true;
    }

    private boolean destroyStatus = false;

    /**
     * Clears and drops each plugin and detaches both clients, so no later page callbacks reach
     * this object, then calls destroy. pluginList is null afterwards, so addPluginAttachedView
     * must not be called after this.
     */
    public void destroyWebViewPlugin() {

        this.resetBridgeChecker();
        if (this.pluginList != null) {
            for (int i = 0; i < pluginList.size(); i++) {
                H5Plugin plugin = pluginList.get(i);
                if (plugin != null) {
                    plugin.clear();
                }
            }
            pluginList.clear();
            pluginList = null;
        }
        destroyStatus = true;
        this.mwebViewEventListener = null;
        setWebChromeClient(null);
        setWebViewClient(null);
        removeAllViews();
        destroy();

        LogUtil.d("ZZ", "destroyWebViewPlugin ");
    }

    /**
     * Forwards a line to the host listener when one is attached.
     */
    public void writeLog(String log) {
        if (mwebViewEventListener != null) {
            mwebViewEventListener.writeLog(log);
        }
    }

    /**
     * Sends the line over the Bus to the reactnative print_log_message handler.
     */
    private void printLogInfo(String log) {
        Bus.callData(getContext(), "reactnative/print_log_message", "H5WebView , " + log);
    }

    /**
     * The fragment forms store the host activity and loadURL before initWebView. This way
     * isLegalURL already sees the URL when plugins are registered. The activity is used by
     * formatURLIfNeed and the test dialog.
     */
    public void init(H5Fragment fragment, String url, IWebViewEventListener listener) {
        if(fragment != null){
            this.currentActivity = fragment.getActivity();
        }
        this.loadURL = url;
        initWebView(fragment, this, listener);
    }

    public void init(Fragment fragment, H5WebView inH5WebView, String url, IWebViewEventListener listener) {
        if(fragment != null){
            this.currentActivity = fragment.getActivity();
        }
        this.loadURL = url;
        this.initWebView(fragment, inH5WebView, listener);
    }

    /**
     * The activity and listener-only forms leave loadURL and currentActivity unset, so plugin
     * legality rests on the environment until a load sets loadURL.
     */
    public void init(Activity activity, IWebViewEventListener listener) {
        initWebView(activity, this, listener);
    }

    public void init(IWebViewEventListener listener) {
        initWebView(null, this, listener);
    }

    protected String formatURLIfNeed(String urlString) {
        if(StringUtil.emptyOrNull(urlString)){
            return urlString;
        }

        if (urlString.contains("../") && !CtripURLUtil.isOnlineHTTPURL(urlString)) {
            HashMap<String, Object> logMap = new HashMap<>();
            logMap.put("hijackedURL", urlString);
            UBTLogUtil.logMetric("o_error_hijacked_url", 1, logMap);
            if (currentActivity != null) {
                currentActivity.finish();
            }
            return "";
        } else if (urlString.startsWith("file://")) {
            int workDirStartIndex = urlString.indexOf(PackageUtil.getWebappWorkDirNameByPageUrl(urlString));
            if(workDirStartIndex != -1){
                int subStartIndex = workDirStartIndex + PackageUtil.getWebappWorkDirNameByPageUrl(urlString).length();
                // The clamp keeps substring within bounds if the work directory name runs to the
                // end of the URL.
                if(subStartIndex > urlString.length()){
                    subStartIndex = urlString.length();
                }
                HybridConfig.getHybridBusinessConfig().putUserData(getContext(), "URL", urlString.substring(subStartIndex));
                lastLoadUrl = urlString.substring(workDirStartIndex + PackageUtil.getWebappWorkDirNameByPageUrl(urlString).length());
            }
        }

        // A URL that does not parse is printed and returned unchanged.
        if (!urlString.contains("disable_redirect_https=1")) {
            try {
                URL url = new URL(urlString);
                String scheme = url.getProtocol();
                String host = url.getHost();
                if(scheme.toLowerCase().equals("http") && (host.endsWith("travelhub.example") || host.endsWith("c-travelhub.example") || host.endsWith("travelhubglobal.example"))) {
                    urlString = urlString.replace("http://","https://");
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }

        return urlString;
    }

    /**
     * 将 __bridge_callback 中 base64 编码的参数解码，便于日志阅读
     */
    private String formatLogJS(String js) {
        // Decodes the first base64 argument of __bridge_callback('...') and puts the decoded text
        // in its place. A script without that call or a closing quote is returned as it is, and an
        // empty script gives "".
        String decodedParam = "";
        if (StringUtil.emptyOrNull(js)) {
            return "";
        }
        if (js.contains("__bridge_callback('")) {
            String paramPart = js.substring(js.indexOf("__bridge_callback('") + "__bridge_callback('".length());
            if (paramPart.contains("'")) {
                String encodedParam = paramPart.substring(0, paramPart.indexOf("'"));
                byte[] decodedBytes = Base64.decode(encodedParam, Base64.NO_WRAP);
                try {
                    decodedParam = new String(decodedBytes, "utf-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!StringUtil.emptyOrNull(decodedParam)) {
                    js = js.replace(encodedParam, decodedParam);
                }
            }
        }
        return js;
    }


    /**
     * 监听H5 网页是否加载完毕回调 *
     */
    private OnJSLoadFinishCallback onJSLoadFinishCallback;

    /**
     * H5 网页加载完毕接口 *
     */
    public interface OnJSLoadFinishCallback {
        public void onJsLoadFinished();
    }

    /**
     * Fires when bridgeJsListener confirms the bridge or the page reports ready, so it can fire
     * more than once per view.
     */
    public void setOnJSLoadFinishCallback(OnJSLoadFinishCallback onJSLoadFinishCallback) {
        this.onJSLoadFinishCallback = onJSLoadFinishCallback;
    }

    /**
     * Applies when an online URL is loaded while oversea URL mode is on and its host ends with the
     * listed suffix. In that case a trace is logged, and in the test environment a dialog also
     * shows the URL with a button that copies it.
     */
    public void alertUsingOverSeaURLForTrip(final String url) {
        if(CtripURLUtil.isOnlineHTTPURL(url) && OverSeaSupportManager.getInstance().isUsingOverSeaUrl()){
            try{
                URI uri = new URI(url.trim());
                String host = uri.getHost();
                if(!StringUtil.emptyOrNull(host) && host.endsWith(".travelhub.example")){
                    if(Env.isTestEnv()){
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                try{
                                    AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
                                    builder.setMessage("当前url是国内地址，为了合规，请使用海外地址 \r\n" + url);

                                    builder.setPositiveButton("CopyURL", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            ClipboardManager clipboardManager = (ClipboardManager)FoundationContextHolder.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                                            if(clipboardManager != null){
                                                clipboardManager.setText(url);
                                            }
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.create().show();
                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                            }
                        });
                    }
                    Map<String, Object> traceMap = new HashMap<>();
                    traceMap.put("url", url);
                    UBTLogUtil.logDevTrace("o_domestic_url_trip", traceMap);
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    /**
     * 初始化设置 webview option
     */
    private void initWebViewSetting() {

        final WebSettings webSettings = this.getSettings();
        // Scripts in file pages may not read other file URLs or content from any origin; this
        // applies from API 16.
        if (Build.VERSION.SDK_INT >= 16) {
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }

        // Remote debugging is enabled in the test environment or under either logging switch, on
        // API 20 and up.
        if((Env.isTestEnv()||LogUtil.xlgEnabled()||LogUtil.toastLgEnable())&&Build.VERSION.SDK_INT>19) {
            setWebContentsDebuggingEnabled(true);
        }


        // Existing comment aside, compatibility mode is the level between always allowing and
        // never allowing mixed content.
        if(Build.VERSION.SDK_INT>=21){
            //设置android api level >= 21的webview在https页面加载http图片和音视频，不加载http脚本
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        if (Build.VERSION.SDK_INT >= 17) {
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }

        // 滚动条禁用
        this.setVerticalScrollBarEnabled(false);
        this.setHorizontalScrollBarEnabled(false);
        this.setOverScrollMode(View.OVER_SCROLL_NEVER);

        DeviceUtil.isTablet();
        DeviceUtil.setUserAgentWebview(webSettings.getUserAgentString());
        // The system user agent is wrapped once and cached in AppInfoConfig. A cached value that
        // already holds the app marker is reused as it is.
        if (StringUtil.emptyOrNull(AppInfoConfig.getAppUserAgent()) || !AppInfoConfig.getAppUserAgent().contains("CtripWireless_")) {
            String userAgent = DeviceUtil.wrapSystemUA(webSettings.getUserAgentString());
            AppInfoConfig.setAppUserAgent(userAgent);
            webSettings.setUserAgentString(userAgent);
        } else {
            webSettings.setUserAgentString(AppInfoConfig.getAppUserAgent());
        }

        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
            webSettings.setAllowContentAccess(true);
        }

        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // The database and the app cache share one private app directory named database.
        if(getContext() != null){
            String databaseDir = getContext().getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
            webSettings.setDatabasePath(databaseDir);
            webSettings.setAppCachePath(databaseDir);
        }

        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setAppCacheEnabled(true);
        webSettings.setAppCacheMaxSize(10506250L);

        if (HybridConfig.getHybridBusinessConfig().getEnableWebviewZoom()) {
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDisplayZoomControls(false);
        }

        webSettings.setTextSize(WebSettings.TextSize.NORMAL);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        CookieManager.getInstance().setAcceptCookie(true);
        // Last step: install the client from getWebClient. Every page callback in this class
        // depends on it.
        setWebViewClient(getWebClient());
    }

    /**
     * Public load state flags. onPageFinished and onReceivedError flip them, and a new load clears
     * the failure flag.
     */
    public boolean isWebPageLoadFinished = false;
    public boolean isWebPageLoadFailed = false;

    /**
     * All three switches read the Hybrid_Load_Opt remote config. AndroidEnable defaults to false,
     * CloseLocalFileMap to false and OpenPDFWrap to true, and the same defaults apply when the
     * config is missing.
     */
    private boolean isCheckBridgeNewVersion() {
        CtripMobileConfigManager.CtripMobileConfigModel configModel = CtripMobileConfigManager.getMobileConfigModelByCategory("Hybrid_Load_Opt");
        if(configModel != null){
            JSONObject configJSON = configModel.configJSON();
            if(configJSON != null){
                return configJSON.optBoolean("AndroidEnable");
            }
        }
        return false;
    }

    private boolean isCloseLocalFileConfigMap() {
        CtripMobileConfigManager.CtripMobileConfigModel configModel = CtripMobileConfigManager.getMobileConfigModelByCategory("Hybrid_Load_Opt");
        if(configModel != null){
            JSONObject configJSON = configModel.configJSON();
            if(configJSON != null){
                return configJSON.optBoolean("CloseLocalFileMap", false);
            }
        }
        return false;
    }

    private boolean isOpenPDFWrap(){
        CtripMobileConfigManager.CtripMobileConfigModel configModel = CtripMobileConfigManager.getMobileConfigModelByCategory("Hybrid_Load_Opt");
        if(configModel != null){
            JSONObject configJSON = configModel.configJSON();
            if(configJSON != null){
                return configJSON.optBoolean("OpenPDFWrap", true);
            }
        }
        return true;
    }

    /**
     * True when the in-use package is older than required, and then records the required id in
     * minPKGID. The check compares first against a forced newest package, then against
     * minUseablePkgId. For example, in use 100 and forced newest 120 set minPKGID to 120 and
     * return true. The whole check is off when PackageManager.isMinPkgDisable is true.
     */
    private boolean isPkgInWorkTooLow() {
        if (PackageManager.isMinPkgDisable()) {
            return false;
        }
        String sandboxName = PackageFilePath.getSandboxNameByPageURL(loadURL);
        PackageModel newestPackageModel = PackageUtil.getNewestPackageModelForProduct(sandboxName);
        PackageModel inUsePackageModel = PackageUtil.getInUsePackageIfo(sandboxName);
        if (newestPackageModel != null) {
            Boolean isForce = newestPackageModel.isForce;
            if (isForce != null && isForce && inUsePackageModel != null
                    && inUsePackageModel.getPkgIdAsInter() < newestPackageModel.getPkgIdAsInter()) {
                minPKGID = newestPackageModel.getPkgIdAsInter();
                return true;
            }
        }
        int minUseablePkgId = minUseablePkgId();
        if (inUsePackageModel != null && inUsePackageModel.getPkgIdAsInter() < minUseablePkgId) {
            minPKGID = minUseablePkgId;
            return true;
        }
        return false;
    }

    /**
     * Returns the forced newest package id, otherwise the minUseablePkgId query parameter of
     * loadURL, otherwise -1. A missing or non-numeric parameter also gives -1, and the strict
     * less-than test then passes every id from -1 upward.
     */
    private int minUseablePkgId() {
        try {
            PackageModel newestPackageModel = PackageUtil.getNewestPackageModelForProduct(PackageFilePath.getSandboxNameByPageURL(loadURL));
            if (newestPackageModel != null) {
                Boolean isForce = newestPackageModel.isForce;
                if (isForce != null && isForce) {
                    return newestPackageModel.getPkgIdAsInter();
                }
            }
            if (!TextUtils.isEmpty(loadURL) && loadURL.contains("minUseablePkgId")) {
                return Integer.parseInt(Uri.parse(loadURL).getQueryParameter("minUseablePkgId"));
            }
        } catch (Exception e) {
        }
        return -1;
    }

    /**
     * Registered paths are merged in, and a later registration of the same path replaces the
     * earlier one.
     */
    public static void addSupportedSchemes(HashMap<String,String> schemes){
        if(schemes != null){
            synchronized (cachingSupportedSchemes){
                cachingSupportedSchemes.putAll(schemes);
            }
        }
    }

    /**
     * Passing null clears every registered path. Otherwise only the given keys are removed, and
     * their values are ignored.
     */
    public static void removeSupportedSchemes(HashMap<String,String> schemes){
        synchronized (cachingSupportedSchemes){
            if(schemes != null){
                for(String key : schemes.keySet()){
                    cachingSupportedSchemes.remove(key);
                }
            }else{
                cachingSupportedSchemes.clear();
            }
        }
    }


    /**
     * Only javascript: strings reach super.loadUrl, which bypasses this class's loadUrl and its
     * package logic. Exceptions are printed.
     */
    private void executeJavascriptByURL(String urlString){
        if(StringUtil.emptyOrNull(urlString)){
            return;
        }

        if (urlString.startsWith("javascript:")) {
            try {
                super.loadUrl(urlString);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posted to the view's queue so the hook runs after the current callback. It is skipped when
     * the hook script is empty.
     */
    private void hookWebRequestWhenDNSHijacked(String url) {
        if (HttpServiceProxyClient.getInstance().needProxyWebViewResourceRequest(url)) {
            final String ajaxHookJSCode = H5LizardSupport.getAjaxHookJSCode();
            if (!TextUtils.isEmpty(ajaxHookJSCode)) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        evaluateJavascript(ajaxHookJSCode, new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {
                                LogUtil.d(TAG, "hookWebRequestWhenDNSHijacked-evaluateJavascript:" + s);
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Recursively maps each file's canonical path to its size. A directory whose listing is null
     * is skipped, and an exception ends only that branch.
     */
    private void listFiles(File file, HashMap<String, Number> fileList) {
        if (file != null && fileList != null) {
            try {
                if (file.isDirectory()) {
                    File[] files = file.listFiles();
                    if (files != null) {
                        for (int i = 0; i < files.length; i++) {
                            listFiles(files[i], fileList);
                        }
                    }
                } else {
                    fileList.put(file.getCanonicalPath(), file.length());
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Example: a load that starts 1000 ms after construction and finishes 2500 ms later gives
     * pkgLoadTime 1.0 and domReadyTime 2.5. The flag is set even when nothing was logged.
     */
    private void logPageLoadSuccess(String url){
        double pkgLoadTime = 0;
        if(!isWebPageLoadFinishLogged){
            double costTime = (System.currentTimeMillis() - startLoadTimestamp) / 1000f;
            Map<String, String> logContext = new HashMap<>();
            if (url.startsWith("file://")) {
                logContext.put("isFileURL", "true");
                if(startInitTimestamp != 0){
                    pkgLoadTime = (startLoadTimestamp - startInitTimestamp) / 1000f;
                    logContext.put("pkgLoadTime", pkgLoadTime + "");
                    startInitTimestamp = 0;
                }
            }

            logContext.put("domReadyTime", costTime + "");
            logContext.put("ua", DeviceUtil.getUserAgent() + "");

            boolean useProxyMode = HttpServiceProxyClient.getInstance().needProxyWebViewResourceRequest(url);
            if(useProxyMode){
                logContext.put("useProxyMode", "true");
            }

            PackageLogUtil.logH5MetricsForURL(url, "o_hy_load_success", costTime, logContext);
            LogUtil.e(String.format("H5WebView-loadSuccess:pkgLoadTime=%.2f, page load time==%.2f", pkgLoadTime, costTime));
        }
        isWebPageLoadFinishLogged = true;
    }

    /**
     * When a local file is missing, it lists the product directory's files with their sizes in a
     * metric and then deletes that directory. A later call after any earlier result only prints
     * zero times.
     */
    private void logPageLoadFailed(String url, ctrip.android.pkg.Error error){
        double pkgLoadTime = 0;
        double costTime;
        if(!isWebPageLoadFinishLogged){
            costTime = (System.currentTimeMillis() - startLoadTimestamp) / 1000f;


            Map<String, String> logContext = new HashMap<>();
            logContext.put("errorCode", error.code + "");
            logContext.put("errorReason", error.domain);
            if (url.startsWith("file://")) {
                logContext.put("isFileURL", "true");
                if(startInitTimestamp != 0){
                    pkgLoadTime = (startLoadTimestamp - startInitTimestamp) / 1000f;
                    logContext.put("pkgLoadTime", pkgLoadTime + "");
                    startInitTimestamp = 0;
                }

                //webview 404，上报文件file
                if(error.domain != null && error.domain.contains("ERR_FILE_NOT_FOUND")){
                    String productName = PackageUtil.getHybridModuleNameByURL(url);
                    String directoryPath = "";
                    HashMap<String, Object> logMap = new HashMap<>();
                    logMap.put("errorReason", error.domain);
                    logMap.put("productName", productName);

                    if(!StringUtil.emptyOrNull(productName)){
                        directoryPath = PackageUtil.getHybridModuleDirectoryPath(productName);
                        HashMap<String,Number> fileList = new HashMap<>();
                        listFiles(new File(directoryPath), fileList);
                        logMap.put("fileList", fileList);
                    }

                    UBTLogUtil.logMetric("o_hy_not_found_error", costTime, logMap);
                    FileUtil.delDir(directoryPath);
                }

            }

            boolean useProxyMode = HttpServiceProxyClient.getInstance().needProxyWebViewResourceRequest(url);
            if(useProxyMode){
                logContext.put("useProxyMode", "true");
            }

            PackageLogUtil.logH5MetricsForURL(url, "o_hy_load_failed", costTime, logContext);
            isWebPageLoadFinishLogged = true;
        }else{
            costTime = 0;
        }
        LogUtil.e(String.format("H5WebView-loadFailed:pkgLoadTime=%.2f, page load time==%.2f", pkgLoadTime, costTime));
    }

    /**
     * Central load path for loadUrl and reload. Headers from the business config are merged first,
     * and extraHeaders win on equal keys. javascript: URLs run directly and leave loadURL alone.
     * Any other URL becomes loadURL. A local package URL (not online, under the module folder)
     * then goes through the package checks, while anything else loads at once.
     */
    private void internalLoadRequestWithURL(String urlString, Map<String, String> extraHeaders, final boolean reload){
        if(StringUtil.emptyOrNull(urlString)){
            return;
        }

        final Map<String, String> headers = new HashMap<>();
        Map<String, String> hybridHeaders = HybridConfig.getHybridBusinessConfig().getAdditionalHttpHeaders(urlString);
        if(hybridHeaders != null){
            headers.putAll(hybridHeaders);
        }
        if(extraHeaders != null){
            headers.putAll(extraHeaders);
        }
        if(urlString.toLowerCase().startsWith("javascript:")){
            executeJavascriptByURL(urlString);
        }else{
            this.loadURL = urlString;
            alertUsingOverSeaURLForTrip(urlString);
            if(!CtripURLUtil.isOnlineHTTPURL(urlString) && urlString.startsWith(PackageUtil.getHybridModleFolderPath(urlString))){

                // come from local. check if package is exist with current url.
                final String productName = PackageUtil.getHybridModuleNameByURL(urlString);

                // flt_script_cache 直接使用 workdir 加载
                if(StringUtil.equalsIgnoreCase(productName, "flt_script_cache")){
                    internalLoadUrl(urlString, headers, reload);
                    return;
                }

                final String finalUrlString = urlString;
                // State is captured before any install. With a cached response or a too-old
                // package, an in-use product loads from its work directory and any other product
                // is downloaded. Otherwise an existing work directory loads and a missing one
                // triggers a download.
                final boolean isInUse = PackageCacheUtil.isProductInUse(finalUrlString);
                final boolean hasCachedResponse = PackageManager.hasCachedResponsePackageModelFroProductName(productName);
                final boolean isPkgInWorkTooLow = isPkgInWorkTooLow();
                final Runnable gotoLoadRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if(hasCachedResponse || isPkgInWorkTooLow){
                            if(isInUse){
                                loadRequestWhenWorkDirExist(finalUrlString, headers, reload);
                            }else{
                                loadRequestWhenWorkDirNotExist(productName, headers, loadURL);
                            }
                        }else if(PackageUtil.isExistWorkDirForProduct(productName)){
                            loadRequestWhenWorkDirExist(finalUrlString, headers, reload);
                        }else{
                            loadRequestWhenWorkDirNotExist(productName, headers, loadURL);
                        }

                    }
                };

                if(isInUse){
                    gotoLoadRunnable.run();
                }else{
                    // The install runs asynchronously. Its callback ignores the success flag and
                    // goes on to load or download anyway, unless the view was destroyed in the
                    // meantime.
                    PackageInstallManager.installPackagesForURLV2(FoundationContextHolder.context, urlString, new PackageInstallManager.InstallPackageCallback() {
                        @Override
                        public void onInstallDone(boolean succ, String errString) {
                            if(destroyStatus)
                                return;
                            gotoLoadRunnable.run();
                        }
                    });
                }

            }else{
                loadRequestWhenWorkDirExist(urlString, headers, reload);
            }
        }
    }

    /**
     * Shows the loading view and downloads the newest package. When the in-use package is too old,
     * the download uses minPKGID. Otherwise it uses the pkgDownloadTimeout query parameter, or -1
     * when that is absent or invalid. An empty product name does nothing.
     */
    private void loadRequestWhenWorkDirNotExist(String productName, final Map<String, String> extraHeaders, final String url){
        if(StringUtil.emptyOrNull(productName))
            return;

        showLoadingViewInActivity();
        PackageDownloadListener listener = new PackageDownloadListener() {
            @Override
            public void onPackageDownloadCallback(PackageModel pkgModel, ctrip.android.pkg.Error error) {
                if(isInvoked()){
                    return;
                }

                super.onPackageDownloadCallback(pkgModel, error);
                if(pkgModel != null){
                    pkgModel.downloadCallback = null;
                }
                hideLoadingViewInActivity();
                boolean isExistWorkDir = PackageUtil.isExistWorkDirForProduct(productName);
                boolean isDowndloadFromServerSucc = (pkgModel != null && pkgModel.isDownloadedFromServer && error == null);
                // The package is installed again when no work directory exists yet, or when a
                // download from the server succeeded without error.
                if (!isExistWorkDir || isDowndloadFromServerSucc) {
                    PackageInstallManager.installPackagesForURL(getContext(), url);
                }
                if(isDowndloadFromServerSucc){
                    H5DebugTool.showDownloadTips(pkgModel, error);
                }
                // The page loads only when a work directory now exists and the package is no
                // longer too old. Otherwise the failure view shows the error's non-zero code, or
                // -1002 when there is none.
                if(PackageUtil.isExistWorkDirForProduct(productName) && !isPkgInWorkTooLow()){
                    loadRequestWhenWorkDirExist(url, extraHeaders, false);
                }else{
                    int errorCode = -1002;
                    if(error != null){
                        if(error.code != 0){
                            errorCode = error.code;
                        }
                    }
                    showLoadFailViewWithCodeInActivity(errorCode);
                }
            }
        };
        if(isPkgInWorkTooLow()){
            PackageManager.downloadNewestPackageForProduct(productName, true, getMinPKGID(),listener);
        } else {
            // try to get download timeout data from url query param
            int downloadTimeout = -1;
            if(!TextUtils.isEmpty(loadURL) && loadURL.contains("pkgDownloadTimeout")){
                try{
                    Uri uri = Uri.parse(loadURL);
                    downloadTimeout = Integer.parseInt(uri.getQueryParameter("pkgDownloadTimeout"));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            PackageManager.downloadNewestPackageWithTimeoutForProduct(productName,true, downloadTimeout, listener);
        }
    }

    /**
     * Marks the render start for UI watch, reports package usage for local URLs, raises the use
     * count once per view, clears the failure flag and restarts the load timer. It logs
     * o_hy_start_load once per view before the actual load.
     */
    private void loadRequestWhenWorkDirExist(String url, final Map<String, String> extraHeaders, final boolean reload){
        if(getContext() != null && getContext() instanceof Activity){
            WatchEntry entry = CTUIWatch.getInstance().getWatchEntry((Activity)getContext());
            if(entry != null){
                entry.setStartRenderTime(System.currentTimeMillis());
            }
        }

        if(!CtripURLUtil.isOnlineHTTPURL(url)){
            String productName = PackageUtil.getHybridModuleNameByURL(url);
            PackageManager.reportPackageUsage(productName);
        }

        if(!isURLLoaded){
            PackageCacheUtil.increaseProductUsedCount(loadURL);
            isURLLoaded = true;
        }
        isWebPageLoadFailed = false;
        startLoadTimestamp = System.currentTimeMillis();
        if(!isWebPageLoadStartLogged){
            if(HttpServiceProxyClient.getInstance().needProxyWebViewResourceRequest(url)){
                HashMap<String, String> logMap = new HashMap<>();
                logMap.put("useProxyMode", "true");
                PackageLogUtil.logH5MetricsForURL(url, "o_hy_start_load", 1, logMap);
            }else{
                PackageLogUtil.logH5MetricsForURL(url, "o_hy_start_load", 1, null);
            }
            isWebPageLoadStartLogged = true;
        }

        internalLoadUrl(url, extraHeaders, reload);
    }

    private void internalLoadUrl(String urlString, final Map<String, String> headers, boolean reload){
        if(StringUtil.emptyOrNull(urlString)){
            return;
        }

        LogUtil.d("load url " + urlString);
        String url = formatURLIfNeed(urlString);
        if(StringUtil.emptyOrNull(loadURL)){
            this.loadURL = url;
        }

        if(reload){
            super.reload();
        }else{

            if(url != null && url.startsWith("http")){
                Uri uri = Uri.parse(url);
                String authority = uri.getAuthority();
                if(authority != null && authority.endsWith(":80")){
                    url = url.replaceFirst(":80", "");
                }
                mOriginalLoadUrl = url;
            }

            super.loadUrl(url, headers);
        }
    }

    /**
     * Sets window.name to the JSON string of an empty object for pages that fail isLegalURL.
     * window.name survives navigation, so init parameters from an earlier page would otherwise
     * stay readable.
     */
    private synchronized void clearWindowNameIfNeed(WebView view){

        //将空值同步给H5
        JSONObject jsonPageParam = new JSONObject();
        try {

            String js = "window.name=JSON.stringify(" + jsonPageParam.toString() + ")";
            String logInfo = "设置window.name:" + js;
            writeLog(logInfo);
            printLogInfo(logInfo);
            LogUtil.d("windowName-start js execute---:" + js);
            ((H5WebView) view).asyncExcuteJS(js,new JavaScriptExecuteResultListener() {
                @Override public void onResult (String result){
                    LogUtil.d(TAG , "setwindowname success:"+result);
                }});
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Skips pages with a non-empty loadURL that fail isLegalURL. Otherwise it stores the business
     * init params, plus the construction time under startLoadTimestamp, as a JSON string in
     * window.name.
     */
    private synchronized void setWindowNameIfNeed(WebView view){

        if (!StringUtil.emptyOrNull(loadURL) && !isLegalURL()) {
            return;
        }

        try {
            JSONObject jsonOpenParam = HybridConfig.getHybridBusinessConfig().getHybridInitParams(FoundationContextHolder.context);
            jsonOpenParam.put("startLoadTimestamp", startInitTimestamp);
            String js = "window.name=JSON.stringify(" + jsonOpenParam.toString() + ")";
            String logInfo = "设置window.name:" + js;
            writeLog(logInfo);
            printLogInfo(logInfo);
            LogUtil.d("windowName-start js execute---:" + js);
            ((H5WebView) view).asyncExcuteJS(js,new JavaScriptExecuteResultListener() {
                @Override public void onResult (String result){
                    LogUtil.d(TAG , "setwindowname success:"+result);
                }});
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Runs only with extended logging below API 19, where asyncExcuteJS goes through the util
     * listener.
     */
    private void printWindowNameLogIfNeed(WebView view) {
        if (LogUtil.xlgEnabled() && Build.VERSION.SDK_INT < 19) {
            try {
                ((H5WebView) view).asyncExcuteJS("window.name", new JavaScriptExecuteResultListener() {
                    @Override
                    public void onResult(String result) {
                        LogUtil.e("windowName- js execute:" + result);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the finish payload base64-encoded, without line breaks, in window.finished_load, and
     * stores the app inner version in a second window variable. jsListener runs once that script
     * returns, and is never called if building the payload throws.
     */
    private void setupWindowValues(final JSONObject finishLoadParam, final JavaScriptExecuteResultListener jsListener){
        //run setup js
        JSONObject jsonPageParam = new JSONObject();
        try {
            jsonPageParam.put("tagname", "web_view_finished_load");
            jsonPageParam.put("param", finishLoadParam);
            String paramString = jsonPageParam.toString();

            String finishLoadEncryptParam = Base64.encodeToString(paramString.getBytes(), Base64.NO_WRAP);
            String gCrnVersion = AppInfoConfig.getAppInnerVersionCode();


            asyncExcuteJS("window.finished_load="+"\""+finishLoadEncryptParam+"\";"+" window.native_ctrip_inner_version=\""+gCrnVersion+"\"",jsListener);
        }catch (Exception e){
            e.printStackTrace();
        }
        return;
    }

    /**
     * Asks the page through mUtilEventListener whether __bridge_callback is a function. The flag
     * is then set from whether the result string is non-empty. Nothing is asked when the flag is
     * already set or no util listener is attached.
     */
    private void checkBridgeJSIsSupportNew(){
        if(!isBridgeSupport){
            if(mUtilEventListener != null){
                final String isBridgeLoadJs = "typeof __bridge_callback === \"function\"";
                mUtilEventListener.asyncExecuteJS(isBridgeLoadJs,new JavaScriptExecuteResultListener() {
                    @Override
                    public void onResult(String result) {
                        if(!StringUtil.emptyOrNull(result)){
                            isBridgeSupport = true;
                        }else{
                            isBridgeSupport = false;
                        }
                    }
                });
            }
        }
    }

    /**
     * From API 21, every locally served response gets the CORS headers below so that pages from
     * any origin can read it.
     */
    private WebResourceResponse wrapResponse(WebResourceResponse response){
        if(Build.VERSION.SDK_INT >= 21){
            response.setResponseHeaders(getResourceHeaders());
        }
        return response;
    }

    private Map<String, String> resourceHeaders;
    /**
     * Built on first use and shared by every wrapped response.
     */
    private Map<String, String> getResourceHeaders(){
        if(resourceHeaders == null){
            resourceHeaders = new HashMap<>();
            resourceHeaders.put("Access-Control-Allow-Origin", "*");
            resourceHeaders.put("Access-Control-Allow-Headers", "*");
        }
        return resourceHeaders;
    }

    public interface H5WebViewScrollListener{
        public void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    /**
     * Optional observer that receives every scroll change after the WebView has handled it.
     */
    public H5WebViewScrollListener webViewScrollListener;

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if(webViewScrollListener != null){
            webViewScrollListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    public void setCurrentActivity(Activity activity) {
        this.currentActivity = activity;
    }

    public IWebViewEventListener getMwebViewEventListener() {
        return mwebViewEventListener;
    }

    /**
     * Minimum package id from the last isPkgInWorkTooLow call that returned true; it is -1 until
     * then.
     */
    public int getMinPKGID() {
        return minPKGID;
    }

    public void loadUrlWithPackageCheck(String urlString){
        loadUrlWithPackageCheck(urlString,null);
    }

    /**
     * Same as loadUrl, except that an empty URL is ignored up front.
     */
    public void loadUrlWithPackageCheck(String url, HashMap<String,String> headers){
        if(StringUtil.emptyOrNull(url)){
            return;
        }

        this.loadUrl(url,headers);
    }

    @Override
    public void loadUrl(String urlString){
        loadUrl(urlString, null);
    }

    /**
     * Every load, including the one-argument form, goes through the package-aware path with reload
     * false.
     */
    @Override
    public void loadUrl(String urlString, Map<String,String> headerMap) {
       internalLoadRequestWithURL(urlString, headerMap, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d("ZZ", "H5WebView onResume");
    }


    @Override
    public void onPause() {
        super.onPause();
        LogUtil.d("ZZ", "H5WebView onPause");
    }


    /**
     * The first call reloads. On the second call, an H5Fragment host's backup URL is opened
     * instead and the activity finished; the counter stays at 1, so later calls try the backup
     * again. Without a backup URL it reloads and the counter moves past 1. A reload goes through
     * the package path with reload true, so it ends in WebView.reload.
     */
    @Override
    public void reload() {

        if(retryLoadTimes == 1){
            try{

                String bakUrl = null;
                if(this.objFragment instanceof H5Fragment){
                    bakUrl = ((H5Fragment) objFragment).getBakUrl();
                }
                if(!TextUtils.isEmpty(bakUrl)){
                    HybridConfig.getHybridUrlConfig().openUrl(H5WebView.this.getContext(), bakUrl, "");
                    ((Activity)getContext()).finish();
                    return;
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }

        internalLoadRequestWithURL(loadURL, null, true);
        retryLoadTimes++;

    }

    /**
     * Part after the work directory of the last file URL, set by formatURLIfNeed.
     */
    public String lastLoadUrl = "";
    /**
     * Last http(s) URL passed to super.loadUrl after port trimming. destroy clears it.
     */
    public String mOriginalLoadUrl = null;

}
