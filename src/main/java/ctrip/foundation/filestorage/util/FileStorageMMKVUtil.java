/*
 * Static int and boolean accessors routed through CTKVStorage.getInstance(), so the values live in
 * that storage's preferences file for this one domain.
 */
package ctrip.foundation.filestorage.util;

import ctrip.foundation.storage.CTKVStorage;

/**
 * 文件存储模块的配置项，保存在CTKVStorage的"CTFileStorage"域
 */
public class FileStorageMMKVUtil {

    private static final String DOMAIN = "CTFileStorage";

    public static int getInt(String key, int defaultValue) {
        return CTKVStorage.getInstance().getInt(DOMAIN, key, defaultValue);
    }

    public static void setInt(String key, int value) {
        // CTKVStorage.setInt uses apply, so the write reaches disk asynchronously.
        CTKVStorage.getInstance().setInt(DOMAIN, key, value);
    }

    /**
     * A key never set reads as false.
     */
    public static boolean getBoolean(String key) {
        return CTKVStorage.getInstance().getBoolean(DOMAIN, key, false);
    }

    public static void setBoolean(String key, boolean value) {
        CTKVStorage.getInstance().setBoolean(DOMAIN, key, value);
    }
}
