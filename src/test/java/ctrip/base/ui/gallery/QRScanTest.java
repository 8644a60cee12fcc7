/*
 * Checks the QR path twice. First it calls the bus action directly, on a generated code and on a
 * blank bitmap. Then it serves the same code as a PNG from StandInServer, opens
 * GalleryDetailActivity on it, long presses the loaded image and picks the read option in the
 * latest dialog. The foundation context, the activity shadow class, the image loader and the bus
 * are all set up before the first bus call or activity launch, since both go through them. The
 * main looper is idled after each click so that posted work runs before the asserts, such as
 * adding the dialog fragment or handling the copy.
 */
package ctrip.base.ui.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bookingcar.ctrip.driver.foundation.ImageLoaderInitUtil;
import android.bookingcar.ctrip.driver.foundation.init.BusInit;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import ctrip.ActivityShadow;
import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.bus.Bus;
import ctrip.android.bus.BusManager;
import ctrip.android.commoncomponent.R;
import ctrip.base.ui.gallery.util.QRScanDialogFragment;
import ctrip.business.pic.album.AlbumDevice;
import ctrip.foundation.FoundationContextHolder;
import stubs.server.StandInServer;

/**
 * A long press on a large image asks the bus's "qrcode" host to read the image's QR code (zxing);
 * a plain text code opens the QR dialog, whose copy button puts the text on the clipboard.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRScanTest {

    /**
     * Renders the text as a 200 by 200 QR bitmap by copying zxing's BitMatrix pixel by pixel. The
     * UTF-8 hint fixes how the non-ASCII characters become bytes, so decoding gives back the same
     * string.
     */
    private static Bitmap qrImage(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                // BitMatrix.get takes x before y, matching setPixel. The loop bounds equal the
                // encode size, so no index falls outside the matrix.
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }

    @Test
    public void aQrImageIsReadAndItsTextShownAndCopied() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FoundationContextHolder.setContext(app);
        CtripBaseActivity.setActivityShadowClz(ActivityShadow.class);
        ImageLoaderInitUtil.initImageLoader(app);
        BusManager.init(new BusInit());

        // The action gets a null context and the bitmap as its only argument, and its answer is
        // the decoded text as a String.
        String code = (String) Bus.callData(null, "qrcode/decodeBitmap2Url", qrImage("车牌 沪A12345"));
        assertEquals("车牌 沪A12345", code);
        // A 50 by 50 bitmap filled with white holds no code, so the action must answer null rather
        // than a string or an exception.
        Bitmap blank = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        assertNull(Bus.callData(null, "qrcode/decodeBitmap2Url", blank));

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        qrImage("车牌 沪A12345").compress(Bitmap.CompressFormat.PNG, 100, png);
        // The same PNG bytes are served by path, so the gallery loads exactly the code that was
        // just decoded directly.
        StandInServer.shared().putFile("/images/qr.png", png.toByteArray(), "image/png");
        ImageItem image = new ImageItem();
        // Both URLs name the served file, so whichever one the detail page loads carries the code.
        image.largeUrl = image.smallUrl = StandInServer.shared().httpBaseUrl() + "images/qr.png";
        Intent open = new Intent(app, GalleryDetailActivity.class);
        open.putExtra("gallery_images", new ArrayList<>(Collections.singletonList(image)));
        GalleryDetailActivity detail = Robolectric.buildActivity(GalleryDetailActivity.class, open).setup().get();
        // a long press on the large image, once loaded, offers to read its code
        AlbumDevice.waitFor(() -> detail.findViewById(R.id.image) != null && detail.findViewById(R.id.image).getTag(R.id.load_image_type) != null);
        // performLongClick returns true only when a long click listener handled it, so this proves
        // the image has one.
        assertTrue(detail.findViewById(R.id.image).performLongClick());
        ArrayList<View> read = new ArrayList<>();
        // The option is found by its visible text in the latest dialog's window. get(0) throws if
        // no view carries that text.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(read, "识别图中二维码", View.FIND_VIEWS_WITH_TEXT);
        read.get(0).performClick();
        // Idling lets the read finish on the main thread and the result fragment be added under
        // FRAGMENT_TAG.
        shadowOf(Looper.getMainLooper()).idle();

        QRScanDialogFragment dialog = (QRScanDialogFragment) detail.getSupportFragmentManager().findFragmentByTag(QRScanDialogFragment.FRAGMENT_TAG);
        // A code that is plain text is expected to give the plain dialog type, with the text
        // itself in content_tv.
        assertEquals(QRScanDialogFragment.DIALOG_TYPE_PLAIN, dialog.getDialogType());
        assertEquals("车牌 沪A12345", ((TextView) dialog.getView().findViewById(R.id.content_tv)).getText().toString());
        TextView copy = dialog.getView().findViewById(R.id.copy_btn);
        assertEquals("复制内容", copy.getText().toString());
        copy.performClick();
        // Idling runs the copy handler before the clipboard and the fragment manager are
        // inspected.
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("车牌 沪A12345", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The fragment is gone after the copy, so copying also dismisses the dialog.
        assertNull(detail.getSupportFragmentManager().findFragmentByTag(QRScanDialogFragment.FRAGMENT_TAG));
    }
}
