/*
 * Compresses a photo file into a JPEG within a byte budget, optionally straightening it and
 * copying its EXIF data. compressImage is the entry point: files up to 500 KB are returned as they
 * are. Larger files are decoded with a sample size that brings them near 6 megapixels, rotated per
 * their EXIF orientation if asked, re-encoded at lower JPEG quality, and written to the target
 * path. saveExif then copies GPS, time and exposure tags from the source onto the new file.
 * redressRotate recycles the bitmap it replaces, and compressAndSaveFile recycles the one it
 * writes.
 */
package ctrip.business.pic.picupload;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.TextUtils;

import ctrip.foundation.ProguardKeep;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * Title:图片处理类
*/
@ProguardKeep
public class ImageHandleUtil {
    /**
     * Size threshold in bytes (500 × 1024 = 512000): source files at or below it are not
     * recompressed at all, whatever maxSize is.
     */
    private static long NO_COMPRESSION_MAX_SIZE = 500 * 1024;

    /**
     * 直接尝试先压缩，再保存文件
     *
     * @param bitmap   目标Bitmap
     * @param filePath 文件全路径，包含后缀，包含文件名
     * @param maxSize  最大文件大小，单位：B
     */
    private static String compressAndSaveFile(Bitmap bitmap, String filePath, long maxSize) {
        // Returns the absolute path only when the write completes and the file exists; on any
        // exception it stays null.
        String result = null;
        File file = new File(filePath);
        // Missing parent directories are created first so the FileOutputStream can open the
        // target.
        File dirFile = new File(file.getParent());
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }

        BufferedOutputStream bos = null;
        ByteArrayOutputStream os = null;

        try {
            // 先压缩
            os = getByteArrayOutputStream(bitmap, maxSize);
            bos = new BufferedOutputStream(new FileOutputStream(file));
            bos.write(os.toByteArray());

            if (file != null && file.exists()) {
                result = file.getAbsolutePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.flush();
                } catch (Exception e) {
                }
                try {
                    bos.close();
                } catch (Exception e) {
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (Exception e) {
                }
            }
            // The bitmap is recycled here even on failure, so callers must not use it after this
            // call.
            if (bitmap != null) {
                try {
                    bitmap.recycle();
                } catch (Exception e) {
                }
            }
        }
        return result;
    }

    /**
     *  @param srcPath          原图片路径
     * @param filePath         目标图片路径
     * @param maxSize          最大图片大小限制 单位B
     * @param isRetainExif     是否保留Exif
     * @param isNeedRedressRotate 是否需要校正方向
     */
    public static String compressImage(String srcPath, String filePath, long maxSize, boolean isRetainExif, boolean isNeedRedressRotate) {
        String result = null;

        // An empty source or target path returns null without touching the file system.
        if (TextUtils.isEmpty(srcPath) || TextUtils.isEmpty(filePath)) {
            return result;
        }
        File file = new File(srcPath);
        if (file != null && file.exists()) {
            long fileSize = file.length();
            // Example: a 400 KB source is returned unchanged as srcPath, with no rotation and no
            // EXIF copy, even if maxSize is 200 KB.
            if (fileSize <= NO_COMPRESSION_MAX_SIZE) {
                result = srcPath;
                return result;
            }
        }

        try {
            // A decode failure yields a null bitmap; compression then throws inside
            // compressAndSaveFile, the result is null, and saveExif returns early on the empty
            // path.
            Bitmap bitmap = decodeAndScaleFile(srcPath);
            if (isNeedRedressRotate) {
                bitmap = redressRotate(bitmap, srcPath);
            }
            result = compressAndSaveFile(bitmap, filePath, maxSize);
            // EXIF is copied after the file is written, because the JPEG produced by
            // Bitmap.compress carries no metadata from the source.
            if (isRetainExif) {
                saveExif(srcPath, result, isNeedRedressRotate);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 解码并且缩放文件为Bitmap
     *
     * @param filePath 文件全路径，包含后缀，包含文件名
     * @return 缩放后的Bitmap
     */
    private static Bitmap decodeAndScaleFile(String filePath) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions into options, without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);

            // 计算缩放比例
            Double ratio = getImageScaleRatio(options.outWidth, options.outHeight);
            int scale = 1;
            // The ratio's fraction is dropped, so 2.9 gives an inSampleSize of 2; images within
            // the pixel limit decode at full size.
            if (ratio != null && ratio > 1.0d) {
                scale = ratio.intValue();
            }

            // Fresh options are used for the real decode so that no state from the bounds pass
            // carries over.
            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            options.inSampleSize = scale;
            bitmap = BitmapFactory.decodeFile(filePath, options);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 判断是否需要对大小做限制，如果不需要，则进行默认的大小压缩
     *
     * @param bitmap  需要压缩的图片
     * @param maxSize 压缩到指定大小：单位为B不大于此值
     */
    private static ByteArrayOutputStream getByteArrayOutputStream(Bitmap bitmap, long maxSize) {
        // Starts at full quality; the first encoding measures the size before any reduction.
        int quality = 100;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);

        long orginalSize = stream.size();
        // With a positive maxSize, quality drops by 5 per try (95, 90 and so on), stopping once
        // the output fits or at 50. The result can therefore still exceed maxSize after at most
        // ten re-encodes.
        if (maxSize > 0) {
            if (orginalSize > maxSize) {
                boolean isNeedqualityInit = true;
                while (isNeedqualityInit) {
                    // reset clears the previous attempt so the stream holds only the latest
                    // encoding.
                    stream.reset();
                    quality -= 5;
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
                    if (stream.size() <= maxSize || quality <= 50) {
                        isNeedqualityInit = false;
                    }
                }
            }
        } else {
            // Without a limit, quality depends on the full-quality size: up to 1 MB stays at 100,
            // up to 4 MB is re-encoded at 80, and anything larger at 60. For example, a 3 MB
            // encoding becomes quality 80.
            if (orginalSize <= 1024 * 1024L) {
                quality = 100;
            } else if (orginalSize > 1024 * 1024L && orginalSize <= 4 * 1024 * 1024L) {
                quality = 80;
            } else {
                quality = 60;
            }
            if (quality < 100) {
                stream.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
            }
        }

        return stream;
    }

    /**
     * 重定方向
     *
     * @param bitmap   目标Bitmap
     * @param srcPath 原图片路径
     * @return 公共方法在切换Bitmap时，旧有Bitmap被回收
     */
    private static Bitmap redressRotate(Bitmap bitmap, String srcPath) {
        // A null bitmap from a failed decode passes straight through.
        if (bitmap == null) {
            return null;
        }
        int orientationInDegree = getOrientationInDegree(srcPath);
        // Only a nonzero angle triggers a copy; otherwise the same bitmap is returned.
        if (orientationInDegree != 0) {
            Matrix matrix = new Matrix();
            matrix.preRotate(orientationInDegree);
            // createBitmap with the rotation matrix produces the turned copy; filter set to true
            // smooths the resampling.
            Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // The original is recycled only when a distinct new bitmap was made, since
            // createBitmap can return the same instance.
            if (newBitmap != null && bitmap != newBitmap) {
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                bitmap = newBitmap;
            }
        }
        return bitmap;
    }

    private static int getOrientationInDegree(String srcPath) {
        int orientationInDegree = 0;
        try {
            ExifInterface exif = new ExifInterface(srcPath);
            // Only the three pure rotation values map to degrees; undefined, normal, flipped or
            // transposed orientations give 0, as does a file whose EXIF cannot be read.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                orientationInDegree = 90;
            }
            if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                orientationInDegree = 180;
            }
            if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                orientationInDegree = 270;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return orientationInDegree;
    }

    /**
     * 获取原图的缩放比例
     */
    private static Double getImageScaleRatio(int outWidth, int outHeight) {
        Double result = null;

        // The limit is 3000 × 2000 = 6,000,000 pixels; the ratio is how far the height exceeds the
        // height of a same-aspect image with exactly that area.
        int total = outWidth * outHeight;
        int maxTotal = 3000 * 2000;
        if (total > maxTotal) {
            // Example: 6000 × 4000 has 24,000,000 pixels; its aspect of 1.5 gives maxHeight =
            // sqrt(6,000,000 / 1.5) = 2000, so the ratio is 4000 / 2000 = 2.0.
            double maxHeight = Math.sqrt(maxTotal / ((double) outWidth / outHeight));
            result = ((double) outHeight / maxHeight);
        }

        // Null means the image is within the limit, and the caller then keeps a sample size of 1.
        return result;
    }

    private static void saveExif(String fromFilePath, String toFilePath, boolean isNeedRedressRotate) {
        // Skips copying when either path is empty, including the null result of a failed
        // compression.
        if (TextUtils.isEmpty(fromFilePath) || TextUtils.isEmpty(toFilePath)) {
            return;
        }
        try {
            ExifInterface fromExif = new ExifInterface(fromFilePath);
            ExifInterface toExif = new ExifInterface(toFilePath);

            // 复制Exif信息
            if (fromExif.getAttribute(ExifInterface.TAG_GPS_LATITUDE) != null) {
                toExif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, fromExif.getAttribute(ExifInterface.TAG_GPS_LATITUDE));
            }
            if (fromExif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE) != null) {
                toExif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, fromExif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE));
            }
            if (fromExif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF) != null) {
                toExif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, fromExif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF));
            }
            if (fromExif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF) != null) {
                toExif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, fromExif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF));
            }
            if (fromExif.getAttribute(ExifInterface.TAG_DATETIME) != null) {
                toExif.setAttribute(ExifInterface.TAG_DATETIME, fromExif.getAttribute(ExifInterface.TAG_DATETIME));
            }
            setExifAttribute(fromExif, toExif, ExifInterface.TAG_GPS_TIMESTAMP);
            setExifAttribute(fromExif, toExif, ExifInterface.TAG_GPS_DATESTAMP);
            setExifAttribute(fromExif, toExif, ExifInterface.TAG_GPS_AREA_INFORMATION);
            setExifAttribute(fromExif, toExif, ExifInterface.TAG_GPS_ALTITUDE);
            setExifAttribute(fromExif, toExif, ExifInterface.TAG_GPS_ALTITUDE_REF);
            setExifAttribute(fromExif, toExif, ExifInterface.TAG_EXPOSURE_TIME);
            setExifAttribute(fromExif, toExif, ExifInterface.TAG_SUBSEC_TIME);
            setExifAttribute(fromExif, toExif, ExifInterface.TAG_SUBSEC_TIME_DIGITIZED);
            setExifAttribute(fromExif, toExif, ExifInterface.TAG_SUBSEC_TIME_ORIGINAL);
            setExifAttribute(fromExif, toExif, ExifInterface.TAG_DATETIME_ORIGINAL);
            setExifAttribute(fromExif, toExif, ExifInterface.TAG_DATETIME_DIGITIZED);

            // Orientation is carried over only when the pixels were not rotated; after rotation,
            // copying it would make viewers turn the image a second time.
            if (!isNeedRedressRotate) {
                setExifAttribute(fromExif, toExif, ExifInterface.TAG_ORIENTATION);
            }

            // Writes the collected tags into the target file in place.
            toExif.saveAttributes();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void setExifAttribute(ExifInterface fromExif, ExifInterface toExif, String key) {
        String value = fromExif.getAttribute(key);
        if (value != null) {
            toExif.setAttribute(key, value);
        }
    }
}
