/*
 * Wraps SQLiteOpenHelper as a process-wide singleton and keeps one writable SQLiteDatabase open
 * between calls. Every accessor goes through ensureDatabase, which reopens a closed handle; when
 * opening fails, it deletes the file and tries once more. clearAndCloseDatabase empties the table
 * and then closes the helper, and the next get reopens it. All public methods synchronize on the
 * instance.
 */
package ctrip.android.basebusiness.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The key-value store shared by web and React Native pages: one table, CtripKeyValueStorage(key,
 * value), in its own database file, opened on first use.
 */
public class CRNKeyValueDatebaseSupplier extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "CtripKeyValueStorage.db";
    private static final int DATABASE_VERSION = 1;
    static final String TABLE = "CtripKeyValueStorage";

    private static CRNKeyValueDatebaseSupplier instance;
    private final Context context;
    private SQLiteDatabase database;

    private CRNKeyValueDatebaseSupplier(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    public static synchronized CRNKeyValueDatebaseSupplier getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so the singleton does not hold an activity.
            instance = new CRNKeyValueDatebaseSupplier(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // key is the primary key, so there is one row per key, and value may not be null.
        db.execSQL("CREATE TABLE " + TABLE + " (key TEXT PRIMARY KEY, value TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change discards every stored pair and recreates the empty table.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /**
     * Opens the database if needed; a file that can not be opened is deleted and created again
     * once.
     */
    public synchronized boolean ensureDatabase() {
        if (database != null && database.isOpen()) {
            return true;
        }
        try {
            database = getWritableDatabase();
        } catch (SQLiteException e) {
            // Recovery loses every stored pair; if the second open also fails, callers get false
            // or a null database.
            context.deleteDatabase(DATABASE_NAME);
            try {
                database = getWritableDatabase();
            } catch (SQLiteException again) {
                database = null;
            }
        }
        return database != null;
    }

    public synchronized SQLiteDatabase get() {
        ensureDatabase();
        return database;
    }

    /** Removes every key. */
    public synchronized void clear() {
        get().delete(TABLE, null, null);
    }

    public synchronized void clearAndCloseDatabase() {
        if (ensureDatabase()) {
            clear();
        }
        close();
        database = null;
    }
}
