/*
 * Shrinks local photos into JPEG files for upload. Each public entry point reads the source's
 * bounds first, picks a sampling factor, decodes, may rescale with a Matrix, turns the pixels
 * upright from the EXIF orientation, encodes as JPEG and writes to an output path whose folders it
 * creates. getBestHeightWidth and getBiggerScale together decide how far a picture is shrunk, tied
 * to the device screen and the BEST_LENGTH floor, while BEST_SIZE is the byte size at or below
 * which a source counts as small enough. compressImageByScaleSize and fixImageDegree then copy
 * chosen EXIF tags to the output, and the compression path reports sizes and failures through
 * UBTLogUtil dev traces.
 */
package ctrip.business.pic.picupload;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.DisplayMetrics;

import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

@ProguardKeep
public class ImagePickerUtil {

    /**
     * Byte threshold of 512000 used in three places: compressImage re-encodes at quality 90 above
     * it, fixImageDegree skips sampling at or below it, and compressImageByScaleSize returns the
     * source path unchanged at or below it.
     */
    private static int BEST_SIZE = 512000;
    /**
     * Floor for the longest allowed edge in getBestHeightWidth: a screen whose longer side is at
     * most 1920 px is treated as 1920, so small screens don't force tighter shrinking.
     */
    private static int BEST_LENGTH = 1920;

    /**
     * Encodes at quality 100 and, if that exceeds BEST_SIZE, re-encodes once at 90; there is no
     * further loop, so the result can still be larger than BEST_SIZE. A null bitmap yields an
     * empty stream.
     */
    public static ByteArrayOutputStream compressImage(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        if (bitmap != null) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            if (baos.size() > BEST_SIZE) {
                baos.reset();//重置baos即清空baos
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);//按90%质量重新压缩，把压缩后的数据存放到baos中
            }
        }
        return baos;
    }

    public static String compressImageByScaleSize(String originPath, String outPath, int maxWidth, boolean isSaveExif) {
        return compressImageByScaleSize(originPath, outPath, maxWidth, isSaveExif, true);
    }

    /**
     * 按屏幕尺寸采样，再降低质量直到不超过maxSize字节
     */
    public static String createScaleImage(String originImagePath, String outScalePath, int maxSize) {
        // A bounds-only decode fills outWidth and outHeight without allocating pixels; for an
        // unreadable file they come back as -1, which makes the sample size below fall to 1 and
        // the real decode return null.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(originImagePath, options);

        DisplayMetrics dm = FoundationContextHolder.getContext().getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        // Uses the larger of the two overshoot ratios, e.g. 4000x3000 on a 1080x2340 screen gives
        // max(3.70, 1.28) = 3.70, truncated to 3; the decoder rounds inSampleSize down to a power
        // of two, so this decodes at half size, 2000x1500.
        int sampleSize = (int) Math.max(options.outWidth / (float) screenWidth, options.outHeight / (float) screenHeight);
        // An image smaller than the screen on both sides truncates to 0, so it is forced to 1 and
        // decoded at full size.
        options.inSampleSize = sampleSize > 0 ? sampleSize : 1;

        options.inJustDecodeBounds = false;
        Bitmap rawBitmap = BitmapFactory.decodeFile(originImagePath, options);
        if (rawBitmap == null) {
            return null;
        }
        final int rotateAngle = ImagePickerUtil.getOrientationInDegree(originImagePath);
        if (rotateAngle != 0) {
            Matrix matrix = new Matrix();
            matrix.preRotate(rotateAngle);
            // 根据矩阵数据（旋转角度），通过源图片创建一个新的大小相同（旋转后图片大小和比例都可能会发生变化）的图片
            Bitmap newBitmap = Bitmap.createBitmap(rawBitmap, 0, 0, rawBitmap.getWidth(), rawBitmap.getHeight(), matrix, true);
            // The identity check keeps the code from recycling the bitmap it is about to keep; the
            // old one is recycled only when a new one was created.
            if (rawBitmap != newBitmap) {
                if (!rawBitmap.isRecycled()) {
                    rawBitmap.recycle();
                    rawBitmap = null;
                }
                rawBitmap = newBitmap;
            }
        }
        int option = 100;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        rawBitmap.compress(Bitmap.CompressFormat.JPEG, option, baos);
        // Steps the quality down by 5 until the bytes fit or quality reaches 0, e.g. 100, 95, 90…
        // so at most 21 encodes; if even quality 0 is too large, the oversized bytes are still
        // written.
        while (baos.size() > maxSize && option > 0) {
            option = option - 5;
            baos.reset();
            rawBitmap.compress(Bitmap.CompressFormat.JPEG, option, baos);
        }
        File scaleFile = new File(outScalePath);
        // Missing parent folders are created first; if mkdirs fails, the FileOutputStream open
        // throws and the method returns null.
        File folder = new File(scaleFile.getParent());
        folder.mkdirs();
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(scaleFile));
            bos.write(baos.toByteArray());
            bos.flush();
            return outScalePath;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException e) {
            }
            // The bitmap is recycled on success too, since only the file path leaves this method.
            if (rawBitmap != null && !rawBitmap.isRecycled()) {
                rawBitmap.recycle();
                rawBitmap = null;
            }
        }
        // Reached only after an IOException while writing.
        return null;
    }

    /**
     * 创建缩略图，按最长边与给定尺寸的比例采样
     */
    public static String createThumbnail(String originImagePath, String outThumbPath, int width) {
        // Thumbnail path: samples by the longest edge against the requested width and writes a
        // quality-80 JPEG with no size target.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(originImagePath, options);
        // Adjust extents
        int sourceWidth = options.outWidth;
        int sourceHeight = options.outHeight;
        int edge = Math.max(sourceWidth, sourceHeight);
        // e.g. 4000x3000 with width 300 gives 13.33, truncated to 13; the decoder rounds that down
        // to 8, so the thumbnail is 500x375, not exactly 300 on its longest edge.
        float sampleSize = edge / (float) width;
        options.inSampleSize = (int) sampleSize;
        if (options.inSampleSize <= 0) {
            options.inSampleSize = 1;
        }
        options.inJustDecodeBounds = false;
        Bitmap rawBitmap = BitmapFactory.decodeFile(originImagePath, options);
        if (rawBitmap == null) {
            return null;
        }

        final int rotateAngle = ImagePickerUtil.getOrientationInDegree(originImagePath);
        if (rotateAngle != 0) {
            Matrix matrix = new Matrix();
            matrix.preRotate(rotateAngle);
            // 根据矩阵数据（旋转角度），通过源图片创建一个新的大小相同（旋转后图片大小和比例都可能会发生变化）的图片
            Bitmap newBitmap = Bitmap.createBitmap(rawBitmap, 0, 0, rawBitmap.getWidth(), rawBitmap.getHeight(), matrix, true);
            if (rawBitmap != newBitmap) {
                if (!rawBitmap.isRecycled()) {
                    rawBitmap.recycle();
                }
                rawBitmap = newBitmap;
            }
        }
        File imageFile = new File(outThumbPath);
        File folder = new File(imageFile.getParent());
        folder.mkdirs();
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(imageFile));
            // Encodes straight into the file stream instead of through a byte buffer, because no
            // size check is needed here.
            rawBitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
            bos.flush();
            return outThumbPath;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException e) {
            }
            if (rawBitmap != null && !rawBitmap.isRecycled()) {
                rawBitmap.recycle();
                rawBitmap = null;
            }
        }
        return null;
    }

    /**
     * Stream-based decode helper: any Exception is logged with an empty output path and the
     * calling tag, and null is returned, so callers must check for null.
     */
    private static Bitmap decodeImagePathToBitmap(String imagePath, Options options) {
        Bitmap bitmap = null;
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(imagePath);
            bitmap = BitmapFactory.decodeStream(inputStream, null, options);
        } catch (Exception e) {
            logImageHandleErro(e, imagePath, "", "getDecodeStreamBitmap");
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * Writes an upright, resized JPEG of originalPath to absolutePath and copies chosen EXIF tags.
     * If either path is empty, it returns originalPath unchanged; a decode failure gives null, and
     * so does a write failure.
     */
    public static String fixImageDegree(String originalPath, String absolutePath) {
        if (StringUtil.emptyOrNull(originalPath) || StringUtil.emptyOrNull(absolutePath)) {
            return originalPath;
        }
        boolean useInSimpleSize = true;
        try {
            File file = new File(originalPath);
            // Sampling stays on unless the file exists and its available byte count is at most
            // BEST_SIZE; any exception while checking leaves sampling on.
            if (file.exists() && new FileInputStream(file).available() <= BEST_SIZE) {
                useInSimpleSize = false;
            }
        } catch (Exception e2) {
        }

        Options options = new Options();
        options.inJustDecodeBounds = true;//只解析出边框宽高
        BitmapFactory.decodeFile(originalPath, options);
        int originWidth = options.outWidth;
        int originHeight = options.outHeight;
        LogUtil.d("compress", "origin Width = " + originWidth + ", origin Height = " + originHeight);
        // Casting to int drops the fraction, e.g. 4000x3000 with a 2400 limit gives 1.67, so 1;
        // the pixel check below then raises it.
        int scale = (int) getBestHeightWidth(originWidth, originHeight);
        double pix2 = originWidth * 1.0 / scale * originHeight * 1.0 / scale;
        // Caps the decode at 8000 px per side and 8 million pixels: 4000x3000 at scale 1 is 12
        // million pixels, so getBiggerScale(1) turns the scale into 2.
        if (originWidth * 1.0 / scale > 8000 || originHeight * 1.0 / scale > 8000 || pix2 > 8000000) {
            scale = getBiggerScale(scale);
        }
        // Small files are decoded at full resolution and left to the Matrix scaling step; only
        // larger files get inSampleSize.
        if (useInSimpleSize) { // -超大图，先用缩略图小的scale进行压缩
            options.inSampleSize = scale;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(originalPath, options);
        if (bitmap == null) {
            return null;
        }
        //缩放比
        float scaleWidth = 1 / (float) getBestHeightWidth(bitmap.getWidth(), bitmap.getHeight());
        // The matrix factor is the reciprocal of the ratio for the decoded size, so the long edge,
        // or the short edge of an elongated picture, comes down to the limit; a ratio of 1 leaves
        // the size as is, e.g. a 2000x1500 decode on a 2400 limit.
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleWidth);
        Bitmap scaleBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // These sizes are taken before rotation and are later written as the EXIF width and
        // length.
        int scaleWidth1 = scaleBitmap.getWidth();
        int scaleHeight1 = scaleBitmap.getHeight();
        // redressRotate may recycle scaleBitmap and return a new bitmap; reassigning the variable
        // makes the finally block recycle the one actually encoded.
        scaleBitmap = redressRotate(scaleBitmap, originalPath);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        scaleBitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        LogUtil.d("compress", "scaleImage size = " + baos.size() / 1024 + "k");
        File file = new File(absolutePath);
        File dirFile = new File(file.getParent());
        dirFile.mkdirs();
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(file));
            bos.write(baos.toByteArray());
            bos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException e) {
            }
            if (scaleBitmap != null && !scaleBitmap.isRecycled()) {
                scaleBitmap.recycle();
            }
        }
        // 复制exif信息到压缩后的图像
        try {
            // The orientation tag is not copied because the pixels were already rotated upright;
            // EXIF failures are only printed, and absolutePath is still returned.
            ExifInterface oldExifInterface = new ExifInterface(originalPath);
            ExifInterface newExifInterface = new ExifInterface(absolutePath);
            // 1.复制GPS信息
            if (oldExifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE) != null)
                newExifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE, oldExifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE));

            if (oldExifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE) != null)
                newExifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, oldExifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE));

            if (oldExifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF) != null)
                newExifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, oldExifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF));
            if (oldExifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF) != null)
                newExifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, oldExifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF));

            // 2.复制图片拍摄时间
            if (oldExifInterface.getAttribute(ExifInterface.TAG_DATETIME) != null)
                newExifInterface.setAttribute(ExifInterface.TAG_DATETIME, oldExifInterface.getAttribute(ExifInterface.TAG_DATETIME));

            // 3.复制图片宽高
            newExifInterface.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, String.valueOf(scaleWidth1));
            newExifInterface.setAttribute(ExifInterface.TAG_IMAGE_LENGTH, String.valueOf(scaleHeight1));

            //其他exif信息
            setExifAttribute(oldExifInterface, newExifInterface, ExifInterface.TAG_GPS_TIMESTAMP);
            setExifAttribute(oldExifInterface, newExifInterface, ExifInterface.TAG_GPS_DATESTAMP);
            setExifAttribute(oldExifInterface, newExifInterface, ExifInterface.TAG_GPS_AREA_INFORMATION);
            setExifAttribute(oldExifInterface, newExifInterface, ExifInterface.TAG_GPS_ALTITUDE);
            setExifAttribute(oldExifInterface, newExifInterface, ExifInterface.TAG_GPS_ALTITUDE_REF);
            setExifAttribute(oldExifInterface, newExifInterface, ExifInterface.TAG_EXPOSURE_TIME);
            setExifAttribute(oldExifInterface, newExifInterface, ExifInterface.TAG_SUBSEC_TIME);
            setExifAttribute(oldExifInterface, newExifInterface, ExifInterface.TAG_SUBSEC_TIME_DIGITIZED);
            setExifAttribute(oldExifInterface, newExifInterface, ExifInterface.TAG_SUBSEC_TIME_ORIG);
            setExifAttribute(oldExifInterface, newExifInterface, ExifInterface.TAG_DATETIME_ORIGINAL);
            setExifAttribute(oldExifInterface, newExifInterface, ExifInterface.TAG_DATETIME_DIGITIZED);

            // Nothing set above reaches the output file until this call rewrites it.
            newExifInterface.saveAttributes();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return absolutePath;
    }

    /**
     * Returns the factor by which the picture exceeds the limit: the larger of the screen's longer
     * side and BEST_LENGTH. If both sides fit, it returns 1; for aspect ratios up to 2, it is long
     * edge divided by limit, e.g. 4800x3600 on a 2400 limit gives 2.0.
     */
    public static double getBestHeightWidth(int width, int height) {
        int maxLength = Math.max(DeviceUtil.getScreenWidth(), DeviceUtil.getScreenHeight());
        if (maxLength <= BEST_LENGTH) {
            maxLength = BEST_LENGTH;
        }
        //长宽都小于最好的长度，不需要
        if (height <= maxLength && width <= maxLength) {
            return 1;
        } else if ((height / (float) width <= 2 && width / (float) height <= 2)) {//正常图
            int max = Math.max(height, width);
            return max * 1.0 / maxLength;
        } else if ((height > maxLength && width > maxLength) && (((height / (float) width > 2 || width / (float) height > 2)))) {//长宽比太大的图
            int min = Math.min(height, width);
            return min * 1.0 / maxLength;
        } else {
            // Reached by elongated pictures with only one side over the limit, e.g. 1000x10000,
            // which are left unscaled.
            return 1;
        }
    }

    /**
     * Picks the JPEG quality from the size at quality 100: up to 1 MiB keeps the 100 encoding, up
     * to 4 MiB re-encodes at 80, and anything larger at 60; e.g. 2.5 MiB at 100 gives quality 80.
     */
    private static ByteArrayOutputStream getByteArrayOutputStream(String originalPath, Bitmap bitmap, int minSampleSize) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int baosSize = baos.size();
        String typeRecord = "";
        int quality = 100;
        if (baosSize <= 1024 * 1024) {
            typeRecord = "equal";
        } else if (baosSize > 1024 * 1024 && baosSize <= 1024 * 1024 * 4) {
            quality = 80;
            typeRecord = "c_8";
        } else {
            quality = 60;
            typeRecord = "c_6";
        }
        String wstr = bitmap.getWidth() + "";
        String hstr = bitmap.getHeight() + "";
        String wh = "album_" + wstr + "X" + hstr;
        String path = originalPath;
        // The logged size is always the quality-100 size, even when a lower quality is written.
        logImageHandle(path, typeRecord, wh, baosSize, minSampleSize);

        if (quality == 100) {
            return baos;
        }
        //再次压缩
        try {
            // Closing a ByteArrayOutputStream has no effect; the fresh stream below is what holds
            // the re-encoded bytes.
            baos.close();
        } catch (Exception e) {
        }
        baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);

        return baos;

    }

    /**
     * Maps the EXIF orientation to clockwise degrees; only the three plain rotations map to 90,
     * 180 or 270, while mirrored, undefined or missing orientations and IOException all give 0.
     * The path is logged at error level on every call.
     */
    public static int getOrientationInDegree(String filepath) {
        int rotationInDegrees = 0;
        LogUtil.e("ImagePicker", "getOrientationInDegree==" + filepath);
        if (isSupportFile(filepath) == false) {
            return rotationInDegrees;
        }
        //filepath是图片的绝对路径
        ExifInterface exif;
        try {
            exif = new ExifInterface(filepath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotationInDegrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotationInDegrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotationInDegrees = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotationInDegrees;
    }


    /**
     * Returns true for every path, so getOrientationInDegree always goes on to read the EXIF.
     */
    private static boolean isSupportFile(String filepath) {
        return true;
    }

    /**
     * add logs
     */
    private static void logImageHandle(String path, String type, String wh, int beforesize, int scaleRatio) {
        // Numbers are stored as strings; everything is sent as one dev trace under a fixed event
        // key.
        Map<String, Object> exts = new HashMap<>();
        exts.put("path", path);
        exts.put("type", type);
        exts.put("wh", wh);
        exts.put("beforesize", "" + beforesize);
        exts.put("scaleRatio", "" + scaleRatio);
        UBTLogUtil.logDevTrace("o_bbz_itb_image_handle", exts);
    }


    /**
     *
     * @param originImagePath 原始图片本地绝对路径
     * @param scaleImagePath 压缩后图片本地绝对路径
     */
    public static void logImageHandleErro(Exception e, String originImagePath, String scaleImagePath, String fromFunction){
        // With a null exception, only the two paths and the calling function's name are logged.
        Map<String, Object> dataMap = new HashMap<>();
        if (e != null) {
            dataMap.put("e_Message", e.getMessage());
            dataMap.put("e_Cause", e.getCause());
            dataMap.put("e_Class", e.getClass());
            dataMap.put("e_StackTrace", ThreadUtils.getStackTraceString(e.getStackTrace()));
        }
        dataMap.put("originImagePath", originImagePath);
        dataMap.put("scaleImagePath", scaleImagePath);
        dataMap.put("from_function", fromFunction);
        UBTLogUtil.logDevTrace("o_bbz_itb_image_handle_erro", dataMap);
    }

    /**
     * -校正拍照图片的角度
     */
    public static Bitmap redressRotate(Bitmap bmp, String originalPath) {
        // The passed bitmap is recycled whenever a rotated copy is created, so callers must use
        // only the returned bitmap after this call.
        if (bmp == null)
            return null;
        final int rotateAngle = ImagePickerUtil.getOrientationInDegree(originalPath);
        if (rotateAngle != 0) {
            Matrix matrix = new Matrix();
            matrix.preRotate(rotateAngle);
            // 根据矩阵数据（旋转角度），通过源图片创建一个新的大小相同（旋转后图片大小和比例都可能会发生变化）的图片
            Bitmap newBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
            if (bmp != newBitmap) {
                if (!bmp.isRecycled()) {
                    bmp.recycle();
                }
                bmp = newBitmap;
            }
        }
        return bmp;
    }

    /**
     * Copies a tag only when the source has it, so a missing tag never overwrites the output with
     * null.
     */
    private static void setExifAttribute(ExifInterface oldExifInterface, ExifInterface newExifInterface, String tag) {
        String oldTag = oldExifInterface.getAttribute(tag);
        if (oldTag != null)
            newExifInterface.setAttribute(tag, oldTag);
    }

    /**
     * Main compression path. Returns originPath unchanged for empty paths or for sources of at
     * most BEST_SIZE bytes, null when decoding or writing fails, and outPath otherwise; callers
     * must use the returned path rather than assume outPath exists.
     */
    public static String compressImageByScaleSize(String originPath, String outPath, int maxWidth, boolean isSaveExif, boolean isSavePortrait) {
        if (StringUtil.emptyOrNull(originPath) || StringUtil.emptyOrNull(outPath)) {
            return originPath;
        }
        //原图足够小时直接返回原图
        try {
            // The small-source shortcut logs type "origin" with a sample ratio of 1, then skips
            // all decoding.
            File file = new File(originPath);
            if (file.exists()) {
                int availableImageSize = new FileInputStream(file).available();
                if (availableImageSize <= BEST_SIZE) {
                    logImageHandle(originPath, "origin", "", availableImageSize, 1);
                    return originPath;
                }
            }
        } catch (Exception e2) {

        }
        Options options = new Options();
        options.inJustDecodeBounds = true;//只解析出边框宽高
        BitmapFactory.decodeFile(originPath, options);
        int originWidth = options.outWidth;
        int originHeight = options.outHeight;
        LogUtil.d("compress", "origin Width = " + originWidth + ", origin Height = " + originHeight);
        // Same scale rule as fixImageDegree, but sampling is always applied here, whatever the
        // file size.
        int scaleRatio = (int) getBestHeightWidth(originWidth, originHeight);
        double pix2 = originWidth * 1.0 / scaleRatio * originHeight * 1.0 / scaleRatio;
        if (originWidth * 1.0 / scaleRatio > 8000 || originHeight * 1.0 / scaleRatio > 8000 || pix2 > 8000000) {
            scaleRatio = getBiggerScale(scaleRatio);
        }

        Options opts = new BitmapFactory.Options();
        opts.inSampleSize = scaleRatio;
        opts.inJustDecodeBounds = false;

        // Decoded through a stream without inJustDecodeBounds, so opts.inSampleSize is the only
        // memory guard. A null result here ends the call with null.
        Bitmap bitmap = decodeImagePathToBitmap(originPath, opts);
        if (bitmap == null) {
            return null;
        }

        //缩放比
        float scaleWidth = 1 / (float) getBestHeightWidth(bitmap.getWidth(), bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleWidth);
        Bitmap scaleBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        int scaleWidth1 = scaleBitmap.getWidth();
        int scaleHeight1 = scaleBitmap.getHeight();

        LogUtil.d("compress", "scaleImage Width = " + scaleWidth1 + ", scaleImage Height = " + scaleHeight1);

        //转正
        if (isSavePortrait) {
            // When isSavePortrait is false, the pixels keep the camera orientation and the EXIF
            // orientation tag is copied below instead.
            scaleBitmap = redressRotate(scaleBitmap, originPath);
        }
        // Quality is chosen by the encoded size, and scaleRatio is passed only to be logged.
        ByteArrayOutputStream baos = getByteArrayOutputStream(originPath, scaleBitmap, scaleRatio);

        File file = new File(outPath);
        File dirFile = new File(file.getParent());
        dirFile.mkdirs();
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(file));
            bos.write(baos.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
            logImageHandleErro(e, originPath, outPath, "compressImageByScaleSize");
            return null;
        } finally {
            try {
                if (bos != null) {
                    // Flushing in finally means buffered bytes reach the file before close even on
                    // the success path; errors from flush or close are swallowed.
                    bos.flush();
                }
            } catch (Exception e) {
            }
            try {
                if (bos != null) {
                    bos.close();
                }
            } catch (Exception e) {
            }
            if (scaleBitmap != null && !scaleBitmap.isRecycled()) {
                scaleBitmap.recycle();
            }
        }

        // Without isSaveExif, the output has no copied tags; the file written by Bitmap.compress
        // carries none of the source's EXIF.
        if (isSaveExif) {
            try {
                ExifInterface oldExifInterface = new ExifInterface(originPath);
                ExifInterface newExifInterface = new ExifInterface(outPath);
                // 1.复制GPS信息
                if (oldExifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE) != null)
                    newExifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE, oldExifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE));

                if (oldExifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE) != null)
                    newExifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, oldExifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE));

                if (oldExifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF) != null)
                    newExifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, oldExifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF));
                if (oldExifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF) != null)
                    newExifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, oldExifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF));

                // 2.复制图片拍摄时间
                if (oldExifInterface.getAttribute(ExifInterface.TAG_DATETIME) != null)
                    newExifInterface.setAttribute(ExifInterface.TAG_DATETIME, oldExifInterface.getAttribute(ExifInterface.TAG_DATETIME));

                // 3.复制图片宽高
                newExifInterface.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, String.valueOf(scaleWidth1));
                newExifInterface.setAttribute(ExifInterface.TAG_IMAGE_LENGTH, String.valueOf(scaleHeight1));

                //其他exif信息
                setExifAttribute(oldExifInterface, newExifInterface, ExifInterface.TAG_GPS_TIMESTAMP);
                setExifAttribute(oldExifInterface, newExifInterface, ExifInterface.TAG_GPS_DATESTAMP);
                setExifAttribute(oldExifInterface, newExifInterface, ExifInterface.TAG_GPS_AREA_INFORMATION);
                setExifAttribute(oldExifInterface, newExifInterface, ExifInterface.TAG_GPS_ALTITUDE);
                setExifAttribute(oldExifInterface, newExifInterface, ExifInterface.TAG_GPS_ALTITUDE_REF);
                setExifAttribute(oldExifInterface, newExifInterface, ExifInterface.TAG_EXPOSURE_TIME);
                setExifAttribute(oldExifInterface, newExifInterface, ExifInterface.TAG_SUBSEC_TIME);
                setExifAttribute(oldExifInterface, newExifInterface, ExifInterface.TAG_SUBSEC_TIME_DIGITIZED);
                setExifAttribute(oldExifInterface, newExifInterface, ExifInterface.TAG_SUBSEC_TIME_ORIG);
                setExifAttribute(oldExifInterface, newExifInterface, ExifInterface.TAG_DATETIME_ORIGINAL);
                setExifAttribute(oldExifInterface, newExifInterface, ExifInterface.TAG_DATETIME_DIGITIZED);
                // Orientation is copied only when the pixels were not rotated, so a viewer still
                // shows the picture upright and never rotates it twice.
                if (!isSavePortrait) {
                    setExifAttribute(oldExifInterface, newExifInterface, ExifInterface.TAG_ORIENTATION);
                }

                newExifInterface.saveAttributes();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return outPath;
    }

    /**
     * Rounds half up by truncating and checking the fraction: 2.5 gives 3 and 2.4 gives 2. A
     * negative input leaves a fraction of at most 0, so -1.7 gives -1.
     */
    public static int doubleToInt(double num) {
        int ans = (int) num;
        double flag = num - ans;
        return flag >= 0.5 ? ans + 1 : ans;
    }

    /**
     * Raises a sample scale to the next step: 0 or 1 gives 2; 2, 3 or any negative value gives 4;
     * 4 to 7 gives 8; 8 to 15 gives 16; 16 and above give 12.
     */
    private static int getBiggerScale(int scaleRatio) {
        if (scaleRatio >= 2 || scaleRatio < 0) {
            if (scaleRatio < 4) {
                return 4;
            } else if (scaleRatio < 8) {
                return 8;
            } else if (scaleRatio < 16) {
                return 16;
            }
            return 12;
        } else return 2;
    }

}
