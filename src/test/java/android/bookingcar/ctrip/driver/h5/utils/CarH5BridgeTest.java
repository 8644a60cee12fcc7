package android.bookingcar.ctrip.driver.h5.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bookingcar.ctrip.driver.base.CarDriverWebView;
import android.util.Base64;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.view.h5.HybridConfig;
import ctrip.android.view.h5.HybridDefaultBusinessConfig;
import ctrip.foundation.FoundationContextHolder;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/**
 * A driver H5 bridge called by the page under its bridge name, answering through the web view's
 * bridge callback.
 */
@RunWith(RobolectricTestRunner.class)
public class CarH5BridgeTest {

    private CtripBaseActivity activity;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        FoundationContextHolder.setContext(app);
        CtripBaseActivity.setActivityShadowClz(ctrip.ActivityShadow.class);
        HybridConfig.init(null, new HybridDefaultBusinessConfig(), null);
        activity = Robolectric.buildActivity(CtripBaseActivity.class).setup().get();
        FoundationContextHolder.correctCurrentActivity(activity);
    }

    @Test
    public void versionBridgeAnswersThePageWithTheAppVersion() throws Exception {
        CarDriverWebView webView = new CarDriverWebView(activity);
        webView.addJavascriptInterface(new CarH5VersionUtil(webView, activity), CarH5VersionUtil.BRIDGE_NAME);
        ShadowWebView shadow = shadowOf(webView);

        ((CarH5VersionUtil) shadow.getJavascriptInterface("H5Version")).getVersionInfo("onVersion");
        ShadowLooper.idleMainLooper();

        String js = shadow.getLastLoadedUrl();
        assertTrue(js, js.startsWith("javascript:try{ __bridge_callback(\""));
        int start = js.indexOf("(\"") + 2;
        JSONObject callback = new JSONObject(new String(Base64.decode(js.substring(start, js.indexOf('"', start)), Base64.NO_WRAP),
                StandardCharsets.UTF_8));
        assertEquals("onVersion", callback.getString("tagname"));
        assertEquals("1.0", callback.getJSONObject("param").getString("versionName"));
        assertEquals(1, callback.getJSONObject("param").getInt("versionCode"));
    }
}
