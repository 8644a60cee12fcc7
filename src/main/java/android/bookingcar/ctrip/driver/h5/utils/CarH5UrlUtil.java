/*
 * Lets page script open a natively routed page as H5Url. openCRNUrl acts only on URLs that
 * CtripURLUtil.isCRNURL accepts, opening them without animation through CtripH5Manager with the
 * application context and a fixed title.
 */
package android.bookingcar.ctrip.driver.h5.utils;

import android.app.Activity;
import android.bookingcar.ctrip.driver.base.CarDriverWebView;
import android.bookingcar.ctrip.driver.foundation.hybrid.CtripH5Manager;
import android.webkit.JavascriptInterface;

import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.CtripURLUtil;

public class CarH5UrlUtil extends H5WebUtil {

    public CarH5UrlUtil(CarDriverWebView carWebView, Activity activity) {
        super(carWebView, activity);
    }

    public static final String BRIDGE_NAME = "H5Url";

    @JavascriptInterface
    public void openCRNUrl(final String url) {
        if (CtripURLUtil.isCRNURL(url)) {
            CtripH5Manager.openUrlNoAnimation(FoundationContextHolder.getContext(), url, "Title");
        }
    }

}
