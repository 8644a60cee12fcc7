/*
 * Keeps the session string that page script hands over, exposed as H5User. setUserInfo stores the
 * raw string, then parses it to register push and start the push and record services for the
 * account. clearUserInfo blanks the stored values and stops both services. getUserInfo returns the
 * stored string, and orderPushInfo only answers its first argument, as a callback tag, with an
 * empty string.
 */
package android.bookingcar.ctrip.driver.h5.utils;

import android.app.Activity;
import android.bookingcar.ctrip.driver.base.Application;
import android.bookingcar.ctrip.driver.base.CarDriverWebView;
import android.bookingcar.ctrip.driver.util.ServiceUtil;
import android.bookingcar.ctrip.driver.util.StorageUtil;
import android.bookingcar.ctrip.driver.util.StringUtil;
import android.webkit.JavascriptInterface;

import ctrip.foundation.sp.SharedPreferenceUtil;

public class CarH5UserInfoUtil extends H5WebUtil{

    public CarH5UserInfoUtil() {
    }

    public CarH5UserInfoUtil(CarDriverWebView carWebView, Activity activity) {
        super(carWebView, activity);
    }

    public static final String BRIDGE_NAME = "H5User";

    @JavascriptInterface
    public void setUserInfo(String userAndOrderId) {
        //h5传给native的数据都在该参数中
        if (!StringUtil.isEmpty(userAndOrderId)) {
            // The raw string is stored before parsing, so even a malformed value is what
            // getUserInfo later returns.
            StorageUtil.getInstance().putPreference("user_info", 0, "user_h5", userAndOrderId);

            if (!StringUtil.isEmpty(userAndOrderId)) {
                try {
                    // Expected form "account|journeyId|token,rest": exactly two comma parts, the
                    // first with three pipe parts. For example, "d1|j9|t7,x" gives account d1,
                    // journeyId j9 and token t7; the part after the comma is not read.
                    String[] pArr = userAndOrderId.split(",");
                    if (pArr == null || pArr.length != 2) {
                        return;
                    }

                    String[] pArr0 = pArr[0].split("\\|");
                    if (pArr0 == null || pArr0.length != 3) {
                        return;
                    }
                    String account = pArr0[0];
                    String token = pArr0[2];
                    String journeyId = pArr0[1];
                    // the account the push token is registered for, sent again for it
                    SharedPreferenceUtil.putString("uid", account);
                    Application.instance.registerPush(account);
                    ServiceUtil.getInstance().startPushService(account, token);

                    // journeyId goes in as the summary with order id 0, the same call journeyEnd
                    // makes.
                    if (!StringUtil.isEmpty(journeyId)) {
                        ServiceUtil.getInstance().startRecordService(0, "芜湖", journeyId);
                    }
                } catch (Exception e) {
                    // not handle
                }
            }
        }
    }

    @JavascriptInterface
    public void clearUserInfo() {
        // Empty strings are written rather than keys removed, so getUserInfo afterwards reads back
        // the empty value.
        StorageUtil.getInstance().putPreference("user_info", 0, "user_h5", "");
        SharedPreferenceUtil.putString("uid", "");
        Application.instance.registerPush("");
        ServiceUtil.getInstance().stopRecordService(0, "");
        ServiceUtil.getInstance().stopPushService();
    }

    @JavascriptInterface
    public void orderPushInfo(final String orderId, final String token) {
        sendCallback(orderId, "");
    }

    @JavascriptInterface
    public void getUserInfo(final String orderId) {
        // orderId serves only as the callback tag here.
        sendCallback(orderId, StorageUtil.getInstance().getPreference("user_info", 0, "user_h5"));
    }


}
