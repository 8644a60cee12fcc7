/*
 * Decodes, crops, scales and JPEG-compresses image files for album thumbnails and uploads, and
 * reads GPS position from EXIF tags. Each image pipeline reads the source size via getImageOpts,
 * decodes, reshapes through resizeBitmapPixel or a Bitmap.createBitmap crop, and ends in
 * saveBitmap2File, which writes the file under a byte budget. Reshaping steps recycle their input
 * once a distinct output exists, and saveBitmap2File recycles the bitmap it writes, so a bitmap
 * must not be used after it is handed on.
 */
package ctrip.business.pic.album.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Location;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.util.Base64;

import ctrip.business.pic.picupload.ImageHandleUtil;
import ctrip.business.pic.picupload.ImagePickerUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AIbumImageUtils {

    /**
     * Budget used by saveBitmap2File when the caller passes a maxSize of zero or less: 204800
     * bytes.
     */
    public static final int DEFAULT_MAX_UPLOAD_SIZE = 200 * 1024;
    /**
     * Byte budget for every thumbnail this class writes: 81920 bytes.
     */
    public static final int DEFAULT_MAX_THUMBNAIL_SIZE = 80 * 1024;

    /**
     * Reads only the header: with inJustDecodeBounds set, decodeFile fills outWidth and outHeight
     * without allocating pixels. The returned options still have inJustDecodeBounds set, so
     * callers must clear it before decoding pixels through them, as both createThumbnail overloads
     * do.
     */
    public static BitmapFactory.Options getImageOpts(String pathName) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, opts);
        opts.inSampleSize = 1;
        opts.inJustDecodeBounds = true;
        return opts;
    }

    /**
     * Center-crops to the largest square, decoding at full resolution; the offset is half the
     * surplus on the longer side, e.g. 400x300 gives a 300x300 crop at x=50. Returns null for an
     * empty path.
     */
    public static Bitmap createSquareBitmap(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        BitmapFactory.Options bOpts = getImageOpts(path);
        int srcWidth = bOpts.outWidth;
        int srcHeight = bOpts.outHeight;

        int dstWidth = srcWidth;
        dstWidth = srcWidth > srcHeight ? srcHeight : srcWidth;

        int dstHeight = dstWidth;

        int dstX = 0;
        dstX = srcWidth > srcHeight ? (srcWidth - srcHeight) / 2 : 0;

        int dstY = 0;
        dstY = srcWidth > srcHeight ? 0 : (srcHeight - srcWidth) / 2;

        Bitmap bitmap = BitmapFactory.decodeFile(path);

        // Zero offsets mean a square image or a one-pixel difference, since (101-100)/2 = 0, and
        // the full decode is returned uncropped.
        if (dstX == 0 && dstY == 0) {
            // no change
            return bitmap;
        }

        Bitmap cropBitmap = Bitmap.createBitmap(bitmap, dstX, dstY, dstWidth, dstHeight, null, false);

        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }

        return cropBitmap;
    }

    /**
     * Samples by floor(longest side / divisor), e.g. 4000x3000 with divisor 1000 gives 4; a
     * divisor above the longest side gives 1. Returns desPath when the save succeeds, otherwise
     * srcPath.
     */
    public static String createThumbnail(String srcPath, String desPath, int divisor) {
        BitmapFactory.Options bOpts = getImageOpts(srcPath);
        int max = Math.max(bOpts.outWidth, bOpts.outHeight);
        float ratio = (float) max / (float) divisor;
        int sampleSize = (int) ratio;
        bOpts.inSampleSize = sampleSize > 0 ? sampleSize : 1;
        bOpts.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, bOpts);
        if (saveBitmap2File(bitmap, desPath, DEFAULT_MAX_THUMBNAIL_SIZE)) {
            return desPath;
        }
        return srcPath;
    }

    /**
     * Landscape and square images are scaled to 540 px wide, portrait ones to 300 px wide and then
     * center-cropped to at most 540 px high, after sampling by floor(longest side / 1000) to limit
     * memory. Returns desPath whether or not the save succeeded.
     */
    public static String createThumbnail(String srcPath, String desPath) {
        BitmapFactory.Options bOpts = getImageOpts(srcPath);
        int srcWidth = bOpts.outWidth;
        int srcHeight = bOpts.outHeight;
        int max = Math.max(srcWidth, srcHeight);
        float ratio = max / 1000f;
        int sampleSize = (int) ratio;
        bOpts.inSampleSize = sampleSize > 0 ? sampleSize : 1;
        bOpts.inJustDecodeBounds = false;
        Bitmap bitmap;
        if (srcWidth >= srcHeight) {// 横图
            if (srcWidth > 540) {
                bitmap = BitmapFactory.decodeFile(srcPath, bOpts);
                float widthRatio = (float) 540 / bitmap.getWidth();
                bitmap = resizeBitmapPixel(bitmap, 0, 0, widthRatio, widthRatio);
            } else {
                bitmap = BitmapFactory.decodeFile(srcPath, bOpts);
            }
        } else {// 竖图
            // The test uses the source width, not the sampled one, so the scale can exceed 1:
            // 1080x4000 samples by 4 to 270x1000, 300/270 enlarges it to about 300x1111, and the
            // crop below keeps 540 rows from y=285.
            if (srcWidth > 300) {
                bitmap = BitmapFactory.decodeFile(srcPath, bOpts);
                float widthRatio = (float) 300 / bitmap.getWidth();
                bitmap = resizeBitmapPixel(bitmap, 0, 0, widthRatio, widthRatio);
            } else {
                bitmap = BitmapFactory.decodeFile(srcPath, bOpts);
            }
            if (bitmap.getHeight() > 540) {
                Bitmap cropBitmap = Bitmap.createBitmap(bitmap, 0, (bitmap.getHeight() - 540) / 2, bitmap.getWidth(), 540, null, false);

                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                bitmap = cropBitmap;
            }
        }
        // Passes the scaled and cropped bitmap through ImagePickerUtil.redressRotate with the
        // source path before saving.
        bitmap = ImagePickerUtil.redressRotate(bitmap, srcPath);
        if (saveBitmap2File(bitmap, desPath, DEFAULT_MAX_THUMBNAIL_SIZE)) {
        }
        return desPath;
    }


    /**
     * Caps the width at 1280 px with proportional scaling, e.g. 2560x1920 becomes 1280x960;
     * narrower images are re-encoded at full size. The source is decoded without sampling. Returns
     * null if the save fails.
     */
    public static String createUploadImage(String srcPath, String desPath, int maxSize) {
        BitmapFactory.Options bOpts = getImageOpts(srcPath);
        int srcWidth = bOpts.outWidth;
        int maxLength = 1280;
        if (srcWidth > maxLength) {
            float widthRatio = (float) maxLength / (float) srcWidth;
            Bitmap bitmap = BitmapFactory.decodeFile(srcPath);
            bitmap = resizeBitmapPixel(bitmap, 0, 0, widthRatio, widthRatio);
            if (saveBitmap2File(bitmap, desPath, maxSize)) {
                return desPath;
            }
        } else {
            Bitmap bitmap = BitmapFactory.decodeFile(srcPath);
            if (saveBitmap2File(bitmap, desPath, maxSize)) {
                return desPath;
            }
        }

        return null;
    }

    /**
     * Saves the centered square scaled to outSize x outSize when the crop is at least that wide;
     * smaller crops are saved as they are, never enlarged. desPath is returned even if decoding or
     * saving failed.
     */
    public static String createSquareThumbnail(String srcPath, String desPath, int outSize) {
        Bitmap cropBitmap = createSquareBitmap(srcPath);
        if (cropBitmap != null) {
            if (cropBitmap.getWidth() < outSize) {
                saveBitmap2File(cropBitmap, desPath, DEFAULT_MAX_THUMBNAIL_SIZE);
            } else {
                Bitmap thumbnail = resizeBitmapPixel(cropBitmap, outSize, outSize, 0, 0);
                saveBitmap2File(thumbnail, desPath, DEFAULT_MAX_THUMBNAIL_SIZE);
            }
        }
        return desPath;
    }

    /**
     * When outWidth and outHeight are both non-zero they fix the target size and the ratios are
     * ignored; otherwise the ratios apply, and a zero ratio becomes 1 so that axis keeps its size.
     * The input is recycled unless createBitmap handed back the same object, so callers must use
     * the result.
     */
    public static Bitmap resizeBitmapPixel(Bitmap bitmap, int outWidth, int outHeight, float widthRatio, float HeightRatio) {
        Bitmap result = bitmap;
        float ratioX;
        float ratioY;
        int srcWidth = bitmap.getWidth();
        int srcHeight = bitmap.getHeight();
        if (outWidth != 0 && outHeight != 0) {
            ratioX = (float) outWidth / (float) srcWidth;
            ratioY = (float) outHeight / (float) srcHeight;
        } else {
            ratioX = widthRatio;
            ratioY = HeightRatio;
        }

        if (ratioX == 0) {
            ratioX = 1f;
        }
        if (ratioY == 0) {
            ratioY = 1f;
        }

        Matrix matrix = new Matrix();
        matrix.postScale(ratioX, ratioY);
        result = Bitmap.createBitmap(bitmap, 0, 0, srcWidth, srcHeight, matrix, true);

        if (bitmap != null && !bitmap.isRecycled() && result != bitmap) {
            bitmap.recycle();
        }

        return result;
    }

    /**
     * Returns the file bytes as Base64 without line breaks, or an empty string for an empty path
     * or a read error. The buffer is sized from available() and filled by a single read call.
     */
    public static String getImageStr(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            InputStream in = null;
            byte[] data = null;
            // 读取图片字节数组
            try {
                in = new FileInputStream(filePath);
                data = new byte[in.available()];
                in.read(data);

            } catch (Exception e) {
                e.printStackTrace();
                return "";
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            String base64Data = Base64.encodeToString(data, Base64.NO_WRAP);
            return base64Data;
        } else {
            return "";
        }
    }

    /**
     * Returns the raw EXIF latitude, a comma-separated rational triple; it is empty only if
     * reading EXIF throws, and null when the tag is absent.
     */
    public static String getLatitude(String fileName) {
        String latlng = "";
        ExifInterface exif;
        try {
            exif = new ExifInterface(fileName);
            latlng = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return latlng;
    }

    public static String getLongitude(String fileName) {
        String latlng = "";
        ExifInterface exif;
        try {
            exif = new ExifInterface(fileName);
            latlng = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return latlng;
    }

    /**
     * Returns {longitude, latitude} in that order, in decimal degrees. Both stay 0 when any of the
     * four GPS tags is missing or unparsable, or the file cannot be read. Values pass through
     * float, so about seven significant digits survive.
     */
    public static double[] getImageLocation(String fileName) {
        float latitude = 0;
        float longitude = 0;
        ExifInterface exif;
        try {
            exif = new ExifInterface(fileName);
            String latitudeStr = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
            String latitudeRefStr = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
            String longitudeStr = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
            String longitudeRefStr = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
            if (latitudeStr != null && latitudeRefStr != null && longitudeStr != null && longitudeRefStr != null) {
                try {
                    latitude = convertRationalLatLonToFloat(latitudeStr, latitudeRefStr);
                    longitude = convertRationalLatLonToFloat(longitudeStr, longitudeRefStr);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Location locationLast = new Location("gps");
        locationLast.setLatitude(latitude);
        locationLast.setLongitude(longitude);
        double[] locations = new double[2];
        locations[0] = locationLast.getLongitude();
        locations[1] = locationLast.getLatitude();

        return locations;
    }


    /**
     * Converts degrees,minutes,seconds rationals to decimal degrees: "31/1,12/1,3000/100" gives 31
     * + 12/60 + 30/3600 = 31.2083, and a ref of S or W negates it. Fewer than three parts, a
     * missing denominator or non-numeric text become IllegalArgumentException, which
     * getImageLocation catches.
     */
    private static float convertRationalLatLonToFloat(
            String rationalString, String ref) {

        try {
            String[] parts = rationalString.split(",");

            String[] pair;
            pair = parts[0].split("/");
            double degrees = Double.parseDouble(pair[0].trim())
                    / Double.parseDouble(pair[1].trim());

            pair = parts[1].split("/");
            double minutes = Double.parseDouble(pair[0].trim())
                    / Double.parseDouble(pair[1].trim());

            pair = parts[2].split("/");
            double seconds = Double.parseDouble(pair[0].trim())
                    / Double.parseDouble(pair[1].trim());

            double result = degrees + (minutes / 60) + (seconds / 3600);
            if ((ref.equals("S") || ref.equals("W"))) {
                return (float) -result;
            }
            return (float) result;
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException();
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Center-crops very elongated bitmaps to 3:1. The test uses integer division, so only ratios
     * that truncate to 4 or more are cropped and 3.9:1 is kept; 1000x200 gives 5, so a 600x200
     * crop starts at x = (1000 - 600) / 2 = 200. The input is recycled when a crop is made.
     */
    private static Bitmap handleLongPicture(Bitmap bitmap) {
        int originalWidth = bitmap.getWidth();
        int originalHeight = bitmap.getHeight();

        // 横幅
        if (originalWidth > originalHeight) {
            // 判断是否为超长图片
            if (originalWidth / originalHeight > 3) {
                int x = (originalWidth - originalHeight * 3) / 2;
                Bitmap bitmapResult = Bitmap.createBitmap(bitmap,
                        x,
                        0,
                        originalHeight * 3,
                        originalHeight,
                        null,
                        false);

                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }

                return bitmapResult;

            } else {
                return bitmap;
            }

            // 竖幅
        } else {
            // 判断是否为超长图片
            if (originalHeight / originalWidth > 3) {
                int y = (originalHeight - originalWidth * 3) / 2;
                Bitmap bitmapResult = Bitmap.createBitmap(bitmap,
                        0,
                        y,
                        originalWidth,
                        originalWidth * 3,
                        null,
                        false);

                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }

                return bitmapResult;

            } else {
                return bitmap;
            }
        }
    }

    /**
     * Encodes at JPEG quality 100 and, while over budget, retries at 80, 60, 40, 20 and 0, then
     * writes the last attempt even if still too large. Missing parent directories are created.
     * Returns true only if write and flush succeed; bmp is recycled in the finally block, so
     * callers must not reuse it.
     */
    public static boolean saveBitmap2File(Bitmap bmp, String desPath, int maxSize) {

        int size = maxSize > 0 ? maxSize : DEFAULT_MAX_UPLOAD_SIZE;

        int quality = 100;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        while (baos.size() > size && quality > 0) { // 循环判断如果压缩后图片是否大于所需大小,大于继续压缩
            quality -= 20;
            baos.reset();
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }

        // 如果图片大小大于所需,那么质量压缩到最小,依然大于所以保存已经指定大小的图片
        File file = new File(desPath);
        File fileParent = new File(file.getParent());
        if (!fileParent.exists()) {
            fileParent.mkdirs();
        }

        BufferedOutputStream bos = null;
        boolean success = false;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(file));
            bos.write(baos.toByteArray());
            bos.flush();
            success = true;
        } catch (IOException e) {
            success = false;
        } finally {

            try {
                baos.close();
            } catch (IOException ioe) {
            }

            try {
                if (bos != null) {
                    bos.close();
                    bos = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!bmp.isRecycled()) {
                bmp.recycle();
            }
        }

        return success;
    }

    /**
     * Picks a suffix from the header size, checked in order: width of 300 or less with height
     * exactly 540 gives "_R_300_540"; other 300-wide images give "_W_300_0"; portrait images not
     * 540 wide give "_W_0_540"; everything else, including square and landscape, gives "_W_540_0".
     * Example: 300x400 gives "_W_300_0".
     */
    public static String getThumbnailSizeForServer(String imgSrc) {

        BitmapFactory.Options bOpts = getImageOpts(imgSrc);
        int srcWidth = bOpts.outWidth;
        int srcHeight = bOpts.outHeight;

        if (srcWidth == 300 && srcHeight == 540 ||
                srcWidth < 300 && srcHeight == 540) {
            return "_R_300_540";
        } else if (srcWidth == 300) {
            return "_W_300_0";
        } else if (srcWidth != 540 && srcWidth < srcHeight) {// long
            return "_W_0_540";
        } else {
            return "_W_540_0";
        }
    }

    /**
     * A positive size selects ImageHandleUtil.compressImage; otherwise
     * ImagePickerUtil.compressImageByScaleSize runs, with its exceptions logged and swallowed. An
     * empty or null result from either route makes the method return srcPath instead.
     */
    public static String compressImageIfFailReturnOriginImage(String srcPath, String desPath, long size) {
        // 压缩失败时返回原图路径
        String desCompressPath = null;
        if (size > 0) {
            desCompressPath = ImageHandleUtil.compressImage(srcPath, desPath, size, false, true);
        } else {
            try {
                desCompressPath = ImagePickerUtil.compressImageByScaleSize(srcPath, desPath, 0, false, true);
            } catch (Exception ex) {
                ImagePickerUtil.logImageHandleErro(ex, srcPath, desPath, "compressImageIfFailReturnOriginImage");
            }
        }
        if (TextUtils.isEmpty(desCompressPath)) {
            desCompressPath = srcPath;
        }
        return desCompressPath;
    }
}
