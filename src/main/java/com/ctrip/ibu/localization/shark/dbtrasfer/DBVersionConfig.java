/*
 * Tracks two database version numbers: the one bundled in an asset JSON config and the one
 * currently installed on the device, which is kept in private SharedPreferences. getVersionConfig
 * parses the asset file and, if reading fails, falls back to a default object whose version is 0.
 * setCurrentDBVersion persists the installed version and also copies it into
 * SharkDaoMaster.SCHEMA_VERSION.
 */
package com.ctrip.ibu.localization.shark.dbtrasfer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.ctrip.ibu.localization.Shark;
import com.ctrip.ibu.localization.shark.dao.shark.SharkDaoMaster;
import com.ctrip.ibu.localization.util.LocalizationJsonUtil;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;

public class DBVersionConfig implements Serializable {
    /**
     * Filled from the "db_version" key; it stays 0 when the default instance is returned.
     */
    @Expose
    @SerializedName("db_version")
    private int dbVersion;

    /**
     * Returns 0 when nothing has been stored yet, so on a fresh install any positive bundled
     * version counts as newer.
     */
    public synchronized static int getCurrentDBVersion(Context context) {
        SharedPreferences sp = context.getSharedPreferences("ctrip.store.main", Context.MODE_PRIVATE);
        return sp.getInt("shark_db_version", 0);
    }

    public synchronized static void setCurrentDBVersion(Context context, int dbVersion) {
        SharedPreferences sp = context.getSharedPreferences("ctrip.store.main", Context.MODE_PRIVATE);
        // apply() writes to disk asynchronously, but a later getInt in the same process already
        // sees the new value.
        sp.edit().putInt("shark_db_version", dbVersion).apply();
        SharkDaoMaster.SCHEMA_VERSION = dbVersion;
    }

    public int getLatestVersion() {
        return this.dbVersion;
    }

    private static String getDBConfigFileName() {
        // For example, a suffix of "_x" gives "storage/db_config_x.json".
        return "storage/db_config" + Shark.getConfiguration().getNameSuffix() + ".json";
    }


    @SuppressLint("infer")
    public static DBVersionConfig getVersionConfig() {
        InputStream configStream = null;
        BufferedReader reader = null;
        try {
            configStream = Shark.getContext().getAssets().open(getDBConfigFileName());
            reader = new BufferedReader(new InputStreamReader(configStream, "utf-8"));
            // An IOException from opening or parsing skips this return and falls through to the
            // default instance below.
            return LocalizationJsonUtil.parseFromReaderType(reader, DBVersionConfig.class);
        } catch (IOException e) {
            // 读取失败时使用默认配置
        } finally {
            try {
                if (configStream != null) configStream.close();
                if (reader != null) reader.close();
            } catch (Exception ignored) {

            }

        }
        return new DBVersionConfig();
    }

}
