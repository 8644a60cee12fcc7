/*
 * Gives page script two image actions: saving a photo into the device gallery and picking an
 * image. savePhoto reads its JSON arguments on the main handler. A base64 photo is decoded in
 * place, while a photoUrl is downloaded on a background thread by downloadImage to a fixed cache
 * file and then decoded back on the UI thread. Both paths end in saveBitmapAndReply, which writes
 * a JPEG to external storage, asks the media scanner to index it and answers the page with either
 * null or a numbered error message. selectImage relays ImageHelper's JSON result.
 */
package android.bookingcar.ctrip.driver.h5.utils;

import android.app.Activity;
import android.bookingcar.ctrip.driver.base.CarDriverWebView;
import android.bookingcar.ctrip.driver.gallery.Callback;
import android.bookingcar.ctrip.driver.gallery.ImageHelper;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.webkit.JavascriptInterface;

import ctrip.android.http.CtripHTTPClientV2;
import ctrip.android.view.h5.plugin.H5URLCommand;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.threadUtils.TaskController;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class CarH5ImageUtil extends H5WebUtil {

    public static final String BRIDGE_NAME = "CarH5Image";

    public CarH5ImageUtil(CarDriverWebView carWebView, Activity activity) {
        super(carWebView, activity);
    }

    /**
     * Blocking HTTP(S) download into mPath using the shared OkHttp client, so it must run off the
     * main thread. Returns true only for a 200 response whose byte count matches Content-Length,
     * or for any 200 response when the length is unknown. Every failure deletes the file at mPath.
     */
    public static boolean downloadImage(final String url, final String mPath) {

        if (StringUtil.emptyOrNull(url) || StringUtil.emptyOrNull(mPath)) {
            return false;
        }

        final String lowerUrl = url.toLowerCase();

        File imgFile = new File(mPath);

        if (lowerUrl.startsWith("http://") || lowerUrl.startsWith("https://")) {
        } else {
            // 只支持 http 和 https
            return false;
        }

        boolean success = false;
        FileOutputStream fos = null;
        BufferedInputStream bis = null;
        try {
            Request request = new Request.Builder().url(url).build();
            OkHttpClient client = CtripHTTPClientV2.getInstance().getOkHttpClient();
            Response response = client.newCall(request).execute();
            // Any other status leaves success false, and the finally block then deletes any file
            // already at mPath.
            if (response.code() == 200) {
                long contentLength = response.body().contentLength();
                InputStream is = response.body().byteStream();
                bis = new BufferedInputStream(is);
                fos = new FileOutputStream(imgFile);
                byte[] buffer = new byte[1024];
                int len;
                int savedSize = 0;

                while ((len = bis.read(buffer)) != -1) {
                    savedSize += len;
                    fos.write(buffer, 0, len);
                }

                // Example: Content-Length 5000 with 5000 bytes read succeeds, while a stream cut
                // off at 4096 fails. contentLength is -1 when the server sends no length, which
                // counts as success.
                if (contentLength > 0) {
                    success = (savedSize == contentLength);
                } else {
                    success = true;
                }
            }
        } catch (IOException e) {
            // Only IOException is caught here; success stays false, so the file is removed below.
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception ignored) {

            }
            try {
                if (bis != null) {
                    bis.close();
                }
            } catch (Exception ignored) {

            }

            // Runs after both streams are closed, so the partial file can be deleted.
            if (!success && imgFile.exists()) {
                imgFile.delete();
            }
        }

        return success;
    }

    /**
     * Writes the bitmap as a quality-100 JPEG under a fixed folder on external storage, creating
     * the folder if needed. It then broadcasts a media-scan request so gallery apps list the file.
     * Returns false for a null bitmap or context, or for any exception while writing.
     */
    private static boolean saveBitmapToGallery(Context context, Bitmap bitmap, String imageName) {
        boolean success = false;
        if (bitmap != null && context != null) {
            String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/FSaCdeR2e/" + File.separator + "shortcut";
            File folder = new File(filePath);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            // The millisecond timestamp keeps repeated saves apart: imageName "image.jpg" at time
            // 12345 gives .../shortcut/image.jpg12345.jpg.
            filePath += File.separator + imageName + System.currentTimeMillis() + ".jpg";

            File file = new File(filePath);

            FileOutputStream fileOutputStream;
            try {
                fileOutputStream = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();

                // The scan broadcast is sent only after the stream is closed, so the scanner sees
                // the complete file.
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.parse("file://" + file.getAbsolutePath());
                mediaScanIntent.setData(uri);
                context.sendBroadcast(mediaScanIntent);

                success = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return success;
    }

    /**
     * A null message means success, and a failed gallery write answers with -203. Both callers
     * here invoke it on the UI thread.
     */
    final void saveBitmapAndReply(Bitmap bitmap, String imageName, String callbackTagName) {
        if (saveBitmapToGallery(activity, bitmap, imageName)) {
            sendCallback(callbackTagName, null);
        } else {
            sendCallback(callbackTagName, "(-203)保存到相册失败");
        }
    }

    @JavascriptInterface
    public void savePhoto(String args) {
        // H5URLCommand parses args into an arguments dictionary and a callback tag; both are read
        // later inside the posted runnables.
        final H5URLCommand command = new H5URLCommand(args);
        // JavascriptInterface methods are called on a WebView background thread. Posting to
        // mainHandler returns at once and moves decoding onto the main thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject arg = command.getArgumentsDict();
                String base64String = arg.optString("photoBase64String", "");
                final String imageName = arg.optString("imageName", "image.jpg");

                // A non-empty photoBase64String wins; photoUrl is read only when it is absent or
                // empty.
                if (!StringUtil.emptyOrNull(base64String)) {
                    // success only tracks whether a bitmap was produced; whether the gallery write
                    // worked is reported by saveBitmapAndReply itself.
                    boolean success = false;
                    byte[] data = Base64.decode(base64String, Base64.NO_WRAP);
                    if (data != null) {
                        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                        if (bitmap != null) {
                            success = true;
                            saveBitmapAndReply(bitmap, imageName, command.getCallbackTagName());

                        }
                    }
                    // Data that does not decode to an image answers with -200.
                    if (!success) {
                        sendCallback(command.getCallbackTagName(), "(-200)参数错误, base64字符串转换成图片失败");
                    }
                } else {
                    final String photoUrl = arg.optString("photoUrl", "");
                    // Every URL save uses the same tmp.jpg in the cache directory, so each
                    // download overwrites the previous one.
                    final String tmpPath = activity.getCacheDir().getAbsolutePath() + File.separator + "tmp.jpg";
                    // The blocking download runs on a TaskController worker thread, and both
                    // outcomes hop back to the UI thread before decoding or answering the page.
                    TaskController.get().executeRunnableOnThread(new Runnable() {
                        @Override
                        public void run() {
                            if (downloadImage(photoUrl, tmpPath)) {
                                ThreadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Bitmap bitmap = BitmapFactory.decodeFile(tmpPath);
                                        if (bitmap != null) {
                                            saveBitmapAndReply(bitmap, imageName, command.getCallbackTagName());
                                        } else {
                                            // -201 means the download completed but BitmapFactory
                                            // could not decode the file.
                                            sendCallback(command.getCallbackTagName(), "(-201)下载成功，图片格式不正确");
                                        }
                                    }
                                });
                            } else {
                                ThreadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // -202 covers an empty or non-HTTP URL, a non-200 status,
                                        // an I/O error and a short read alike.
                                        sendCallback(command.getCallbackTagName(), "(-202)下载图片失败");
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });
    }

    @JavascriptInterface
    public void selectImage(final String callbackTag) {
        // Whatever ImageHelper reports, including null, is passed to sendCallback unchanged.
        ImageHelper helper = new ImageHelper(activity);
        helper.selectImage(new Callback() {
            @Override
            public void onResult(JSONObject jsonObject) {
                sendCallback(callbackTag, jsonObject);
            }
        });
    }

}
