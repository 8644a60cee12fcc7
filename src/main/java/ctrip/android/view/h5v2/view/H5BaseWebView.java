/*
 * Decides how to load a page URL in a WebView and loads it. internalLoadRequestWithURL merges the
 * request headers and runs javascript: URLs at once. Online URLs, and URLs outside the hybrid
 * module folder, load directly. For local package URLs it first checks whether the product package
 * is in use, has a cached response model, or is below a minimum package id, and installs or
 * downloads the package before loading if needed. Every real load passes through
 * loadRequestWhenWorkDirExist, which logs metrics and usage, and then internalLoadUrl, which
 * rewrites the URL through formatURLIfNeed and hands it to the WebView. The field loadURL drives
 * the package checks, minPKGID carries the required package id from isPkgInWorkTooLow to the
 * download request, and the objFragment loading views are shown and hidden around downloads.
 */
package ctrip.android.view.h5v2.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.DownloadListener;

import com.ctrip.apm.uiwatch.CTUIWatch;
import com.ctrip.apm.uiwatch.WatchEntry;

import ctrip.android.basebusiness.env.Env;
import ctrip.android.pkg.PackageDownloadListener;
import ctrip.android.pkg.PackageFilePath;
import ctrip.android.pkg.PackageInstallManager;
import ctrip.android.pkg.PackageManager;
import ctrip.android.pkg.PackageModel;
import ctrip.android.pkg.util.PackageCacheUtil;
import ctrip.android.pkg.util.PackageLogUtil;
import ctrip.android.pkg.util.PackageUtil;
import ctrip.android.view.h5v2.HybridConfigV2;
import ctrip.android.view.h5v2.debug.H5DebugTool;
import ctrip.android.view.h5.view.VideoEnabledWebView;
import ctrip.android.view.h5v2.invoke.JsInvokeHolder;
import ctrip.android.view.h5v2.view.interfaces.ILoadingViewInterface;
import ctrip.business.proxy.HttpServiceProxyClient;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.CtripURLUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 自定义WebView，主要用于加载H5页面
 */
public class H5BaseWebView extends VideoEnabledWebView {
    private static final String TAG = "H5BaseWebView";

    /**
     * 上一次load的URL
     */
    String lastLoadUrl = "";
    /**
     * 原始load的URL，即请求传入的URL
     */
    String mOriginalLoadUrl = null;
    /**
     * 当前载入的URL
     */
    String loadURL;
    /**
     * 页面内重定向URL
     */
    String locationURL = null;

    /**
     * 标记当前是否加载或正在加载过URL
     */
    boolean isURLLoaded = false;
    /**
     * 销毁标志
     */
    boolean destroyStatus = false;

    long startInitTimestamp;
    /**
     * Reset to the current time each time a load reaches loadRequestWhenWorkDirExist.
     */
    long startLoadTimestamp;

    /**
     * 当前WebView页面加载是否失败
     */
    boolean isWebPageLoadFailed = false;

    /**
     * 标记页面加载完成是否已经打点
     */
    boolean isWebPageLoadFinishLogged = false;

    /**
     * 标记开始加载是否已经打点
     */
    boolean isWebPageLoadStartLogged = false;

    /**
     * 当前Webview中加载页面使用的Activity对象，用于销毁Activity
     */
    Activity currentActivity;

    /**
     * 当前Webview中加载页面使用的Fragment对象，用于显示Activity上菊花/LoadFailView
     */
    Object objFragment;

    /**
     * Created on first use by getLoadJsHolder and then reused for the life of this view.
     */
    private JsInvokeHolder loadJsHolder;

    /**
     * Stays -1 until isPkgInWorkTooLow returns true; it then holds the package id the work package
     * must reach, and that id is passed to the package download.
     */
    private int minPKGID = -1;

    /**
     * Only this constructor installs the download listener; a view built with the single-argument
     * constructor has no download handling here.
     */
    public H5BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDownload(context);
    }

    public H5BaseWebView(Context context) {
        super(context);
    }

    private void initDownload(final Context context) {
        //支持下载能力
        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {
                // Each download is handed to whatever app handles ACTION_VIEW for the URL. If
                // starting that activity fails, the failure is logged and the page carries on.
                if (context != null) {
                    try{
                        UBTLogUtil.logDevTrace("o_h5v2_download_start", null);
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        context.startActivity(intent);
                    }catch(Exception e){
                        LogUtil.e(TAG, "H5Webview onDownloadStart exception. url:" + url);
                    }
                }
            }
        });
    }

    public void loadUrlWithPackageCheck(String loadURL) {
        loadUrlWithPackageCheck(loadURL, null);
    }

    public void loadUrlWithPackageCheck(String url, HashMap<String, String> extraData) {
        // Empty or null URLs are ignored, so loadUrl is never called with them from here.
        if (StringUtil.emptyOrNull(url)) {
            return;
        }

        loadUrl(url, extraData);
    }

    /**
     * 执行javascript:开头的URL
     *
     * @param url
     */
    void executeJavascriptByURL(String url) {
        if (StringUtil.emptyOrNull(url)) {
            return;
        }
        // Other URLs are dropped silently. Errors thrown by the WebView while it runs the script
        // are printed and swallowed.
        if (url.startsWith("javascript:")) {
            try {
                super.loadUrl(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 内部实现load URL
     *
     * @param url
     * @param headers
     */
    private void internalLoadUrl(String url, Map<String, String> headers, boolean isReload) {
        if (StringUtil.emptyOrNull(url)) {
            return;
        }
        LogUtil.d("load url " + url);

        // formatURLIfNeed can return an empty string, which it does for a blocked local URL after
        // finishing the activity.
        url = formatURLIfNeed(url);
        // Only the first URL is kept here; once loadURL is set, later loads through this method
        // leave it as it is.
        if (StringUtil.emptyOrNull(loadURL)) {
            loadURL = url;
        }
        // A reload reloads the page already shown and ignores both url and headers.
        if (isReload) {
            super.reload();
        } else {
            if (null != url && url.startsWith("http")) {
                Uri uri = Uri.parse(url);
                String authority = uri.getAuthority();
                if (authority != null && authority.endsWith(":80")) {
                    url = url.replaceFirst(":80", "");
                }
                mOriginalLoadUrl = url;
            }
            super.loadUrl(url, headers);
        }
    }

    /**
     * 根据当前URL格式化处理
     * 这里处理disable_redirect_https
     *
     * @param originalURL
     * @return
     */
    protected String formatURLIfNeed(String originalURL) {
        if (StringUtil.emptyOrNull(originalURL)) {
            return originalURL;
        }

        // Online URLs may contain "../". A local URL that does is logged as a hijack metric,
        // closes the current activity, and yields "".
        if (originalURL.contains("../") && !CtripURLUtil.isOnlineHTTPURL(originalURL)) {
            //本地页面URL含../时拦截并直接退出；在线页面不拦截
            Map<String, Object> extData=new HashMap<String, Object>();
            extData.put("hijackedURL", originalURL);
            UBTLogUtil.logMetric("o_error_hijacked_url", 1, extData);
            if (this.currentActivity != null) {
                this.currentActivity.finish();
            }
            return "";
        }

        if (originalURL.startsWith("file://")) {
            int indexOfURL = originalURL.indexOf(PackageUtil.getWebappWorkDirNameByPageUrl(originalURL));
            if (indexOfURL != -1) {
                int indexOfCurrentURL = indexOfURL + PackageUtil.getWebappWorkDirNameByPageUrl(originalURL).length();
                if (indexOfCurrentURL > originalURL.length()) {
                    indexOfCurrentURL = originalURL.length();
                }
                //保存当前url路径
                String currentUrl = originalURL.substring(indexOfCurrentURL);
                HybridConfigV2.getHybridBusinessConfig().putUserData(getContext(), "URL", currentUrl);

                lastLoadUrl = originalURL.substring(indexOfURL + PackageUtil.getWebappWorkDirNameByPageUrl(originalURL).length());
            }
        }

        // The opt-out marker may appear anywhere in the URL, for example as a query parameter.
        // Without it, an http URL whose host ends with one of the listed suffixes is switched to
        // https.
        if (!originalURL.contains("disable_redirect_https=1")) {
            //需要改为https的域名
            try {

                URL url = new URL(originalURL);
                String schema = url.getProtocol();
                String host = url.getHost();

                if (schema.toLowerCase().equals("http") && (host.endsWith("mainsite.example") || host.endsWith("c-mainsite.example") || host.endsWith("altsite.example"))) {
                    originalURL = originalURL.replace("http://", "https://");
                }
            } catch (MalformedURLException e) {
                // When java.net.URL cannot parse the string, for example because of an unknown
                // scheme, the error is printed and the URL is returned unchanged.
                e.printStackTrace();
            }
        }

        return originalURL;
    }

    /**
     * This helper and the two after it act only when objFragment implements ILoadingViewInterface.
     * Otherwise they do nothing, and any exception from the fragment is printed, not thrown.
     */
    protected void hideLoadingViewInActivity() {
        if (objFragment != null && objFragment instanceof ILoadingViewInterface) {
            try {
                ((ILoadingViewInterface) objFragment).hideLoadingView();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showLoadingViewInActivity() {
        if (objFragment != null && objFragment instanceof ILoadingViewInterface) {
            try {
                ((ILoadingViewInterface) objFragment).showLoadingView();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private void showLoadFailViewWithCodeInActivity(int errorcode) {
        if (objFragment != null && objFragment instanceof ILoadingViewInterface) {
            try {
                ((ILoadingViewInterface) objFragment).showLoadFailViewWithCode(errorcode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public String getCurrentLoadURL() {
        return this.loadURL;
    }

    void internalLoadRequestWithURL(final String url, Map<String, String> headers, final boolean isReload) {
        if (StringUtil.emptyOrNull(url)) {
            return;
        }

        // Headers from the hybrid business config go in first. Caller headers are added after
        // them, so a caller value replaces a config value with the same key.
        final Map<String, String> headersMap = new HashMap<>();

        Map<String, String> hybridHeaderMap = HybridConfigV2.getHybridBusinessConfig().getAdditionalHttpHeaders(url);

        if (hybridHeaderMap != null) {
            headersMap.putAll(hybridHeaderMap);
        }

        if (headers != null) {
            headersMap.putAll(headers);
        }

        // javascript: URLs are matched without regard to case and return before loadURL is
        // updated, so they never change the page the package checks look at.
        if (url.toLowerCase().startsWith("javascript:")) {
            executeJavascriptByURL(url);
            return;
        }

        // Must be set before the package checks: isPkgInWorkTooLow and minUseablePkgId read the
        // product and query parameters from loadURL.
        loadURL = url;

        H5DebugTool.alertUsingOverSeaURLForTrip(url, currentActivity);
        // Online URLs, and paths outside the hybrid module folder, skip all package handling.
        if (CtripURLUtil.isOnlineHTTPURL(url) || !url.startsWith(PackageUtil.getHybridModleFolderPath(url))) {
            //如果是在线URL或者不在App沙盒下，直接打开
            loadRequestWhenWorkDirExist(url, headersMap, isReload);
            return;
        }

        final String productName = PackageUtil.getHybridModuleNameByURL(url);

        // URLs of this product load at once, without usage reporting or start metrics.
        if (StringUtil.equalsIgnoreCase(productName, "flt_script_cache")) {
            internalLoadUrl(url, headersMap, isReload);
            return;
        }

        //根据包的使用情况、缓存响应和最低可用版本决定直接加载还是先下载最新包

        final boolean isProductInUse = PackageCacheUtil.isProductInUse(url);
        final boolean hasCachedResponsePackageModel = PackageManager.hasCachedResponsePackageModelFroProductName(productName);
        final boolean isPackageInWorkTooLow = isPkgInWorkTooLow();


        // If a cached response model exists or the package is too low, an in-use package loads at
        // once and any other is downloaded. Otherwise the URL loads if the product work dir
        // exists, and is downloaded if it does not.
        final Runnable gotoLoadRunnable = new Runnable() {
            @Override
            public void run() {
                //如果包达不到使用要求
                if (hasCachedResponsePackageModel || isPackageInWorkTooLow) {
                    //已使用过的包直接加载，否则重新下载
                    if (isProductInUse) {
                        loadRequestWhenWorkDirExist(url, headersMap, isReload);
                    } else {
                        loadRequestWhenWorkDirNotExist(productName, headersMap, loadURL);
                    }

                } else {
                    if (PackageUtil.isExistWorkDirForProduct(productName)) {
                        loadRequestWhenWorkDirExist(url, headersMap, isReload);
                    } else {
                        loadRequestWhenWorkDirNotExist(productName, headersMap, loadURL);
                    }
                }
            }
        };

        // A package already in use loads on the calling thread. Any other is installed first, and
        // the load runs in the install callback unless the view has been destroyed by then.
        if (isProductInUse) {
            //已经真实使用过的现在可以直接loadURL

            gotoLoadRunnable.run();
        } else {

            //异步装包，完成后再加载
            PackageInstallManager.installPackagesForURLV2(FoundationContextHolder.context, url, new PackageInstallManager.InstallPackageCallback() {
                @Override
                public void onInstallDone(boolean success, String message) {
                    if (H5BaseWebView.this.destroyStatus) {
                        return;
                    }

                    gotoLoadRunnable.run();
                }
            });

        }
    }

    int getMinPKGID() {
        return this.minPKGID;
    }

    private void loadRequestWhenWorkDirExist(String url, Map<String, String> headersMap, boolean isReload) {

        // When the view sits in an Activity, marks the render start on that activity's UI watch
        // entry.
        if (getContext() != null) {
            Context context = getContext();
            if (context instanceof Activity) {
                Activity activity = (Activity) context;

                WatchEntry entry = CTUIWatch.getInstance().getWatchEntry(activity);
                if (entry != null) {//现在是仅仅Activity的数据
                    entry.setStartRenderTime(System.currentTimeMillis());
                }
            }
        }
        boolean isInitURLOnlineURL = CtripURLUtil.isOnlineHTTPURL(url);
        if (!isInitURLOnlineURL) {
            //上报包使用情况
            PackageManager.reportPackageUsage(PackageUtil.getHybridModuleNameByURL(url));
        }

        // The product used count is raised once per view, on its first load that reaches here,
        // using loadURL rather than the url argument.
        if (!isURLLoaded) {
            PackageCacheUtil.increaseProductUsedCount(this.loadURL);
            isURLLoaded = true;
        }

        isWebPageLoadFailed = false;
        startLoadTimestamp = System.currentTimeMillis();
        // o_hy_start_load is logged once per view. The useProxyMode property is added when web
        // resource requests for this URL go through the HTTP proxy.
        if (!isWebPageLoadStartLogged) {
            if (HttpServiceProxyClient.getInstance().needProxyWebViewResourceRequest(url)) {
                HashMap<String, String> prop = new HashMap<>();
                prop.put("useProxyMode", "true");
                PackageLogUtil.logH5MetricsForURL(url, "o_hy_start_load", 1, prop);
            } else {
                PackageLogUtil.logH5MetricsForURL(url, "o_hy_start_load", 1, null);
            }
            isWebPageLoadStartLogged = true;
        }

        this.internalLoadUrl(url, headersMap, isReload);
    }


    private void loadRequestWhenWorkDirNotExist(final String productName, final Map<String, String> headersMap, final String url) {

        if (StringUtil.emptyOrNull(productName)) {
            return;
        }

        // The loading view stays shown until the download callback hides it.
        showLoadingViewInActivity();

        PackageDownloadListener listener = new PackageDownloadListener() {
            @Override
            public void onPackageDownloadCallback(PackageModel packageInfo, ctrip.android.pkg.Error packageError) {

                // The callback returns early when isInvoked() is already true.
                if (isInvoked()) {
                    return;
                }

                super.onPackageDownloadCallback(packageInfo, packageError);

                if (packageInfo != null) {
                    //无内存泄漏的方法回调，所回调过的请立即清除其回调
                    packageInfo.downloadCallback = null;
                }

                hideLoadingViewInActivity();

                boolean isExistedWorkDir = PackageUtil.isExistWorkDirForProduct(productName);

                // The package is installed whenever the product has no work dir, or a fresh server
                // download arrived without an error.
                boolean isDownloadedFromServerForCall = (packageInfo != null && packageInfo.isDownloadedFromServer && packageError == null);
                //判断包是否需要安装，这里的逻辑是强制安装
                boolean isNeedInstallPackage = !isExistedWorkDir || isDownloadedFromServerForCall;

                if (isNeedInstallPackage) {
                    PackageInstallManager.installPackagesForURL(getContext(), url);
                }

                //从服务端下载了包时显示下载提示
                if (isDownloadedFromServerForCall) {
                    H5DebugTool.showDownloadTips(packageInfo, packageError);
                }

                // Loads as a normal request only if a work dir now exists and the package is no
                // longer below the minimum. Otherwise the fail view shows packageError.code when
                // it is non-zero, and -1002 when it is not.
                if (PackageUtil.isExistWorkDirForProduct(productName) && !isPkgInWorkTooLow()) {
                    loadRequestWhenWorkDirExist(url, headersMap, false);
                } else {
                    int errorcode = -1002;
                    if (packageError != null && packageError.code != 0) {
                        errorcode = packageError.code;
                    }

                    //下载失败
                    showLoadFailViewWithCodeInActivity(errorcode);
                }
            }
        };

        boolean isPkgTooLowNeedToInstallOrDownload = this.isPkgInWorkTooLow();

        // isPkgInWorkTooLow sets minPKGID when it returns true, so getMinPKGID passes the required
        // id into the download.
        if (isPkgTooLowNeedToInstallOrDownload) {
            //先下载包试试
            PackageManager.downloadNewestPackageForProduct(productName, true, this.getMinPKGID(), listener);
        } else {
            //此处逻辑为从URL中对url参数的动态获取。
            boolean isURLContainsDLTimeout = !TextUtils.isEmpty(this.loadURL) && this.loadURL.contains("pkgDownloadTimeout");
            int pkgDownloadTimeout = -1;
            if (isURLContainsDLTimeout) {
                try {
                    String timeoutProductS = Uri.parse(this.loadURL).getQueryParameter("pkgDownloadTimeout");
                    int timeoutProduct = Integer.parseInt(timeoutProductS);
                    pkgDownloadTimeout = timeoutProduct;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            PackageManager.downloadNewestPackageWithTimeoutForProduct(productName, true, pkgDownloadTimeout, listener);
        }

    }

    /**
     * A forced newest package sets the minimum to its own id. Otherwise the minUseablePkgId query
     * parameter is used. Any exception, such as a missing or non-numeric parameter, gives -1.
     */
    private int minUseablePkgId() {
        try {
            PackageModel pModel = PackageUtil.getNewestPackageModelForProduct(PackageFilePath.getSandboxNameByPageURL(loadURL));
            if (pModel != null && pModel.isForce != null && pModel.isForce) {
                return pModel.getPkgIdAsInter();
            }

            boolean containsMinUsePkg = !TextUtils.isEmpty(this.loadURL) && this.loadURL.contains("minUseablePkgId");

            if (containsMinUsePkg) {
                String minUsePkgIdS = Uri.parse(this.loadURL).getQueryParameter("minUseablePkgId");
                int minUsePkgId = Integer.parseInt(minUsePkgIdS);
                return minUsePkgId;
            }
        } catch (Exception e) {
        }

        return -1;
    }

    /**
     * Returns true, and stores the required id in minPKGID, when the in-use package is older than
     * a forced newest package, or older than minUseablePkgId. For example, in use 5 and minimum 7
     * gives true with minPKGID 7. With no in-use package, or with min-package checks disabled, it
     * returns false and leaves minPKGID unchanged.
     */
    private boolean isPkgInWorkTooLow() {
        // 看之前是否有手动关闭，如果有，则退化到以前的方式
        if (PackageManager.isMinPkgDisable()) {
            return false;
        }

        String productName = PackageFilePath.getSandboxNameByPageURL(loadURL);

        PackageModel newestModelInPkg = PackageUtil.getNewestPackageModelForProduct(productName);
        // 使用当前的在用包
        PackageModel currentModel = PackageUtil.getInUsePackageIfo(productName);

        //先判断最新的包是否是强制更新
        if (newestModelInPkg != null && newestModelInPkg.isForce != null && newestModelInPkg.isForce) {
            //如果强制了，则在用包比最新包旧时同样需要更新
            if (currentModel != null && currentModel.getPkgIdAsInter() < newestModelInPkg.getPkgIdAsInter()) {
                this.minPKGID = newestModelInPkg.getPkgIdAsInter();
                return true;
            }
        }

        int pkgMinUse = this.minUseablePkgId();

        //判断minuse
        if (currentModel != null && currentModel.getPkgIdAsInter() < pkgMinUse) {
            this.minPKGID = pkgMinUse;
            return true;
        }

        return false;
    }

    public JsInvokeHolder getLoadJsHolder() {
        if (this.loadJsHolder == null) {
            this.loadJsHolder = new JsInvokeHolder(this);
        }
        return loadJsHolder;
    }

    /**
     * True only in the production environment with xlg logging off, and only for a loadURL that
     * contains hapi/qunit in any letter case.
     */
    boolean isDebugSwitchUrl() {
        if (Env.isProductEnv() && !LogUtil.xlgEnabled()
                && !StringUtil.emptyOrNull(loadURL)) {
            return loadURL.toLowerCase().contains("hapi/qunit");
        }
        return false;
    }
}
