package ctrip.business.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import androidx.fragment.app.Fragment;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.commoncomponent.R;
import ctrip.android.view.h5v2.HybridConfigV2;
import ctrip.android.view.h5v2.HybridDefaultBusinessConfigV2;
import ctrip.android.view.h5v2.plugin.H5Plugin;
import ctrip.android.view.h5v2.view.H5Container;
import ctrip.android.view.h5v2.view.H5WebView;
import ctrip.business.pic.album.AlbumDevice;
import ctrip.business.pic.album.core.AlbumConfig;
import ctrip.business.pic.album.ui.PicSelectActivity;
import ctrip.business.plugin.flutter.FlutterAlbumPlugin;
import ctrip.business.plugin.h5.H5AlbumPluginV2;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The album from a web page (the "Photo_a" bridge) and from a Flutter page (the "Photo" plugin):
 * the pictures picked come back to the page that asked.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumPluginsTest {

    private static JSONObject lastBridgeCallback(ShadowWebView webView) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        String js = webView.getLastEvaluatedJavascript();
        int start = js.indexOf("__bridge_callback(\"") + "__bridge_callback(\"".length();
        String encoded = js.substring(start, js.indexOf('"', start));
        return new JSONObject(new String(Base64.decode(encoded, Base64.NO_WRAP), StandardCharsets.UTF_8));
    }

    @Test
    public void webPagePicksTwoPicturesAndGetsThemAsBase64() throws Exception {
        AlbumDevice.init();
        AlbumDevice.addPicture("IMG_1.jpg", 1, 320, 240);
        AlbumDevice.addPicture("IMG_2.jpg", 2, 240, 320);
        // The plugins are handed to the WebView the way the app's HybridInitV2 does it.
        HybridConfigV2.init(new HybridConfigV2.HybridViewConfig() {
            @Override
            public void showDialog(Fragment fragment, String title, String message, String positiveText,
                                   String negativeText, HybridConfigV2.DialogClickListener listener) {
            }

            @Override
            public String getLoadingFailedText() {
                return null;
            }
        }, new HybridDefaultBusinessConfigV2() {
            @Override
            public List<H5Plugin> getH5Plugins(Object fragment, H5WebView webView) {
                List<H5Plugin> plugins = new ArrayList<>();
                plugins.add(new H5AlbumPluginV2());
                return plugins;
            }
        }, new HybridConfigV2.HybridUrlConfig() {
            @Override
            public boolean jumpByUrl(String url) {
                return false;
            }

            @Override
            public void goToH5Container(Context context, String url, String title) {
            }

            @Override
            public void openUrl(Context context, String url, String extraStr) {
            }

            @Override
            public boolean webviewUrlHandler(String url) {
                return false;
            }
        });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), H5Container.class);
        intent.putExtra("load url", "https://m.app.example/webapp/driver/receipt.html");
        intent.putExtra("show_loading", false);
        H5Container container = Robolectric.buildActivity(H5Container.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowWebView web = shadowOf(container.h5Fragment.mWebView);
        H5AlbumPluginV2 album = (H5AlbumPluginV2) web.getJavascriptInterface("Photo_a");

        album.selectImage("{\"callback_tagname\":\"picked\",\"maxSelectableCount\":3}");
        PicSelectActivity picker = AlbumDevice.openAlbum(container, 3);
        AlbumDevice.tapCell(picker, 1, R.id.pic_select_pic_unselect_imageview);
        AlbumDevice.tapCell(picker, 2, R.id.pic_select_pic_unselect_imageview);
        AlbumDevice.tap(picker.findViewById(R.id.pic_select_next));
        AlbumDevice.waitFor(() -> web.getLastEvaluatedJavascript() != null && web.getLastEvaluatedJavascript().contains("__bridge_callback"));

        JSONObject callback = lastBridgeCallback(web);
        assertEquals("picked", callback.getString("tagname"));
        JSONArray photos = callback.getJSONObject("param").getJSONObject("images").getJSONArray("photoList");
        assertEquals(2, photos.length());
        for (int i = 0; i < 2; i++) {
            byte[] jpeg = Base64.decode(photos.getString(i), Base64.DEFAULT);
            assertTrue(jpeg.length > 100 && (jpeg[0] & 0xFF) == 0xFF && (jpeg[1] & 0xFF) == 0xD8);
        }
        assertTrue(picker.isFinishing());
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
        assertEquals(List.of("notImplemented"), unknown.answers);

        Result result = new Result();
        plugin.invokeMethod("selectImageAndVideo", page, engine, new JSONObject().put("maxSelectableCount", 2), result);
        PicSelectActivity picker = AlbumDevice.openAlbum(page, 3);
        assertEquals(AlbumConfig.ViewMode.MULTI, picker.getAlbumConfig().getViewMode());
        AlbumDevice.tapCell(picker, 1, R.id.pic_select_pic_unselect_imageview);
        AlbumDevice.tapCell(picker, 2, R.id.pic_select_pic_unselect_imageview);
        AlbumDevice.tap(picker.findViewById(R.id.pic_select_next));
        AlbumDevice.waitFor(() -> !result.answers.isEmpty());

        JSONObject answer = (JSONObject) result.answers.get(0);
        JSONArray infos = answer.getJSONArray("imagesInfo");
        assertEquals(2, infos.length());
        assertEquals(2, answer.getJSONObject("images").getJSONArray("imagePathList").length());
    }
}
