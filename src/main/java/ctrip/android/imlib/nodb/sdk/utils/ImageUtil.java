/*
 * Loads images from file paths, shrinks or crops them, and writes them back as size-limited JPEGs
 * for upload and thumbnails. Most entry points read the dimensions with getImageOpts without
 * decoding pixels, then decode the bitmap and pass it through resizeBitmapPixel or a center crop
 * before handing it to saveBitmap2File. Each step recycles the bitmap it received once it has
 * produced a new one, and saveBitmap2File recycles the bitmap it writes. A caller must therefore
 * use only the bitmap returned by the last step.
 */
package ctrip.android.imlib.nodb.sdk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import ctrip.foundation.FoundationContextHolder;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtil {

    /**
     * Built once when the class loads, from the context held by FoundationContextHolder, so that
     * context must exist before ImageUtil is first used; the trailing separator lets a file name
     * be appended directly.
     */
    public static final String FOLDER_PATH = FoundationContextHolder.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + File.separator  + "ctrip" + File.separator + "im" + File.separator;
    public static final int DEFAULT_MAX_UPLOAD_SIZE = 1024 * 200;    // 默认最大上传图片为200KB
    public static final int DEFAULT_MAX_THUMBNAIL_SIZE = 1024 * 80;

    /**
     * 只读取图片尺寸信息（不解码像素）
     */
    public static BitmapFactory.Options getImageOpts(String fileName) {
        // With inJustDecodeBounds set, decodeFile fills only outWidth, outHeight and outMimeType
        // and returns no bitmap; the options come back still in bounds-only mode, so a caller
        // reusing them for a real decode must clear that flag first.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fileName, options);
        options.inSampleSize = 1;
        options.inJustDecodeBounds = true;
        return options;
    }

    public static String getMediaType(String imagePath) {

        if (TextUtils.isEmpty(imagePath)) {
            return null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(imagePath, options);

        return options.outMimeType;
    }

    /**
     * 按比例采样生成缩略图
     */
    public static String createThumbnail(String filePath, String outImagePath, int size) {
        BitmapFactory.Options options = getImageOpts(filePath);
        // Truncated ratio of the longer side to the requested size, used as the sampling factor: a
        // 4000x3000 image with size 200 gives 20, while an image smaller than size gives 0, which
        // is raised to 1.
        int scale = (int) ((float) Math.max(options.outWidth, options.outHeight) / size);
        if (scale <= 0) {
            scale = 1;
        } 
            
        options.inSampleSize = scale;
        options.inJustDecodeBounds = false;

        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        // On a failed write the source path is returned, so the caller still gets a file to show.
        if (saveBitmap2File(bitmap, outImagePath, DEFAULT_MAX_THUMBNAIL_SIZE)) {
            return outImagePath;
        }else{
            return filePath;
        }
    }

    /**
     * 压缩图片
     * @param imagePath
     * @return
     */
    public static String createUploadImage(String imagePath, String outImagePath, int maxSize) {
        BitmapFactory.Options options = getImageOpts(imagePath);
        int imgWidth = options.outWidth;// 图片宽
        int maxWidth = 1280;        // 最大上传的图片宽
        // Only the width is limited: a 2560-pixel-wide image gets factor 1280 / 2560 = 0.5 on both
        // axes, keeping its aspect ratio, while narrower images are re-encoded at full size.
        if(imgWidth > maxWidth){
            float sz = (float)maxWidth / (float)imgWidth;
            Bitmap bitmap = resizeBitmapPixel(BitmapFactory.decodeFile(imagePath), 0, 0, sz, sz);
            if (saveBitmap2File(bitmap, outImagePath, maxSize)) {
                return outImagePath;
            }

        } else {
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
            if (saveBitmap2File(bitmap, outImagePath, maxSize)) {
                return outImagePath;
            }
        }
        return null;
    }

    /**
     * 放大／缩小Bitmap
     *
     * @param bitmap        要缩放的Bitmap
     * @param outWidth    输出的Bitmap的宽，px
     * @param outHeight 输出的Bitmap的高，px
     * @return 缩放后的Bitmap
     */
    public static Bitmap resizeBitmapPixel(Bitmap bitmap, int outWidth, int outHeight, float width_size, float height_size) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        float width_scale = width_size;// 宽度缩放比例
        float height_scale = height_size;// 高度缩放比例

        // Pixel targets override the ratio arguments only when both are non-zero; resizing
        // 1000x800 to 200x200 gives factors 0.2 and 0.25, so the image is stretched rather than
        // cropped.
        if (outWidth != 0 && outHeight != 0) {
            width_scale = (float) outWidth / bitmapWidth;
            height_scale = (float) outHeight / bitmapHeight;
        }

        // A zero factor, which arises when neither pixel targets nor ratios are given, is treated
        // as no scaling on that axis.
        if (width_scale == 0) {
            width_scale = 1;
        }

        if (height_scale == 0) {
            height_scale = 1;
        }

        Matrix matrix = new Matrix();
        matrix.postScale(width_scale, height_scale);// 后乘
        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                bitmapWidth, bitmapHeight, matrix, true);
        // createBitmap can return the same object when no transformation is needed, so the source
        // is recycled only when a new bitmap was made.
        if (bitmap != null && !bitmap.isRecycled() && newBitmap != bitmap) {
            bitmap.recycle();
        }
        return newBitmap;
    }
    
    /**
     * 将Bitmap压缩为JPEG并保存到文件
     * @param bitmap
     * @param outFilePath
     * @param maxSize 最大文件大小（谨慎传值，可能会影响原图清晰度）
     * @return
     */
    public static boolean saveBitmap2File(Bitmap bitmap, String outFilePath, int maxSize) {
        if (bitmap == null || TextUtils.isEmpty(outFilePath)) {
            return false;
        }

        if (maxSize <= 0) {
            maxSize = DEFAULT_MAX_UPLOAD_SIZE;
        }
        int size = 100;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        bitmap.compress(Bitmap.CompressFormat.JPEG, size, baos);
        // Quality drops in steps of 20 until the JPEG fits: 100, 80, 60, 40, 20, then 0, so at
        // most six encodings run and the last is kept even if still above maxSize.
        while (baos.size() > maxSize && size > 0) {
            size -= 20;
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, size, baos);
        }

        File f = new File(outFilePath);
        File path = new File(f.getParent());
        if (!path.exists()) {
            path.mkdirs();
        }

        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(f));
            bos.write(baos.toByteArray());
            bos.flush();
        } catch (IOException e) {
            return false;
        } finally {
            try {
                baos.close();
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException e) {
            }

            // The bitmap is recycled whether the write succeeded or failed, so this method takes
            // ownership of it; only the early null or empty-path return leaves it untouched.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        return true;
    }

    /**
     * 根据原图生成最终上传的正方形缩略图(取正中间部分)
     *
     * @param path
     * @param out
     * @return 输出路径
     */
    public static String createSquareThumbnail(String path, String out, int size) {
        // The center square is cropped first; a side shorter than size is saved unscaled,
        // otherwise it is scaled to size by size, so a 1200x800 photo with size 300 becomes an
        // 800-pixel square scaled by 0.375. The output path is returned whether or not the save
        // succeeded.
        Bitmap rawBitmap = createSquareBitmap(path);

        if (rawBitmap.getWidth() < size) {
            saveBitmap2File(rawBitmap, out, DEFAULT_MAX_THUMBNAIL_SIZE);
            return out;
        } else {
            Bitmap bm = resizeBitmapPixel(rawBitmap, size, size, 0, 0);
            saveBitmap2File(bm, out, DEFAULT_MAX_THUMBNAIL_SIZE);
            return out;
        }
    }

    //间距超过三倍的超长图裁剪
    private static Bitmap handleLongPicture(Bitmap raw) {
        int w = raw.getWidth();
        int h = raw.getHeight();
        Bitmap bm;
        // Integer division decides: 1000x300 gives 3 and is kept, while 1300x300 gives 4 and is
        // cut to a centered 900x300 strip starting at x = (1300 - 900) / 2 = 200; portrait images
        // are treated the same way along the height.
        if (w > h) {      //横图 3:1
            if (w / h <= 3) {
                return raw;
            }
            bm = Bitmap.createBitmap(raw, (w - h * 3) / 2, 0, h * 3, h, null, false);
            if (raw != null && !raw.isRecycled()) {
                raw.recycle();
            }
        } else {        //竖图 1:3
            if (h / w <= 3) {
                return raw;
            }
            bm = Bitmap.createBitmap(raw, 0, (h - w * 3) / 2, w, w * 3, null, false);
            if (raw != null && !raw.isRecycled()) {
                raw.recycle();
            }
        }
        return bm;
    }

    /**
     * 根据原图生成长方形缩略图()
     * 
     * @param path
     * @param out
     * @return
     */
    public static String createThumbnail(String path, String out) {

        BitmapFactory.Options options = getImageOpts(path);
        Bitmap bm = null;
        // Landscape and square images are capped at 540 pixels wide; portrait ones at 300 pixels
        // wide and then 540 pixels high.
        if (options.outWidth >= options.outHeight) {
            if (options.outWidth > 540) {
                float sz = 540.f / options.outWidth;
                bm = resizeBitmapPixel(BitmapFactory.decodeFile(path), 0, 0, sz, sz);
            } else {
                bm = BitmapFactory.decodeFile(path);
            }
        } else {
            if (options.outWidth > 300) {
                float sz = 300.f / options.outWidth;
                bm = resizeBitmapPixel(BitmapFactory.decodeFile(path), 0, 0, sz, sz);
            } else {
                bm = BitmapFactory.decodeFile(path);
            }

            //长图，切高为540
            if (bm.getHeight() > 540) {
                Bitmap subBm = Bitmap.createBitmap(bm, 0, (bm.getHeight() - 540) / 2, bm.getWidth(), 540, null, false);
                if (bm != null && !bm.isRecycled()) {
                    bm.recycle();
                }
                bm = subBm;
            }
        }

        if (saveBitmap2File(bm, out, DEFAULT_MAX_THUMBNAIL_SIZE)) {
            return out;
        }
        return out;
    }
    
    public static String getImageStr(String imgFile) {
        String imgStr = "";
        try {
            if(TextUtils.isEmpty(imgFile)) {
                return "";
            }
            
            InputStream in = null;
            byte[] data = null;
            //读取图片字节数组
            in = new FileInputStream(imgFile);
            // The buffer is sized by available() and filled by one read; NO_WRAP keeps line breaks
            // out of the Base64 string. Any exception is printed and the empty string is returned,
            // as for an empty path.
            data = new byte[in.available()];
            in.read(data);
            in.close();
            //对字节数组Base64编码，返回编码后的字符串
            imgStr = Base64.encodeToString(data, Base64.NO_WRAP);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return imgStr;
    }
    
    /**
     * 根据图片路径生成服务器获取缩略图的后缀 因为服务器上没有 540 ，300 这两个尺寸的，所以需要自己处理
     * 规则如下 高540，宽300 R，300 高540 R，其他等比放大 图片为透视图（竖图）540 width，横图300 width
     * @param orignPath
     * @return
     */
    public static String getThumbnailSizeForServer(String orignPath) {

        // Checks run in order and the first match wins: 540x1000 gives "_W_540_0", 200x540 gives
        // "_R_300_540", 400x900 gives "_W_0_540", and 800x600 falls through to "_W_540_0".
        BitmapFactory.Options options = getImageOpts(orignPath);
        if (options.outWidth == 540) {
            return "_W_540_0";
        } else if (options.outWidth == 300 && options.outHeight == 540) {
            return "_R_300_540";
        } else if (options.outWidth < 300 && options.outHeight == 540) {
            return "_R_300_540";
        } else if (options.outWidth == 300) {
            return "_W_300_0";
        } else if (options.outWidth < options.outHeight) {
            return "_W_0_540";
        } else {
            return "_W_540_0";
        }
    }
    
    public static Bitmap createSquareBitmap(String path){
    	if (TextUtils.isEmpty(path)) {
            return null;
        }

        BitmapFactory.Options options = getImageOpts(path);

        // The offset centers the square on the longer axis: for 1200x800 the margin is (1200 -
        // 800) / 2 = 200, so columns 200 to 999 are kept. A square image returns the decoded
        // bitmap itself without a copy.
        int min = Math.min(options.outWidth, options.outHeight);
        int marginWidth = 0, marginHeight = 0;

        if (options.outWidth > options.outHeight) {
            marginWidth = (options.outWidth - options.outHeight) / 2;
        } else {
            marginHeight = (options.outHeight - options.outWidth) / 2;
        }

        Bitmap raw = BitmapFactory.decodeFile(path);
        Bitmap bm;
        if (marginWidth != 0 || marginHeight != 0) {
            bm = Bitmap.createBitmap(raw, marginWidth, marginHeight, min, min, null, false);
            if (raw != null && !raw.isRecycled()) {
                raw.recycle();
            }
        } else {
            bm = raw;
        }
        return bm;
    }

}
