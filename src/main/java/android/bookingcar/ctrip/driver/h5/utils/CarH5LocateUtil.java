/*
 * Exposes location to page script as H5Locate. getGPS asks LocateUtil for a location and answers
 * the callback tag with a JSON object holding longitude and latitude. openThirdPartyNavigation
 * passes its arguments straight to LocateUtil, which handles the launch.
 */
package android.bookingcar.ctrip.driver.h5.utils;

import android.app.Activity;
import android.bookingcar.ctrip.driver.base.CarDriverWebView;
import android.bookingcar.ctrip.driver.util.LocateUtil;
import android.webkit.JavascriptInterface;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

import org.json.JSONObject;

/**
 * H5Locate
 */

public class CarH5LocateUtil extends H5WebUtil{

    public CarH5LocateUtil() {
    }

    public CarH5LocateUtil(CarDriverWebView carWebView, Activity activity) {
        super(carWebView, activity);
    }
    public static final String BRIDGE_NAME = "H5Locate";


    /**
     * 获取gps坐标
     */
    @JavascriptInterface
    public void getGPS(final String callbackTag) {
        // The result object is filled inside the listener. If reading the location throws, for
        // example on a null location, the page still gets a callback with an empty or partly
        // filled object.
        final JSONObject result = new JSONObject();
        LocateUtil.getInstance().requestLocation(activity, new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                try {
                    double longitude = location.getLongitude();
                    double latitude = location.getLatitude();
                    result.put("longitude", longitude);
                    result.put("latitude", latitude);
                } catch (Exception exception) {
                    // do nothing
                }
                sendCallback(callbackTag, result);
            }
        });
    }

    /**
     * 打开三方导航
     */
    @JavascriptInterface
    public void openThirdPartyNavigation(String orderId, String uid, double latitude, double longitude,
                                         String rule) {
        LocateUtil.getInstance().openThirdPartyNavigation(activity, orderId, uid, latitude, longitude, rule);
    }
}
