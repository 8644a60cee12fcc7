/*
 * Keeps package metadata in the key-value domain "package_pkg_sp": a JSON map of PackageModel
 * entries, an access-time map, and a per-version flag that a package list response was received.
 * Saved packages are stamped with the current inner version code, and loadPackages wipes the whole
 * domain when that stamp differs, so data written under another app version is never parsed.
 * savePackages writes on a background thread, so a loadPackages call right after it may not see
 * the new data. It also deletes package folders, either at once or one child at a time with a
 * pause between.
 */
package ctrip.android.pkg.util;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import ctrip.android.pkg.PackageModel;
import ctrip.foundation.config.AppInfoConfig;
import ctrip.foundation.storage.CTKVStorage;
import ctrip.foundation.util.JsonUtils;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Mainly for Package
 * operate package info through key-value storage. StorageKeys and methods are
 * related.
 */
public class PackageStorageUtil {
    // 表示 getPackages 返回过成功结果
    private static String cachedResponseKey() {
        // The key embeds the inner version code, so after an app update the old flag is no longer
        // read and hasCachedResponseFromDisk reports false until updateCachedResponse runs again.
        return String.format("%s-getPackagesResponse", AppInfoConfig.getAppInnerVersionCode());
    }

    /**
     * 递归删除文件或文件夹
     */
    private static void deleteBuFolderInner(File file) {
        if (file == null || !file.exists())
            return;
        // Children are removed depth first because a directory can only be deleted once it is
        // empty; a failed delete is ignored.
        if (file.isDirectory()) {
            File[] childFiles = file.listFiles();
            if (null != childFiles && childFiles.length > 0) {
                for (File childFile : childFiles) {
                    deleteBuFolderInner(childFile);
                }//for
            }//if
        }//if
        file.delete();
    }

    /**
     * 间歇性删除文件夹 file为文件夹
     *
     * @param path 文件夹路径
     * @param time 删除文件夹的时间间隔
     */
    public static void deleteOlderPackageIntermittently(File path, long time) {
        if (path == null || !path.exists())
            return;
        if (path.isDirectory()) {
            File[] childFiles = path.listFiles();
            if (null != childFiles && childFiles.length > 0) {
                // Each top-level child is deleted whole, logged as a metric with its path, and
                // then the thread sleeps for time milliseconds, so the caller is blocked for about
                // the child count times time; e.g. 5 children with time 200 take at least one
                // second.
                for (final File childFile : childFiles) {
                    deleteBuFolderInner(childFile);
                    // logTrace
                    Map<String, Object> extMap = new HashMap<String, Object>();
                    extMap.put("folder", childFile.getAbsolutePath());
                    UBTLogUtil.logMetric("o_sharwork_v2_clean_folder", 0, extMap);
                    try {
                        Thread.sleep(time);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }//for
            }//if
        }//if
        // The parent folder is removed last, once its children are gone.
        path.delete();
    }


    public static Map getPackageAccessCache() {
        String packageAccessCache = CTKVStorage.getInstance().getString("package_pkg_sp", "packageAccessCache", "");
        if (StringUtil.isNotEmpty(packageAccessCache)) {
            // Values are parsed as Long, matching what updatePackageAccessCache stores; an empty
            // or missing string yields a new empty map rather than null.
            return JSON.parseObject(packageAccessCache, new TypeReference<Map<String, Long>>() {
            });
        } else {
            return new HashMap();
        }
    }

    public static boolean hasCachedResponseFromDisk() {
        String packagesResponseFlag = CTKVStorage.getInstance().getString("package_pkg_sp", cachedResponseKey(), "");
        if (StringUtil.isEmpty(packagesResponseFlag))
            return false;
        return "1".equalsIgnoreCase(packagesResponseFlag);
    }

    public static HashMap<String, PackageModel> loadPackages() {
        String cacheVersion = CTKVStorage.getInstance().getString("package_pkg_sp", "cacheVersion", "");

        // Wiping the domain also drops the response flag and the access cache, not just the
        // package list.
        if (!StringUtil.equalsIgnoreCase(AppInfoConfig.getAppInnerVersionCode(),
                cacheVersion)) {
            LogUtil.e("version is not right, delete");
            // version is not right
            CTKVStorage.getInstance().removeAllKeysByDomain("package_pkg_sp");
            return null;
        }

        String cachedPackages = CTKVStorage.getInstance().getString("package_pkg_sp", "cachedPackages", "");
        if (TextUtils.isEmpty(cachedPackages)) {
            return null;
        }
        // Returns null when nothing was saved as well as on a version mismatch, so callers must
        // handle null.
        return JSON.parseObject(cachedPackages, new TypeReference<HashMap<String, PackageModel>>() {
        });
    }

    public static void savePackages(final Map<String, PackageModel> data) {
        if (data == null)
            return;
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The package JSON is written before the version stamp, so if that first write
                    // throws, the stamp is left unchanged.
                    CTKVStorage.getInstance().setString("package_pkg_sp", "cachedPackages", JsonUtils.toJson(data));
                    CTKVStorage.getInstance().setString("package_pkg_sp", "cacheVersion", AppInfoConfig.getAppInnerVersionCode());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 记录 getPackages 已返回过结果，值为1
     */
    public static void updateCachedResponse() {
        CTKVStorage.getInstance().setString("package_pkg_sp", cachedResponseKey(), "1");
    }

    public static void updatePackageAccessCache(Map map) {
        CTKVStorage.getInstance().setString("package_pkg_sp", "packageAccessCache", JSON.toJSONString(map));
    }
}
