/*
 * Gives web pages two utility actions: opening a URL in one of several targets, and saving a
 * picture to device storage. openUrl and savePhoto receive a command string from the JavaScript
 * bridge and post their work to mHandler. Results go back through callBackToH5 with the command's
 * callback tag, and failures carry a message that starts with a negative code. A photo comes
 * either from a Base64 payload or from a download, which downloadFileV2 performs on a worker
 * thread into a cache file. Either way it then returns to the UI thread to be decoded and written
 * by saveBmpFileToDisk, which keeps the file inside its shortcut folder.
 */
package ctrip.android.view.h5v2.plugin;

import android.bookingcar.ctrip.driver.foundation.hybrid.CtripH5Manager;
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
import ctrip.android.view.h5v2.util.H5V2UrlUtil;
import ctrip.android.view.h5v2.util.URLMappingUtil;
import ctrip.android.view.h5v2.view.H5Fragment;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.crouter.CTRouter;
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
import java.util.HashMap;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class H5UtilPlugin extends H5BaseUtilPlugin {
    public static String TAG = "Util_a";
    private static final String kHomeURLSchemaKey = "ctrip://wireless/";

    /**
     * Downloads url into filepath synchronously and returns true only when a complete copy was
     * written, so callers must run it off the UI thread, as savePhoto does. Only http and https
     * URLs are accepted, and the scheme check ignores case.
     */
    public static boolean downloadFileV2(String url, String filepath) {

        boolean success = false;
        if (StringUtil.emptyOrNull(url) || StringUtil.emptyOrNull(filepath)) {
            return false;
        }
        // The lower-cased copy is used only for the scheme check, and the request is built from
        // the original url.
        String lowerUrl = url.toLowerCase();
        File file = new File(filepath);

        if (!lowerUrl.startsWith("http://") && !lowerUrl.startsWith("https://")) {
            return false;
        }

        BufferedInputStream inBuff = null;
        FileOutputStream fw = null;
        try {

            Request request = new Request.Builder().url(url).build();
            Response response = CtripHTTPClientV2.getInstance().getOkHttpClient().newCall(request).execute();
            // A status other than 200 skips writing and leaves success false, so the finally block
            // deletes any file already present at filepath.
            if (response != null && response.code() == 200) {

                // contentLength is -1 when the server sends no length, which the check below
                // treats as unverifiable.
                long len = response.body().contentLength();
                InputStream in = response.body().byteStream();
                inBuff = new BufferedInputStream(in);
                fw = new FileOutputStream(file);
                byte[] bytes = new byte[1024];
                //实际读取到字节流
                int readBytes = -1;
                //循环读取流中内容
                int byteCount = 0;
                while ((readBytes = inBuff.read(bytes)) != -1) {
                    byteCount += readBytes;
                    fw.write(bytes, 0, readBytes);
                }

                // When the length is unknown or zero, any completed read counts as success;
                // otherwise the counts must match. For example, a declared 5000 bytes with only
                // 4096 read gives false, and the file is deleted.
                if (len <= 0 || byteCount == len) {
                    success = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed before the delete check so the file is no longer held open,
            // and errors from close are ignored.
            try {
                if (fw != null) {
                    fw.close();
                }
            } catch (Exception e2) {
            }
            try {
                if (inBuff != null) {
                    inBuff.close();
                }
            } catch (Exception e2) {

            }

            if (!success && file.exists()) {
                file.delete();
            }
        }

        return success;
    }

    /**
     * Returns h5Activity when it is set and falls back to mContext, so router calls always receive
     * some context.
     */
    private Context getActivityContextIfNeed() {
        if (null != h5Activity) {
            return h5Activity;
        }
        return mContext;
    }


    /**
     * Writes the bitmap as a JPEG at quality 100 into a shortcut folder on external storage, then
     * asks the media scanner to index it. Returns false for a null bitmap or context, for a path
     * outside the folder, or on any exception.
     */
    public static boolean saveBmpFileToDisk(Context context, Bitmap bitmap, String photoName) {
        boolean success = false;
        if (bitmap == null || context == null) {
            return success;
        }
        String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/FSaCdeR2e/" + File.separator + "shortcut";
        File dirFile = new File(dirPath);
        if (!dirFile.exists()) {
            // If the folders cannot be created, the FileOutputStream below throws and the method
            // returns false.
            dirFile.mkdirs();
        }
        // The millisecond suffix keeps repeated saves with the same name apart. The default name
        // from savePhoto produces "image.jpg<millis>.jpg".
        String imagePath = dirPath + File.separator + photoName + System.currentTimeMillis() + ".jpg";
        File bmpFile = new File(imagePath);
        try {
            // photoName comes from the page, so a value containing ".." could resolve outside the
            // folder; such a path is rejected before anything is written.
            if (!isInsideFolder(dirFile, bmpFile)) {
                return success;
            }
            FileOutputStream bmpStream = new FileOutputStream(bmpFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bmpStream);
            bmpStream.flush();
            bmpStream.close();
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + bmpFile.getAbsolutePath()));
            context.sendBroadcast(intent);
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }


    /**
     * Compares canonical paths, which resolve ".." segments and symbolic links. The folder path
     * gets a trailing separator first, so a sibling such as ".../shortcut2/a.jpg" does not pass a
     * prefix test against ".../shortcut".
     */
    private static boolean isInsideFolder(File folder, File file) throws java.io.IOException {
        String folderPath = folder.getCanonicalPath();
        if (!folderPath.endsWith(File.separator)) {
            folderPath = folderPath + File.separator;
        }
        return file.getCanonicalPath().startsWith(folderPath);
    }


    /**
     * h5Activity is the only context passed, so when there is no activity the save fails and the
     * page receives the -203 error.
     */
    final void saveBmpFileToShortcut(Bitmap bitmap, String photoName, String callbackTagName) {


        if (saveBmpFileToDisk(h5Activity, bitmap, photoName)) {
            callBackToH5(callbackTagName, null);
        } else {

            callBackToH5(callbackTagName, "(-203)保存到相册失败", null);
        }
    }

    @JavascriptInterface
    public void openUrl(String urlParam) {
        writeLog(urlParam);
        final H5URLCommand command = new H5URLCommand(urlParam);
        // All parsing and dispatch run inside this posted runnable. A null argument dictionary
        // throws here, the exception is caught below, and the page still gets the plain null
        // callback.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject params = command.getArgumentsDict();
                try {
                    String originUrl = params.optString("openUrl", "");
                    HashMap<String, String> map = new HashMap<>();
                    map.put("url", originUrl);
                    UBTLogUtil.logDevTrace("dev_h5_openurl", map);
                    String targetUrl;
                    // optInt returns 0 when targetMode is absent, so such a URL loads in the
                    // current web view.
                    int targetMode = params.optInt("targetMode");

                    String pageName = params.optString("pageName", "");
                    boolean isShowLoadingPage = params.optBoolean("isShowLoadingPage", true);

                    JSONObject meta = params.optJSONObject("meta");
                    // in case the url contains CloseCurrentPage=yes
                    boolean isCloseCurrentPage = false;
                    if (!StringUtil.emptyOrNull(originUrl)) {
                        // Lower-casing makes the match ignore case, so "CloseCurrentPage=YES" also
                        // closes the page.
                        isCloseCurrentPage = originUrl.toLowerCase().contains("closecurrentpage=yes");
                    }
                    boolean isHideNavBar = false;
                    boolean isDeleteCurrentPage = false;
                    String tipsMessage = "";
                    if (meta != null) {
                        isHideNavBar = meta.optBoolean("isHideNavBar");
                        tipsMessage = meta.optString("tipsMessage");
                        isDeleteCurrentPage = meta.optBoolean("isDeleteCurrentPage");
                    }

                    // CRN URLs bypass targetMode entirely and open with a fixed title. This branch
                    // returns before the final callback, so the page never hears back.
                    if (CtripURLUtil.isCRNURL(originUrl)) {
                        CtripH5Manager.openUrlNoAnimation(FoundationContextHolder.getContext(),originUrl,"Title");
                        if (isDeleteCurrentPage || isCloseCurrentPage) {
                            if (h5Activity != null && !h5Activity.isFinishing()) {
                                h5Activity.finish();
                            }
                        }
                        return;
                    }

                    targetUrl = CtripH5Manager.appendNavBarStyle(originUrl);
                    // A blocked URL opens nothing and gets the same null-result callback that a
                    // normal open gets.
                    if (CtripH5Manager.shouldBlockUrl(targetUrl)){
                        callBackToH5(command.getCallbackTagName(), null);
                        return;
                    }

                    // Mode 4 prefixes the hybrid package folder for the URL and then routes it.
                    // Mode 5 below adds the same prefix but loads the result in the current web
                    // view.
                    if (targetMode == 4) {

                        String basePath = H5V2UrlUtil.getHybridModleFolderPathByUrl(targetUrl);
                        targetUrl = basePath + targetUrl;
                    }
                    String title = params.optString("title", "");
                    Intent i;

                    // Mode 3 and any unlisted value fall through to the default intent branch.
                    switch (targetMode) {
                        case 0:
                            //0:h5v2内部打开，当前webview
                            H5Fragment h5Fragment = H5UtilPlugin.this.h5Fragment;
                            if (h5Fragment != null) {
                                h5Fragment.mWebView.loadUrlWithPackageCheck(targetUrl, null);
                            }
                            break;
                        case 1:
                            //1:crn
                            String reactPath = URLMappingUtil.getMappingUrl(targetUrl);
                            // The Bus call and its early return happen only when the mapped path
                            // is a CRN URL. Otherwise nothing is opened and only the callback is
                            // sent.
                            if (!StringUtil.isEmpty(reactPath) && CtripURLUtil.isCRNURL(reactPath)) {
                                Bus.callData(h5Activity, "reactnative/START_CRN_CONTAINER", reactPath);
                                return;
                            }
                            break;
                        case 4:
                            CTRouter.openUri(getActivityContextIfNeed(), targetUrl, title, pageName, isHideNavBar, isShowLoadingPage, tipsMessage);
                            //后续处理是否关闭当前页面
                            if (isDeleteCurrentPage || isCloseCurrentPage) {
                                if (h5Activity != null && !h5Activity.isFinishing()) {
                                    h5Activity.finish();
                                }
                            }
                            break;
                        case 2:
                            //2:调用app外部浏览器打开
                            if (StringUtil.isNotEmpty(targetUrl) && targetUrl.endsWith(".pdf")) {
                                Uri uri = Uri.parse(targetUrl);
                                i = new Intent(Intent.ACTION_VIEW, uri);
                                i.putExtra("show_loading", isShowLoadingPage);
                                i.setFlags(i.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
                                if (h5Activity != null) {
                                    h5Activity.startActivity(i);
                                }

                            } else {
                                CTRouter.openUri(getActivityContextIfNeed(), targetUrl, title, pageName, isHideNavBar, isShowLoadingPage, tipsMessage);
                                //后续处理是否关闭当前页面
                                if (isDeleteCurrentPage || isCloseCurrentPage) {
                                    if (h5Activity != null && !h5Activity.isFinishing()) {
                                        h5Activity.finish();
                                    }
                                }
                            }
                            break;
                        case 5:
                            // load from the local hybrid package folder
                            String pwd = H5V2UrlUtil.getHybridModleFolderPathByUrl(targetUrl);
                            targetUrl = pwd + targetUrl;
                            H5Fragment lastH5Fragment = H5UtilPlugin.this.h5Fragment;
                            if (lastH5Fragment != null) {
                                lastH5Fragment.mWebView.loadUrlWithPackageCheck(targetUrl, null);
                            }
                            break;
                        default:
                            if (targetUrl.startsWith("file://")) {
                                File file = new File(targetUrl);
                                i = new Intent(Intent.ACTION_VIEW, FileUtil.getFileUri(file));
                            } else {
                                i = new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl));
                            }
                            i.putExtra("show_loading", isShowLoadingPage);
                            // Without an activity, the intent is built but never started, and the
                            // callback below still reports no error.
                            if (h5Activity != null) {
                                h5Activity.startActivity(i);
                            }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached after every branch except the CRN returns, and also after a caught
                // exception, always with a null result.
                callBackToH5(command.getCallbackTagName(), null);
            }
        });
    }


    @JavascriptInterface
    public void savePhoto(String urlParam) {

        writeLog(urlParam);
        final H5URLCommand command = new H5URLCommand(urlParam);

        // A non-empty photoBase64String wins; photoUrl is read only when the Base64 string is
        // empty or missing.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject params = command.getArgumentsDict();
                String base64String = params.optString("photoBase64String", "");
                final String imageName = params.optString("imageName", "image.jpg");
                boolean success = false;
                if (!StringUtil.emptyOrNull(base64String)) {

                    // Bytes that BitmapFactory cannot turn into an image yield a null bitmap,
                    // which leads to the -200 error.
                    byte[] decodeArray = Base64.decode(base64String, Base64.NO_WRAP);
                    if (decodeArray != null) {
                        Bitmap photo = BitmapFactory.decodeByteArray(decodeArray, 0, decodeArray.length);
                        if (photo != null) {
                            success = true;
                            // saveBmpFileToShortcut sends its own success or -203 callback, so the
                            // success flag only keeps the -200 error from also being sent.
                            saveBmpFileToShortcut(photo, imageName, command.getCallbackTagName());
                        }
                    }
                    if (!success) {

                        callBackToH5(command.getCallbackTagName(), "(-200)参数错误, base64字符串转换成图片失败", null);
                    }

                } else {

                    final String photoUrl = params.optString("photoUrl", "");
                    String path = mContext.getCacheDir().getAbsolutePath() + File.separator;
                    // Every download writes to the same tmp.jpg in the cache directory, and each
                    // call overwrites it.
                    final String tmpPhotoPath = path + "tmp.jpg";


                    // The blocking download runs on a worker thread, and both outcomes return to
                    // the UI thread to decode the bitmap and call back.
                    TaskController.get().executeRunnableOnThread(new Runnable() {
                        @Override
                        public void run() {


                            // An empty or non-http photoUrl fails inside downloadFileV2 and
                            // produces the -202 error.
                            if (downloadFileV2(photoUrl, tmpPhotoPath)) {
                                ThreadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A downloaded file that is not a decodable image gives
                                        // null here, which produces the -201 error.
                                        Bitmap photo = BitmapFactory.decodeFile(tmpPhotoPath);
                                        if (photo != null) {
                                            saveBmpFileToShortcut(photo, imageName, command.getCallbackTagName());
                                        } else {
                                            callBackToH5(command.getCallbackTagName(), "(-201)下载成功，图片格式不正确", null);
                                        }
                                    }
                                });
                            } else {
                                ThreadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        //下载图片失败
                                        callBackToH5(command.getCallbackTagName(), "(-202)下载图片失败", null);
                                    }
                                });
                            }

                        }
                    });
                }
            }
        });

    }


}
