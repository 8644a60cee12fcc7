/*
 * Compresses a bitmap to JPEG once and uses those bytes for both the Base64 string and a cache
 * file. It can also insert the bitmap into the device's media store.
 */
package ctrip.android.reactnative.utils;

import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.util.Base64;

import ctrip.foundation.FoundationContextHolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * Turns a screenshot into what JS gets back: its JPEG data in Base64 and the file it is saved to
 * (in the app's cache, and also in the gallery when asked).
 */
public class ScreenShotUtils {

    public static class ScreenShotData {
        public String bitmapBase64;
        public String imageFilePath;
    }

    public static ScreenShotData decodeBitmap2Base64Data(Bitmap bitmap, boolean saveToMedia) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality is 90 out of 100. The same bytes feed the file and the Base64 string, so both
        // hold identical data.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        byte[] bytes = out.toByteArray();
        File dir = new File(FoundationContextHolder.getContext().getCacheDir(), "crn_screenshot");
        // The result of mkdirs is not checked. If the folder is missing, the FileOutputStream
        // below throws and the exception reaches the caller.
        dir.mkdirs();
        // The millisecond timestamp in the name keeps successive screenshots in separate files.
        File file = new File(dir, "screenshot_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(bytes);
        }
        if (saveToMedia) {
            // The gallery copy is made from the bitmap itself, separately from the cache file, and
            // the location it returns is not kept.
            MediaStore.Images.Media.insertImage(FoundationContextHolder.getContext().getContentResolver(), bitmap, file.getName(), null);
        }
        ScreenShotData data = new ScreenShotData();
        data.bitmapBase64 = Base64.encodeToString(bytes, Base64.NO_WRAP);
        data.imageFilePath = file.getAbsolutePath();
        return data;
    }
}
