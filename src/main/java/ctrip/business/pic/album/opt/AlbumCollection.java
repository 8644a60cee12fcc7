/*
 * Lifecycle-driven loader: onCreate supplies the context and callbacks, and loadAlbums queries the
 * media store on the album worker thread, then hands the built cursor over on the main thread.
 * onDestroy resets the callbacks and closes the cursor it holds. The result cursor is built in
 * memory, so the media store cursor is already closed when it is delivered. currentSelection is
 * only stored, saved and restored here; the caller sets and reads it.
 */
package ctrip.business.pic.album.opt;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.provider.MediaStore;

import ctrip.business.pic.album.core.AlbumExecutor;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Loads the list of picture albums from the media store as a cursor (one row a bucket, newest
 * first, after an "all" row of id 0) and keeps which row is selected across a re-creation.
 */
public class AlbumCollection {
    /**
     * Album.valueOf reads rows through these same constants.
     */
    public static final String COLUMN_BUCKET_ID = "bucket_id";
    public static final String COLUMN_BUCKET_NAME = "bucket_display_name";
    public static final String COLUMN_COVER = "_data";
    public static final String COLUMN_COUNT = "count";
    private static final String STATE_CURRENT_SELECTION = "state_current_selection";

    public interface AlbumCallbacks {
        void onAlbumLoad(Cursor cursor);

        void onAlbumReset();
    }

    private Context context;
    private AlbumCallbacks callbacks;
    private int currentSelection;
    /**
     * The cursor last handed to the callbacks. It is owned here and closed in onDestroy.
     */
    private Cursor cursor;

    public void onCreate(Context context, AlbumCallbacks callbacks) {
        this.context = context;
        this.callbacks = callbacks;
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            currentSelection = savedInstanceState.getInt(STATE_CURRENT_SELECTION);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        // outState must not be null.
        outState.putInt(STATE_CURRENT_SELECTION, currentSelection);
    }

    /**
     * onAlbumReset runs first so the listener can let go of the cursor before it is closed below.
     * Clearing callbacks also makes any load still running close its result instead of delivering
     * it.
     */
    public void onDestroy() {
        if (callbacks != null) {
            callbacks.onAlbumReset();
        }
        callbacks = null;
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
    }

    public int getCurrentSelection() {
        return currentSelection;
    }

    public void setStateCurrentSelection(int currentSelection) {
        this.currentSelection = currentSelection;
    }

    public void loadAlbums() {
        // A load before onCreate returns at once. The local copy means the worker uses the context
        // present at call time.
        final Context loadContext = context;
        if (loadContext == null) {
            return;
        }
        AlbumExecutor.getInstance().runWorker(new Runnable() {
            @Override
            public void run() {
                final Cursor albums = queryAlbums(loadContext);
                AlbumExecutor.getInstance().runUI(new Runnable() {
                    @Override
                    public void run() {
                        // callbacks is null once onDestroy has run, so a result that arrives after
                        // destroy is closed here rather than kept.
                        if (callbacks == null) {
                            albums.close();
                            return;
                        }
                        // Kept so onDestroy can close it.
                        cursor = albums;
                        callbacks.onAlbumLoad(albums);
                    }
                });
            }
        });
    }

    private static Cursor queryAlbums(Context context) {
        // Only path, bucket id and bucket name are read; counts and covers are worked out below.
        String[] columns = {MediaStore.MediaColumns.DATA, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        // LinkedHashMap keeps buckets in the order of their first picture, and since rows arrive
        // newest first, that orders buckets by their newest picture.
        Map<String, Object[]> buckets = new LinkedHashMap<>();
        String allCover = null;
        long allCount = 0;
        Cursor images = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " desc");
        try {
            while (images != null && images.moveToNext()) {
                String path = images.getString(0);
                String bucketId = images.getString(1);
                // Rows with no path or no bucket are skipped, so they count toward neither their
                // bucket nor "all".
                if (path == null || bucketId == null) {
                    continue;
                }
                Object[] row = buckets.get(bucketId);
                if (row == null) {
                    // The row holds bucket id, bucket name (possibly null), cover path (the
                    // bucket's first and therefore newest picture) and a Long count that starts at
                    // 0.
                    row = new Object[]{bucketId, images.getString(2), path, 0L};
                    buckets.put(bucketId, row);
                }
                // Example: pictures A/1.jpg, B/2.jpg and A/3.jpg, in that order, give bucket A a
                // count of 2 with cover A/1.jpg and bucket B a count of 1 with cover B/2.jpg,
                // while "all" gets 3 with cover A/1.jpg.
                row[3] = (Long) row[3] + 1;
                if (allCover == null) {
                    allCover = path;
                }
                allCount++;
            }
        } finally {
            if (images != null) {
                images.close();
            }
        }
        // _id numbers the rows from 0, while the bucket id column carries the album id that Album
        // reads.
        MatrixCursor result = new MatrixCursor(new String[]{"_id", COLUMN_BUCKET_ID, COLUMN_BUCKET_NAME, COLUMN_COVER, COLUMN_COUNT});
        long rowId = 0;
        // The "all" row always comes first. With no pictures it has an empty name, a null cover
        // and a count of 0.
        result.addRow(new Object[]{rowId++, String.valueOf(Album.ALBUM_ID_ALL), "", allCover, allCount});
        for (Object[] row : buckets.values()) {
            // A bucket without a name takes its cover file's folder name, so
            // /sdcard/DCIM/Camera/x.jpg gives Camera.
            result.addRow(new Object[]{rowId++, row[0], row[1] == null ? new File(String.valueOf(row[2])).getParentFile().getName() : row[1], row[2], row[3]});
        }
        return result;
    }
}
