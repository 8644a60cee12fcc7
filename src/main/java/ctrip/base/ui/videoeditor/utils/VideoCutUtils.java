/*
 * Pulls evenly spaced thumbnail frames from a video on VideoEditBackgroundExecutor and hands them
 * to a ShootVideoCallback in batches of up to three, with the frame interval and the per-thumbnail
 * width. A video no longer than maxDuration gets 10 thumbnails sharing the given width. A longer
 * video gets more thumbnails, each covering maxDuration/10 ms, so the strip grows in proportion to
 * the length.
 */
package ctrip.base.ui.videoeditor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import ctrip.base.ui.videoeditor.interfaces.ShootVideoCallback;

import java.util.ArrayList;

public class VideoCutUtils {

    /**
     * 生成视频缩略帧
     *
     * @param context  上下文
     * @param uri      视频Uri
     * @param callback 返回方法
     * @param width    缩略图总宽度基准
     */
    public static void backgroundShootVideoThumb(final Context context, final Uri uri, final ShootVideoCallback<ArrayList<Bitmap>, Integer> callback, final int width, final int maxDuration) {
        // The list is reused across batches: each callback gets a clone and the list is then
        // cleared, so a receiver's list is never emptied later, though the Bitmap objects are
        // shared.
        final ArrayList<Bitmap> bitmapList = new ArrayList<>();
        VideoEditBackgroundExecutor.execute(new VideoEditBackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    MediaMetadataRetriever media = new MediaMetadataRetriever();
                    media.setDataSource(context, uri);
                    // 获取时间长度（毫秒）
                    double videoLength = Long.parseLong(media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                    int width_ij = width;
                    int count = 10; // 默认10帧
                    // 短视频
                    if (videoLength <= maxDuration) {
                        // Short video: the width is split over 10 frames, e.g. width 1000 gives
                        // 100 per frame.
                        width_ij = (int) Math.ceil(width_ij / (float) count);

                    } else { //长视频
                        // Long video: maxDuration 10000 and length 25000 give 1000 ms per
                        // thumbnail and count 25, and width_ij = ceil(25000*1000/(1000*10)/25) =
                        // 100.
                        int ij = maxDuration / count;
                        count = (int) Math.ceil((float) videoLength / ij);
                        width_ij = (int) Math.ceil((float) videoLength * width_ij / (ij * 10.0F) / count);
                    }
                    int width_mx_in_mtx = width_ij;
                    // 两帧之间的时间间距（微秒）
                    float time = (long) (videoLength / count) * 1000;
                    //返回count帧
                    for (long i = 0; i < count; i++) {
                        // Takes the nearest sync frame, so the real frame time may differ from i *
                        // time.
                        Bitmap bitmap = media.getFrameAtTime((long) (i * time), MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        try {
                            width_mx_in_mtx = width_ij;
                            // Landscape frames are widened by their aspect ratio so the height
                            // comes out near width_ij, e.g. 1920x1080 at width_ij 100 scales to
                            // 177x99. A null frame throws here; the throw is caught and null is
                            // still added to the list.
                            if (bitmap.getWidth() > bitmap.getHeight()) {
                                width_mx_in_mtx = (int) (width_ij * ((float) bitmap.getWidth() / bitmap.getHeight()));
                            }
                            bitmap = Bitmap.createScaledBitmap(bitmap, width_mx_in_mtx, width_mx_in_mtx * bitmap.getHeight() / bitmap.getWidth(), false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        bitmapList.add(bitmap);
                        // Every three frames a batch is sent, passing the interval cast to int and
                        // the per-frame width.
                        if (bitmapList.size() == 3) { //数据返回给调用者
                            callback.onSingleCallback((ArrayList<Bitmap>) bitmapList.clone(), (int) time, width_ij);
                            bitmapList.clear();
                        }
                    }

                    //数量不足时，数据返回给调用者
                    if (bitmapList.size() > 0) {
                        callback.onSingleCallback((ArrayList<Bitmap>) bitmapList.clone(), (int) time, width_ij);
                        bitmapList.clear();
                    }
                    media.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
