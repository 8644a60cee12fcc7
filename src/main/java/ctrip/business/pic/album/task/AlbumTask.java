/*
 * start runs the media store query on the calling thread and builds the whole list before it posts
 * the list to the callback on the main thread. The row order comes from getSortTypeSQL with the
 * config. Each bucket keeps its first row's file as cover and folder, so album order and covers
 * follow that sort. A failed query is logged, and whatever was read by then is still delivered.
 */
package ctrip.business.pic.album.task;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.annotation.NonNull;

import ctrip.business.pic.album.core.AlbumConfig;
import ctrip.business.pic.album.core.AlbumExecutor;
import ctrip.business.pic.album.model.AlbumInfo;
import ctrip.foundation.util.LogUtil;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Lists the albums of the media store's pictures (or videos): one per bucket, newest first, with
 * its count and cover, after an "all" album of id 0 that holds every item.
 */
public class AlbumTask extends MediaBaseTask {
    private static final String TAG = "AlbumTask";

    private static final String[] COLUMNS = {
            MediaStore.MediaColumns.DATA,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME
    };

    public void start(AlbumConfig config, @NonNull Context context, boolean isVideo, @NonNull final IAlbumTaskCallback callback) {
        final LinkedList<AlbumInfo> albums = new LinkedList<>();
        // "all" goes in first with id 0 and collects every counted row plus the first cover.
        AlbumInfo all = new AlbumInfo();
        all.id = 0;
        albums.add(all);
        // Keyed by the media store's bucket id text, and LinkedHashMap keeps the order in which
        // each bucket's first row appeared.
        Map<String, AlbumInfo> buckets = new LinkedHashMap<>();
        Uri uri = isVideo ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, COLUMNS, null, null, getSortTypeSQL(config));
            while (cursor != null && cursor.moveToNext()) {
                // Video rows are read through the image column constants as well; the media store
                // uses the same column names for both.
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                String bucketId = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
                if (path == null || bucketId == null) {
                    continue;
                }
                AlbumInfo album = buckets.get(bucketId);
                if (album == null) {
                    album = new AlbumInfo();
                    try {
                        // A numeric bucket id becomes the album id directly. Text that is not an
                        // int, including a number outside int range, falls back to the String's
                        // hashCode.
                        album.id = Integer.parseInt(bucketId);
                    } catch (NumberFormatException e) {
                        album.id = bucketId.hashCode();
                    }
                    album.displayName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                    // The folder of the bucket's first file. getParent gives null for a bare file
                    // name.
                    album.path = new File(path).getParent();
                    album.coverPath = path;
                    buckets.put(bucketId, album);
                }
                album.mCount++;
                if (all.coverPath == null) {
                    all.coverPath = path;
                }
                all.mCount++;
            }
        } catch (Exception e) {
            // Because the error is caught here, a failed query still delivers a list, at least
            // "all" with a count of 0.
            LogUtil.e(TAG, "album query failed: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Buckets follow "all" in the order they were first seen.
        albums.addAll(buckets.values());
        // The callback runs later on the main thread, even when start is called there, so the
        // caller only gets the list after start has returned.
        AlbumExecutor.getInstance().runUI(new Runnable() {
            @Override
            public void run() {
                callback.postAlbumList(albums);
            }
        });
    }
}
