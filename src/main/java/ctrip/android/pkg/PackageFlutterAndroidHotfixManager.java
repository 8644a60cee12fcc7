/*
 * Installs Flutter hotfix packages. The downloaded zip is unpacked into a staging folder, and
 * libapp.so is rebuilt with bspatch from the installed app's copy and checked against an MD5.
 * flutter_assets may be rebuilt by applying diff, delete and copy entries to a copy of the APK's
 * assets and then zipped. The pkgId is written to cflutter.version, and the staging folder is
 * renamed to "flutterAndroidHotfix". When the hotfix folder already exists, all of this happens
 * under "flutterAndroidHotfix_bak", which installFlutterAndroidHotfixFromBak later swaps into
 * place. INSTALL_FLUTTER gates both install paths.
 */
package ctrip.android.pkg;

import android.content.pm.ApplicationInfo;

import ctrip.android.bsd.BsdJNI;
import ctrip.android.pkg.util.PackageDiffUtil;
import ctrip.android.pkg.util.PackageLogUtil;
import ctrip.android.pkg.util.PackageUtil;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.AssetUtil;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.FileUtil;
import ctrip.foundation.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class PackageFlutterAndroidHotfixManager {
    public static final String FLUTTER_ANDROID_HOTFIX_FOLDER_NAME = "flutterAndroidHotfix";
    public static final String FLUTTER_ANDROID_HOTFIX_VERSION_FILE_NAME = "cflutter.version";
    public static final String FLUTTER_ANDROID_HOTFIX_APP_ASSETS_FOLDER_NAME = "flutterAndroidHotfix_appAssets";
    public static final String FLUTTER_ANDROID_HOTFIX_SO_NAME = "libappfix.so";

    /**
     * When false, downloads are deleted and reported as None without installing, and restoring
     * from the backup returns false.
     */
    public static boolean INSTALL_FLUTTER;

    /**
     * ABI folder inside the package that holds libapp.so.diff: arm64-v8a on a 64-bit device,
     * otherwise armeabi-v7a.
     */
    private static String getArchName() {
        String archName = "armeabi-v7a";
        if (DeviceUtil.is64Bit()) {
            archName = "arm64-v8a";
        }
        return archName;
    }

    /**
     * 没有热修复版本文件时，使用apk内assets/cflutter.version
     */
    public static String getCurrentFlutterPackageVersion() {
        String version = "";
        String workDir = PackageUtil.getFlutterAbsolutePath() + "/" + FLUTTER_ANDROID_HOTFIX_FOLDER_NAME;
        // The name repeats because an install renames its staging folder to "flutterAndroidHotfix"
        // inside the root "flutterAndroidHotfix". An unreadable file gives "", and a missing one
        // falls back to the APK asset.
        String versionFilePath = workDir + "/" + FLUTTER_ANDROID_HOTFIX_FOLDER_NAME + "/" + FLUTTER_ANDROID_HOTFIX_VERSION_FILE_NAME;
        if (FileUtil.isFileExist(versionFilePath)) {
            String fileVersion = FileUtil.readFile(versionFilePath);
            if (fileVersion == null) {
                return version;
            } else {
                return fileVersion.trim();
            }
        }
        return AssetUtil.readStringFromAsset(FoundationContextHolder.getContext(), FLUTTER_ANDROID_HOTFIX_VERSION_FILE_NAME);
    }

    /**
     * A null model or productCode returns Unknown and leaves the zip in place. On failure the zip
     * is deleted, and metrics are logged for every attempt that reaches the install.
     */
    public static PackageError installFlutterAndroidHotfixFromDownload(PackageModel packageModel, String zipPath) {
        if (packageModel == null || packageModel.productCode == null) {
            return PackageError.Unknown;
        }
        if (!INSTALL_FLUTTER) {
            File zipFile = new File(zipPath);
            zipFile.delete();
            return PackageError.None;
        }

        final PackageError packageError = doInstallFlutterAndroidHotfix(packageModel, zipPath);
        if (packageError != PackageError.None) {
            File zipFile = new File(zipPath);
            zipFile.delete();
        }

        HashMap<String, String> extMap = new HashMap<>();
        extMap.put("installFrom", "fromDownload");
        PackageLogUtil.logDownloadMetrics("o_h5_flutter_hotfix_install", 1.0, packageModel, packageError, extMap);

        return packageError;
    }

    private static PackageError doInstallFlutterAndroidHotfix(PackageModel packageModel, String zipPath) {
        String workDir = PackageUtil.getFlutterAbsolutePath() + "/" + FLUTTER_ANDROID_HOTFIX_FOLDER_NAME;
        // A live install keeps running from the main folder, so a new package is built beside it
        // under "_bak".
        if (FileUtil.isFileExist(workDir)) {
            workDir = workDir + "_bak";
        }
        String rootDir = workDir;
        // The staging folder is named "<product>_<pkgId>" and cleared first, so leftovers from an
        // earlier attempt cannot mix in.
        workDir = workDir + "/" + packageModel.getProductName() + "_" + packageModel.getPkgId();
        FileUtil.delDir(workDir);
        boolean mkdirSuccess = new File(workDir).mkdirs();
        // unzipFile is not called when mkdirs fails, and both failures report UNZIP.
        boolean unzipSuccess = mkdirSuccess && PackageDiffUtil.unzipFile(zipPath, workDir);
        if (!unzipSuccess) {
            return PackageError.FlutterAndroidHotFix_UNZIP;
        }

        // The .so merge runs before any asset work, so its failure stops the install before assets
        // are copied.
        PackageError mergeAppSoError = mergeFlutterAppSo(packageModel, workDir);
        if (mergeAppSoError != PackageError.None) {
            return mergeAppSoError;
        }

        // Cache of the APK's flutter_assets, copied from assets only when it is missing and reused
        // by later installs.
        String localFlutterAssets = PackageUtil.getFlutterAbsolutePath() + FLUTTER_ANDROID_HOTFIX_APP_ASSETS_FOLDER_NAME + "/flutter_assets";
        String diffFlutterAssets = workDir + "/" + packageModel.getProductName() + "/flutter_assets";
        String mergedFlutterAssetsWorkDir = workDir + "/flutter_assets";
        String packageAssetsWorkDir = workDir + "/" + packageModel.getProductName() + "/assets";
        String packageFlutterAssetsWorkDir = packageAssetsWorkDir + "/flutter_assets";
        String packageFlutterAssetsZip = workDir + "/flutter_assets.zip";
        // Asset merging runs only when the package ships "<product>/flutter_assets"; otherwise
        // only the .so and the version file are produced.
        if (new File(diffFlutterAssets).exists()) {
            File fileLocalAppAssets = new File(localFlutterAssets);
            if (!fileLocalAppAssets.exists()) {
                boolean copySuccess = FileUtil.copyAssetFolder("flutter_assets", localFlutterAssets);
                if (!copySuccess) {
                    return PackageError.FlutterAndroidHotFix_Copy_Assets_Fail;
                }
            }
            // The diff is applied to a fresh copy, so the cached base stays as it came from the
            // APK.
            if (!FileUtil.copyFolder(localFlutterAssets, mergedFlutterAssetsWorkDir)) {
                return PackageError.FlutterAndroidHotFix_Copy_Assets_Fail;
            }

            PackageError mergeAssetsError = mergeFlutterAssets(diffFlutterAssets, mergedFlutterAssetsWorkDir);
            if (mergeAssetsError != PackageError.None) {
                return mergeAssetsError;
            }

            new File(packageAssetsWorkDir).mkdirs();
            File mergedFlutterAssetFile = new File(mergedFlutterAssetsWorkDir);
            // The merged folder is moved to "<product>/assets/flutter_assets" so the zip of the
            // assets folder holds flutter_assets under it.
            boolean success = mergedFlutterAssetFile.renameTo(new File(packageFlutterAssetsWorkDir));
            boolean zipSuccess = FileUtil.zipFileAtPath(new String[]{packageAssetsWorkDir}, packageFlutterAssetsZip);
            if (!success || !zipSuccess) {
                return PackageError.FlutterAndroidHotFix_Zip_Assets_Fail;
            }
        }

        // Written only after every merge succeeds; its content, the pkgId, is what
        // getCurrentFlutterPackageVersion reads back.
        boolean writeSuccess = FileUtil.string2File(packageModel.getPkgId(), workDir + "/" + FLUTTER_ANDROID_HOTFIX_VERSION_FILE_NAME);
        if (!writeSuccess) {
            return PackageError.FlutterAndroidHotFix_Merge_Assets_Write_Version_Fail;
        }

        // A previous finished install under the same root is removed so that the rename target
        // does not exist.
        File oldWorkDir = new File(rootDir + "/" + FLUTTER_ANDROID_HOTFIX_FOLDER_NAME);
        if (oldWorkDir.exists()) {
            FileUtil.delDir(oldWorkDir.getAbsolutePath());
        }
        boolean success = new File(workDir).renameTo(oldWorkDir);
        if (!success) {
            return PackageError.FlutterAndroidHotFix_Rename;
        }

        return PackageError.None;
    }

    /**
     * 从备份文件夹恢复差分文件.
     * ---
     * return true if success, otherwise false.
     */
    public static boolean installFlutterAndroidHotfixFromBak(String productName) {
        // Deletes the current hotfix folder and renames the backup into its place, then logs
        // metrics with the newest model for the product. Returns true only when the rename
        // succeeded, and false when the switch is off or no backup exists.
        if (!INSTALL_FLUTTER) {
            return false;
        }

        String workDir = PackageUtil.getFlutterAbsolutePath() + "/" + FLUTTER_ANDROID_HOTFIX_FOLDER_NAME;
        String backupDir = PackageUtil.getFlutterAbsolutePath() + "/" + FLUTTER_ANDROID_HOTFIX_FOLDER_NAME + "_bak";
        if (FileUtil.isFileExist(backupDir)) {
            PackageError packageError = PackageError.None;
            File file = new File(workDir);
            if (file.exists()) {
                FileUtil.delDir(file.getAbsolutePath());
            }
            boolean success = new File(backupDir).renameTo(file);
            if (!success) {
                packageError = PackageError.FlutterAndroidHotFix_Rename;
            }
            PackageModel packageModel = PackageUtil.getNewestPackageModelForProduct(productName);
            HashMap<String, String> extMap = new HashMap<>();
            extMap.put("installFrom", "fromBak");
            PackageLogUtil.logDownloadMetrics("o_h5_flutter_hotfix_install", 1.0, packageModel, packageError, extMap);
            return packageError == PackageError.None;
        }

        return false;
    }

    private static PackageError mergeFlutterAppSo(PackageModel packageModel, String workDir) {
        String archName = getArchName();
        String soWorkDir = workDir + "/" + packageModel.getProductName() + "/" + archName;
        // Both files must be present under "<product>/<abi>"; a missing one gives
        // FlutterAndroidHotFix_File.
        File diffFile = new File(soWorkDir + "/libapp.so.diff");
        File hashFile = new File(soWorkDir + "/libapp.so.hash");
        if (!diffFile.exists() || !hashFile.exists()) {
            return PackageError.FlutterAndroidHotFix_File;
        }
        ApplicationInfo ai = FoundationContextHolder.getApplication().getApplicationInfo();
        String nativeDir = ai.nativeLibraryDir;
        File appLibFile = new File(nativeDir + "/libapp.so");
        if (!appLibFile.exists()) {
            return PackageError.FlutterAndroidHotFix_So_Not_Found;
        }
        File fixLibPath = new File(workDir + "/" + FLUTTER_ANDROID_HOTFIX_SO_NAME);
        // Rebuilds from the installed nativeLibraryDir/libapp.so into workDir/libappfix.so. A
        // return value of 0 counts as success, and the output file must also exist.
        boolean success = BsdJNI.bspatch(appLibFile.getAbsolutePath(), fixLibPath.getAbsolutePath(), diffFile.getAbsolutePath()) == 0;
        if (!success || !fixLibPath.exists()) {
            return PackageError.FlutterAndroidHotFix_Merge_Fail;
        }
        String md5 = PackageDiffUtil.getFileMD5(fixLibPath);
        // The hash file text and the computed MD5 are compared without regard to case.
        if (!StringUtil.equalsIgnoreCase(FileUtil.file2String(hashFile), md5)) {
            return PackageError.FlutterAndroidHotFix_Merge_MD5_Check;
        }
        return PackageError.None;
    }

    /**
     * Walks the diff tree recursively, where the first argument is the diff source and the second
     * is the target tree. ".hash" files are skipped because they are read beside their ".diff".
     * For example, "a.json.diff" patches target "a.json" in place and is checked against
     * "a.json.hash", "b.png.delete" deletes target "b.png", other files are copied over, and
     * directories recurse into the target subfolder of the same name. The first failure returns at
     * once, and changes already made stay applied.
     */
    private static PackageError mergeFlutterAssets(String workDir_flutterAssets, String workDir_flutterAssetsDiff) {
        File rootDir = new File(workDir_flutterAssets);
        File[] files = rootDir.listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                String fileName = file.getName();
                if (fileName.endsWith(".hash")) {
                    continue;
                }

                String fileNameWithoutDiff = fileName;
                if (fileName.endsWith(".diff")) {
                    fileNameWithoutDiff = fileName.substring(0, fileName.lastIndexOf(".diff"));
                } else if (fileName.endsWith(".delete")) {
                    fileNameWithoutDiff = fileName.substring(0, fileName.lastIndexOf(".delete"));
                }

                String assetsFilePath = workDir_flutterAssetsDiff + "/" + fileNameWithoutDiff;
                if (file.isDirectory()) {
                    PackageError mergeSuccess = mergeFlutterAssets(file.getAbsolutePath(), assetsFilePath);
                    if (mergeSuccess != PackageError.None) {
                        // 如果有一个文件失败
                        return mergeSuccess;
                    }
                } else if (fileName.endsWith(".delete")) {
                    File toDeleteFile = new File(assetsFilePath);
                    boolean success = toDeleteFile.delete();
                    if (!success) {
                        // 删除指令失败返回
                        return PackageError.FlutterAndroidHotFix_Merge_Assets_Delete_Fail;
                    }
                } else if (fileName.endsWith(".diff")) {
                    // Patches in place, with the same path as both old and new file.
                    boolean success = BsdJNI.bspatch(assetsFilePath, assetsFilePath, file.getAbsolutePath()) == 0;
                    if (!success) {
                        // 差分失败返回
                        return PackageError.FlutterAndroidHotFix_Merge_Assets_Fail;
                    }

                    File hashFile = new File(workDir_flutterAssets + "/" + fileNameWithoutDiff + ".hash");
                    File assetsFlie = new File(assetsFilePath);
                    String hashPre = FileUtil.file2String(hashFile);
                    String hashAfter = PackageDiffUtil.getFileMD5(assetsFlie);
                    if (!StringUtil.equalsIgnoreCase(hashPre, hashAfter)) {
                        // md5检验出错
                        return PackageError.FlutterAndroidHotFix_Merge_MD5_Check;
                    }
                } else {
                    boolean copySuccess = FileUtil.copyFile(file.getAbsolutePath(), assetsFilePath);
                    if (!copySuccess) {
                        // 任务失败返回
                        return PackageError.FlutterAndroidHotFix_Merge_Assets_Copy_Fail;
                    }
                }
            }
        }
        return PackageError.None;
    }
}
