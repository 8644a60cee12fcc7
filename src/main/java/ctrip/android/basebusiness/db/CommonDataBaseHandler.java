/*
 * Keeps the common database file in step with a copy bundled as a raw resource. On upgrade it
 * reads a flag from key-value storage; the flag's key is built from the inner version code and the
 * package build ID. A missing flag defaults to true, which deletes the old file, copies the
 * resource over it and stores false. Otherwise it only logs the file's size and installs a global
 * DbManage exception handler. On an SQLiteException for this file, that handler clears the flag
 * and copies the file again. Along the way, step markers are appended to a shared builder.
 */
package ctrip.android.basebusiness.db;

import android.content.Context;
import android.database.sqlite.SQLiteException;

import ctrip.android.basebusiness.R;
import ctrip.android.basebusiness.env.Package;
import ctrip.business.orm.DbManage;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.config.AppInfoConfig;
import ctrip.foundation.storage.CTKVStorage;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 公共基础库数据管理器
 */
public class CommonDataBaseHandler extends DatabaseHandler {

    //公共类数据库
    public final static String KCommonDBName = "ctrip_common.db";
    //获取公共类数据管理器
    public static final String GET_COMMON_DB_HANDLER = "common/db/getDatabaseHandler";

    /**
     * Shared by all instances and not cleared here, so markers such as "-1", "-s:<size>" or
     * "-6:<message>" from every upgrade run pile up in call order.
     */
    public static StringBuilder testSteps = new StringBuilder();

    public CommonDataBaseHandler(DbManage.DBType dbType, String dbFileName) {
        super(dbType, dbFileName);
    }

    @Override
    public boolean upgradeDatabase(Context context) {

        // On the copy path the method returns the copy result at once, so the exception handler
        // below is only registered when no copy was needed.
        if (isNeedDBCopy()) {
            testSteps.append("-1");
            return initCommonDB();
        } else {
            testSteps.append("-2");
            try {
                File appBuildInfoDB = FoundationContextHolder.getContext().getDatabasePath(CommonDataBaseHandler.KCommonDBName);
                if (appBuildInfoDB != null && appBuildInfoDB.exists()) {
                    FileInputStream fis = new FileInputStream(appBuildInfoDB);
                    // For a local file available() reports the bytes left to read, which here is
                    // the whole file size, logged as "-s:<size>".
                    final int size = fis.available();
                    testSteps.append("-s:" + size);
                } else {
                    boolean isNull = appBuildInfoDB == null;
                    testSteps.append("-f:" + isNull);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        DbManage.setDbExceptionHandler(new DbManage.DBExceptionHandler() {

            @Override
            public void onException(Exception e, String dbFileName) {
                try{
                    // The handler is global to DbManage, so it ignores exceptions from other
                    // files; the name match ignores case.
                    if (!StringUtil.equalsIgnoreCase(dbFileName, CommonDataBaseHandler.KCommonDBName)) {
                        return;
                    }
                    if (e != null && e instanceof SQLiteException) {
                        // The flag is removed first so that, if the copy fails, the next upgrade
                        // sees the default true and tries the copy again.
                        deleteStatus();
                        initCommonDB();
                        Map<String, String> extendMap = new HashMap<String, String>();
                        extendMap.put("exception", e.getMessage());
                        UBTLogUtil.logDevTrace("o_delete_common_db_flag", extendMap);
                        e.printStackTrace();
                    }
                }catch (Exception e2){
                    e2.printStackTrace();
                }

            }
        });
        return true;
    }

    @Override
    public boolean cleanDatabaseCache(Context context) {

        return super.cleanDatabaseCache(context);
    }

    private boolean isNeedDBCopy() {
        // For inner version "800" and build "123" the key is "CommonDBCopy_800_123"; a new version
        // or build yields a key with no stored value, so the default true forces a copy.
        String which = "CommonDBCopy_" + AppInfoConfig.getAppInnerVersionCode() + "_" + Package.getPackageBuildID();

        return CTKVStorage.getInstance().getBoolean("CommonDB", which, true);
    }

    private void saveStatus() {
        String which = "CommonDBCopy_" + AppInfoConfig.getAppInnerVersionCode() + "_" + Package.getPackageBuildID();
        // Clearing the whole "CommonDB" domain drops flags left by earlier versions or builds, so
        // only the current key stays stored.
        CTKVStorage.getInstance().removeAllKeysByDomain("CommonDB");
        CTKVStorage.getInstance().setBoolean("CommonDB", which, false);
    }

    private void deleteStatus() {
        String which = "CommonDBCopy_" + AppInfoConfig.getAppInnerVersionCode() + "_" + Package.getPackageBuildID();
        CTKVStorage.getInstance().remove("CommonDB", which);
    }

    /**
     * Returns false only when the copy throws IOException; the partly written file is then deleted
     * and the flag is not saved.
     */
    private boolean initCommonDB() {
        boolean isInitSucceed = true;
        try {
            testSteps.append("-3");
            writeCommonDB();
            testSteps.append("-4");
            saveStatus();
            testSteps.append("-5");
        } catch (IOException e) {
            isInitSucceed = false;
            e.printStackTrace();
            testSteps.append("-6:" + e.getMessage());
            deleteCommonDB();
            testSteps.append("-7");
        }

        return isInitSucceed;
    }

    private void deleteCommonDB() {

        File destDb = null;

        // SDK 16 and later resolve the file through the application's database path; older ones
        // use DBToolsUtil.DB_PATH, the same choice writeCommonDB makes.
        if (DeviceUtil.getSDKVersionInt() >= 16) {
            destDb = FoundationContextHolder.getApplication().getDatabasePath(KCommonDBName);
        } else {
            destDb = new File(DBToolsUtil.DB_PATH + "/" + KCommonDBName);
        }

        if (destDb != null && destDb.exists()) {
            destDb.delete();
        }
    }

    private void writeCommonDB() throws IOException {


        File destDb = null;

        if (DeviceUtil.getSDKVersionInt() >= 16) {
            testSteps.append("-31");
            destDb = FoundationContextHolder.getApplication().getDatabasePath(KCommonDBName);
            testSteps.append("-32:" + destDb);
        } else {
            destDb = new File(DBToolsUtil.DB_PATH + "/" + KCommonDBName);
        }

        // If the delete returns false, the file still exists and the copy below is skipped without
        // an exception, so initCommonDB still saves the flag.
        if (destDb != null && destDb.exists()) {
            boolean result = destDb.delete();
            testSteps.append("-33:" + result);
        }

        if (destDb != null && !destDb.exists()) {
            testSteps.append("-34");
            // Closes the common DbManage instance before its file is replaced.
            DbManage.getInstance(FoundationContextHolder.getApplication(), DbManage.DBType.DB_Common).close();
            testSteps.append("-35");
            InputStream is = FoundationContextHolder.getApplication().getResources().openRawResource(R.raw.ctrip_common);
            BufferedInputStream bis = new BufferedInputStream(is);
            // Copies the raw resource in chunks until the end of the stream is reached.
            byte[] buffer = new byte[8192];
            FileOutputStream fos = new FileOutputStream(destDb);
            int len;
            // read returns -1 at end of stream; only len bytes are written, because the last chunk
            // is usually shorter than the 8192-byte buffer.
            while ((len = bis.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            fos.close();
            testSteps.append("-36");
        }

    }

}
