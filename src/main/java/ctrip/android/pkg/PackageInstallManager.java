/*
 * Installs offline packages for products into their on-disk work directories, either directly or
 * by staging a backup ("bak") directory that is swapped in later when the work directory is in
 * use. Entry points take a URL or a product name and compare the work, bak, downloaded and
 * app-bundled copies. From that they pick the copy to install and route it to full-package unzip,
 * diff merge, asset extraction, plugin, hotfix or shared-library installers. Downloads arrive
 * through saveDownloadedPackageV2, which saves the response, checks its signature and dispatches
 * by package type before recording the model in the package database. Per-product work is
 * serialized by locking on the interned product name, and registered callbacks are told when
 * installs start and finish.
 */
package ctrip.android.pkg;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import ctrip.android.basebusiness.env.Env;
import ctrip.android.basebusiness.eventbus.CtripEventCenter;
import ctrip.android.pkg.util.PackageDiffUtil;
import ctrip.android.pkg.util.PackageLogUtil;
import ctrip.android.pkg.util.PackageUtil;
import ctrip.android.pkg.util.PackageV3Config;
import ctrip.android.pkg.util.Un7zUtil;
import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.CtripURLUtil;
import ctrip.foundation.util.FileUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.RSAUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>
 * <strong>功能说明：</strong><br>
 * 解压下载好的离线包，变更解压后的位置到适当的资源目录
 */
public class PackageInstallManager {
    private static final String TAG = "PackageInstallManager";
    /**
     * Listeners told when an install starts or finishes. A copy-on-write list lets the invoke
     * methods iterate a snapshot while other threads add or remove listeners, so registering
     * during a notification does not throw ConcurrentModificationException.
     */
    private static List<OnPackageInstallCallback> packageInstallCallbackList = new CopyOnWriteArrayList();
    /**
     * Listeners told, by product name, after a downloaded Hybrid, ReactNative, MiniApp or
     * CustomPublish package installs with no error.
     */
    private static List<OnPackageDownloadFinishCallback> packageDownloadFinishCallbacks = new CopyOnWriteArrayList();
    /**
     * Sign code that marks a Bundle as a restore request: verifyPackage skips the signature check
     * for it, and installPlugin resets the bundle instead of merging a diff.
     */
    private static final String kRestoreFlag = "rst";
    /**
     * Shared H5 packages that are reinstalled every time an H5 product is entered through
     * installHybridPackagesForProduct.
     */
    private static final ArrayList<String> h5CommonPackageNames = new ArrayList();
    /**
     * Shared packages that are reinstalled after each React Native product in
     * installRNPackagesForProduct.
     */
    private static final ArrayList<String> rnCommonPackageNames = new ArrayList();
    /**
     * When true, installPackagesForURLV2 runs installs on the single dispatcher thread, and the
     * full-package move runs on the installing thread. When false, installs run inline, and off
     * the main thread the move is posted to the UI thread and awaited.
     */
    public static boolean asyncInstall;
    /**
     * Products that installPackageForProductV2 refuses to install; this set is filled only through
     * addIgnoreInstallForProduct.
     */
    private static Set<String> ignoreInstallSet;
    /**
     * Products whose downloaded full and diff packages always take the bak-staging route instead
     * of being written straight into the work directory; read by the two wrap methods.
     */
    private static Set<String> ignoreInstallWorkDirectlySet;

    static {
        h5CommonPackageNames.add("advertisement");
        h5CommonPackageNames.add("lizard");
        h5CommonPackageNames.add("bridgejs");
        h5CommonPackageNames.add("h5_common");
        h5CommonPackageNames.add("ubt");
        h5CommonPackageNames.add("basewidget");
        h5CommonPackageNames.add("TBCommon");
        h5CommonPackageNames.add("hybrid3");
        rnCommonPackageNames.add("rn_common");
        rnCommonPackageNames.add("hy_flight_res");
        // asyncInstall starts true, so URL installs are dispatched asynchronously unless a caller
        // switches it off.
        asyncInstall = true;
        ignoreInstallSet = new HashSet();
        ignoreInstallWorkDirectlySet = new HashSet();
    }

    /**
     * Adding a product here also adds it to the work-directly set, so its downloads take the bak
     * route as well as being skipped by the V2 installer. Empty or null names are ignored.
     */
    public static void addIgnoreInstallForProduct(String productName) {
        if (!StringUtil.isEmpty(productName)) {
            ignoreInstallSet.add(productName);
            addIgnoreInstallWorkDirectlyForProduct(productName);
        }
    }

    /**
     * Only affects how downloads are routed in wrapInstallFullPackageWithPath and
     * wrapInstallDownloadDiffPackageWithInstallWorkDirectly. Empty names are ignored.
     */
    public static void addIgnoreInstallWorkDirectlyForProduct(String productName) {
        if (!StringUtil.isEmpty(productName)) {
            ignoreInstallWorkDirectlySet.add(productName);
        }
    }

    public static void addPackageDownloadFinishCallback(OnPackageDownloadFinishCallback callback) {
        packageDownloadFinishCallbacks.add(callback);
    }

    /**
     * Callbacks stay until removePackageInstallCallbackList is called; adding the same object
     * twice makes it fire twice per event.
     */
    public static void addPackageInstallCallbackList(OnPackageInstallCallback packageInstallCallback) {
        packageInstallCallbackList.add(packageInstallCallback);
    }

    /**
     * Collects diagnostics about the product's work directory for the bak-install log: how many
     * entries it holds and whether its version file exists with more than 10 bytes. An absent
     * directory yields an empty map. Any exception is logged and the partial map is returned.
     */
    private static Map getInstallFromBakDirExtraLog(String productName) {
        Map data = new HashMap();
        try {
            String workRootPath = PackageUtil.getWebappWorkDirByModule(productName).getAbsolutePath();
            String workDirPath = workRootPath + File.separator + productName;
            File file = new File(workDirPath);
            if (!file.exists()) {
                return data;
            }
            // File.list returns null when the path is not a readable directory, which is counted
            // as 0 entries.
            String[] list = file.list();
            boolean verFileExists = true;
            data.put("workDir_fileSize", list == null ? 0 : list.length);
            String rootCfg = workDirPath + File.separator + "_xmcd_version.cfg";
            File cfgFile = new File(rootCfg);
            if (!cfgFile.exists() || cfgFile.length() <= 10) {
                verFileExists = false;
            }
            data.put("workDir_isVerFileExist", Boolean.valueOf(verFileExists));
        } catch (Exception e) {
            LogUtil.e("PackageInstallManager", "getInstallFromBakDirExtraLog exception", e);
        }
        return data;
    }

    /**
     * Writes each frame on its own line and puts "(empty)" in place of null frames; a null or
     * empty array gives an empty string. Used both for exception traces and for the caller's
     * current stack in install logs.
     */
    private static String getStackTraceString(StackTraceElement[] stackTrace) {
        if (stackTrace == null || stackTrace.length < 1) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (StackTraceElement stackTraceElement : stackTrace) {
            if (stackTraceElement == null) {
                sb.append("(empty)");
            } else {
                sb.append(stackTraceElement);
            }
            sb.append("\n");
        }
        return sb.toString();
    }

    /**
     * Merges a downloaded diff with PackageDiffUtil's default base, then deletes the diff file
     * whether or not the merge succeeded. A missing path or model returns None without touching
     * anything.
     */
    private static PackageError installDownloadDiffPackage(String pkgPath, PackageModel pkgModel) {
        if (StringUtil.emptyOrNull(pkgPath) || pkgModel == null) {
            return PackageError.None;
        }
        PackageError error = PackageDiffUtil.mergeHybridFile(pkgPath, pkgModel);
        FileUtil.delFile(pkgPath);
        return error;
    }

    /**
     * Merges a diff against the local copy it was built from. The requested package id is compared
     * with the ids of the work copy, the bak copy, the downloaded full package and the app full
     * package. For example, requestPkgID "12" with work id 12 merges into the work path even if
     * the bak id is also 12. When no id matches, error stays None and no merge runs. The chosen
     * paths and ids are traced afterwards.
     */
    private static PackageError installDownloadDiffPackageCombineWork(PackageModel pkgModel, String pkgPath) {
        String bakPkgId;
        PackageError error = PackageError.None;
        String productName = pkgModel.productName;
        int reqPkgId = StringUtil.toInt(pkgModel.requestPkgID);
        String workPath = PackageUtil.getHybridModuleDirectoryPath(productName);
        String bakWorkPath = PackageUtil.toBeRenamedBackPathForPackage(productName);
        PackageModel workPkg = PackageUtil.getInUsePackageIfo(productName);
        String workPkgId = "";
        if (workPkg != null) {
            workPkgId = workPkg.getPkgId();
        }
        PackageModel bakPkg = PackageUtil.getInBakPackageIfo(productName);
        if (bakPkg != null) {
            bakPkgId = bakPkg.getPkgId();
        } else {
            bakPkgId = "";
        }
        String downloadId = PackageUtil.inDownloadDirFullPkgIdForProduct(productName);
        String appId = PackageUtil.inApkFullPkgIdForProduct(productName);
        int workPkgIdInt = StringUtil.toInt(workPkgId);
        int bakPkgIdInt = StringUtil.toInt(bakPkgId);
        int dnPkgIdInt = StringUtil.toInt(downloadId);
        int appPkgIdInt = StringUtil.toInt(appId);
        // Order matters: a match on the work copy wins, then bak, and a match on the downloaded or
        // app full package falls back to the default-base merge.
        if (reqPkgId == workPkgIdInt) {
            error = PackageDiffUtil.mergeHybridFile(pkgPath, pkgModel, workPath);
        } else if (reqPkgId == bakPkgIdInt) {
            error = PackageDiffUtil.mergeHybridFile(pkgPath, pkgModel, bakWorkPath);
        } else if (reqPkgId == dnPkgIdInt || reqPkgId == appPkgIdInt) {
            error = installDownloadDiffPackage(pkgPath, pkgModel);
        }
        // The diff file is removed whichever branch ran, including when none matched.
        FileUtil.delFile(pkgPath);
        Map extMap = new HashMap();
        extMap.put("productName", productName);
        extMap.put("toBeSaveFilePath", pkgPath);
        extMap.put("workPath", workPath);
        extMap.put("bakWorkPath", bakWorkPath);
        extMap.put("workPkgId", workPkgId);
        extMap.put("bakPkgId", bakPkgId);
        extMap.put("appPkgId", appId);
        extMap.put("downloadId", downloadId);
        UBTLogUtil.logDevTrace("o_package_share_work_merge", extMap);
        return error;
    }

    /**
     * Same id matching as installDownloadDiffPackageCombineWork, but it uses the work-direct
     * merge, mergePatchFileForInstallWorkDirectly. A download or app match falls back to
     * installDownloadDiffPackageForInstallWorkDirectly. The trace carries
     * installToWorkDirectly=true so the two routes can be told apart.
     */
    private static PackageError installDownloadDiffPackageCombineWorkForInstallWorkDirectly(PackageModel pkgModel, String pkgPath) {
        String bakPkgId;
        PackageError error = PackageError.None;
        String productName = pkgModel.productName;
        int reqPkgId = StringUtil.toInt(pkgModel.requestPkgID);
        String workPath = PackageUtil.getHybridModuleDirectoryPath(productName);
        String bakWorkPath = PackageUtil.toBeRenamedBackPathForPackage(productName);
        PackageModel workPkg = PackageUtil.getInUsePackageIfo(productName);
        String workPkgId = "";
        if (workPkg != null) {
            workPkgId = workPkg.getPkgId();
        }
        PackageModel bakPkg = PackageUtil.getInBakPackageIfo(productName);
        if (bakPkg != null) {
            bakPkgId = bakPkg.getPkgId();
        } else {
            bakPkgId = "";
        }
        String downloadId = PackageUtil.inDownloadDirFullPkgIdForProduct(productName);
        String appId = PackageUtil.inApkFullPkgIdForProduct(productName);
        int workPkgIdInt = StringUtil.toInt(workPkgId);
        int bakPkgIdInt = StringUtil.toInt(bakPkgId);
        int dnPkgIdInt = StringUtil.toInt(downloadId);
        int appPkgIdInt = StringUtil.toInt(appId);
        if (reqPkgId == workPkgIdInt) {
            error = PackageDiffUtil.mergePatchFileForInstallWorkDirectly(pkgPath, pkgModel, workPath);
        } else if (reqPkgId == bakPkgIdInt) {
            error = PackageDiffUtil.mergePatchFileForInstallWorkDirectly(pkgPath, pkgModel, bakWorkPath);
        } else if (reqPkgId == dnPkgIdInt || reqPkgId == appPkgIdInt) {
            error = installDownloadDiffPackageForInstallWorkDirectly(pkgModel, pkgPath);
        }
        FileUtil.delFile(pkgPath);
        Map extMap = new HashMap();
        extMap.put("productName", productName);
        extMap.put("toBeSaveFilePath", pkgPath);
        extMap.put("workPath", workPath);
        extMap.put("bakWorkPath", bakWorkPath);
        extMap.put("workPkgId", workPkgId);
        extMap.put("bakPkgId", bakPkgId);
        extMap.put("appPkgId", appId);
        extMap.put("downloadId", downloadId);
        extMap.put("installToWorkDirectly", true);
        UBTLogUtil.logDevTrace("o_package_share_work_merge", extMap);
        return error;
    }

    /**
     * Work-direct counterpart of installDownloadDiffPackage: it merges against PackageDiffUtil's
     * default base, then deletes the diff file. An empty path or null model returns None.
     */
    private static PackageError installDownloadDiffPackageForInstallWorkDirectly(PackageModel pkgModel, String pkgPath) {
        if (StringUtil.emptyOrNull(pkgPath) || pkgModel == null) {
            return PackageError.None;
        }
        PackageError error = PackageDiffUtil.mergePatchFileForInstallWorkDirectly(pkgPath, pkgModel);
        FileUtil.delFile(pkgPath);
        return error;
    }

    /**
     * Shared-library packages are handed to PackageDynamicSoManager; saveDownloadedPackageV2
     * returns this error without writing the package database.
     */
    private static PackageError installDynamicSo(PackageModel pkgModel, String pkgPath) {
        return PackageDynamicSoManager.installDynamicSoFromDownload(pkgModel, pkgPath);
    }

    /**
     * Handed to PackageFlutterAndroidHotfixManager; this package type also skips signature
     * verification in verifyPackage.
     */
    private static PackageError installFlutterAndroidHotfix(PackageModel pkgModel, String pkgPath) {
        return PackageFlutterAndroidHotfixManager.installFlutterAndroidHotfixFromDownload(pkgModel, pkgPath);
    }

    /**
     * Goes through wrapInstallFullPackageWithPath so the ignore-bak and work-directly rules choose
     * between the bak-staging installer and the work-replacing installer.
     */
    private static PackageError installFullPackageWithPath(String pkgPath, PackageModel pkgModel, boolean changeToWorkDir) {
        return wrapInstallFullPackageWithPath(pkgPath, pkgModel, changeToWorkDir);
    }

    /**
     * Passes the downloaded file to the install provider and maps its integer result to a
     * PackageError. ret starts at 10, so a thrown exception, for example a missing file, maps to
     * Unknown. 0 and any unlisted code map to None, and codes 2 and 3 share one error.
     */
    private static PackageError installHotfix(PackageModel pkgModel, String filePath) {
        PackageError error;
        int ret = 10;
        PackageError error3 = PackageError.None;
        try {
            ret = PackageConfig.installProvider.installHotfix(pkgModel.productCode, new FileInputStream(filePath));
        } catch (Exception e) {
            e.printStackTrace();
        }
        switch (ret) {
            case -1:
                error = PackageError.Hotfix_Rollback_Patch_Fail;
                break;
            case 0:
            default:
                error = error3;
                break;
            case 1:
                error = PackageError.Hotfix_OS_Version;
                break;
            case 2:
            case 3:
                error = PackageError.Hotfix_Obtain_Patch_Fail;
                break;
            case 4:
                error = PackageError.Hotfix_Class_Resolve_Fail;
                break;
            case 5:
                error = PackageError.Hotfix_Class_Instantiation_Fail;
                break;
            case 6:
                error = PackageError.Hotfix_Entry_ClassInfo_File_Resolve_Fail;
                break;
            case 7:
                error = PackageError.Hotfix_Invalid_Patch_File;
                break;
            case 8:
                error = PackageError.Hotfix_Map_File_Empty;
                break;
            case 9:
                error = PackageError.Hotfix_Not_Complete;
                break;
            case 10:
                error = PackageError.Unknown;
                break;
        }
        // The patch file is removed even after a failure, so a retry needs a new download; the
        // metric is logged for every outcome.
        new File(filePath).delete();
        PackageLogUtil.logDownloadMetrics("o_h5_hotfix_install", 1.0d, pkgModel, error, null);
        return error;
    }

    /**
     * Locked on the class, so H5 product entries run one at a time. It installs the product and
     * then every shared H5 package, but only the product's own result is returned, so a failing
     * shared package does not change it. An empty name or null context returns false.
     */
    public static synchronized boolean installHybridPackagesForProduct(Context context, String productName) {
        boolean result = false;
        if (!StringUtil.emptyOrNull(productName) && context != null) {
            PackageLogUtil.xlgLog("[H5-Begin]进入业务:" + productName);
            result = installPackageForProduct(productName);
            Iterator<String> it = h5CommonPackageNames.iterator();
            while (it.hasNext()) {
                installPackageForProduct(it.next());
            }
            PackageLogUtil.xlgLog("[H5-End]进入业务:" + productName);
        }
        return result;
    }

    /**
     * Products on the shared-work configuration go to installPackageForProductV2. Otherwise a
     * staged bak copy is swapped in first. Only if the product still has no work directory is the
     * copy bundled in the app installed, and then its result replaces the bak result.
     */
    public static boolean installPackageForProduct(String productName) {
        if (PackageV3Config.shouldUseShareWorkForProudct(productName)) {
            return installPackageForProductV2(productName);
        }
        if (StringUtil.emptyOrNull(productName)) {
            return false;
        }
        boolean success = installProductFromBakDir(productName) == ePackageInstallState.Package_Install_Success;
        if (!PackageUtil.isExistWorkDirForProduct(productName)) {
            return installProductFromAppPackage(productName) == ePackageInstallState.Package_Install_Success;
        }
        return success;
    }

    /**
     * Picks the copy to install by comparing the package ids of the work, bak, downloaded and app
     * copies. An app copy newer than both work and bak is extracted first. For example, work 3,
     * bak 4 and app 5 puts app 5 into the work directory. Ignored products and empty names return
     * false without installing.
     */
    public static boolean installPackageForProductV2(String productName) {
        if (StringUtil.emptyOrNull(productName)) {
            return false;
        }
        if (ignoreInstallSet != null && ignoreInstallSet.contains(productName)) {
            return false;
        }
        PackageModel workPkg = PackageUtil.getInUsePackageIfo(productName);
        String workPkgId = "";
        if (workPkg != null) {
            workPkgId = workPkg.getPkgId();
        }
        PackageModel bakPkg = PackageUtil.getInBakPackageIfo(productName);
        String bakPkgId = "";
        if (bakPkg != null) {
            bakPkgId = bakPkg.getPkgId();
        }
        String downloadId = PackageUtil.inDownloadDirFullPkgIdForProduct(productName);
        String appId = PackageUtil.inApkFullPkgIdForProduct(productName);
        int workPkgIdInt = StringUtil.toInt(workPkgId);
        int bakPkgIdInt = StringUtil.toInt(bakPkgId);
        int dnPkgIdInt = StringUtil.toInt(downloadId);
        int appPkgIdInt = StringUtil.toInt(appId);
        boolean success = false;
        if (appPkgIdInt > workPkgIdInt && appPkgIdInt > bakPkgIdInt && installProductFromAppDirV2(productName) == ePackageInstallState.Package_Install_Success) {
            success = true;
            // Deleting the bak directory here keeps the bak step below from swapping an older
            // staged copy over the app copy just installed.
            FileUtil.deleteFolderAndFile(new File(PackageUtil.toBeRenamedBackPathForPackage(productName)));
        }
        // the bak dir is always tried, even after a successful install from the app
        if (installProductFromBakDirV2(productName) == ePackageInstallState.Package_Install_Success) {
            success = true;
        }
        // installFrom stays "bak" unless a fallback below runs. Each fallback overwrites success,
        // so the last one that ran decides the return value.
        String installFrom = "bak";
        // The fallbacks run only while no work directory exists: the downloaded full package
        // first, then the app copy. A work directory created by the download step skips the app
        // step.
        if (!PackageUtil.isExistWorkDirForProduct(productName) && dnPkgIdInt > 0) {
            success = installProductFromDownloaderDirV2(productName) == ePackageInstallState.Package_Install_Success;
            installFrom = "download";
        }
        if (!PackageUtil.isExistWorkDirForProduct(productName) && appPkgIdInt > 0) {
            success = installProductFromAppDirV2(productName) == ePackageInstallState.Package_Install_Success;
            installFrom = "app";
        }
        Map extInfo = new HashMap();
        extInfo.put("installFrom", installFrom);
        extInfo.put("isInstall", Boolean.valueOf(success));
        extInfo.put("productName", productName);
        extInfo.put("workPkgId", Integer.valueOf(workPkgIdInt));
        extInfo.put("bakPkgId", Integer.valueOf(bakPkgIdInt));
        extInfo.put("appPkgId", Integer.valueOf(appPkgIdInt));
        UBTLogUtil.logDevTrace("o_package_share_work_install", extInfo);
        return success;
    }

    /**
     * Locked on the class like the product installers. Online HTTP URLs need no local package and
     * report true at once. React Native URLs install the RN product with its shared packages, and
     * other URLs install the H5 product. A URL that yields no product name is logged and returns
     * false.
     */
    public static synchronized boolean installPackagesForURL(Context context, String url) {
        boolean result = false;
        if (!StringUtil.emptyOrNull(url)) {
            if (CtripURLUtil.isOnlineHTTPURL(url)) {
                result = true;
                PackageLogUtil.xlgLog(String.format("----进入直连业务模块:%s", url));
            } else {
                String productName = PackageUtil.getHybridModuleNameByURL(url);
                if (CtripURLUtil.isCRNURL(url)) {
                    result = installRNPackagesForProduct(context, productName);
                } else if (!StringUtil.emptyOrNull(productName)) {
                    result = installHybridPackagesForProduct(context, productName);
                } else {
                    PackageLogUtil.xlgLog("URL有错,不能解析出Hybrid业务模块名:" + url);
                }
            }
        }
        return result;
    }

    /**
     * Asynchronous variant: the callback always runs on the UI thread, once per call. Empty URLs
     * report false, and online HTTP URLs report true with the current in-use id without
     * installing. Everything else is handed to InstallDispatcherHolder.
     */
    public static void installPackagesForURLV2(Context ctx, String url, InstallPackageCallback installPackageCallback) {
        final long startTime = System.currentTimeMillis();
        // Wraps the caller's callback so that every report, including the early returns below, is
        // posted to the UI thread. A null callback makes the reports no-ops.
        final InstallPackageCallback callbackInner = new InstallPackageCallback() {
            @Override
            public void onInstallDone(final boolean success, final String curInstalledPkg) {
                if (installPackageCallback != null) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            installPackageCallback.onInstallDone(success, curInstalledPkg);
                        }
                    });
                }
            }
        };
        if (StringUtil.emptyOrNull(url)) {
            callbackInner.onInstallDone(false, null);
            return;
        }
        final String productName = PackageUtil.getHybridModuleNameByURL(url);
        // Read before dispatch only for the online-URL reply; the dispatched task reads the id
        // again itself.
        final String curInstalledPkg = PackageUtil.inUsePkgIdForProduct(productName);
        if (CtripURLUtil.isOnlineHTTPURL(url)) {
            callbackInner.onInstallDone(true, curInstalledPkg);
            PackageLogUtil.xlgLog(String.format("----进入直连业务模块:%s", url));
            return;
        }
        InstallDispatcherHolder.dispatch(new Runnable() {
            @Override
            public void run() {
                // Captured before installing so that a change of the in-use id can be detected
                // afterwards.
                String lastInstallPkg = PackageUtil.inUsePkgIdForProduct(productName);
                boolean result = true;
                if (CtripURLUtil.isCRNURL(url)) {
                    result = PackageInstallManager.installRNPackagesForProduct(ctx, productName);
                } else if (!StringUtil.emptyOrNull(productName)) {
                    result = PackageInstallManager.installHybridPackagesForProduct(ctx, productName);
                } else {
                    PackageLogUtil.xlgLog("URL有错,不能解析出Hybrid业务模块名:" + url);
                    result = false;
                }
                String curPkg = PackageUtil.inUsePkgIdForProduct(productName);
                // A false install still counts as success when the in-use id changed and is not
                // the "-pkgModelEmpty-" marker. For example, last "100" and now "101" gives true,
                // while an unchanged id or the marker keeps false.
                if (!result) {
                    result = !"-pkgModelEmpty-".equalsIgnoreCase(curPkg) && !StringUtil.equalsIgnoreCase(curPkg, lastInstallPkg);
                }
                // Measured from the original call, so the cost includes time spent queued on the
                // dispatcher.
                long cost = System.currentTimeMillis() - startTime;
                LogUtil.d("PackageInstallManager", "installPackagesForURLV2 cost:" + cost + "，async:" + PackageInstallManager.asyncInstall + ", install" + result);
                Map extMap = new HashMap();
                extMap.put("url", url);
                extMap.put("productName", productName);
                extMap.put("costTime", "" + cost);
                extMap.put("success", "" + result);
                extMap.put("lastInstallPkg", lastInstallPkg);
                extMap.put("curInstaledPkg", curPkg);
                UBTLogUtil.logMetric("o_pkg_install_status", cost, extMap);
                callbackInner.onInstallDone(result, curPkg);
            }
        });
    }

    /**
     * Class-locked. A restore sign code asks the provider to reset the bundle. Otherwise the
     * downloaded diff is merged with the bundle's original APK into a ".cz" file beside the
     * download, and that file is installed. A nonzero merge code gives Plugin_Merge, a failed
     * install Plugin_Install, and a missing original APK Unknown. A null model or product code
     * returns Unknown without deleting or logging.
     */
    private static synchronized PackageError installPlugin(PackageModel pkgModel, String filePath) {
        if (pkgModel != null) {
            if (pkgModel.productCode != null) {
                PackageError error = PackageError.None;
                LogUtil.d("install_plugin", "in model:" + pkgModel.productCode);
                if ("rst".equalsIgnoreCase(pkgModel.signCode)) {
                    boolean ret = PackageConfig.installProvider.installBundle(pkgModel.productCode, "to_be_reset_rst");
                    LogUtil.d("install_plugin", "model:" + pkgModel.productCode + "_ret=" + ret);
                    if (!ret) {
                        error = PackageError.Plugin_Install;
                    }
                } else {
                    LogUtil.e("BundleMerger", "installPlugin" + pkgModel.productCode);
                    String bundleOriginalApkPath = PackageConfig.installProvider.getBundleOriginalApkPath(pkgModel.productCode);
                    if (!StringUtil.emptyOrNull(bundleOriginalApkPath)) {
                        String mergedPath = filePath + ".cz";
                        int ret2 = PackageDiffUtil.mergeZipFile(FoundationContextHolder.context, bundleOriginalApkPath, filePath, mergedPath, pkgModel);
                        if (ret2 == 0) {
                            boolean ret3 = PackageConfig.installProvider.installBundle(pkgModel.productCode, mergedPath);
                            LogUtil.e("BundleMerger", "isInstallSuccess:" + ret3);
                            if (!ret3) {
                                error = PackageError.Plugin_Install;
                            }
                        } else {
                            error = PackageError.Plugin_Merge;
                            LogUtil.e("BundleMerger", "mergeRet:" + ret2);
                        }
                    } else {
                        LogUtil.e("BundleMerger", "Bundle" + pkgModel.productCode + " is null");
                        error = PackageError.Unknown;
                    }
                }
                // The downloaded file is deleted and a metric logged whatever the outcome of
                // either branch.
                new File(filePath).delete();
                PackageLogUtil.logDownloadMetrics("o_h5_bundle_install", 1.0d, pkgModel, error, null);
                return error;
            }
        }
        return PackageError.Unknown;
    }

    /**
     * Installs the copy bundled in the app by extracting assets into the work directory
     * (changeToWorkDir true), bypassing the wrap routing. toBeSavePath only matters after a
     * failure, when the installer deletes it if a download exists. Success requires a positive app
     * id and a None result.
     */
    private static ePackageInstallState installProductFromAppDirV2(String productName) {
        if (StringUtil.emptyOrNull(productName)) {
            return ePackageInstallState.Package_Not_Install;
        }
        ePackageInstallState installState = ePackageInstallState.Package_Not_Install;
        PackageModel model = new PackageModel();
        model.productName = productName;
        model.packageID = PackageUtil.inAppFullPkgIdForProduct(productName);
        // True when a downloaded full package id exists; the installer uses this to decide whether
        // to delete fullPath after a failure.
        model.isDownloadedFromServer = !StringUtil.emptyOrNull(PackageUtil.inDownloadDirFullPkgIdForProduct(productName));
        String toBeSavePath = PackageUtil.inDownloadDirFullPathForProduct(productName);
        if (StringUtil.toInt(model.packageID) > 0 && internalInstallFullPackageWithPath(toBeSavePath, model, true) == PackageError.None) {
            return ePackageInstallState.Package_Install_Success;
        }
        return installState;
    }

    /**
     * Tries the downloaded full package first when one exists (changeToWorkDir false), otherwise
     * the app assets. If that fails, it retries from the assets. For example, a present but
     * corrupt download gives an unzip error, and then the assets are extracted. A non-positive app
     * id returns Package_Not_Install without trying.
     */
    public static ePackageInstallState installProductFromAppPackage(String productName) {
        if (StringUtil.emptyOrNull(productName)) {
            return ePackageInstallState.Package_Not_Install;
        }
        ePackageInstallState installState = ePackageInstallState.Package_Not_Install;
        PackageModel model = new PackageModel();
        model.productName = productName;
        model.packageID = PackageUtil.inAppFullPkgIdForProduct(productName);
        model.isDownloadedFromServer = !StringUtil.emptyOrNull(PackageUtil.inDownloadDirFullPkgIdForProduct(productName));
        String toBeSavePath = PackageUtil.inDownloadDirFullPathForProduct(productName);
        if (StringUtil.toInt(model.packageID) > 0) {
            PackageError error = installFullPackageWithPath(toBeSavePath, model, !model.isDownloadedFromServer);
            if (error != PackageError.None) {
                error = installFullPackageWithPath(toBeSavePath, model, true);
            }
            if (error == PackageError.None) {
                return ePackageInstallState.Package_Install_Success;
            }
        }
        return installState;
    }

    /**
     * Promotes a staged bak copy to be the work directory by renaming. It holds the per-product
     * lock shared with the full installers, so a move cannot interleave with a swap. Returns
     * Not_Install when nothing is staged, Success after a swap, and Failed when a rename fails;
     * only the last two are logged.
     */
    private static ePackageInstallState installProductFromBakDir(String productName) {
        if (StringUtil.emptyOrNull(productName)) {
            return ePackageInstallState.Package_Not_Install;
        }
        synchronized (productName.intern()) {
            ePackageInstallState installState = ePackageInstallState.Package_Not_Install;
            PackageError error = PackageError.None;
            double logInstall_installTime = System.currentTimeMillis();
            String tmpPath = PackageUtil.toBeRenamedBackPathForPackage(productName);
            File tmpBakFile = new File(tmpPath);
            // isExistWorkBakDirForProduct decides whether the bak copy qualifies. A bak path that
            // exists but does not qualify is deleted in the else-branch below.
            if (PackageUtil.isExistWorkBakDirForProduct(productName)) {
                String workDirRootPath = PackageUtil.getWebappWorkDirByModule(productName).getAbsolutePath();
                String toBeRenamedPath = workDirRootPath + File.separator + productName;
                invokeInstallStart(productName, toBeRenamedPath, "fromInstallBak");
                File tmpFile = new File(toBeRenamedPath);
                // With an existing work directory the swap takes three steps: move work to
                // "<work>_mid", move bak to work, then delete _mid. A _mid left by an earlier run
                // is cleared first so the first rename has a free target.
                if (tmpFile.exists()) {
                    String tmpPath2 = toBeRenamedPath + "_mid";
                    File tmpFile2 = new File(tmpPath2);
                    if (tmpFile2.exists()) {
                        FileUtil.deleteFolderAndFile(tmpFile2);
                    }
                    if (tmpFile.renameTo(new File(tmpPath2))) {
                        if (tmpBakFile.renameTo(new File(toBeRenamedPath))) {
                            FileUtil.deleteFolderAndFile(tmpFile2);
                            installState = ePackageInstallState.Package_Install_Success;
                        } else {
                            FileUtil.deleteFolderAndFile(tmpFile);
                            new File(tmpPath2).renameTo(new File(toBeRenamedPath));
                            error = PackageError.PackageError_Hybrid_Rename_Full_Bak_Dir;
                        }
                    } else {
                        // The work directory could not be moved aside, so the bak copy stays
                        // staged for a later attempt.
                        error = PackageError.PackageError_Hybrid_Delete_Mid_Dir;
                    }
                } else if (tmpBakFile.renameTo(tmpFile)) {
                    installState = ePackageInstallState.Package_Install_Success;
                } else {
                    error = PackageError.PackageError_Hybrid_Rename_Full_Bak_Dir;
                }
            } else if (tmpBakFile.exists()) {
                FileUtil.deleteFolderAndFile(tmpBakFile);
            }
            if (error != PackageError.None) {
                installState = ePackageInstallState.Package_Install_Failed;
            }
            // Not_Install is not logged, so calls with nothing staged stay quiet.
            if (installState != ePackageInstallState.Package_Not_Install) {
                PackageInstallResult ret = new PackageInstallResult();
                ret.installFrom = "InBakDir";
                ret.pkgInstallRet = installState;
                ret.productName = productName;
                ret.installTo = "workDir";
                ret.installTime = (System.currentTimeMillis() - logInstall_installTime) / 1000.0d;
                logInstallResult(ret, error, getInstallFromBakDirExtraLog(productName));
            }
            if (installState == ePackageInstallState.Package_Install_Success) {
                // Callbacks hear "fromBakDir" only after a successful swap.
                invokeInstallDone(productName, "", "fromBakDir");
            }
            return installState;
        }
    }

    /**
     * The V2 path uses the same rename swap and the same per-product lock.
     */
    private static ePackageInstallState installProductFromBakDirV2(String productName) {
        return installProductFromBakDir(productName);
    }

    /**
     * Installs the downloaded full package through the bak-staging installer and carries the
     * download's build id into the written package info. The id must be positive, so it is
     * non-empty, isDownloadedFromServer is true, and changeToWorkDir is always false here.
     */
    private static ePackageInstallState installProductFromDownloaderDirV2(String productName) {
        if (StringUtil.emptyOrNull(productName)) {
            return ePackageInstallState.Package_Not_Install;
        }
        ePackageInstallState installState = ePackageInstallState.Package_Not_Install;
        PackageModel model = new PackageModel();
        model.productName = productName;
        model.packageID = PackageUtil.inDownloadDirFullPkgIdForProduct(productName);
        model.isDownloadedFromServer = !StringUtil.emptyOrNull(PackageUtil.inDownloadDirFullPkgIdForProduct(productName));
        String toBeSavePath = PackageUtil.inDownloadDirFullPathForProduct(productName);
        model.setBuildId(PackageUtil.inDownloadDirFullBuildIdForProduct(productName));
        if (StringUtil.toInt(model.packageID) > 0 && internalInstallFullPackageWithPath(toBeSavePath, model, !model.isDownloadedFromServer) == PackageError.None) {
            return ePackageInstallState.Package_Install_Success;
        }
        return installState;
    }

    /**
     * Like installHotfix but for the provider's second hotfix API, whose failures are the negative
     * codes -1 to -13. If the provider throws, error2 becomes Unknown and ret stays 10, which
     * falls to default and yields Unknown. Otherwise default yields None. The file is deleted and
     * a metric logged for every outcome.
     */
    private static PackageError installQigsawHotfix(PackageModel pkgModel, String filePath) {
        PackageError error;
        int ret = 10;
        PackageError error2 = PackageError.None;
        try {
            ret = PackageConfig.installProvider.installHotfixV2(pkgModel.productCode, new FileInputStream(filePath));
        } catch (Exception e) {
            e.printStackTrace();
            error2 = PackageError.Unknown;
        }
        switch (ret) {
            case -13:
                error = PackageError.QigsawHotfix_MD5_Check_Failed;
                break;
            case -12:
                error = PackageError.QigsawHotfix_Signature_Verification_Failed;
                break;
            case -11:
                error = PackageError.QigsawHotfix_Apk_File_Illegal;
                break;
            case -10:
                error = PackageError.QigsawHotfix_Copy_Apk_File_Failed;
                break;
            case -9:
                error = PackageError.QigsawHotfix_Obtain_SplitInfo_Failed;
                break;
            case -8:
                error = PackageError.QigsawHotfix_Obtain_Split_Details_Failed;
                break;
            case -7:
                error = PackageError.QigsawHotfix_Parse_SplitInfo_Contents_Failed;
                break;
            case -6:
                error = PackageError.QigsawHotfix_Patch_Items_Not_Exist;
                break;
            case -5:
                error = PackageError.QigsawHotfix_UnZip_Results_Invalid;
                break;
            case -4:
                error = PackageError.QigsawHotfix_Patch_UnZip_Dir_Generate_Failed;
                break;
            case -3:
                error = PackageError.QigsawHotfix_Copy_Patch_To_Work_Dir_Failed;
                break;
            case -2:
                error = PackageError.QigsawHotfix_Work_Dir_Generate_Failed;
                break;
            case -1:
                error = PackageError.QigsawHotfix_Illegal_Input;
                break;
            default:
                error = error2;
                break;
        }
        new File(filePath).delete();
        PackageLogUtil.logDownloadMetrics("o_h5_hotfix_install", 1.0d, pkgModel, error, null);
        return error;
    }

    /**
     * Class-locked. Outside sdcard test mode, it installs the RN product and every shared RN
     * package, returning only the product's own result; an empty name or null context gives false.
     * In sdcard test mode nothing is installed and true is returned.
     */
    private static synchronized boolean installRNPackagesForProduct(Context context, String productName) {
        // packages are loaded from sdcard instead when the test switch is on outside production
        if (Env.isProductEnv() && !LogUtil.xlgEnabled()
                || !FoundationContextHolder.context.getSharedPreferences("test_rn_sdcard", Context.MODE_PRIVATE).getBoolean("rn_from_sdcard", false)) {
            if (!StringUtil.emptyOrNull(productName) && context != null) {
                PackageLogUtil.xlgLog("[CRN-Begin]进入业务:" + productName);
                boolean result = installPackageForProduct(productName);
                Iterator<String> it = rnCommonPackageNames.iterator();
                while (it.hasNext()) {
                    installPackageForProduct(it.next());
                }
                PackageLogUtil.xlgLog("[CRN-End]进入业务:" + productName);
                return result;
            }
            return false;
        }
        return true;
    }

    /**
     * Full-package installer that always replaces the work directory. From assets
     * (changeToWorkDir) it cleans the work root and extracts the app's 7z package. From a download
     * it unzips into a temp directory, deletes any bak and work copies, and renames the unzipped
     * product folder into the work path. It runs under the per-product lock, logs the result,
     * notifies callbacks on success, and deletes the download after a failure.
     */
    private static PackageError internalInstallFullPackageToWorkWithPath(String fullPath, PackageModel pkgModel, boolean changeToWorkDir) {
        String installDoneFrom;
        if (pkgModel == null || TextUtils.isEmpty(pkgModel.productName)) {
            return PackageError.Unknown;
        }
        double logInstall_installTime = System.currentTimeMillis();
        synchronized (pkgModel.productName.intern()) {
            PackageInstallResult ret = new PackageInstallResult();
            PackageError error = PackageError.None;
            String tmpUnzipDir = PackageUtil.toBeSavedFullTmpPathForPackage(pkgModel.productName);
            // Leftovers from a previous attempt are removed so that the unzip starts from an empty
            // temp directory.
            if (new File(tmpUnzipDir).exists()) {
                FileUtil.delFile(tmpUnzipDir);
            }
            Map installFromLog = new HashMap();
            String zipRootPath = "";
            if (changeToWorkDir) {
                String tmpFilePath = PackageUtil.packagePathInApkAssetsDir(pkgModel);
                String workDirRootPath = PackageUtil.getWebappWorkDirByModule(pkgModel.productName).getAbsolutePath();
                // The work root is cleaned before extraction so files from an older copy do not
                // survive alongside the new one.
                PackageUtil.cleanWebappWorkDir(pkgModel.productName);
                boolean result = Un7zUtil.extractAssets(FoundationContextHolder.context, tmpFilePath, workDirRootPath);
                LogUtil.d("PackageInstallManager", "Package： install from APK =" + tmpFilePath + ", to:" + pkgModel.productName + ", un-7z ret=" + result);
                if (!result) {
                    error = PackageError.Hybrid_Unzip_Asset_File;
                } else {
                    // Package info is written into the product folder only after a successful
                    // extraction; a failure leaves Hybrid_Unzip_Asset_File.
                    PackageUtil.writePackageInfo(pkgModel, workDirRootPath + File.separator + pkgModel.productName);
                }
                ret.installTo = "workDir";
                installDoneFrom = "fromInApp";
            } else {
                if (PackageDiffUtil.unzipFile(fullPath, tmpUnzipDir, pkgModel.productName, true)) {
                    final String finalInstallPath = PackageUtil.getHybridModuleDirectoryPath(pkgModel.productName);
                    final String installBakPath = PackageUtil.toBeRenamedBackPathForPackage(pkgModel.productName);
                    // Stale bak copies are removed so that a later bak swap cannot put an older
                    // package over this one.
                    if (new File(installBakPath).exists()) {
                        FileUtil.deleteFolderAndFile(new File(installBakPath));
                    }
                    // Released by the UI-thread task. Awaiting it also makes the fields written by
                    // moveRunnable visible to the installing thread.
                    final CountDownLatch latch = new CountDownLatch(1);
                    final FullPackageInstallResult fullPackageInstallResult = new FullPackageInstallResult();
                    fullPackageInstallResult.installPath = finalInstallPath;
                    fullPackageInstallResult.installDesc = "";
                    fullPackageInstallResult.installFrom = "";
                    PackageLogUtil.xlgLog(String.format("全量包切换至至主线程执行move操作：%s-%s", pkgModel.productName, pkgModel.packageID));
                    final PackageModel packageModel = pkgModel;
                    final String unzipDir = tmpUnzipDir;
                    final PackageInstallResult packageInstallResult = ret;
                    // Performs the delete-and-rename. It checks the bak and work paths again
                    // because it may run later on the UI thread.
                    final Runnable moveRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if (new File(installBakPath).exists()) {
                                FileUtil.deleteFolderAndFile(new File(installBakPath));
                            }
                            if (new File(finalInstallPath).exists()) {
                                FileUtil.deleteFolderAndFile(new File(finalInstallPath));
                            }
                            FullPackageInstallResult result = fullPackageInstallResult;
                            result.installPath = finalInstallPath;
                            packageInstallResult.installTo = "workDir";
                            result.installFrom = "fromDownloadToWorkDir";
                            String sourcePath = unzipDir + File.separator + packageModel.productName;
                            // File.renameTo is a move, not a copy, and can fail, for example
                            // across filesystems. Its result becomes installResult.
                            boolean renameResult = new File(sourcePath).renameTo(new File(fullPackageInstallResult.installPath));
                            fullPackageInstallResult.installResult = renameResult;
                            Object[] objArr = new Object[3];
                            objArr[0] = packageModel.productName;
                            objArr[1] = packageModel.packageID;
                            objArr[2] = Boolean.valueOf(renameResult);
                            PackageLogUtil.xlgLog(String.format("全量包切换至至主线程执行move操作 执行完毕：%s-%s-%s", objArr));
                        }
                    };
                    // for synchronous installs off the main thread, the move runs on the UI thread and is awaited
                    if (asyncInstall || ThreadUtils.isMainThread()) {
                        moveRunnable.run();
                    } else {
                        // If posting or awaiting throws, for example on interrupt, the move counts
                        // as failed with an exception and the message goes to extErrorMsg.
                        try {
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    moveRunnable.run();
                                    latch.countDown();
                                }
                            });
                            latch.await();
                        } catch (Exception e) {
                            PackageLogUtil.xlgLog(String.format("全量包切换至至主线程执行move操作：%s-%s", pkgModel.productName, pkgModel.packageID));
                            fullPackageInstallResult.installResult = false;
                            fullPackageInstallResult.hasException = true;
                            ret.extErrorMsg = e.getMessage();
                        }
                    }
                    // An exception takes precedence over a failed rename. Only a successful move
                    // writes package info and removes the temp directory.
                    if (fullPackageInstallResult.hasException) {
                        error = PackageError.PackageError_Hybrid_Rename_Full_Bak_Dir_Thread;
                    } else if (fullPackageInstallResult.installResult) {
                        PackageUtil.writePackageInfo(pkgModel, fullPackageInstallResult.installPath);
                        FileUtil.deleteFolderAndFile(new File(tmpUnzipDir));
                    } else {
                        error = PackageError.PackageError_Hybrid_Rename_Full_Bak_Dir;
                    }
                    installFromLog.put("fullPkgInstall_installFrom", fullPackageInstallResult.installFrom);
                    installFromLog.put("fullPkgInstall_installDesc", fullPackageInstallResult.installDesc);
                    installFromLog.put("fullPkgInstall_hasException", Boolean.valueOf(fullPackageInstallResult.hasException));
                    installFromLog.put("fullPkgInstall_installResult", Boolean.valueOf(fullPackageInstallResult.installResult));
                } else {
                    error = PackageError.PackageError_Hybrid_Unzip_Full_Pkg;
                }
                installDoneFrom = "";
            }
            // "InApp" for asset extraction and "InFullDownload" for an unzipped download, used as
            // the log's installFrom.
            ret.installFrom = changeToWorkDir ? "InApp" : "InFullDownload";
            ret.installPkgId = pkgModel.packageID;
            ret.productName = pkgModel.productName;
            ret.installTime = (System.currentTimeMillis() - logInstall_installTime) / 1000.0d;
            ret.pkgInstallRet = error == PackageError.None ? ePackageInstallState.Package_Install_Success : ePackageInstallState.Package_Install_Failed;
            logInstallResult(ret, error, installFromLog);
            if (error == PackageError.None) {
                invokeInstallDone(pkgModel.productName, zipRootPath, installDoneFrom);
            }
            // A failed install removes the downloaded package so that a broken file is not reused.
            // Asset installs with no download keep their path.
            if (error != PackageError.None && pkgModel.isDownloadedFromServer) {
                LogUtil.e("Package install need delete:【%@】", fullPath);
                FileUtil.delDir(fullPath);
            }
            return error;
        }
    }

    /**
     * Bak-staging full-package installer. Asset installs behave as in the work variant. A download
     * whose work directory already exists is renamed into the bak path, where
     * installProductFromBakDir later swaps it in. Only when no work directory exists does it go
     * straight to the work path; installTo and installDesc record which happened.
     */
    private static PackageError internalInstallFullPackageWithPath(String fullPath, PackageModel pkgModel, boolean changeToWorkDir) {
        String installDoneFrom;
        if (pkgModel == null || TextUtils.isEmpty(pkgModel.productName)) {
            return PackageError.Unknown;
        }
        double logInstall_installTime = System.currentTimeMillis();
        synchronized (pkgModel.productName.intern()) {
            PackageInstallResult ret = new PackageInstallResult();
            PackageError error = PackageError.None;
            String tmpUnzipDir = PackageUtil.toBeSavedFullTmpPathForPackage(pkgModel.productName);
            if (new File(tmpUnzipDir).exists()) {
                FileUtil.delFile(tmpUnzipDir);
            }
            Map installFromLog = new HashMap();
            String zipRootPath = "";
            if (changeToWorkDir) {
                String tmpFilePath = PackageUtil.packagePathInApkAssetsDir(pkgModel);
                String workDirRootPath = PackageUtil.getWebappWorkDirByModule(pkgModel.productName).getAbsolutePath();
                PackageUtil.cleanWebappWorkDir(pkgModel.productName);
                boolean result = Un7zUtil.extractAssets(FoundationContextHolder.context, tmpFilePath, workDirRootPath);
                LogUtil.d("PackageInstallManager", "Package： install from APK =" + tmpFilePath + ", to:" + pkgModel.productName + ", un-7z ret=" + result);
                if (!result) {
                    error = PackageError.Hybrid_Unzip_Asset_File;
                } else {
                    PackageUtil.writePackageInfo(pkgModel, workDirRootPath + File.separator + pkgModel.productName);
                }
                ret.installTo = "workDir";
                installDoneFrom = "fromInApp";
            } else {
                if (PackageDiffUtil.unzipFile(fullPath, tmpUnzipDir, pkgModel.productName, true)) {
                    final String tmpPath = PackageUtil.getHybridModuleDirectoryPath(pkgModel.productName);
                    final String installBakPath = PackageUtil.toBeRenamedBackPathForPackage(pkgModel.productName);
                    // Any earlier bak copy is removed first so that the rename into bak has a free
                    // target.
                    if (new File(installBakPath).exists()) {
                        FileUtil.deleteFolderAndFile(new File(installBakPath));
                    }
                    final CountDownLatch latch = new CountDownLatch(1);
                    final FullPackageInstallResult fullPackageInstallResult = new FullPackageInstallResult();
                    fullPackageInstallResult.installPath = tmpPath;
                    fullPackageInstallResult.installDesc = "";
                    fullPackageInstallResult.installFrom = "";
                    PackageLogUtil.xlgLog(String.format("全量包切换至至主线程执行move操作：%s-%s", pkgModel.productName, pkgModel.packageID));
                    final PackageModel packageModel = pkgModel;
                    final String unzipDir = tmpUnzipDir;
                    final PackageInstallResult packageInstallResult = ret;
                    final Runnable moveRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // an existing work dir stays in use; the new package goes to the bak dir
                            if (new File(fullPackageInstallResult.installPath).exists()) {
                                FullPackageInstallResult result = fullPackageInstallResult;
                                // installDesc keeps the work path that the staged copy will later
                                // replace.
                                result.installPath = installBakPath;
                                packageInstallResult.installTo = "bakDir";
                                result.installFrom = "fromDownloadToBakDir";
                                result.installDesc = tmpPath;
                            } else {
                                packageInstallResult.installTo = "workDir";
                                fullPackageInstallResult.installFrom = "fromDownloadToWorkDir";
                            }
                            String sourcePath = unzipDir + File.separator + packageModel.productName;
                            boolean renameResult = new File(sourcePath).renameTo(new File(fullPackageInstallResult.installPath));
                            fullPackageInstallResult.installResult = renameResult;
                            Object[] objArr = new Object[3];
                            objArr[0] = packageModel.productName;
                            objArr[1] = packageModel.packageID;
                            objArr[2] = Boolean.valueOf(renameResult);
                            PackageLogUtil.xlgLog(String.format("全量包切换至至主线程执行move操作 执行完毕：%s-%s-%s", objArr));
                        }
                    };
                    // for synchronous installs off the main thread, the move runs on the UI thread and is awaited
                    if (asyncInstall || ThreadUtils.isMainThread()) {
                        moveRunnable.run();
                    } else {
                        try {
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    moveRunnable.run();
                                    latch.countDown();
                                }
                            });
                            latch.await();
                        } catch (Exception e) {
                            PackageLogUtil.xlgLog(String.format("全量包切换至至主线程执行move操作：%s-%s", pkgModel.productName, pkgModel.packageID));
                            fullPackageInstallResult.installResult = false;
                            fullPackageInstallResult.hasException = true;
                            ret.extErrorMsg = e.getMessage();
                        }
                    }
                    if (fullPackageInstallResult.hasException) {
                        error = PackageError.PackageError_Hybrid_Rename_Full_Bak_Dir_Thread;
                    } else if (fullPackageInstallResult.installResult) {
                        // Package info goes wherever the copy landed, bak or work, so a staged
                        // copy carries its id for later comparisons such as those in
                        // installPackageForProductV2.
                        PackageUtil.writePackageInfo(pkgModel, fullPackageInstallResult.installPath);
                        FileUtil.deleteFolderAndFile(new File(tmpUnzipDir));
                    } else {
                        error = PackageError.PackageError_Hybrid_Rename_Full_Bak_Dir;
                    }
                    installFromLog.put("fullPkgInstall_installFrom", fullPackageInstallResult.installFrom);
                    installFromLog.put("fullPkgInstall_installDesc", fullPackageInstallResult.installDesc);
                    installFromLog.put("fullPkgInstall_hasException", Boolean.valueOf(fullPackageInstallResult.hasException));
                    installFromLog.put("fullPkgInstall_installResult", Boolean.valueOf(fullPackageInstallResult.installResult));
                } else {
                    error = PackageError.PackageError_Hybrid_Unzip_Full_Pkg;
                }
                installDoneFrom = "";
            }
            ret.installFrom = changeToWorkDir ? "InApp" : "InFullDownload";
            ret.installPkgId = pkgModel.packageID;
            ret.productName = pkgModel.productName;
            ret.installTime = (System.currentTimeMillis() - logInstall_installTime) / 1000.0d;
            ret.pkgInstallRet = error == PackageError.None ? ePackageInstallState.Package_Install_Success : ePackageInstallState.Package_Install_Failed;
            logInstallResult(ret, error, installFromLog);
            if (error == PackageError.None) {
                invokeInstallDone(pkgModel.productName, zipRootPath, installDoneFrom);
            }
            // As in the work variant, a failed download install deletes the saved package.
            if (error != PackageError.None && pkgModel.isDownloadedFromServer) {
                LogUtil.e("Package install need delete:【%@】", fullPath);
                FileUtil.delDir(fullPath);
            }
            return error;
        }
    }

    /**
     * Reads the whitelist and the enable flag that gate the notification below. A missing config
     * or JSON leaves the flag false, so all callbacks fire. For example, enable true with
     * whiteList ["a"] notifies only for product "a".
     */
    public static void invokeInstallDone(String productName, String zipRootPath, String from) {
        List list = new ArrayList();
        CtripMobileConfigManager.CtripMobileConfigModel configModel = CtripMobileConfigManager.getMobileConfigModelByCategory("HermesAutoCompileConfig");
        boolean hermesEnabled = false;
        if (configModel != null) {
            JSONObject configJson = configModel.configJSON();
            if (configJson != null) {
                JSONArray whiteArray = configJson.optJSONArray("whiteList");
                if (whiteArray != null && whiteArray.length() > 0) {
                    for (int i = 0; i < whiteArray.length(); i++) {
                        list.add(whiteArray.optString(i));
                    }
                }
                hermesEnabled = configJson.optBoolean("enable");
            }
        }
        // when enabled, only white-listed products notify the callbacks
        if (!hermesEnabled || list.contains(productName)) {
            for (OnPackageInstallCallback callback : packageInstallCallbackList) {
                callback.installNewPackagedDone(productName, zipRootPath, from);
            }
        }
    }

    /**
     * Notifies every callback with no config gate.
     */
    public static void invokeInstallDoneV2(String productName, String zipRootPath, String from) {
        for (OnPackageInstallCallback callback : packageInstallCallbackList) {
            callback.installNewPackagedDone(productName, zipRootPath, from);
        }
    }

    /**
     * Sent before a bak swap or a downloaded full or diff install begins. zipRootPath is the
     * target folder or empty.
     */
    static void invokeInstallStart(String productName, String zipRootPath, String from) {
        for (OnPackageInstallCallback callback : packageInstallCallbackList) {
            callback.installNewPackagesStart(productName, zipRootPath, from);
        }
    }

    /**
     * True for any name in either shared list, H5 or RN.
     */
    public static boolean isCommonPackageForProductName(String productName) {
        return h5CommonPackageNames.contains(productName) || rnCommonPackageNames.contains(productName);
    }

    /**
     * Hotfixes are recognized by a product code that starts with "hf"; a null model or code is not
     * a hotfix.
     */
    private static boolean isPkgTypeHotfix(PackageModel pkgModel) {
        return pkgModel != null && pkgModel.productCode != null && pkgModel.productCode.startsWith("hf");
    }

    /**
     * Public form that logs without extra fields.
     */
    public static void logInstallResult(PackageInstallResult ret, PackageError errorType) {
        logInstallResult(ret, errorType, null);
    }

    public static void removePackageDownloadFinishCallback(OnPackageDownloadFinishCallback callback) {
        packageDownloadFinishCallbacks.remove(callback);
    }

    public static void removePackageInstallCallbackList(OnPackageInstallCallback packageInstallCallback) {
        packageInstallCallbackList.remove(packageInstallCallback);
    }

    /**
     * Saves a download, verifies it and installs it according to packageType. Except for shared
     * libraries, the model is then written to the package database when error is None or the type
     * installs directly (hotfix, bundle, second-API hotfix), so those are recorded even when their
     * install fails. A save failure deletes the partial file and returns Save_Download_File; a
     * database failure turns the result into Save_H5_History_Db.
     */
    public static PackageError saveDownloadedPackageV2(PackageModel model, Response response) {
        PackageError error = PackageError.None;
        if (model == null || response == null) {
            return PackageError.Unknown;
        }
        String toBeSavePath = PackageUtil.toBeSavedDownloadPathForPackageV2(model);
        // A full package (increFlag 0) first removes older full packages of the product from the
        // download area.
        if (model.increFlag == 0) {
            PackageUtil.cleanOldVersionFullPackage(model.productName);
        }
        // Bundle downloads get a "_fullTmp_" suffix, and installPlugin names its merged ".cz" file
        // after this path.
        if ("Bundle".equalsIgnoreCase(model.packageType)) {
            toBeSavePath = toBeSavePath + "_fullTmp_";
        }
        boolean installDirectly = false;
        if (saveResponseBytes(response, toBeSavePath)) {
            error = verifyPackage(model, toBeSavePath);
            // A signature failure deletes the file, which verifyPackage may already have done, and
            // skips every install.
            if (error != PackageError.None) {
                FileUtil.deleteFolderAndFile(new File(toBeSavePath));
            } else if (isPkgTypeHotfix(model)) {
                error = installHotfix(model, toBeSavePath);
                installDirectly = true;
            } else if ("Bundle".equalsIgnoreCase(model.packageType)) {
                LogUtil.d("PackageInstallManager", "pkgType_Plugin");
                error = installPlugin(model, toBeSavePath);
                installDirectly = true;
            } else if ("Hybrid".equalsIgnoreCase(model.packageType) || "ReactNative".equalsIgnoreCase(model.packageType) || "MiniApp".equalsIgnoreCase(model.packageType) || "CustomPublish".equalsIgnoreCase(model.packageType)) {
                // Within these types, a product code with the second-API hotfix prefix goes to
                // installQigsawHotfix instead.
                if (StringUtil.emptyOrNull(model.productCode) || !model.productCode.startsWith("QigsawHotfix")) {
                    // Marks the model as downloaded so that a failed full install deletes the
                    // saved file.
                    model.isDownloadedFromServer = true;
                    // increFlag 1 marks a diff. Any other value takes the full-package route with
                    // changeToWorkDir false, which stages in bak when a work directory exists.
                    if (model.increFlag == 1) {
                        invokeInstallStart(model.productName, "", "downloadDiff");
                        error = wrapInstallDownloadDiffPackageWithInstallWorkDirectly(model, toBeSavePath);
                    } else {
                        invokeInstallStart(model.productName, "", "downloadFull");
                        error = installFullPackageWithPath(toBeSavePath, model, false);
                    }
                    // Finish callbacks run only on success. Null entries are skipped, and callback
                    // exceptions are logged without changing error.
                    if (error == PackageError.None) {
                        try {
                            Iterator<OnPackageDownloadFinishCallback> it = packageDownloadFinishCallbacks.iterator();
                            while (it.hasNext()) {
                                OnPackageDownloadFinishCallback callback = it.next();
                                if (callback != null) {
                                    callback.onPackageDownloadFinish(model.productName);
                                }
                            }
                        } catch (Exception e) {
                            LogUtil.e("error when notification download finish callback");
                        }
                    }
                    // A successful CustomPublish install also posts an event that carries
                    // productCode under the key "productName".
                    if ("CustomPublish".equalsIgnoreCase(model.packageType) && error == PackageError.None) {
                        try {
                            JSONObject customObj = new JSONObject();
                            customObj.put("productName", model.productCode);
                            CtripEventCenter.getInstance().sendMessage("CUSTOM_PKG_DOWNLOAD_SUCCESS_NOTIFICATION", customObj);
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                } else {
                    LogUtil.d("PackageInstallManager", "QigsawHotfix");
                    error = installQigsawHotfix(model, toBeSavePath);
                    installDirectly = true;
                }
            } else if ("FlutterAndroidHotfix".equalsIgnoreCase(model.packageType)) {
                LogUtil.d("PackageInstallManager", "pkgType_FlutterAndroidHotfix");
                error = installFlutterAndroidHotfix(model, toBeSavePath);
            } else if ("So".equalsIgnoreCase(model.packageType)) {
                LogUtil.d("PackageInstallManager", "pkgType_DynamicSo");
                error = installDynamicSo(model, toBeSavePath);
            }
        } else {
            error = PackageError.Save_Download_File;
            FileUtil.deleteFolderAndFile(new File(toBeSavePath));
        }
        // Shared-library packages return before the database step and the summary log.
        if ("So".equalsIgnoreCase(model.packageType)) {
            return error;
        }
        // Unrecognized package types fall through with error None, so they are still recorded.
        if ((error == PackageError.None || installDirectly) && !PackageDBUtil.saveDownloadedHybridPackageModel(model)) {
            error = PackageError.Save_H5_History_Db;
        }
        PackageLogUtil.xlgLog("####下载安装V2【" + model.productName + "】,PkgID=" + model.packageID + ", URL=" + model.pkgURL + ", ret=" + error);
        return error;
    }

    /**
     * Streams the response body into filePath through Okio, creating the parent directory when
     * absent and replacing a plain file of the same name. Only one directory level is created, so
     * a missing grandparent makes mkdir fail and the write throw. Any exception logs a metric and
     * returns false. A null response or empty path returns false at once.
     */
    public static boolean saveResponseBytes(Response response, String filePath) {
        boolean result = false;
        if (response == null || StringUtil.emptyOrNull(filePath)) {
            return false;
        }
        try {
            File toBeSaveFile = new File(filePath);
            String toBeSaveDir = toBeSaveFile.getParent();
            if (!StringUtil.emptyOrNull(toBeSaveDir)) {
                File toBeSaveDirFile = new File(toBeSaveDir);
                if (!toBeSaveDirFile.exists()) {
                    toBeSaveDirFile.mkdir();
                }
                if (!toBeSaveDirFile.isDirectory()) {
                    toBeSaveDirFile.delete();
                    toBeSaveDirFile.mkdir();
                }
            }
            BufferedSink sink = Okio.buffer(Okio.sink(toBeSaveFile));
            sink.writeAll(response.body().source());
            sink.close();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            HashMap extMap = new HashMap();
            extMap.put("file", filePath);
            extMap.put("error", e.getLocalizedMessage());
            UBTLogUtil.logMetric("o_save_file_failed", 1, extMap);
        }
        return result;
    }

    /**
     * Realigns the last download record with the package bundled in the app. If the database's
     * latest id differs from the app id, the record is rewritten with the app id and an empty URL.
     * Returns early when the name or app id is empty or no record exists.
     */
    public static void updateDownloadHistory(String productName) {
        if (StringUtil.isEmpty(productName)) {
            return;
        }
        String inAppFullPkgId = PackageUtil.inAppFullPkgIdForProduct(productName);
        if (StringUtil.isEmpty(inAppFullPkgId)) {
            return;
        }
        PackageModel lastModel = PackageDBUtil.getLastDownloadPackageModelForProduct(productName);
        if (lastModel == null) {
            return;
        }
        String latestPkgId = lastModel.getPkgId();
        String latestPkgURL = lastModel.pkgURL;
        boolean result = true;
        if (!inAppFullPkgId.equals(latestPkgId)) {
            lastModel.setPkgId(inAppFullPkgId);
            lastModel.pkgURL = "";
            result = PackageDBUtil.saveDownloadedHybridPackageModel(lastModel);
        }
        // The cached response for the product is dropped whether or not the record was rewritten.
        PackageManager.removeCachedResponseForProduct(productName);
        Map extInfo = new HashMap();
        extInfo.put("result", Boolean.valueOf(result));
        extInfo.put("latestPkgId", latestPkgId);
        extInfo.put("latestPkgURL", latestPkgURL);
        extInfo.put("inFullPkgId", inAppFullPkgId);
        UBTLogUtil.logMetric("o_crn_update_inappfull_download_history", 0, extInfo);
    }

    /**
     * Records the model only when a saved path is given.
     */
    private static void updateDownloadPackageStatus(PackageModel pkgModel, String savedFullPath) {
        if (pkgModel != null && !StringUtil.emptyOrNull(savedFullPath)) {
            PackageDBUtil.saveDownloadedHybridPackageModel(pkgModel);
        }
    }

    /**
     * Checks the download's SHA-256 RSA signature against the general public key, with signCode as
     * the signature. FlutterAndroidHotfix packages and restore Bundles that are not hotfixes skip
     * the check; a null model or code is Unknown. A failed or throwing check deletes the file,
     * traces the delete result and the exception's stack, and returns Check_Signature.
     */
    private static PackageError verifyPackage(PackageModel pkgModel, String filePath) {
        if (pkgModel == null || pkgModel.productCode == null) {
            return PackageError.Unknown;
        }
        if (StringUtil.equalsIgnoreCase(pkgModel.packageType, "FlutterAndroidHotfix")) {
            return PackageError.None;
        }
        PackageError error = PackageError.None;
        if (kRestoreFlag.equalsIgnoreCase(pkgModel.signCode) && "Bundle".equalsIgnoreCase(pkgModel.packageType) && !isPkgTypeHotfix(pkgModel)) {
            return error;
        }
        boolean verified = false;
        String detailFailReason = "";
        try {
            verified = RSAUtil.RSAVerifyBySHA256(new File(filePath), RSAUtil.getGeneralPubKey(), pkgModel.signCode);
        } catch (Exception e) {
            e.printStackTrace();
            detailFailReason = getStackTraceString(e.getStackTrace());
        }
        if (!verified) {
            boolean delResult = new File(filePath).delete();
            error = PackageError.Check_Signature;
            Map extInfo = new HashMap();
            extInfo.put("verifiedFailDelete", delResult ? "1" : "0");
            extInfo.put("model_signCode", pkgModel.signCode);
            extInfo.put("detailFailReason", detailFailReason);
            UBTLogUtil.logDevTrace("pkg_check_signature_fail", extInfo);
        }
        return error;
    }

    /**
     * Products on shared work with merge enabled use the id-matching merge. Others merge against
     * the default base and then promote bak when no work directory exists.
     */
    private static PackageError wrapInstallDownloadDiffPackage(PackageModel pkgModel, String pkgPath) {
        if (PackageV3Config.shouldUseShareWorkForProudct(pkgModel.productName) && PackageV3Config.enableShareWorkMerge(pkgModel.productName)) {
            return installDownloadDiffPackageCombineWork(pkgModel, pkgPath);
        }
        return installDownloadDiffPackage(pkgModel, pkgPath);
    }

    /**
     * Chooses where a downloaded diff is applied. Products that cannot ignore bak, or that are in
     * the work-directly set, keep the bak route through wrapInstallDownloadDiffPackage. Others
     * merge straight into the work directory and send the completion event themselves.
     * saveDownloadedPackageV2 has already sent a start event, so this route sends a second one
     * carrying the work path.
     */
    private static PackageError wrapInstallDownloadDiffPackageWithInstallWorkDirectly(PackageModel pkgModel, String pkgPath) {
        boolean bShouldInstallWorkdirectlyForBusinessModel;
        LogUtil.d("PackageInstallManager", "installDownloadDiffPackage");
        Set<String> set = ignoreInstallWorkDirectlySet;
        if (set != null) {
            bShouldInstallWorkdirectlyForBusinessModel = set.contains(pkgModel.productName);
        } else {
            bShouldInstallWorkdirectlyForBusinessModel = false;
        }
        if (!PackageUtil.canIgnoreBakForModel(pkgModel) || bShouldInstallWorkdirectlyForBusinessModel) {
            return wrapInstallDownloadDiffPackage(pkgModel, pkgPath);
        }
        PackageError ret = PackageError.None;
        String workRootPath = PackageUtil.getWebappWorkDirByModule(pkgModel.productName).getAbsolutePath();
        String filePath = workRootPath + File.separator + pkgModel.productName;
        invokeInstallStart(pkgModel.productName, filePath, "downloadDiff");
        if (PackageV3Config.shouldUseShareWorkForProudct(pkgModel.productName) && PackageV3Config.enableShareWorkMerge(pkgModel.productName)) {
            PackageError ret2 = installDownloadDiffPackageCombineWorkForInstallWorkDirectly(pkgModel, pkgPath);
            // ret is None here, so "fromShareDiff" fires only after a clean merge.
            if (ret2 == ret) {
                invokeInstallDone(pkgModel.productName, "", "fromShareDiff");
            }
            return ret2;
        }
        PackageError ret3 = installDownloadDiffPackageForInstallWorkDirectly(pkgModel, pkgPath);
        // Same rule for the default-base merge, reported as "fromCustomerDiff".
        if (ret3 == ret) {
            invokeInstallDone(pkgModel.productName, "", "fromCustomerDiff");
        }
        return ret3;
    }

    /**
     * Same bak-or-work decision for full packages: the bak-staging installer when the model cannot
     * ignore bak or is in the work-directly set, otherwise the installer that replaces the work
     * directory.
     */
    private static PackageError wrapInstallFullPackageWithPath(String fullPath, PackageModel pkgModel, boolean changeToWorkDir) {
        boolean bShouldInstallWorkdirectlyForBusinessModel;
        Set<String> set = ignoreInstallWorkDirectlySet;
        if (set != null) {
            bShouldInstallWorkdirectlyForBusinessModel = set.contains(pkgModel.productName);
        } else {
            bShouldInstallWorkdirectlyForBusinessModel = false;
        }
        if (!PackageUtil.canIgnoreBakForModel(pkgModel) || bShouldInstallWorkdirectlyForBusinessModel) {
            return internalInstallFullPackageWithPath(fullPath, pkgModel, changeToWorkDir);
        }
        return internalInstallFullPackageToWorkWithPath(fullPath, pkgModel, changeToWorkDir);
    }

    /**
     * Builds the install metric: product, package id (the in-use id when unset), source, target,
     * thread, state and extErrorMsg, plus the error code when not None and the current stack.
     * extInfo is merged last and wins on equal keys. The metric value is installTime in seconds,
     * and the event name follows pkgInstallRet. A null result logs nothing.
     */
    private static void logInstallResult(PackageInstallResult ret, PackageError errorType, Map extInfo) {
        if (ret == null) {
            return;
        }
        Map installSuccessErrorInfo = new HashMap();
        String installedPkgId = ret.installPkgId;
        if (installedPkgId == null) {
            installedPkgId = PackageUtil.inUsePkgIdForProduct(ret.productName);
        }
        installSuccessErrorInfo.put("productName", ret.productName);
        installSuccessErrorInfo.put("installPkgId", installedPkgId);
        installSuccessErrorInfo.put("installFrom", ret.installFrom);
        installSuccessErrorInfo.put("installTo", ret.installTo);
        installSuccessErrorInfo.put("isUIThread", ThreadUtils.isMainThread() ? "true" : "false");
        installSuccessErrorInfo.put("installSuccess", ret.pkgInstallRet.stateDesc);
        installSuccessErrorInfo.put("extErrorMsg", ret.extErrorMsg);
        if (errorType != PackageError.None) {
            installSuccessErrorInfo.put("errorType", errorType.code + "");
        }
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        if (stackTraceElements != null && stackTraceElements.length > 0) {
            installSuccessErrorInfo.put("stacktrace", getStackTraceString(stackTraceElements));
        }
        String eventName = "o_h5_install_failed";
        if (ret.pkgInstallRet == ePackageInstallState.Package_Install_Success) {
            eventName = "o_h5_install_success";
        }
        if (extInfo != null && !extInfo.isEmpty()) {
            installSuccessErrorInfo.putAll(extInfo);
        }
        UBTLogUtil.logMetric(eventName, ret.installTime, installSuccessErrorInfo);
        PackageLogUtil.xlgLog(String.format("####业务模块=[%s]，安装%s, 耗时=%.2f秒, info=%s, extInfo=%s", ret.productName, ret.pkgInstallRet.stateDesc, Double.valueOf(ret.installTime), installSuccessErrorInfo.toString(), ret.extErrorMsg));
    }

    /**
     * Default-base diff install. After a successful merge, a bak swap is attempted when the
     * product has no work directory.
     */
    private static PackageError installDownloadDiffPackage(PackageModel pkgModel, String pkgPath) {
        PackageError error = installDownloadDiffPackage(pkgPath, pkgModel);
        if (error == PackageError.None && !PackageUtil.isExistWorkDirForProduct(pkgModel.productName)) {
            installProductFromBakDir(pkgModel.productName);
        }
        return error;
    }

    /**
     * installToDisk is the result from installPackagesForURLV2, possibly adjusted for a changed
     * in-use id; installPkgId is the in-use id afterwards.
     */
    public interface InstallPackageCallback {
        void onInstallDone(boolean installToDisk, String installPkgId);
    }

    /**
     * Shared between the full installers and their moveRunnable. installPath may switch to the bak
     * path, installResult carries the rename result, and hasException marks a failed hand-off to
     * the UI thread.
     */
    public static class FullPackageInstallResult {
        public boolean hasException;
        public String installDesc;
        public String installFrom;
        public String installPath;
        public boolean installResult;
    }

    /**
     * The holder class creates the executor on first dispatch. With core size 0, maximum 1 and an
     * unbounded queue, tasks run one at a time on a single worker that exits after 5 idle seconds.
     */
    private static class InstallDispatcherHolder {
        private static volatile ThreadPoolExecutor installDispatcher = new ThreadPoolExecutor(0, 1, 5, TimeUnit.SECONDS, new LinkedBlockingQueue(), new ThreadFactory() {
            @Override
            public Thread newThread(@NonNull Runnable runnable) {
                Thread t = new Thread(runnable, "InstallDispatcher:");
                // Priority 10 is Thread.MAX_PRIORITY.
                t.setPriority(10);
                return t;
            }
        });

        InstallDispatcherHolder() {
        }

        /**
         * With asyncInstall off, the task runs on the caller's thread, so installPackagesForURLV2
         * finishes installing before it returns; only the callback is posted.
         */
        static void dispatch(Runnable runnable) {
            if (PackageInstallManager.asyncInstall) {
                installDispatcher.submit(runnable);
            } else {
                runnable.run();
            }
        }
    }

    /**
     * Called only from saveDownloadedPackageV2 after a successful install of a downloaded package.
     */
    public interface OnPackageDownloadFinishCallback {
        void onPackageDownloadFinish(String productName);
    }

    public interface OnPackageInstallCallback {
        /**
         * zipRootPath is always empty in the calls made by this class.
         */
        void installNewPackagedDone(String productName, String zipRootPath, String from);

        /**
         * Called only from invokeInstallStart.
         */
        void installNewPackagesStart(String productName, String zipRootPath, String from);
    }

    /**
     * <p>
     * <strong>功能说明：</strong><br>
     * 安装状态明细
     */
    enum ePackageInstallState {
        Package_Install_Success("成功"),
        Package_Not_Install("未安装"),
        Package_Install_Failed("失败");
        
        /**
         * Human-readable state text that goes into install logs and metrics.
         */
        public String stateDesc;

        ePackageInstallState(String desc) {
            this.stateDesc = desc;
        }
    }

    /**
     * Holds one install's details for logInstallResult. installTime is in seconds, and extErrorMsg
     * starts empty so the log always has a value.
     */
    static class PackageInstallResult {
        public String extErrorMsg = "";
        public String installFrom;
        public String installPkgId;
        public double installTime;
        public String installTo;
        ePackageInstallState pkgInstallRet;
        public String productName;

        public PackageInstallResult() {
        }
    }
}
