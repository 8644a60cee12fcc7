/*
 * Lets page script trigger an app update as H5Upgrade. downloadNewVersion hands a URL and file
 * name to DownloadAppUtils.downloadApk, and quit finishes the hosting activity.
 */
package android.bookingcar.ctrip.driver.h5.utils;

import android.app.Activity;
import android.bookingcar.ctrip.driver.base.CarDriverWebView;
import android.bookingcar.ctrip.driver.util.download.DownloadAppUtils;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

public class CarH5UpgradeUtil extends H5WebUtil {

    public CarH5UpgradeUtil(CarDriverWebView carWebView, Activity activity) {
        super(carWebView, activity);
    }

    public static final String BRIDGE_NAME = "H5Upgrade";


    @JavascriptInterface
    public void downloadNewVersion(String fileName, String url){
        // Both values must be non-empty; otherwise the request is dropped without any reply.
        if (!TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(url)) {
            DownloadAppUtils.downloadApk(activity, url, fileName);
        }
    }

    @JavascriptInterface
    public void quit(){
        activity.finish();
    }
}
