/*
 * Decoding runs in two passes. The first reads only the bounds, to pick a sample size from the
 * long side. The second decodes the pixels, then ImagePickerUtil.redressRotate turns the bitmap
 * upright and getDisplayRatio decides whether a centred cut is needed. Failures along the way give
 * null instead of throwing.
 */
package ctrip.business.pic.edit.imagesedit.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import ctrip.business.pic.edit.CTImageEditUtils;
import ctrip.business.pic.picupload.ImagePickerUtil;

/**
 * Loads the pictures of the multi-image editor: no side longer than MAX_SIDE, upright by their
 * EXIF orientation, and cut to the aspect-ratio range of the edit config.
 */
public class MultipleImagesCompressUtil {

    static final int MAX_SIDE = 1920;

    /**
     * The ratio (width / height) the picture is shown at: the given one held within the range; a
     * bound of 0 or less is no bound. For example 0.5 with the range 0.75 to 1.33 gives 0.75.
     */
    public static Float getDisplayRatio(float ratio, float minAspectRatio, float maxAspectRatio) {
        if (ratio <= 0) {
            return null;
        }
        // The minimum is tested first, so when a minimum above the maximum is passed, the minimum
        // wins.
        if (minAspectRatio > 0 && ratio < minAspectRatio) {
            return minAspectRatio;
        }
        if (maxAspectRatio > 0 && ratio > maxAspectRatio) {
            return maxAspectRatio;
        }
        return ratio;
    }

    /**
     * Null when the file can't be decoded.
     */
    public static Bitmap getBitmap(String path, float minAspectRatio, float maxAspectRatio) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        // A file BitmapFactory can't read leaves the out sizes non-positive, so decoding stops
        // here before any pixels are loaded.
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            return null;
        }
        int longSide = Math.max(opts.outWidth, opts.outHeight);
        // For example, 4000 x 3000 gives 4000 / 1920 = 2.08, rounded to 2, which
        // CTImageEditUtils.inSampleSize turns into the sample size; a picture within 1920 decodes
        // at full size.
        opts.inSampleSize = longSide > MAX_SIDE ? CTImageEditUtils.inSampleSize(Math.round(longSide * 1.0f / MAX_SIDE)) : 1;
        opts.inJustDecodeBounds = false;
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeFile(path, opts);
            bitmap = ImagePickerUtil.redressRotate(bitmap, path);
        } catch (Throwable e) {
            return null;
        }
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        float ratio = w / (float) h;
        Float display = getDisplayRatio(ratio, minAspectRatio, maxAspectRatio);
        // The Float is unboxed here, so values are compared; an unchanged ratio means the picture
        // already fits and is returned uncut.
        if (display == null || display == ratio) {
            return bitmap;
        }
        // Too wide or too tall for the range: keep the centre at the nearest allowed ratio.
        int cw = w;
        int ch = h;
        // Example: 3000 x 1000 has ratio 3; with maximum 1.33 the width becomes round(1000 * 1.33)
        // = 1330 and the cut starts at x = (3000 - 1330) / 2 = 835.
        if (display < ratio) {
            cw = Math.max(1, Math.round(h * display));
        } else {
            ch = Math.max(1, Math.round(w / display));
        }
        Bitmap cut = Bitmap.createBitmap(bitmap, (w - cw) / 2, (h - ch) / 2, cw, ch);
        // createBitmap may hand back its source; only a distinct source is recycled, so the
        // returned bitmap is never freed here.
        if (cut != bitmap) {
            bitmap.recycle();
        }
        return cut;
    }
}
