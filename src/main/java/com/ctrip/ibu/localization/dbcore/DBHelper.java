/*
 * Builds the database file name, makes sure the folder for that file exists, and opens a SQLite
 * file with a fallback. The open first tries read-write and, unless told not to, retries
 * read-only; a null result means no attempt succeeded.
 */
package com.ctrip.ibu.localization.dbcore;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import com.ctrip.ibu.localization.Shark;

import java.io.File;

/**
 * DB 帮助类
 */

public class DBHelper {

    private static final String databaseNamePrefix = "ctripenglish";

    /**
     * 获得数据库名称
     */
    public static String getDatabaseFileName() {
        // The suffix is read from Shark's configuration on every call, so a suffix "X" yields the
        // fixed prefix followed by "X.db".
        return databaseNamePrefix + Shark.getConfiguration().getNameSuffix() + ".db";
    }

    /**
     * 确保数据库目录存在
     * @param dbName 数据库名称
     * @return 是否存在或创建成功
     */
    public static boolean ensureDatabaseDir(Context context, String dbName) {
        File dbFile = context.getDatabasePath(dbName);
        File dbDir = dbFile.getParentFile();
        // Thanks to short-circuiting, mkdirs runs only when the parent folder is missing; true
        // means it already existed or was just created.
        return dbDir.exists() || dbDir.mkdirs();
    }

    public static SQLiteDatabase openDatabaseSafely(final String path,
                                                    final boolean forceDegrade,
                                                    SQLiteDatabase.CursorFactory factory,
                                                    DatabaseErrorHandler errorHandler) {
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(path, factory, SQLiteDatabase.OPEN_READWRITE, errorHandler);
        } catch (Throwable e) {
            // When forceDegrade is true, no read-only attempt is made and db stays null. When it
            // is false, a read-only open is tried, and if that also throws, null is returned. Any
            // Throwable from the first open leads here.
            if (!forceDegrade) {
                String s = "couldn't open db " + path + " for writing ,try read-only";
                try {
                    db = SQLiteDatabase.openDatabase(path, factory, SQLiteDatabase.OPEN_READONLY, errorHandler);
                } catch (Throwable e1) {
                    s = "couldn't open db " + path + " for reading and writing !";
                }
            }
        }
        return db;
    }


}
