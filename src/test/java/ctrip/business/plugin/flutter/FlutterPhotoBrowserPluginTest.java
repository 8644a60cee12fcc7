/*
 * Drives FlutterPhotoBrowserPlugin through one invokeMethod call carrying two photos and checks
 * the result through the intent Robolectric records as started from the calling Activity. That
 * intent is replayed into a real PhotoViewDetailActivity, whose pager must hold the mapped images
 * at the requested index. A second call with another method name goes to the same plugin and the
 * same Result, and must start nothing. Every Result callback is appended to one list, so its final
 * content shows the whole sequence of answers from both calls.
 */
package ctrip.business.plugin.flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bookingcar.ctrip.driver.foundation.ImageLoaderInitUtil;
import android.content.Intent;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import ctrip.android.commoncomponent.R;
import ctrip.base.ui.gallery.ImageItem;
import ctrip.base.ui.gallery.PhotoViewDetailActivity;
import ctrip.base.ui.gallery.adapter.PageViewAdapter;
import ctrip.foundation.FoundationContextHolder;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;
import stubs.server.StandInServer;

/**
 * A Flutter page calls "PhotoBrowser/showWithScrollCallback": the detail page opens on its images,
 * with the page's bundled asset paths turned into the Flutter asset folder's.
 */
@RunWith(RobolectricTestRunner.class)
public class FlutterPhotoBrowserPluginTest {

    @Test
    public void showWithScrollCallbackOpensTheDetailPageOnTheFlutterAssets() throws Exception {
        // The foundation context and the image loader are prepared first; the detail page is built
        // later in this same test, after both are in place.
        Application app = RuntimeEnvironment.getApplication();
        FoundationContextHolder.setContext(app);
        ImageLoaderInitUtil.initImageLoader(app);
        String images = StandInServer.shared().httpBaseUrl() + "images/";
        Activity flutterPage = Robolectric.buildActivity(Activity.class).setup().get();
        // The first photo has bundled paths starting with "/assets/", the second only an http
        // imageUrl; showPhotoIndex 1 selects the second photo.
        JSONObject call = new JSONObject()
                .put("photoList", new JSONArray()
                        .put(new JSONObject().put("imageUrl", "/assets/car/front.png").put("imageThumbnailUrl", "/assets/car/front_s.png"))
                        .put(new JSONObject().put("imageUrl", images + "back.jpg")))
                .put("showPhotoIndex", 1)
                .put("meta", new JSONObject().put("hideSaveImageButton", true));
        List<String> answers = new ArrayList<>();
        // Each callback adds one string, so comparing the list's toString checks both which
        // answers came and how many.
        MethodChannel.Result result = new MethodChannel.Result() {
            public void success(Object o) { answers.add("success"); }
            public void error(String code, String message, Object details) { answers.add("error " + message); }
            public void notImplemented() { answers.add("notImplemented"); }
        };

        FlutterPhotoBrowserPlugin plugin = new FlutterPhotoBrowserPlugin();
        assertEquals("PhotoBrowser", plugin.getPluginName());
        plugin.invokeMethod("showWithScrollCallback", flutterPage, new FlutterEngine(app), call, result);

        Intent started = shadowOf(flutterPage).getNextStartedActivity();
        PhotoViewDetailActivity detail = Robolectric.buildActivity(PhotoViewDetailActivity.class, started).setup().get();
        // Runs the tasks queued on the main looper so the pager's adapter and current item are
        // settled before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = detail.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        ImageItem first = ((PageViewAdapter) pager.getAdapter()).arrayList.get(0);
        assertEquals("asset:///flutter_assets/assets/car/front.png", first.largeUrl);
        assertEquals("asset:///flutter_assets/assets/car/front_s.png", first.smallUrl);
        assertEquals(images + "back.jpg", ((PageViewAdapter) pager.getAdapter()).arrayList.get(1).largeUrl);
        // the handler answers nothing; an unknown method is not implemented
        plugin.invokeMethod("showGallery", flutterPage, new FlutterEngine(app), call, result);
        // A single entry means showWithScrollCallback made no Result call at all and only the
        // unknown method answered.
        assertEquals("[notImplemented]", answers.toString());
        assertNull(shadowOf(flutterPage).getNextStartedActivity());
    }
}
