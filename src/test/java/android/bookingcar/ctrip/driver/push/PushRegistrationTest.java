package android.bookingcar.ctrip.driver.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bookingcar.ctrip.driver.base.DriverAppStartTest;
import android.bookingcar.ctrip.driver.base.MainActivity;
import android.bookingcar.ctrip.driver.h5.utils.CarH5PushUtil;
import android.bookingcar.ctrip.driver.h5.utils.CarH5UserInfoUtil;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;

import ctrip.android.pushsdkv2.service.XMIntentService;
import ctrip.android.service.clientinfo.ClientID;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

import java.util.Map;
import java.util.function.Supplier;

import stubs.server.StandInServer;

/**
 * On a phone with a vendor push channel (Meizu), the start registers with it; the token it brings
 * reaches the app's receiver, which registers it with the push service, then again for the driver
 * the home page logs in and as logged out at logout; the home page reads it through its push bridge.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DriverAppStartTest.StandInApplication.class)
public class PushRegistrationTest {

    @BeforeClass
    public static void aMeizuPhone() {
        // The brand is set once before any test, so the application start already sees this device
        // and picks that vendor channel.
        ShadowBuild.setBrand("meizu");
    }

    @Test
    public void theStartsVendorTokenIsRegisteredForTheDriverWhoLogsInAndGivenToThePage() throws Exception {
        final StandInServer server = StandInServer.shared();
        Application app = RuntimeEnvironment.getApplication();
        Intent register = null;
        // Drains every service the start queued and keeps the last one with the register action;
        // others are skipped.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            register = XMIntentService.MZ_REGISTER_ACTION.equals(started.getAction()) ? started : register;
        }
        assertTrue("the start did not register with the Meizu channel", register != null);

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        MainActivity home = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        WebView web = (WebView) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
        // Registrations are keyed by the client ID, so the test waits until one is valid before
        // looking them up.
        DriverAppStartTest.waitFor("no client id", ClientID::isClientIDValid);

        // the system runs the service the start asked for: the token comes before anyone logs in
        Robolectric.buildIntentService(XMIntentService.class, register).create().handleIntent();
        // computeIfAbsent shares one map with the server under "pushRegistrations", even if the
        // server has not created it yet.
        @SuppressWarnings("unchecked")
        Map<String, Object> registrations = (Map<String, Object>) server.store.computeIfAbsent("pushRegistrations",
                k -> new java.util.concurrent.ConcurrentHashMap<String, Object>());
        DriverAppStartTest.waitFor("the token was not registered", () -> registrations.containsKey(ClientID.getClientID()));
        // The registration is re-read on each call, so the checks below see each later update.
        Supplier<JSONObject> registered = () -> (JSONObject) registrations.get(ClientID.getClientID());
        JSONObject sent = registered.get();
        assertTrue(sent.getString("token"), sent.getString("token").startsWith("MZ_"));
        // A loginStatus of -1 marks a registration made while nobody is logged in.
        assertEquals(-1, sent.getIntValue("loginStatus"));

        // the page logs the driver in: the device's token is registered for that account, and as logged out at logout
        ((CarH5UserInfoUtil) shadowOf(web).getJavascriptInterface("H5User")).setUserInfo("drv-1|J-77|pw-1,drv-1");
        DriverAppStartTest.waitFor("the login was not registered", () -> "drv-1".equals(registered.get().getString("uid")));
        // The login re-registers with loginStatus 1 and the same token, not a new one.
        assertEquals(1, registered.get().getIntValue("loginStatus"));
        assertEquals(sent.getString("token"), registered.get().getString("token"));
        ((CarH5UserInfoUtil) shadowOf(web).getJavascriptInterface("H5User")).clearUserInfo();
        DriverAppStartTest.waitFor("the logout was not registered", () -> registered.get().getIntValue("loginStatus") == -1);

        ((CarH5PushUtil) shadowOf(web).getJavascriptInterface("CarH5Push")).getRegistrationId("onToken");
        // Idling runs the callback into the page; the page is answered with the tag it passed and
        // the token as param.
        shadowOf(Looper.getMainLooper()).idle();
        org.json.JSONObject answer = DriverAppStartTest.lastPageCallback(web);
        assertEquals("onToken", answer.getString("tagname"));
        assertEquals(sent.getString("token"), answer.getString("param"));
    }
}
