/*
 * Exposes JavaScript-callable bridge methods to hybrid web pages. openUrl sends a requested URL to
 * one of several openers, chosen by its target mode. savePhoto stores an image, given as base64
 * text or downloaded from a URL, in a shortcut folder on external storage. Both bridge methods
 * parse their JSON argument with H5URLCommand, post their work through mHandler, and answer
 * through callBackToH5 with the command's callback tag, passing null as the error on success.
 * saveBmpFileToShortcut wraps saveBmpFileToDisk to turn its boolean result into that callback.
 */
package android.bookingcar.ctrip.driver.foundation.hybrid;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.webkit.JavascriptInterface;

import ctrip.android.bus.Bus;
import ctrip.android.http.CtripHTTPClientV2;
import ctrip.android.view.h5.plugin.H5BaseUtilPlugin;
import ctrip.android.view.h5.plugin.H5URLCommand;
import ctrip.android.view.h5.url.H5URL;
import ctrip.android.view.h5.util.URLMappingUtil;
import ctrip.android.view.h5.view.H5Fragment;
import ctrip.android.view.h5.view.H5WebView;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.CtripURLUtil;
import ctrip.foundation.util.FileUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;
import ctrip.foundation.util.threadUtils.TaskController;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class H5UtilPlugin extends H5BaseUtilPlugin {
    public static String TAG = "Util_a";
    private static final String kHomeURLSchemaKey = "ctrip://wireless/";

    public H5UtilPlugin() {
    }

    public H5UtilPlugin(H5Fragment h5fragment) {
        super(h5fragment);
    }

    public H5UtilPlugin(H5WebView h5wv) {
        super(h5wv);
    }

    public static boolean downloadFileV2(String strUrl, String fileName) {
        if (StringUtil.emptyOrNull(strUrl) || StringUtil.emptyOrNull(fileName)) {
            return false;
        }
        String lowerUrl = strUrl.toLowerCase();
        File file = new File(fileName);
        if (!lowerUrl.startsWith("http://") && !lowerUrl.startsWith("https://")) {
            return false;
        }
        InputStream inputStream = null;
        OutputStream outputStream = null;
        boolean result = false;
        try {
            Response response = CtripHTTPClientV2.getInstance().getOkHttpClient().newCall(new Request.Builder().url(strUrl).build()).execute();
            // Any other status, such as 404, leaves result false, and the finally block then
            // deletes any file already at fileName.
            if (response.code() == 200) {
                int current = 0;
                long contentLength = response.body().contentLength();
                inputStream = new BufferedInputStream(response.body().byteStream());
                outputStream = new FileOutputStream(file);
                // Copies in 1 KiB chunks and counts the bytes so completeness can be checked. For
                // example, a 2500-byte body may arrive as reads of 1024, 1024 and 452 before read
                // returns -1.
                byte[] data = new byte[1024];
                while (true) {
                    int read = inputStream.read(data);
                    int count = read;
                    if (read == -1) {
                        break;
                    }
                    current += count;
                    outputStream.write(data, 0, count);
                }
                // An unknown content length counts as a complete download
                result = contentLength <= 0 || current == contentLength;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The streams are closed before the delete, so the file is no longer held open. A
            // short download or an exception from the request does not leave a partial file
            // behind.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception ignored) {
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ignored) {
                }
            }
            if (!result && file.exists()) {
                file.delete();
            }
        }
        return result;
    }

    /**
     * Returns h5Activity when it is set and mContext otherwise, so container pages can still be
     * opened when the plugin has no activity.
     */
    private Context getActivityContextIfNeed() {
        return this.h5Activity != null ? this.h5Activity : mContext;
    }

    /**
     * Writes bitmap as a quality-100 JPEG into a shortcut folder on external storage, creating the
     * folder when it is missing. Returns true only when the write and the media-scan broadcast
     * both finish without an exception. A null bitmap or context returns false without touching
     * the disk.
     */
    public static boolean saveBmpFileToDisk(Context context, Bitmap bitmap, String imageName) {
        boolean result = false;
        if (bitmap != null && context != null) {
            String separator = File.separator;
            String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/FSaCdeR2e/" + separator + "shortcut";
            File dir = new File(dirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // The current time in milliseconds and ".jpg" are appended to the name, so savePhoto's
            // default "image.jpg" becomes "image.jpg<millis>.jpg" and repeated saves of one name
            // get distinct files.
            String filePath = dirPath + separator + imageName + System.currentTimeMillis() + ".jpg";
            File file = new File(filePath);
            try {
                // Comparing canonical paths keeps imageName inside the folder: a name like
                // "../../x" resolves outside it, and the method returns false without writing.
                if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + separator)) {
                    return false;
                }
                FileOutputStream outputStream = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                outputStream.flush();
                outputStream.close();
                // Let the media scanner pick up the saved image
                context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.parse("file://" + file.getAbsolutePath())));
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Saves to disk with the activity as the context and turns the outcome into the page callback:
     * a null error on success, the -203 message on failure.
     */
    final void saveBmpFileToShortcut(Bitmap bitmap, String imagename, String callbackTagName) {
        if (saveBmpFileToDisk(this.h5Activity, bitmap, imagename)) {
            callBackToH5(callbackTagName, null);
        } else {
            callBackToH5(callbackTagName, "(-203)\u4fdd\u5b58\u5230\u76f8\u518c\u5931\u8d25", null);
        }
    }

    /**
     * All routing happens in the posted runnable. The JSON arguments supply openUrl, targetMode,
     * pageName, title, isShowLoadingPage (default true) and an optional meta object.
     */
    @JavascriptInterface
    public void openUrl(String params) {
        writeLog(params);
        final H5URLCommand command = new H5URLCommand(params);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonParams = command.getArgumentsDict();
                try {
                    String url = jsonParams.optString("openUrl", "");
                    HashMap<String, Object> diagnosisMap = new HashMap<>();
                    diagnosisMap.put("url", url);
                    UBTLogUtil.logDevTrace("dev_h5_openurl", diagnosisMap);
                    // A missing targetMode reads as 0, which loads the URL in the current web
                    // view.
                    int targetModel = jsonParams.optInt("targetMode");
                    String pageId = jsonParams.optString("pageName", "");
                    boolean isShowLoadingPage = jsonParams.optBoolean("isShowLoadingPage", true);
                    boolean closeCurrentPage = false;
                    JSONObject meta = jsonParams.optJSONObject("meta");
                    boolean isHideNavBar = false;
                    String tipsMessage = "";
                    boolean isDeleteCurrentPage = false;
                    if (!StringUtil.emptyOrNull(url)) {
                        // The close flag comes from the URL text, compared case-insensitively, so
                        // "...?closeCurrentPage=YES" sets it. Either this flag or
                        // meta.isDeleteCurrentPage finishes the current activity after a container
                        // or CRN page opens.
                        closeCurrentPage = url.toLowerCase().contains("closecurrentpage=yes");
                    }
                    if (meta != null) {
                        isHideNavBar = meta.optBoolean("isHideNavBar");
                        tipsMessage = meta.optString("tipsMessage");
                        isDeleteCurrentPage = meta.optBoolean("isDeleteCurrentPage");
                    }
                    // URLs that pass the CRN check skip the target-mode switch and open without
                    // animation from the application context. These branches return before the
                    // final callBackToH5, so the page gets no callback for them.
                    if (CtripURLUtil.isCRNURL(url)) {
                        CtripH5Manager.openUrlNoAnimation(FoundationContextHolder.getContext(), url, "Title");
                        if (isDeleteCurrentPage || closeCurrentPage) {
                            if (H5UtilPlugin.this.h5Activity != null && !H5UtilPlugin.this.h5Activity.isFinishing()) {
                                H5UtilPlugin.this.h5Activity.finish();
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    // Nav-bar styling is appended before the block check, so the check sees the
                    // final URL. A blocked URL gets an immediate callback with a null error, and
                    // nothing opens.
                    String url2 = CtripH5Manager.appendNavBarStyle(url);
                    if (CtripH5Manager.shouldBlockUrl(url2)) {
                        H5UtilPlugin.this.callBackToH5(command.getCallbackTagName(), null);
                        return;
                    }
                    // Mode 4 gets the hybrid module folder prefix here, before the switch; mode 5
                    // builds its own prefixed copy inside its case.
                    if (4 == targetModel) {
                        url2 = H5URL.getHybridModleFolderPath() + url2;
                    }
                    String title = jsonParams.optString("title", "");
                    switch (targetModel) {
                        case 0:
                            if (H5UtilPlugin.this.h5Fragment != null) {
                                H5UtilPlugin.this.h5Fragment.mWebView.loadUrlWithPackageCheck(url2, null);
                            }
                            break;
                        case 1:
                            // Mode 1 launches only when the mapping yields a CRN URL. It sends
                            // that URL over the Bus to the CRN container and returns without the
                            // callback. Otherwise nothing opens and only the callback is sent.
                            String mappingUrl = URLMappingUtil.getMappingUrl(url2);
                            if (!StringUtil.isEmpty(mappingUrl) && CtripURLUtil.isCRNURL(mappingUrl)) {
                                Bus.callData(H5UtilPlugin.this.h5Activity, "reactnative/START_CRN_CONTAINER", mappingUrl);
                                return;
                            }
                            break;
                        case 2:
                            // An empty URL, or any URL not ending in ".pdf", opens a container
                            // page. A ".pdf" URL goes to an external VIEW intent in a new task.
                            // The suffix test is case-sensitive, so ".PDF" goes to the container.
                            if (!StringUtil.isNotEmpty(url2) || !url2.endsWith(".pdf")) {
                                CtripH5Manager.openContainerPageWithTips(H5UtilPlugin.this.getActivityContextIfNeed(), url2, title, pageId, isHideNavBar, isShowLoadingPage, tipsMessage);
                                if (isDeleteCurrentPage || closeCurrentPage) {
                                    if (H5UtilPlugin.this.h5Activity != null && !H5UtilPlugin.this.h5Activity.isFinishing()) {
                                        H5UtilPlugin.this.h5Activity.finish();
                                    }
                                }
                            } else {
                                Uri uri = Uri.parse(url2);
                                Intent intent = new Intent("android.intent.action.VIEW", uri);
                                intent.putExtra("show_loading", isShowLoadingPage);
                                intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
                                if (H5UtilPlugin.this.h5Activity != null) {
                                    H5UtilPlugin.this.h5Activity.startActivity(intent);
                                }
                            }
                            break;
                        case 4:
                            CtripH5Manager.openContainerPageWithTips(H5UtilPlugin.this.getActivityContextIfNeed(), url2, title, pageId, isHideNavBar, isShowLoadingPage, tipsMessage);
                            if (isDeleteCurrentPage || closeCurrentPage) {
                                if (H5UtilPlugin.this.h5Activity != null && !H5UtilPlugin.this.h5Activity.isFinishing()) {
                                    H5UtilPlugin.this.h5Activity.finish();
                                }
                            }
                            break;
                        case 5:
                            String localFullUrl = H5URL.getHybridModleFolderPath() + url2;
                            if (H5UtilPlugin.this.h5Fragment != null) {
                                H5UtilPlugin.this.h5Fragment.mWebView.loadUrlWithPackageCheck(localFullUrl, null);
                            }
                            break;
                        default:
                            if (url2.startsWith("file://")) {
                                Intent intent = new Intent("android.intent.action.VIEW", FileUtil.getFileUri(new File(url2)));
                                intent.putExtra("show_loading", isShowLoadingPage);
                                if (H5UtilPlugin.this.h5Activity != null) {
                                    H5UtilPlugin.this.h5Activity.startActivity(intent);
                                }
                            } else {
                                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url2));
                                intent.putExtra("show_loading", isShowLoadingPage);
                                if (H5UtilPlugin.this.h5Activity != null) {
                                    H5UtilPlugin.this.h5Activity.startActivity(intent);
                                }
                            }
                            break;
                    }
                } catch (Exception e) {
                    // Routing exceptions are only printed, and control still reaches the callback
                    // below.
                    e.printStackTrace();
                }
                // Reached after every switch branch and after an exception, so the page hears back
                // even when nothing opened.
                H5UtilPlugin.this.callBackToH5(command.getCallbackTagName(), null);
            }
        });
    }

    /**
     * Saves a picture for the page. photoBase64String is preferred, and photoUrl is downloaded
     * only when that string is empty. Each path ends in a callBackToH5: -200, -201, -202 or -203
     * messages mark the failure points.
     */
    @JavascriptInterface
    public void savePhoto(String params) {
        writeLog(params);
        final H5URLCommand command = new H5URLCommand(params);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonParams = command.getArgumentsDict();
                final String base64String = jsonParams.optString("photoBase64String", "");
                final String imageName = jsonParams.optString("imageName", "image.jpg");
                if (!StringUtil.emptyOrNull(base64String)) {
                    boolean success = false;
                    // Bytes that BitmapFactory cannot turn into a bitmap leave success false and
                    // send the -200 message.
                    byte[] bitmapArray = Base64.decode(base64String, Base64.NO_WRAP);
                    if (bitmapArray != null) {
                        Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
                        if (bitmap != null) {
                            H5UtilPlugin.this.saveBmpFileToShortcut(bitmap, imageName, command.getCallbackTagName());
                            success = true;
                        }
                    }
                    if (!success) {
                        H5UtilPlugin.this.callBackToH5(command.getCallbackTagName(), "(-200)\u53c2\u6570\u9519\u8bef, base64\u5b57\u7b26\u4e32\u8f6c\u6362\u6210\u56fe\u7247\u5931\u8d25", null);
                        return;
                    }
                    return;
                }
                final String photoUrl = jsonParams.optString("photoUrl", "");
                // The download target is a fixed tmp.jpg in the app cache directory, reused by
                // every URL save.
                final String tmpDirPath = H5UtilPlugin.this.mContext.getCacheDir().getAbsolutePath() + File.separator;
                final String photoFilePath = tmpDirPath + "tmp.jpg";
                // The blocking download runs through the task controller, off the handler. Both
                // outcomes are posted back with runOnUiThread before decoding or calling the page.
                TaskController.get().executeRunnableOnThread(new Runnable() {
                    @Override
                    public void run() {
                        if (H5UtilPlugin.downloadFileV2(photoUrl, photoFilePath)) {
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A download that succeeds but cannot be decoded as an image
                                    // yields the -201 message; a failed download yields -202.
                                    Bitmap b = BitmapFactory.decodeFile(photoFilePath);
                                    if (b != null) {
                                        H5UtilPlugin.this.saveBmpFileToShortcut(b, imageName, command.getCallbackTagName());
                                    } else {
                                        H5UtilPlugin.this.callBackToH5(command.getCallbackTagName(), "(-201)\u4e0b\u8f7d\u6210\u529f\uff0c\u56fe\u7247\u683c\u5f0f\u4e0d\u6b63\u786e", null);
                                    }
                                }
                            });
                        } else {
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    H5UtilPlugin.this.callBackToH5(command.getCallbackTagName(), "(-202)\u4e0b\u8f7d\u56fe\u7247\u5931\u8d25", null);
                                }
                            });
                        }
                    }
                });
            }
        });
    }
}
