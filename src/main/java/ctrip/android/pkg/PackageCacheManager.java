/*
 * Manages hybrid package folders in the app's private ctripwebapp2 directory at startup and after
 * app upgrades. getPackageAccessCache loads a per-module last-access map through
 * PackageStorageUtil and limits from the ShareWorkCleanConfig mobile config. The clean-up passes
 * then delete folders not on the white list, oldest first, and save the trimmed map back. On the
 * first boot of a new app package, folders whose backed-up package id or build id does not match
 * the bundled one are deleted. upgradeHybridWorkspaceForAppStart carries content over from older
 * workspaces, then runs two of these passes in a fixed order.
 */
package ctrip.android.pkg;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import ctrip.android.basebusiness.utils.AppBootUtil;
import ctrip.android.pkg.util.PackageStorageUtil;
import ctrip.android.pkg.util.PackageUtil;
import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.filestorage.util.FileStorageUtil;
import ctrip.foundation.util.FileUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PackageCacheManager {
    /**
     * Days a folder may go without access before it becomes a deletion candidate; overwritten by
     * the CacheTime config.
     */
    public static int CLEAN_TIME = 7;
    /**
     * Switch for the access-based clean-up passes, set from the config's enable flag and false
     * until a config turns it on.
     */
    public static boolean ENABLE_PACKAGE_CLEAR = false;
    /**
     * Upper bound on folders kept, read from MaxFolderSize and possibly lowered to a disk-based
     * count.
     */
    public static int MAX_TMP = 50;
    /**
     * Maps module name to last access time in milliseconds; replaced as a whole by
     * getPackageAccessCache and written back by saveCacheToMmkv.
     */
    public static Map<String, Long> packageAccessCache = new HashMap();
    /**
     * Module names that removeCacheByModuleName will not delete; a -bak suffix is stripped before
     * the check.
     */
    public static List<String> whiteList = new ArrayList();

    public static void cleanOutdatedShareWorkWhenAppStart() {
        // The map and limits are loaded even when clearing is off, so later
        // updateCacheByModuleName calls add to the persisted map.
        getPackageAccessCache();
        if (!ENABLE_PACKAGE_CLEAR) {
            return;
        }
        // Elapsed milliseconds are measured as a double only to report the metric at the end.
        double startTime = System.currentTimeMillis();
        File dir = FoundationContextHolder.context.getDir("ctripwebapp2", Context.MODE_PRIVATE);
        if (dir.exists()) {
            ArrayList rnFolders = new ArrayList();
            File[] listFiles = dir.listFiles();
            if (listFiles != null && listFiles.length > 0) {
                for (File file : listFiles) {
                    String name = file.getName();
                    // Only folders named with the rn_ prefix are counted in this pass.
                    if (name.startsWith("rn_")) {
                        rnFolders.add(name);
                    }
                }
                // Once there are MAX_TMP or more rn_ folders, every one of them goes through
                // removal, not just the excess. For example, MAX_TMP 50 and 50 rn_ folders send
                // all 50 to removal, and only white-listed names survive.
                if (rnFolders.size() >= MAX_TMP) {
                    Iterator it = rnFolders.iterator();
                    while (it.hasNext()) {
                        removeCacheByModuleName((String) it.next());
                    }
                }
                // The access map is saved even when nothing was removed.
                saveCacheToMmkv();
            }
        }
        double elapsedTime = System.currentTimeMillis() - startTime;
        HashMap logData = new HashMap();
        logData.put("timeInterval", Double.valueOf(elapsedTime));
        UBTLogUtil.logMetric("o_package_outdated_clean_share_work", Double.valueOf(elapsedTime), logData);
    }

    public static void cleanShareWorkPackageBakPkgIdLowerThanAppBundleWhenAppUpgrade() {
        // Runs only when AppBootUtil reports the first boot for this app package.
        if (!AppBootUtil.isFirstBootForThisPackage()) {
            return;
        }
        double startTime = System.currentTimeMillis();
        File dir = FoundationContextHolder.context.getDir("ctripwebapp2", Context.MODE_PRIVATE);
        HashMap<String, PackageModel> inAppPackageInfoDict = PackageUtil.inAppPackageInfoDict();
        if (dir.exists()) {
            File[] listFiles = dir.listFiles();
            if (listFiles != null && listFiles.length > 0) {
                for (File file : listFiles) {
                    String absolutePath = file.getAbsolutePath();
                    // Only backup folders, those whose path contains -bak, are inspected here.
                    if (absolutePath.contains("-bak")) {
                        String hybridModuleNameByURL = PackageUtil.getHybridModuleNameByURL(absolutePath);
                        PackageModel inBakPackageIfo = null;
                        String pkgId = "";
                        // Stripping -bak gives the product name, under which the backed-up package
                        // info is looked up. Without -bak in the module name, pkgId stays empty.
                        if (StringUtil.isNotEmpty(hybridModuleNameByURL) && hybridModuleNameByURL.contains("-bak")) {
                            hybridModuleNameByURL = StringUtil.replaceStr(hybridModuleNameByURL, "-bak", "");
                            inBakPackageIfo = PackageUtil.getInBakPackageIfo(hybridModuleNameByURL);
                        }
                        PackageModel packageModel2 = inAppPackageInfoDict.get(hybridModuleNameByURL);
                        // pkgId2 starts as the bundled full package id and is replaced by the
                        // in-app dictionary entry's id when that id is present.
                        String pkgId2 = PackageUtil.inAppFullPkgIdForProduct(hybridModuleNameByURL);
                        if (inBakPackageIfo != null && !TextUtils.isEmpty(inBakPackageIfo.getPkgId())) {
                            pkgId = inBakPackageIfo.getPkgId();
                        }
                        if (packageModel2 != null && !TextUtils.isEmpty(packageModel2.getPkgId())) {
                            pkgId2 = packageModel2.getPkgId();
                        }
                        // The folder is kept when the backup id equals pkgId2. Otherwise it must
                        // equal the id bundled in the APK. For example, backup 100, dictionary 101
                        // and APK 100 keep it, while APK 102 deletes it. An empty backup id always
                        // leads to deletion.
                        if (TextUtils.isEmpty(pkgId2) || TextUtils.isEmpty(pkgId) || !pkgId.equals(pkgId2)) {
                            String inApkFullPkgIdForProduct = PackageUtil.inApkFullPkgIdForProduct(hybridModuleNameByURL);
                            if (TextUtils.isEmpty(pkgId) || TextUtils.isEmpty(inApkFullPkgIdForProduct) || !pkgId.equals(inApkFullPkgIdForProduct)) {
                                FileUtil.delDir(file.getAbsolutePath());
                                HashMap logData = new HashMap();
                                logData.put("productName", file.getName());
                                logData.put("bakPkgId", pkgId);
                                logData.put("inAppPkgId", inApkFullPkgIdForProduct);
                                logData.put("pkgsPkgId", pkgId2);
                                UBTLogUtil.logDevTrace("o_package_upgrade_delete_diff_buildId", logData);
                            }
                        }
                    }
                }
            }
        }
        double elapsedTime = System.currentTimeMillis() - startTime;
        HashMap logData = new HashMap();
        logData.put("timeInterval", Double.valueOf(elapsedTime));
        UBTLogUtil.logMetric("o_package_upgrade_clean_share_work", Double.valueOf(elapsedTime), logData);
    }

    public static void cleanShareWorkPackageBuildIdNotSameInAppBundleWhenAppUpgrade() {
        if (!AppBootUtil.isFirstBootForThisPackage()) {
            return;
        }
        double startTime = System.currentTimeMillis();
        File dir = FoundationContextHolder.context.getDir("ctripwebapp2", Context.MODE_PRIVATE);
        HashMap<String, PackageModel> inAppPackageInfoDict = PackageUtil.inAppPackageInfoDict();
        if (dir.exists()) {
            File[] listFiles = dir.listFiles();
            if (listFiles != null && listFiles.length > 0) {
                for (File file : listFiles) {
                    // Every top-level folder is checked, not only backups. For a -bak folder, the
                    // in-use info is replaced by the backup info of the stripped name.
                    String hybridModuleNameByURL = PackageUtil.getHybridModuleNameByURL(file.getAbsolutePath());
                    PackageModel inUsePackageIfo = PackageUtil.getInUsePackageIfo(hybridModuleNameByURL);
                    String pkgsBuildId = "";
                    if (StringUtil.isNotEmpty(hybridModuleNameByURL) && hybridModuleNameByURL.contains("-bak")) {
                        hybridModuleNameByURL = StringUtil.replaceStr(hybridModuleNameByURL, "-bak", "");
                        inUsePackageIfo = PackageUtil.getInBakPackageIfo(hybridModuleNameByURL);
                    }
                    PackageModel packageModel = inAppPackageInfoDict.get(hybridModuleNameByURL);
                    // Missing info or an empty build id gives an empty string, which always ends
                    // in deletion below.
                    String buildId = (inUsePackageIfo == null || TextUtils.isEmpty(inUsePackageIfo.getBuildId())) ? "" : inUsePackageIfo.getBuildId();
                    if (packageModel != null && !TextUtils.isEmpty(packageModel.getBuildId())) {
                        pkgsBuildId = packageModel.getBuildId();
                    }
                    // The same two-step match as the package-id pass, but on build ids. A match
                    // with the dictionary keeps the folder; otherwise the APK build id must match.
                    if (TextUtils.isEmpty(pkgsBuildId) || TextUtils.isEmpty(buildId) || !buildId.equals(pkgsBuildId)) {
                        String inApkFullBuildIdForProduct = PackageUtil.inApkFullBuildIdForProduct(hybridModuleNameByURL);
                        if (TextUtils.isEmpty(buildId) || TextUtils.isEmpty(inApkFullBuildIdForProduct) || !buildId.equals(inApkFullBuildIdForProduct)) {
                            FileUtil.delDir(file.getAbsolutePath());
                            HashMap logData = new HashMap();
                            logData.put("productName", file.getName());
                            logData.put("workBuildId", buildId);
                            logData.put("appBuildId", inApkFullBuildIdForProduct);
                            logData.put("pkgsId", pkgsBuildId);
                            UBTLogUtil.logDevTrace("o_package_upgrade_delete_diff_buildId", logData);
                        }
                    }
                }
            }
        }
        double elapsedTime = System.currentTimeMillis() - startTime;
        HashMap logData = new HashMap();
        logData.put("timeInterval", Double.valueOf(elapsedTime));
        UBTLogUtil.logMetric("o_package_upgrade_clean_share_work", Double.valueOf(elapsedTime), logData);
    }

    private static void deletePackageInfo(String productName) {
        if (StringUtil.isEmpty(productName)) {
            return;
        }
        String hybridModuleDirectoryPath = PackageUtil.getHybridModuleDirectoryPath(productName);
        // Removes the module directory, updates the product's download history through
        // PackageInstallManager, and logs a metric with value 0.
        FileUtil.delDir(hybridModuleDirectoryPath);
        PackageInstallManager.updateDownloadHistory(productName);
        HashMap hashMap = new HashMap();
        hashMap.put("productName", productName);
        UBTLogUtil.logMetric("o_package_access_delete", 0, hashMap);
    }

    public static void deleteShareWorkFileWhenAppStart() {
        getPackageAccessCache();
        // Nothing happens unless clearing is enabled and the white list has at least one entry.
        if (ENABLE_PACKAGE_CLEAR && whiteList != null && !whiteList.isEmpty()) {
            double startTime = System.currentTimeMillis();
            File dir = FoundationContextHolder.context.getDir("ctripwebapp2", Context.MODE_PRIVATE);
            if (dir.exists()) {
                ArrayList keptFolders = new ArrayList();
                ArrayList candidates = new ArrayList();
                File[] listFiles = dir.listFiles();
                if (listFiles != null && listFiles.length > 0) {
                    for (File file : listFiles) {
                        // White-listed folders are kept and still count against the MAX_TMP budget
                        // below.
                        if (whiteList.contains(file.getName())) {
                            keptFolders.add(file.getName());
                        } else {
                            // A folder with no recorded access keeps time 0, so with the default 7
                            // days it is always a candidate.
                            long lastAccessTime = 0;
                            try {
                                if (packageAccessCache.containsKey(file.getName())) {
                                    lastAccessTime = packageAccessCache.get(file.getName()).longValue();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // CLEAN_TIME is in days
                            if (System.currentTimeMillis() - lastAccessTime > CLEAN_TIME * 24L * 60 * 60 * 1000) {
                                candidates.add(new DeleteShareWorkFileInfo(file.getName(), lastAccessTime));
                            } else {
                                keptFolders.add(file.getName());
                            }
                        }
                    }
                    // The order comes from DeleteShareWorkFileInfo's comparison, and that order
                    // decides which candidates survive.
                    Collections.sort(candidates);
                    if (keptFolders.size() + candidates.size() > MAX_TMP) {
                        // Removal skips the first MAX_TMP minus kept entries in sorted order,
                        // never starting below index 0. For example, MAX_TMP 50, 30 kept and 40
                        // candidates give a total of 70; indexes 20 to 39 go to removal, leaving
                        // 50.
                        for (int index = Math.max(MAX_TMP - keptFolders.size(), 0); index < candidates.size(); index++) {
                            removeCacheByModuleName(((DeleteShareWorkFileInfo) candidates.get(index)).getProductName());
                        }
                    }
                    // The map is saved even when the total stayed within the limit.
                    saveCacheToMmkv();
                }
                double elapsedTime = System.currentTimeMillis() - startTime;
                HashMap logData = new HashMap();
                logData.put("timeInterval", Double.valueOf(elapsedTime));
                UBTLogUtil.logMetric("o_package_outdated_clean_share_work", Double.valueOf(elapsedTime), logData);
            }
            return;
        }
    }

    private static void getPackageAccessCache() {
        // The in-memory map is replaced by the persisted one before any config is read, even if no
        // config exists.
        packageAccessCache = PackageStorageUtil.getPackageAccessCache();
        CtripMobileConfigManager.CtripMobileConfigModel mobileConfigModelByCategory = CtripMobileConfigManager.getMobileConfigModelByCategory("ShareWorkCleanConfig");
        // Without the ShareWorkCleanConfig category or its JSON, the limits keep their current
        // values.
        if (mobileConfigModelByCategory == null) {
            return;
        }
        JSONObject configJSON = mobileConfigModelByCategory.configJSON();
        if (configJSON == null) {
            return;
        }
        // MAX_TMP gets MaxFolderSize, default 50. configMaxFolderSize keeps that value for the
        // metric before any disk cap is applied.
        int configMaxFolderSize = MAX_TMP = configJSON.optInt("MaxFolderSize", 50);
        CLEAN_TIME = configJSON.optInt("CacheTime", 7);
        ENABLE_PACKAGE_CLEAR = configJSON.optBoolean("enable", false);
        JSONArray whiteListJson = configJSON.optJSONArray("WhiteList");
        if (whiteListJson != null && whiteListJson.length() > 0) {
            for (int index = 0; index < whiteListJson.length(); index++) {
                // Each config entry is added to the static whiteList.
                whiteList.add(whiteListJson.optString(index));
            }
        }
        // With enableDiskNum, a positive disk-based count caps MAX_TMP. For example, config 50 and
        // disk 30 give 30, while a disk count of 0 leaves 50.
        if (configJSON.optBoolean("enableDiskNum", false)) {
            int webAppMaxCount = FileStorageUtil.getWebAppMaxCount();
            int size = whiteList.size();
            if (webAppMaxCount > 0) {
                MAX_TMP = Math.min(MAX_TMP, webAppMaxCount);
            }
            // folderNum logs the larger of the cap and the white-list size; MAX_TMP itself is not
            // changed by this.
            int max = Math.max(MAX_TMP, size);
            HashMap logData = new HashMap();
            logData.put("configNum", Integer.valueOf(configMaxFolderSize));
            logData.put("folderNum", Integer.valueOf(max));
            logData.put("whiteListNum", Integer.valueOf(size));
            logData.put("diskNum", Integer.valueOf(webAppMaxCount));
            UBTLogUtil.logMetric("o_package_access_delete_config", 1, logData);
        }
    }

    private static void makeFakeDirForTest(String version) {
        if (version == null) {
            return;
        }
        String basePath = FoundationContextHolder.context.getCacheDir().getParent() + File.separator;
        // Builds sibling directories of the cache directory named after the version, with a
        // wb_cache folder inside the work directory.
        String workDirPath = basePath + "app_ctripwebapp2_" + version + File.separator + "wb_cache";
        String downloadDirPath = basePath + "app_wbDownload_" + version;
        File workDir = new File(workDirPath);
        File downloadDir = new File(downloadDirPath);
        // An existing work directory causes both the work and download directories to be removed
        // first, so each call starts from fresh folders.
        if (workDir.exists()) {
            FileUtil.deleteFolderAndFile(workDir);
            FileUtil.deleteFolderAndFile(downloadDir);
        }
        boolean mkdirs = workDir.mkdirs();
        downloadDir.mkdirs();
        // The top-level file is written only when mkdirs created the work directory. An empty
        // version names it 0000.
        if (mkdirs) {
            String mkdirLog = "mkdri " + workDirPath;
            if (version.length() == 0) {
                version = "0000";
            }
            FileUtil.writeToFile("xxxxx", workDirPath + File.separator + version + ".txd");
        }
        // The nested directory and its file are created on every call, whatever mkdirs returned.
        String subDirPath = workDirPath + File.separator + "tedir-" + version + "-end";
        new File(subDirPath).mkdirs();
        String subDirLog = "mk in dri " + subDirPath;
        FileUtil.writeToFile("aaaa", subDirPath + File.separator + "tfile-" + version + ".txt");
    }

    /**
     * Sets up fake workspace and download folders for three versions.
     */
    public static void makeTestDataForTest() {
        makeFakeDirForTest("619.002");
        makeFakeDirForTest("619.000");
        makeFakeDirForTest("618.002");
    }

    private static void removeCacheByModuleName(String moduleName) {
        if (StringUtil.isNotEmpty(moduleName)) {
            // The -bak suffix is stripped only for the white-list check. The access map entry and
            // the directory are removed under the full name.
            String replaceStr = moduleName.contains("-bak") ? StringUtil.replaceStr(moduleName, "-bak", "") : moduleName;
            List<String> list = whiteList;
            if (list != null && list.contains(replaceStr)) {
                return;
            }
            packageAccessCache.remove(moduleName);
            deletePackageInfo(moduleName);
        }
    }

    private static void saveCacheToMmkv() {
        PackageStorageUtil.updatePackageAccessCache(packageAccessCache);
    }

    public static void updateCacheByModuleName(String moduleName) {
        if (StringUtil.isNotEmpty(moduleName)) {
            // Records the current time as the module's last access and saves the whole map at
            // once.
            packageAccessCache.put(moduleName, Long.valueOf(System.currentTimeMillis()));
            saveCacheToMmkv();
        }
    }

    public static void upgradeHybridWorkspaceForAppStart() {
        // Makes sure the current wb_cache directory exists before anything is copied into it.
        if (!PackageUtil.wbcacheDir.exists()) {
            PackageUtil.wbcacheDir.mkdirs();
        }
        String parentPath = FoundationContextHolder.context.getCacheDir().getParent();
        File parentDir = new File(parentPath);
        ArrayList oldWorkspaces = new ArrayList();
        if (parentDir.isDirectory()) {
            File[] listFiles = parentDir.listFiles();
            if (listFiles != null && listFiles.length > 0) {
                for (File child : listFiles) {
                    String absolutePath = child.getAbsolutePath();
                    if (absolutePath != null) {
                        // An old workspace is a sibling whose path contains ctripwebapp2 but not
                        // the current work directory name. Paths ending in ctripwebapp2, like the
                        // directory getDir returns for that name, are excluded.
                        boolean isOldWorkspace = absolutePath.contains("ctripwebapp2") && !absolutePath.contains(PackageUtil.webappWorkDirName) && !absolutePath.endsWith("ctripwebapp2");
                        if (isOldWorkspace) {
                            oldWorkspaces.add(absolutePath);
                        }
                        // Download directories other than the current one are deleted right away.
                        if (absolutePath.contains("wbDownload") && !absolutePath.contains(PackageUtil.webAppDownloadDirName)) {
                            FileUtil.delDir(absolutePath);
                        }
                    }
                }
            }
        }
        if (oldWorkspaces.size() > 0) {
            try {
                // After a string sort, the last path is treated as the newest, and only its
                // wb_cache is copied. For example, app_ctripwebapp2_619.002 sorts after
                // app_ctripwebapp2_618.002.
                Collections.sort(oldWorkspaces);
                FileUtil.copyFolder(((String) oldWorkspaces.get(oldWorkspaces.size() - 1)) + File.separator + "wb_cache", PackageUtil.get_wb_cache_AbsolutePath());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Every old workspace is deleted after the copy attempt, whether or not it was the copy
        // source.
        Iterator it = oldWorkspaces.iterator();
        while (it.hasNext()) {
            FileUtil.delDir(new File((String) it.next()).getAbsolutePath());
        }
        // The backup-id pass runs before the access-based pass, so the folders it deletes are no
        // longer counted against MAX_TMP.
        cleanShareWorkPackageBakPkgIdLowerThanAppBundleWhenAppUpgrade();
        deleteShareWorkFileWhenAppStart();
    }

    public static void writeTestLog(List<String> list, String message) {
        // Writes a timestamp marker and then the list as JSON, followed by a marker and the
        // message, to mylog.txt under FileUtil.FOLDER.
        String logPath = FileUtil.FOLDER + "mylog.txt";
        // Each part is skipped when empty, so a null list and an empty message write nothing.
        if (list != null && list.size() > 0) {
            long currentTimeMillis = System.currentTimeMillis();
            String listLog = "writeTestLog list:" + JSON.toJSONString(list);
            FileUtil.writeToFile("ts:" + currentTimeMillis + ";", logPath);
            FileUtil.writeToFile(JSON.toJSONString(list), logPath);
        }
        if (!StringUtil.emptyOrNull(message)) {
            long currentTimeMillis2 = System.currentTimeMillis();
            String messageLog = "writeTestLog str:" + message;
            FileUtil.writeToFile("ts:" + currentTimeMillis2 + ";", logPath);
            FileUtil.writeToFile(message, logPath);
        }
    }

    public static void removeOldPackageDataIfNeed() {
    }
}
