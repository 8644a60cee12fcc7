/*
 * Robolectric tests of the single-picture editor. Before each test, setUp writes a 1600×1200 solid
 * blue PNG. openEditor then opens the editor on it through CTImageEditManger with the tools a
 * builder enables, captures the intent the caller recorded and builds the activity from that
 * intent by hand. One test instead goes through the album's preview and sends the editor's result
 * back into the album. The tests drive tabs, touch drags and bottom buttons, then check the canvas
 * bitmap, the sticker count and the result intent.
 */
package ctrip.business.pic.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bookingcar.ctrip.driver.base.DriverAppStartTest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.commoncomponent.R;
import ctrip.business.pic.album.AlbumCore;
import ctrip.business.pic.album.AlbumDevice;
import ctrip.business.pic.album.core.AlbumConfig;
import ctrip.business.pic.album.core.AlbumSelectedCallback;
import ctrip.business.pic.album.model.ImagePickerImageInfo;
import ctrip.business.pic.album.model.VideoInfo;
import ctrip.business.pic.album.ui.PicSelectActivity;
import ctrip.business.pic.edit.data.CTImageEditImageModel;
import ctrip.business.pic.edit.widget.CTImageEditTabItemView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = DriverAppStartTest.StandInApplication.class)
public class CTImageEditActivityTest {

    /**
     * A plain activity used only as the launcher: its shadow records what the manager starts.
     */
    private Activity caller;
    private File picture;

    @Before
    public void setUp() throws Exception {
        caller = Robolectric.buildActivity(Activity.class).setup().get();
        picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png");
        // A 4:3 picture, so a quarter turn changes the aspect ratio, which the rotate test depends
        // on.
        Bitmap bitmap = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Opens the editor as the album's preview does, with the tools it enables. */
    private CTImageEditActivity openEditor(CTImageEditConfig.Builder builder) {
        CTImageEditImageModel image = new CTImageEditImageModel();
        image.setOrgImagePath(picture.getAbsolutePath());
        List<CTImageEditImageModel> images = Collections.singletonList(image);
        // the manager ignores a second open within 500 ms of the last, counted from boot
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The result code given here comes back as the request code of the started intent.
        CTImageEditManger.open(caller, builder.setImages(images).setResultCode(293).build());
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(293, started.requestCode);
        // Robolectric does not launch started activities, so the editor is built from the captured
        // intent.
        ActivityController<CTImageEditActivity> controller = Robolectric.buildActivity(CTImageEditActivity.class, started.intent).setup().visible();
        // Lets the editor finish work it posted while setting up, such as loading the picture,
        // before the test reads the canvas.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static void clickTab(CTImageEditActivity editor, CTImageEditMode mode) {
        // The tab items are the children of the menu's first child. Each child is cast, so a
        // non-tab child there would throw ClassCastException.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) editor.findViewById(R.id.edit_img_bottom_edit_menu)).getChildAt(0);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            CTImageEditTabItemView tab = (CTImageEditTabItemView) tabs.getChildAt(i);
            if (tab.getMode() == mode) {
                tab.performClick();
                return;
            }
        }
        // Reached when the config did not enable a tool, so no tab for that mode exists.
        throw new AssertionError("no tab " + mode);
    }

    /**
     * Sends down, a move to the midpoint, a move to the end and up, 10 ms apart. For example,
     * (100,100) to (300,100) moves through (200,100). Equal start and end points give a tap with
     * no motion.
     */
    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /** The album's preview opens the editor on the picture shown, and takes the edited copy back to the page. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void clipAndTextFromThePreviewGoBackToThePageAsAnEditedCopy() throws Exception {
        // Must run before addPicture, because the insert goes to the provider registered there.
        AlbumDevice.init();
        AlbumDevice.addPicture("IMG_1.jpg", 1, 1600, 1200);
        CtripBaseActivity page = Robolectric.buildActivity(CtripBaseActivity.class).setup().get();
        List<ImagePickerImageInfo> picked = new ArrayList<>();
        // canEditImage is what gives the preview its edit button, which is tapped below.
        AlbumCore.create(new AlbumConfig().showViewMode(AlbumConfig.ViewMode.IMG).setMaxCount(9).canEditImage()).start(page, new AlbumSelectedCallback() {
            public void imageSelected(ArrayList<ImagePickerImageInfo> list) { picked.addAll(list); }
            public void imageFilterSelected(ImagePickerImageInfo origin, ImagePickerImageInfo filter) { }
            public void imageSelectedCancel() { }
            public void videoSelected(VideoInfo videoInfo) { }
            public void videoSelectedCancel() { }
            public void videoSelectedRecord() { }
        });
        // One picture gives two cells, so the picture is at position 1.
        PicSelectActivity album = AlbumDevice.openAlbum(page, 2);
        // Taps the picture itself, not its select box. That opens the preview inside the album
        // screen, where the edit button is looked up next.
        AlbumDevice.tapCell(album, 1, R.id.pic_select_pic_imgview);
        AlbumDevice.tap(album.findViewById(R.id.preview_select_to_edit_btn_2));
        // The editor is started for a result from the album. Its intent is kept to route the
        // result back later.
        ShadowActivity.IntentForResult started = shadowOf(album).getNextStartedActivityForResult();
        CTImageEditActivity editor = Robolectric.buildActivity(CTImageEditActivity.class, started.intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        CTImageEditView canvas = editor.findViewById(R.id.edit_img_image_canvas);
        // The bitmap as loaded, before any edit, is the base for the expected ratio.
        Bitmap shown = canvas.getImageEditHelper().getImage();

        clickTab(editor, CTImageEditMode.CLIP);
        assertEquals(CTImageEditMode.CLIP, canvas.getMode());
        // A copy, so the drag's coordinates stay those of the frame before the drag.
        RectF frame = new RectF(canvas.getImageEditHelper().getFrame());
        // drag the clip frame's bottom-right corner to the middle of the bottom edge: the left half
        drag(canvas, frame.right - 2, frame.bottom - 2, frame.centerX(), frame.bottom - 2);
        // Saving applies the clip and leaves the tool, which the mode check confirms.
        editor.findViewById(R.id.edit_img_bottom_edit_action_save).performClick();
        assertEquals(CTImageEditMode.NONE, canvas.getMode());
        // a text typed on the picture (white words)
        clickTab(editor, CTImageEditMode.TEXT);
        ((EditText) canvas.getChildAt(0)).setText("OK OK");
        shadowOf(Looper.getMainLooper()).idle();
        editor.findViewById(R.id.edit_img_bottom_edit_action_save).performClick();
        // The finish button closes the editor with RESULT_OK and puts the models under
        // "imageEditResult".
        editor.findViewById(R.id.edit_img_title_finish_text).performClick();

        ShadowActivity shadow = shadowOf(editor);
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        ArrayList<CTImageEditImageModel> result = shadow.getResultIntent().getParcelableArrayListExtra("imageEditResult");
        String edited = result.get(0).getEditImagePath();
        // The edit is written to a new file, so the original path and the edited path differ.
        assertNotEquals(result.get(0).getOrgImagePath(), edited);
        Bitmap saved = BitmapFactory.decodeFile(edited);
        // the left half of the 4:3 picture is 2:3 (the editor then scales it to the screen)
        assertEquals(shown.getWidth() / 2f / shown.getHeight(), (float) saved.getWidth() / saved.getHeight(), 0.03f);
        // with the words on it (the picture itself has no white)
        int[] pixels = new int[saved.getWidth() * saved.getHeight()];
        saved.getPixels(pixels, 0, saved.getWidth(), 0, 0, saved.getWidth(), saved.getHeight());
        // The source picture's blue stays near 40, so no pixel passes all three >200 tests. Only
        // the white words can reach the count of 20.
        assertTrue(Arrays.stream(pixels).filter(c -> Color.red(c) > 200 && Color.green(c) > 200 && Color.blue(c) > 200).count() > 20);

        // the album takes the edited copy, and "next" hands it to the page
        shadowOf(album).receiveResult(started.intent, shadow.getResultCode(), shadow.getResultIntent());
        AlbumDevice.tap(album.findViewById(R.id.preview_next_layout));
        AlbumDevice.waitFor(() -> !picked.isEmpty());
        // The page receives the edited file's path as the picture's origin path.
        assertEquals(edited, picked.get(0).originImagePath);
    }

    @Test
    public void rotateTurnsThePictureAndCancelledDoodleLeavesNothing() {
        // Only rotate and doodle are enabled, so clickTab finds just those two tabs.
        CTImageEditActivity editor = openEditor(new CTImageEditConfig.Builder().enableRotate().enableDoodle());
        CTImageEditView canvas = editor.findViewById(R.id.edit_img_image_canvas);
        // Width and height are read before any edit. After a quarter turn they are expected to
        // swap.
        int width = canvas.getImageEditHelper().getImage().getWidth();
        int height = canvas.getImageEditHelper().getImage().getHeight();

        // a doodle, undone step by step, then cancelled
        clickTab(editor, CTImageEditMode.DOODLE);
        RectF frame = new RectF(canvas.getImageEditHelper().getFrame());
        drag(canvas, frame.left + 10, frame.top + 10, frame.centerX(), frame.centerY());
        // Two separate strokes, so undoing one still leaves a doodle.
        drag(canvas, frame.centerX(), frame.top + 10, frame.centerX(), frame.centerY());
        assertTrue(!canvas.isDoodleEmpty());
        editor.findViewById(R.id.edit_img_bottom_edit_action_laststep).performClick();
        assertTrue(!canvas.isDoodleEmpty());
        // Cancel drops every stroke of the session, not just the last one.
        editor.findViewById(R.id.edit_img_bottom_edit_action_cancel).performClick();
        assertTrue(canvas.isDoodleEmpty());

        // in rotate mode a tap turns the picture a quarter; saving keeps it turned
        clickTab(editor, CTImageEditMode.ROTATE);
        frame = new RectF(canvas.getImageEditHelper().getFrame());
        // A drag that starts and ends on one point is a tap, which rotate mode takes as one
        // quarter turn.
        drag(canvas, frame.centerX(), frame.centerY(), frame.centerX(), frame.centerY());
        editor.findViewById(R.id.edit_img_bottom_edit_action_save).performClick();
        Bitmap saved = canvas.getImageEditHelper().getImage();
        assertNotNull(saved);
        // Worked example: 1600×1200 gives height / width = 0.75, which the turned picture's width
        // / height must match, as it would at 1200×1600.
        assertEquals((float) height / width, (float) saved.getWidth() / saved.getHeight(), 0.01f);
    }

    @Test
    public void emptyTextIsDroppedAndCancelWithoutEditsCancels() {
        CTImageEditActivity editor = openEditor(new CTImageEditConfig.Builder().enableClip().enableText());
        CTImageEditView canvas = editor.findViewById(R.id.edit_img_image_canvas);
        clickTab(editor, CTImageEditMode.TEXT);
        // text mode puts an empty text to type in; "add text" puts another
        editor.findViewById(R.id.edit_img_bottom_edit_action_addtext).performClick();
        // One sticker comes from entering text mode and one from the add-text button.
        assertEquals(2, canvas.getAllStickerViewSize());
        editor.findViewById(R.id.edit_img_bottom_edit_action_laststep).performClick();
        assertEquals(1, canvas.getAllStickerViewSize());
        // The remaining text is still empty, and saving removes it, so no sticker is left.
        editor.findViewById(R.id.edit_img_bottom_edit_action_save).performClick();
        assertEquals(0, canvas.getAllStickerViewSize());

        // text alone is no legal config: nothing opens
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        CTImageEditManger.open(caller, new CTImageEditConfig.Builder().enableText().build());
        assertNull(shadowOf(caller).getNextStartedActivityForResult());
        CTImageEditActivity other = openEditor(new CTImageEditConfig.Builder().enableClip().enableText());
        // Cancelling without edits ends the editor with RESULT_CANCELED and no data.
        other.findViewById(R.id.edit_img_title_cancel_text).performClick();
        assertTrue(other.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(other).getResultCode());
    }
}
