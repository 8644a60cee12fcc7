package ctrip.business.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.bookingcar.ctrip.driver.foundation.init.NetworkInit;

import ctrip.android.http.HttpConfig;
import ctrip.android.httpv2.params.DefaultCTHTTPUrlPolicy;
import ctrip.android.network.NetTestSupport;
import ctrip.android.network.NetworkConfigManager;
import ctrip.business.BusinessRequestEntity;
import ctrip.business.BusinessResponseEntity;
import ctrip.business.model.ClientIDRequest;
import ctrip.business.model.ClientIDResponse;
import ctrip.foundation.storage.CTKVStorage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import stubs.server.SotpGateway;
import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SOTPClientTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.shared();
    }


    private static void startStack() {
        NetTestSupport.initFoundation();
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
        entity.setProtocolBuffer(true);
        entity.setRequestBean(ask);
        entity.setResponseClass(ClientIDResponse.class);
        final AtomicReference<BusinessResponseEntity> got = new AtomicReference<>();
        final CountDownLatch done = new CountDownLatch(1);
        SOTPClient.getInstance().sendSOTPRequest(entity, new SOTPClient.SOTPCallback() {
            @Override
            public void onResponse(BusinessResponseEntity response, SOTPClient.SOTPError error) {
                got.set(response);
                done.countDown();
            }
        });
        NetTestSupport.await(done);

        assertNotNull(got.get());
        assertEquals("answer: " + got.get().getErrorInfo() + " " + got.get().getFailType() + " " + got.get().getErrorCode() + " sotp frames: " + server.sotpReceived().size(), "0", got.get().getResponseState());
        ClientIDResponse answer = (ClientIDResponse) got.get().getResponseBean();
        assertEquals(20, answer.clientID.length());
        assertTrue(answer.isNew);
        SotpGateway.SotpRequest sent = server.sotpReceived().get(server.sotpReceived().size() - 1);
        assertEquals(ClientIDRequest.SERVICE_CODE, sent.serviceCode);

        long end = System.currentTimeMillis() + 15000;
        while (server.heartbeatsReceived() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("no heartbeat on the idle connection", server.heartbeatsReceived() > 0);
    }
}
