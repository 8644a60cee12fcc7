/*
 * Acts as a content provider for tests, standing in for the device's media store. It keeps images,
 * videos and thumbnails in tables of an in-memory SQLite database. Both query forms funnel into
 * select, which routes the uri to a table by its path. The Bundle form turns QUERY_ARG_OFFSET and
 * QUERY_ARG_LIMIT into SQLite's "offset,limit" clause, and a LIMIT written into the sort order is
 * rejected. Insert, update and delete pass the caller's values and selection straight to the same
 * table.
 */
package ctrip.business.pic;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;

/**
 * The device's media store for tests: the pictures and videos on the device, in SQLite tables
 * under the media store's uris, queried with the caller's own selection and order. As the media
 * store of Android 11 and later, it takes a page as query arguments and refuses a LIMIT on the order.
 */
public class DeviceMediaStore extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database, so the data lasts only as long as this
        // provider.
        db = SQLiteDatabase.create(null);
        // Images and video share one column list, so the same projection and selection work on
        // either table.
        String media = "(_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, _size INTEGER, mime_type TEXT, width INTEGER, height INTEGER,"
                + " date_added INTEGER, date_modified INTEGER, datetaken INTEGER, bucket_id TEXT, bucket_display_name TEXT,"
                + " orientation INTEGER, latitude REAL, longitude REAL, duration INTEGER, album TEXT, title TEXT)";
        db.execSQL("CREATE TABLE images " + media);
        db.execSQL("CREATE TABLE video " + media);
        db.execSQL("CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY, image_id INTEGER, _data TEXT, kind INTEGER)");
        return true;
    }

    private static String table(Uri uri) {
        String path = uri.getPath();
        // The thumbnails check comes first, so a path such as .../images/thumbnails goes to
        // thumbnails rather than images.
        if (path.contains("/thumbnails")) {
            return "thumbnails";
        }
        // Any path without "/video/" falls to images.
        return path.contains("/video/") ? "video" : "images";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, Bundle args, CancellationSignal signal) {
        args = args == null ? Bundle.EMPTY : args;
        // The limit is only built when QUERY_ARG_LIMIT is present; an offset alone is ignored. For
        // example, offset 40 and limit 20 give "40,20", which SQLite reads as skip 40 rows and
        // return 20.
        String limit = args.containsKey(ContentResolver.QUERY_ARG_LIMIT)
                ? args.getInt(ContentResolver.QUERY_ARG_OFFSET, 0) + "," + args.getInt(ContentResolver.QUERY_ARG_LIMIT) : null;
        return select(uri, projection, args.getString(ContentResolver.QUERY_ARG_SQL_SELECTION),
                args.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS), args.getString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER), limit);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return select(uri, projection, selection, selectionArgs, sortOrder, null);
    }

    private Cursor select(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, String limit) {
        // The match ignores case, so "date_added DESC limit 20" is refused the same way.
        if (sortOrder != null && sortOrder.toUpperCase().contains("LIMIT")) {
            throw new IllegalArgumentException("Invalid token LIMIT");
        }
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder, limit);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The new row id is appended to the caller's uri. If db.insert fails, it returns -1, and
        // the uri then ends in "/-1".
        return Uri.withAppendedPath(uri, String.valueOf(db.insert(table(uri), null, values)));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
