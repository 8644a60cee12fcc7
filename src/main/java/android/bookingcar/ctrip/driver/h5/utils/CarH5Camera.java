/*
 * Lets script in the web view open the device camera: callNativeCamera builds an image-capture
 * intent, points its output at a timestamped JPEG path from getMediaFileUri, and starts it from
 * the base class's activity.
 */
package android.bookingcar.ctrip.driver.h5.utils;

import android.app.Activity;
import android.bookingcar.ctrip.driver.base.CarDriverWebView;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.JavascriptInterface;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CarH5Camera extends H5WebUtil {
    public static final String TAG = "H5Camera";

    public CarH5Camera() {
    }

    public CarH5Camera(CarDriverWebView webView, Activity currentActivity) {
        super(webView, currentActivity);
    }

    /**
     * Invoked by page script through the JavaScript bridge; the capture result arrives in that
     * activity's onActivityResult with request code 1001.
     */
    @JavascriptInterface
    public void callNativeCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri u = getMediaFileUri();
        intent.putExtra("orientation", 0);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
        intent.putExtra("return-data", true);
        activity.startActivityForResult(intent, 1001);
    }

    private Uri getMediaFileUri() {
        Uri uri = null;
        // 文件存放位置
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "i租车宝");


        // If the folder is missing and cannot be created, null is returned and passed on as the
        // output extra.
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return uri;
            }
        }

        // Create a media file name 文件名称
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());

        File mediaFile = new File(mediaStorageDir.getPath() + File.separator
                + "IMG_" + timeStamp + ".jpg");

        uri = Uri.fromFile(mediaFile);
        return uri;
    }
}
