/*
 * Holds, in static fields, the three host-supplied configuration objects (view, business and URL)
 * that the hybrid web code reads through the static getters. The getters return null until init
 * has run, so init must be called before any hybrid page needs them. init also registers a
 * page-flow provider with CTUserPageFlow. For activities that are H5Container instances with a
 * loaded URL, that provider reports the page URL, class name and product or package details. The
 * nested interfaces are the contracts the host implements, plus the small callback types they use.
 */
package ctrip.android.view.h5;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import ctrip.android.pkg.PackageModel;
import ctrip.android.pkg.util.PackageUtil;
import ctrip.android.view.h5.plugin.H5BusinessJob;
import ctrip.android.view.h5.plugin.H5Plugin;
import ctrip.android.view.h5.view.H5Container;
import ctrip.android.view.h5.view.H5Fragment;
import ctrip.android.view.h5.view.H5WebView;
import ctrip.android.view.hybrid3.view.Hybridv3Fragment;
import ctrip.foundation.pageflow.CTUserPageFlow;
import ctrip.foundation.util.CtripURLUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HybridConfig {

    /**
     * All three stay null until init; each init call replaces them outright.
     */
    private static HybridViewConfig mHybridViewConfig;
    private static HybridBusinessConfig mHybridBusinessConfig;
    private static HybridUrlConfig mHybridUrlConfig;

    public static HybridBusinessConfig getHybridBusinessConfig() {
        return mHybridBusinessConfig;
    }

    public static HybridUrlConfig getHybridUrlConfig() {
        return mHybridUrlConfig;
    }

    public static HybridViewConfig getHybridViewConfig() {
        return mHybridViewConfig;
    }

    /**
     * Every call also adds a new provider to CTUserPageFlow, so calling init twice registers two
     * providers.
     */
    public static void init(HybridViewConfig viewConfig, HybridBusinessConfig businessConfig,
            HybridUrlConfig hybridUrlConfig) {
        mHybridViewConfig = viewConfig;
        mHybridBusinessConfig = businessConfig;
        mHybridUrlConfig = hybridUrlConfig;
        // Both provider methods return null for any activity that is not an H5Container or has no
        // load URL, so other pages get no H5 details from this provider.
        CTUserPageFlow.INSTANCE().addPageFlowInfoProvider(new CTUserPageFlow.PageFlowInfoProvider() {
            @Override
            public CTUserPageFlow.PageFlowExtInfo getPageExtInfo(Activity mActivity) {
                if (mActivity instanceof H5Container) {
                    H5Container mContainer = (H5Container) mActivity;
                    if (mContainer.getLoadURL() != null) {
                        String url = mContainer.getLoadURL();
                        CTUserPageFlow.PageFlowExtInfo info = new CTUserPageFlow.PageFlowExtInfo();
                        info.url = CtripURLUtil.miniUrl(url);
                        info.pageType = "H5";
                        info.className = mActivity.getClass().getCanonicalName();
                        // Online HTTP URLs get a formatted URL as productName and no pkgId. Other
                        // URLs are treated as packaged hybrid modules: the module name comes from
                        // the URL and pkgId from the package currently in use for that module.
                        if (CtripURLUtil.isOnlineHTTPURL(url)) {
                            info.productName = CtripURLUtil.formatUrl(url);
                        } else {
                            String productName = PackageUtil.getHybridModuleNameByURL(url);
                            info.productName = productName;
                            PackageModel packageModel = PackageUtil.getInUsePackageIfo(productName);
                            // pkgId falls back to an empty string when no in-use package is found
                            // for the module.
                            info.pkgId = packageModel != null ? packageModel.packageID : "";
                        }
                        return info;
                    }
                }
                return null;
            }

            @Override
            public String getPageInfo(Activity mActivity) {
                if (mActivity instanceof H5Container) {
                    H5Container mContainer = (H5Container) mActivity;
                    if (mContainer.getLoadURL() != null) {
                        String url = mContainer.getLoadURL();
                        // The URL is cut to 128 characters, so a 300-character URL contributes
                        // only its first 128; the result is the class name, a space and that URL.
                        if (url.length()> 128) {
                            url = url.substring(0, 128);
                        }
                        return mActivity.getClass().getCanonicalName() + " " + url;
                    }
                }
                return null;
            }
        });
    }

    /**
     * Business hooks the host app provides. Hybrid code reaches them through
     * getHybridBusinessConfig after init.
     */
    public interface HybridBusinessConfig {
        void checkToSetCookie();

        void clearMessageBoxMsg();

        /**
         * The status is reported through the MessageBoxStatusCallback as a type string and a
         * count, not as a return value.
         */
        void getMessageBoxMsgStatus(Context context, boolean userIsManual, MessageBoxStatusCallback callback);

        void downloadFile(String url, String filePath, String downloadId);

        void commonShare(Activity activity, String jsonParam, String type, String channel, String signature);

        /**
         * The job is selected by an integer business job type supplied by the caller.
         */
        H5BusinessJob getBusinessJob(int businessJobType);

        String getUserId();

        /**
         * Receives the WebView SslErrorHandler, so the implementation decides whether to proceed
         * or cancel; needRedirect is passed through from the caller.
         */
        boolean handleWebViewSSLError(SslErrorHandler handler, boolean needRedirect);

        boolean blockUBTLogByProductName(Map<String, ?> log);

        String useragentAppName();

        boolean isHomeCreated();

        String getExtSourceId();

        void putUserData(Context context, String key, String value);

        /**
         * Returns extra headers for the given URL, so the implementation can vary them per URL.
         */
        Map<String, String> getAdditionalHttpHeaders(String url);

        /**
         * The chosen file URIs are delivered through the ValueCallback passed in.
         */
        void openImageChooser(Activity activity, ValueCallback<Uri[]> callback);

        Class getH5TestClazz();

        JSONObject getHybridInitParams(Context context);

        boolean defaultHideNavBar();

        boolean isMemberLogin();

        boolean getEnableWebviewZoom();

        /**
         * Receives the default plugin list along with the delegate and web view the plugins are
         * for.
         */
        void addPlugins(Object delegate, H5WebView webView, List<H5Plugin> defaultPlugins);

        /**
         * Both v3 hooks receive the plugin list and a name-keyed map of all plugins; the view
         * variant also receives the Hybridv3Fragment.
         */
        void initHybridv3Plugins(ArrayList<H5Plugin> pluginList, Map<String, H5Plugin> allPlugin);

        void initHybridv3ViewPlugins(Hybridv3Fragment fragment, ArrayList<H5Plugin> pluginList, Map<String, H5Plugin> allPlugin);

        Activity getCurrentActivity();

        H5WebView.IH5WebViewClientListener getH5WebviewClientListener();

        H5Fragment.IH5FragmentWebChromeClientListener getH5FragmentChromeClientListener();

        /**
         * @param fragment   本fragment
         * @param webView    H5WebView
         * @param filePathCallback 异步通知系统file已选择
         * @param fileChooserParams
         * @return
         */
        boolean onShowFileChooser(H5Fragment fragment, WebView webView,
                                  ValueCallback<Uri[]> filePathCallback,
                                  WebChromeClient.FileChooserParams fileChooserParams);
    }

    /**
     * URL handling hooks, reached through getHybridUrlConfig after init.
     */
    public interface HybridUrlConfig {

        void openUrl(Context context, String url, String title);

        void goToH5Container(Context context, String url, String title);

        /**
         * The boolean results of jumpByUrl and webviewUrlHandler tell the caller whether the
         * implementation handled the URL.
         */
        boolean jumpByUrl(String url);

        boolean webviewUrlHandler(String url);

    }

    /**
     * UI hooks, reached through getHybridViewConfig after init. They supply layout resource IDs,
     * the loading-failed text and a dialog.
     */
    public interface HybridViewConfig {

        /**
         * The user's choice is reported back through the DialogClickListener rather than returned.
         */
        void showDialog(Fragment fragment, String title, String content, String ok, String cancel,
                DialogClickListener mClickListener);

        int getHybridErrorLayoutResId();

        int getHybridLoadingLayoutResId();

        String getLoadingFailedText();

    }

    /**
     * Receives the positive or negative button choice from showDialog.
     */
    public interface DialogClickListener {

        void onPositive();

        void onNegative();

    }

    /**
     * Used by getMessageBoxMsgStatus to deliver a message type and its count.
     */
    public interface MessageBoxStatusCallback {
        void onHandle(String type, int count);
    }
}
