/*
 * Connects the SDK, records every status its connection listeners receive, and then has the chat
 * server drop the user. The test waits for status 3, sends a connectivity-change broadcast, and
 * then waits for status 2, the server showing the user online, and the connection reporting
 * connected. SOA traffic is redirected with interceptSoaTo, and the after-hook clears that static
 * interceptor. Setup reuses IMChatJobsTest.initSdk, so it waits for SDK init before connecting.
 */
package ctrip.android.imlib.nodb.sdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import ctrip.android.httpv2.CTHTTPClient;
import ctrip.android.imlib.nodb.sdk.IMSDK;
import ctrip.android.imlib.nodb.sdk.callback.IMResultCallBack;
import ctrip.android.imlib.nodb.sdk.socket.IMConnectionService;
import ctrip.android.imlib.nodb.sdk.IMChatJobsTest;
import ctrip.android.network.NetTestSupport;
import stubs.server.ChatServer;
import stubs.server.StandInServer;

/**
 * The chat service bound by IMConnectManager keeps the connection: a lost connection is reported
 * to the listeners as disconnected (3), and after a network change broadcast the connection comes
 * back (2) and the chat server sees the user online again.
 */
@RunWith(RobolectricTestRunner.class)
public class IMConnectManagerTest {

    private static final String ME = "driver01";

    @After
    public void restore() {
        CTHTTPClient.setInterceptor(null);
    }

    @Test
    public void lostConnectionIsReportedAndComesBackAfterANetworkChange() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServer server = StandInServer.shared();
        ChatServer chat = ChatServer.register(server);
        chat.registerAccount(ME, "token-" + ME);
        NetTestSupport.initFoundation();
        NetTestSupport.interceptSoaTo(server);
        IMChatJobsTest.initSdk(app, chat, ME);

        IMConnectionService connection = IMSDK.getService(IMConnectionService.class);
        // A CopyOnWriteArrayList because the SDK adds statuses from its own threads while waitFor
        // reads the list on the test thread.
        List<Integer> statuses = new CopyOnWriteArrayList<>();
        connection.addConnectionListener(statuses::add);
        AtomicReference<IMResultCallBack.ErrorCode> connected = new AtomicReference<>();
        connection.connect(false, (code, result, e) -> connected.set(code));
        waitFor(() -> connected.get() != null);
        assertEquals(IMResultCallBack.ErrorCode.SUCCESS, connected.get());
        assertTrue(chat.isOnline(ME));

        // the connection is lost: the listeners are told
        statuses.clear();
        // The server closes the user's session from its side, and the client notices the loss on
        // its own.
        chat.drop(ME);
        waitFor(() -> statuses.contains(3));

        // the network comes back: the SDK reconnects (2 is heard on connect and the server binds the
        // user before the client has read the bind's answer, so the login is awaited too)
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // All three conditions must hold together, because status 2 alone can arrive before the
        // login has completed.
        waitFor(() -> statuses.contains(2) && chat.isOnline(ME) && connection.isConnected());
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls with a 30 s deadline, running pending main-looper tasks and then sleeping 20 ms on
        // each round.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("not done within 30 s");
            }
        }
    }
}
