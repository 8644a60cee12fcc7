/*
 * Gives page script a switch between test and production configuration, exposed as H5Special.
 * checkSetting flips ConfigUtil's test flag, then shows a toast naming the new state as read back
 * from ConfigUtil.
 */
package android.bookingcar.ctrip.driver.h5.utils;

import android.app.Activity;
import android.bookingcar.ctrip.driver.base.Application;
import android.bookingcar.ctrip.driver.base.CarDriverWebView;
import android.bookingcar.ctrip.driver.util.ConfigUtil;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

public class CarH5SpecialUtil extends H5WebUtil {


    public CarH5SpecialUtil() {
    }

    public CarH5SpecialUtil(CarDriverWebView carWebView, Activity activity) {
        super(carWebView, activity);
    }

    public static final String BRIDGE_NAME = "H5Special";

    @JavascriptInterface
    public void checkSetting() {
        // Each call inverts the flag, so two calls return to the starting environment.
        ConfigUtil.getInstance().setTestEnv(!ConfigUtil.getInstance().isTestEnv());
        Toast.makeText(Application.getBaseApplicationContext(),
                ConfigUtil.getInstance().isTestEnv() ? "测试环境" : "生产环境", Toast.LENGTH_SHORT)
                .show();
    }
}
