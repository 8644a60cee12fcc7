/*
 * Runs UBTMobileAgent against a collector on a loopback ServerSocket named in the IP_LIST setting,
 * with the HTTP fallback sent to StandInServer through NetTestSupport's proxy. startCollector and
 * payloadsOf read each packet the way the client frames it: an int type, an int length, then
 * AES-encrypted gzip of a MobData whose payloads are collected. The first test checks that a page
 * view, trace, metric and action all arrive with their metadata; the second refuses the first
 * delivery, then accepts, and checks the retry count in the payload's agent entries.
 * UBTStartedAppTest reuses payloadsOf.
 */
package com.ctrip.ubt.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ctrip.ubt.mobile.common.DispatcherContext;
import com.ctrip.ubt.mobile.util.AESCipherUtil;
import com.ctrip.ubt.protobuf.MapFieldEntry;
import com.ctrip.ubt.protobuf.MobData;
import com.ctrip.ubt.protobuf.Payload;

import ctrip.android.network.NetTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.GZIPInputStream;

import stubs.server.StandInServer;

/**
 * Job 1: events go through the SQLite queue and the TCP sender to a collector on loopback, which
 * reads each packet with the client's own framing, AES and gzip, and answers as the collector does.
 */
@RunWith(RobolectricTestRunner.class)
public class UBTMobileAgentTest {
    /**
     * The default selector is captured when the test instance is created, before
     * proxyExampleHostsTo replaces it, and restored after each test so later tests see the
     * platform's proxies.
     */
    private final ProxySelector platformProxies = ProxySelector.getDefault();

    @After
    public void restore() {
        ProxySelector.setDefault(platformProxies);
    }


    /**
     * A one-connection-at-a-time collector: frame [type][length][data], answer [version][length][MobData].
     * While answering is off it reads the packet, keeps it in refused and closes the connection unanswered.
     */
    private static Thread startCollector(final ServerSocket server, final List<Payload> received,
                                         final List<Payload> refused, final AtomicBoolean answering) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Connections are handled one after another until the socket closes; accept then
                // throws, the catch swallows it, and the loop ends.
                while (!server.isClosed()) {
                    try (Socket socket = server.accept()) {
                        DataInputStream in = new DataInputStream(socket.getInputStream());
                        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                        while (true) {
                            // Any type other than 3 ends this connection; at end of stream readInt
                            // throws, which closes it as well.
                            if (in.readInt() != 3) break;
                            List<Payload> payloads = payloadsOf(in);
                            if (server.isClosed()) break; // this collector has stopped: the sender must reconnect
                            if (!answering.get()) {
                                // A refused packet is read in full but never answered, so the
                                // sender sees the connection close without a reply.
                                refused.addAll(payloads);
                                break;
                            }
                            received.addAll(payloads);
                            // The answer is only a header holding the peer's IP, written as the
                            // int 1, then its length, then the encoded MobData.
                            byte[] answer = new MobData.Builder().header(new MobData.Header.Builder()
                                    .clientIp(socket.getInetAddress().getHostAddress()).build()).build().encode();
                            out.writeInt(1);
                            out.writeInt(answer.length);
                            out.write(answer);
                            out.flush();
                        }
                    } catch (Exception e) {
                        // connection closed; wait for the next one
                    }
                }
            }
        });
        // As a daemon, a collector blocked in accept or read never keeps the JVM alive after the
        // tests end.
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    /** The payloads of one packet, after its type: [length][AES of the gzipped MobData]. */
    static List<Payload> payloadsOf(DataInputStream in) throws Exception {
        // The length prefix sizes the buffer, and readFully waits for exactly that many bytes, so
        // a packet split across TCP segments is still read whole.
        byte[] data = new byte[in.readInt()];
        in.readFully(data);
        GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(AESCipherUtil.decrypt(data)));
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // The gzip stream is drained in 4096-byte chunks until read reports end of stream.
        for (int n; (n = gzip.read(buffer)) > 0; ) plain.write(buffer, 0, n);
        // The whole inflated buffer is decoded at once; a corrupt packet throws, which the
        // collector's catch turns into a closed connection.
        return MobData.ADAPTER.decode(plain.toByteArray()).payloads;
    }

    /**
     * Returns the first value whose key matches, or null when the key is absent.
     */
    private static String extra(List<MapFieldEntry> entries, String key) {
        for (MapFieldEntry entry : entries) {
            if (key.equals(entry.key)) return entry.value;
        }
        return null;
    }

    @Test
    public void eventsAreQueuedAndDeliveredToCollector() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<Payload> received = new CopyOnWriteArrayList<Payload>();
        ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        // Received and refused are the same list and answering is always true here, so every
        // packet is answered and kept.
        startCollector(server, received, received, new AtomicBoolean(true));
        // The collector list and host the sender reads from the UBT settings.
        DispatcherContext.getInstance().initUBTContext(app);
        DispatcherContext.getInstance().updateConfig("IP_LIST", "127.0.0.1:" + server.getLocalPort());
        DispatcherContext.getInstance().updateConfig("TCP_HOST", "localhost");
        // the HTTP sender it falls back to goes to this machine's stand-in
        DispatcherContext.getInstance().updateConfig("DISPATCH_URL", StandInServer.shared().httpBaseUrl() + "bf.gif");
        NetTestSupport.proxyExampleHostsTo(StandInServer.shared());

        UBTMobileAgent agent = UBTMobileAgent.getInstance();
        agent.init(app, "5188", "client-1", true, Environment.PRD);
        agent.startPageView("ubt_test_page");
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("orderId", "42");
        agent.trace("ubt_test_trace", data);
        agent.sendMetric("ubt_test_metric", 3.5, new HashMap<String, String>());
        agent.sendEvent("click", "ubt_test_button", "ubt_test", new HashMap<String, Object>());

        Payload pv = null, trace = null, metric = null, action = null;
        long deadline = System.currentTimeMillis() + 30000;
        // Delivery is asynchronous, so the list is rescanned every 200 ms for up to 30 seconds
        // until one payload of each kind is seen; a later match overwrites an earlier one.
        while ((pv == null || trace == null || metric == null || action == null) && System.currentTimeMillis() < deadline) {
            Thread.sleep(200);
            for (Payload p : received) {
                if (p.pv != null && "ubt_test_page".equals(p.pv.page)) pv = p;
                if (p.trace != null && "ubt_test_trace".equals(p.trace.trace_code)) trace = p;
                if (p.metric != null && "ubt_test_metric".equals(p.metric.metric_name)) metric = p;
                if (p.action != null && "ubt_test_button".equals(p.action.target)) action = p;
            }
        }
        // Closing the socket ends the collector's accept loop once the assertions no longer need
        // it.
        server.close();

        assertTrue("page view delivered", pv != null);
        assertTrue("trace delivered", trace != null);
        assertTrue("metric delivered", metric != null);
        assertTrue("action delivered", action != null);
        assertEquals("5188", pv.payload_meta.appid);
        assertEquals("client-1", trace.payload_meta.cid);
        assertEquals(agent.getVid(), trace.payload_meta.vid);
        // The trace's map data travels as JSON under the ubt-json extra, so the pair is checked as
        // a text fragment.
        assertTrue(extra(trace.trace.extra_data, "ubt-json").contains("\"orderId\":\"42\""));
        assertEquals(3.5, metric.metric.metric_value, 0.0001);
        assertTrue(pv.pv.sid > 0);
    }

    /**
     * Returns the first trace payload with the given code, or null.
     */
    private static Payload findTrace(List<Payload> payloads, String code) {
        for (Payload p : payloads) {
            if (p.trace != null && code.equals(p.trace.trace_code)) return p;
        }
        return null;
    }

    @Test
    public void unansweredSendIsKeptAndRetried() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<Payload> received = new CopyOnWriteArrayList<Payload>();
        List<Payload> refused = new CopyOnWriteArrayList<Payload>();
        // The collector starts out refusing, so the first delivery fails and the agent has to keep
        // the trace for a later attempt.
        AtomicBoolean answering = new AtomicBoolean(false);
        ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        startCollector(server, received, refused, answering);
        DispatcherContext.getInstance().initUBTContext(app);
        DispatcherContext.getInstance().updateConfig("IP_LIST", "127.0.0.1:" + server.getLocalPort());
        DispatcherContext.getInstance().updateConfig("TCP_HOST", "localhost");
        // the HTTP sender it falls back to goes to this machine's stand-in
        DispatcherContext.getInstance().updateConfig("DISPATCH_URL", StandInServer.shared().httpBaseUrl() + "bf.gif");
        NetTestSupport.proxyExampleHostsTo(StandInServer.shared());

        UBTMobileAgent agent = UBTMobileAgent.getInstance();
        agent.init(app, "5188", "client-1", true, Environment.PRD);
        agent.trace("ubt_retry_trace", "first try");
        long deadline = System.currentTimeMillis() + 30000;
        while (findTrace(refused, "ubt_retry_trace") == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
        }
        assertTrue("the trace was sent once", findTrace(refused, "ubt_retry_trace") != null);
        // retry_times is 0 on the first attempt; trace is called only once, so a delivery later
        // carrying at least 1 shows the same trace was resent.
        assertEquals("0", extra(findTrace(refused, "ubt_retry_trace").payload_meta.agent, "retry_times"));

        // the collector answers again: the kept trace goes out with its failed tries counted
        answering.set(true);
        deadline = System.currentTimeMillis() + 30000;
        while (findTrace(received, "ubt_retry_trace") == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
        }
        server.close();
        Payload retried = findTrace(received, "ubt_retry_trace");
        assertTrue("the trace was delivered later", retried != null);
        assertTrue(Integer.parseInt(extra(retried.payload_meta.agent, "retry_times")) >= 1);
    }
}
