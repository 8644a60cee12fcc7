/*
 * Helpers for the album tests: they put real image and video files under the external storage
 * camera folder and insert matching rows through the content resolver, then drive the album screen
 * the page starts. init must run before addPicture or addVideo, because it registers
 * DeviceMediaStore as the provider that receives those inserts. After that, openAlbum builds the
 * started PicSelectActivity, and tapCell, tapVideo and tap click its views. waitFor advances the
 * main looper until a condition holds, which lets grids fill and posted work finish.
 */
package ctrip.business.pic.album;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.net.Uri;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import ctrip.android.commoncomponent.R;
import ctrip.android.reactnative.CRNTestSupport;
import ctrip.business.pic.DeviceMediaStore;
import ctrip.business.pic.album.core.AlbumConfig;
import ctrip.business.pic.album.ui.PicSelectActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * What the album tests share: a device with pictures in its media store, and the user's taps on
 * the album screen the app opens.
 */
public final class AlbumDevice {
    private AlbumDevice() {
    }

    /**
     * The started app (the test runs under {@code @Config(application = DriverAppStartTest.StandInApplication.class)},
     * whose start sets up the foundation, BaseUIConfig and the image loader) and the storage permission.
     */
    public static void init() {
        // Runs first, so that the permission grants and the provider registration below act on the
        // application as it is after start-up.
        CRNTestSupport.init();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // Sends every content resolver call on the MediaStore authority to DeviceMediaStore,
        // including the inserts made by enter and the album's queries.
        Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
    }

    /** A JPEG picture in the camera folder, entered in the media store; its path. */
    public static String addPicture(String name, int id, int width, int height) throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        folder.mkdirs();
        File file = new File(folder, name);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Red follows x, green follows y, and blue is fixed per id. For example, with
                // width 1600 and x = 800, red is 800*255/1600 = 127. Id 1 gives blue 40 and id 2
                // gives 80, so the pictures differ, and a low id keeps blue well under 200
                // everywhere.
                image.setRGB(x, y, (x * 255 / width) << 16 | (y * 255 / height) << 8 | (id * 40 % 255));
            }
        }
        ImageIO.write(image, "jpg", file);
        return enter(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, file, id, "image/jpeg", width, height, 0);
    }

    /** Enters the file of the camera folder in the media store's table (the duration only for a video); its path. */
    public static String enter(Uri table, File file, int id, String mime, int width, int height, long durationMs) {
        ContentValues values = new ContentValues();
        // The caller picks the _ID, so the same id used twice in one table makes two rows with one
        // id.
        values.put(MediaStore.MediaColumns._ID, id);
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        // Read after the file is written, so the size is the real byte count. It is 0 if the file
        // is missing.
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        // Only a positive width adds WIDTH and HEIGHT, so videos (called with 0, 0) get no size
        // columns.
        if (width > 0) {
            values.put(MediaStore.MediaColumns.WIDTH, width);
            values.put(MediaStore.MediaColumns.HEIGHT, height);
        }
        if (durationMs > 0) {
            values.put(MediaStore.Video.Media.DURATION, durationMs);
        }
        // The date columns are a fixed base plus the id, so a larger id always has a later date.
        // DATE_TAKEN is the same value scaled by 1000, because MediaStore keeps it in milliseconds
        // and the other two in seconds.
        values.put(MediaStore.MediaColumns.DATE_ADDED, 1700000000L + id);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, 1700000000L + id);
        values.put(MediaStore.MediaColumns.DATE_TAKEN, (1700000000L + id) * 1000);
        // Every entry goes into one bucket, so all of them land in the same album folder.
        values.put(MediaStore.MediaColumns.BUCKET_ID, "1001");
        values.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, "Camera");
        RuntimeEnvironment.getApplication().getContentResolver().insert(table, values);
        return file.getAbsolutePath();
    }

    /** A small MP4 file of the given length in the camera folder, entered in the media store; its path. */
    public static String addVideo(String name, int id, long durationMs) throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The file gets only these fixed bytes, so it is never a playable video. The DURATION
            // column is the only source of its length.
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        }
        return enter(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, file, id, "video/mp4", 0, 0, durationMs);
    }

    /** The album screen the page started, once its grid (the videos' in the video mode) lists the given number of cells. */
    public static PicSelectActivity openAlbum(Activity page, int cells) throws InterruptedException {
        Intent started = shadowOf(page).getNextStartedActivity();
        // Fails if the page has not started an activity, because started would then be null.
        assertEquals(PicSelectActivity.class.getName(), started.getComponent().getClassName());
        PicSelectActivity album = Robolectric.buildActivity(PicSelectActivity.class, started).setup().visible().get();
        // Picks the grid by the album's view mode, so in video mode the count is of video cells.
        RecyclerView grid = album.findViewById(album.getAlbumConfig().getViewMode() == AlbumConfig.ViewMode.VIDEO
                ? R.id.pic_select_video_recycler : R.id.pic_select_image_recycler);
        // The count includes every cell the grid shows. In these tests it is one more than the
        // pictures added, so the pictures start at position 1.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == cells);
        return album;
    }

    /** Taps the view of the grid's cell, as the user does (taps half a second apart). */
    public static void tapCell(PicSelectActivity album, int position, int viewId) throws InterruptedException {
        // Always uses the image grid, so video cells go through tapVideo instead.
        RecyclerView grid = album.findViewById(R.id.pic_select_image_recycler);
        // Waits until the cell at that position has a bound view holder, because a cell that is
        // not laid out yet has none.
        waitFor(() -> grid.findViewHolderForAdapterPosition(position) != null);
        tap(grid.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId));
    }

    /** Taps a video of the videos' grid, once that grid lists the given number of cells. */
    public static void tapVideo(PicSelectActivity album, int cells, int position) throws InterruptedException {
        RecyclerView grid = album.findViewById(R.id.pic_select_video_recycler);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == cells
                && grid.findViewHolderForAdapterPosition(position) != null);
        tap(grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.video_item_view));
    }

    /**
     * Every tap waits at least 510 ms, so a test with many taps takes seconds.
     */
    public static void tap(View view) throws InterruptedException {
        // the app's double-tap guard (CheckDoubleClick) drops taps within 500 ms of the last
        Thread.sleep(510);
        // Advances the main looper's clock as well as real time, so the 500 ms window has passed
        // on both clocks before the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(510));
        view.performClick();
        // Runs what the click posted, such as a started activity or a dialog, before the test
        // checks its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The words of the last toast shown (the app's toasts have their own layout). */
    public static String latestToastText() {
        Toast toast = ShadowToast.getLatestToast();
        // Returns null when no toast has been shown.
        if (toast == null) {
            return null;
        }
        if (toast.getView() == null) {
            // A toast without a custom view falls back to Robolectric's recorded text.
            return ShadowToast.getTextOfLatestToast();
        }
        StringBuilder text = new StringBuilder();
        collectText(toast.getView(), text);
        return text.toString();
    }

    /**
     * Walks the view tree depth-first in child order and appends every TextView's text with no
     * separator. Views that are neither TextView nor ViewGroup add nothing, so an empty layout
     * yields "".
     */
    private static void collectText(View view, StringBuilder text) {
        if (view instanceof TextView) {
            text.append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /** Runs the main looper (and its delayed posts) until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The 30 s limit is real wall time, not looper time.
        long end = System.currentTimeMillis() + 30000;
        // The condition is checked before any idling, so if it already holds the looper is not run
        // at all.
        while (!condition.getAsBoolean()) {
            // Each round moves the looper clock 50 ms so delayed posts come due. The 20 ms real
            // sleep gives background threads, such as the media queries, time to deliver.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
        }
    }
}
