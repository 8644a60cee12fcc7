/*
 * Reports the app's own version name and code to page script as H5Version. getVersionInfo reads
 * this package's PackageInfo and always sends a JSON object to the callback tag, left empty when
 * the lookup or the JSON building fails.
 */
package android.bookingcar.ctrip.driver.h5.utils;

import android.app.Activity;
import android.bookingcar.ctrip.driver.base.CarDriverWebView;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.webkit.JavascriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class CarH5VersionUtil extends H5WebUtil {

    public CarH5VersionUtil(CarDriverWebView carWebView, Activity activity) {
        super(carWebView, activity);
    }

    public static final String BRIDGE_NAME = "H5Version";

    @JavascriptInterface
    public void getVersionInfo(final String callbackTag) {
        JSONObject obj = new JSONObject();
        try {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            String versionName = packageInfo.versionName;
            int versionCode = packageInfo.versionCode;

            obj.put("versionName", versionName);
            obj.put("versionCode", versionCode);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            obj = new JSONObject();
        }
        sendCallback(callbackTag, obj);
    }
}
