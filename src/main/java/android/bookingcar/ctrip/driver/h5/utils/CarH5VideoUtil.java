/*
 * Exposes video picking and uploading to page JavaScript under the name "CarH5Video". Each call
 * builds a new VideoHelper for the given type. Its JSON result is relayed back to the page with
 * the callbackId the page supplied.
 */
package android.bookingcar.ctrip.driver.h5.utils;

import android.app.Activity;
import android.bookingcar.ctrip.driver.base.CarDriverWebView;
import android.bookingcar.ctrip.driver.gallery.Callback;
import android.bookingcar.ctrip.driver.gallery.VideoHelper;
import android.webkit.JavascriptInterface;

import org.json.JSONObject;

public class CarH5VideoUtil extends H5WebUtil {
    public static final String INTERFACE_NAME = "CarH5Video";

    public CarH5VideoUtil(CarDriverWebView webView, Activity activity) {
        super(webView, activity);
    }

    /**
     * 选择视频
     */
    @JavascriptInterface
    public void selectVideo(String type, final String callbackId) {
        new VideoHelper(activity, type)
                .openVideoGallery(new Callback() {
                    @Override
                    public void onResult(JSONObject data) {
                        // The result is dropped when callbackId is null or empty, or when this
                        // bridge has no web view.
                        sendCallback(callbackId, data);
                    }
                });
    }


    /**
     * 上传视频
     */
    @JavascriptInterface
    public void uploadVideo(String type, final String callbackId) {
        new VideoHelper(activity, type)
                .startUpload(new Callback() {
                    @Override
                    public void onResult(JSONObject data) {
                        sendCallback(callbackId, data);
                    }
                });
    }
}
