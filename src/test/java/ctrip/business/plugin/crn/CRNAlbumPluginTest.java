package ctrip.business.plugin.crn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.CallbackImpl;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.commoncomponent.R;
import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.business.pic.album.AlbumDevice;
import ctrip.business.pic.album.core.AlbumConfig;
import ctrip.business.pic.album.ui.PicSelectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Collections;

/**
 * A CRN page asks the "Photo" plugin the app registers for pictures: the album lists the device's
 * pictures, the user picks two (a third is refused), looks at them in the preview and confirms,
 * and the page gets the two back.
 */
@RunWith(RobolectricTestRunner.class)
public class CRNAlbumPluginTest {

    @Test
    public void twoPicturesPickedInTheAlbumComeBackToThePage() throws Exception {
        AlbumDevice.init();
        String first = AlbumDevice.addPicture("IMG_1.jpg", 1, 640, 480);
        String second = AlbumDevice.addPicture("IMG_2.jpg", 2, 480, 640);
        AlbumDevice.addPicture("IMG_3.jpg", 3, 320, 320);
        CtripBaseActivity page = Robolectric.buildActivity(CtripBaseActivity.class).setup().get();
        CRNPluginManager.get().registFunctions(Collections.singletonList(new CRNAlbumPlugin()));
        WritableMap params = Arguments.createMap();
        params.putInt("maxSelectableCount", 2);
        CallbackImpl callback = new CallbackImpl();

        assertTrue(CRNPluginManager.get().invokeCallback(page, "Photo", "selectImage", params, callback));

        // the camera cell, then the pictures, newest first
        PicSelectActivity album = AlbumDevice.openAlbum(page, 4);
        assertEquals(AlbumConfig.ViewMode.IMG, album.getAlbumConfig().getViewMode());
        AlbumDevice.tapCell(album, 3, R.id.pic_select_pic_unselect_imageview);
        AlbumDevice.tapCell(album, 2, R.id.pic_select_pic_unselect_imageview);
        assertEquals(2, album.getAlbumConfig().checkedImages.size());
        AlbumDevice.tapCell(album, 1, R.id.pic_select_pic_unselect_imageview);
        // a third is refused with the limit's tip
        assertTrue(AlbumDevice.latestToastText(), AlbumDevice.latestToastText().contains("2"));
        assertEquals(2, album.getAlbumConfig().checkedImages.size());

        // the preview of the first picture, confirmed there
        AlbumDevice.tapCell(album, 3, R.id.pic_select_pic_imgview);
        AlbumDevice.tap(album.findViewById(R.id.preview_next_layout));
        AlbumDevice.waitFor(() -> !callback.calls.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, ((ReadableMap) callback.calls.get(0).get(0)).getInt("status"));
        ReadableMap result = (ReadableMap) callback.calls.get(0).get(1);
        ReadableArray paths = result.getMap("images").getArray("imagePathList");
        assertEquals(2, paths.size());
        ReadableArray infos = result.getArray("imagesInfo");
        for (int i = 0; i < 2; i++) {
            File returned = new File(paths.getString(i));
            assertTrue(returned + " is not there", returned.length() > 0);
            assertEquals(returned.length(), (long) infos.getMap(i).getMap("imageMetadata").getDouble("fileSize"));
        }
        assertTrue(album.isFinishing());
    }
}
