/*
 * Queries the device video store through a ContentResolver and turns rows into VideoInfo objects
 * for the album picker, one page at a time. loadVideos first counts rows with getTotalCount, then
 * runs a paged query whose order clause from getSortTypeSQL has a LIMIT appended. It copies each
 * row's columns into a VideoInfo and hands the list and total to the callback through postVideos.
 * A video whose stored duration is zero or less can fall back to the file's own metadata, gated by
 * a remote config flag that is read once and cached in a field. getFirstImageBucketId reuses the
 * same query path with LIMIT 1.
 */
package ctrip.business.pic.album.task;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.alibaba.fastjson.JSON;

import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.business.pic.album.core.AlbumConfig;
import ctrip.business.pic.album.core.AlbumExecutor;
import ctrip.business.pic.album.model.VideoInfo;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * The annotation marks the class for worker-thread use, since its methods run blocking queries and
 * file reads; postVideos is the one place that hands results on through AlbumExecutor.runUI.
 */
@WorkerThread
public class VideoTask extends MediaBaseTask {

    private static final String TAG = "VideoTask";

    /**
     * Page size: loadVideos uses it as the row count per page and, multiplied by the page number,
     * as the row offset.
     */
    int PAGE_LIMIT = 50;

    private static final String VIDEO_MPEG = "video/mpeg";
    private static final String VIDEO_MP4 = "video/mp4";
    private static final String VIDEO_MKV = "video/x-matroska";
    private static final String VIDEO_WEBM = "video/webm";
    private static final String VIDEO_AVI = "video/avi";

    private static final String CONJUNCTION_SQL = "=? or";

    /**
     * SQL selection matching the 5 supported video mime types.
     */
    private static final String SELECTION_VIDEO_MIME_TYPE =
            "mime_type=? or mime_type=? or mime_type=? or mime_type=? or mime_type=?";

    private static final String SELECTION_ID =
            "bucket_id=? and (mime_type=? or mime_type=? or mime_type=? or mime_type=? or mime_type=? )";

    private static final String[] SELECTION_ARGS_VIDEO_MIME_TYPE = {
            VIDEO_MPEG, VIDEO_MP4, VIDEO_MKV, VIDEO_WEBM, VIDEO_AVI
    };

    /**
     * Projection for every query here; rows are read by column name, so dropping a name from this
     * array makes getColumnIndex return -1, and makes getColumnIndexOrThrow for ALBUM throw.
     */
    private static final String[] MEDIA_COL = {
            MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DATE_TAKEN, MediaStore.Video.Media.DATE_ADDED, MediaStore.Video.Media.DATE_MODIFIED,
            MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.ALBUM, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.BUCKET_ID,
            MediaStore.Video.Media.WIDTH, MediaStore.Video.Media.HEIGHT, MediaStore.Video.Media.DATA
    };

    /**
     * 是否使用mediaMetadata获取时长
     */
    private Boolean isVideoLengthFromMetadata = null;

    /**
     * Resolves the flag lazily from the AlbumOrder mobile config, parsing its content as JSON. A
     * missing config, a missing key or any parse error leaves null, which is stored as false, so
     * the config is read at most once per instance.
     */
    private boolean getIfVideoLengthFromMetadata() {
        if (isVideoLengthFromMetadata == null) {
            try {
                CtripMobileConfigManager.CtripMobileConfigModel imageSelectConfigModel = CtripMobileConfigManager
                        .getMobileConfigModelByCategory("AlbumOrder");
                if (imageSelectConfigModel != null) {
                    isVideoLengthFromMetadata = JSON.parseObject(imageSelectConfigModel.configContent).getBoolean("isVideoLengthFromMetadata");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (isVideoLengthFromMetadata == null) {
            isVideoLengthFromMetadata = false;
        }
        return isVideoLengthFromMetadata;
    }

    /**
     * Counts rows for the whole store when isAll is true or for one bucket otherwise, with no
     * paging, giving the total that loadVideos reports beside each page; a null cursor yields 0,
     * and finally closes the cursor even on the early return.
     */
    private int getTotalCount(ContentResolver contentResolver, String albumId, String[] col, boolean isAll) {
        int count = 0;
        Cursor cursor = null;
        try {
            if (isAll) {
                cursor = contentResolver.query(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        col,
                        null,
                        null,
                        MediaStore.Video.Media.DATE_MODIFIED + " desc");
            } else {
                cursor = contentResolver.query(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        col,
                        MediaStore.Video.Media.BUCKET_ID + "=?",
                        new String[]{albumId},
                        MediaStore.Video.Media.DATE_MODIFIED + " desc");
            }
            if (cursor != null) {
                return cursor.getCount();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return count;
    }

    /**
     * Reads the duration string in milliseconds from the file; any failure, including a missing
     * value that makes parseLong throw, yields 0, the same as an unknown stored duration.
     */
    private static long getVideoDurationFromMediaMetadata(String videoPath) {
        try {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            mmr.setDataSource(videoPath);
            String at = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            long duration = Long.parseLong(at);
            mmr.release();
            return duration;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Each normal return of loadVideos posts through here once, so the callback receives every
     * result, empty or not, from AlbumExecutor.runUI rather than from the loading thread.
     */
    private void postVideos(@NonNull final IVideoTaskCallback callback, final LinkedList<VideoInfo> videoMedias, final int totalCount) {
        AlbumExecutor.getInstance().runUI(new Runnable() {
            @Override
            public void run() {
                callback.postVideoList(videoMedias, totalCount);
            }
        });
    }

    /**
     * Chooses the whole video store or the single bucket albumId; orderBy goes in as the sort
     * argument, which is where callers append their LIMIT text.
     */
    private Cursor query(ContentResolver contentResolver, final String albumId, String[] col, boolean isAll, String selection, String[] selectionArgs, String orderBy, String selectSecond) {
        if (isAll) {
            return queryMedia(contentResolver,
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    col,
                    null,
                    null,
                    orderBy);
        } else {
            return queryMedia(contentResolver,
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    col,
                    MediaStore.Video.Media.BUCKET_ID + "=?",
                    new String[]{albumId},
                    orderBy);
        }
    }

    /**
     * albumId is fixed to "0", so isAll is always true, and LIMIT 1 leaves at most one row; the
     * result is the bucket id of the first video in the configured order, or null when there are
     * none.
     */
    public String getFirstImageBucketId(AlbumConfig config, Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        final String albumId = "0";
        boolean isAll = "0".equals(albumId);
        String sortTypeSQL = getSortTypeSQL(config);
        sortTypeSQL = sortTypeSQL + " LIMIT 1 ";
        Cursor query = query(contentResolver, albumId, MEDIA_COL, isAll, SELECTION_VIDEO_MIME_TYPE, SELECTION_ARGS_VIDEO_MIME_TYPE, sortTypeSQL, SELECTION_ID);
        String imagePath = null;
        try {
            if (query != null && query.moveToFirst()) {
                do {
                    imagePath = query.getString(query.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
                }
                while (!query.isLast() && query.moveToNext());
            }
        } finally {
            if (query != null) {
                query.close();
            }
        }
        return imagePath;
    }

    /**
     * Pages are zero-based: page 0 covers the first 50 rows. An albumId of 0 means every bucket.
     */
    public void loadVideos(AlbumConfig config, Context context, int page, int albumId, @NonNull final IVideoTaskCallback callback) {
        final LinkedList<VideoInfo> videoMedias = new LinkedList<>();
        final String albumId2 = String.valueOf(albumId);

        // Without a context there is no resolver, so an empty list with total 0 is posted and a
        // dev trace records the cause.
        if (context == null) {
            postVideos(callback, videoMedias, 0);
            Map<String, String> extendHashMap = new HashMap<>();
            extendHashMap.put("error", "get video list context is null");
            //log
            UBTLogUtil.logDevTrace("o_video_task_error", extendHashMap);
            return;
        }

        ContentResolver contentResolver = context.getContentResolver();

        boolean isAll = "0".equals(albumId2);

        int totalCount = getTotalCount(contentResolver, albumId2, MEDIA_COL, isAll);

        String sortTypeSQL = getSortTypeSQL(config);
        // SQLite reads LIMIT a , b as offset a and count b; page 2 appends LIMIT 100 , 50, which
        // selects rows 101 to 150 in sort order.
        String limitSql = sortTypeSQL + " LIMIT " + (PAGE_LIMIT * page) + " , " + PAGE_LIMIT;

        Cursor query = query(contentResolver, albumId2, MEDIA_COL, isAll, SELECTION_VIDEO_MIME_TYPE, SELECTION_ARGS_VIDEO_MIME_TYPE, limitSql, SELECTION_ID);
        try {
            // An empty page, such as one past the end, posts an empty list with total 0 rather
            // than totalCount.
            if (query != null && query.moveToFirst()) {
                LogUtil.e(TAG, "postVideoList count==" + totalCount);
                do {

                    VideoInfo videoMedia = new VideoInfo();
                    // An exception here leaves the remaining fields of this entry unset but still
                    // adds the entry; getColumnIndexOrThrow for ALBUM is one such source.
                    try {
                        videoMedia.setVideoPath(query.getString(query.getColumnIndex(MediaStore.Video.Media.DATA)));
                        videoMedia.setVideoName(query.getString(query.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME)));
                        videoMedia.setAlbum(query.getString(query.getColumnIndexOrThrow(MediaStore.Video.Media.ALBUM)));
                        videoMedia.setWidth(query.getInt(query.getColumnIndex(MediaStore.Video.Media.WIDTH)));
                        videoMedia.setHeight(query.getInt(query.getColumnIndex(MediaStore.Video.Media.HEIGHT)));
                        videoMedia.setThumbPath(query.getString(query.getColumnIndex(MediaStore.Video.Media.DATA)));
                        videoMedia.setMimeType(query.getString(query.getColumnIndex(MediaStore.Video.Media.MIME_TYPE)));

                        long duration = query.getLong(query.getColumnIndex(MediaStore.Video.Media.DURATION));
                        // The && order means the config flag is only consulted for videos whose
                        // stored duration is 0 or less.
                        if (duration <= 0 && getIfVideoLengthFromMetadata()) {
                            duration = getVideoDurationFromMediaMetadata(videoMedia.getVideoPath());
                        }

                        videoMedia.setDuration(duration);
                    } catch (Exception e) {
                    }

                    // The dates are read in their own block, so a failure here keeps the path,
                    // name and duration set above.
                    try {
                        String dataAdded = query.getString(query.getColumnIndex(MediaStore.Video.Media.DATE_ADDED));
                        String dateModified = query.getString(query.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED));
                        String datatToken = query.getString(query.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN));
                        videoMedia.setCreateTime(dataAdded);
                        videoMedia.setModifiedTime(dateModified);
                        videoMedia.setDateTakenTime(datatToken);
                        // Creation date is taken from the added column and modification date
                        // from the modified column; both go through timeStrTotimestamp13.
                        videoMedia.setCreationDate(timeStrTotimestamp13(dataAdded));
                        videoMedia.setModificationDate(timeStrTotimestamp13(dateModified));
                    } catch (Exception e) {
                        // 拿不到时间戳
                    }

                    videoMedias.add(videoMedia);
                }
                while (!query.isLast() && query.moveToNext());
                LogUtil.e(TAG, "postVideoList videoMedias==" + videoMedias.size());
                // totalCount is the unpaged count, so it can exceed the list size: with 120
                // videos, page 0 posts 50 items and a total of 120.
                postVideos(callback, videoMedias, totalCount);
            } else {
                postVideos(callback, videoMedias, 0);
            }
        } finally {
            if (query != null) {
                query.close();
            }
        }

    }
}
