/*
 * Starts the network stack the way the app does and checks that it fetches the server IP list from
 * the StandInServer. The stored test SOA URL must be in place before NetworkInit.init() runs. The
 * SOTP test config is set right after init. The test then polls the server's received requests
 * until one matches or 10 s pass.
 */
package ctrip.android.network;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bookingcar.ctrip.driver.foundation.init.NetworkInit;
import android.os.Looper;

import ctrip.business.comm.CommConfig;
import ctrip.foundation.sp.SharedPreferenceUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubs.server.StandInServer;

/** The stack as the app starts it: NetworkInit.init(), pointed at the stand-in by the stored test url. */
@RunWith(RobolectricTestRunner.class)
public class NetworkInitTest {
    /**
     * Shared for the class; the same process-wide server other tests use, so its request log
     * already holds their traffic.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.shared();
    }


    @Test
    public void startedStackFetchesTheServerIps() throws Exception {
        NetTestSupport.initFoundation();
        // Written before NetworkInit.init() so that init reads the server's SOA URL.
        SharedPreferenceUtil.putString("test_soa_base_url", server.soaBaseUrl());
        // Counts earlier requests so only those sent after init are checked.
        int before = server.received().size();
        NetworkInit.init();
        // its SOTP connections go to the test address a test build reads: the stand-in's gateway
        CommConfig.getInstance().setSotpTestConfig(NetTestSupport.sotpAt(server));

        long end = System.currentTimeMillis() + 10000;
        boolean fetched = false;
        // Idles the main looper, then scans new requests for "getserverip" in any letter case,
        // sleeping 50 ms between rounds for up to 10 s.
        while (!fetched && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            List<StandInServer.Received> sent = server.received();
            for (StandInServer.Received r : sent.subList(before, sent.size())) {
                fetched |= r.path.toLowerCase().contains("getserverip");
            }
            Thread.sleep(50);
        }
        assertTrue("the started stack did not fetch the server IPs", fetched);
    }
}
