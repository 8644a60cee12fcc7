/*
 * Opens an H5 page the way the running app does, from MainActivity through CtripH5Manager into
 * H5PreRender, then calls the upload plugins the page's WebView exposes. callbacksUntil reads each
 * bridge callback as the WebView evaluates it, stepping the main looper one task at a time. This
 * stepping lets progress callbacks be counted before the final answer overwrites them. Uploaded
 * bytes are checked against what StandInServer stored under the returned URL's path. Video
 * progress is also heard through CtripEventCenter.
 */
package ctrip.business.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bookingcar.ctrip.driver.base.DriverAppStartTest;
import android.bookingcar.ctrip.driver.base.MainActivity;
import android.bookingcar.ctrip.driver.foundation.hybrid.CtripH5Manager;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import ctrip.android.basebusiness.eventbus.CtripEventCenter;
import ctrip.android.view.h5v2.view.H5PreRender;
import ctrip.business.plugin.crn.CRNBaseImagePluginTest;
import ctrip.business.plugin.h5.H5BaseImagePluginV2;
import ctrip.business.videoupload.plugin.H5VideoUploadPluginV2;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.server.StandInServer;

/**
 * With the app started, a web page it opens calls the upload bridges HybridInitV2 hands it: the
 * "Image_a" plugin (a picture as base64, two pictures through CtripFileUploader to the stand-in
 * image service) and the "VideoSplitUpload_a" plugin (a video in blocks to the stand-in video
 * service, the progress heard by the page).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DriverAppStartTest.StandInApplication.class)
public class H5UploadPluginsTest {

    /**
     * The callbacks the page gets after a call, in order, read from the WebView as each
     * main-thread task runs; {@code before} is the script the WebView ran last before the call.
     */
    private static List<JSONObject> callbacksUntil(ShadowWebView web, String before, String tagname) throws Exception {
        List<JSONObject> callbacks = new ArrayList<>();
        // Starts from the script already present before the call, so it is not taken as an answer.
        String last = before;
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            String js = web.getLastEvaluatedJavascript();
            // Compares by reference: a script still unchanged since the last poll is the same
            // object, while each new evaluation is a new string even if its text repeats.
            if (js != null && js != last && js.contains("__bridge_callback(\"")) {
                int start = js.indexOf("__bridge_callback(\"") + "__bridge_callback(\"".length();
                callbacks.add(new JSONObject(new String(Base64.decode(js.substring(start, js.indexOf('"', start)), Base64.NO_WRAP),
                        StandardCharsets.UTF_8)));
                // Returns once the requested tag name arrives; earlier callbacks such as progress
                // are kept in the list in order.
                if (tagname.equals(callbacks.get(callbacks.size() - 1).getString("tagname"))) {
                    return callbacks;
                }
            }
            last = js;
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no " + tagname + " answer within 60 s: " + callbacks);
            }
            // When the looper is idle, the loop sleeps so upload threads can post; otherwise it
            // runs one task, so no evaluated script is overwritten before it is read.
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(20);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
    }

    /** An H5 page opened the way the app opens one, with the plugins HybridInitV2 gives it. */
    private static ShadowWebView openPage() {
        Application app = RuntimeEnvironment.getApplication();
        // A launcher intent for the app's own package, as the home screen would send.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        MainActivity home = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Returns true once it has started the container, whose intent is then taken from the
        // application's started activities.
        assertTrue(CtripH5Manager.openUrlNoAnimation(home, "https://127.0.0.1/webapp/driver/damage.html", "验车"));
        H5PreRender container = Robolectric.buildActivity(H5PreRender.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // Runs the queued tasks so the page loads and its JavaScript interfaces are registered
        // before they are looked up.
        ShadowLooper.idleMainLooper();
        return shadowOf(container.h5Fragment.mWebView);
    }

    @Test
    public void pagesPictureComesBackAsBase64AndTwoPicturesAreUploaded() throws Exception {
        StandInServer server = StandInServer.shared();
        ShadowWebView web = openPage();
        H5BaseImagePluginV2 image = (H5BaseImagePluginV2) web.getJavascriptInterface("Image_a");
        // Two one-colour PNGs whose bytes differ, so each upload can be matched to its own file.
        byte[][] pictures = {CRNBaseImagePluginTest.png(0x0000FF), CRNBaseImagePluginTest.png(0xFFFF00)};
        File first = CRNBaseImagePluginTest.write("damage0.png", pictures[0]);

        String before = web.getLastEvaluatedJavascript();
        image.imageToBase64(new JSONObject().put("callback_tagname", "base64").put("filePath", first.getAbsolutePath()).toString());
        JSONObject base64 = callbacksUntil(web, before, "base64").get(0);
        // The base64 must be exactly the file's bytes, encoded without line breaks.
        assertEquals(Base64.encodeToString(pictures[0], Base64.NO_WRAP), base64.getJSONObject("param").getString("base64"));

        JSONArray images = new JSONArray();
        for (int i = 0; i < pictures.length; i++) {
            // The first entry reuses the file already sent as base64; the second is written only
            // now.
            images.put(new JSONObject().put("channelName", "carrental").put("isPublic", true)
                    .put("imagePath", (i == 0 ? first : CRNBaseImagePluginTest.write("damage1.png", pictures[1])).getAbsolutePath()));
        }
        before = web.getLastEvaluatedJavascript();
        image.uploadImages(new JSONObject().put("callback_tagname", "uploaded").put("images", images).toString());
        List<JSONObject> callbacks = callbacksUntil(web, before, "uploaded");

        // The last callback is the "uploaded" answer; its images array keeps the order of the
        // request.
        JSONArray results = callbacks.get(callbacks.size() - 1).getJSONObject("param").getJSONArray("images");
        assertEquals(2, results.length());
        for (int i = 0; i < 2; i++) {
            JSONObject result = results.getJSONObject(i);
            assertTrue(result.toString(), result.getBoolean("success"));
            assertTrue(result.getString("localPath").endsWith("damage" + i + ".png"));
            // The server must hold byte-for-byte the picture sent, stored under the path of
            // remoteUrl.
            assertArrayEquals(pictures[i], server.file(URI.create(result.getString("remoteUrl")).getPath()));
        }
        // One upload_image progress callback per picture, two in all.
        assertEquals("each picture's progress", 2, callbacks.stream().filter(c -> "upload_image".equals(c.optString("tagname"))).count());
    }

    @Test
    public void pagesVideoIsSentInBlocksWithProgress() throws Exception {
        StandInServer server = StandInServer.shared();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowWebView web = openPage();
        H5VideoUploadPluginV2 upload = (H5VideoUploadPluginV2) web.getJavascriptInterface("VideoSplitUpload_a");
        // 5 × 1,048,576 + 1,234 = 5,244,114 bytes, just over 5 MiB.
        byte[] video = new byte[5 * 1024 * 1024 + 1234];
        // A fixed seed makes the same random content on every run.
        new Random(11).nextBytes(video);
        File file = CRNBaseImagePluginTest.write("check.mp4", video);
        List<JSONObject> progress = new CopyOnWriteArrayList<>();
        // Progress events are collected in a list that accepts adds from any thread while the test
        // reads it.
        CtripEventCenter.getInstance().register(this, "onVideoUploadProgressChange", (tagName, value) -> progress.add(value));

        String before = web.getLastEvaluatedJavascript();
        upload.addVideoUploadTask(new JSONObject().put("callback_tagname", "video").put("bizType", "driver")
                .put("channel", "carrental").put("filePath", file.getAbsolutePath()).toString());
        List<JSONObject> callbacks = callbacksUntil(web, before, "video");

        JSONObject result = callbacks.get(callbacks.size() - 1).getJSONObject("param");
        assertEquals(result.toString(), "Success", result.getString("status"));
        // data is a JSON string inside the answer; its url names where the server stored the
        // joined blocks.
        String url = com.alibaba.fastjson.JSON.parseObject(result.getString("data")).getString("url");
        // All blocks joined must equal the whole file, byte for byte.
        assertArrayEquals(video, server.file(URI.create(url).getPath()));
        assertFalse(progress.isEmpty());
        JSONObject last = progress.get(progress.size() - 1);
        assertEquals("hybrid", last.getString("platform"));
        assertEquals(file.getAbsolutePath(), last.getString("filePath"));
        // The last progress event reports every byte written, equal to the full content length.
        assertEquals(video.length, last.getLong("bytesWritten"));
        assertEquals(video.length, last.getLong("contentLength"));
    }
}
