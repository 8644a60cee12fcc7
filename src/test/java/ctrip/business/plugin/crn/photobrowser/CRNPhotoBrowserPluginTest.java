package ctrip.business.plugin.crn.photobrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bookingcar.ctrip.driver.base.DriverAppStartTest;
import android.bookingcar.ctrip.driver.foundation.ImageLoaderInitUtil;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.CallbackImpl;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

import ctrip.ActivityShadow;
import ctrip.android.basebusiness.BaseUIConfig;
import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.commoncomponent.R;
import ctrip.android.reactnative.CRNTestSupport;
import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.base.ui.gallery.GalleryDetailActivity;
import ctrip.base.ui.gallery.PhotoViewDetailActivity;
import ctrip.base.ui.gallery.StorageGalleryActivity;
import ctrip.base.ui.gallery.gallerylist.GalleryV2Activity;
import ctrip.base.ui.gallery.gallerylist.view.slidetab.SlideTabItemView;
import ctrip.foundation.FoundationContextHolder;
import stubs.server.StandInServer;

/**
 * A CRN page calls the "PhotoBrowser" plugin the app lists in its CRN config: the large image
 * browser, the thumbnail grid, the gallery list with its tabs, and the detail page that takes more
 * images and closes on the page's word.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DriverAppStartTest.StandInApplication.class)
public class CRNPhotoBrowserPluginTest {

    private CtripBaseActivity page;
    /** Where the page's images are: the stand-in server on this machine. */
    private static String images;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FoundationContextHolder.setContext(app);
        CtripBaseActivity.setActivityShadowClz(ActivityShadow.class);
        BaseUIConfig.init(new BaseUIConfig.BaseUILogConfig() {
            public int createPageviewIdentify() { return 0; }
            public void logCode(String code) { }
            public void logPage(String pageId, Map<String, Object> pageKey) { }
            public void logTrace(String traceKey, Map<String, Object> traceParams) { }
            public void logPage(String s, Map<String, Object> map, Map<String, String> map1) { }
            public void logTrace(String s, Object o, Map<String, String> map) { }
        }, new BaseUIConfig.BaseUIBusinessConfig() {
            public void goNext(Class c, ctrip.android.basebusiness.pagedata.CacheBean b, ctrip.business.sotp.CtripBussinessExchangeModel m,
                               Fragment f, FragmentActivity a) { }
            public void getTargetNow(ctrip.business.sotp.CtripBussinessExchangeModel m, Fragment f, FragmentActivity a) { }
            public Map<String, Integer> getConstantCode() {
                return new HashMap<>();
            }
        });
        ImageLoaderInitUtil.initImageLoader(app);
        images = StandInServer.shared().httpBaseUrl() + "images/";
        page = Robolectric.buildActivity(CtripBaseActivity.class).setup().get();
        CRNTestSupport.init();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static WritableMap photo(String url, String text) {
        WritableMap photo = Arguments.createMap();
        photo.putString("imageUrl", url);
        photo.putString("imageThumbnailUrl", url);
        photo.putString("imageDescription", text);
        return photo;
    }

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

    private Intent call(String method, WritableMap params) {
        assertTrue(CRNPluginManager.get().invokeCallback(page, "PhotoBrowser", method, params, new CallbackImpl()));
        idle();
        return shadowOf(page).getNextStartedActivity();
    }

    @Test
    public void showOpensTheLargeImagesOrTheThumbnailGrid() {
        Intent large = call("show", twoPhotos(false));
        assertEquals(GalleryDetailActivity.class.getName(), large.getComponent().getClassName());
        GalleryDetailActivity detail = Robolectric.buildActivity(GalleryDetailActivity.class, large).setup().get();
        idle();
        ViewPager pager = detail.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        Intent grid = call("show", twoPhotos(true));
        assertEquals(StorageGalleryActivity.class.getName(), grid.getComponent().getClassName());
        assertTrue((grid.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void newGalleryBrowserGroupsTheImagesUnderTabs() throws Exception {
        WritableArray items = Arguments.createArray();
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
        tabs.getChildAt(1).performClick();
        idle();
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void detailPageTakesMorePhotosAndClosesOnThePagesWord() {
        Intent open = call("showWithScrollCallback", twoPhotos(false));
        PhotoViewDetailActivity detail = Robolectric.buildActivity(PhotoViewDetailActivity.class, open).setup().get();
        idle();
        ViewPager pager = detail.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());

        WritableArray front = Arguments.createArray();
        front.pushMap(photo(images + "0.jpg", "前"));
        WritableMap insert = Arguments.createMap();
        insert.putArray("photoList", front);
        call("insertFrontPhotos", insert);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());

        call("closePhotoBrowser", Arguments.createMap());
        assertTrue(detail.isFinishing());
    }
}
