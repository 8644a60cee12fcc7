/*
 * Keeps one SQLiteOpenHelper per database name in a static map, so every caller asking for the
 * same name shares one helper and its connection. getSQLiteDatabase opens the database writable.
 */
package ctrip.business.orm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

/** One open helper per database file; the schema comes with the file (copied in by the app), so creation adds none. */
public class DBHelper extends SQLiteOpenHelper {
    private static final Map<String, DBHelper> helpers = new HashMap<>();

    private DBHelper(Context context, String name) {
        // The version is fixed at 1, so onUpgrade is never reached while it stays 1.
        super(context, name, null, 1);
    }

    /**
     * Synchronized on the class, so two threads cannot each create a helper for one name. The
     * context passed on the first call for a name is the one that helper keeps.
     */
    public static synchronized DBHelper getInstant(Context context, String name) {
        DBHelper helper = helpers.get(name);
        if (helper == null) {
            helper = new DBHelper(context, name);
            helpers.put(name, helper);
        }
        return helper;
    }

    public SQLiteDatabase getSQLiteDatabase() {
        return getWritableDatabase();
    }

    public void onCreate(SQLiteDatabase db) {
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
