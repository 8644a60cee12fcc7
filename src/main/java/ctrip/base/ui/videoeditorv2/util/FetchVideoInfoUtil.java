/*
 * Builds the filmstrip thumbnails and reads metadata for the video timeline. For each clip,
 * getVideoMetaInfo reads size and duration. getTimesList turns the clip's time span into one time
 * every FRAME_INTERVAL. The TXVideoEditer then decodes a bitmap at each time. The first and last
 * frames get a fractional timeRange, so partial seconds show narrower.
 * fetchMultipleVideosThumbnailList runs the per-clip fetch for every asset on a background thread,
 * joins the results into one list, and calls back once when every clip has reported. getVideosInfo
 * reads durations with the platform MediaMetadataRetriever instead.
 */
package ctrip.base.ui.videoeditorv2.util;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.tencent.ugc.TXVideoEditConstants;
import com.tencent.ugc.TXVideoEditer;
import com.tencent.ugc.TXVideoInfoReader;

import ctrip.base.ui.videoeditorv2.model.CTMultipleVideoEditorAssetItem;
import ctrip.base.ui.videoeditorv2.model.CTMultipleVideoEditorClipDataModel;
import ctrip.base.ui.videoeditorv2.model.FrameItem;
import ctrip.base.ui.videoeditorv2.player.EditorPlayerVideoMetaInfo;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class FetchVideoInfoUtil {

    /** 每帧的时间间隔 */
    public static final long FRAME_INTERVAL = 1000L;

    public interface VideosThumbnailListCallback {
        void callback(List<FrameItem> frames);
    }

    public static void fetchMultipleVideosThumbnailList(final boolean isForceSameTime, final int displayWidth, final List<CTMultipleVideoEditorAssetItem> list, final VideosThumbnailListCallback callback) {
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                // Counts the clips that have reported so far, whether they succeeded or were
                // skipped; isAllFetch compares it with groupSize.
                final AtomicInteger count = new AtomicInteger(0);
                final int groupSize = list.size();
                // Shared by all per-clip callbacks, which may run on other threads, hence the
                // synchronized wrapper; frames are appended in the order the clips finish, not the
                // order of the list.
                final List<FrameItem> frames = Collections.synchronizedList(new ArrayList<FrameItem>());
                // With an empty list this loop never runs, so the callback is never invoked.
                for (int i = 0; i < groupSize; i++) {
                    CTMultipleVideoEditorAssetItem videoItem = list.get(i);
                    fetchOnVideoThumbnailList(isForceSameTime, displayWidth, videoItem, new FetchOnVideoThumbnailListCallback() {
                        @Override
                        public void callback(List<FrameItem> list) {
                            // A deleted or unreadable clip reports null; it adds no frames but
                            // still counts toward completion.
                            if (list != null) {
                                frames.addAll(list);
                            }
                            LogUtil.d("callback1111");
                            // The merged list is passed on only after the last clip has reported,
                            // for example on the third report when groupSize is 3.
                            if (callback != null && isAllFetch(count, groupSize)) {
                                callback.callback(frames);
                            }
                        }
                    });
                }

            }
        });
    }

    public interface FetchOnVideoThumbnailListCallback {
        void callback(List<FrameItem> list);
    }

    /**
     * 获取单个视频Item的走马灯缩略图
     */
    public static int fetchOnVideoThumbnailList(final boolean forceSameTime, final int displayWidth, final CTMultipleVideoEditorAssetItem videoItem, final FetchOnVideoThumbnailListCallback callback) {
        // Returns the number of thumbnail times requested, or 0 when the clip is skipped; in that
        // case the callback gets null synchronously.
        final String videoPath = videoItem.getAssetPath();
        EditorPlayerVideoMetaInfo metaInfo = getVideoMetaInfo(videoItem.getAssetPath());
        if (videoItem.innerAttribute().isDeleted || TextUtils.isEmpty(videoPath) || metaInfo == null) {
            if (callback != null) {
                callback.callback(null);
            }
            return 0;
        }
        // Keeps the video's aspect ratio with integer math; for a 1080x1920 video and displayWidth
        // 60 the height is 1920*60/1080 = 106.
        int displayHeight = metaInfo.height * displayWidth / metaInfo.width;
        long startTimeMs = 0;
        long endTimeMs = metaInfo.videoLength;
        // Side effect: the asset item records the probed duration for later use by callers.
        videoItem.innerAttribute().videoLength = metaInfo.videoLength;
        CTMultipleVideoEditorClipDataModel clipDataModel = videoItem.getClipData();
        // With forceSameTime and a cut range set, only the cut span [start, end] is sampled;
        // otherwise the whole video is sampled from 0.
        if (forceSameTime && clipDataModel != null && clipDataModel.hasCutTime()) {
            startTimeMs = clipDataModel.getStartTime();
            endTimeMs = clipDataModel.getEndTime();
        }
        final Long videoTotalTimeMs = endTimeMs;
        final long cutStartTimeMs = startTimeMs;
        List<Long> timesList = getTimesList(startTimeMs, endTimeMs);

        final TXVideoEditer mTXVideoEditer = new TXVideoEditer(FoundationContextHolder.getContext());
        mTXVideoEditer.setVideoPath(videoPath);
        mTXVideoEditer.setRenderRotation(0);
        final List<FrameItem> frames = Collections.synchronizedList(new ArrayList<FrameItem>());
        final List<Long> thumbnailTimes = timesList;

        mTXVideoEditer.getThumbnail(timesList, displayWidth, displayHeight, true, new TXVideoEditer.TXThumbnailListener() {
            // Set once the last frame has been handled, so the editor is released and the callback
            // fires at most once.
            private volatile boolean isFetch = false;

            @Override
            public void a(final int i, final long timeMs, Bitmap bitmap) {
                final FrameItem frameItem = new FrameItem();
                frameItem.bitmap = bitmap;
                frameItem.videoTime = timeMs;
                frameItem.showType = 0;
                frameItem.timeRange = 1;
                // First frame of a cut that starts mid-slot, for example a start of 2500 ms gives
                // rangeMs 500 and timeRange 0.5; a remainder of 1 ms or less keeps the full width.
                if (i == 0) {
                    long rangeMs = cutStartTimeMs % FRAME_INTERVAL;
                    if(rangeMs > 1) {
                        frameItem.timeRange = (FRAME_INTERVAL - rangeMs) * 1.0 / FRAME_INTERVAL;
                        frameItem.showType = 1;
                    }
                }
                frames.add(frameItem);
                LogUtil.d("callback1111_timeMs" + frameItem.videoTime);
                if (!isFetch && callback != null) {
                    // Completion is detected by the index reaching the last position in the
                    // requested time list.
                    if (i >= (thumbnailTimes.size() - 1)) {
                        isFetch = true;
                        mTXVideoEditer.release();
                        LogUtil.d("callback1111_2");
                        // The last frame shows only what remains up to the end time; with an end
                        // of 3500 ms and a frame at 3000 ms it gets timeRange 0.5 and showType 2.
                        long rangeMs = videoTotalTimeMs - timeMs;
                        if(rangeMs > 0) {
                            frameItem.timeRange = rangeMs* 1.0 / FRAME_INTERVAL;
                            frameItem.showType = 2;
                        }
                        callback.callback(frames);
                    }
                }
            }
        });
        return timesList.size();
    }

    /**
     * Produces slot times from the floored start up to, but not including, the slot that reaches
     * videoTotalTime. For example, a start of 0 and an end of 3500 give [0, 1000, 2000, 3000].
     */
    private static List<Long> getTimesList(long cutStartTime, long videoTotalTime) {
        List<Long> timeList = new ArrayList<>();
        Long offsetTime = cutStartTime % FRAME_INTERVAL;
        long startTime = cutStartTime / FRAME_INTERVAL * FRAME_INTERVAL;
        // A start that falls inside a slot adds one entry a full interval before the floored
        // start, clamped at 0, ahead of the loop.
        if (offsetTime > 0) {
            long offsetStartTime = startTime - FRAME_INTERVAL;
            timeList.add(offsetStartTime > 0 ? offsetStartTime : 0);
        } else {
            timeList.add(startTime);
        }
        while (startTime + FRAME_INTERVAL < videoTotalTime) {
            startTime += FRAME_INTERVAL;
            timeList.add(startTime);
        }
        return timeList;
    }

    /**
     * 获取单个视频的元数据
     */
    public static EditorPlayerVideoMetaInfo getVideoMetaInfo(String videoPath) {
        // Returns null both for an empty path and when the SDK reader cannot parse the file;
        // callers treat null as "skip this clip".
        if (TextUtils.isEmpty(videoPath)) {
            return null;
        }
        TXVideoEditConstants.TXVideoInfo videoFileInfo = TXVideoInfoReader.getInstance().getVideoFileInfo(videoPath);
        if (videoFileInfo == null) {
            return null;
        }
        EditorPlayerVideoMetaInfo metaInfo = new EditorPlayerVideoMetaInfo();
        metaInfo.videoPath = videoPath;
        metaInfo.videoLength = videoFileInfo.duration;
        metaInfo.width = videoFileInfo.width;
        metaInfo.height = videoFileInfo.height;
        return metaInfo;
    }

    /**
     * 获取多个视频的元数据
     */
    public static List<EditorPlayerVideoMetaInfo> getVideosInfo(List<CTMultipleVideoEditorAssetItem> galleryMedias) {
        if (galleryMedias == null) {
            return null;
        }
        List<EditorPlayerVideoMetaInfo> result = new ArrayList<>();
        // One retriever is reused for every path and is released once after the loop.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        for (CTMultipleVideoEditorAssetItem galleryMedia : galleryMedias) {
            EditorPlayerVideoMetaInfo metaInfo = new EditorPlayerVideoMetaInfo();
            String videoPath = galleryMedia.getAssetPath();
            metaInfo.videoPath = videoPath;
            // If a path cannot be read, its entry is still added with only videoPath set. This
            // keeps the result the same length and order as the input.
            try {
                retriever.setDataSource(videoPath);
                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                metaInfo.videoLength = Long.parseLong(duration);
            } catch (Exception e) {
                e.printStackTrace();
            }
            result.add(metaInfo);
        }
        try {
            retriever.release();
        } catch (Exception e) {
            // Ignore failures while cleaning up.
        }
        return result;
    }

    /**
     * Increments, then compares; the static synchronized lock keeps the increment and the read
     * together when clip callbacks race.
     */
    private static synchronized boolean isAllFetch(AtomicInteger atomicInteger, int size) {
        atomicInteger.incrementAndGet();
        return size <= atomicInteger.get();
    }
}
