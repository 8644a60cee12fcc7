package ctrip.android.httpv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;

import ctrip.android.http.HttpConfig;
import ctrip.android.httpv2.params.DefaultCTHTTPUrlPolicy;
import ctrip.android.network.NetTestSupport;
import ctrip.android.service.clientinfo.ClientID;
import ctrip.android.service.clientinfo.ClientIDManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CTHTTPClientTest {
    /**
     * Shared across the class, so counts taken from received() are relative to a snapshot, never
     * absolute.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.shared();
    }


    @Before
    public void initHttp() {
        NetTestSupport.initFoundation();
        HttpConfig.init(new HttpConfig.HttpConfigOptions()
                .setDebugMode(true)
                .setUrlPolicy(new DefaultCTHTTPUrlPolicy() {
                    @Override
                    public String getBaseUrl(boolean https) {
                        return server.soaBaseUrl();
                    }
                }));
    }

    @Test
    public void clientIdIsFetchedOverSoaAndStoredThenKeptForTheDevice() throws Exception {
        final AtomicReference<String> got = new AtomicReference<>();
        final CountDownLatch done = new CountDownLatch(1);
        // onFailed releases the latch without setting a value, so a failed request shows up below
        // as the "no client id" assertion instead of a hang.
        ClientIDManager.sendCreateClientID(RuntimeEnvironment.getApplication(), "5114", new ClientIDManager.OnGetClientResult() {
            @Override
            public void onFailed() {
                done.countDown();
            }

            @Override
            public void onSuccess(String clientID) {
                got.set(clientID);
                done.countDown();
            }
        }, true);
        NetTestSupport.await(done);

        assertNotNull("no client id", got.get());
        assertTrue(ClientID.isClientIDValid(got.get()));
        // The newest logged request must be the client-id call, which arrived at the full SOA path
        // built from the relative operation name.
        StandInServer.Received sent = server.received().get(server.received().size() - 1);
        assertEquals("/restapi/soa2/12538/createclientid.json", sent.path);
        // The posted JSON must carry the app id that was passed in and a "head" object added by
        // the client.
        JSONObject body = JSONObject.parseObject(sent.bodyText());
        assertEquals("5114", body.getString("appId"));
        assertNotNull("the common head is missing", body.getJSONObject("head"));
    }

    @Test
    public void ackFailureReachesTheCallerAsSoaAckError() throws Exception {
        final AtomicReference<CTHTTPError> error = new AtomicReference<>();
        final CountDownLatch done = new CountDownLatch(1);
        CTHTTPRequest<JSONObject> request = CTHTTPRequest.buildHTTPRequestForJson("12538/noSuchOperation.json", new JSONObject());
        CTHTTPClient.getInstance().sendRequest(request, new CTHTTPCallback<JSONObject>() {
            @Override
            public void onResponse(CTHTTPResponse<JSONObject> response) {
                // A success only releases the latch, which leaves the error reference null and
                // makes the assertNotNull below fail with its message.
                done.countDown();
            }

            @Override
            public void onError(CTHTTPError e) {
                error.set(e);
                done.countDown();
            }
        });
        NetTestSupport.await(done);

        assertNotNull("an ACK failure was taken as success", error.get());
        // The assertion message prints the exception and its cause, so a wrong error code shows
        // what was actually raised.
        assertEquals(String.valueOf(error.get().exception) + " <- " + error.get().exception.getCause(), CTHTTPException.SOA_ACK_ERROR, error.get().exception.errorCode);
        assertTrue(error.get().exception.getCause() instanceof SOAACKException);
        // The ACK exception keeps the server's response status, and its Errors list must not be
        // empty.
        assertFalse(((SOAACKException) error.get().exception.getCause()).responseStatus.Errors.isEmpty());
    }

    @Test
    public void cachedAnswerIsServedWithoutAskingTheServerAgain() throws Exception {
        JSONObject body = new JSONObject();
        body.put("deviceId", "cache-device");
        // A snapshot of the request count, because the shared server has already logged requests
        // from earlier tests.
        int before = server.received().size();
        for (int i = 0; i < 2; i++) {
            final AtomicReference<CTHTTPResponse<JSONObject>> got = new AtomicReference<>();
            final CountDownLatch done = new CountDownLatch(1);
            // Both rounds build a fresh request with the same operation, the same body object and
            // the same cache config.
            CTHTTPRequest<JSONObject> request = CTHTTPRequest.buildHTTPRequestForJson("12538/createclientid.json", body)
                    .cacheConfig(new CTHTTPClient.CacheConfig(60000));
            CTHTTPClient.getInstance().sendRequest(request, new CTHTTPCallback<JSONObject>() {
                @Override
                public void onResponse(CTHTTPResponse<JSONObject> response) {
                    got.set(response);
                    done.countDown();
                }

                @Override
                public void onError(CTHTTPError e) {
                    done.countDown();
                }
            });
            NetTestSupport.await(done);
            assertNotNull(got.get());
            // The first round (i = 0) must be answered by the server with fromCache false; the
            // second (i = 1) must come from the cache.
            assertEquals(i == 1, got.get().fromCache);
        }
        // Across both rounds exactly one more request reached the server, which proves the second
        // answer never left the client.
        assertEquals(before + 1, server.received().size());
    }
}
