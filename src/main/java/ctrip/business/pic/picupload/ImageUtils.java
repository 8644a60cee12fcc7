/*
 * Image file helpers for the upload flow: they read sizes and EXIF GPS data, crop and scale
 * bitmaps, and write them out as size-limited JPEGs. getImageOpts reads only the image bounds, and
 * the size-deciding methods use those bounds before any pixel decode. Every thumbnail or upload
 * path ends in saveBitmap2File, which lowers JPEG quality until the output fits a byte limit and
 * then recycles the bitmap it was given. resizeBitmapPixel and the crop steps likewise recycle
 * their input once a new bitmap exists, so each stage takes ownership of the bitmap passed to it.
 */
package ctrip.business.pic.picupload;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Location;
import android.media.ExifInterface;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {
    /**
     * Storage directory path built from the external storage root when the class loads.
     */
    public static final String FILDER_PATH = Environment.getExternalStorageDirectory() + File.separator + "ctrip";

    /**
     * Parses an EXIF rational string of three "num/den" parts. For example, "40/1,30/1,0/1" gives
     * 40 + 30/60 + 0 = 40.5, and ref "S" or "W" makes it -40.5. A bad number or fewer than three
     * parts raises IllegalArgumentException.
     */
    private static float convertRationalLatLonToFloat(String rationalString, String ref) {
        String[] parts = rationalString.split(",");
        double degrees = 0.0;
        double minutes = 0.0;
        double seconds = 0.0;
        try {
            String[] pair = parts[0].split("/");
            degrees = Double.parseDouble(pair[0].trim()) / Double.parseDouble(pair[1].trim());

            pair = parts[1].split("/");
            minutes = Double.parseDouble(pair[0].trim()) / Double.parseDouble(pair[1].trim());

            pair = parts[2].split("/");
            seconds = Double.parseDouble(pair[0].trim()) / Double.parseDouble(pair[1].trim());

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
     * Crops the centred square. For a 400x300 image, wh = 300, retX = 50 and retY = 0. Square
     * images are returned as decoded, with no copy. When a crop is made, the full decoded bitmap
     * is recycled.
     */
    public static Bitmap createSquareBitmap(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        BitmapFactory.Options opts = getImageOpts(fileName);
        int w = opts.outWidth;
        int h2 = opts.outHeight;
        int wh = w > h2 ? h2 : w;// 裁切后所取的正方形区域边长
        int retX = w > h2 ? (w - h2) / 2 : 0;// 基于原图，取正方形左上角x坐标
        int retY = w > h2 ? 0 : (h2 - w) / 2;
        Bitmap originBitmap = BitmapFactory.decodeFile(fileName);
        if (retX == 0 && retY == 0) {
            return originBitmap;
        } else {
            Bitmap bitmap = Bitmap.createBitmap(originBitmap, retX, retY, wh, wh, null, false);
            if (originBitmap != null && !originBitmap.isRecycled()) {
                originBitmap.recycle();
            }
            return bitmap;
        }
    }

    /**
     * A square narrower than width is saved unscaled. Otherwise it is scaled to width x width.
     * toFileName is returned even when the source could not be decoded or the save failed.
     */
    public static String createSquareThumbnail(String srcFileName, String toFileName, int width) {
        Bitmap squareBitmap = createSquareBitmap(srcFileName);
        if (squareBitmap != null) {
            if (squareBitmap.getWidth() < width) {
                saveBitmap2File(squareBitmap, toFileName, DEFAULT_MAX_THUMBNAIL_SIZE);
            } else {
                saveBitmap2File(resizeBitmapPixel(squareBitmap, width, width, 0, 0), toFileName, DEFAULT_MAX_THUMBNAIL_SIZE);
            }

        }

        return toFileName;
    }

    /**
     * 生成缩略图
     */
    public static String createThumbnail(String fromFileName, String toFileName, int minDimension) {
        // Example: 4000x3000 with minDimension 1000 gives be = 4, so the decoder subsamples by
        // about 4 per side. A value of 0 (image smaller than minDimension) is raised to 1.
        // inJustDecodeBounds must be turned off here because getImageOpts leaves it on.
        BitmapFactory.Options opts = getImageOpts(fromFileName);
        int w = opts.outWidth;
        int h = opts.outHeight;

        int remax = Math.max(w, h);
        int be = (int) ((float) remax / minDimension);
        if (be <= 0) {
            be = 1;
        }
        opts.inSampleSize = be;
        opts.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(fromFileName, opts);
        // Falls back to returning the source path when writing the thumbnail fails.
        if (saveBitmap2File(bitmap, toFileName, DEFAULT_MAX_THUMBNAIL_SIZE)) {
            return toFileName;
        }
        return fromFileName;
    }

    /**
     * 生成上传的图片,宽度大于1280像素时按比例缩小到1280像素宽
     *
     * @param fromFileName 源图
     * @param toFileName   图片存储位置
     * @param maxBytes     图片最大size
     * @return 生成位置
     */
    @SuppressWarnings("ConstantConditions")
    public static String createUploadImage(String fromFileName, String toFileName, int maxBytes) {
        // Only the width is limited. A 2560-wide image gets wScale 0.5, and both axes scale by it,
        // which keeps the aspect ratio. Returns null when the save fails.
        BitmapFactory.Options opts = getImageOpts(fromFileName);
        int w = opts.outWidth;
        if (w > 1280) {
            float wOrigin = w;
            float wScale = 1280 / wOrigin;
            Bitmap originBitmap = BitmapFactory.decodeFile(fromFileName);
            // Zero target sizes make resizeBitmapPixel use the given scale factors instead of
            // fixed dimensions.
            Bitmap bitmap = resizeBitmapPixel(originBitmap, 0, 0, wScale, wScale);
            if (saveBitmap2File(bitmap, toFileName, maxBytes)) {
                return toFileName;
            }
        } else {
            Bitmap bitmap = BitmapFactory.decodeFile(fromFileName);
            if (saveBitmap2File(bitmap, toFileName, maxBytes)) {
                return toFileName;
            }
        }
        return null;
    }

    /**
     * Returns {longitude, latitude}, longitude first. Both stay 0 when the file has no complete
     * GPS tag set, the tags fail to parse, or EXIF reading throws.
     */
    public static double[] getImageLocation(String fileName) {

        float latitude = 0;
        float longitude = 0;

        try {
            ExifInterface exif = new ExifInterface(fileName);
            String LATITUDE = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
            String LATITUDE_REF = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
            String LONGITUDE = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
            String LONGITUDE_REF = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
            if ((LATITUDE != null)
                    && (LATITUDE_REF != null)
                    && (LONGITUDE != null)
                    && (LONGITUDE_REF != null)) {
                try {
                    latitude = convertRationalLatLonToFloat(
                            LATITUDE, LATITUDE_REF);
                    longitude = convertRationalLatLonToFloat(
                            LONGITUDE, LONGITUDE_REF);
                } catch (IllegalArgumentException ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Location loc = new Location("gps");
        loc.setLatitude(latitude);
        loc.setLongitude(longitude);
        return new double[]{loc.getLongitude(), loc.getLatitude()};
    }

    /**
     * Decodes only the bounds, so outWidth and outHeight are filled without allocating pixels. The
     * options come back with inJustDecodeBounds still true, so callers must set it to false before
     * using them for a real decode.
     */
    public static BitmapFactory.Options getImageOpts(String fileName) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fileName, opts);
        opts.inSampleSize = 1;
        opts.inJustDecodeBounds = true;
        return opts;
    }

    /**
     * Reads the file into a buffer sized by available() with a single read, then Base64-encodes it
     * without line breaks. Returns "" for an empty path or any error.
     */
    public static String getImageStr(String imgFile) {// 将图片文件转化为字节数组字符串，并对其进行Base64编码处理
        if (!TextUtils.isEmpty(imgFile)) {
            InputStream in = null;
            byte[] data = null;
            // 读取图片字节数组
            try {
                in = new FileInputStream(imgFile);
                data = new byte[in.available()];
                in.read(data);
                // 对字节数组Base64编码
                return Base64.encodeToString(data, Base64.NO_WRAP);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                        in = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return "";
    }

    /**
     * Returns the raw EXIF rational string, null when the tag is absent, or "" when the file
     * cannot be read.
     */
    public static String getLatitude(String url_local) {
        try {
            ExifInterface exif = new ExifInterface(url_local);
            return exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getLongitude(String url_local) {
        try {
            ExifInterface exif = new ExifInterface(url_local);
            return exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The order of checks matters. Width 540 wins first. Then a height of 540 with width at most
     * 300 gives the R suffix, e.g. 300x540 or 200x540. Any other width of 300 gives "_W_300_0".
     * Remaining portrait images (400x600) give "_W_0_540", and everything else gives "_W_540_0".
     * These widths and heights are the sizes createThumbnail(String, String) targets.
     */
    public static String getThumbnailSizeForServer(String url_local) {
        BitmapFactory.Options opts = getImageOpts(url_local);
        int w = opts.outWidth;
        int h2 = opts.outHeight;
        if (w == 540) {
            return "_W_540_0";
        }
        if (w == 300) {
            if (h2 == 540) {
                return "_R_300_540";
            }

        }
        if (w < 300) {
            if (h2 == 540) {
                return "_R_300_540";
            }
        }
        if (w == 300) {
            return "_W_300_0";
        }

        // 宽小于高时按高540缩放，其他按宽540缩放
        if (w < h2) {
            return "_W_0_540";
        }

        return "_W_540_0";
    }

    /**
     * bitmap must be non-null because its size is read first. Example: 1000x500 with targets
     * 250x250 gives scales 0.25 and 0.5.
     */
    public static Bitmap resizeBitmapPixel(final Bitmap bitmap, final int newWidth,
                                           final int newHeight, float scaleWidth, float scaleHeight) {
        // 得到位图的原始尺寸
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Fixed target sizes override the passed scale factors only when both are non-zero.
        if (newWidth != 0 && newHeight != 0) {
            // 计算宽高缩放率
            scaleWidth = ((float) newWidth) / width;
            scaleHeight = ((float) newHeight) / height;
        }

        // A zero factor means leave that axis unscaled.
        if (scaleWidth == 0) {
            scaleWidth = 1;
        }
        if (scaleHeight == 0) {
            scaleHeight = 1;
        }
        // 创建操作图片的矩阵
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 创建新的图片
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width,
                height, matrix, true);
        if (bitmap != null && !bitmap.isRecycled()) {
            // createBitmap can return the input itself when no scaling is needed, so the input is
            // recycled only when a new bitmap came back.
            if (resizedBitmap != bitmap) {
                bitmap.recycle();
            }
        }
        return resizedBitmap;
    }

    /**
     * 保存bitmap到指定文件
     *
     * @param maxSize  图片最大size
     */
    public static boolean saveBitmap2File(Bitmap bitmap, String filePath, int maxSize) {
        // JPEG quality starts at 100 and drops by 20 until the output fits maxSize or quality reaches 0. For example,
        // 100 → 80 → 60. maxSize of 0 or less falls back to DEFAULT_MAX_UPLOAD_SIZE.
        int size = 100;
        // The limit is compared against JPEG byte count, not pixel count.
        if (maxSize <= 0) {
            maxSize = DEFAULT_MAX_UPLOAD_SIZE;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        while (baos.size() > maxSize && size > 0) {
            size -= 20;
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, size, baos);
        }

        // filePath must have a parent directory part, which is created if absent.
        File file = new File(filePath);
        File f = new File(file.getParent());
        if (!f.exists()) {
            f.mkdirs();
        }

        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(file));
            bos.write(baos.toByteArray());
            bos.flush();
        } catch (IOException e) {
            // The finally block still runs on this early return, so streams are closed and the
            // bitmap is recycled on failure too.
            return false;
        } finally {
            try {
                baos.close();
            } catch (IOException e) {
            }

            try {
                if (bos != null) {
                    bos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Callers hand ownership of bitmap to this method: it is recycled whether or not the
            // write succeeded.
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        return true;
    }

    /**
     * 图片最大200K
     */
    public static final int DEFAULT_MAX_UPLOAD_SIZE = 5 * 1024 * 40;
    /**
     * 缩略图最大80K
     */
    public static final int DEFAULT_MAX_THUMBNAIL_SIZE = 1 * 1024 * 80;


    /**
     * 生成缩略图，非方形
     */
    public static String createThumbnail(String fromFileName, String toFileName) {
        // Subsampling uses the longer side over 1000. Example: 4000x3000 gives be = 4, decodes to
        // about 1000x750, then scales to 540 wide, giving about 540x405.
        BitmapFactory.Options opts = getImageOpts(fromFileName);
        int w = opts.outWidth;
        int h = opts.outHeight;

        int remax = Math.max(w, h);
        int be = (int) (remax / (float) 1000);
        if (be <= 0) {
            be = 1;
        }
        opts.inSampleSize = be;
        opts.inJustDecodeBounds = false;
        Bitmap bitmap = null;
        if (w >= h) {
            // These width tests use the original width w, while the scale factor uses the decoded
            // width. A 600x2000 image decodes at be = 2 to 300x1000, enters this branch because
            // 600 > 300, and scales by 1.0.
            if (w > 540) {
                Bitmap originBitmap = BitmapFactory.decodeFile(fromFileName, opts);
                int wOrigin = originBitmap.getWidth();
                float wScale = (float) 540 / (float) wOrigin;
                bitmap = resizeBitmapPixel(originBitmap, 0, 0, wScale, wScale);
            } else {
                bitmap = BitmapFactory.decodeFile(fromFileName, opts);
            }
        } else {
            if (w > 300) {
                Bitmap originBitmap = BitmapFactory.decodeFile(fromFileName, opts);
                int wOrigin = originBitmap.getWidth();
                float wScale = (float) 300 / (float) wOrigin;
                bitmap = resizeBitmapPixel(originBitmap, 0, 0, wScale, wScale);
            } else {
                bitmap = BitmapFactory.decodeFile(fromFileName, opts);
            }
            //竖版图片高度超过540时居中裁切为540
            if (bitmap.getHeight() > 540) {
                // Crops the vertical centre. For a 300x1000 bitmap the 540-high slice starts at y
                // = 230.
                Bitmap bitmap1 = Bitmap.createBitmap(bitmap, 0, (bitmap.getHeight() - 540) / 2, bitmap.getWidth(), 540, null, false);
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                bitmap = bitmap1;
            }

        }
        // The rotated result replaces bitmap before it is saved, so the save uses the corrected
        // orientation.
        bitmap = ImagePickerUtil.redressRotate(bitmap, fromFileName);
        if (saveBitmap2File(bitmap, toFileName, DEFAULT_MAX_THUMBNAIL_SIZE)) {

        }

        // toFileName is returned whether or not the save succeeded.
        return toFileName;
    }


    /**
     * 处理长图,计算宽/高是否达到三倍
     */
    private static Bitmap handleLongPicture(Bitmap srcBitmap) {
        int width = srcBitmap.getWidth();
        int height = srcBitmap.getHeight();
        if (width > height) {
            // Integer division means the ratio must be at least 4. 1000x300 gives 3 and is left
            // unchanged, while 1300x300 gives 4 and is cropped to 900x300 starting at x = 200.
            if (width / height > 3) {
                Bitmap longBitmap = Bitmap.createBitmap(srcBitmap, (width - 3 * height) / 2, 0, 3 * height, height, null, false);
                if (srcBitmap != null && !srcBitmap.isRecycled()) {
                    srcBitmap.recycle();
                }
                return longBitmap;
            } else {
                return srcBitmap;
            }
        } else {
            if (height / width > 3) {
                // The portrait case mirrors the landscape one, keeping a centred strip three
                // widths tall.
                Bitmap longBitmap = Bitmap.createBitmap(srcBitmap, 0, (height - 3 * width) / 2, width, 3 * width, null, false);
                if (srcBitmap != null && !srcBitmap.isRecycled()) {
                    srcBitmap.recycle();
                }
                return longBitmap;
            } else {
                return srcBitmap;
            }
        }
    }
}
