/*
 * Has no screen of its own. On first creation it starts the camera app, which writes a photo into
 * a fixed cache file. When the camera returns, the activity decodes that photo with ZXing and
 * finishes. The result goes to the ScanHelper whose id came in the starting intent, looked up in
 * ScanHelper's static registry. A cancelled capture or an unreadable picture delivers null.
 */
package android.bookingcar.ctrip.driver.zxing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import ctrip.foundation.util.FileUtil;

import java.io.File;

/**
 * Reads a bar or QR code for ScanHelper: the camera app takes a picture, ZXing decodes it, and the
 * text goes back under "codedContent".
 */
public class CaptureActivity extends Activity {
    static final String EXTRA_HELPER_ID = "helper_id";
    private static final int REQUEST_CAPTURE = 1002;

    /**
     * Always the same file, so each scan overwrites the last one.
     */
    private File photo() {
        return new File(getCacheDir(), "scan.jpg");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs only on a fresh start; after a recreation the camera request is already out, and
        // its result still arrives in onActivityResult.
        if (savedInstanceState == null) {
            // Deletes a previous photo, so an older picture is not decoded if the camera writes
            // nothing.
            photo().delete();
            Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            capture.putExtra(MediaStore.EXTRA_OUTPUT, FileUtil.getFileUri(photo()));
            // Lets the camera app write to the given file URI.
            capture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(capture, REQUEST_CAPTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAPTURE) {
            return;
        }
        String text = resultCode == RESULT_OK ? decode(photo()) : null;
        // The helper id is read from the starting intent; a helper that is no longer registered
        // gets nothing.
        ScanHelper helper = ScanHelper.find(getIntent().getStringExtra(EXTRA_HELPER_ID));
        if (helper != null) {
            helper.deliver(text == null ? null : new Intent().putExtra("codedContent", text));
        }
        // Finishes in every case, so the caller returns to its own page.
        finish();
    }

    static String decode(File file) {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One ARGB int per pixel, so a 1000×800 photo needs 800,000 ints.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            // HybridBinarizer turns the luminance into black and white, and MultiFormatReader
            // tries each format it supports.
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels)))).getText();
        } catch (ReaderException e) {
            // A picture with no readable code is reported as null, the same as a cancelled
            // capture.
            return null;
        }
    }
}
