/*
 * An album row read from a cursor through the column names AlbumCollection defines. Every field is
 * final except count. isAll picks out the all-pictures row by its id of 0, and addCaptureCount
 * adds one each time it is called, so call it only once per album.
 */
package ctrip.business.pic.album.opt;

import android.database.Cursor;

/**
 * One row of the album list that {@link AlbumCollection} loads: the bucket's id (0 for all
 * pictures), name, cover picture and how many pictures it holds.
 */
public class Album {
    public static final int ALBUM_ID_ALL = 0;

    private final int id;
    private final String displayName;
    private final String coverPath;
    /**
     * Not final, because addCaptureCount raises it after construction.
     */
    private long count;

    /**
     * Package-private, so code outside this package gets albums only from valueOf.
     */
    Album(int id, String displayName, String coverPath, long count) {
        this.id = id;
        this.displayName = displayName;
        this.coverPath = coverPath;
        this.count = count;
    }

    /** The album at the cursor's current row, or null when it has none. */
    public static Album valueOf(Cursor cursor) {
        // Before the first row or after the last there is nothing to read, so null is returned
        // instead of letting the getters throw.
        if (cursor == null || cursor.isBeforeFirst() || cursor.isAfterLast()) {
            return null;
        }
        // Columns are looked up by name, so the cursor must carry all four. getColumnIndex gives
        // -1 for a missing column and the read then fails. The bucket id is read with getInt even
        // though AlbumCollection stores it as text.
        return new Album(cursor.getInt(cursor.getColumnIndex(AlbumCollection.COLUMN_BUCKET_ID)),
                cursor.getString(cursor.getColumnIndex(AlbumCollection.COLUMN_BUCKET_NAME)),
                cursor.getString(cursor.getColumnIndex(AlbumCollection.COLUMN_COVER)),
                cursor.getLong(cursor.getColumnIndex(AlbumCollection.COLUMN_COUNT)));
    }

    public int getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public long getCount() {
        return count;
    }

    public boolean isAll() {
        return id == ALBUM_ID_ALL;
    }

    /** The "all" album shows the camera entry as one more item. */
    public void addCaptureCount() {
        count++;
    }
}
