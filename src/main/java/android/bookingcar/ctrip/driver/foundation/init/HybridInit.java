/*
 * Sets up the H5 hybrid container. It first registers a provider that gives
 * FoundationContextHolder a page ID for H5 activities, then passes HybridConfig three anonymous
 * configs. The view config turns hybrid dialog requests into Ctrip dialog fragments. The business
 * config creates and exposes the JavaScript plugin set, answers file choosers with the camera, and
 * supplies fixed login answers and the debug page. The URL config declines or ignores every URL
 * request, and everything is installed only when initHybrid is called.
 */
package android.bookingcar.ctrip.driver.foundation.init;

import android.app.Activity;
import android.bookingcar.ctrip.driver.activity.H5DebugActivity;
import android.bookingcar.ctrip.driver.foundation.hybrid.H5HyWebViewPlugin;
import android.bookingcar.ctrip.driver.foundation.hybrid.H5IMPlusBPlugin;
import android.bookingcar.ctrip.driver.foundation.hybrid.H5UtilPlugin;
import android.bookingcar.ctrip.driver.foundation.hybrid.LoginCookie;
import android.bookingcar.ctrip.driver.plugins.H5BusinessPlugin;
import android.content.Context;
import android.net.Uri;
import android.webkit.ValueCallback;

import androidx.fragment.app.Fragment;

import ctrip.android.pkg.PackageFilePath;
import ctrip.android.view.h5.HybridConfig;
import ctrip.android.view.h5.HybridDefaultBusinessConfig;
import ctrip.android.view.h5.plugin.H5BaseLocatePlugin;
import ctrip.android.view.h5.plugin.H5BusinessJob;
import ctrip.android.view.h5.plugin.H5DownloaderPlugin;
import ctrip.android.view.h5.plugin.H5EncryptPlugin;
import ctrip.android.view.h5.plugin.H5EventPlugin;
import ctrip.android.view.h5.plugin.H5FilePlugin;
import ctrip.android.view.h5.plugin.H5NetworkPlugin;
import ctrip.android.view.h5.plugin.H5PagePlugin;
import ctrip.android.view.h5.plugin.H5Plugin;
import ctrip.android.view.h5.plugin.H5StoragePlugin;
import ctrip.android.view.h5.plugin.H5UBTPlugin;
import ctrip.android.view.h5.view.H5Container;
import ctrip.android.view.h5.view.H5WebView;
import ctrip.base.component.dialog.CtripDialogCallBackContainer;
import ctrip.base.component.dialog.CtripDialogExchangeModel;
import ctrip.base.component.dialog.CtripDialogHandleEvent;
import ctrip.base.component.dialog.CtripDialogManager;
import ctrip.base.component.dialog.CtripDialogType;
import ctrip.business.pic.picupload.ImagePicker;
import ctrip.business.pic.picupload.ImagePickerCallback;
import ctrip.business.plugin.h5.H5AlbumPlugin;
import ctrip.business.plugin.h5.H5BaseImagePlugin;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * webview js方法桥接类注册
 */
public class HybridInit {
    /**
     * Keeps no state of its own; every result is handed to FoundationContextHolder or
     * HybridConfig.
     */
    public static void initHybrid() {
        // 设置获取当前页面回调
        FoundationContextHolder.setActivityPageIDProviders(new FoundationContextHolder.ActivityPageIDProvider() {
            @Override
            public String getPageIDForActivity(Activity activity) {
                // Only H5Container activities get a page ID; any other activity, including null,
                // gets null.
                if (activity instanceof H5Container) {
                    String urlModel = ((H5Container) activity).getLoadURL();
                    // A web URL becomes its own page ID without the query. Any other load URL,
                    // such as a packaged page path, is mapped to a sandbox name by
                    // PackageFilePath.
                    if (urlModel.startsWith("http")) {
                        try {
                            // 取不带 Query 的页面链接
                            if (urlModel.contains(urlModel)) {
                                // Keeps the text before the first "?", so a URL ending in
                                // "/order?id=7" ends in "/order". A URL with no "?" comes back
                                // unchanged.
                                urlModel = urlModel.split("\\?")[0];
                            }
                        } catch (Exception e) {
                            // An exception while splitting yields no page ID instead of reaching
                            // the holder.
                            return null;
                        }
                        return urlModel;
                    } else {
                        return PackageFilePath.getSandboxNameByPageURL(urlModel);
                    }
                } else {
                    return null;
                }
            }
        });
        HybridConfig.init(new HybridConfig.HybridViewConfig() {
            @Override
            public void showDialog(Fragment f, String dialogTitle, String dialogMsg, String dialogPositive, String dialogNegative, final HybridConfig.DialogClickListener dialogClickListener) {
                // Without a fragment there is no FragmentManager to show the dialog on, so the
                // request is dropped and neither listener method runs.
                if (f == null) {
                    return;
                }
                // 弹出menu hybrid插件内
                final CtripDialogExchangeModel exchangeModel = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(CtripDialogType.EXCUTE, dialogTitle)
                        .setDialogContext(dialogMsg)
                        .setPostiveText(dialogPositive)
                        .setNegativeText(dialogNegative)
                        .creat();
                // Each button forwards to the hybrid listener, and each is guarded so a null
                // listener is allowed.
                CtripDialogCallBackContainer callBackContainer = new CtripDialogCallBackContainer();
                callBackContainer.negativeClickCallBack = new CtripDialogHandleEvent() {
                    @Override
                    public void callBack() {
                        if (dialogClickListener != null) {
                            dialogClickListener.onNegative();
                        }
                    }
                };

                callBackContainer.positiveClickCallBack = new CtripDialogHandleEvent() {
                    @Override
                    public void callBack() {
                        if (dialogClickListener != null) {
                            dialogClickListener.onPositive();
                        }
                    }
                };
                CtripDialogManager.showDialogFragment(f.getFragmentManager(), exchangeModel, callBackContainer, null, null);
            }

            @Override
            public int getHybridErrorLayoutResId() {
                // Returns -1 instead of a layout resource id, here and for the loading layout
                // below.
                return -1;
            }

            @Override
            public int getHybridLoadingLayoutResId() {
                return -1;
            }

            @Override
            public String getLoadingFailedText() {
                // No custom loading-failed text is supplied.
                return null;
            }

        }, new HybridDefaultBusinessConfig() {
            @Override
            public boolean getEnableWebviewZoom() {
                return false;
            }

            @Override
            public boolean defaultHideNavBar() {
                return false;
            }

            @Override
            public String getExtSourceId() {
                return "";
            }

            @Override
            public String getUserId() {
                return "";
            }

            @Override
            public boolean isMemberLogin() {
                // Login state is fixed: every page is told a member is logged in, with a constant
                // user id, whatever the real account.
                return true;
            }

            @Override
            public boolean isHomeCreated() {
                return true;
            }

            @Override
            public void clearMessageBoxMsg() {

            }

            @Override
            public void getMessageBoxMsgStatus(Context context, boolean unread, HybridConfig.MessageBoxStatusCallback callback) {
            }

            @Override
            public void openImageChooser(final Activity activity, final ValueCallback<Uri[]> filePathCallback) {
                // Every file-chooser request goes through ImagePicker.openCamera, and the
                // callbacks below pass at most one Uri back.
                new ImagePicker(activity).openCamera(false, new ImagePickerCallback() {
                    @Override
                    public void onPickCancel() {
                        if (filePathCallback != null) {
                            //加上非空判断防止crash异常上报
                            try {
                                // A cancel is reported as an empty array rather than left
                                // unanswered. An exception thrown by the callback is logged
                                // instead of escaping the picker.
                                filePathCallback.onReceiveValue(new Uri[0]);
                            } catch (Exception e) {
                                e.printStackTrace();
                                LogUtil.d("onPickCancel", " error " + e);
                            }
                        }
                    }

                    @Override
                    public void onPickSuccess(ArrayList<ImagePicker.ImageInfo> videoList) {
                        if (filePathCallback != null && videoList != null) {
                            try {
                                Uri[] uriSet;
                                // An empty list sends nothing to the callback. A non-empty list
                                // sends only its first item, turned from its originImagePath into
                                // a file Uri, so two items yield a one-element array for the
                                // first.
                                if (videoList.size() > 0) {
                                    uriSet = new Uri[1];
                                    //目前只有拍一张照，所以取0index
                                    File videoFile = new File(videoList.get(0).originImagePath);
                                    Uri result = Uri.fromFile(videoFile);
                                    uriSet[0] = result;
                                    filePathCallback.onReceiveValue(uriSet);
                                    LogUtil.d("onPickSuccess", videoList.toString());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                LogUtil.d("onPickSuccess", " error " + e);
                            }

                        }

                    }
                });
            }


            @Override
            public JSONObject getHybridInitParams(Context context) {
                // Starts from the base class's parameters and substitutes an empty JSONObject only
                // when they are null, so callers never receive null.
                JSONObject initParams = super.getHybridInitParams(context);
                if (initParams == null) {
                    initParams = new JSONObject();
                }

                return initParams;
            }


            @Override
            public String useragentAppName() {
                return super.useragentAppName();
            }

            // Creates fresh plugin instances on each call and exposes each one to page JavaScript
            // by name. It then rewrites the given list so it holds the same objects the WebView
            // now exposes.
            @Override
            public void addPlugins(Object activity, H5WebView webView, List<H5Plugin> plugins) {
                // UI
                H5AlbumPlugin albumPlugin = new H5AlbumPlugin();
                H5BaseImagePlugin h5BaseImagePlugin = new H5BaseImagePlugin();
                H5HyWebViewPlugin h5HyWebViewPlugin = new H5HyWebViewPlugin();
                H5BaseLocatePlugin h5BaseLocatePlugin = new H5BaseLocatePlugin();
                H5IMPlusBPlugin h5IMPlushBPlugin = new H5IMPlusBPlugin();

                // BUSINESS
                H5BusinessPlugin h5BusinessPlugin = new H5BusinessPlugin();

                // CORE
                H5FilePlugin fileplugin = new H5FilePlugin();
                H5DownloaderPlugin downloaderPlugin = new H5DownloaderPlugin();
                H5PagePlugin pagePlugin = new H5PagePlugin();
                H5StoragePlugin storagePlugin = new H5StoragePlugin();
                H5EventPlugin eventPlugin = new H5EventPlugin();
                H5UBTPlugin ubtPlugin = new H5UBTPlugin();
                H5EncryptPlugin encryptPlugin = new H5EncryptPlugin();
                H5UtilPlugin utilPlugin = new H5UtilPlugin();

                // NETWORK
                H5NetworkPlugin h5NetworkPlugin = new H5NetworkPlugin();

                // Core plugins are exposed under their own TAG values; page scripts reach each
                // object by that name.
                webView.addJavascriptInterface(fileplugin, fileplugin.TAG);
                webView.addJavascriptInterface(downloaderPlugin, downloaderPlugin.TAG);
                webView.addJavascriptInterface(pagePlugin, pagePlugin.TAG);
                webView.addJavascriptInterface(storagePlugin, storagePlugin.TAG);
                webView.addJavascriptInterface(eventPlugin, eventPlugin.TAG);
                webView.addJavascriptInterface(ubtPlugin, ubtPlugin.TAG);
                webView.addJavascriptInterface(encryptPlugin, encryptPlugin.TAG);
                // Uses the class constant H5UtilPlugin.TAG rather than an instance field.
                webView.addJavascriptInterface(utilPlugin, H5UtilPlugin.TAG);

                webView.addJavascriptInterface(albumPlugin, albumPlugin.TAG);
                webView.addJavascriptInterface(h5BaseImagePlugin, h5BaseImagePlugin.TAG);
                webView.addJavascriptInterface(h5HyWebViewPlugin, h5HyWebViewPlugin.TAG);
                webView.addJavascriptInterface(h5BaseLocatePlugin, h5BaseLocatePlugin.TAG);
                // This plugin is exposed under the literal name "IMPlusB_a" instead of a TAG
                // field.
                webView.addJavascriptInterface(h5IMPlushBPlugin, "IMPlusB_a");
                webView.addJavascriptInterface(h5BusinessPlugin, h5BusinessPlugin.TAG);

                webView.addJavascriptInterface(h5NetworkPlugin, h5NetworkPlugin.TAG);

                // clear() discards entries already in the passed list, so it ends with exactly
                // these fifteen plugins. Their order differs from the exposure order above, with
                // the network plugin fourth here.
                plugins = plugins == null ? new ArrayList<H5Plugin>() : plugins;
                plugins.clear();
                plugins.add(fileplugin);
                plugins.add(downloaderPlugin);
                plugins.add(pagePlugin);
                plugins.add(h5NetworkPlugin);
                plugins.add(storagePlugin);
                plugins.add(eventPlugin);
                plugins.add(ubtPlugin);
                plugins.add(encryptPlugin);
                plugins.add(utilPlugin);
                plugins.add(albumPlugin);
                plugins.add(h5BaseImagePlugin);
                plugins.add(h5HyWebViewPlugin);
                plugins.add(h5BaseLocatePlugin);
                plugins.add(h5IMPlushBPlugin);
                plugins.add(h5BusinessPlugin);
                // 注册要自定义的plugin
                webView.addPluginAttachedView(activity, webView);

                // Logs the final list, which is useful for checking which plugins a page received.
                LogUtil.d("JS", "PluginList: " + plugins.toString());
            }

            @Override
            public H5BusinessJob getBusinessJob(int jobType) {
                // No business job is provided for any job type.
                return null;
            }

            // Downloading, storing user data and sharing are accepted and ignored.
            @Override
            public void downloadFile(String url, String contentDisposition, String mimeType) {

            }

            @Override
            public void putUserData(Context context, String key, String value) {

            }

            @Override
            public void commonShare(Activity activity, String sharePlatform, String shareTitle, String shareContent, String shareUrl) {

            }

            /**
             * 检查 webview 是否需要设置cookie
             */
            @Override
            public void checkToSetCookie() {
                // 设置 cookie 参数
                LoginCookie.setLoginSuccessCookie("", false);
            }

            @Override
            public Activity getCurrentActivity() {
                // The current activity comes from FoundationContextHolder, the same holder the
                // page-ID provider above is registered with.
                return FoundationContextHolder.getCurrentActivity();
            }

            /***
             * 此处配置H5相关的测试页面，调试页等
             */
            @Override
            public Class getH5TestClazz() {
                return H5DebugActivity.class;
            }
        }, new HybridConfig.HybridUrlConfig() {
            // Every URL hook returns false or does nothing, so no URL is taken over here.
            @Override
            public boolean jumpByUrl(String url) {
                return false;
            }

            @Override
            public void goToH5Container(Context context, String url, String title) {


            }

            @Override
            public void openUrl(Context context, String url, String extraStr) {

            }

            @Override
            public boolean webviewUrlHandler(String url) {
                return false;
            }
        });

    }
}
