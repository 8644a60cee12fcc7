/*
 * Exercises UBT inside the app started through DriverAppStartTest.StandInApplication, reading what
 * reaches StandInServer from the ubtBatches list in its store. Each test records the list's size
 * first and inspects only entries added after it, because the server and its store are shared by
 * the whole JVM. One test counts POST batches and then, with USE_HTTP_POST off, a GET request; the
 * other decodes POST bodies with UBTMobileAgentTest.payloadsOf to find a page view carrying the
 * current ClientID.
 */
package com.ctrip.ubt.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bookingcar.ctrip.driver.base.DriverAppStartTest;

import com.ctrip.ubt.mobile.common.DispatcherContext;
import com.ctrip.ubt.protobuf.Payload;

import ctrip.android.service.clientinfo.ClientID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.server.StandInServer;

/**
 * UBT in the started app, in a class (and so a JVM) of its own: the start leaves UBT's singletons behind
 * (the collector addresses it loaded, its settings), and in UBTMobileAgentTest's JVM they sent that
 * class's events past its own collector.
 */
@RunWith(RobolectricTestRunner.class)
public class UBTStartedAppTest {
    /**
     * In the started app the collector keeps every batch UBT posts, and, with the TCP channel chosen
     * (the collector's setting USE_HTTP_POST off), the report of its failed connects on the GET channel.
     */
    @Test
    @Config(application = DriverAppStartTest.StandInApplication.class)
    @SuppressWarnings("unchecked")
    public void theStartedAppsBatchesAndErrorReportsAreAllKept() throws Exception {
        StandInServer server = StandInServer.shared();
        // computeIfAbsent creates the list if no request has yet, so the test holds the same list
        // later requests are appended to; the unchecked cast relies on this key holding that type.
        List<StandInServer.Received> batches = (List<StandInServer.Received>) server.store.computeIfAbsent("ubtBatches",
                k -> new CopyOnWriteArrayList<StandInServer.Received>());
        int before = batches.size();
        UBTMobileAgent.getInstance().trace("ubt_start_trace", "started");
        UBTMobileAgent.getInstance().trace("ubt_start_trace_2", "started again");
        long deadline = System.currentTimeMillis() + 60000;
        // A fresh trace each round gives the sender new work while waiting up to 60 seconds for
        // two POSTs after the recorded size.
        while (countOf(batches, before, "POST") < 2 && System.currentTimeMillis() < deadline) {
            UBTMobileAgent.getInstance().trace("ubt_start_trace_3", "and again");
            Thread.sleep(500);
        }
        assertTrue(countOf(batches, before, "POST") >= 2);

        // With the setting off, the wait below looks for a GET among the new entries instead of
        // more POSTs.
        DispatcherContext.getInstance().updateConfig("USE_HTTP_POST", "0");
        UBTMobileAgent.getInstance().trace("ubt_tcp_trace", "over tcp");
        deadline = System.currentTimeMillis() + 60000;
        while (countOf(batches, before, "GET") == 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(200);
        }
        assertTrue(countOf(batches, before, "GET") > 0);
    }

    /** A page view logged once the start's client id has come carries that id, not the placeholder UBT started with. */
    @Test
    @Config(application = DriverAppStartTest.StandInApplication.class)
    @SuppressWarnings("unchecked")
    public void theStartedAppsPageViewCarriesTheClientIdTheServerGave() throws Exception {
        // The page view is logged only once the client id is valid, so the cid compared below is
        // the one the start obtained.
        DriverAppStartTest.waitFor("no client id", ClientID::isClientIDValid);
        List<StandInServer.Received> batches = (List<StandInServer.Received>) StandInServer.shared().store.computeIfAbsent(
                "ubtBatches", k -> new CopyOnWriteArrayList<StandInServer.Received>());
        int before = batches.size();
        Payload pv = null;
        for (long deadline = System.currentTimeMillis() + 60000; pv == null && System.currentTimeMillis() < deadline; ) {
            UBTMobileAgent.getInstance().startPageView("driver_start_page");
            Thread.sleep(500);
            // Each round decodes every batch since the recorded size again, so a page view sent in
            // an earlier round is still found.
            for (StandInServer.Received batch : batches.subList(before, batches.size())) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(batch.body));
                // Only POST bodies whose first int is 3 are decoded; other batches yield an empty
                // list and are skipped.
                for (Payload p : "POST".equals(batch.method) && in.readInt() == 3 ? UBTMobileAgentTest.payloadsOf(in) : new java.util.ArrayList<Payload>()) {
                    // A match replaces pv, and a non-matching payload keeps the one already found.
                    pv = p.pv != null && "driver_start_page".equals(p.pv.page) ? p : pv;
                }
            }
        }
        assertTrue("no page view reached the collector", pv != null);
        assertEquals(ClientID.getClientID(), pv.payload_meta.cid);
    }

    private static int countOf(List<StandInServer.Received> batches, int from, String method) {
        int n = 0;
        // Counts entries of the given method from index from onward; with from equal to the
        // current size the count is 0.
        for (StandInServer.Received batch : batches.subList(from, batches.size())) {
            n += method.equals(batch.method) ? 1 : 0;
        }
        return n;
    }
}
