/*
 * Opens a code scanner for page script as H5Scanner. openScanner starts ScanHelper, and when it
 * returns an intent, sends {"content": codedContent} to the callback tag. A null intent sends
 * nothing.
 */
package android.bookingcar.ctrip.driver.h5.utils;

import android.app.Activity;
import android.bookingcar.ctrip.driver.base.CarDriverWebView;
import android.bookingcar.ctrip.driver.zxing.ScanCallback;
import android.bookingcar.ctrip.driver.zxing.ScanHelper;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import org.json.JSONObject;

public class CarH5ScannerUtil extends H5WebUtil {

    public CarH5ScannerUtil(CarDriverWebView carWebView, Activity activity) {
        super(carWebView, activity);
    }

    public static final String BRIDGE_NAME = "H5Scanner";


    @JavascriptInterface
    public void openScanner(final String callbackTag) {
        ScanHelper helper = new ScanHelper(activity);
        helper.startScan(new ScanCallback() {
            @Override
            public void onResult(Intent data) {
                if (data != null) {
                    // getStringExtra returns null when the extra is missing. JSONObject.put with a
                    // null value removes the key, so the page then gets an empty object.
                    String content = data.getStringExtra("codedContent");
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("content", content);
                    } catch (Exception e) {
                        jsonObject = new JSONObject();
                    }
                    sendCallback(callbackTag, jsonObject);
                }
            }
        });
    }
}
