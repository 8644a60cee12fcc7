package android.bookingcar.ctrip.driver.h5.utils;

import android.app.Activity;
import android.bookingcar.ctrip.driver.base.CarDriverWebView;
import android.bookingcar.ctrip.driver.util.VoiceUtil;
import android.webkit.JavascriptInterface;

/**
 * Bridge registered as "H5Voice"; playVoice plays the app's voice prompt of that index.
 */
public class CarH5VoiceUtil extends H5WebUtil {
    public static final String INTERFACE_NAME = "H5Voice";

    /**
     * No-arg form leaves webView null, so sendCallback from such an instance sends nothing.
     */
    public CarH5VoiceUtil() {
    }

    public CarH5VoiceUtil(CarDriverWebView webView, Activity activity) {
        super(webView, activity);
    }

    @JavascriptInterface
    public void playVoice(int index) {
        VoiceUtil.getInstance().playVoice(index);
    }


}
