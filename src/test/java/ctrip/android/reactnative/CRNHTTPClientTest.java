/*
 * One end-to-end fetch from JS through CRNHTTPClient. The server's mobileConfig store is seeded, a
 * business instance is created without opening a page, and fetch is called over the bridge with
 * one extension entry and a timeout. The test then sleeps and idles the main looper until the
 * promise settles. It checks the resolved answer and the SOA head of the request body the server
 * recorded.
 */
package ctrip.android.reactnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bookingcar.ctrip.driver.base.DriverAppStartTest;
import android.os.Looper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

import ctrip.android.reactnative.manager.CRNInstanceManager;
import stubs.server.StandInServer;

/**
 * A CRN page fetches from a SOA service through CRNHTTPClient: the body gets the SOA head with the
 * page's extension entries, and the answer comes back to JS through the promise.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DriverAppStartTest.StandInApplication.class)
public class CRNHTTPClientTest {

    @Test
    public void fetchSendsSoaHeadAndResolvesWithAnswer() throws Exception {
        StandInServer server = StandInServer.shared();
        CRNTestSupport.init();
        ((Map<String, Object>) server.store.computeIfAbsent("mobileConfig", k -> new java.util.concurrent.ConcurrentHashMap<String, Object>())).put("driver_crn", "{\"on\":1}");
        // An instance created directly; no activity is opened for this test.
        ReactInstanceManager manager = CRNInstanceManager.createBusinessInstance(new CRNURL("/rn_driver/_crn_config?CRNModuleName=Home&CRNType=1"));
        // Extension entries are name/value maps, and the fetch is expected to copy them into the
        // body's head.extension.
        WritableMap entry = Arguments.createMap();
        entry.putString("name", "driverId");
        entry.putString("value", "d-7");
        WritableArray extension = Arguments.createArray();
        extension.pushMap(entry);
        WritableMap options = Arguments.createMap();
        options.putArray("extension", extension);
        options.putInt("timeout", 15);
        PromiseImpl promise = new PromiseImpl();

        // The service path is appended to the server's SOA base, so the request goes straight to
        // the server without the rewriting used by other tests.
        manager.getCatalystInstance().callFunction("CRNHTTPClient", "fetch", server.soaBaseUrl() + "12538/json/GetAppConfig", options, promise);
        // Waits up to 600 × 50 ms = 30 s. Each pass idles the main looper, where the promise is
        // settled.
        for (int i = 0; i < 600 && !promise.settled; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The promise message is the assertion text, so a rejection shows its reason.
        assertTrue(promise.message, promise.resolved);
        // The answer's first config entry is the driver_crn category seeded in the store above.
        ReadableMap config = ((ReadableMap) promise.value).getArray("configList").getMap(0);
        assertEquals("driver_crn", config.getString("configCategory"));
        // the fetch's request (the started app's UBT reports reach the stand-in beside it)
        StandInServer.Received sent = null;
        // Other requests, such as tracking reports, also reach the server; the last request whose
        // path ends in /GetAppConfig is kept.
        for (StandInServer.Received received : server.received()) {
            if (received.path.endsWith("/GetAppConfig")) {
                sent = received;
            }
        }
        // The recorded body is parsed as JSON; its head must carry the extension entry passed from
        // JS.
        JSONArray sentExtension = JSONObject.parseObject(sent.bodyText()).getJSONObject("head").getJSONArray("extension");
        assertEquals("d-7", sentExtension.getJSONObject(0).getString("value"));
    }
}
