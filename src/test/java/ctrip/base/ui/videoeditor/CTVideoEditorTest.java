/*
 * Runs CTVideoEditorActivity as CTVideoEditStartManager starts it, against Robolectric media
 * shadows that know one clip file: its length, some frames and, in one test, a player entry and an
 * extractor track. Each test builds a picker activity, lets the manager start the editor, builds
 * the editor from the recorded intent and drives its fragments with clicks and synthetic touches.
 * The fragments are found by the tags video_preview, video_cut and video_cover. Results arrive
 * through the callback given to startVideoEdit. Work that finishes off the main thread is awaited
 * by polling that mixes real sleeps with looper time.
 */
package ctrip.base.ui.videoeditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bookingcar.ctrip.driver.base.DriverAppStartTest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ctrip.android.commoncomponent.R;
import ctrip.base.ui.videoeditor.config.VideoEditConfig;
import ctrip.base.ui.videoeditor.fragment.VideoRangeCutFragment;
import ctrip.base.ui.videoeditor.model.VideoRecordOrEditInfo;
import ctrip.base.ui.videoeditor.view.ShootRangeSeekBarView;
import ctrip.business.pic.album.AlbumDevice;

/**
 * The video editor as the album picker opens it (CTVideoEditStartManager.startVideoEdit with the
 * picker's VideoEditConfig): the preview, completing, and what goes back to the picker.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DriverAppStartTest.StandInApplication.class)
public class CTVideoEditorTest {

    private Application app;
    /**
     * Absolute path of the clip file. The shadows key their metadata, frames and tracks by this
     * same string, so every lookup must use it unchanged.
     */
    private String video;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the started app and the storage permission
        AlbumDevice.init();
        // A 20 s clip on the device; its length and frames are what the media retriever reads of it.
        File file = new File(app.getCacheDir(), "clip.mp4");
        // The bytes only make the path a real file; later checks that the source still exists rely
        // on that.
        Files.write(file.toPath(), new byte[2048]);
        video = file.getAbsolutePath();
        // The duration is given in milliseconds as a string, so "20000" is 20 s.
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "20000");
        Bitmap frame = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.BLUE);
        // Registers the blue frame at the clip's start, the frame the first-frame cover check
        // reads back.
        for (long us : new long[]{0, 1}) {
            ShadowMediaMetadataRetriever.addFrame(video, us, frame);
        }
    }

    /** Opens the editor as the picker does and returns it with what the picker is handed. */
    private CTVideoEditorActivity openEditor(VideoEditConfig.VideoQualityType quality, List<VideoRecordOrEditInfo> results) {
        FragmentActivity picker = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        VideoEditConfig config = new VideoEditConfig();
        config.setEdit(true);
        config.setVideoQualityType(quality);
        config.setVideoPath(video);
        // The picker's results list is the callback, so each completed edit appends one entry.
        CTVideoEditStartManager.startVideoEdit(picker, config, results::add);
        // The manager starts the editor itself. Robolectric only records the intent, so the editor
        // is built from it on the next lines.
        Intent started = shadowOf(picker).getNextStartedActivity();
        assertEquals(CTVideoEditorActivity.class.getName(), started.getComponent().getClassName());
        CTVideoEditorActivity editor = Robolectric.buildActivity(CTVideoEditorActivity.class, started).setup().get();
        // Idling lets the editor add its first fragment, the preview, before the caller looks it
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    /**
     * Polls up to 1000 rounds, each sleeping 10 ms of real time and advancing the looper 20 ms,
     * about 10 s of wall time. It returns quietly on timeout, so callers assert the condition
     * afterwards.
     */
    private static void waitUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * Complete is reached through the preview fragment's top menu view, the only place this looks
     * for it.
     */
    private static void tapComplete(CTVideoEditorActivity editor) throws InterruptedException {
        View preview = editor.getSupportFragmentManager().findFragmentByTag("video_preview").getView();
        tap(preview.findViewById(R.id.video_preview_top_menu_view).findViewById(R.id.videoeditor_complete_btn));
    }

    private static void tap(View button) throws InterruptedException {
        // the menus drop a tap that comes within half a second (of the wall clock) of the one before
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(600);
        button.performClick();
    }

    @Test
    public void completingThePreviewHandsTheVideoAndItsFirstFrameCoverToThePicker() throws Exception {
        List<VideoRecordOrEditInfo> results = new ArrayList<>();
        // ORIGINAL quality, so completing keeps the file as is rather than compressing it.
        CTVideoEditorActivity editor = openEditor(VideoEditConfig.VideoQualityType.ORIGINAL, results);
        // the preview shows the way to the cut and cover pages
        View preview = editor.getSupportFragmentManager().findFragmentByTag("video_preview").getView();
        assertEquals(View.VISIBLE, preview.findViewById(R.id.video_preview_bottom_menu_layout).getVisibility());
        assertEquals("裁剪", ((TextView) preview.findViewById(R.id.video_preview_cut_tv)).getText().toString());

        tapComplete(editor);
        waitUntil(() -> !results.isEmpty());

        assertEquals(1, results.size());
        // the whole clip is kept as it is, and the cover is its first frame
        assertEquals(video, results.get(0).getVideoPath());
        File cover = new File(results.get(0).getVideoCoverPath());
        assertTrue(cover.isFile());
        Bitmap saved = BitmapFactory.decodeFile(cover.getPath());
        assertNotNull(saved);
        // The cover keeps the registered frame's 64 pixel width.
        assertEquals(64, saved.getWidth());
        assertTrue(editor.isFinishing());
    }

    /** The page's video view has opened the clip: the device's player is prepared with its length. */
    private static View prepared(CTVideoEditorActivity editor, String tag, int videoViewId) {
        shadowOf(Looper.getMainLooper()).idle();
        View page = editor.getSupportFragmentManager().findFragmentByTag(tag).getView();
        VideoView videoView = page.findViewById(videoViewId);
        shadowOf(videoView).setDuration(20000);
        shadowOf(videoView).getOnPreparedListener().onPrepared(new MediaPlayer());
        return page;
    }

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // One event at the current uptime and half the view's height, with no meta state. Down,
        // move and up are sent as separate calls.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0));
    }

    @Test
    public void cutRangeAndChosenCoverGoBackToThePicker() throws Exception {
        // the device's player and extractor know the clip: one video track; the frame at 10 s is red
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(20000, 0));
        // One H.264 video track of 64 by 36 with 4096 bytes of samples, the input the cut is made
        // from.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video), MediaFormat.createVideoFormat("video/avc", 64, 36), new byte[4096]);
        Bitmap red = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        // 10_000_000 microseconds is 10 s, the point the cover strip's middle selects.
        ShadowMediaMetadataRetriever.addFrame(video, 10_000_000L, red);
        List<VideoRecordOrEditInfo> results = new ArrayList<>();
        CTVideoEditorActivity editor = openEditor(VideoEditConfig.VideoQualityType.ORIGINAL, results);
        View preview = prepared(editor, "video_preview", R.id.video_preview_player_view);

        // the cut page: the user drags the left end of the range bar a quarter of the way in (about 5 s)
        tap(preview.findViewById(R.id.video_preview_tocut_btn));
        View cut = prepared(editor, "video_cut", R.id.video_cut_video_view);
        ShootRangeSeekBarView bar = cut.findViewById(R.id.video_cut_shootrange_view);
        float left = bar.getThumbs().get(0).value, right = bar.getThumbs().get(1).value;
        // The bar's usable span is the distance between the thumbs less MARGIN_SAPCE, and it
        // stands for the 20 s clip. A quarter of it is therefore 5 s, which the assert below
        // checks to within 100 ms.
        float quarter = (right - left - VideoRangeCutFragment.MARGIN_SAPCE) / 4;
        // Pressing 2 pixels inside the left thumb grabs it, and the move carries it a quarter of
        // the span to the right.
        touch(bar, MotionEvent.ACTION_DOWN, left + 2);
        touch(bar, MotionEvent.ACTION_MOVE, left + 2 + quarter);
        touch(bar, MotionEvent.ACTION_UP, left + 2 + quarter);
        tap(cut.findViewById(R.id.video_cut_bottom_menu_view).findViewById(R.id.videoeditor_bottom_confirm_btn));
        shadowOf(Looper.getMainLooper()).idle();
        // The confirmed cut starts at 5000 ms, plus or minus 100.
        assertEquals(5000, editor.getLastConfimCutPositions()[0], 100);
        // the preview now plays from the cut's start
        assertEquals(editor.getLastConfimCutPositions()[0],
                ((VideoView) preview.findViewById(R.id.video_preview_player_view)).getCurrentPosition());

        // the cover page: once its frames are in, the user taps the middle of the strip (10 s)
        tap(preview.findViewById(R.id.video_preview_tocover_btn));
        shadowOf(Looper.getMainLooper()).idle();
        View cover = editor.getSupportFragmentManager().findFragmentByTag("video_cover").getView();
        SeekBar strip = cover.findViewById(R.id.select_cover_seekBar);
        // The strip stays disabled until its frames are loaded, so touches before then would be
        // ignored.
        waitUntil(strip::isEnabled);
        // The middle of the track between the paddings maps to progress 10000, the 10 s where the
        // red frame was registered.
        float middle = strip.getPaddingLeft() + (strip.getWidth() - strip.getPaddingLeft() - strip.getPaddingRight()) / 2f;
        touch(strip, MotionEvent.ACTION_DOWN, middle);
        touch(strip, MotionEvent.ACTION_UP, middle);
        // 100 ms of looper time lets the strip handle the touch before its progress is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(10000, strip.getProgress());
        tap(cover.findViewById(R.id.select_cover_bottom_menu_view).findViewById(R.id.videoeditor_bottom_confirm_btn));

        tapComplete(editor);
        waitUntil(() -> !results.isEmpty());
        assertEquals(1, results.size());
        // a new, cut file, and the chosen frame as its cover
        File cutFile = new File(results.get(0).getVideoPath());
        assertTrue(cutFile.isFile());
        // A cut writes a new file, while the source file is left in place.
        assertNotEquals(video, cutFile.getPath());
        Bitmap saved = BitmapFactory.decodeFile(results.get(0).getVideoCoverPath());
        // (32, 18) is the centre of the 64 by 36 cover, and it holds the red frame's colour.
        assertEquals(Color.RED, saved.getPixel(32, 18));
        assertTrue(new File(video).isFile());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void compressionFailureKeepsTheEditorOpenAndTellsTheUser() throws Exception {
        List<VideoRecordOrEditInfo> results = new ArrayList<>();
        // COMPRESS quality makes completing run compression, which fails in this setup.
        CTVideoEditorActivity editor = openEditor(VideoEditConfig.VideoQualityType.COMPRESS, results);

        tapComplete(editor);
        // the cut is shown as loading while it runs; the media editor then refuses to compress
        assertEquals(View.VISIBLE, editor.findViewById(R.id.video_editor_loading_layout).getVisibility());
        waitUntil(() -> editor.findViewById(R.id.video_editor_loading_layout).getVisibility() == View.GONE);

        Toast toast = ShadowToast.getLatestToast();
        assertEquals("视频压缩失败", ((TextView) toast.getView().findViewById(ctrip.android.basebusiness.R.id.toast_message)).getText().toString());
        // A failed compression produces no result and keeps the editor open with the source file
        // untouched.
        assertTrue(results.isEmpty());
        assertFalse(editor.isFinishing());
        assertTrue(new File(video).isFile());
    }

    @Test
    public void cutLengthLimitsFallBackToTheirDefaults() {
        VideoEditConfig config = new VideoEditConfig();
        config.setEditTimeMinLenth(0);
        config.setEditTimeMaxLenth(600);
        // under a second means the 5 s default; over 300 s is cut to 300 s
        assertArrayEquals(new int[]{5000, 300000}, VideoRangeCutFragment.getVideoTimeLimit(config));
        config.setEditTimeMinLenth(10);
        config.setEditTimeMaxLenth(3);
        // A maximum below the minimum is not used: it falls back to 300 s while the 10 s minimum
        // is kept.
        assertArrayEquals(new int[]{10000, 300000}, VideoRangeCutFragment.getVideoTimeLimit(config));
        config.setEditTimeMaxLenth(60);
        // A maximum between the minimum and 300 s is used as given: 60 s becomes 60000 ms.
        assertArrayEquals(new int[]{10000, 60000}, VideoRangeCutFragment.getVideoTimeLimit(config));
    }
}
