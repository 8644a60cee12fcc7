/*
 * Checks the album bridges end to end. The web test registers the containers' plugins as the app
 * does, opens the same page in the v1 and v2 H5Container, and, for each, calls the "Photo_a"
 * bridge by reflection. It then taps through the opened PicSelectActivity with AlbumDevice and
 * reads the answer from the WebView with bridgeCallback. The Flutter test calls
 * FlutterAlbumPlugin.invokeMethod directly, collects the answers in Result, and checks that an
 * unknown method is answered with notImplemented. AlbumDevice.init must run before pictures and
 * videos are added.
 */
package ctrip.business.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bookingcar.ctrip.driver.base.DriverAppStartTest;
import android.bookingcar.ctrip.driver.foundation.init.HybridInit;
import android.bookingcar.ctrip.driver.foundation.init.HybridInitV2;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.commoncomponent.R;
import ctrip.android.view.h5v2.view.H5Container;
import ctrip.business.pic.album.AlbumDevice;
import ctrip.business.pic.album.core.AlbumConfig;
import ctrip.business.pic.album.ui.PicSelectActivity;
import ctrip.business.plugin.flutter.FlutterAlbumPlugin;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The album from web pages in both containers (their "Photo_a" bridges) and from a Flutter page
 * (the "Photo" plugin): the pictures or the video picked come back to the page that asked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DriverAppStartTest.StandInApplication.class)
public class AlbumPluginsTest {

    /** The answer of the callback the page gets with this tag name: v2 evaluates it in the WebView, v1 loads it as a URL. */
    private static JSONObject bridgeCallback(ShadowWebView web, String tagname) throws Exception {
        JSONObject[] callback = new JSONObject[1];
        AlbumDevice.waitFor(() -> {
            // Joins both sources so one search covers v2's evaluated script and v1's loaded URL; a
            // missing one appears as the text "null".
            String js = web.getLastEvaluatedJavascript() + " " + web.getLastLoadedUrl();
            // If the marker is absent, indexOf gives -1 and the substring below fails or yields
            // garbage; the catch then keeps polling.
            int start = js.indexOf("__bridge_callback(\"") + "__bridge_callback(\"".length();
            try {
                // The quoted argument is base64 of UTF-8 JSON, decoded without line wrapping.
                callback[0] = new JSONObject(new String(Base64.decode(js.substring(start, js.indexOf('"', start)), Base64.NO_WRAP),
                        StandardCharsets.UTF_8));
            } catch (Exception notYet) {
                return false;
            }
            // Callbacks with another tag name are skipped, so an earlier answer on the same
            // WebView is never taken for this one.
            return tagname.equals(callback[0].optString("tagname"));
        });
        return callback[0].getJSONObject("param");
    }

    @Test
    public void webPagesOfBothContainersPickPicturesAndAVideoThroughTheirPhotoBridge() throws Exception {
        AlbumDevice.init();
        AlbumDevice.addPicture("IMG_1.jpg", 1, 320, 240);
        AlbumDevice.addPicture("IMG_2.jpg", 2, 240, 320);
        // The returned path is what the video callback must report as videoPath.
        String clip = AlbumDevice.addVideo("VID_1.mp4", 3, 12000);
        // the containers' plugins as the app's start registers them
        HybridInit.initHybrid();
        HybridInitV2.initHybridV2();
        Intent intent = new Intent().putExtra("load url", "https://m.app.example/webapp/driver/receipt.html").putExtra("show_loading", false);
        ctrip.android.view.h5.view.H5Container v1 = Robolectric.buildActivity(ctrip.android.view.h5.view.H5Container.class,
                new Intent(intent).setClass(RuntimeEnvironment.getApplication(), ctrip.android.view.h5.view.H5Container.class)).setup().get();
        H5Container v2 = Robolectric.buildActivity(H5Container.class,
                new Intent(intent).setClass(RuntimeEnvironment.getApplication(), H5Container.class)).setup().get();
        // Runs the pending main-looper tasks so both pages load and their JavaScript interfaces
        // are registered.
        shadowOf(Looper.getMainLooper()).idle();

        // Pairs each container with the shadow of its WebView so the same steps run unchanged for
        // v1 and v2.
        for (Object[] page : new Object[][]{{v1, shadowOf(v1.h5Fragment.mWebView)}, {v2, shadowOf(v2.h5Fragment.mWebView)}}) {
            Activity container = (Activity) page[0];
            ShadowWebView web = (ShadowWebView) page[1];
            // the page calls Photo_a.selectImage(...) and the others by their names
            Object bridge = web.getJavascriptInterface("Photo_a");
            // The bridge object's class is not named here, so its methods are called by reflection
            // with the page's JSON argument.
            bridge.getClass().getMethod("selectImage", String.class).invoke(bridge, "{\"callback_tagname\":\"picked\",\"maxSelectableCount\":3}");
            PicSelectActivity picker = AlbumDevice.openAlbum(container, 3);
            AlbumDevice.tapCell(picker, 1, R.id.pic_select_pic_unselect_imageview);
            AlbumDevice.tapCell(picker, 2, R.id.pic_select_pic_unselect_imageview);
            AlbumDevice.tap(picker.findViewById(R.id.pic_select_next));
            JSONArray photos = bridgeCallback(web, "picked").getJSONObject("images").getJSONArray("photoList");
            assertEquals(2, photos.length());
            for (int i = 0; i < 2; i++) {
                byte[] jpeg = Base64.decode(photos.getString(i), Base64.DEFAULT);
                // Each entry must decode to more than 100 bytes that start with FF D8, the JPEG
                // start-of-image marker.
                assertTrue(jpeg.length > 100 && (jpeg[0] & 0xFF) == 0xFF && (jpeg[1] & 0xFF) == 0xD8);
            }
            // The picker closes itself once the next button hands the pictures back.
            assertTrue(picker.isFinishing());

            bridge.getClass().getMethod("selectVideo", String.class).invoke(bridge, "{\"callback_tagname\":\"video\"}");
            AlbumDevice.tapVideo(AlbumDevice.openAlbum(container, 2), 2, 1);
            assertEquals(clip, bridgeCallback(web, "video").getString("videoPath"));

            bridge.getClass().getMethod("selectImageAndVideo", String.class).invoke(bridge, "{\"callback_tagname\":\"both\"}");
            // Only the intent that selectImageAndVideo starts is read; its serialized AlbumConfig
            // must ask for MULTI mode, and no picker is built.
            AlbumConfig both = (AlbumConfig) shadowOf(container).getNextStartedActivity().getSerializableExtra("AlbumConfig");
            assertEquals(AlbumConfig.ViewMode.MULTI, both.getViewMode());
        }
    }

    /** A Flutter method-channel answer. */
    private static class Result implements MethodChannel.Result {
        final List<Object> answers = new ArrayList<>();

        @Override
        public void success(Object result) {
            answers.add(result);
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            answers.add("error " + errorCode);
        }

        @Override
        public void notImplemented() {
            answers.add("notImplemented");
        }
    }

    @Test
    public void flutterChannelCallOpensTheAlbumAndAnswersWithThePictures() throws Exception {
        AlbumDevice.init();
        Set<String> onDevice = new HashSet<>();
        onDevice.add(AlbumDevice.addPicture("IMG_1.jpg", 1, 320, 240));
        onDevice.add(AlbumDevice.addPicture("IMG_2.jpg", 2, 240, 320));
        Activity page = Robolectric.buildActivity(CtripBaseActivity.class).setup().get();
        FlutterAlbumPlugin plugin = new FlutterAlbumPlugin();
        FlutterEngine engine = new FlutterEngine(RuntimeEnvironment.getApplication());

        Result unknown = new Result();
        plugin.invokeMethod("selectPhoto", page, engine, new JSONObject(), unknown);
        // selectPhoto is not a method the plugin handles, so the only answer is notImplemented.
        assertEquals(List.of("notImplemented"), unknown.answers);

        Result result = new Result();
        // With a maximum of two, the picker must still open in MULTI mode, as selectImageAndVideo
        // does on the web.
        plugin.invokeMethod("selectImageAndVideo", page, engine, new JSONObject().put("maxSelectableCount", 2), result);
        PicSelectActivity picker = AlbumDevice.openAlbum(page, 3);
        assertEquals(AlbumConfig.ViewMode.MULTI, picker.getAlbumConfig().getViewMode());
        AlbumDevice.tapCell(picker, 1, R.id.pic_select_pic_unselect_imageview);
        AlbumDevice.tapCell(picker, 2, R.id.pic_select_pic_unselect_imageview);
        AlbumDevice.tap(picker.findViewById(R.id.pic_select_next));
        // The answer comes back only after the picker's work runs, so the test polls for it.
        AlbumDevice.waitFor(() -> !result.answers.isEmpty());

        // A success answer is a JSONObject holding both the image details and the path list, each
        // with one entry per picture.
        JSONObject answer = (JSONObject) result.answers.get(0);
        JSONArray infos = answer.getJSONArray("imagesInfo");
        assertEquals(2, infos.length());
        assertEquals(2, answer.getJSONObject("images").getJSONArray("imagePathList").length());
    }
}
