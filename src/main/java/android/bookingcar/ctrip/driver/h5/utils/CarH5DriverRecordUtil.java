/*
 * Lets page script drive the native trip-recording service through ServiceUtil. journeyBegan
 * passes the order id, title and summary through. journeyEnd starts the same service with order id
 * 0 and keeps only the summary.
 */
package android.bookingcar.ctrip.driver.h5.utils;

import android.app.Activity;
import android.bookingcar.ctrip.driver.base.CarDriverWebView;
import android.bookingcar.ctrip.driver.util.ServiceUtil;
import android.webkit.JavascriptInterface;

/**
 * 记录行程
 */

public class CarH5DriverRecordUtil extends H5WebUtil {

    public CarH5DriverRecordUtil() {
    }

    public CarH5DriverRecordUtil(CarDriverWebView carWebView, Activity activity) {
        super(carWebView, activity);
    }

    public static final String BRIDGE_NAME = "H5DriverRecord";


    @JavascriptInterface
    public void journeyBegan(long orderId, String title, String summary) {
        // Order id 0 is the value journeyEnd sends, so a begin with 0 is ignored.
        if (orderId != 0) {
            ServiceUtil.getInstance().startRecordService(orderId, title, summary);
        }
    }

    @JavascriptInterface
    public void journeyEnd(long orderId, String summary) {
        ServiceUtil.getInstance().startRecordService(0, "芜湖", summary);
    }
}
