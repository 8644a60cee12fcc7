/*
 * Hosts the driver's pages in one CarDriverWebView created in onCreate. The native bridges are
 * attached before any page loads. The home URL is loaded only from the callback that AppBootUtils
 * runs for the boot agreement. A broadcast receiver, registered in onCreate and removed in
 * onDestroy, passes order pushes to the page through callBackToH5. The back key walks the web
 * history before it leaves the activity.
 */
package android.bookingcar.ctrip.driver.base;

import android.bookingcar.ctrip.driver.h5.utils.CarH5CallPhoneUtil;
import android.bookingcar.ctrip.driver.h5.utils.CarH5CameraUtil;
import android.bookingcar.ctrip.driver.h5.utils.CarH5DriverRecordUtil;
import android.bookingcar.ctrip.driver.h5.utils.CarH5ImageUtil;
import android.bookingcar.ctrip.driver.h5.utils.CarH5LocateUtil;
import android.bookingcar.ctrip.driver.h5.utils.CarH5PushUtil;
import android.bookingcar.ctrip.driver.h5.utils.CarH5ScannerUtil;
import android.bookingcar.ctrip.driver.h5.utils.CarH5SpecialUtil;
import android.bookingcar.ctrip.driver.h5.utils.CarH5UpgradeUtil;
import android.bookingcar.ctrip.driver.h5.utils.CarH5UrlUtil;
import android.bookingcar.ctrip.driver.h5.utils.CarH5UserInfoUtil;
import android.bookingcar.ctrip.driver.h5.utils.CarH5VersionUtil;
import android.bookingcar.ctrip.driver.h5.utils.CarH5VideoUtil;
import android.bookingcar.ctrip.driver.h5.utils.CarH5VoiceUtil;
import android.bookingcar.ctrip.driver.privacy.AppBootUtils;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import ctrip.android.basebusiness.activity.CtripBaseActivity;

/**
 * The launcher and the driver's home: after the boot agreement is accepted it shows the driver's H5
 * app in a CarDriverWebView.
 */
public class MainActivity extends CtripBaseActivity {

    /**
     * The driver's H5 app, beside the privacy policy page of CTBootPermissionDialog.
     */
    public static final String HOME_URL = "https://m.travel.example/webapp/cars/isdvbk/";

    /** The tag under which the page hears of an order the push service brings. */
    public static final String ORDER_PUSH_CALLBACK = "server_push_order";

    /**
     * Assigned in onCreate before the receiver is registered, so onReceive always finds it set.
     */
    private CarDriverWebView webView;

    /** Orders that PushService broadcasts while the home is up go to the page. */
    private final BroadcastReceiver orderReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra key and the callback tag are the same string. A broadcast without that
            // extra sends null to the page, because getStringExtra returns null for a missing key.
            webView.callBackToH5(ORDER_PUSH_CALLBACK, intent.getStringExtra("server_push_order"));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new CarDriverWebView(this);
        // Bridges go in before any URL is loaded. A JavaScript interface added later is only
        // visible to pages loaded after that point.
        addBridges();
        setContentView(webView);
        // onCreate never loads the home page itself; it appears only once AppBootUtils runs this
        // callback.
        AppBootUtils.getInstance().showAgreementIfNeeded(this, () -> webView.loadUrl(HOME_URL));
        // The export flag exists only from API 33, and with it the receiver takes ORDER_PUSH only
        // from this app. Older versions use the plain registration.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(orderReceiver, new IntentFilter("ORDER_PUSH"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(orderReceiver, new IntentFilter("ORDER_PUSH"));
        }
    }

    @Override
    protected void onDestroy() {
        // Paired with the registration in onCreate. Without it, the platform reports a leaked
        // receiver and this activity stays referenced.
        unregisterReceiver(orderReceiver);
        super.onDestroy();
    }

    /**
     * The native bridges the driver's pages call, each under its name.
     */
    private void addBridges() {
        // Every bridge gets this same web view and this activity. Each one is exposed under a name
        // from its own constant, and the video and voice bridges use INTERFACE_NAME instead of
        // BRIDGE_NAME. Adding a second object under a name already in use replaces the first.
        webView.addJavascriptInterface(new CarH5CallPhoneUtil(webView, this), CarH5CallPhoneUtil.BRIDGE_NAME);
        webView.addJavascriptInterface(new CarH5CameraUtil(webView, this), CarH5CameraUtil.BRIDGE_NAME);
        webView.addJavascriptInterface(new CarH5DriverRecordUtil(webView, this), CarH5DriverRecordUtil.BRIDGE_NAME);
        webView.addJavascriptInterface(new CarH5ImageUtil(webView, this), CarH5ImageUtil.BRIDGE_NAME);
        webView.addJavascriptInterface(new CarH5LocateUtil(webView, this), CarH5LocateUtil.BRIDGE_NAME);
        webView.addJavascriptInterface(new CarH5PushUtil(webView, this), CarH5PushUtil.BRIDGE_NAME);
        webView.addJavascriptInterface(new CarH5ScannerUtil(webView, this), CarH5ScannerUtil.BRIDGE_NAME);
        webView.addJavascriptInterface(new CarH5SpecialUtil(webView, this), CarH5SpecialUtil.BRIDGE_NAME);
        webView.addJavascriptInterface(new CarH5UpgradeUtil(webView, this), CarH5UpgradeUtil.BRIDGE_NAME);
        webView.addJavascriptInterface(new CarH5UrlUtil(webView, this), CarH5UrlUtil.BRIDGE_NAME);
        webView.addJavascriptInterface(new CarH5UserInfoUtil(webView, this), CarH5UserInfoUtil.BRIDGE_NAME);
        webView.addJavascriptInterface(new CarH5VersionUtil(webView, this), CarH5VersionUtil.BRIDGE_NAME);
        webView.addJavascriptInterface(new CarH5VideoUtil(webView, this), CarH5VideoUtil.INTERFACE_NAME);
        webView.addJavascriptInterface(new CarH5VoiceUtil(webView, this), CarH5VoiceUtil.INTERFACE_NAME);
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page history first. Only when no history is left does the
        // activity handle the key and close.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
