/*
 * Converts between Android ARGB int pixels and byte arrays that use 4 bytes per pixel.
 * getBGRAFromBitmap flattens a bitmap row by row into B, G, R, A order. getBitmapFromRGBA reads R,
 * G, B from each 4-byte group, makes every pixel opaque, and builds an ARGB_8888 bitmap.
 */
package ctrip.business.pic.edit.filter;

import android.graphics.Bitmap;
import android.graphics.Color;

public class CTFilterUtil {
    public static byte[] getBGRAFromBitmap(Bitmap bitmap) {
        byte[] pixelBGRA;
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        int[] pixels = new int[bitmapWidth * bitmapHeight];
        bitmap.getPixels(pixels, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);

        // Four bytes per pixel, with pixel i at offsets i*4 to i*4+3, matching the row-major order
        // that getPixels produced.
        pixelBGRA = new byte[bitmapWidth * bitmapHeight * 4];

        for (int i = 0; i < pixels.length; ++i) {
            int r = Color.red(pixels[i]);
            int g = Color.green(pixels[i]);
            int b = Color.blue(pixels[i]);
            int a = Color.alpha(pixels[i]);

            // Example: opaque red 0xFFFF0000 becomes the bytes 0x00, 0x00, 0xFF, 0xFF.
            pixelBGRA[i * 4 + 0] = (byte) b;
            pixelBGRA[i * 4 + 1] = (byte) g;
            pixelBGRA[i * 4 + 2] = (byte) r;
            pixelBGRA[i * 4 + 3] = (byte) a;
        }
        return pixelBGRA;
    }


    public static Bitmap getBitmapFromRGBA(byte[] rgba, int width, int height) {
        int[] pixels = new int[width * height];
        for (int i = 0; i < height; ++i) {
            for (int j = 0; j < width; ++j) {
                // Each pixel is built by shifting in alpha 0xff, then group bytes 0, 1 and 2 as
                // red, green and blue; byte 3 is skipped and & 0xff stops negative bytes from
                // sign-extending. Example: 0x10, 0x20, 0x30 gives 0xFF102030.
                pixels[i * width +j] = 0xff;
                pixels[i * width +j] <<= 8;
                pixels[i * width +j] += rgba[(i * width + j) * 4 + 0] & 0xff;
                pixels[i * width +j] <<= 8;
                pixels[i * width +j] += rgba[(i * width + j) * 4 + 1] & 0xff;
                pixels[i * width +j] <<= 8;
                pixels[i * width +j] += rgba[(i * width + j) * 4 + 2] & 0xff;
            }
        }
        Bitmap bmp = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        return bmp;
    }
}
