/*
 * Adds video recording on top of the camera bridge inherited from CarH5Camera, exposed to page
 * script as H5Camera. screenVideo hands the raw argument string to CameraViewHelper. Once that
 * helper reports back, it forwards the JSON result to the page under the caller's callback tag.
 */
package android.bookingcar.ctrip.driver.h5.utils;

import android.app.Activity;
import android.bookingcar.ctrip.driver.base.CarDriverWebView;
import android.bookingcar.ctrip.driver.cameraview.CameraViewCallback;
import android.bookingcar.ctrip.driver.cameraview.CameraViewHelper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import org.json.JSONObject;

/**
 * The page's "H5Camera": the camera of CarH5Camera, and video recording.
 */
public class CarH5CameraUtil extends CarH5Camera {


    public static final String BRIDGE_NAME = "H5Camera";

    public CarH5CameraUtil(CarDriverWebView carWebView, Activity activity) {
        super(carWebView, activity);
    }


    @JavascriptInterface
    public void screenVideo(String args, final String callbackTag) {
        // Empty arguments return before the helper is created, so no callback is ever sent.
        if (TextUtils.isEmpty(args)) {
            return;
        }

        CameraViewHelper helper = new CameraViewHelper(activity, args);
        helper.open(new CameraViewCallback() {
            @Override
            public void onResult(JSONObject jsonObject) {
                // A null result likewise sends nothing back to the page.
                if (jsonObject != null) {
                    sendCallback(callbackTag, jsonObject);
                }
            }
        });
    }
}
