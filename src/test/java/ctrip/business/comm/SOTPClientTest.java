package ctrip.business.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bookingcar.ctrip.driver.base.DriverAppStartTest;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.alibaba.fastjson.JSON;

import android.bookingcar.ctrip.driver.foundation.init.NetworkInit;

import ctrip.android.http.HttpConfig;
import ctrip.android.httpv2.params.DefaultCTHTTPUrlPolicy;
import ctrip.android.network.NetTestSupport;
import ctrip.android.network.NetworkConfigManager;
import ctrip.android.network.tcphttp.CtripAppHttpRequestV2;
import ctrip.android.view.h5.plugin.H5NetworkPlugin;
import ctrip.business.BusinessRequestEntity;
import ctrip.business.BusinessResponseEntity;
import ctrip.business.model.ClientIDRequest;
import ctrip.business.model.ClientIDResponse;
import ctrip.foundation.storage.CTKVStorage;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import stubs.server.SotpGateway;
import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SOTPClientTest {
    /**
     * Set once in startServer and read by every test; it records the SOTP frames and heartbeats it
     * receives, which the tests read as lists and counts.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // A shared instance, so its record may also hold frames from elsewhere; the tests read
        // only the last frame or the frames after their own starting index.
        server = StandInServer.shared();
    }


    private static void startStack() {
        NetTestSupport.initFoundation();
        // Heartbeats are turned on with a short interval (500) so an idle connection sends one
        // well inside the 15-second poll below.
        CTKVStorage.getInstance().setBoolean("SOTPStorageManager", "heartbeatEnable", true);
        CTKVStorage.getInstance().setLong("SOTPStorageManager", "heartbeatInterval", 500);
        // the app's own SOTP options, pointed at the stand-in by the test IP and port it reads
        NetworkConfigManager.SOTPConfigOption option = NetworkInit.buildSotpConfigOption();
        option.setDevTestConfig(NetTestSupport.sotpAt(server));
        NetworkConfigManager.getInstance().init(option, new HttpConfig.HttpConfigOptions().setDebugMode(true)
                .setUrlPolicy(new DefaultCTHTTPUrlPolicy() {
                    @Override
                    public String getBaseUrl(boolean https) {
                        return server.soaBaseUrl();
                    }
                }));
    }

    @Test
    public void clientIdComesBackOverSotpAndTheIdleConnectionSendsHeartbeats() throws Exception {
        startStack();
        ClientIDRequest ask = new ClientIDRequest();
        ask.deviceID = "sotp-device";
        BusinessRequestEntity entity = BusinessRequestEntity.getInstance();
        // Protocol-buffer encoding, with ClientIDResponse as the target type; the response bean is
        // cast to that type below.
        entity.setProtocolBuffer(true);
        entity.setRequestBean(ask);
        entity.setResponseClass(ClientIDResponse.class);
        final AtomicReference<BusinessResponseEntity> got = new AtomicReference<>();
        final CountDownLatch done = new CountDownLatch(1);
        // The callback may run off the test thread; the AtomicReference and latch hand the
        // response to the test thread.
        SOTPClient.getInstance().sendSOTPRequest(entity, new SOTPClient.SOTPCallback() {
            @Override
            public void onResponse(BusinessResponseEntity response, SOTPClient.SOTPError error) {
                got.set(response);
                done.countDown();
            }
        });
        NetTestSupport.await(done);

        assertNotNull(got.get());
        // The message packs the error info, fail type, error code and the number of frames the
        // server saw, so a failure shows whether the request reached it; "0" is the state expected
        // on success.
        assertEquals("answer: " + got.get().getErrorInfo() + " " + got.get().getFailType() + " " + got.get().getErrorCode() + " sotp frames: " + server.sotpReceived().size(), "0", got.get().getResponseState());
        ClientIDResponse answer = (ClientIDResponse) got.get().getResponseBean();
        // Expects a 20-character id flagged as newly issued.
        assertEquals(20, answer.clientID.length());
        assertTrue(answer.isNew);
        // The last frame received is taken to be this request's.
        SotpGateway.SotpRequest sent = server.sotpReceived().get(server.sotpReceived().size() - 1);
        assertEquals(ClientIDRequest.SERVICE_CODE, sent.serviceCode);

        // Polls for up to 15 seconds, idling the main looper each round in case heartbeat work is
        // posted there; the 50 ms sleeps give background threads time to run.
        long end = System.currentTimeMillis() + 15000;
        while (server.heartbeatsReceived() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("no heartbeat on the idle connection", server.heartbeatsReceived() > 0);
    }

    /** A page's request sent by proxy goes over SOTP (the app-HTTP service) to the SOA operation its url names. */
    @Test
    @Config(application = DriverAppStartTest.StandInApplication.class)
    public void pageRequestsByProxyAreAnsweredOverSotp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Builds the web container on a page URL with the loading view turned off; idling then
        // runs its setup so the web view and its JS interfaces exist.
        ctrip.android.view.h5.view.H5Container container = Robolectric.buildActivity(ctrip.android.view.h5.view.H5Container.class,
                new Intent(app, ctrip.android.view.h5.view.H5Container.class).putExtra("load url", "https://m.app.example/webapp/driver/order.html")
                        .putExtra("show_loading", false)).setup().get();
        ShadowLooper.idleMainLooper();
        ShadowWebView page = shadowOf(container.h5Fragment.mWebView);
        // Frames received before the call are skipped when looking for the app-HTTP service code.
        int before = server.sotpReceived().size();

        ((H5NetworkPlugin) page.getJavascriptInterface("Network_a")).sendRequestByProxy("{\"callback_tagname\":\"proxy\","
                + "\"url\":\"https://m.travel.example/restapi/soa2/12538/json/createclientid\",\"method\":\"POST\","
                + "\"header\":{\"Content-Type\":\"application/json\"},\"body\":\"{\\\"deviceId\\\":\\\"page-device\\\"}\"}");
        // The plugin answers by loading a JS URL that calls __bridge_callback with Base64 JSON.
        // The loop polls up to 1500 times at 20 ms (about 30 s), decoding the last loaded URL each
        // time, and stops when its tagname is "proxy", the callback_tagname sent above.
        org.json.JSONObject callback = null;
        for (int i = 0; i < 1500 && callback == null; i++) {
            ShadowLooper.idleMainLooper();
            String js = page.getLastLoadedUrl();
            // start points just past the opening quote of the call's first argument, and the
            // argument ends at the next quote.
            int start = js == null ? -1 : js.indexOf("__bridge_callback(\"") + "__bridge_callback(\"".length();
            // The argument is Base64 with no line wraps, encoding UTF-8 JSON.
            org.json.JSONObject last = start < 0 ? null : new org.json.JSONObject(new String(Base64.decode(js.substring(start, js.indexOf('"', start)),
                    Base64.NO_WRAP), StandardCharsets.UTF_8));
            // A callback for any other tag is discarded and polling goes on.
            callback = last != null && "proxy".equals(last.getString("tagname")) ? last : null;
            Thread.sleep(20);
        }
        assertNotNull("the page got no answer", callback);
        org.json.JSONObject response = callback.getJSONObject("param");
        // param carries an HTTP-style answer: a 200 status and a JSON body string holding a
        // 20-character clientId.
        assertEquals(200, response.getInt("status"));
        assertEquals(20, JSON.parseObject(response.getString("body")).getString("clientId").length());
        boolean overSotp = false;
        // Only frames after the page's call are scanned; any one carrying the app-HTTP service
        // code shows the request went over SOTP.
        for (SotpGateway.SotpRequest sent : server.sotpReceived().subList(before, server.sotpReceived().size())) {
            overSotp |= CtripAppHttpRequestV2.SERVICE_CODE.equals(sent.serviceCode);
        }
        assertTrue(overSotp);
    }

    /** A body comes in as many reads as the network splits it into; one that ends short is refused. */
    @Test
    public void aResponseBodyIsReadWholeAcrossSegmentsAndACutOneFails() throws Exception {
        byte[] body = "{\"ResponseStatus\":{\"Ack\":\"Success\"}}".getBytes(StandardCharsets.UTF_8);
        // Caps every read at 5 bytes, so the 36-byte body arrives over 8 reads: seven of 5 bytes
        // and one of 1.
        java.io.InputStream segments = new java.io.ByteArrayInputStream(body) {
            @Override
            public synchronized int read(byte[] b, int off, int len) {
                return super.read(b, off, Math.min(len, 5));
            }
        };
        // Passes only if readData keeps reading until the given length (36) is reached rather than
        // returning after the first 5 bytes.
        assertEquals(new String(body, StandardCharsets.UTF_8), new String(CommUtil.readData(segments, body.length, 1024), StandardCharsets.UTF_8));
        try {
            // The stream holds only the first 10 of the 36 bytes; readData is expected to throw a
            // RuntimeException rather than hand back a short array.
            CommUtil.readData(new java.io.ByteArrayInputStream(body, 0, 10), body.length, 1024);
            org.junit.Assert.fail("a body cut short was taken as whole");
        } catch (RuntimeException expected) {
        }
    }
}
