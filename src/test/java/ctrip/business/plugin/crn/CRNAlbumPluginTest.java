/*
 * Drives the "Photo" CRN plugin end to end. AlbumDevice seeds the device's media, the plugin call
 * starts the album, and AlbumDevice.openAlbum builds the PicSelectActivity that was started. The
 * test then taps grid cells, and the page's CallbackImpl receives the result once the album
 * confirms. The grid puts a camera or record cell at position 0 and the media after it, newest
 * first, so cell positions follow the ordering numbers passed to addPicture and addVideo. The
 * selection lives in the album's AlbumConfig.checkedImages, which the test reads between taps.
 */
package ctrip.business.plugin.crn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bookingcar.ctrip.driver.base.DriverAppStartTest;
import android.os.Looper;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.CallbackImpl;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.commoncomponent.R;
import ctrip.android.reactnative.CRNTestSupport;
import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.business.pic.album.AlbumDevice;
import ctrip.business.pic.album.core.AlbumConfig;
import ctrip.business.pic.album.ui.PicPreViewFragment;
import ctrip.business.pic.album.ui.PicSelectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/**
 * A CRN page asks the "Photo" plugin the app registers for pictures: the album lists the device's
 * pictures, the user picks two (a third is refused), changes them in the preview and confirms,
 * and the page gets the two back; for a video, and for pictures and videos, the one chosen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DriverAppStartTest.StandInApplication.class)
public class CRNAlbumPluginTest {

    @Test
    public void twoPicturesPickedInTheAlbumComeBackToThePage() throws Exception {
        // Resets the device's media before adding this test's pictures; IMG_3 carries the highest
        // ordering number, so it is the newest.
        AlbumDevice.init();
        AlbumDevice.addPicture("IMG_1.jpg", 1, 640, 480);
        AlbumDevice.addPicture("IMG_2.jpg", 2, 480, 640);
        AlbumDevice.addPicture("IMG_3.jpg", 3, 320, 320);
        CtripBaseActivity page = Robolectric.buildActivity(CtripBaseActivity.class).setup().get();
        CRNTestSupport.init();
        WritableMap params = Arguments.createMap();
        // Caps the selection at two pictures, which the third tap below runs into.
        params.putInt("maxSelectableCount", 2);
        CallbackImpl callback = new CallbackImpl();

        // invokeCallback returns true when the plugin and the method are found; the answer itself
        // arrives later through the callback.
        assertTrue(CRNPluginManager.get().invokeCallback(page, "Photo", "selectImage", params, callback));

        // the camera cell, then the pictures, newest first
        PicSelectActivity album = AlbumDevice.openAlbum(page, 4);
        assertEquals(AlbumConfig.ViewMode.IMG, album.getAlbumConfig().getViewMode());
        // With the camera cell at 0 and the newest picture at 1, cell 3 is IMG_1 and cell 2 is
        // IMG_2; tapping their unselect icons checks them in that order.
        AlbumDevice.tapCell(album, 3, R.id.pic_select_pic_unselect_imageview);
        AlbumDevice.tapCell(album, 2, R.id.pic_select_pic_unselect_imageview);
        assertEquals(2, album.getAlbumConfig().checkedImages.size());
        AlbumDevice.tapCell(album, 1, R.id.pic_select_pic_unselect_imageview);
        // a third is refused with the limit's tip
        assertTrue(AlbumDevice.latestToastText(), AlbumDevice.latestToastText().contains("2"));
        assertEquals(2, album.getAlbumConfig().checkedImages.size());

        // the preview of the first picture: unselected there, selected again (now second), confirmed
        AlbumDevice.tapCell(album, 3, R.id.pic_select_pic_imgview);
        assertTrue(album.getSupportFragmentManager().findFragmentByTag(PicPreViewFragment.TAG).isVisible());
        // The first tap on the select panel unchecks IMG_1 and leaves only IMG_2; the second tap
        // checks IMG_1 again at the end, so the order becomes IMG_2 then IMG_1, as the returned
        // paths show.
        AlbumDevice.tap(album.findViewById(R.id.preview_select_panel));
        assertEquals(1, album.getAlbumConfig().checkedImages.size());
        AlbumDevice.tap(album.findViewById(R.id.preview_select_panel));
        AlbumDevice.tap(album.findViewById(R.id.preview_next_layout));
        // The answer may come after the confirm tap returns, so the test waits for the callback
        // and then idles the looper so the album can finish.
        AlbumDevice.waitFor(() -> !callback.calls.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, ((ReadableMap) callback.calls.get(0).get(0)).getInt("status"));
        ReadableMap result = (ReadableMap) callback.calls.get(0).get(1);
        ReadableArray paths = result.getMap("images").getArray("imagePathList");
        assertEquals(2, paths.size());
        assertTrue(paths.getString(0).endsWith("IMG_2.jpg") && paths.getString(1).endsWith("IMG_1.jpg"));
        ReadableArray infos = result.getArray("imagesInfo");
        // Each returned path must name a non-empty file, and the fileSize metadata given for it
        // must equal that file's length; the size comes back as a double and is cast to long.
        for (int i = 0; i < 2; i++) {
            File returned = new File(paths.getString(i));
            assertTrue(returned + " is not there", returned.length() > 0);
            assertEquals(returned.length(), (long) infos.getMap(i).getMap("imageMetadata").getDouble("fileSize"));
        }
        // The album closes itself once it has answered the page.
        assertTrue(album.isFinishing());
    }

    @Test
    public void videoTooShortIsRefusedAndTheOneChosenComesBack() throws Exception {
        AlbumDevice.init();
        // addVideo returns the clip's path, which is matched against the answer below; VID_2 is
        // the newer clip, and its 3000 is the one below the minimum.
        String clip = AlbumDevice.addVideo("VID_1.mp4", 1, 12000);
        AlbumDevice.addVideo("VID_2.mp4", 2, 3000);
        CtripBaseActivity page = Robolectric.buildActivity(CtripBaseActivity.class).setup().get();
        CRNTestSupport.init();
        CallbackImpl callback = new CallbackImpl();

        assertTrue(CRNPluginManager.get().invokeCallback(page, "Photo", "selectVideo", Arguments.createMap(), callback));

        // the record cell, then the videos, newest first; a video under the 5 s minimum is refused
        PicSelectActivity album = AlbumDevice.openAlbum(page, 3);
        // Cell 1 is the newest video, VID_2, the short one: no answer is sent and the album stays
        // open.
        AlbumDevice.tapVideo(album, 3, 1);
        assertTrue(callback.calls.isEmpty());
        assertFalse(album.isFinishing());

        // Cell 2 is VID_1, which is accepted; the answer carries its path both as videoPath and as
        // the first videosInfo entry.
        AlbumDevice.tapVideo(album, 3, 2);
        AlbumDevice.waitFor(() -> !callback.calls.isEmpty());
        ReadableMap result = (ReadableMap) callback.calls.get(0).get(1);
        assertEquals(clip, result.getString("videoPath"));
        assertEquals(clip, result.getArray("videosInfo").getMap(0).getString("videoPath"));
        assertTrue(album.isFinishing());
    }

    @Test
    public void picturesAndVideosAreBothListedAndTheVideoChosenComesBack() throws Exception {
        AlbumDevice.init();
        AlbumDevice.addPicture("IMG_1.jpg", 1, 320, 240);
        String clip = AlbumDevice.addVideo("VID_1.mp4", 2, 12000);
        CtripBaseActivity page = Robolectric.buildActivity(CtripBaseActivity.class).setup().get();
        CRNTestSupport.init();
        CallbackImpl callback = new CallbackImpl();

        // selectImageAndVideo opens an album that lists pictures and videos under separate tabs.
        assertTrue(CRNPluginManager.get().invokeCallback(page, "Photo", "selectImageAndVideo", Arguments.createMap(), callback));

        // the pictures' tab: the camera cell and the picture; the videos' tab: the record cell and the video
        PicSelectActivity album = AlbumDevice.openAlbum(page, 2);
        // The test switches to the videos tab before tapping; cell 1, after the record cell, is
        // the only video.
        AlbumDevice.tap(album.findViewById(R.id.pic_select_video));
        AlbumDevice.tapVideo(album, 2, 1);
        AlbumDevice.waitFor(() -> !callback.calls.isEmpty());
        assertEquals(clip, ((ReadableMap) callback.calls.get(0).get(1)).getString("videoPath"));
    }
}
