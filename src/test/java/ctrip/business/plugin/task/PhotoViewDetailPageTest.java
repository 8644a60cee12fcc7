/*
 * Opens the detail page through OpenNativePhotoViewDetailPageTask.open with three CRNImageItems
 * and replays the recorded intent into a real PhotoViewDetailActivity. The open page is then
 * driven by CtripEventBus posts: an InsertFrontPhotoEvent, two RefreshImageItemsEvents and a page
 * change, whose LoadMoreGalleryEvent comes back to this test through its @Subscribe method. The
 * test registers on the bus before the first post and unregisters before closing, so scrolls holds
 * only events from this run. Counts and positions are read only after idle() has run what the main
 * looper holds.
 */
package ctrip.business.plugin.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bookingcar.ctrip.driver.foundation.ImageLoaderInitUtil;
import android.content.Intent;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ctrip.android.basebusiness.eventbus.CtripEventBus;
import ctrip.android.commoncomponent.R;
import ctrip.base.ui.gallery.ImageItem;
import ctrip.base.ui.gallery.PhotoViewDetailActivity;
import ctrip.business.plugin.InvokFromPlatform;
import ctrip.business.plugin.crn.photobrowser.CRNImageItem;
import ctrip.business.plugin.crn.photobrowser.CRNPhotoBrowserPlugin;
import ctrip.foundation.FoundationContextHolder;
import stubs.server.StandInServer;

/**
 * The native photo detail page as OpenNativePhotoViewDetailPageTask opens it for a page: the
 * images in a pager at the asked index, images put before and after while it is open, the image
 * scrolled to told to the opener, and close.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoViewDetailPageTest {

    /**
     * The Activity that open starts the page from; its shadow records the started intent.
     */
    private Activity caller;
    /** Where the page's images are: the stand-in server on this machine. */
    private String images;
    /**
     * Filled by onScroll; the assertions read only the last entry, the one for the most recent
     * page change.
     */
    private final List<PhotoViewDetailActivity.LoadMoreGalleryEvent> scrolls = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FoundationContextHolder.setContext(app);
        ImageLoaderInitUtil.initImageLoader(app);
        caller = Robolectric.buildActivity(Activity.class).setup().get();
        images = StandInServer.shared().httpBaseUrl() + "images/";
    }

    /**
     * Uses one URL for both the full image and the thumbnail; the text becomes the item's
     * description.
     */
    private static CRNImageItem image(String url, String text) {
        CRNImageItem item = new CRNImageItem();
        item.imageUrl = url;
        item.imageThumbnailUrl = url;
        item.imageDescription = text;
        return item;
    }

    /**
     * The events carry the gallery's own ImageItem rather than CRNImageItem; groupId is left at
     * its default here.
     */
    private static ImageItem imageItem(String url) {
        ImageItem item = new ImageItem();
        item.largeUrl = url;
        item.smallUrl = url;
        return item;
    }

    @Subscribe
    public void onScroll(PhotoViewDetailActivity.LoadMoreGalleryEvent event) {
        scrolls.add(event);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensTheImagesAtTheIndexTakesMoreAndCloses() {
        CRNPhotoBrowserPlugin.GalleryShowParams params = new CRNPhotoBrowserPlugin.GalleryShowParams();
        params.photoList = new ArrayList<>(Arrays.asList(image(images + "1.jpg", "车头"),
                image(images + "2.jpg", "车尾"), image(images + "3.jpg", "内饰")));
        // Index 1 selects the second image, "2.jpg".
        params.showPhotoIndex = 1;

        CtripEventBus.register(this);
        OpenNativePhotoViewDetailPageTask.open(caller, params, InvokFromPlatform.NATIVE);

        Intent started = shadowOf(caller).getNextStartedActivity();
        // The intent must name PhotoViewDetailActivity, not only carry the images.
        assertEquals(PhotoViewDetailActivity.class.getName(), started.getComponent().getClassName());
        PhotoViewDetailActivity page = Robolectric.buildActivity(PhotoViewDetailActivity.class, started).setup().get();
        idle();
        ViewPager pager = page.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        PhotoViewDetailActivity.InsertFrontPhotoEvent front = new PhotoViewDetailActivity.InsertFrontPhotoEvent();
        front.photoList = new ArrayList<>(Arrays.asList(imageItem(images + "0.jpg")));
        CtripEventBus.post(front);
        idle();
        // the same image stays on screen
        assertEquals(4, pager.getAdapter().getCount());
        // One image inserted in front shifts the shown index from 1 to 1 + 1 = 2, so "2.jpg" is
        // still the current page.
        assertEquals(2, pager.getCurrentItem());
        // images of the group already shown are not added again; a next group is
        PhotoViewDetailActivity.RefreshImageItemsEvent sameGroup = new PhotoViewDetailActivity.RefreshImageItemsEvent();
        sameGroup.photoList = new ArrayList<>(Arrays.asList(imageItem(images + "3b.jpg")));
        CtripEventBus.post(sameGroup);
        PhotoViewDetailActivity.RefreshImageItemsEvent nextGroup = new PhotoViewDetailActivity.RefreshImageItemsEvent();
        nextGroup.photoList = new ArrayList<>(Arrays.asList(imageItem(images + "4.jpg")));
        // groupId 2 marks a group other than the one shown, so only this image is added and the
        // count goes from 4 to 5.
        nextGroup.photoList.get(0).groupId = 2;
        CtripEventBus.post(nextGroup);
        idle();
        // 4 before the two posts, plus 0 from the same group, plus 1 from the next group.
        assertEquals(5, pager.getAdapter().getCount());
        // Moving to the last index, 4, is what makes the page post a LoadMoreGalleryEvent for that
        // item.
        pager.setCurrentItem(4);
        idle();
        assertEquals(4, scrolls.get(scrolls.size() - 1).listIndex);
        // Index 4 holding "4.jpg" shows the next group's image was put at the end.
        assertEquals(images + "4.jpg", scrolls.get(scrolls.size() - 1).imageItem.largeUrl);
        // Unregistered before close, so the bus keeps no reference to this test once the page is
        // gone.
        CtripEventBus.unregister(this);

        // close is static and takes no page reference; isFinishing shows it reached the page
        // opened above.
        OpenNativePhotoViewDetailPageTask.close();
        idle();
        assertTrue(page.isFinishing());
    }
}
