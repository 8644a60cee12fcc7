package android.bookingcar.ctrip.driver.base;

import android.bookingcar.ctrip.driver.privacy.AppBootUtils;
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

    private CarDriverWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new CarDriverWebView(this);
        setContentView(webView);
        AppBootUtils.getInstance().showAgreementIfNeeded(this, () -> webView.loadUrl(HOME_URL));
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
