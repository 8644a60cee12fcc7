package android.bookingcar.ctrip.driver.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bookingcar.ctrip.driver.base.DriverAppStartTest;
import android.bookingcar.ctrip.driver.base.MainActivity;
import android.bookingcar.ctrip.driver.h5.utils.CarH5PushUtil;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;

import ctrip.android.pushsdkv2.utils.StorageUtil;
import ctrip.android.service.clientinfo.ClientID;
import ctrip.foundation.sp.SharedPreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;

import stubs.server.StandInServer;

/**
 * A vendor channel's new push token reaches the app's receiver, which registers it for the signed-in
 * driver with the push service; the home page reads it through its push bridge.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DriverAppStartTest.StandInApplication.class)
public class PushRegistrationTest {

    @Test
    public void aNewVendorTokenIsRegisteredForTheDriverAndGivenToThePage() throws Exception {
        final StandInServer server = StandInServer.shared();
        ClientID.saveClientID("32001000000000000091");
        SharedPreferenceUtil.putString("uid", "driver-9");
        Application app = RuntimeEnvironment.getApplication();

        StorageUtil.savePushToken(app, "MZ_8c1f", "MZ_");

        @SuppressWarnings("unchecked")
        Map<String, Object> registrations = (Map<String, Object>) server.store.computeIfAbsent("pushRegistrations",
                k -> new java.util.concurrent.ConcurrentHashMap<String, Object>());
        // the registration goes out on a network thread: wait for it (up to a minute on a loaded machine)
        for (long end = System.currentTimeMillis() + 60000; !registrations.containsKey("32001000000000000091")
                && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        JSONObject sent = (JSONObject) registrations.get("32001000000000000091");
        assertEquals("MZ_8c1f", sent.getString("token"));
        assertEquals("driver-9", sent.getString("uid"));
        assertEquals(1, sent.getIntValue("loginStatus"));
        assertTrue(StorageUtil.hasTokens(app));

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        MainActivity home = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        WebView web = (WebView) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
        ((CarH5PushUtil) shadowOf(web).getJavascriptInterface("CarH5Push")).getRegistrationId("onToken");
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(web).getLastLoadedUrl();
        int start = js.indexOf("(\"") + 2;
        org.json.JSONObject answer = new org.json.JSONObject(new String(Base64.decode(js.substring(start, js.indexOf('"', start)),
                Base64.NO_WRAP), StandardCharsets.UTF_8));
        assertEquals("onToken", answer.getString("tagname"));
        assertEquals("MZ_8c1f", answer.getString("param"));
    }
}
