/*
 * Opens the shark database lazily and keeps one greenDAO session on it for the whole process; the
 * site getter hands out that same session. The first caller, holding the lock, opens the file,
 * creates any missing tables and builds the session. clearSharkSession drops the session, so the
 * next getter call repeats that work.
 */
package com.ctrip.ibu.localization.site.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ctrip.ibu.localization.dbcore.DBHelper;
import com.ctrip.ibu.localization.dbcore.IBUSharkDatabaseErrorHandler;
import com.ctrip.ibu.localization.dbcore.IBUStandardDatabase;
import com.ctrip.ibu.localization.shark.dao.shark.SharkDaoMaster;
import com.ctrip.ibu.localization.shark.dao.shark.SharkDaoSession;

/**
 * Holds the one session on the shark database (copied from assets by I18nDBTransfer); the site
 * tables live in the same database.
 */
public class SessionManager {
    /**
     * Guards both creation and clearing of the session; the same object is also handed to the
     * database error handler.
     */
    private static final Object lock = new Object();
    /**
     * Volatile, so a session published inside the lock is seen fully built by threads that read it
     * without the lock.
     */
    private static volatile SharkDaoSession sharkSession;

    public static SharkDaoSession getSharkSession(Context context) {
        // Double-checked locking: the outer test skips the lock once a session exists, and the
        // inner test stops two waiting threads from both opening the database.
        if (sharkSession == null) {
            synchronized (lock) {
                if (sharkSession == null) {
                    String dbName = DBHelper.getDatabaseFileName();
                    // The directory is prepared before the file inside it is opened.
                    DBHelper.ensureDatabaseDir(context, dbName);
                    SQLiteDatabase db = DBHelper.openDatabaseSafely(context.getDatabasePath(dbName).getPath(),
                            false, null, new IBUSharkDatabaseErrorHandler(lock));
                    IBUStandardDatabase database = new IBUStandardDatabase(db);
                    // With true, only tables that do not exist yet are created, so stored data
                    // survives each open.
                    SharkDaoMaster.createAllTables(database, true);
                    sharkSession = new SharkDaoMaster(database).newSession();
                }
            }
        }
        return sharkSession;
    }

    public static SharkDaoSession getSiteSession(Context context) {
        // The site tables live in the shark database, so both getters return one session.
        return getSharkSession(context);
    }

    public static void clearSharkSession() {
        synchronized (lock) {
            // The next getter call opens the database again.
            sharkSession = null;
        }
    }
}
