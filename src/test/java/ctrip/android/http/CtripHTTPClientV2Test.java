package ctrip.android.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ctrip.android.network.NetTestSupport;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.MediaType;
import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CtripHTTPClientV2Test {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Fetched once for the whole class, so every test talks to the same server instance and
        // its received-request log keeps growing across tests.
        server = StandInServer.shared();
    }


    @Before
    public void init() {
        // The foundation is set up before HttpConfig.init on every test, so each test starts from
        // a debug-mode config.
        NetTestSupport.initFoundation();
        HttpConfig.init(new HttpConfig.HttpConfigOptions().setDebugMode(true));
    }

    /** Sends and waits; the answer's body is read on the callback's thread. */
    private static Object[] call(java.util.function.Consumer<CtripHTTPCallbackV2> send) throws Exception {
        // Slot 0 receives the body bytes on success and slot 1 the failure; callers test slot 0
        // and print slot 1 when it is null.
        final Object[] result = new Object[2];
        final CountDownLatch done = new CountDownLatch(1);
        send.accept(new CtripHTTPCallbackV2() {
            @Override
            public void onFailure(CtripHttpFailure failure) {
                result[1] = failure;
                done.countDown();
            }

            @Override
            public void onResponse(CtripHttpResponse response) throws IOException {
                // Reading bytes() inside the callback consumes the body, so the caller gets a
                // plain byte array rather than a stream tied to the response.
                result[0] = response.getResponse().body().bytes();
                done.countDown();
            }
        });
        NetTestSupport.await(done);
        return result;
    }

    @Test
    public void postedBytesAreSignedStoredAndReadBack() throws Exception {
        final String url = server.httpBaseUrl() + "files/a.bin";
        final byte[] data = "driver photo bytes".getBytes(StandardCharsets.UTF_8);
        Object[] posted = call(cb -> CtripHTTPClientV2.getInstance().asyncPostWithTimeout(url, data, MediaType.parse("application/octet-stream"),
                cb, 15000, new HashMap<String, String>(), "", false, false, false, true));
        assertNotNull("post failed: " + posted[1], posted[0]);
        // The server's reply text must contain the hex MD5 of exactly the bytes that were posted.
        assertTrue(new String((byte[]) posted[0], StandardCharsets.UTF_8).contains(StandInServer.md5Hex(data)));
        // The newest entry in the server's log is taken to be this post, so no other request may
        // reach the server between the call and this line.
        StandInServer.Received sent = server.received().get(server.received().size() - 1);
        // getOrDefault with "" makes a missing header fail as empty rather than with a
        // NullPointerException.
        assertFalse("the body is not signed", sent.headers.getOrDefault("x-payload-source", "").isEmpty());

        Object[] got = call(cb -> CtripHTTPClientV2.getInstance().asyncGet(url, null, cb));
        assertArrayEquals(data, (byte[]) got[0]);
    }

    @Test
    public void uploadOfAPartOfABufferSendsOnlyThatPart() throws Exception {
        final String url = server.httpBaseUrl() + "files/part.bin";
        final byte[] buffer = "0123456789".getBytes(StandardCharsets.US_ASCII);
        // Offset 2 and length 5 over "0123456789" select the bytes "23456", which are the only
        // bytes the stored file may hold.
        Object[] posted = call(cb -> CtripHTTPClientV2.getInstance().asyncPostWithMediaContent(url, MediaType.parse("image/jpeg"), buffer, 2, 5,
                new HashMap<String, String>(), cb, 15000));
        assertNotNull("upload failed: " + posted[1], posted[0]);
        assertArrayEquals("23456".getBytes(StandardCharsets.US_ASCII), server.file("/files/part.bin"));
    }

    @Test
    public void missingFileFailsWithTheHttpStatus() throws Exception {
        Object[] got = call(cb -> CtripHTTPClientV2.getInstance().asyncGet(server.httpBaseUrl() + "files/none.bin", null, cb));
        CtripHttpFailure failure = (CtripHttpFailure) got[1];
        assertNotNull("a 404 was taken as success", failure);
        assertTrue(failure.getException() instanceof SOAIOExceptionV2);
        // The failure's exception must be an SOAIOExceptionV2 that still carries the HTTP
        // response, so the status code can be read from it.
        assertEquals(404, ((SOAIOExceptionV2) failure.getException()).response.code());
    }
}
