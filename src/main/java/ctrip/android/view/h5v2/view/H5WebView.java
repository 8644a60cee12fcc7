/*
 * Configures a WebView subclass that hosts hybrid H5 pages and exposes Java plugin objects to page
 * script. The constructors apply fixed WebSettings, a user agent shared through AppInfoConfig, and
 * cookie acceptance. init then records the page URL, lets addPlugins fetch plugins from the hybrid
 * config, and installs the web client. Each plugin is exposed under the value of its public TAG
 * field, and only when the URL is empty, passes H5Util's check or is a debug URL. Every load path,
 * reload included, ends in internalLoadRequestWithURL, while clear() releases the package usage
 * count and tears down plugins and the view.
 */
package ctrip.android.view.h5v2.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import ctrip.android.basebusiness.env.Env;
import ctrip.android.pkg.util.PackageCacheUtil;
import ctrip.android.view.h5v2.HybridConfigV2;
import ctrip.android.view.h5v2.interfaces.H5WebViewClientListener;
import ctrip.android.view.h5v2.plugin.H5Plugin;
import ctrip.android.view.h5v2.plugin.interfaces.event.H5BusinessEventListener;
import ctrip.android.view.h5v2.plugin.interfaces.event.H5CalendarEventListener;
import ctrip.android.view.h5v2.plugin.interfaces.event.H5LocateEventListener;
import ctrip.android.view.h5v2.plugin.interfaces.event.H5NavEventListener;
import ctrip.android.view.h5v2.plugin.interfaces.event.H5UtilEventListener;
import ctrip.android.view.h5v2.plugin.interfaces.hy.H5HyAppEventListener;
import ctrip.android.view.h5v2.plugin.interfaces.hy.H5HyBusinessEventListener;
import ctrip.android.view.h5v2.plugin.interfaces.hy.H5HyGeoLocationEventListener;
import ctrip.android.view.h5v2.plugin.interfaces.hy.H5HyToolEventListener;
import ctrip.android.view.h5v2.util.H5Util;
import ctrip.base.component.dialog.CtripHandleDialogFragmentEventBase;
import ctrip.foundation.config.AppInfoConfig;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("SetJavaScriptEnabled")
public class H5WebView extends H5BaseWebView {
    private static final String TAG = "H5WebView";
    private H5BusinessEventListener mBusinessEventListener;
    private H5WebViewClientListener h5WebViewClientListener;
    private H5LocateEventListener mLocateEventListener; //定位事件监听
    private H5HyBusinessEventListener mHyBusinessEventListener; //Hy 公共(业务)事件监听
    private H5HyAppEventListener mHyAppEventListener; //Hy App事件监听
    private H5HyGeoLocationEventListener mHyGeoLocationEventListener; //Hy 定位事件监听
    private H5HyToolEventListener mHyToolEventListener; //Hy tool事件监听
    private H5UtilEventListener mUtilEventListener; // util事件监听
    private H5NavEventListener mNavEventListener; // nav事件监听
    private H5CalendarEventListener mCalendarEventListener;//日历事件监听
    private CtripHandleDialogFragmentEventBase mDialogFragmentEventHandler;

    /**
     * addPlugins replaces this list wholesale with the config's list, and destroyWebViewPlugin
     * sets it to null, so a reference held elsewhere can point at a list this view no longer uses.
     */
    protected List<H5Plugin> pluginList = new ArrayList<H5Plugin>();

    public boolean isWebPageLoadFinished = false;
    public static final String kAutoReloadWebviewCallbackTagName = "auto_x_reloadCurrentPage";
    //是否已经添加H5插件
    private boolean h5PluginsAdded = false;
    public boolean isBridgeSupport  =false;
    /**
     * addPlugins sets this to the view it is given (init passes this), and it is handed to
     * ImplWebViewClient; destroy nulls it.
     */
    private H5WebView h5WebView;
    public boolean isCached;

    public H5WebView(Context context) {
        this(context, null);
    }

    public H5WebView(Context context, boolean isCached) {
        this(context, null);
        // Assigned only after the chained constructor has already run initWebViewSetting, so the
        // settings code never sees this flag.
        this.isCached = isCached;
    }

    /**
     * Every constructor ends here. Settings come first, then the background and the H5Util
     * hardware-acceleration helper, and the timestamp comes last, so startInitTimestamp marks the
     * end of setup rather than its start.
     */
    public H5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initWebViewSetting();

        setBackgroundColor(0xfff5f5f5);

        H5Util.disableHardwareAccOnMiui6(this);

        startInitTimestamp = System.currentTimeMillis();
    }

    @SuppressWarnings("deprecation")
    private void initWebViewSetting() {
        WebSettings webSettings = getSettings();
        // 禁止 file 页面跨源访问
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);

        // Remote debugging of page content is switched on in the test environment or when either
        // logging flag is enabled; otherwise it is left at the platform default.
        if(Env.isTestEnv() || LogUtil.xlgEnabled() || LogUtil.toastLgEnable()){
            WebView.setWebContentsDebuggingEnabled(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 允许https页面加载http图片和音视频，不加载http脚本
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSettings.setMediaPlaybackRequiresUserGesture(false);  //允许自动播放
        }

        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);

        setOverScrollMode(OVER_SCROLL_NEVER);
        // The raw system user agent is recorded before it is replaced below.
        DeviceUtil.setUserAgentWebview(webSettings.getUserAgentString());
        // The first view builds the app user agent by wrapping the system string and stores it
        // globally, as does any view that finds the stored value missing the app marker. Later
        // views reuse the stored value, so all views in the process send the same string.
        if (StringUtil.emptyOrNull(AppInfoConfig.getAppUserAgent()) || !AppInfoConfig.getAppUserAgent().contains("CtripWireless_")) {
            String appUA = DeviceUtil.wrapSystemUA(webSettings.getUserAgentString());
            AppInfoConfig.setAppUserAgent(appUA);
            webSettings.setUserAgentString(appUA);
        }
        else
        {
            webSettings.setUserAgentString(AppInfoConfig.getAppUserAgent());
        }
        if(android.os.Build.VERSION.SDK_INT >= 11) {
            webSettings.setAllowContentAccess(true);
        }

        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        if(getContext() != null) {
            // The database path and the app cache path share one private directory. Application
            // context is used so the path does not depend on the hosting activity.
            String databasePath = getContext().getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
            webSettings.setDatabasePath(databasePath);
            webSettings.setAppCachePath(databasePath);
        }
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAppCacheEnabled(true);
        long appCacheMaxSize = 10506250;//10M 以内
        webSettings.setAppCacheMaxSize(appCacheMaxSize);
        // When the config allows zoom, pinch zoom is enabled but the on-screen zoom buttons stay
        // hidden.
        if(HybridConfigV2.getHybridBusinessConfig().getEnableWebviewZoom()){
            // 启用缩放功能
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDisplayZoomControls(false);
        }
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // CookieManager is a process-wide singleton, so this turns on cookie acceptance for every
        // WebView in the app, not just this one.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
    }

    /**
     * Like the other listener accessors below, this only stores or returns the reference; nothing
     * is validated, and passing null clears the slot.
     */
    public H5CalendarEventListener getCalendarEventListener() {
        return mCalendarEventListener;
    }

    public void setCalendarEventListener(H5CalendarEventListener calendarEventListener) {
        mCalendarEventListener = calendarEventListener;
    }

    public H5LocateEventListener getLocateEventListener() {
        return mLocateEventListener;
    }

    public void setLocateEventListener(H5LocateEventListener locateEventListener) {
        mLocateEventListener = locateEventListener;
    }
    public H5NavEventListener getNavEventListener() {
        return mNavEventListener;
    }
    public void setNavEventListener(H5NavEventListener navEventListener) {
        mNavEventListener = navEventListener;
    }
    public CtripHandleDialogFragmentEventBase getDialogFragmentEventHandler() {
        return mDialogFragmentEventHandler;
    }
    public void setDialogFragmentEventHandler(CtripHandleDialogFragmentEventBase dialogFragmentEventHandler) {
        mDialogFragmentEventHandler = dialogFragmentEventHandler;
    }
    public H5BusinessEventListener getBusinessEventListener() {
        return mBusinessEventListener;
    }

    public void setBusinessEventListener(H5BusinessEventListener businessEventListener) {
        this.mBusinessEventListener = businessEventListener;
    }

    public H5HyBusinessEventListener getHyBusinessEventListener() {
        return mHyBusinessEventListener;
    }

    public void setHyBusinessEventListener(H5HyBusinessEventListener hyBusinessEventListener) {
        this.mHyBusinessEventListener = hyBusinessEventListener;
    }

    public H5HyAppEventListener getHyAppEventListener() {
        return mHyAppEventListener;
    }

    public void setHyAppEventListener(H5HyAppEventListener hyAppEventListener) {
        this.mHyAppEventListener = hyAppEventListener;
    }

    public H5HyGeoLocationEventListener getHyGeoLocationEventListener() {
        return mHyGeoLocationEventListener;
    }

    public void setHyGeoLocationEventListener(H5HyGeoLocationEventListener hyGeoLocationEventListener) {
        this.mHyGeoLocationEventListener = hyGeoLocationEventListener;
    }

    public H5HyToolEventListener getHyToolEventListener() {
        return mHyToolEventListener;
    }

    public void setHyToolEventListener(H5HyToolEventListener hyToolEventListener) {
        this.mHyToolEventListener = hyToolEventListener;
    }

    public H5UtilEventListener getUtilEventListener() {
        return mUtilEventListener;
    }

    public void setUtilEventListener(H5UtilEventListener utilEventListener) {
        this.mUtilEventListener = utilEventListener;
    }

    /**
     * 增加相关的插件内容包括attachedView 也包括JS插件
     */
    @SuppressLint("JavascriptInterface")
    public void addPluginAttachedViewAndInit(Object objFragment, H5WebView webView) {
        // setAttachedView runs before registration, so a plugin without a readable TAG field is
        // still attached to the fragment and view but is never visible to script.
        for (H5Plugin plugin : pluginList) {
            if (plugin != null) {
                plugin.setAttachedView(objFragment, webView);
                try {
                    // getField finds only public fields, inherited ones included; get works for
                    // both static and instance TAG fields. The field's string value becomes the
                    // JavaScript global name of the plugin.
                    Object obj = plugin.getClass().getField("TAG").get(plugin);
                    webView.addJavascriptInterface(plugin, obj.toString());
                } catch (Exception e) {
                    System.out.println("e");
                }
            }
        }
    }

    /**
     * 增加插件相关
     */
    @SuppressLint("JavascriptInterface")
    protected void addPlugins(Object objFragment, H5WebView webView) {
        // Once plugins are added, later calls return at once until removePlugins resets the flag,
        // so the same interfaces are not registered twice.
        if (h5PluginsAdded) {
            return;
        }
        this.objFragment = objFragment;
        this.h5WebView = webView;
        int sysSdk = Build.VERSION.SDK_INT;
        // On API levels 11 to 18, these built-in interface names are removed before any plugin is
        // exposed.
        if (sysSdk <= 18 && sysSdk >= 11) {
            removeJavascriptInterface("searchBoxJavaBridge_");
            removeJavascriptInterface("accessibility");
            removeJavascriptInterface("accessibilityTraversal");
        }

        // load url 为空时，不考虑当前的url是不是在白名单中。
        // debug页面 可以加载js插件
        if (StringUtil.emptyOrNull(loadURL) || H5Util.isLegalURLForAddPlugin(loadURL, locationURL) || isDebugSwitchUrl()) {
        } else {
            // Reached when the URL fails all three checks. The flag stays false and no plugin is
            // registered, so a later call with a different loadURL can still add them.
            return;
        }

        pluginList.clear();
        // The config builds a fresh list for this fragment and view, and that list is what gets
        // registered and later cleared.
        pluginList = HybridConfigV2.getHybridBusinessConfig().getH5Plugins(objFragment, webView);
        addPluginAttachedViewAndInit(objFragment, webView);
        h5PluginsAdded = true;
    }

    @Override
    public void loadUrl(String url) {
        loadUrl(url, null);
    }

    @Override
    public void loadUrl(String url, Map<String,String> map) {
        // Both public loadUrl forms funnel here with the reload flag false, so any header map
        // passed in reaches the internal loader unchanged.
        internalLoadRequestWithURL(url, map, false);
    }

    @Override
    public void reload() {
        try {
            // The fragment's own reload runs first, and a failure there is only printed. The page
            // is reloaded from loadURL regardless, with the reload flag set.
            if (objFragment instanceof H5Fragment)
                ((H5Fragment) objFragment).reload();
        } catch (Exception e) {
            e.printStackTrace();
        }
        internalLoadRequestWithURL(loadURL, null, true);
    }

    /**
     * 初始化webview 基础内容
     */
    public void init(Fragment fragmentObj, String url, H5WebViewClientListener h5WebViewClientListener) {
        if(fragmentObj != null) {
            currentActivity = fragmentObj.getActivity();
        }
        // loadURL is assigned before addPlugins so that its allow check judges this URL, not a
        // previous one.
        this.loadURL = url;

        addPlugins(fragmentObj, this);
        // The web client set next is built from h5WebView, which addPlugins assigns to this view
        // on a first call but leaves untouched if plugins were already added.
        this.h5WebViewClientListener = h5WebViewClientListener;
        // 注册web客户端
        setWebViewClient(new ImplWebViewClient(h5WebView));
    }


    @SuppressLint("JavascriptInterface")
    protected void removePlugins() {
        // Only the JavaScript interfaces are removed; the plugin objects stay in pluginList.
        // Resetting the flag lets addPlugins run again.
        if (pluginList != null && pluginList.size() > 0) {
            for (H5Plugin h5Plugin : pluginList) {
                if (h5Plugin != null) {
                    try {
                        Object obj = h5Plugin.getClass().getField("TAG").get(h5Plugin);
                        removeJavascriptInterface(obj.toString());
                    } catch (Exception e) {
                        System.out.println("e");
                    }
                }
            }
        }
        h5PluginsAdded = false;
    }

    public void clear() {
        // The usage count is released for loadURL while it is still set, before teardown.
        PackageCacheUtil.decreaseProductUsedCount(loadURL);
        destroyWebViewPlugin();
        currentActivity = null;
    }


    @Override
    public void destroy() {
        // After the platform destroy, the activity, fragment and view references are dropped, and
        // destroyStatus marks the instance as finished.
        super.destroy();
        mOriginalLoadUrl = null;
        currentActivity = null;
        objFragment = null;
        h5WebView = null;
        destroyStatus = true;
    }

    private void destroyWebViewPlugin() {
        // Each plugin gets clear() before the list is emptied and released, so plugins can free
        // their own resources while still reachable.
        if (pluginList != null){
            for (int i=0; i< pluginList.size(); i++){
                H5Plugin plugin = pluginList.get(i);
                if(null != plugin){
                    plugin.clear();
                }
            }

            pluginList.clear();
            pluginList = null;
        }
        // destroyStatus is set, the listener is dropped and both clients are detached before
        // destroy(), so no callback reaches the released listener during teardown.
        destroyStatus = true;
        h5WebViewClientListener = null;
        setWebChromeClient(null);
        setWebViewClient(null);
        removeAllViews();
        destroy();
        LogUtil.d("ZZ", "destroyWebViewPlugin ");
    }

    public H5WebViewClientListener getH5WebViewClientListener() {
        return h5WebViewClientListener;
    }

    public void setH5WebViewClientListener(H5WebViewClientListener h5WebViewClientListener) {
        this.h5WebViewClientListener = h5WebViewClientListener;
    }
}
