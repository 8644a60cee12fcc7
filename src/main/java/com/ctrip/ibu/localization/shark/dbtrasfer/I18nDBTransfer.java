/*
 * Copies a prebuilt SQLite database from the app assets into the app's database directory. The
 * copy happens when no database file exists yet or when the stored version is older than the
 * bundled one. transfer drives the whole job: it asks isShouldTransfer, deletes leftover side
 * files, then calls transferDb, which copies through an NIO channel, retries with a stream copy on
 * failure and records the new version through DBVersionConfig. Each step reports tags to the
 * configured log intercepter.
 */
package com.ctrip.ibu.localization.shark.dbtrasfer;

import android.content.Context;

import com.ctrip.ibu.localization.Shark;
import com.ctrip.ibu.localization.dbcore.DBHelper;
import com.ctrip.ibu.localization.util.LocalizationFileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.util.HashMap;
import java.util.Map;

public class I18nDBTransfer {

    /**
     * 删除wal相关的文件
     */
    private static void deleteDbExtraFile(Context context, String dbName) {
        // These are SQLite's write-ahead, shared-memory and rollback-journal files; an old one
        // left beside a freshly copied database could be applied to the new content.
        String[] provisionFileSuffixList = new String[]{"-wal", "-shm", "-journal"};
        File tmpFile;
        StringBuilder deletedFile = new StringBuilder();
        try {
            for (String suffix : provisionFileSuffixList) {
                tmpFile = new File(context.getDatabasePath(dbName).getAbsolutePath() + suffix);
                if (tmpFile.exists()) {
                    tmpFile.delete();
                    deletedFile.append(tmpFile.getName()).append(",");
                    String msg = String.format("DB rollback file %s deleted", tmpFile.getName());
                }
            }
            // Deleted names are joined with a trailing comma, such as "a.db-wal,a.db-shm,", or an
            // empty string when none existed.
            Map<String, Object> tags = new HashMap<>();
            tags.put("deletedFile", deletedFile.toString());
            Shark.getConfiguration().getLogIntercepter().logInfo("i18n.db.transfer.delete.rollback.file", tags);
        } catch (Throwable e) {
            Map<String, Object> tags = new HashMap<>();
            tags.put("error", e.getMessage());
            Shark.getConfiguration().getLogIntercepter().logInfo("i18n.db.transfer.delete.rollback.file", tags);
        }
    }

    /**
     * Once the file exists, only a strictly lower stored version triggers a copy. For example,
     * stored 3 and bundled 5 copies, while stored 5 and bundled 3, or equal versions, keep the
     * existing file.
     */
    private static boolean isShouldTransfer(Context context, String dbName, int newDbVersion) throws SQLiteTransferException {
        File desFile = context.getDatabasePath(dbName);
        // 设备上的老数据库文件不存在， 可以直接执行
        if (desFile != null && desFile.exists()) {
            int oldVersion = DBVersionConfig.getCurrentDBVersion(context);
            Map<String, Object> tags = new HashMap<>();
            tags.put("currentVersion", oldVersion);
            tags.put("newVersionVersion", newDbVersion);
            Shark.getConfiguration().getLogIntercepter().logInfo("i18n.db.transfer.check", tags);
            if (oldVersion < newDbVersion) {
                return true;
            } else if (oldVersion > newDbVersion) {
                String msg = String.format(
                        "can not do downgrade for db: %s ,current version: %d , new version(from dbconfig): %d",
                        dbName, oldVersion, newDbVersion);
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns true both when no copy was needed and when the copy succeeded, and false when
     * transferDb throws SQLiteTransferException. Other exceptions are not caught here.
     */
    public static boolean transfer(Context context, String dbName, int newDbVersion) {

        boolean isUpdated = false;
        long startNs = System.nanoTime();
        Map<String, Object> tags = new HashMap<>();
        try {
            // 判断是否需要transferDb
            if (!isShouldTransfer(context, dbName, newDbVersion)) {
                String msg = String.format("no need to transferDb: [%s]", dbName);
                return true;
            }

            // Side files are removed before overwriting so SQLite does not pair them with the new
            // main file.
            deleteDbExtraFile(context, dbName);
            // transferDb
            transferDb(context, dbName, newDbVersion);
            String msg = String.format("transferDb [%s] success", dbName);
            tags.put("transfer.db.status", "success");
            Shark.getConfiguration().getLogIntercepter().logInfo("i18n.db.transfer.result", tags);
            isUpdated = true;
            return true;
        } catch (SQLiteTransferException e) {
            tags.put("transfer.db.status", "fail");
            tags.put("error", e.getMessage());
            Shark.getConfiguration().getLogIntercepter().logInfo("i18n.db.transfer.result", tags);
            String msg = String.format("[Unexpected Error] checkShouldTransfer for db: [%s]", dbName);
            return false;
        } finally {
            long endNs1 = System.nanoTime();
            // Integer division turns nanoseconds into milliseconds, so 2,500,000 ns is logged as
            // 2.
            long diffNs = (endNs1 - startNs) / 1000 / 1000;
            // A fresh map keeps the status and error tags out of the timing event.
            tags = new HashMap<>();
            tags.put("mills", diffNs);
            tags.put("isUpdated", isUpdated);
            Shark.getConfiguration().getLogIntercepter().logInfo("ibu.l10n.db.migration.result", tags);
        }
    }

    private static void transferDb(Context context, String dbName, int newDbVersion) throws SQLiteTransferException {

        // The database directory must exist before FileOutputStream can create the target file.
        if (!DBHelper.ensureDatabaseDir(context, dbName)) {
            throw new SQLiteTransferException("[Unexpected Error] transferDb ensureDatabaseDir failed");
        }
        String assetProvisionPath = DbAssetHelper.getDbAssetsPath(dbName);
        String tmpMsg = "assertPath:" + assetProvisionPath;
        File desFile = context.getDatabasePath(dbName);
        tmpMsg = "databasePath:" + desFile.toString();

        InputStream objectStream = null;
        ReadableByteChannel source = null;
        FileChannel destination = null;

        try {
            objectStream = context.getAssets().open(DbAssetHelper.getDbAssetsPath(dbName));
            source = Channels.newChannel(objectStream);
            // FileOutputStream truncates any existing database file before the copy starts.
            destination = new FileOutputStream(desFile).getChannel();
            // Writes from position 0, with the byte count taken from what the asset stream reports
            // as available.
            destination.transferFrom(source, 0, objectStream.available());

            Map<String, Object> tags = new HashMap<>();
            tags.put("size", desFile.length());
            Shark.getConfiguration().getLogIntercepter().logInfo("i18n.db.transfer", tags);
            String msg = String.format("output file size :%d", desFile.length());
            // transferDb成功，更新数据库版本号
            DBVersionConfig.setCurrentDBVersion(context, newDbVersion);
        } catch (Throwable e) {
            // 通道拷贝失败时改用文件流方式重新拷贝，仍失败则抛出错误
            try {
                // A newly opened asset stream is used because the first one may already be partly
                // consumed.
                LocalizationFileUtil.writeStreamToDatabase(context, context.getAssets().open(DbAssetHelper.getDbAssetsPath(dbName)), dbName);
                DBVersionConfig.setCurrentDBVersion(context, newDbVersion);
            } catch (IOException ee) {
                // The wrapped error reaches transfer, which logs it and returns false.
                throw new SQLiteTransferException("[Unexpected Error] transferDb io", ee);
            }
        } finally {
            try {
                // Closing the channels also ends the streams they wrap; close errors are ignored.
                if (source != null) source.close();
                if (destination != null) destination.close();
            } catch (IOException e) {
                e.getMessage();
            }
        }

    }


}
