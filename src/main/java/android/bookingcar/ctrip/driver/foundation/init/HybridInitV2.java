/*
 * Configures the V2 hybrid container. It warms a WebView through PreloadWebView and registers a
 * page-ID provider for V2 H5 containers. It then builds the view, business and URL configs as
 * local objects and passes all three to HybridConfigV2.init at the end. The business config
 * supplies a plugin list, a camera-based file chooser, non-null init params, fixed login answers
 * and the debug page, while the URL config takes over no URL.
 */
package android.bookingcar.ctrip.driver.foundation.init;

import android.app.Activity;
import android.bookingcar.ctrip.driver.activity.H5DebugActivity;
import android.bookingcar.ctrip.driver.foundation.hybrid.LoginCookie;
import android.content.Context;
import android.net.Uri;
import android.webkit.ValueCallback;

import androidx.fragment.app.Fragment;

import ctrip.android.pkg.PackageFilePath;
import ctrip.android.view.h5v2.HybridConfigV2;
import ctrip.android.view.h5v2.HybridDefaultBusinessConfigV2;
import ctrip.android.view.h5v2.PreloadWebView;
import ctrip.android.view.h5v2.plugin.H5BusinessPlugin;
import ctrip.android.view.h5v2.plugin.H5DownloaderPlugin;
import ctrip.android.view.h5v2.plugin.H5EncryptPlugin;
import ctrip.android.view.h5v2.plugin.H5EventPlugin;
import ctrip.android.view.h5v2.plugin.H5FilePlugin;
import ctrip.android.view.h5v2.plugin.H5HyWebViewPlugin;
import ctrip.android.view.h5v2.plugin.H5IMPlusBPlugin;
import ctrip.android.view.h5v2.plugin.H5LocatePlugin;
import ctrip.android.view.h5v2.plugin.H5PagePlugin;
import ctrip.android.view.h5v2.plugin.H5Plugin;
import ctrip.android.view.h5v2.plugin.H5StoragePlugin;
import ctrip.android.view.h5v2.plugin.H5UBTPlugin;
import ctrip.android.view.h5v2.plugin.H5UtilPlugin;
import ctrip.android.view.h5v2.view.H5Container;
import ctrip.android.view.h5v2.view.H5WebView;
import ctrip.base.component.dialog.CtripDialogCallBackContainer;
import ctrip.base.component.dialog.CtripDialogExchangeModel;
import ctrip.base.component.dialog.CtripDialogHandleEvent;
import ctrip.base.component.dialog.CtripDialogManager;
import ctrip.base.component.dialog.CtripDialogType;
import ctrip.business.pic.picupload.ImagePicker;
import ctrip.business.pic.picupload.ImagePickerCallback;
import ctrip.business.plugin.h5.H5AlbumPluginV2;
import ctrip.business.plugin.h5.H5BaseImagePluginV2;
import ctrip.business.plugin.h5.H5VideoPluginV2;
import ctrip.business.videoupload.plugin.H5VideoUploadPluginV2;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * description : HybridInitV2
 */
public class HybridInitV2 {

    /**
     * Preloading runs before any config exists; none of the configs below take effect until the
     * init call at the end.
     */
    public static void initHybridV2() {
        PreloadWebView.getInstance().preload();
        // 设置获取当前页面回调
        FoundationContextHolder.setActivityPageIDProviders(new FoundationContextHolder.ActivityPageIDProvider() {
            @Override
            public String getPageIDForActivity(Activity activity) {
                // Activities other than H5Container, including null, get no page ID.
                if (activity instanceof H5Container) {
                    String urlModel = ((H5Container) activity).getLoadURL();
                    // For a web URL the page ID is the URL up to its first "?", so one ending in
                    // "/list?page=2" gives one ending in "/list". Other URLs are passed to
                    // PackageFilePath to get a sandbox name.
                    if (urlModel.startsWith("http")) {
                        try {
                            // 取不带 Query 的页面链接
                            if (urlModel.contains(urlModel)) {
                                urlModel = urlModel.split("\\?")[0];
                            }
                        } catch (Exception e) {
                            // A failure while splitting produces null rather than an exception in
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

        HybridConfigV2.HybridViewConfig hybridViewConfig = new HybridConfigV2.HybridViewConfig() {
            @Override
            public void showDialog(Fragment f, String dialogTitle, String dialogMsg, String dialogPositive, String dialogNegative, final HybridConfigV2.DialogClickListener dialogClickListener) {
                // A null fragment means no FragmentManager, so no dialog appears and the listener
                // is never called.
                if (f == null) {
                    return;
                }
                // 弹出menu hybrid插件内
                final CtripDialogExchangeModel exchangeModel = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(CtripDialogType.EXCUTE, dialogTitle)
                        .setDialogContext(dialogMsg)
                        .setPostiveText(dialogPositive)
                        .setNegativeText(dialogNegative)
                        .creat();
                CtripDialogCallBackContainer callBackContainer = new CtripDialogCallBackContainer();
                // Negative and positive buttons forward to the matching listener method, each
                // skipping the call when the listener is null.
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

            // No custom loading-failed text; the other view hooks keep the base interface
            // behaviour.
            @Override
            public String getLoadingFailedText() {
                return null;
            }
        };
        HybridDefaultBusinessConfigV2 hybridDefaultBusinessConfigV2 = new HybridDefaultBusinessConfigV2() {
            // Returns a new list of new plugin instances on every call, sixteen in all, including
            // a video plugin and a video-upload plugin created inline. It does not expose them to
            // the WebView itself; what is done with the list is left to its caller.
            @Override
            public List<H5Plugin> getH5Plugins(Object activity, H5WebView webView) {
                // UI
                H5AlbumPluginV2 albumPlugin = new H5AlbumPluginV2();
                H5BaseImagePluginV2 h5BaseImagePlugin = new H5BaseImagePluginV2();
                H5HyWebViewPlugin h5HyWebViewPlugin = new H5HyWebViewPlugin();
                H5LocatePlugin h5LocatePlugin = new H5LocatePlugin();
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

                // List order is the order callers receive; core plugins come first, then image,
                // video, WebView, location, IMPlusB and business plugins.
                List<H5Plugin> plugins = new ArrayList<>();
                plugins.add(fileplugin);
                plugins.add(downloaderPlugin);
                plugins.add(pagePlugin);
                plugins.add(storagePlugin);
                plugins.add(eventPlugin);
                plugins.add(ubtPlugin);
                plugins.add(encryptPlugin);
                plugins.add(utilPlugin);
                plugins.add(albumPlugin);
                plugins.add(h5BaseImagePlugin);
                plugins.add(new H5VideoPluginV2());
                plugins.add(new H5VideoUploadPluginV2());
                plugins.add(h5HyWebViewPlugin);
                plugins.add(h5LocatePlugin);
                plugins.add(h5IMPlushBPlugin);
                plugins.add(h5BusinessPlugin);
                return plugins;
            }

            @Override
            public String getUserId() {
                return "";
            }

            @Override
            public boolean isMemberLogin() {
                // Login answers are fixed: always a logged-in member, with a constant user id.
                return true;
            }

            @Override
            public void checkToSetCookie() {
                // Cookie setup always passes the same two arguments, whatever the page.
                LoginCookie.setLoginSuccessCookie("", false);
            }

            @Override
            public Activity getCurrentActivity() {
                // Reads the activity currently tracked by FoundationContextHolder.
                return FoundationContextHolder.getCurrentActivity();
            }

            /***
             * 此处配置H5相关的测试页面，调试页等
             */
            @Override
            public Class getH5TestClazz() {
                return H5DebugActivity.class;
            }

            @Override
            public JSONObject getHybridInitParams(Context context) {
                // Keeps the base class's parameters and only replaces a null result with an empty
                // JSONObject, so callers can add to it without a null check.
                JSONObject initParams = super.getHybridInitParams(context);
                if (initParams == null) {
                    initParams = new JSONObject();
                }
                return initParams;
            }

            @Override
            public void openImageChooser(final Activity activity, final ValueCallback<Uri[]> filePathCallback) {

                // File choosers are answered through ImagePicker.openCamera; the callback gets
                // either an empty array on cancel or a single file Uri on success.
                new ImagePicker(activity).openCamera(false, new ImagePickerCallback() {
                    @Override
                    public void onPickCancel() {
                        if (filePathCallback != null) {
                            //加上非空判断防止crash异常上报
                            try {
                                // Cancel sends an empty array, and any exception from the callback
                                // is logged instead of thrown back into the picker.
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
                                // With an empty list nothing is sent. Otherwise only the first
                                // item's originImagePath is converted with Uri.fromFile and sent
                                // as a one-element array.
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
        };

        // None of these URL hooks acts: both checks answer false and both open methods are empty.
        HybridConfigV2.HybridUrlConfig hybridUrlConfig = new HybridConfigV2.HybridUrlConfig() {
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
        };

        // All three configs go to the hybrid module in this one call.
        HybridConfigV2.init(hybridViewConfig, hybridDefaultBusinessConfigV2, hybridUrlConfig);
    }
}
