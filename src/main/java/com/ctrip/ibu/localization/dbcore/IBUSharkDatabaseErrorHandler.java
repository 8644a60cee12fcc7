/*
 * Handles SQLite corruption by resetting a stored version number to 1, removing the damaged
 * database and running I18nDBTransfer again to rebuild it at the latest configured version. All
 * steps run while holding the lock object given to the constructor, so recovery is serialized with
 * other code that synchronizes on it. Any exception ends recovery silently, and the success metric
 * is logged only when every step completed.
 */
package com.ctrip.ibu.localization.dbcore;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.DatabaseErrorHandler;
import android.database.DefaultDatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import com.ctrip.ibu.localization.Shark;
import com.ctrip.ibu.localization.shark.dbtrasfer.DBVersionConfig;
import com.ctrip.ibu.localization.shark.dbtrasfer.I18nDBTransfer;
import com.ctrip.ibu.localization.site.dao.SessionManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class IBUSharkDatabaseErrorHandler implements DatabaseErrorHandler {
    private DefaultDatabaseErrorHandler defaultHandler = new DefaultDatabaseErrorHandler();
    private final Object lock;

    public IBUSharkDatabaseErrorHandler(Object lock) {
        this.lock = lock;
    }

    private void deleteDatabaseFile(String fileName) {
        // In-memory databases (matched in any letter case) and blank names have no file to remove,
        // so the method returns without doing anything.
        if (fileName.equalsIgnoreCase(":memory:") || fileName.trim().length() == 0) {
            return;
        }
        String s = "deleting the database file: " + fileName;
        try {
            // SQLiteDatabase.deleteDatabase removes the main file together with its journal and
            // related files; an exception is caught and recovery carries on.
            SQLiteDatabase.deleteDatabase(new File(fileName));
        } catch (Exception e) {
            s = "delete failed: " + e.getMessage();
        }
    }

    public void recoverDatabase(SQLiteDatabase dbObj) {
        synchronized (lock) {
            try {
                Map<String, Object> params = new HashMap<String, Object>();
                SharedPreferences sharedPreferences = Shark.getContext().getSharedPreferences("ctrip.store.main", Context.MODE_PRIVATE);
                // The version is written before the file is removed and rebuilt, so it stays reset
                // even if a later step throws.
                sharedPreferences.edit().putInt("shark_db_version", 1).apply();
                // 数据库重置,报metrics
                Shark.getConfiguration().getLogIntercepter().logInfo("key.database.corruption.error", params);
                // get rid of the corrupted database file
                if (dbObj != null) {
                    // With an open handle, Android's default handler deletes the file behind it.
                    // With no handle, the path is rebuilt from the current database file name and
                    // the file is deleted directly.
                    defaultHandler.onCorruption(dbObj);
                } else {
                    String databasePath = Shark.getContext().getDatabasePath(DBHelper.getDatabaseFileName()).toString();
                    deleteDatabaseFile(databasePath);
                }
                SessionManager.clearSharkSession();
                I18nDBTransfer.transfer(Shark.getContext(), DBHelper.getDatabaseFileName(), DBVersionConfig.getVersionConfig().getLatestVersion());
                // 数据库迁移重试成功,报metrics
                Shark.getConfiguration().getLogIntercepter().logInfo("key.database.corruption.transfer.retry.success", params);
            } catch (Exception e) {
                String errorMessage = e.getMessage();
            }
        }
    }

    @Override
    public void onCorruption(SQLiteDatabase dbObj) {
        recoverDatabase(dbObj);
    }
}
