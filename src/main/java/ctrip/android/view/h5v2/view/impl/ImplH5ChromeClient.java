/*
 * A WebChromeClient for a hybrid web page. It logs JavaScript console errors as trace events,
 * shows JavaScript alerts and site permission requests as native dialogs, and answers file inputs
 * with an action sheet that starts a camera or content picker. Upload callbacks wait in fields
 * until the host passes the activity result to handleFileChooser. A listener from the business
 * config, when present, takes over console, alert and confirm handling, and the config can claim
 * file chooser requests first. The host calls onStop to close a pending alert.
 */
package ctrip.android.view.h5v2.view.impl;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import ctrip.android.basebusiness.ui.ActionSheet;
import ctrip.android.view.h5v2.HybridConfigV2;
import ctrip.android.view.h5v2.debug.H5ConsoleUtils;
import ctrip.android.view.h5v2.view.H5Fragment;
import ctrip.android.view.h5v2.view.H5WebView;
import ctrip.android.view.h5.view.VideoEnabledWebChromeClient;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class ImplH5ChromeClient extends VideoEnabledWebChromeClient {


    /**
     * Every activity this client starts uses this request code, and results with any other code
     * are ignored.
     */
    private static int FILE_CHOOSER_RESULT_CODE = 10000;

    private H5WebView mWebView;
    /**
     * Both references are weak and are read again on each use. Methods return early when the
     * activity is gone or finishing.
     */
    private WeakReference<Activity> mActivityWeakReference = null;
    private WeakReference<H5Fragment> mFragmentWeakReference = null;
    /**
     * Single-Uri callback from the openFileChooser path. handleFileChooser uses it only when
     * uploadMessageAboveL is null.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Uri-array callback stored by onShowFileChooser. The result and cancel paths deliver to it
     * and then reset it to null.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;

    /**
     * Result of the alert currently on screen. Confirming it or calling onStop clears it.
     */
    private JsResult jsAlertResult;
    private AlertDialog jsAlertDialog;

    @TargetApi(21)
    private boolean isVideo(FileChooserParams params) {
        if (params != null) {
            String[] accepts = params.getAcceptTypes();
            if (accepts != null && accepts.length > 0) {
                return accepts[0].contains("video");
            }
        }
        return false;
    }

    public ImplH5ChromeClient(View view, ViewGroup videoLoadingProgressView, View webContainView, H5WebView webView,
                              Activity activity, H5Fragment fragment) {
        super(view, videoLoadingProgressView, webContainView, webView);
        mActivityWeakReference = new WeakReference<>(activity);
        mFragmentWeakReference = new WeakReference<>(fragment);
        mWebView = webView;
    }

    @TargetApi(21)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {

        if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null)
            return;

        Uri[] results = null;

        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }

                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }

        // The callback is invoked on every path, with null meaning nothing was picked, and is then
        // dropped.
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }


    /**
     * Video starts the system video capture, whose result returns through handleFileChooser. For
     * images the business config receives the array callback directly and answers it itself.
     */
    private void openCameraChooserActivity(boolean video) {

        Activity mActivity = mActivityWeakReference.get();

        if (mActivity == null || mActivity.isFinishing())
            return;

        if (video) {
            Intent videoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            mActivity.startActivityForResult(videoIntent, FILE_CHOOSER_RESULT_CODE);
        } else
            HybridConfigV2.getHybridBusinessConfig().openImageChooser(mActivity, uploadMessageAboveL);
    }

    private void openFileChooserActivity(boolean video, boolean multiple) {

        Activity mActivity = mActivityWeakReference.get();

        if (mActivity == null || mActivity.isFinishing())
            return;

        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        if (video) {
            i.setType("*/*");
            String[] mimetypes = {"image/*", "video/*"};
            i.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
            i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
            mActivity.startActivityForResult(Intent.createChooser(i, "选择打开方式"), FILE_CHOOSER_RESULT_CODE);
        } else {
            i.setType("image/*");
            i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
            mActivity.startActivityForResult(Intent.createChooser(i, "选择图片打开方式"), FILE_CHOOSER_RESULT_CODE);
        }

    }

    /**
     * The only caller in this class, openFileChooser, passes false, so the plain image picker is
     * used there.
     */
    private void openImageChooserActivity(boolean isUseConfig) {

        Activity mActivity = mActivityWeakReference.get();

        if (mActivity == null || mActivity.isFinishing())
            return;

        if (isUseConfig) {
            HybridConfigV2.getHybridBusinessConfig().openImageChooser(mActivity, uploadMessageAboveL);
        } else {
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            mActivity.startActivityForResult(Intent.createChooser(i, "选择图片打开方式"), FILE_CHOOSER_RESULT_CODE);
        }
    }


    /**
     * The host's onActivityResult must forward results here. When both callbacks are set, the
     * array callback wins. The single-Uri callback gets intent.getData() only on RESULT_OK,
     * otherwise null.
     */
    public void handleFileChooser(int requestCode, int resultCode, Intent intent) {
        if (requestCode != FILE_CHOOSER_RESULT_CODE)
            return;

        if (uploadMessage == null && uploadMessageAboveL == null)
            return;

        Uri result = intent != null && resultCode == Activity.RESULT_OK ? intent.getData() : null;

        if (uploadMessageAboveL != null) {
            onActivityResultAboveL(requestCode, resultCode, intent);
        } else if (uploadMessage != null) {
            uploadMessage.onReceiveValue(result);
            uploadMessage = null;
        }

    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage cm) {


        // ERROR-level messages are logged with their text, line and source whether or not a
        // listener handles them afterwards.
        if (cm != null && cm.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
            String msg = cm.message();
            int lineNumber = cm.lineNumber();
            String sourceId = cm.sourceId();
            Map<String, String> properties = new HashMap<>();
            properties.put("message", msg);
            properties.put("lineNumber", String.valueOf(lineNumber));
            properties.put("sourceID", sourceId);
            UBTLogUtil.logDevTrace("o_h5v2_js_error", properties);
        }

        // When a listener is configured, its return value decides the outcome and the debug
        // console log below is skipped.
        if (HybridConfigV2.getHybridBusinessConfig().getH5FragmentChromeClientListener() != null)
            return HybridConfigV2.getHybridBusinessConfig().getH5FragmentChromeClientListener().onConsoleMessage(cm);


        String message = cm.message();
        int line = cm.lineNumber();
        String sourceId = cm.sourceId();
        // Messages are mirrored, with a prefix, to the in-app debug console.
        H5ConsoleUtils.sendConsoleLog("日志:" + message);

        return super.onConsoleMessage(cm);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

        try {

            if (HybridConfigV2.getHybridBusinessConfig().getH5FragmentChromeClientListener() != null)
                return HybridConfigV2.getHybridBusinessConfig().getH5FragmentChromeClientListener().onJsAlert(view, url, message, result);

            if (jsAlertResult != null)
                result.cancel();

            jsAlertResult = result;

            // Closes an alert that is still showing, so at most one alert dialog from this client
            // is visible.
            if (jsAlertDialog != null && jsAlertDialog.isShowing())
                jsAlertDialog.dismiss();

            Activity mActivity = mActivityWeakReference.get();

            // Returning false leaves the alert to the WebView's default handling.
            if (mActivity == null || mActivity.isFinishing())
                return false;

            // The page URL becomes the title. The dialog cannot be cancelled, so its single button
            // is the way out: it confirms the result and clears the pending field.
            jsAlertDialog = new AlertDialog.Builder(mActivity).setMessage(message).setTitle(url)
                    .setNeutralButton("知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                            jsAlertResult = null;
                        }
                    }).setCancelable(false).create();
            jsAlertDialog.show();

        } catch (Exception e) {
            // Any failure building or showing the dialog cancels the result and falls back to
            // default handling.
            e.printStackTrace();
            result.cancel();
            jsAlertResult = null;
            return false;
        }

        // True tells the WebView that this client will complete the result itself.
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        // With no listener configured, confirm dialogs use the default behaviour of the parent
        // class.
        if (HybridConfigV2.getHybridBusinessConfig().getH5FragmentChromeClientListener() != null)
            return HybridConfigV2.getHybridBusinessConfig().getH5FragmentChromeClientListener().onJsConfirm(view, url, message, result);
        return super.onJsConfirm(view, url, message, result);
    }

    @Override
    public void onPermissionRequest(final PermissionRequest request) {
        // Below API 21 the request is left unanswered here. From 21 up, a missing activity or a
        // failure building the dialog denies it.
        if (Build.VERSION.SDK_INT >= 21) {
            Activity mActivity = mActivityWeakReference.get();

            if (mActivity == null || mActivity.isFinishing()) {
                request.deny();
                return;
            }

            try {
                // The dialog titles with the requesting origin and lists the requested resource
                // ids. Allow grants every resource requested; there is no partial grant.
                new AlertDialog.Builder(mActivity)
                        .setTitle(String.valueOf(request.getOrigin()))
                        .setMessage("该页面请求使用以下权限：" + TextUtils.join("、", request.getResources()))
                        .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                request.grant(request.getResources());
                            }
                        })
                        .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                request.deny();
                            }
                        }).setCancelable(false).create().show();
            } catch (Exception e) {
                e.printStackTrace();
                request.deny();
            }
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {

        H5Fragment fragment = mFragmentWeakReference.get();

        if (fragment == null)
            return;

        // The page's own title is shown only when the load URL contains useviewtitle=1, compared
        // case-insensitively. Width is capped at half the screen, so a 1080-pixel-wide screen
        // gives 540.
        if (fragment.getLoadURL().toLowerCase().contains("useviewtitle=1")) //h5页面会返回title
        {
            fragment.mCenterTitle.setMaxWidth(DeviceUtil.getScreenWidth() / 2);
            fragment.mCenterTitle.setText(title);
        }

        // Any fragment listener is told after the center title is updated, and the parent class
        // last.
        if (fragment.getH5FragmentWebChromeClientListener() != null)
            fragment.getH5FragmentWebChromeClientListener().onReceivedTitle(view, title);

        super.onReceivedTitle(view, title);
    }

    @Override
    @TargetApi(21)
    public boolean onShowFileChooser(WebView webView,
                                     ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

        LogUtil.d(H5Fragment.TAG, "onShowFileChooser---1");

        final Activity mActivity = mActivityWeakReference.get();

        // False when the activity is gone tells the WebView that no chooser is shown.
        if (mActivity == null || mActivity.isFinishing())
            return false;


        // When the business config handles the request, it owns filePathCallback and no action
        // sheet is shown.
        if (HybridConfigV2.getHybridBusinessConfig().onShowFileChooser(mActivity, webView, filePathCallback, fileChooserParams))
            return true;

        uploadMessageAboveL = filePathCallback;

        // Picking more than one file is allowed only when the page's input asked for
        // MODE_OPEN_MULTIPLE.
        final boolean multiple = fileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE;

        final ActionSheet mActionSheet = new ActionSheet(mActivity);
        mActionSheet.addMenuItem("相机");
        mActionSheet.addMenuItem("文件");
        mActionSheet.setCancelable(true);
        mActionSheet.setCanceledOnTouchOutside(false);

        mActionSheet.setMenuListener(new ActionSheet.MenuListener() {

            @Override
            public void onCancel() {
                // Cancelling delivers an empty array, so the page's input receives no files, and
                // clears the pending callback.
                if (uploadMessageAboveL != null) {
                    uploadMessageAboveL.onReceiveValue(new Uri[0]);
                    uploadMessageAboveL = null;
                }
            }

            @Override
            public void onItemSelected(int position, String title) {
                // Dispatch goes by the item's label. The first item starts capture, or the
                // config's image chooser when the input is not video. The second item starts the
                // content picker.
                if ("相机".equalsIgnoreCase(title)) {
                    mActionSheet.dismiss();
                    openCameraChooserActivity(isVideo(fileChooserParams));
                } else if ("文件".equalsIgnoreCase(title)) {
                    mActionSheet.dismiss();
                    openFileChooserActivity(isVideo(fileChooserParams), multiple);
                }
            }
        });

        View mRootView = mActionSheet.getActionSheetRootView();
        // Tapping the sheet's root view outside the items dismisses it and delivers an empty
        // array.
        if (mRootView != null) {
            mRootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActionSheet.dismiss();
                    if (uploadMessageAboveL != null)
                        uploadMessageAboveL.onReceiveValue(new Uri[0]);
                }
            });
        }

        mActionSheet.show();

        // True commits this client to invoking filePathCallback later, through handleFileChooser,
        // onCancel, the root view tap or the config's image chooser.
        return true;
    }

    /**
     * Call when the host stops. It closes the alert and cancels its result, so the page's script
     * is not left waiting on a dialog that is no longer visible.
     */
    public void onStop() {

        if (jsAlertDialog != null && jsAlertDialog.isShowing())
            jsAlertDialog.dismiss();

        if (jsAlertResult != null) {
            jsAlertResult.cancel();
            jsAlertResult = null;
        }
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> valueCallback,
                                String acceptType,
                                String capture) {

        LogUtil.d(H5Fragment.TAG, "onShowFileChooser---2");

        // Holds the single-Uri callback and always opens the plain image picker, whatever
        // acceptType or capture requested. The result comes back through handleFileChooser.
        uploadMessage = valueCallback;
        openImageChooserActivity(false);
    }

}
