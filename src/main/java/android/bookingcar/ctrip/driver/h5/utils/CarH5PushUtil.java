/*
 * Lets page script read the device's push token, exposed as CarH5Push. getRegistrationId answers
 * the callback tag with whatever StorageUtil.getPushToken returns for this activity.
 */
package android.bookingcar.ctrip.driver.h5.utils;

import android.app.Activity;
import android.bookingcar.ctrip.driver.base.CarDriverWebView;
import android.webkit.JavascriptInterface;

import ctrip.android.pushsdkv2.utils.StorageUtil;

public class CarH5PushUtil extends H5WebUtil{

    public CarH5PushUtil(CarDriverWebView carWebView, Activity activity) {
        super(carWebView, activity);
    }

    public static final String BRIDGE_NAME = "CarH5Push";

    @JavascriptInterface
    public void getRegistrationId(final String callbackTag) {
        sendCallback(callbackTag, StorageUtil.getPushToken(activity));
    }


}
