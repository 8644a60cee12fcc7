/*
 * Base class for the JavaScript bridges. It keeps the web view and activity given at construction,
 * plus a Handler bound to the main looper, and it returns results to the page by callback id.
 */
package android.bookingcar.ctrip.driver.h5.utils;

import android.app.Activity;
import android.bookingcar.ctrip.driver.base.CarDriverWebView;
import android.bookingcar.ctrip.driver.util.StringUtil;
import android.os.Handler;
import android.os.Looper;

/**
 * 与H5交互逻辑，都统一由这个类进行输出
 */
public class H5WebUtil {
    /**
     * 主线程的Handler对象
     */
    protected Handler mainHandler = new Handler(Looper.getMainLooper());

    protected CarDriverWebView webView;
    protected Activity activity;

    public H5WebUtil() {
    }

    /**
     * Does nothing when callbackId is null or empty, or when the no-argument constructor left
     * webView unset.
     */
    public void sendCallback(String callbackId, Object obj) {
        if (!StringUtil.emptyOrNull(callbackId) && webView != null) {
            webView.callBackToH5(callbackId, obj);
        }
    }

    public H5WebUtil(CarDriverWebView webView, Activity activity) {
        this();
        this.webView = webView;
        this.activity = activity;
    }
}
