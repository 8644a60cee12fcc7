package ctrip.android.network;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bookingcar.ctrip.driver.foundation.init.NetworkInit;
import android.os.Looper;

import ctrip.android.service.clientinfo.ClientID;
import ctrip.android.service.clientinfo.ClientIDManager;
import ctrip.foundation.sp.SharedPreferenceUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;

import stubs.server.StandInServer;

/** The stack as the app starts it: NetworkInit.init(), pointed at the stand-in by the stored test url. */
@RunWith(RobolectricTestRunner.class)
public class NetworkInitTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.shared();
    }


    @Test
    public void startedStackFetchesServerIpsAndServesSoaRequests() throws Exception {
        NetTestSupport.initFoundation();
        SharedPreferenceUtil.putString("test_soa_base_url", server.soaBaseUrl());
        NetworkInit.init();

        final CountDownLatch done = new CountDownLatch(1);
        ClientIDManager.sendCreateClientID(RuntimeEnvironment.getApplication(), "5114", new ClientIDManager.OnGetClientResult() {
            @Override
            public void onFailed() {
                done.countDown();
            }

            @Override
            public void onSuccess(String clientID) {
                ClientID.saveClientID(clientID);
                done.countDown();
            }
        }, true);
        NetTestSupport.await(done);
        assertTrue("no client id through the started stack", ClientID.isClientIDValid());

        long end = System.currentTimeMillis() + 10000;
        boolean fetched = false;
        while (!fetched && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            for (StandInServer.Received r : server.received()) {
                fetched |= r.path.toLowerCase().contains("getserverip");
            }
            Thread.sleep(50);
        }
        assertTrue("the started stack did not fetch the server IPs", fetched);
    }
}
