/*
 * Drives the "PhotoBrowser" CRN plugin. call invokes a method with a fresh callback, idles the
 * main looper and returns the Intent the page started, and each test builds that activity to
 * inspect its pager and views. The static images field is the base url of the photos: setUp points
 * it at StandInServer before every test, and the first test points it at the cache folder instead.
 * stroke feeds a touch sequence and then advances the looper a second, so gestures and the work
 * they post finish. Calls made while a browser is open act on that browser, as the insert, add and
 * close calls show.
 */
package ctrip.business.plugin.crn.photobrowser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bookingcar.ctrip.driver.base.DriverAppStartTest;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.CallbackImpl;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.commoncomponent.R;
import ctrip.android.reactnative.CRNTestSupport;
import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.base.ui.gallery.GalleryDetailActivity;
import ctrip.base.ui.gallery.PhotoViewDetailActivity;
import ctrip.base.ui.gallery.StorageGalleryActivity;
import ctrip.base.ui.gallery.gallerylist.GalleryV2Activity;
import ctrip.base.ui.gallery.gallerylist.view.slidetab.SlideTabItemView;
import ctrip.business.pic.album.AlbumDevice;
import ctrip.business.plugin.crn.CRNBaseImagePluginTest;
import stubs.server.StandInServer;

/**
 * A CRN page calls the "PhotoBrowser" plugin the app lists in its CRN config: the large image
 * browser (a picture saved, a drag down closing it), the thumbnail grid, the gallery list with its
 * tabs, and the detail page that folds a long description until tapped, takes more images before
 * and after, tells the page where a swipe went and closes on the page's word.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DriverAppStartTest.StandInApplication.class)
public class CRNPhotoBrowserPluginTest {

    private CtripBaseActivity page;
    /** Where the page's images are: the stand-in server on this machine. */
    private static String images;

    @Before
    public void setUp() throws Exception {
        // Set again before every test because the first test changes it; it is static so the
        // static helpers photo and twoPhotos can read it.
        images = StandInServer.shared().httpBaseUrl() + "images/";
        page = Robolectric.buildActivity(CtripBaseActivity.class).setup().get();
        CRNTestSupport.init();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The same url serves as both the full image and its thumbnail.
     */
    private static WritableMap photo(String url, String text) {
        WritableMap photo = Arguments.createMap();
        photo.putString("imageUrl", url);
        photo.putString("imageThumbnailUrl", url);
        photo.putString("imageDescription", text);
        return photo;
    }

    /**
     * showPhotoIndex 1 opens the browser on the second photo; for "show", isThumbnailMode chooses
     * between the large browser and the thumbnail grid.
     */
    private static WritableMap twoPhotos(boolean thumbnails) {
        WritableArray photos = Arguments.createArray();
        photos.pushMap(photo(images + "1.jpg", "车头"));
        photos.pushMap(photo(images + "2.jpg", "车尾"));
        WritableMap meta = Arguments.createMap();
        meta.putBoolean("isThumbnailMode", thumbnails);
        meta.putString("pageId", "10650");
        WritableMap params = Arguments.createMap();
        params.putArray("photoList", photos);
        params.putInt("showPhotoIndex", 1);
        params.putMap("meta", meta);
        return params;
    }

    /** A finger's quick stroke over the view, from (x0, y0) to (x1, y1). */
    private static void stroke(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        // The down event is followed by ten moves 10 ms apart and an up at 110 ms; a stroke from y
        // 100 to y 350 moves 25 px per step, and equal start and end points make a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x1, y1, 0));
        // a second passes: what the screen posted meanwhile runs
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private Intent call(String method, WritableMap params) {
        assertTrue(CRNPluginManager.get().invokeCallback(page, "PhotoBrowser", method, params, new CallbackImpl()));
        idle();
        // Removes the started Intent from the queue, so the next call sees only its own start.
        return shadowOf(page).getNextStartedActivity();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void showOpensTheLargeImagesOrTheThumbnailGrid() throws Exception {
        // here the page's two pictures are files on the device
        byte[] rear = CRNBaseImagePluginTest.png(0xCC3333);
        // Both pictures are PNG bytes under a jpg name in the cache folder, and images is pointed
        // at that folder, so the photo urls resolve to these files; rear is kept to compare with
        // the saved copy.
        CRNBaseImagePluginTest.write("1.jpg", CRNBaseImagePluginTest.png(0x3366CC));
        images = "file://" + CRNBaseImagePluginTest.write("2.jpg", rear).getParent() + "/";
        Intent large = call("show", twoPhotos(false));
        assertEquals(GalleryDetailActivity.class.getName(), large.getComponent().getClassName());
        GalleryDetailActivity detail = Robolectric.buildActivity(GalleryDetailActivity.class, large).setup().get();
        idle();
        ViewPager pager = detail.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        // showPhotoIndex 1 puts the pager on 2.jpg, the picture whose bytes are in rear.
        assertEquals(1, pager.getCurrentItem());
        // the user saves the picture shown and drags it down to close the browser
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Waits until both pages' images have drawables, so the download tap acts on a loaded
        // picture.
        AlbumDevice.waitFor(() -> pager.getChildCount() == 2
                && ((ImageView) pager.getChildAt(0).findViewById(R.id.image)).getDrawable() != null
                && ((ImageView) pager.getChildAt(1).findViewById(R.id.image)).getDrawable() != null);
        detail.findViewById(R.id.icon_download).performClick();
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "trip_save").listFiles();
        // The first file in the save folder must hold the bytes of 2.jpg, the picture shown,
        // unchanged.
        assertArrayEquals(rear, Files.readAllBytes(saved[0].toPath()));
        // A 250 px downward drag along one column closes the browser, and it leaves no dialog
        // open.
        stroke(pager, 160, 100, 160, 350);
        assertTrue(detail.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());

        Intent grid = call("show", twoPhotos(true));
        assertEquals(StorageGalleryActivity.class.getName(), grid.getComponent().getClassName());
        // The grid is started with FLAG_ACTIVITY_NEW_TASK set.
        assertTrue((grid.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void newGalleryBrowserGroupsTheImagesUnderTabs() throws Exception {
        WritableArray items = Arguments.createArray();
        // The first tags run 外观, 外观, 内饰, 外观; grouping by first tag gives two pages, 外观 with 3
        // items and 内饰 with 1.
        String[][] tags = {{"外观", "车头"}, {"外观", "车尾"}, {"内饰", "座椅"}, {"外观", "车头"}};
        for (int i = 0; i < tags.length; i++) {
            WritableMap item = Arguments.createMap();
            item.putString("smallUrl", images + "s" + i + ".jpg");
            item.putString("largeUrl", images + "l" + i + ".jpg");
            item.putString("classA", tags[i][0]);
            item.putString("classB", tags[i][1]);
            items.pushMap(item);
        }
        WritableMap params = Arguments.createMap();
        params.putArray("items", items);
        params.putString("galleryTitle", "车辆照片");
        params.putBoolean("isShowFirstNumber", true);

        Intent list = call("showNewGalleryBrowser", params);
        assertEquals(GalleryV2Activity.class.getName(), list.getComponent().getClassName());
        GalleryV2Activity gallery = Robolectric.buildActivity(GalleryV2Activity.class, list).setup().get();
        View area = gallery.findViewById(R.id.gallery_image_area_1);
        ViewPager pager = area.findViewById(R.id.galleryv2_image_viewPager);
        // Polls up to 200 times, 20 ms apart (about four seconds), because the adapter is set some
        // time after setup.
        for (int i = 0; i < 200 && pager.getAdapter() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        // one page per first tag, in the order first seen, each tab with its count
        assertEquals(2, pager.getAdapter().getCount());
        android.view.ViewGroup tabs = (android.view.ViewGroup) ((android.view.ViewGroup) area.findViewById(R.id.galleryv2_image_slideTabView)).getChildAt(0);
        SlideTabItemView first = (SlideTabItemView) tabs.getChildAt(0);
        assertEquals("外观", first.getSlideTabItemModel().firstTabName);
        assertEquals(3, first.getSlideTabItemModel().count);
        // A tap on the second tab moves the pager to page 1.
        tabs.getChildAt(1).performClick();
        idle();
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void detailPageTakesMorePhotosAndClosesOnThePagesWord() {
        // the page listens for the browser's scrolls
        CallbackImpl scrolls = new CallbackImpl();
        WritableMap listen = Arguments.createMap();
        listen.putString("eventName", "crn_inner_photo_browser_scroll");
        // Registered before the browser opens, so the scroll events it sends later have a listener
        // to reach.
        assertTrue(CRNPluginManager.get().invokeCallback(page, "Event", "addEventListener", listen, scrolls));
        // the page asks for the expandable description; the picture shown has a long one
        WritableMap params = twoPhotos(false);
        ((WritableMap) params.getMap("meta")).putInt("describeStyle", 1);
        // Twelve copies of the sentence make the description long enough to fold.
        String text = String.join("", Collections.nCopies(12, "车身右侧有划痕请留意。"));
        ((WritableMap) params.getArray("photoList").getMap(1)).putString("imageDescription", text);
        Intent open = call("showWithScrollCallback", params);
        PhotoViewDetailActivity detail = Robolectric.buildActivity(PhotoViewDetailActivity.class, open).setup().get();
        idle();
        ViewPager pager = detail.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        // it shows collapsed behind "...展开"; a tap shows it whole, another collapses it again
        TextView described = detail.findViewById(R.id.content_tv);
        String collapsed = described.getText().toString();
        // The collapsed text is a prefix of the full text followed by the 5-character suffix
        // "...展开"; substring(0, length - 5) strips the suffix before the prefix check.
        assertTrue(collapsed, collapsed.endsWith("...展开") && text.startsWith(collapsed.substring(0, collapsed.length() - 5)));
        // Start and end are the same point, so this is a tap; each tap toggles between the full
        // and the collapsed text.
        stroke(described, 20, 10, 20, 10);
        assertEquals(text, described.getText().toString());
        stroke(described, 20, 10, 20, 10);
        assertEquals(collapsed, described.getText().toString());

        WritableArray front = Arguments.createArray();
        front.pushMap(photo(images + "0.jpg", "前"));
        WritableMap insert = Arguments.createMap();
        insert.putArray("photoList", front);
        // One photo is inserted in front, so the count goes from 2 to 3 and the current item moves
        // from 1 to 2, keeping the same photo on screen.
        call("insertFrontPhotos", insert);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());

        WritableMap next = photo(images + "3.jpg", "后");
        next.putInt("groupId", 1);
        WritableArray back = Arguments.createArray();
        back.pushMap(next);
        WritableMap add = Arguments.createMap();
        add.putArray("photoList", back);
        // The added photo goes at the end, making 4.
        call("addPhotos", add);
        assertEquals(4, pager.getAdapter().getCount());
        // a swipe to the added picture: the page hears where the browser is
        stroke(pager, 250, 200, 50, 200);
        assertEquals(3, pager.getCurrentItem());
        ReadableMap scrolled = (ReadableMap) scrolls.calls.get(scrolls.calls.size() - 1).get(1);
        assertEquals(3, scrolled.getMap("scrollCallbackInfo").getInt("listIndex"));

        // closePhotoBrowser finishes the browser that is open.
        call("closePhotoBrowser", Arguments.createMap());
        assertTrue(detail.isFinishing());
    }
}
