/*
 * Makes a CtripBaseActivity the current activity, grants storage permissions and writes a random
 * file of one full 5 MiB block plus a short tail. It invokes addVideoUploadTask of the
 * VideoSplitUpload plugin through CRNPluginManager with bizType, channel and filePath in a React
 * Native map, after telling the StandInServer to lose block 2 once. DriverAppStartTest.waitFor
 * blocks until the callback records a call; the test then checks the status, compares the file the
 * server joined with the original bytes, counts the uploadpart requests and reads the last
 * progress event from CtripEventCenter. Progress is kept in a CopyOnWriteArrayList so reads here
 * are not disturbed by adds from other threads.
 */
package ctrip.business.videoupload.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bookingcar.ctrip.driver.base.DriverAppStartTest;

import ctrip.android.basebusiness.activity.CtripBaseActivity;

import com.alibaba.fastjson.JSONObject;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.CallbackImpl;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import ctrip.android.reactnative.CRNTestSupport;
import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.foundation.FoundationContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.util.List;
import java.util.Random;

import stubs.server.StandInServer;

/**
 * A CRN page uploads a video: the plugin the app registers sends it in 5 MiB blocks to the
 * stand-in upload service, which joins them; a block lost on the way is sent again, the page hears
 * the progress and gets the joined file's url.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DriverAppStartTest.StandInApplication.class)
public class CRNVideoUploadPluginTest {
    @Test
    public void videoIsSentInBlocksAndJoinedByTheServer() throws Exception {
        final StandInServer server = StandInServer.shared();

        Activity activity = Robolectric.buildActivity(CtripBaseActivity.class).setup().get();
        FoundationContextHolder.correctCurrentActivity(activity);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // 5 * 1024 * 1024 + 4321 = 5247201 bytes: one full block of 5242880 bytes and one of 4321.
        byte[] video = new byte[5 * 1024 * 1024 + 4321];
        // A fixed seed, 7, gives the same bytes on every run.
        new Random(7).nextBytes(video);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "trip.mp4");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(video);
        }

        // the page listens for progress; the server loses the second block once
        final List<org.json.JSONObject> progress = new java.util.concurrent.CopyOnWriteArrayList<>();
        ctrip.android.basebusiness.eventbus.CtripEventCenter.getInstance().register(this, "onVideoUploadProgressChange",
                (tagName, value) -> progress.add(value));
        // Block 2, the 4321-byte tail, is the one lost once.
        server.store.put("videoupload.losePart", 2);
        CRNTestSupport.init();
        WritableMap params = Arguments.createMap();
        params.putString("bizType", "driver");
        params.putString("channel", "carrental");
        params.putString("filePath", file.getAbsolutePath());
        CallbackImpl callback = new CallbackImpl();
        // invokeCallback returns true when the plugin and method are found.
        assertTrue(CRNPluginManager.get().invokeCallback(activity, "VideoSplitUpload", "addVideoUploadTask", params, callback));
        DriverAppStartTest.waitFor("no answer within 60 s", () -> !callback.calls.isEmpty());

        // The result map is the second argument of the first callback call.
        ReadableMap result = (ReadableMap) callback.calls.get(0).get(1);
        // The whole result is the failure message, so a non-Success answer shows what came back.
        assertEquals(result.toString(), "Success", result.getString("status"));
        String url = JSONObject.parseObject(result.getString("data")).getString("url");
        // The url's path is the key under which the server keeps the joined file.
        assertArrayEquals(video, server.file(URI.create(url).getPath()));
        long blocks = 0;
        for (StandInServer.Received received : server.received()) {
            if (received.path.endsWith("/uploadpart")) {
                blocks++;
            }
        }
        // Two blocks plus one resend of the lost block: 2 + 1 = 3.
        assertEquals("the lost block was not sent again", 3, blocks);
        assertFalse(progress.isEmpty());
        org.json.JSONObject last = progress.get(progress.size() - 1);
        // Both totals equal the full length, 5247201, so the final event covers the whole file.
        assertEquals(video.length, last.getLong("contentLength"));
        assertEquals(video.length, last.getLong("bytesWritten"));
    }
}
