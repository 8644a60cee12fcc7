/*
 * Seeds the common database by copying a bundled raw resource into the app's database path,
 * recording each successful copy per value of CommonConfigHolder.i. initialize checks a
 * SharedPreferences flag; when it is absent or true, it copies the file and then clears the flag,
 * so later calls return true without touching disk. A failed copy deletes the partial file and
 * leaves the flag set, so the next initialize retries.
 */
package android.bookingcar.ctrip.driver.foundation.db;

import android.app.Activity;
import android.bookingcar.ctrip.driver.R;
import android.bookingcar.ctrip.driver.foundation.CommonConfigHolder;
import android.content.Context;
import android.content.SharedPreferences;

import ctrip.business.orm.DbManage;
import ctrip.business.orm.DbManage.DBType;
import ctrip.foundation.FoundationContextHolder;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CommonDataBaseHandler extends DatabaseHandler {

    /**
     * Copy and delete always use this name, not the databaseName passed to the constructor.
     */
    public static final String DB_FILE_NAME = "ctrip_common.db";

    public CommonDataBaseHandler(DBType dbType, String databaseName) {
        super(dbType, databaseName);
    }

    private void deleteDatabaseFile()
    {
        File dbFile = FoundationContextHolder.getApplication().getDatabasePath(DB_FILE_NAME);
        if (dbFile != null && dbFile.exists())
        {
            dbFile.delete();
        }
    }

    private boolean copyDatabase() {
        boolean result = true;
        try {
            copyDatabaseFile();
            // The flag is cleared only after the file has been written, so an exception in the
            // copy skips markCopyDone.
            markCopyDone();

        } catch (IOException e) {
            e.printStackTrace();
            deleteDatabaseFile();
            result = false;
        }

        return result;
    }

    private boolean isCopyNeeded() {
        SharedPreferences info = FoundationContextHolder.getApplication().getSharedPreferences("CommonDB",
                Activity.MODE_PRIVATE);
        // Keying on CommonConfigHolder.i means a new value of it starts with no stored flag, which
        // defaults to true and triggers a fresh copy.
        String key = "CommonDBCopy_" + CommonConfigHolder.i;
        return info.getBoolean(key, true);
    }

    private void markCopyDone() {
        SharedPreferences info = FoundationContextHolder.getApplication().getSharedPreferences("CommonDB",
                Activity.MODE_PRIVATE);
        String key = "CommonDBCopy_" + CommonConfigHolder.i;

        SharedPreferences.Editor editor = info.edit();
        editor.putBoolean(key, false);
        // commit writes synchronously, so the flag is stored before initialize returns.
        editor.commit();
    }

    // copy database file from raw resources
    private void copyDatabaseFile() throws IOException
    {
        File dbFile = FoundationContextHolder.getApplication().getDatabasePath(DB_FILE_NAME);
        if (dbFile != null && dbFile.exists()) {
            dbFile.delete();
        }
        if (!dbFile.exists()) {
            // Closes the open DB_Common connection before the file is replaced underneath it.
            DbManage.getInstance(FoundationContextHolder.getApplication(), DbManage.DBType.DB_Common).close();
            InputStream is = FoundationContextHolder.getApplication().getResources().openRawResource(R.raw.ctrip_common);
            BufferedInputStream bis = new BufferedInputStream(is);
            byte[] buffer = new byte[bis.available()];
            bis.read(buffer);
            FileOutputStream fos = new FileOutputStream(dbFile);
            fos.write(buffer);
            fos.close();
        }
    }

    @Override
    public boolean prepare(Context context) {
        return super.prepare(context);
    }

    @Override
    public boolean initialize(Context context) {
        boolean result = false;

        if (isCopyNeeded()) {
            result = copyDatabase();
        } else {
            result = true;
        }

        return result;
    }

}
