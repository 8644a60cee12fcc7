/*
 * Runs the album-to-multi-image-editor path end to end under Robolectric. The test first stores a
 * sticker list in key-value storage and builds a watermark config with a logo file; both must be
 * in place before the album starts. The album's "next" starts CTMultipleImagesEditActivity, which
 * the test builds from the captured intent. The clip, filter and sticker tabs each show a dialog,
 * read through ShadowDialog. The only link back to the test is the results list filled by
 * imagesMultiEditCallback, which waitFor polls after the editor's "next".
 */
package ctrip.business.pic.edit.imagesedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bookingcar.ctrip.driver.base.DriverAppStartTest;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.commoncomponent.R;
import ctrip.business.pic.album.AlbumCore;
import ctrip.business.pic.album.AlbumDevice;
import ctrip.business.pic.album.core.AlbumConfig;
import ctrip.business.pic.album.core.AlbumSelectedCallback;
import ctrip.business.pic.album.model.ImagePickerImageInfo;
import ctrip.business.pic.album.model.VideoInfo;
import ctrip.business.pic.album.ui.PicSelectActivity;
import ctrip.business.pic.edit.CTImageEditView;
import ctrip.business.pic.edit.clip.CTImageClipScaleType;
import ctrip.business.pic.edit.clip.widget.CTImageClipDialog;
import ctrip.business.pic.edit.filter.CTFilterSelectDialog;
import ctrip.business.pic.edit.imagesedit.model.CTMultipleImagesEditConfig;
import ctrip.business.pic.edit.imagesedit.model.CTMultipleImagesEditImageModel;
import ctrip.business.pic.edit.imagesedit.model.CTMultipleImagesEditResult;
import ctrip.business.pic.edit.widget.CTImageEditTabItemView;
import ctrip.business.pic.edit.CTImageEditMode;
import ctrip.business.pic.edit.config.CTImageEditWatermarkConfig;
import ctrip.business.pic.edit.watermark.CTImageEditWatermarkView;
import ctrip.business.pic.edit.stickerv2.menu.CTImageEditStickerMenuDialog;
import ctrip.foundation.storage.CTKVStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * A page opens the album with the multi-image editor: two pictures picked go to the editor, the
 * first is clipped square, the filter panel opens and closes, and "next" hands both back to the
 * page through the album.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DriverAppStartTest.StandInApplication.class)
public class CTMultipleImagesEditActivityTest {

    /**
     * Taps through AlbumDevice.tap, so each tab waits out the double-tap window and then runs what
     * it posted, such as showing its dialog.
     */
    private static void clickTab(CTMultipleImagesEditActivity editor, CTImageEditMode mode) throws InterruptedException {
        ViewGroup tabs = (ViewGroup) ((ViewGroup) editor.findViewById(R.id.mult_images_bottom_tab)).getChildAt(0);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            CTImageEditTabItemView tab = (CTImageEditTabItemView) tabs.getChildAt(i);
            if (tab.getMode() == mode) {
                AlbumDevice.tap(tab);
                return;
            }
        }
        throw new AssertionError("no tab " + mode);
    }

    @Test
    public void twoPicturesEditedInTheMultiImageEditorComeBackToThePage() throws Exception {
        AlbumDevice.init();
        AlbumDevice.addPicture("IMG_1.jpg", 1, 640, 480);
        AlbumDevice.addPicture("IMG_2.jpg", 2, 480, 640);
        // the sticker list the mobile config delivered
        CTKVStorage.getInstance().setString("BaseMobileConfigStorageSP", CTMultipleImagesEditActivity.STICKER_CONFIG_CATEGORY,
                "{\"stickers\":[{\"type\":\"text\",\"width\":240,\"height\":96,\"bgColor\":\"#66000000\","
                        + "\"texts\":[{\"text\":\"已到达\",\"textSize\":32,\"textColor\":\"#FFFFFF\",\"centerX\":0.5,\"centerY\":0.5}]}]}");
        CtripBaseActivity page = Robolectric.buildActivity(CtripBaseActivity.class).setup().get();
        final List<CTMultipleImagesEditResult> results = new ArrayList<>();
        CTMultipleImagesEditConfig editConfig = new CTMultipleImagesEditConfig();
        CTImageEditWatermarkConfig watermark = new CTImageEditWatermarkConfig();
        // The text checked later on the watermark view laid over the shown picture.
        watermark.setWatermarkText("司机 张三");
        java.io.File logo = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "logo.png");
        // A new TYPE_INT_RGB image is all zeros, so the logo is a black 32×32 PNG. Only its
        // existence as a file matters here.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(32, 32, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", logo);
        watermark.setWatermarkIcon("file://" + logo.getAbsolutePath());
        editConfig.setWatermarkConfig(watermark);
        AlbumConfig config = new AlbumConfig().showViewMode(AlbumConfig.ViewMode.IMG).setMaxCount(9)
                .setMultipleImagesEditConfig(editConfig);
        AlbumCore.create(config).start(page, new AlbumSelectedCallback() {
            @Override
            public void imagesMultiEditCallback(CTMultipleImagesEditResult result) {
                results.add(result);
            }

            public void imageSelected(ArrayList<ImagePickerImageInfo> list) { }
            public void imageFilterSelected(ImagePickerImageInfo origin, ImagePickerImageInfo filter) { }
            public void imageSelectedCancel() { }
            public void videoSelected(VideoInfo videoInfo) { }
            public void videoSelectedCancel() { }
            public void videoSelectedRecord() { }
        });

        // Two pictures give three cells, so they sit at positions 1 and 2.
        PicSelectActivity album = AlbumDevice.openAlbum(page, 3);
        // Taps the select boxes rather than the pictures, so both are selected without opening a
        // preview.
        AlbumDevice.tapCell(album, 1, R.id.pic_select_pic_unselect_imageview);
        AlbumDevice.tapCell(album, 2, R.id.pic_select_pic_unselect_imageview);
        // With a multi-image edit config set, "next" starts the multi-image editor instead of
        // returning to the page.
        AlbumDevice.tap(album.findViewById(R.id.pic_select_next));

        Intent started = shadowOf(album).getNextStartedActivity();
        assertEquals(CTMultipleImagesEditActivity.class.getName(), started.getComponent().getClassName());
        CTMultipleImagesEditActivity editor = Robolectric.buildActivity(CTMultipleImagesEditActivity.class, started).setup().visible().get();
        // the "next" button in the theme's colour (the default blue), and the first picture shown
        assertEquals(editor.getColor(R.color.cc_blue),
                ((GradientDrawable) editor.findViewById(R.id.edit_images_next_btn).getBackground()).getColor().getDefaultColor());
        // Shows the current picture's position out of the number picked, starting at 1.
        assertEquals("1/2", ((android.widget.TextView) editor.findViewById(R.id.edit_images_number_tv)).getText().toString());
        // Waits until the shown view holds the loaded picture rather than its default bitmap,
        // because the watermark and clip checks need the real image.
        AlbumDevice.waitFor(() -> editor.getCurrentImageEditView() != null && !editor.getCurrentImageEditView().isDefaultBitmap());
        // with the config's watermark over it
        CTImageEditView shown = editor.getCurrentImageEditView();
        boolean marked = false;
        // marked takes the last watermark child found, so the check holds when there is only one.
        for (int i = 0; i < shown.getChildCount(); i++) {
            if (shown.getChildAt(i) instanceof CTImageEditWatermarkView) {
                marked = "司机 张三".equals(((android.widget.TextView) shown.getChildAt(i).findViewById(R.id.edit_images_watermark_tv)).getText().toString());
            }
        }
        assertTrue(marked);

        // clip the first picture square
        clickTab(editor, CTImageEditMode.CLIP);
        CTImageClipDialog clip = (CTImageClipDialog) ShadowDialog.getLatestDialog();
        assertTrue(clip.isShowing());
        ViewGroup options = clip.findViewById(R.id.mult_images_clip_options_container);
        View square = null;
        for (int i = 0; i < options.getChildCount(); i++) {
            View option = ((FrameLayout) options.getChildAt(i)).getChildAt(0);
            // The options are tagged with the enum constants themselves, so identity comparison
            // works. If no option matches, square stays null and the tap throws.
            if (option.getTag() == CTImageClipScaleType.SCALE_11) {
                square = option;
            }
        }
        AlbumDevice.tap(square);
        // Lets the work posted by choosing the ratio run before confirming.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        AlbumDevice.tap(clip.findViewById(R.id.mult_images_clip_confirm));
        assertFalse(clip.isShowing());
        CTMultipleImagesEditImageModel first = editor.getCurrentImageModel();
        assertEquals("1_1", first.getClip().getScaleType());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Reads only the stored file's size without decoding pixels, so equal sides prove the clip
        // was written square.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(first.getImagePath(), bounds);
        assertEquals(bounds.outWidth, bounds.outHeight);

        // the filter panel hides the top menu while it is open
        clickTab(editor, CTImageEditMode.FILTER);
        Dialog filter = ShadowDialog.getLatestDialog();
        assertTrue(filter instanceof CTFilterSelectDialog && filter.isShowing());
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.mult_images_top_menu).getVisibility());
        filter.dismiss();
        // Runs the dismiss handling that shows the top menu again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.mult_images_top_menu).getVisibility());

        // a sticker from the menu goes on the picture shown
        clickTab(editor, CTImageEditMode.STICKER);
        CTImageEditStickerMenuDialog stickers = (CTImageEditStickerMenuDialog) ShadowDialog.getLatestDialog();
        assertTrue(stickers.isShowing());
        // The dialog's list is not laid out by itself here, so it is measured and laid out by hand
        // so that position 0 has a view holder.
        stickers.mRecyclerView.measure(0, 0);
        stickers.mRecyclerView.layout(0, 0, 1080, 600);
        AlbumDevice.tap(stickers.mRecyclerView.findViewHolderForAdapterPosition(0).itemView);
        // Picking a sticker closes the menu and puts one sticker on the current picture.
        assertFalse(stickers.isShowing());
        assertEquals(1, editor.getCurrentImageEditView().getAllStickerViewSize());

        AlbumDevice.tap(editor.findViewById(R.id.edit_images_next_btn));
        // The callback may arrive after posted saving work, so the test polls instead of checking
        // at once.
        AlbumDevice.waitFor(() -> !results.isEmpty());
        ArrayList<CTMultipleImagesEditImageModel> images = results.get(0).getImages();
        assertEquals(2, images.size());
        for (CTMultipleImagesEditImageModel image : images) {
            assertNotNull(image.getEditPath());
            // Each picked picture gets a written edit file, including the second one, which was
            // never opened.
            assertTrue(new java.io.File(image.getEditPath()).length() > 0);
        }
        // bounds still has inJustDecodeBounds set, so this only overwrites outWidth and outHeight
        // with the edited file's size.
        BitmapFactory.decodeFile(images.get(0).getEditPath(), bounds);
        assertEquals(bounds.outWidth, bounds.outHeight);
        assertTrue(editor.isFinishing());
        // Handing back the result closes both the editor and the album.
        assertTrue(album.isFinishing());
    }
}
