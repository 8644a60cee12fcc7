/*
 * Exposes QR decoding through the bus: doDataJob sends "qrcode/decodeBitmap2Url" to decode, and
 * the async variants do the same work on the calling thread before calling the listener. URL jobs
 * produce no result.
 */
package ctrip.android.qrcode;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import ctrip.android.bus.BusObject;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * The "qrcode" bus host: "qrcode/decodeBitmap2Url" reads the QR code in a bitmap (the image the
 * photo browser's long press hands in) and answers its text, or null when the image holds none.
 */
public class QRCodeBusObject extends BusObject {

    public QRCodeBusObject(String host) {
        super(host);
    }

    /**
     * Reads all ARGB pixels row by row into one array with stride equal to the width, then asks
     * ZXing for a QR code only, trying harder and reading the text as UTF-8. A null or recycled
     * bitmap, or any decoding exception such as no code found, gives null.
     */
    static String decode(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            Result result = new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
            return result.getText();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public Object doDataJob(Context context, String bizName, Object... params) {
        // The name matches case-insensitively and the first parameter must be a Bitmap; any other
        // call returns null.
        if ("qrcode/decodeBitmap2Url".equalsIgnoreCase(bizName) && params != null && params.length > 0
                && params[0] instanceof Bitmap) {
            return decode((Bitmap) params[0]);
        }
        return null;
    }

    @Override
    public Object doURLJob(Context context, String url) {
        return null;
    }

    @Override
    public void doAsyncDataJob(Context context, String bizName, AsyncCallResultListener listener, Object... params) {
        // Runs synchronously, so the listener is called before this method returns.
        listener.asyncCallResult(bizName, doDataJob(context, bizName, params));
    }

    @Override
    public void doAsyncURLJob(Context context, String url, AsyncCallResultListener listener) {
        // Passes only the URL, with no result object.
        listener.asyncCallResult(url);
    }
}
