/*
 * Image helpers that read bounds and MIME types without decoding pixels, shrink or crop a file
 * into a JPEG under a byte budget, and size thumbnails for display from the screen width. Both
 * createThumbnail variants read bounds through getImageOpts, decode, optionally rescale, and
 * finish in saveBitmap2File, which compresses, writes and recycles the bitmap. Bitmaps passed to
 * resizeBitmapPixel or saveBitmap2File are recycled there and must not be reused.
 */
package com.ctrip.implus.kit.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;

import com.ctrip.implus.lib.manager.IMPlusAccountManager;
import com.ctrip.implus.lib.utils.ContextHolder;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 说 明：图片工具类
 */

public class ImageUtil {

    public static final int DEFAULT_MAX_UPLOAD_SIZE = 200 * 1024;
    /**
     * Integer math divides first: 204800 / 100 = 2048, times 40 = 81920 bytes, which is 40% of the
     * upload limit.
     */
    public static final int DEFAULT_MAX_THUMBNAIL_SIZE = DEFAULT_MAX_UPLOAD_SIZE / 100 * 40;
    /**
     * Resolved once when the class loads, so ContextHolder must already hold a context the first
     * time ImageUtil is used.
     */
    private static final String FOLDER = ContextHolder.getContext().getExternalCacheDir().getAbsoluteFile() + "/implus";

    /**
     * @param imagePath input path
     * @return path of image
     */
    public static String createThumbnail(String imagePath, String imageOutPath) {
        // Only the bounds from getImageOpts are used here; the full decodes below use
        // BitmapFactory defaults.
        String previewPath;
        BitmapFactory.Options opts = getImageOpts(imagePath);
        int previewMaxWidth = 540;
        int previewMaxHeight = 540;
        Bitmap previewMap = null;
        // Landscape or square: scale so the width is at most 540, e.g. 1080x720 at rate 0.5 gives
        // 540x360; no crop follows.
        if (opts.outWidth >= opts.outHeight) {
            if (opts.outWidth > previewMaxWidth) {
                float previewRate = (float) previewMaxWidth / (float) opts.outWidth;
                previewMap = resizeBitmapPixel(BitmapFactory.decodeFile(imagePath),
                        0, 0, previewRate, previewRate);
            } else {
                previewMap = BitmapFactory.decodeFile(imagePath);
            }

        } else {
            // Portrait: scale the width down to 300, then crop the height to 540 around the
            // center, e.g. 600x1200 becomes 300x600 and keeps rows 30 to 569.
            if (opts.outWidth > 300) {
                float previewRate = (float) 300 / (float) opts.outWidth;
                previewMap = resizeBitmapPixel(BitmapFactory.decodeFile(imagePath),
                        0, 0, previewRate, previewRate);
            } else {
                previewMap = BitmapFactory.decodeFile(imagePath);
            }

            if (previewMap.getHeight() > previewMaxHeight) {
                // The cropped copy is made before the source is recycled, because createBitmap
                // reads from previewMap.
                Bitmap tmpMap = Bitmap.createBitmap(previewMap, 0, (previewMap.getHeight() - previewMaxHeight) / 2, previewMap.getWidth(), previewMaxHeight, null, false);
                if (previewMap != null && !previewMap.isRecycled()) {
                    previewMap.recycle();
                    previewMap = null;
                }
                previewMap = tmpMap;
            }
        }

        previewPath = imageOutPath;
        // The save result is ignored, so the out path is returned even if nothing was written.
        saveBitmap2File(previewMap, previewPath, DEFAULT_MAX_THUMBNAIL_SIZE);
        return previewPath;
    }

    public static String createUploadImage(String imagePath) {
        String timeStamp = String.valueOf(System.currentTimeMillis());
        // Each call gets its own imgTmp<millis> folder, which saveBitmap2File creates through
        // mkdirs.
        String imageOutPath = FOLDER + File.separator + "imgTmp" + timeStamp + File.separator + "thumbnail_img_" + timeStamp + ".jpg";
        return createThumbnail(imagePath, imageOutPath);
    }

    public static int[] decodeBound(String filePath) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // Bounds-only decode: no pixels are allocated, and only outWidth and outHeight are filled.
        BitmapFactory.decodeFile(filePath, opts);
        return new int[]{opts.outWidth, opts.outHeight};
    }

    public static int[] decodeBound(File imagePathFile) {
        InputStream imageStream = null;
        try {
            // The stream is opened here and closed in finally, because the stream overload leaves
            // closing to its caller.
            imageStream = new FileInputStream(imagePathFile);
            int[] bounds = ImageUtil.decodeBound(imageStream);
            return bounds;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (imageStream != null) {
                try {
                    imageStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only after FileNotFoundException, so a missing file reads as 0x0.
        return new int[]{0, 0};
    }

    private static int getImageMaxEdge() {
        // Scales the screen width by 165/320, e.g. 1080 px gives 556 after truncation.
        return (int) (DensityUtils.getScreenWidth() * 165D / 320D);
    }

    public static String getImageMessageUrl(String localPath, String remoteUrl, String fromId) {
        String uid = IMPlusAccountManager.getInstance().getUid();
        // fromId is compared with the account uid, ignoring case. Only a match whose localPath
        // exists as a file returns localPath; every other case returns remoteUrl.
        if (!TextUtils.isEmpty(fromId) && fromId.equalsIgnoreCase(uid)) {//是自己的消息
            if (TextUtils.isEmpty(localPath)) {
                return remoteUrl;
            }
            File imageFile = new File(localPath);
            if (imageFile.exists()) {//缓存是否存在
                return localPath;
            } else {
                return remoteUrl;
            }
        } else {
            return remoteUrl;
        }
    }

    private static int getImageMinEdge() {
        // Screen width times 100/320, e.g. 1080 px gives 337.
        return (int) (DensityUtils.getScreenWidth() * 100D / 320D);
    }

    public static BitmapFactory.Options getImageOpts(String imagePath) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, opts);
        // inJustDecodeBounds stays true, so callers that want pixels must clear it themselves, as
        // the sampling createThumbnail does.
        opts.inSampleSize = 1;
        opts.inJustDecodeBounds = true;
        return opts;
    }

    public static String getMediaType(String imagePath) {
        String mineType = "";
        if (TextUtils.isEmpty(imagePath)) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // An empty path returns null before any decode; otherwise the result is whatever
        // outMimeType the bounds decode reports.
        BitmapFactory.decodeFile(imagePath, opts);
        mineType = opts.outMimeType;
        return mineType;
    }

    public static ImageSize getThumbnailDisplaySize(float width, float height) {
        int minEdge = getImageMinEdge();
        int maxEdge = getImageMaxEdge();
        // Non-positive sizes fall back to a square of the minimum edge.
        if (width <= 0 || height <= 0) {
            return new ImageSize(minEdge, minEdge);
        }

        float w = width;
        float h = height;
        boolean isPortrait = true;
        // The values are swapped so h is always the long edge; the swap is undone at the end for
        // landscape input.
        if (h < w) {
            float tmp = h;
            h = w;
            w = tmp;
            isPortrait = false;
        }
        // Worked example at a 1080 px screen (min 337, max 556): 200x1000 stretches to 337x1685,
        // then h is capped at 556, giving 337x556; the aspect ratio is not kept once a cap
        // applies.
        if (w < minEdge) {
            h = h * (minEdge / w);
            w = minEdge;
            if (h > maxEdge) {
                h = maxEdge;
            }
        } else {
            // A long edge past the maximum is shrunk, e.g. 400x1200 gives w = 400 * 556/1200 ≈
            // 185, which is raised back to 337, so the result is 337x556.
            if (h > maxEdge) {
                w = w * (maxEdge / h);
                h = maxEdge;
                if (w < minEdge) {
                    w = minEdge;
                }
            }
        }
        if (!isPortrait) {
            float tmp = h;
            h = w;
            w = tmp;
        }
        return new ImageSize((int) w, (int) h);
    }

    public static boolean isGif(String imgPath) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgPath, opts);
        String mineType = "";
        mineType = opts.outMimeType;
        // The extension check also returns true for a .gif name whose MIME type did not match.
        // With no dot, lastIndexOf gives -1 and the whole path is compared.
        if (mineType != null && mineType.contains("gif")) {
            return true;
        } else {
            String pathPostfix = imgPath.substring(imgPath.lastIndexOf(".") + 1);
            if (TextUtils.isEmpty(pathPostfix) || !pathPostfix.toLowerCase().equals("gif")) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * 根据缩放的像素尺寸数来缩放图片
     */
    public static Bitmap resizeBitmapPixel(Bitmap bitmap, int maxWidth, int maxHeight, float scaleX, float scaleY) {
        // scaleX and scaleY apply only when maxWidth or maxHeight is 0; when both are non-zero
        // they are replaced by target/source ratios, and a zero factor then becomes 1.
        float value0 = scaleX;
        float value1 = scaleY;
        int srcWidth = bitmap.getWidth();
        int srcHeight = bitmap.getHeight();

        // 计算缩放率，新尺寸除原始尺寸
        if (maxWidth != 0 && maxHeight != 0) {
            value0 = (float) maxWidth / srcWidth;
            value1 = (float) maxHeight / srcHeight;
        }
        if (value0 == 0) {
            value0 = 1;
        }
        if (value1 == 0) {
            value1 = 1;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(value0, value1);
        // The input is recycled only when createBitmap returned a different object, so the
        // returned bitmap stays valid.
        Bitmap bit = Bitmap.createBitmap(bitmap, 0, 0, srcWidth, srcHeight, matrix, true);
        //bitmap对象用完之后要回收
        if (bitmap != null && !bitmap.isRecycled() && bitmap != bit) {
            bitmap.recycle();
            bitmap = null;
        }
        return bit;
    }

    public static boolean saveBitmap2File(Bitmap bmp, String filePath, int MaxSize) {
        boolean flag = false;
        if (bmp == null || TextUtils.isEmpty(filePath)) {
            return flag;
        }
        // MaxSize of 0 or below falls back to the 200 KB upload limit.
        int targetSize = MaxSize > 0 ? MaxSize : DEFAULT_MAX_UPLOAD_SIZE;
        int quality = 100;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        // Quality steps through 100, 80, 60, 40, 20, 0; the loop stops at the first size within
        // target, or after the quality-0 pass even if it is still too large.
        while (stream.size() > targetSize && quality > 0) {
            quality -= 20;
            stream.reset();
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        }

        File file = new File(filePath);
        File p = new File(file.getParent());
        if (!p.exists()) {
            p.mkdirs();
        }
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(file));
            bos.write(stream.toByteArray());
            bos.flush();
            flag = true;
        } catch (IOException e) {
            flag = false;
        } finally {
            try {
                stream.close();
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException ex) {
            }
            // The bitmap is recycled whether or not the write succeeded, so callers must not draw
            // it afterwards.
            if (!bmp.isRecycled()) {
                bmp.recycle();
                bmp = null;
            }
        }

        return flag;

    }

    public static String createThumbnail(String imagePath, String imageOutPath, int samplingRate) {
        //获得图片的宽，高
        BitmapFactory.Options opts = getImageOpts(imagePath);

        Bitmap previewMap = null;
        //计算图片缩放比例
        int maxBoundSize = Math.max(opts.outWidth, opts.outHeight);
        // The sample size is the long edge divided by samplingRate and truncated, e.g. 4000x3000
        // with samplingRate 1000 gives 4 and decodes about 1000x750; a result below 1 becomes 1.
        int previewRate = (int) ((float) maxBoundSize / samplingRate);
        if (previewRate <= 0) {
            //不足缩略图的大小，取原本
            previewRate = 1;
        }

        opts.inSampleSize = previewRate;
        opts.inJustDecodeBounds = false;
        previewMap = BitmapFactory.decodeFile(imagePath, opts);
        // On a failed save the original imagePath is returned instead of the out path.
        if (saveBitmap2File(previewMap, imageOutPath, DEFAULT_MAX_THUMBNAIL_SIZE)) {
            return imageOutPath;
        } else {
            return imagePath;
        }
    }

    public static int[] decodeBound(InputStream imageStream) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // The stream is neither reset nor closed here; the caller owns it.
        BitmapFactory.decodeStream(imageStream, null, opts);
        return new int[]{opts.outWidth, opts.outHeight};
    }

    public static class ImageSize {
        public int height = 0;
        public int width = 0;

        public ImageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

}
