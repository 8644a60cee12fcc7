/*
 * Checks the multi-select gallery path by registering DeviceMediaStore as the media store provider
 * and entering two large noisy JPEGs through AlbumDevice.enter. The test then taps through
 * ImagePickerActivity's album list, picture grid and done button. The picker fills its views
 * asynchronously on the main looper, so every step goes through waitFor, which advances the looper
 * in 50 ms steps until the condition holds or 30 s pass. The paths returned in the callback are
 * compared, as a set, with the strings AlbumDevice.enter returned, and each picture must come with
 * a smaller compressed copy.
 */
package ctrip.business.pic.picupload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bookingcar.ctrip.driver.base.DriverAppStartTest;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.business.pic.DeviceMediaStore;
import ctrip.business.pic.album.AlbumDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * A page lets the driver choose pictures (ImagePicker.openImagePicker): the picker lists the
 * device's albums from the media store, shows an album's pictures, and hands back the two chosen,
 * each with a compressed copy.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DriverAppStartTest.StandInApplication.class)
public class ImagePickerActivityTest {

    @Test
    public void picturesChosenFromAnAlbumComeBackCompressed() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers DeviceMediaStore under MediaStore.AUTHORITY so the picker's media queries
        // reach it.
        Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
        Set<String> onDevice = new HashSet<>();
        for (int i = 0; i < 2; i++) {
            // The ids 100 and 101 also seed the noise, so the two pictures have different pixels.
            onDevice.add(addPicture("IMG_" + i + ".jpg", 100 + i));
        }

        Activity page = Robolectric.buildActivity(CtripBaseActivity.class).setup().get();
        final ArrayList<ImagePicker.ImageInfo> picked = new ArrayList<>();
        new ImagePicker(page).openImagePicker(2, new ImagePickerCallback() {
            @Override
            public void onPickCancel() {
            }

            @Override
            public void onPickSuccess(ArrayList<ImagePicker.ImageInfo> imageList) {
                picked.addAll(imageList);
            }
        });
        ShadowActivity.IntentForResult toPicker = shadowOf(page).getNextStartedActivityForResult();
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, toPicker.intent).setup().get();

        final ListView albums = picker.findViewById(android.bookingcar.zuchebao.R.id.lv_album);
        // The album list is filled after the picker's query completes, so clicking is only
        // possible once the adapter has a row.
        waitFor(() -> albums.getAdapter() != null && albums.getAdapter().getCount() > 0);
        // Clicks the first album with no view and id 0; both pictures sit in the same DCIM/Camera
        // folder, and the next wait requires that album to show exactly two.
        albums.performItemClick(null, 0, 0);
        waitFor(() -> {
            // Looked up again on each poll because the grid may not exist until the album opens.
            RecyclerView shown = picker.findViewById(android.bookingcar.zuchebao.R.id.album_pic_recycler);
            return shown != null && shown.getAdapter() != null && shown.getAdapter().getItemCount() == 2;
        });
        final RecyclerView grid = picker.findViewById(android.bookingcar.zuchebao.R.id.album_pic_recycler);
        for (int i = 0; i < 2; i++) {
            final int position = i;
            // A view holder exists only once the grid has laid out that position, so each cell is
            // waited for before its select button is clicked.
            waitFor(() -> grid.findViewHolderForAdapterPosition(position) != null);
            grid.findViewHolderForAdapterPosition(i).itemView.findViewById(android.bookingcar.zuchebao.R.id.album_pic_select_btn).performClick();
        }
        View done = picker.findViewById(android.bookingcar.zuchebao.R.id.album_done_btn);
        done.performClick();
        // The callback arrives only after the done click's work has run on the looper, so the test
        // polls instead of asserting at once.
        waitFor(() -> !picked.isEmpty());

        assertEquals(2, picked.size());
        Set<String> returned = new HashSet<>();
        for (ImagePicker.ImageInfo image : picked) {
            returned.add(image.originImagePath);
            // A compressed copy must have a path different from the original, be non-empty and be
            // strictly shorter than the original file.
            assertTrue("no compressed copy of " + image.originImagePath, !image.imagePath.equals(image.originImagePath)
                    && new File(image.imagePath).length() > 0
                    && new File(image.imagePath).length() < new File(image.originImagePath).length());
        }
        // Set equality ignores the order in which the two pictures come back.
        assertEquals(onDevice, returned);
    }

    /** A large noisy JPEG on the device, entered in its media store. */
    private static String addPicture(String name, int id) throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        folder.mkdirs();
        File file = new File(folder, name);
        BufferedImage image = new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB);
        // Seeded by the id, so each picture's noise is fixed and differs from the other's.
        Random random = new Random(id);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, random.nextInt(0xFFFFFF));
            }
        }
        try (java.io.OutputStream out = new java.io.FileOutputStream(file)) {
            CameraActivityTest.writeCameraJpeg(image, out);
        }
        // The width and height given match the 1600 by 1200 image written to the file.
        return AlbumDevice.enter(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, file, id, "image/jpeg", 1600, 1200, 0);
    }

    /** Runs the main looper (and its delayed posts) until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 30 s of wall-clock time, checked after each round.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            // idleFor advances the looper's clock by 50 ms and runs every task due by then,
            // including delayed posts.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The real sleep gives background threads time to post their results to the main
            // looper.
            Thread.sleep(20);
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
        }
    }
}
