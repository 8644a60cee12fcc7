/*
 * Checks two remote settings fetched from the shared StandInServer: mobile config by category, and
 * A/B experiment assignment. Before each test, the HTTP base URL is pointed at the server's SOA
 * address. Each test seeds a named map in server.store through state, fires the request, and
 * blocks on a latch through NetTestSupport.await before reading the cached result from the
 * manager.
 */
package ctrip.android.service.mobileconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ctrip.android.http.HttpConfig;
import ctrip.android.httpv2.params.DefaultCTHTTPUrlPolicy;
import ctrip.android.network.NetTestSupport;
import ctrip.android.service.abtest.CtripABTestingManager;
import ctrip.android.service.clientinfo.ClientID;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The same shared server instance as in other test classes, so values stored in
        // server.store can outlive a single test.
        server = StandInServer.shared();
    }


    @Before
    public void init() {
        NetTestSupport.initFoundation();
        // With this policy, all SOA requests after init go to the server.
        HttpConfig.init(new HttpConfig.HttpConfigOptions().setDebugMode(true)
                .setUrlPolicy(new DefaultCTHTTPUrlPolicy() {
                    @Override
                    public String getBaseUrl(boolean https) {
                        return server.soaBaseUrl();
                    }
                }));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> state(String name) {
        // The first use of a name makes an empty concurrent map, so values put here are the ones
        // the server answers with.
        return (Map<String, Object>) server.store.computeIfAbsent(name, k -> new java.util.concurrent.ConcurrentHashMap<String, Object>());
    }

    @Test
    public void fetchedConfigIsStoredAndAnsweredByCategory() throws Exception {
        // The category's value is a JSON string; after the fetch, configJSON() parses it, so
        // ENABLE_HTTP3 must read as true.
        state("mobileConfig").put("Network_HTTP3", "{\"ENABLE_HTTP3\":true,\"SOA_LIST\":[\"12538\"]}");
        final boolean[] ok = new boolean[1];
        final CountDownLatch done = new CountDownLatch(1);
        // The latch is released on success or failure, and ok keeps which one happened.
        CtripMobileConfigManager.sendGetMobileConfigs(success -> {
            ok[0] = success;
            done.countDown();
        });
        NetTestSupport.await(done);

        assertTrue(ok[0]);
        CtripMobileConfigManager.CtripMobileConfigModel model = CtripMobileConfigManager.getMobileConfigModelByCategory("Network_HTTP3");
        assertNotNull(model);
        assertTrue(model.configJSON().optBoolean("ENABLE_HTTP3"));
    }

    @Test
    public void experimentVersionFollowsTheClientId() throws Exception {
        // The client id must be saved before the request, since the version assigned depends on
        // it.
        ClientID.saveClientID("32001000000000000042");
        state("abExperiments").put("driver_home_v2", "A,B,C");
        final CountDownLatch done = new CountDownLatch(1);
        // The callback is added before the request is sent, so a fast answer cannot be missed.
        CtripABTestingManager.getInstance().addABTestResultCallback(done::countDown);
        CtripABTestingManager.getInstance().sendGetABTestModels();
        NetTestSupport.await(done);

        CtripABTestingManager.CtripABTestResultModel result = CtripABTestingManager.getInstance().getABTestResultModelByExpCode("driver_home_v2", null);
        assertNotNull(result);
        String[] versions = {"A", "B", "C"};
        // The expected version is versions[floorMod(hashCode of clientId + expCode, 3)]. floorMod
        // keeps the index in 0..2 for negative hashes: a hash of -7 gives 2, where % would give
        // -1.
        assertEquals(versions[Math.floorMod(("32001000000000000042" + "driver_home_v2").hashCode(), 3)], result.expVersion);
        assertTrue(Arrays.asList(versions).contains(result.expVersion));
    }
}
