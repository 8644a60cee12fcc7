/*
 * Bitmap and video-frame helpers for the editor: single and multiple frame extraction through
 * MediaMetadataRetriever, scaling, center-cropping and compression, and saving a bitmap as PNG
 * into the cover-image folder. asynFetchVideoFirstFrameFilePath chains getFrameBitmapByTimeMs and
 * bitmap2File on a background thread, then posts the path back on the UI thread. Most failures are
 * printed and become null or empty results rather than thrown exceptions.
 */
package ctrip.base.ui.videoeditor.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaMetadataRetriever;

import ctrip.base.ui.videoeditor.model.VideoEditVideoInfo;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class VideoEditUtil {

    /**
     * Shared filtering and dithering paint; in this class it is used only by resizeAndCropCenter.
     */
    private static Paint paintBitmap = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

    public interface OnFetchVideoFirstFrameFileCallback {
        void onComplected(String path);
    }

    /**
     * The listener may be null; the path it receives is null when no frame could be read.
     */
    public static void asynFetchVideoFirstFrameFilePath(final String videoPath, final OnFetchVideoFirstFrameFileCallback listener) {
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                final String path = bitmap2File(getFrameBitmapByTimeMs(videoPath, 0));
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null != listener) {
                            listener.onComplected(path);
                        }
                    }
                });
            }
        });
    }

    /**
     * Writes a full-quality PNG named with the current millisecond time into
     * VIDEO_COVER_IMAGE_FOLDER. The file object is set before the stream opens, so a failure
     * during writing still returns the path.
     */
    public static String bitmap2File(Bitmap bm) {
        if (null == bm) {
            return null;
        }
        FileOutputStream fos = null;
        File file = null;
        try {
            String path = VideoEditConst.VIDEO_COVER_IMAGE_FOLDER;
            File pathFile = new File(path);
            // Creates the cover folder on first use.
            if (!pathFile.exists()) {
                pathFile.mkdirs();
            }
            String fileName = VideoEditConst.VIDEO_COVER_IMAGE_PREFIX + System.currentTimeMillis() + ".png";
            file = new File(path + fileName);
            fos = new FileOutputStream(file);
            bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (null != fos) {
                    fos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return file != null ? file.getAbsolutePath() : null;
    }

    /**
     * 压缩图片
     * 先质量压缩，如果宽或高大于阈值，再按比例采样解码
     *
     * @param image     源图片
     * @param pixWidth  宽度阈值
     * @param pixHeight 高度阈值
     * @return 压缩后的图片
     */
    public static Bitmap compBitmap(Bitmap image, int pixWidth, int pixHeight) {
        // A null image or a zero threshold returns null.
        if (image == null || pixWidth == 0 || pixHeight == 0) {
            return null;
        }

        int w = image.getWidth();
        int h = image.getHeight();
        int size = 1;
        // The sample size is the integer ratio of the longer side to its threshold, e.g. 3000x2000
        // against pixWidth 1000 gives 3, and the decoder rounds it down to a power of two. A
        // square image uses the width branch.
        if (w >= h && w > pixWidth) {
            size = (int) (w / (float) pixWidth);
        } else if (h > w && h > pixHeight) {
            size = (int) (h / (float) pixHeight);
        }
        if (size <= 0) {
            size = 1;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int length = baos.toByteArray().length;
        // 质量压缩
        if (length / 1024 > 1024) {
            baos.reset();
            image.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        }

        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = false;
        newOpts.inSampleSize = size;
        Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()), null, newOpts);
        return bitmap;
    }

    /**
     * Retrieve a config for a bitmap.
     */
    private static Bitmap.Config getConfig(Bitmap in) {
        // Bitmaps that report no config are drawn into an ARGB_8888 target.
        Bitmap.Config config = in.getConfig();
        if (config == null) {
            config = Bitmap.Config.ARGB_8888;
        }
        return config;
    }

    /**
     * Returns null if the retriever throws.
     */
    public static Bitmap getFirstFrameBitmap(MediaMetadataRetriever retriever) {
        Bitmap bitmap = null;
        try {
            bitmap = retriever.getFrameAtTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public static Bitmap getFrameBitmapByTimeMs(String videoPath, int timeMs) {
        Bitmap bitmap = null;
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(videoPath);
            // timeMs of 0 or 1 takes the retriever's default frame; other values are converted to
            // microseconds and use the nearest sync frame.
            if (timeMs <= 1) {
                bitmap = getFirstFrameBitmap(retriever);
            } else {
                bitmap = retriever.getFrameAtTime(timeMs * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            }
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public interface BitmapCallback {
        void callback(ArrayList<Bitmap> bitmapList);
    }

    /**
     *
     * @param width 列表上的bitmap的高度(展示图片的width)
     * @param path 视频路径
     */
    public static void getFrameBitmapsWithWidth(int width, String path, int size, BitmapCallback callback) {
        ArrayList<Bitmap> bitmaps = new ArrayList<>();
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        long videoLength;
        int count;
        double interval;
        try {
            // 获取时间长度（毫秒）
            media.setDataSource(path);
            videoLength = Long.parseLong(media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            // 间距（微秒）
            count = size - 1;
            interval = (double) videoLength / count * 1000;
        } catch (Exception e) {
            e.printStackTrace();
            // If the duration cannot be read, the callback gets a fresh empty list and no frames
            // are taken.
            if (callback != null) {
                callback.callback(new ArrayList<Bitmap>());
            }
            return;
        }
        for (int i = 0; i < size; i++) {
            Bitmap bitmap;
            if (i == 0) {
                bitmap = getFirstFrameBitmap(media);
            } else {
                long timeUs = (long) (i * interval);
                // The last frame is pinned to the exact duration so rounding in i * interval
                // cannot stop short of the end.
                if (i == count) {
                    timeUs = videoLength * 1000;
                }
                bitmap = null;
                try {
                    bitmap = media.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Null frames are skipped, so the list can hold fewer than size bitmaps.
            if (bitmap != null) {
                Bitmap img = null;
                try {
                    int specWidth = width;
                    // Same aspect rule as the cut thumbnails: landscape frames are widened so
                    // their height comes out near width.
                    if (bitmap.getWidth() > bitmap.getHeight()) {
                        specWidth = (int) (width * ((float) bitmap.getWidth() / bitmap.getHeight()));
                    }
                    img = Bitmap.createScaledBitmap(bitmap, specWidth, specWidth * bitmap.getHeight() / bitmap.getWidth(), false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // If scaling fails, the unscaled frame is kept.
                if (img == null) {
                    bitmaps.add(bitmap);
                } else {
                    bitmaps.add(img);
                }
            }
            // The callback fires after frames 1 and 3 and the last one, each time with the same
            // growing list object. If count is 1 or 3, that step fires twice.
            if (callback != null) {
                if (i == 1) {
                    callback.callback(bitmaps);
                }
                if (i == 3) {
                    callback.callback(bitmaps);
                }
                if (i == count) {
                    callback.callback(bitmaps);
                }
            }
        }
        try {
            media.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any failure leaves the remaining fields at their defaults, so the first frame may be set
     * while videoLength is not.
     */
    public static VideoEditVideoInfo getVideoEditVideoInfo(String path) {
        VideoEditVideoInfo videoInfo = new VideoEditVideoInfo();
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            media.setDataSource(path);
            videoInfo.firstFrameBitmap = getFirstFrameBitmap(media);
            videoInfo.videoLength = Long.parseLong(media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            media.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return videoInfo;
    }

    /**
     * Scales so the shorter edge equals size, centers the image and crops the overflow. For
     * example 200x100 at size 50 gives scale 0.5, a 100x50 image, and a shift of -25 in x. Input
     * that is already size x size is returned as is; otherwise a new bitmap is returned.
     */
    public static Bitmap resizeAndCropCenter(Bitmap bitmap, int size) {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (w == size && h == size) {
            return bitmap;
        }

        // scale the image so that the shorter edge == size
        float scale = (float) size / Math.min(w, h);
        Bitmap target = Bitmap.createBitmap(size, size, getConfig(bitmap));
        int width = Math.round(scale * bitmap.getWidth());
        int height = Math.round(scale * bitmap.getHeight());
        Canvas canvas = new Canvas(target);
        canvas.translate((size - width) / 2f, (size - height) / 2f);
        canvas.scale(scale, scale);
        canvas.drawBitmap(bitmap, 0, 0, paintBitmap);
        return target;
    }

}
