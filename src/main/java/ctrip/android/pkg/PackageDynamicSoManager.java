/*
 * Installs downloaded native library packages into a folder per product under the dynamic .so work
 * directory. installDynamicSoFromDownload copies the archive and a package-info record into that
 * folder, deletes the download and logs metrics. An install whose pkgId matches the recorded one
 * returns early. startInstall and finishInstall work with a sibling "<name>_bak" folder:
 * startInstall prefers a file found there, and finishInstall swaps that folder into the product's
 * place. getPkginfoFromDownload reads the archive path and pkgId back, and sInstalling exposes a
 * flag that is raised while an install runs.
 */
package ctrip.android.pkg;

import ctrip.android.pkg.util.PackageLogUtil;
import ctrip.android.pkg.util.PackageUtil;
import ctrip.foundation.util.FileUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class PackageDynamicSoManager {

    /**
     * Computed once when the class loads; every product folder in this class is this path plus "/"
     * plus the product name.
     */
    public static final String DYNAMIC_SO_WORK_FOLDER = PackageUtil.getDynamicSoWorkDir().getAbsolutePath();

    /**
     * Volatile so that sInstalling callers on other threads see updates; doInstallDynamicSo sets
     * it on entry and clears it before every return.
     */
    private static volatile boolean isInstalling = false;

    /**
     * Result holder: filePath is the path of the located file, and pkgId is filled only by
     * getPkginfoFromDownload.
     */
    public static class DynamicPackageInfo {

        public String filePath;

        public String pkgId;
    }

    /**
     * Deletes the whole product folder. Returns true only when the folder existed and is gone
     * afterwards, and false for an empty name or a missing folder.
     */
    public static boolean deleteDynamicSo(String productName) {
        if (StringUtil.isEmpty(productName)) {
            return false;
        }
        String dynamicSoPath = DYNAMIC_SO_WORK_FOLDER + "/" + productName;
        File dynamicSo = new File(dynamicSoPath);
        if (dynamicSo.exists()) {
            FileUtil.delDir(dynamicSoPath);
            return !dynamicSo.exists();
        }
        return false;
    }


    private static PackageError doInstallDynamicSo(PackageModel packageModel, String filePath) {
        // Locks on the interned product name, so every install of one product uses the same String
        // monitor, while other products use different ones.
        synchronized (packageModel.productName.intern()) {
            isInstalling = true;

            String pkg_work_folder = DYNAMIC_SO_WORK_FOLDER + "/" + packageModel.getProductName();
            File productDynamicSoFolder = new File(pkg_work_folder);

            // check is downloaded
            PackageModel diskPackageDiskModel = PackageUtil.getPackageInfoFormPath(pkg_work_folder);
            if (packageModel != null && diskPackageDiskModel != null
                    && packageModel.getPkgId().equals(diskPackageDiskModel.getPkgId())) {
                isInstalling = false;
                return PackageError.None;
            }
            // Removes the folder of an older package so that mkdirs starts from scratch; if the
            // folder still exists, mkdirs returns false and the result is DynamicSo_Mkdirs.
            if (productDynamicSoFolder.exists()) {
                FileUtil.delDir(pkg_work_folder);
            }
            boolean success = productDynamicSoFolder.mkdirs();
            if (!success) {
                isInstalling = false;
                return PackageError.DynamicSo_Mkdirs;
            }

            // Any extension other than .7z is stored as .zip. For example, "/dl/x.7z" for product
            // "foo" is copied to DYNAMIC_SO_WORK_FOLDER + "/foo/foo.7z", the name that
            // getPkginfoFromDownload later matches by prefix.
            String fileSuffix = filePath.endsWith(".7z") ? ".7z" : ".zip";
            boolean copyFileSuccess = FileUtil.copyFile(filePath, pkg_work_folder + "/" + packageModel.getProductName() + fileSuffix);
            if (!copyFileSuccess) {
                FileUtil.delDir(pkg_work_folder);
                isInstalling = false;
                return PackageError.DynamicSo_Copy;
            }

            // The package info is written only after the copy succeeds, so the early return at the
            // top never sees a half-built folder; on failure the folder is deleted.
            if (!PackageUtil.writePackageInfo(packageModel, pkg_work_folder)) {
                isInstalling = false;
                FileUtil.delDir(pkg_work_folder);
                return PackageError.DynamicSo_WriteHistory;
            }

            isInstalling = false;
            return PackageError.None;
        }
    }

    /**
     * Static synchronized, so all calls run one at a time. A null model or productCode returns
     * Unknown before the file is touched; otherwise the download is always deleted afterwards,
     * whatever the result.
     */
    public static synchronized PackageError installDynamicSoFromDownload(PackageModel packageModel, String filePath) {
        if (packageModel == null || packageModel.productCode == null) {
            return PackageError.Unknown;
        }
        final PackageError packageError = doInstallDynamicSo(packageModel, filePath);

        File file = new File(filePath);
        file.delete();

        HashMap<String, String> extMap = new HashMap<>();
        extMap.put("installFrom", "fromDownload");
        PackageLogUtil.logDownloadMetrics("o_h5_dynamic_so_install", 1.0, packageModel, packageError, extMap);

        return packageError;
    }

    public static boolean sInstalling() {
        return isInstalling;
    }

    /**
     * Checks "<soName>_bak/<soName>" first and then "<soName>/<soName>". For "libx.so" these are
     * ".../libx.so_bak/libx.so" and ".../libx.so/libx.so". Returns null when neither exists, and
     * pkgId stays null.
     */
    public static DynamicPackageInfo startInstall(String soName) {
        File productDynamicSoFolder = new File(DYNAMIC_SO_WORK_FOLDER + "/" + soName);
        File bakFile = new File(productDynamicSoFolder + "_bak");
        File file = new File(bakFile, soName);
        if (file.exists()) {
            DynamicPackageInfo dynamicPackageInfo = new DynamicPackageInfo();
            dynamicPackageInfo.filePath = bakFile.getAbsolutePath() + "/" + soName;
            return dynamicPackageInfo;
        } else {
            File realDynamicSoFile = new File(productDynamicSoFolder, soName);
            if (realDynamicSoFile.exists()) {
                DynamicPackageInfo dynamicPackageInfo = new DynamicPackageInfo();
                dynamicPackageInfo.filePath = productDynamicSoFolder.getAbsolutePath() + "/" + soName;
                return dynamicPackageInfo;
            }
        }
        return null;
    }

    /**
     * Only acts when the backup folder exists: it deletes the product folder and renames the
     * backup into its place. A failed rename is only logged as a dev trace and is not reported to
     * the caller.
     */
    public static void finishInstall(String soName) {
        File productDynamicSoFolder = new File(DYNAMIC_SO_WORK_FOLDER + "/" + soName);
        File backupFile = new File(productDynamicSoFolder + "_bak");
        if (backupFile.exists()) {
            String productPath = productDynamicSoFolder.getAbsolutePath();
            FileUtil.delDir(productPath);
            boolean success = backupFile.renameTo(productDynamicSoFolder);
            if (!success) {
                Map<String, String> infoMap = new HashMap<>();
                infoMap.put("key", "installFinish");
                infoMap.put("reason", "rename file error");
                UBTLogUtil.logDevTrace("package_dynamic_so_error", infoMap);
            }
        }
    }

    /**
     * Returns null when the product work dir is absent. Otherwise filePath is the first listed
     * entry whose name starts with productName, in listFiles order, and pkgId comes from the
     * stored package info when it can be read.
     */
    public static DynamicPackageInfo getPkginfoFromDownload(String productName) {
        DynamicPackageInfo dynamicPackageInfo = null;
        String pkg_work_folder = PackageUtil.getDynamicSoWorkDirName(productName);
        if (PackageUtil.isExistWorkDirForDynamicSo(productName)) {
            dynamicPackageInfo = new DynamicPackageInfo();
            File[] files = new File(pkg_work_folder).listFiles();
            for (File file : files) {
                if (file != null && file.getName().startsWith(productName)) {
                    dynamicPackageInfo.filePath = pkg_work_folder + "/" + file.getName();
                    break;
                }
            }

            PackageModel packageModel = PackageUtil.getPackageInfoFormPath(pkg_work_folder);
            if (packageModel != null) {
                dynamicPackageInfo.pkgId = packageModel.getPkgId();
            }
        }
        return dynamicPackageInfo;
    }
}
