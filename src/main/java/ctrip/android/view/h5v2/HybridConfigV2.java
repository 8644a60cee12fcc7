/*
 * Static registry for three host-supplied configs (view, business and URL handling) that the
 * hybrid container reads through the getters. init stores them and registers a page-flow provider
 * that describes H5Container activities by their loaded URL. The getters return null until init
 * has run.
 */
package ctrip.android.view.h5v2;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.pkg.PackageModel;
import ctrip.android.pkg.util.PackageUtil;
import ctrip.android.view.h5.plugin.H5BusinessJob;
import ctrip.android.view.h5v2.interfaces.H5FragmentWebChromeClientListener;
import ctrip.android.view.h5v2.interfaces.H5WebViewClientListener;
import ctrip.android.view.h5v2.plugin.H5Plugin;
import ctrip.android.view.h5v2.view.H5Container;
import ctrip.android.view.h5v2.view.H5WebView;
import ctrip.foundation.pageflow.CTUserPageFlow;
import ctrip.foundation.util.CtripURLUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HybridConfigV2 {
    /**
     * Set only by init and shared by every caller of the getters.
     */
    private static HybridViewConfig mHybridViewConfig;
    private static HybridBusinessConfig mHybridBusinessConfig;
    private static HybridUrlConfig mHybridUrlConfig;

    /**
     * 注册一些业务层H5的配置信息
     */
    public static void init(final HybridViewConfig hybridViewConfig, final HybridBusinessConfig businessConfig, final HybridUrlConfig urlConfig) {
        mHybridViewConfig = hybridViewConfig;
        mHybridBusinessConfig = businessConfig;
        mHybridUrlConfig = urlConfig;

        // Each call to init registers another provider, so calling it twice gives two providers
        // describing the same activities.
        CTUserPageFlow.INSTANCE().addPageFlowInfoProvider(new CTUserPageFlow.PageFlowInfoProvider() {
            @Override
            public CTUserPageFlow.PageFlowExtInfo getPageExtInfo(Activity activity) {
                // Only H5Container activities with a non-null load URL are described; every other
                // activity gets null.
                if (activity instanceof H5Container) {
                    H5Container container = (H5Container) activity;
                    if (container.getLoadURL() != null) {
                        String url = container.getLoadURL();
                        CTUserPageFlow.PageFlowExtInfo info = new CTUserPageFlow.PageFlowExtInfo();
                        info.url = CtripURLUtil.miniUrl(url);
                        info.pageType = "H5";
                        info.className = activity.getClass().getCanonicalName();
                        // For an online HTTP URL the formatted URL is the product name. Any other
                        // URL is treated as a local hybrid package: the module name comes from the
                        // URL, and pkgId is the in-use package ID or "" when no package is in use.
                        if (CtripURLUtil.isOnlineHTTPURL(url)) {
                            info.productName = CtripURLUtil.formatUrl(url);
                        } else {
                            info.productName = PackageUtil.getHybridModuleNameByURL(url);
                            PackageModel packageModel = PackageUtil.getInUsePackageIfo(info.productName);
                            info.pkgId = packageModel != null ? packageModel.packageID : "";
                        }
                        return info;
                    }
                }
                return null;
            }

            @Override
            public String getPageInfo(Activity activity) {
                if (activity instanceof H5Container) {
                    H5Container container = (H5Container) activity;
                    if (container.getLoadURL() != null) {
                        String url = container.getLoadURL();
                        // A 300-character URL is cut to its first 128 characters, and the result
                        // is the activity's canonical class name, a space, then that prefix.
                        int maxURLLength = 128;
                        if (url.length() > maxURLLength) {
                            url = url.substring(0, maxURLLength);
                        }
                        StringBuilder builder = new StringBuilder();
                        builder.append(activity.getClass().getCanonicalName())
                                .append(" ").append(url);
                        return builder.toString();
                    }
                }
                return null;
            }
        });
    }

    public static HybridUrlConfig getHybridUrlConfig() {
        return mHybridUrlConfig;
    }

    public static HybridViewConfig getHybridViewConfig() {
        return mHybridViewConfig;
    }

    public static HybridBusinessConfig getHybridBusinessConfig() {
        return mHybridBusinessConfig;
    }

    //view相关的一些配置
    public interface HybridViewConfig {
        /**
         * The implementation shows the dialog and reports the user's choice through
         * dialogClickListener.
         */
        void showDialog(Fragment fragment, String title, String message, String positiveText,
                        String negativeText, DialogClickListener dialogClickListener);

        String getLoadingFailedText();
    }

    /**
     * Receives the positive or negative choice from a dialog shown by HybridViewConfig.showDialog.
     */
    public interface DialogClickListener {
        void onPositive();

        void onNegative();
    }

    //业务相关的一些配置
    public interface HybridBusinessConfig {
        boolean defaultHideNavBar();

        boolean getEnableWebviewZoom();

        boolean blockUBTLogByProductName(Map<String, ?> varMap);

        String getExtSourceId();

        String getUserId();

        /**
         * The result is delivered to statusCallback rather than returned.
         */
        void getMessageBoxMsgStatus(Context context, boolean citeckMsgBox, MessageBoxStatusCallback statusCallback);

        void clearMessageBoxMsg();

        JSONObject getHybridInitParams(final Context context);

        boolean isMemberLogin();

        void correctCurrentActivity(CtripBaseActivity activity);

        Class getH5TestClazz();

        void openImageChooser(Activity activity, ValueCallback<Uri[]> filePathCallback);

        boolean isHomeCreated();

        void putUserData(Context context, String activityName, String fullURL);

        String useragentAppName();

        boolean handleWebViewSSLError(SslErrorHandler handler, boolean isH5Url);

        void checkToSetCookie();

        void downloadFile(String url, String type, String savePath);

        Map<String, String> getAdditionalHttpHeaders(String decodedUrl);

        List<H5Plugin> getH5Plugins(Object context, H5WebView mH5WebView);

        H5BusinessJob getBusinessJob(int id);

        H5WebViewClientListener getH5WebviewClientListener();

        boolean onShowFileChooser(Activity context, WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams);

        H5FragmentWebChromeClientListener getH5FragmentChromeClientListener();

        Activity getCurrentActivity();

        void commonShare(Activity context, String ticket, String content, String url, String imgUrl);
    }

    /**
     * Called with the HTTP body and status produced by getMessageBoxMsgStatus.
     */
    public interface MessageBoxStatusCallback {
        public void onHandle(String httpContent, final int httpStatus);
    }

    //url匹配适配相关的一些配置
    public interface HybridUrlConfig {
        /**
         * Returns a boolean that reports whether the URL was handled by the implementation.
         */
        boolean webviewUrlHandler(String url);

        boolean jumpByUrl(String url);

        void goToH5Container(Context context, String url, String data);

        void openUrl(Context context, String url, String data);
    }
}
