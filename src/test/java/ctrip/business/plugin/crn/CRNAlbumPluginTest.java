package ctrip.business.plugin.crn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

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
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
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

    /** A small MP4 file of the given length in the camera folder, entered in the media store. */
    private static String addVideo(String name, int id, long durationMs) throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media._ID, id);
        values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Video.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Video.Media.SIZE, file.length());
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DURATION, durationMs);
        values.put(MediaStore.Video.Media.DATE_ADDED, 1700000000L + id);
        values.put(MediaStore.Video.Media.DATE_MODIFIED, 1700000000L + id);
        values.put(MediaStore.Video.Media.DATE_TAKEN, (1700000000L + id) * 1000);
        values.put(MediaStore.Video.Media.BUCKET_ID, "1001");
        values.put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, "Camera");
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        return file.getAbsolutePath();
    }

    @Test
    public void videoTooShortIsRefusedAndTheOneChosenComesBack() throws Exception {
        AlbumDevice.init();
        String clip = addVideo("VID_1.mp4", 1, 12000);
        addVideo("VID_2.mp4", 2, 3000);
        CtripBaseActivity page = Robolectric.buildActivity(CtripBaseActivity.class).setup().get();
        CRNPluginManager.get().registFunctions(Collections.singletonList(new CRNAlbumPlugin()));
        CallbackImpl callback = new CallbackImpl();

        assertTrue(CRNPluginManager.get().invokeCallback(page, "Photo", "selectVideo", Arguments.createMap(), callback));

        Intent started = shadowOf(page).getNextStartedActivity();
        PicSelectActivity album = Robolectric.buildActivity(PicSelectActivity.class, started).setup().visible().get();
        RecyclerView grid = album.findViewById(R.id.pic_select_video_recycler);
        // the record cell, then the videos, newest first
        AlbumDevice.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 3);
        AlbumDevice.waitFor(() -> grid.findViewHolderForAdapterPosition(1) != null && grid.findViewHolderForAdapterPosition(2) != null);
        // a video under the 5 s minimum is refused
        AlbumDevice.tap(grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.video_item_view));
        assertTrue(callback.calls.isEmpty());
        assertFalse(album.isFinishing());

        AlbumDevice.tap(grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.video_item_view));
        AlbumDevice.waitFor(() -> !callback.calls.isEmpty());
        ReadableMap result = (ReadableMap) callback.calls.get(0).get(1);
        assertEquals(clip, result.getString("videoPath"));
        assertEquals(clip, result.getArray("videosInfo").getMap(0).getString("videoPath"));
        assertTrue(album.isFinishing());
    }
}
