/*
 * Finds where hybrid packages live on the device and reads their version metadata. Package
 * archives come from three sources: APK assets under webapp (a file listing plus a pkgs.json
 * config), full zips in a per-build download directory named product-pkgId-buildId.zip, and
 * unpacked work directories that each hold a _xmcd_version.cfg JSON file. Static maps cache the
 * asset listing, the asset config and the packaged environment string; each is filled on first use
 * and reloaded while still empty. PackageV3Config picks a shared or a per-build work directory for
 * each product, and kIs_Debug_Local redirects webapp paths to external storage.
 */
package ctrip.android.pkg.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import ctrip.android.basebusiness.env.Env;
import ctrip.android.pkg.PackageFilePath;
import ctrip.android.pkg.PackageInstallManager;
import ctrip.android.pkg.PackageManager;
import ctrip.android.pkg.PackageModel;
import ctrip.android.pkg.PackageRequestListener;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.config.AppInfoConfig;
import ctrip.foundation.filestorage.CTFileStorageManager;
import ctrip.foundation.util.CtripURLUtil;
import ctrip.foundation.util.FileUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static. The directory fields below call getDir on
 * FoundationContextHolder.context while the class is initialised, so that context must be set
 * before anything touches this class.
 */
public class PackageUtil {
    private static final String k7zPkgFileSuffix = ".7z";
    public static final String kBackdNewPackageSplitTag = "-bak";
    public static final String kFullPkgFileNameSplitTag = "-";
    public static final String kH5PreferenceKey = "h5_version_key";
    public static final String kPackageModelEmpty = "-pkgModelEmpty-";
    public static final String kWebAppCacheDirName = "wb_cache";
    public static final String kZipPkgFileSuffix = ".zip";
    public static final String MCD_VERSION_FILE_NAME = "_xmcd_version.cfg";
    /**
     * Keyed by product name and built from the file names under the webapp asset folder by
     * readInAppPackageFileInfoIfNeed. It stays empty, and is rescanned on the next call, if the
     * listing fails.
     */
    private static HashMap<String, PackageModel> g_inAppPackageFileDict = new HashMap<>();
    /**
     * Keyed by product name and parsed from webapp/pkgs.json by inAppPackageInfoDict. A parse
     * failure leaves it empty, so the next call tries again.
     */
    private static HashMap<String, PackageModel> g_inAppPackageInfoDict = new HashMap<>();
    /**
     * Holds the content of webapp/env.config once it has been read, with "PRD" as the fallback.
     * Null means it has not been read yet.
     */
    private static String g_inAppPackageEnv = null;
    public static final String webappDirNameInAPK = "webapp";
    public static final String webappDownloadDirPrefix = "wbDownload";
    public static final String webappWorkDirNamePrefix = "ctripwebapp2";
    /**
     * Includes the app inner version code and the package build id, so each app build downloads
     * into its own directory and does not reuse zips from an older build.
     */
    public static final String webAppDownloadDirName = webappDownloadDirPrefix + "_" + AppInfoConfig.getAppInnerVersionCode() + "_" + ctrip.android.basebusiness.env.Package.getPackageBuildID();
    /**
     * Per-build work directory name. Products that PackageV3Config marks as shared use the bare
     * webappWorkDirNamePrefix instead (see getWebappWorkDirNameByModule).
     */
    public static final String webappWorkDirName = webappWorkDirNamePrefix + "_" + AppInfoConfig.getAppInnerVersionCode() + "_" + ctrip.android.basebusiness.env.Package.getPackageBuildID();
    /**
     * Context.getDir creates the directory if needed and prefixes its name with "app_", so the
     * path on disk differs from webappWorkDirName.
     */
    public static final File webappWorkDir = FoundationContextHolder.context.getDir(webappWorkDirName, Context.MODE_PRIVATE);
    public static final File webAppDownloadDir = FoundationContextHolder.context.getDir(webAppDownloadDirName, Context.MODE_PRIVATE);
    public static final File wbcacheDir = FoundationContextHolder.context.getDir(kWebAppCacheDirName, Context.MODE_PRIVATE);
    /**
     * Any download-dir entry whose name ends with this suffix is a leftover temporary file, and
     * getDownloadedFullPackageModels deletes it.
     */
    public static final String fullTmpSuffix = "_fullTmp_";
    public static final String dynamicSoWorkDirName = "ctripDynamicSo";
    /**
     * When true, every webapp path getter returns <external dir>/webapp/ instead of the private
     * work directory, so packages can be served from external storage.
     */
    public static boolean kIs_Debug_Local = false;

    /**
     * Decides whether installing this model may skip the "-bak" staging directory. The answer is
     * true only when direct install is enabled and the model's CRN type is "v5"; it then also
     * needs either no valid work directory for the product, or a work directory that already
     * contains an RN bundle (JS or HBC).
     */
    public static boolean canIgnoreBakForModel(PackageModel packageModel) {
        if (!PackageV3Config.isEnableInstallWorkDirectly()) {
            return false;
        }
        if (!"v5".equals(packageModel.getCrnPackageType())) {
            return false;
        }
        if (!isExistWorkDirForProduct(packageModel.productName)) {
            return true;
        }
        String hybridModuleDirectoryPath = getHybridModuleDirectoryPath(packageModel.productName);
        // getHybridModuleDirectoryPath already ends with a separator, so this check produces a
        // double slash in the path, which File still resolves.
        return new File(hybridModuleDirectoryPath + "/rn_business.jsbundle").exists() || new File(hybridModuleDirectoryPath + "/rn_business.hbcbundle").exists();
    }

    // The directory must exist; RN business packages also need a config or bundle file, and in
    // production the version file has to be present as well.
    private static boolean checkPackageDirIsValid(String productName, String dirPath) {
        // The file names below are appended to dirPath directly, so callers pass a path that ends
        // with a separator. isExistWorkBakDirForProduct adds "/" for this reason, and
        // getHybridModuleDirectoryPath already ends with one.
        if (!StringUtil.emptyOrNull(productName) && !StringUtil.emptyOrNull(dirPath)) {
            File dir = new File(dirPath);
            boolean dirValid = dir.exists() && dir.isDirectory();
            if (dirValid) {
                String versionFilePath = dirPath + MCD_VERSION_FILE_NAME;
                boolean rnFilesValid = true;
                // rn_common is excluded from the RN check, so it passes with only the directory
                // (and, in production, the version file).
                if (productName.startsWith("rn_") && !productName.equalsIgnoreCase("rn_common")) {
                    String crnConfigPath = dirPath + "_crn_config";
                    boolean exists = new File(crnConfigPath).exists();
                    if (!exists) {
                        exists = new File(dirPath + "_crn_config_v2").exists();
                    }
                    if (!exists) {
                        exists = new File(dirPath + "_crn_config_v3").exists();
                    }
                    if (!exists) {
                        exists = new File(dirPath + "rn_business.jsbundle").exists();
                    }
                    if (!exists) {
                        exists = new File(dirPath + "rn_business.hbcbundle").exists();
                    }
                    rnFilesValid = exists;
                }
                // In production with xlg logging off, this overwrites the directory result. The
                // version file must exist and be larger than 10 bytes; a truncated or empty cfg
                // makes the package count as not installed.
                if (!LogUtil.xlgEnabled() && Env.isProductEnv()) {
                    File versionFile = new File(versionFilePath);
                    dirValid = versionFile.exists() && versionFile.length() > 10;
                }
                return dirValid && rnFilesValid;
            }
            return false;
        }
        return false;
    }

    /**
     * Deletes every file in the download directory that starts with "<productName>-". For
     * "flight", that removes flight-120-abc.zip but not flights-3-x.zip.
     */
    public static void cleanOldVersionFullPackage(String productName) {
        if (StringUtil.emptyOrNull(productName)) {
            return;
        }
        // listFiles returns null when the directory is missing or cannot be read, which the null
        // check below treats as nothing to clean.
        File[] listFiles = webAppDownloadDir.listFiles();
        String prefix = productName + "-";
        if (listFiles != null) {
            for (File file : listFiles) {
                if (file.getName().startsWith(prefix)) {
                    FileUtil.delFile(file.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Removes the unpacked <workDir>/<productName> folder from whichever work directory the
     * product maps to. The -bak, -merge and tmp siblings are left in place.
     */
    public static void cleanWebappWorkDir(String productName) {
        File file = new File(getWebappWorkDirByModule(productName).getAbsolutePath() + File.separator + productName);
        if (file.exists()) {
            FileUtil.deleteFolderAndFile(file);
        }
    }

    /**
     * Returns the buildId from <installPath>/_xmcd_version.cfg. It returns "" when the path is
     * empty or missing, the file is missing or empty, the JSON is invalid, or the key is absent.
     * Each of the first failure cases also sends a separate UBT metric.
     */
    public static String getBuildIdByInstallPath(String installPath) {
        if (StringUtil.emptyOrNull(installPath)) {
            return "";
        }
        if (!new File(installPath).exists()) {
            return "";
        }
        String versionFilePath = installPath + File.separator + MCD_VERSION_FILE_NAME;
        File versionFile = new File(versionFilePath);
        if (versionFile.exists()) {
            String pkgInfoStr = FileUtil.file2String(versionFile);
            if (!StringUtil.emptyOrNull(pkgInfoStr)) {
                try {
                    JSONObject jsonObject = new JSONObject(pkgInfoStr);
                    if (jsonObject.has("buildId")) {
                        return jsonObject.getString("buildId");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Map map = new HashMap();
                    map.put("versionFilePath", versionFilePath);
                    map.put("workDir", installPath);
                    map.put("errorMessage", e.getMessage());
                    map.put("pkgInfoStr", pkgInfoStr);
                    UBTLogUtil.logMetric("o_package_inusepackage_parseversionfail", 1, map);
                }
            } else {
                Map map = new HashMap();
                map.put("versionFilePath", versionFilePath);
                map.put("workDir", installPath);
                map.put("pkgInfoStr", pkgInfoStr);
                UBTLogUtil.logMetric("o_package_inusepackage_parseversionempty", 1, map);
            }
        } else {
            LogUtil.e("Package: versionFile Not exist:" + versionFilePath);
            Map map = new HashMap();
            map.put("versionFilePath", versionFilePath);
            map.put("workDir", installPath);
            UBTLogUtil.logMetric("o_package_inusepackage_not_found", 1, map);
        }
        return "";
    }

    // Downloaded full packages are named "<product>-<pkgId>-<buildId>.zip".
    public static ArrayList<PackageModel> getDownloadedFullPackageModels() {
        File[] listFiles = webAppDownloadDir.listFiles();
        HashMap hashMap = new HashMap();
        if (listFiles != null) {
            for (File file : listFiles) {
                if (file.getName().endsWith(fullTmpSuffix)) {
                    try {
                        file.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // For example, "flight-120-abc.zip" becomes ["flight","120","abc"]. replace
                    // removes every ".zip" in the name, not only a trailing one.
                    String[] parts = file.getName().replace(".zip", "").split("-");
                    if (parts != null && parts.length >= 3) {
                        String pkgId = parts[1];
                        String productName = parts[0];
                        String buildId = parts[2];
                        PackageModel packageModel = new PackageModel();
                        packageModel.setPkgId(pkgId);
                        packageModel.setBasePkgId(pkgId);
                        packageModel.setBuildId(buildId);
                        packageModel.productName = productName;
                        PackageModel existingModel = (PackageModel) hashMap.get(productName);
                        if (existingModel == null || StringUtil.toInt(existingModel.packageID) < StringUtil.toInt(packageModel.packageID)) {
                            hashMap.put(productName, packageModel);
                        }
                    }
                }
            }
        }
        return new ArrayList<>(hashMap.values());
    }

    /**
     * Each entry under the dynamic .so work directory counts as a package only if its version file
     * parses. The model's productName is set to the entry's name, so that name is the key even if
     * the cfg would say otherwise.
     */
    public static ArrayList<PackageModel> getDynamicSoFullPackageModels() {
        File[] listFiles = getDynamicSoWorkDir().listFiles();
        HashMap hashMap = new HashMap();
        if (listFiles != null) {
            for (File file : listFiles) {
                String name = file.getName();
                PackageModel packageInfoFormPath = getPackageInfoFormPath(getDynamicSoWorkDirName(name));
                if (packageInfoFormPath != null) {
                    packageInfoFormPath.productName = name;
                    hashMap.put(name, packageInfoFormPath);
                }
            }
        }
        return new ArrayList<>(hashMap.values());
    }

    public static File getDynamicSoWorkDir() {
        return new File(CTFileStorageManager.getInstance().getPath() + "/" + dynamicSoWorkDirName);
    }

    public static String getDynamicSoWorkDirName(String name) {
        return getDynamicSoWorkDir().getAbsolutePath() + "/" + name;
    }

    /**
     * Reads a text asset line by line and joins the lines without newlines, which is harmless for
     * the JSON and single-token files read here. It returns null for an empty path and "" when
     * opening or reading fails.
     */
    private static String getFileContentFromAPK(String assetPath) {
        if (StringUtil.emptyOrNull(assetPath)) {
            return null;
        }
        AssetManager assets = FoundationContextHolder.context.getAssets();
        String content = "";
        try {
            InputStream open = assets.open(assetPath);
            InputStreamReader inputStreamReader = new InputStreamReader(open);
            StringBuilder sb = new StringBuilder();
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            for (String readLine = bufferedReader.readLine(); readLine != null; readLine = bufferedReader.readLine()) {
                sb.append(readLine);
            }
            content = new String(sb.toString());
            open.close();
            inputStreamReader.close();
            bufferedReader.close();
            return content;
        } catch (Exception e) {
            e.printStackTrace();
            return content;
        }
    }

    /**
     * Gives the same directory as getHybridWebappAbsolutePath for products on the per-build
     * directory, but is fixed to webappWorkDirName and so never resolves the shared directory.
     */
    public static String getFlutterAbsolutePath() {
        return kIs_Debug_Local ? FileUtil.getExternalDirPath() + "/" + webappDirNameInAPK + "/" : FoundationContextHolder.context.getDir(webappWorkDirName, Context.MODE_PRIVATE).getAbsolutePath() + File.separator;
    }

    /**
     * An empty module name makes getWebappWorkDirNameByModule decide from "", so the result is the
     * root that PackageV3Config assigns to an unnamed module.
     */
    public static String getHybridModleFolderPath() {
        return getHybridModleFolderPathByModule("");
    }

    public static String getHybridModleFolderPathByModule(String moduleName) {
        return "file://" + getHybridWebappAbsolutePathByModuleName(moduleName);
    }

    public static String getHybridModuleDirectoryPath(String moduleName) {
        String hybridModuleURL = getHybridModuleURL(moduleName);
        return (TextUtils.isEmpty(hybridModuleURL) || !hybridModuleURL.startsWith("file://")) ? hybridModuleURL : hybridModuleURL.substring(7);
    }

    /**
     * Online HTTP URLs are identified by everything before the first "?". When there is no "?",
     * indexOf returns -1, substring throws, and the whole URL is returned from the catch. Local
     * page URLs are mapped to a sandbox name by PackageFilePath.
     */
    public static String getHybridModuleNameByURL(String url) {
        if (StringUtil.emptyOrNull(url)) {
            return null;
        }
        if (CtripURLUtil.isOnlineHTTPURL(url)) {
            try {
                return url.substring(0, url.indexOf("?"));
            } catch (Exception unused) {
                return url;
            }
        }
        return PackageFilePath.getSandboxNameByPageURL(url);
    }

    public static String getHybridModuleURL(String moduleName) {
        String hybridModleFolderPathByModule = getHybridModleFolderPathByModule(moduleName);
        // A non-empty module name adds "<module>/", so the result points inside that product's
        // folder. An empty one returns the work-directory root URL.
        return !TextUtils.isEmpty(moduleName) ? hybridModleFolderPathByModule + moduleName + File.separator : hybridModleFolderPathByModule;
    }

    public static String getHybridWebappAbsolutePath() {
        return getHybridWebappAbsolutePathByUrl("");
    }

    public static String getHybridWebappAbsolutePathByModuleName(String moduleName) {
        // Picks the work directory from the module name, whereas getHybridWebappAbsolutePathByUrl
        // below derives it from a page URL. Both return a path that ends with a separator.
        return kIs_Debug_Local ? FileUtil.getExternalDirPath() + "/" + webappDirNameInAPK + "/" : getWebappWorkDirByModule(moduleName).getAbsolutePath() + File.separator;
    }

    public static String getHybridWebappAbsolutePathByUrl(String url) {
        return kIs_Debug_Local ? FileUtil.getExternalDirPath() + "/" + webappDirNameInAPK + "/" : getWebappWorkDirByPageUrl(url).getAbsolutePath() + File.separator;
    }

    /**
     * Reads the packaged environment once. An empty or unreadable env.config falls back to "PRD",
     * so later calls return the cached value without touching assets.
     */
    public static String getInAppPackageEnv() {
        if (g_inAppPackageEnv == null) {
            String fileContentFromAPK = getFileContentFromAPK("webapp/env.config");
            g_inAppPackageEnv = fileContentFromAPK;
            if (StringUtil.emptyOrNull(fileContentFromAPK)) {
                g_inAppPackageEnv = "PRD";
            }
        }
        return g_inAppPackageEnv;
    }

    public static ArrayList<PackageModel> getInAppPackagesVersionConfigV2() {
        return new ArrayList<>(readInAppPackageFileInfoIfNeed().values());
    }

    /**
     * Same metadata read as getPackageInfoFormPath, but against the "<workDir>/<product>-bak"
     * staging directory. Product names starting with "http" are online pages and have no package.
     */
    public static PackageModel getInBakPackageIfo(String productName) {
        if (StringUtil.emptyOrNull(productName) || productName.startsWith("http")) {
            return null;
        }
        String bakPath = toBeRenamedBackPathForPackage(productName);
        if (!new File(bakPath).exists()) {
            return null;
        }
        String versionFilePath = bakPath + File.separator + MCD_VERSION_FILE_NAME;
        File versionFile = new File(versionFilePath);
        if (versionFile.exists()) {
            String pkgInfoStr = FileUtil.file2String(versionFile);
            if (!StringUtil.emptyOrNull(pkgInfoStr)) {
                try {
                    JSONObject jsonObject = new JSONObject(pkgInfoStr);
                    PackageModel packageModel = new PackageModel();
                    // getString throws when pkgId is missing, which the catch below turns into a
                    // parse-fail metric and a null result. pkgURL, pkgType and buildId are
                    // optional.
                    packageModel.setPkgId(jsonObject.getString("pkgId"));
                    packageModel.setBasePkgId(jsonObject.getString("pkgId"));
                    if (jsonObject.has("pkgURL")) {
                        packageModel.pkgURL = jsonObject.getString("pkgURL");
                    }
                    if (jsonObject.has("pkgType")) {
                        packageModel.packageType = jsonObject.getString("pkgType");
                    }
                    if (jsonObject.has("buildId")) {
                        packageModel.setBuildId(jsonObject.getString("buildId"));
                    }
                    return packageModel;
                } catch (Exception e) {
                    e.printStackTrace();
                    Map map = new HashMap();
                    map.put("versionFilePath", versionFilePath);
                    map.put("productName", productName);
                    map.put("errorMessage", e.getMessage());
                    map.put("pkgInfoStr", pkgInfoStr);
                    UBTLogUtil.logMetric("o_package_inusepackage_parseversionfail", 1, map);
                    return null;
                }
            } else {
                Map map = new HashMap();
                map.put("versionFilePath", versionFilePath);
                map.put("productName", productName);
                map.put("pkgInfoStr", pkgInfoStr);
                UBTLogUtil.logMetric("o_package_inusepackage_parseversionempty", 1, map);
            }
        } else {
            LogUtil.e("Package: versionFile Not exist:" + versionFilePath);
            Map map = new HashMap();
            map.put("versionFilePath", versionFilePath);
            map.put("productName", productName);
            UBTLogUtil.logMetric("o_package_inusepackage_not_found", 1, map);
        }
        return null;
    }

    /**
     * Reads the metadata of the package currently unpacked in the product's work folder. It
     * returns null when the name is empty or an http URL, the folder is missing, or the cfg is
     * missing, empty or lacks pkgId. Each file failure also logs its own metric.
     */
    public static PackageModel getInUsePackageIfo(String productName) {
        if (StringUtil.emptyOrNull(productName) || productName.startsWith("http")) {
            return null;
        }
        String hybridModuleDirectoryPath = getHybridModuleDirectoryPath(productName);
        if (!new File(hybridModuleDirectoryPath).exists()) {
            return null;
        }
        String versionFilePath = hybridModuleDirectoryPath + File.separator + MCD_VERSION_FILE_NAME;
        File versionFile = new File(versionFilePath);
        if (versionFile.exists()) {
            String pkgInfoStr = FileUtil.file2String(versionFile);
            if (!StringUtil.emptyOrNull(pkgInfoStr)) {
                try {
                    JSONObject jsonObject = new JSONObject(pkgInfoStr);
                    PackageModel packageModel = new PackageModel();
                    packageModel.setPkgId(jsonObject.getString("pkgId"));
                    packageModel.setBasePkgId(jsonObject.getString("pkgId"));
                    if (jsonObject.has("pkgURL")) {
                        packageModel.pkgURL = jsonObject.getString("pkgURL");
                    }
                    if (jsonObject.has("pkgType")) {
                        packageModel.packageType = jsonObject.getString("pkgType");
                    }
                    if (jsonObject.has("buildId")) {
                        packageModel.setBuildId(jsonObject.getString("buildId"));
                    }
                    return packageModel;
                } catch (Exception e) {
                    e.printStackTrace();
                    Map map = new HashMap();
                    map.put("versionFilePath", versionFilePath);
                    map.put("productName", productName);
                    map.put("errorMessage", e.getMessage());
                    map.put("pkgInfoStr", pkgInfoStr);
                    UBTLogUtil.logMetric("o_package_inusepackage_parseversionfail", 1, map);
                    return null;
                }
            } else {
                Map map = new HashMap();
                map.put("versionFilePath", versionFilePath);
                map.put("productName", productName);
                map.put("pkgInfoStr", pkgInfoStr);
                UBTLogUtil.logMetric("o_package_inusepackage_parseversionempty", 1, map);
            }
        } else {
            LogUtil.e("Package: versionFile Not exist:" + versionFilePath);
            Map map = new HashMap();
            map.put("versionFilePath", versionFilePath);
            map.put("productName", productName);
            UBTLogUtil.logMetric("o_package_inusepackage_not_found", 1, map);
        }
        return null;
    }

    /**
     * Lists config entries from pkgs.json with priorityLeve 0 that have no full package in the
     * download directory or in the APK assets. An empty id, or the "0" that
     * inApkFullPkgIdForProduct returns for a product missing from assets, marks such a product.
     */
    public static ArrayList<PackageModel> getNeverDownloadedInAppHighLevelPackages() {
        if (g_inAppPackageInfoDict == null || g_inAppPackageInfoDict.size() == 0) {
            inAppPackageInfoDict();
        }
        ArrayList<PackageModel> arrayList = new ArrayList<>();
        if (g_inAppPackageInfoDict != null) {
            for (PackageModel packageModel : g_inAppPackageInfoDict.values()) {
                if (packageModel != null && packageModel.priorityLeve == 0) {
                    String inAppFullPkgId = inAppFullPkgIdForProduct(packageModel.productName);
                    if (TextUtils.isEmpty(inAppFullPkgId) || StringUtil.equalsIgnoreCase(inAppFullPkgId, "0")) {
                        arrayList.add(packageModel);
                    }
                }
            }
        }
        return arrayList;
    }

    /**
     * Returns the shared work directory, the one named by the bare prefix without version code or
     * build id.
     */
    public static File getNewWebappWorkDir() {
        return FoundationContextHolder.context.getDir(webappWorkDirNamePrefix, Context.MODE_PRIVATE);
    }

    /**
     * Prefers the model from the latest server response held by PackageManager. Only when none
     * exists does it load the APK's pkgs.json config and return that entry, which may also be
     * null.
     */
    public static PackageModel getNewestPackageModelForProduct(String productName) {
        LogUtil.e("PackageUtil.getNewestPackageModelForProduct" + productName);
        if (StringUtil.emptyOrNull(productName)) {
            return null;
        }
        PackageModel packageModelFromServerResponse = PackageManager.packageModelFromServerResponse(productName);
        if (packageModelFromServerResponse == null) {
            inAppPackageInfoDict();
            LogUtil.e("PackageUtil.getNewestPackageModelForProduct" + productName);
            packageModelFromServerResponse = g_inAppPackageInfoDict.get(productName);
        }
        return packageModelFromServerResponse;
    }

    /**
     * Returns the per-build work directory, the one whose name carries the version code and build
     * id.
     */
    public static File getOldWebappWorkDir() {
        return FoundationContextHolder.context.getDir(webappWorkDirName, Context.MODE_PRIVATE);
    }

    /**
     * If the product has no valid work directory, it calls installPackageForProduct first, and
     * then checks for <workDir>/<product>/<property>. The result is the absolute path when that
     * file exists, and null otherwise or on any exception.
     */
    public static String getPackageFilePath(String productName, String property) {
        if (!isExistWorkDirForProduct(productName)) {
            PackageInstallManager.installPackageForProduct(productName);
        }
        try {
            String filePath = getWebappWorkDirByModule(productName).getAbsolutePath() + "/" + productName + "/" + property;
            if (new File(filePath).exists()) {
                return filePath;
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Shared reader for a directory's _xmcd_version.cfg. It returns a model with pkgId, basePkgId
     * and, when present, pkgURL, pkgType and buildId. It returns null for an empty or missing
     * path, a missing or empty file, or a parse failure; the three file cases each send a
     * different metric.
     */
    public static PackageModel getPackageInfoFormPath(String workDir) {
        if (StringUtil.emptyOrNull(workDir)) {
            return null;
        }
        if (!new File(workDir).exists()) {
            return null;
        }
        String versionFilePath = workDir + File.separator + MCD_VERSION_FILE_NAME;
        File versionFile = new File(versionFilePath);
        if (versionFile.exists()) {
            String pkgInfoStr = FileUtil.file2String(versionFile);
            if (!StringUtil.emptyOrNull(pkgInfoStr)) {
                try {
                    JSONObject jsonObject = new JSONObject(pkgInfoStr);
                    PackageModel packageModel = new PackageModel();
                    packageModel.setPkgId(jsonObject.getString("pkgId"));
                    packageModel.setBasePkgId(jsonObject.getString("pkgId"));
                    if (jsonObject.has("pkgURL")) {
                        packageModel.pkgURL = jsonObject.getString("pkgURL");
                    }
                    if (jsonObject.has("pkgType")) {
                        packageModel.packageType = jsonObject.getString("pkgType");
                    }
                    if (jsonObject.has("buildId")) {
                        packageModel.setBuildId(jsonObject.getString("buildId"));
                    }
                    return packageModel;
                } catch (Exception e) {
                    e.printStackTrace();
                    Map map = new HashMap();
                    map.put("versionFilePath", versionFilePath);
                    map.put("workDir", workDir);
                    map.put("errorMessage", e.getMessage());
                    map.put("pkgInfoStr", pkgInfoStr);
                    UBTLogUtil.logMetric("o_package_inusepackage_parseversionfail", 1, map);
                    return null;
                }
            } else {
                Map map = new HashMap();
                map.put("versionFilePath", versionFilePath);
                map.put("workDir", workDir);
                map.put("pkgInfoStr", pkgInfoStr);
                UBTLogUtil.logMetric("o_package_inusepackage_parseversionempty", 1, map);
            }
        } else {
            LogUtil.e("Package: versionFile Not exist:" + versionFilePath);
            Map map = new HashMap();
            map.put("versionFilePath", versionFilePath);
            map.put("workDir", workDir);
            UBTLogUtil.logMetric("o_package_inusepackage_not_found", 1, map);
        }
        return null;
    }

    /**
     * Context.getDir creates the directory as a side effect, so calling this for any product name
     * creates the chosen work root if it is absent.
     */
    public static File getWebappWorkDirByModule(String moduleName) {
        return FoundationContextHolder.context.getDir(getWebappWorkDirNameByModule(moduleName), Context.MODE_PRIVATE);
    }

    public static File getWebappWorkDirByPageUrl(String url) {
        return FoundationContextHolder.context.getDir(getWebappWorkDirNameByPageUrl(url), Context.MODE_PRIVATE);
    }

    /**
     * PackageV3Config decides per product between the shared directory (bare prefix) and the
     * per-build one.
     */
    public static String getWebappWorkDirNameByModule(String moduleName) {
        return PackageV3Config.shouldUseShareWorkForProudct(moduleName) ? webappWorkDirNamePrefix : webappWorkDirName;
    }

    /**
     * If the URL already contains a work-directory name, that name is used directly. The per-build
     * name is tested first because it starts with the prefix and would otherwise match the shared
     * case.
     */
    public static String getWebappWorkDirNameByPageUrl(String url) {
        String moduleName = "";
        if (!TextUtils.isEmpty(url)) {
            if (url.contains(webappWorkDirName)) {
                return webappWorkDirName;
            }
            if (url.contains(webappWorkDirNamePrefix)) {
                return webappWorkDirNamePrefix;
            }
            // The first path segment is taken as the module name.
            String[] segments = url.split("/");
            // For example, "/flight/index.html" splits into ["", "flight", "index.html"], giving
            // "flight"; "flight/index.html" gives segments[0], also "flight".
            moduleName = url.startsWith("/") ? segments[1] : segments[0];
        }
        return getWebappWorkDirNameByModule(moduleName);
    }

    public static String get_wb_cache_AbsolutePath() {
        return FoundationContextHolder.context.getDir(kWebAppCacheDirName, Context.MODE_PRIVATE).getAbsolutePath() + File.separator;
    }

    /**
     * Loads pkgs.json if needed and returns that product's config entry, or null if the product is
     * not listed.
     */
    public static PackageModel getinAppFullPackageModelForProduct(String productName) {
        if (StringUtil.emptyOrNull(productName)) {
            return null;
        }
        inAppPackageInfoDict();
        return g_inAppPackageInfoDict.get(productName);
    }

    /**
     * Returns null for an empty name, "0" when no asset archive exists for the product, and
     * otherwise the build id parsed from the asset file name.
     */
    public static String inApkFullBuildIdForProduct(String productName) {
        if (StringUtil.emptyOrNull(productName)) {
            return null;
        }
        PackageModel packageModel = readInAppPackageFileInfoIfNeed().get(productName);
        return packageModel != null ? packageModel.getBuildId() : "0";
    }

    /**
     * Returns null for an empty name and "0" when the product has no asset archive; callers such
     * as getNeverDownloadedInAppHighLevelPackages treat "0" as missing.
     */
    public static String inApkFullPkgIdForProduct(String productName) {
        if (StringUtil.emptyOrNull(productName)) {
            return null;
        }
        PackageModel packageModel = readInAppPackageFileInfoIfNeed().get(productName);
        return packageModel != null ? packageModel.getPkgId() : "0";
    }

    /**
     * A downloaded full zip takes precedence over the APK copy; the APK's id, or "0", is used only
     * when no matching zip is found.
     */
    public static String inAppFullPkgIdForProduct(String productName) {
        if (StringUtil.emptyOrNull(productName)) {
            return null;
        }
        String inDownloadDirFullPkgId = inDownloadDirFullPkgIdForProduct(productName);
        return inDownloadDirFullPkgId != null ? inDownloadDirFullPkgId : inApkFullPkgIdForProduct(productName);
    }

    /**
     * Loads once while the cache is empty. Entries without a queue priority default to High, and a
     * later entry with the same productName replaces an earlier one. If the asset is missing, the
     * empty string fails JSON parsing and the cache stays empty.
     */
    public static HashMap<String, PackageModel> inAppPackageInfoDict() {
        if (g_inAppPackageInfoDict.size() == 0) {
            String fileContentFromAPK = getFileContentFromAPK("webapp/pkgs.json");
            try {
                JSONArray jsonArray = new JSONArray(fileContentFromAPK);
                HashMap<String, PackageModel> hashMap = new HashMap<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    PackageModel packageModel = new PackageModel((JSONObject) jsonArray.get(i));
                    if (packageModel.queuePriority == null) {
                        packageModel.queuePriority = PackageModel.QueuePriority.High;
                    }
                    hashMap.put(packageModel.productName, packageModel);
                }
                g_inAppPackageInfoDict = hashMap;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return g_inAppPackageInfoDict;
    }

    /**
     * Scans the download directory for "<product>-<pkgId>-<buildId>" names (product compared
     * case-insensitively) and returns the buildId of the one with the largest numeric pkgId. It
     * returns null if there is no match.
     */
    public static String inDownloadDirFullBuildIdForProduct(String productName) {
        if (StringUtil.emptyOrNull(productName)) {
            return null;
        }
        File[] listFiles = webAppDownloadDir.listFiles();
        if (listFiles == null) {
            return null;
        }
        String buildId = null;
        String maxPkgId = null;
        for (File file : listFiles) {
            String[] parts = file.getName().replace(".zip", "").split("-");
            if (parts != null && parts.length >= 3) {
                String pkgId = parts[1];
                // The comparison is strictly greater, so among equal ids the first file listed
                // wins, and listFiles order is not defined.
                if (parts[0].equalsIgnoreCase(productName) && StringUtil.toInt(pkgId) > StringUtil.toInt(maxPkgId)) {
                    buildId = parts[2];
                    maxPkgId = pkgId;
                }
            }
        }
        return buildId;
    }

    /**
     * Same scan as above, but it returns the absolute path of the zip with the largest pkgId. Only
     * two name parts are required here, so "flight-120.zip" also qualifies.
     */
    public static String inDownloadDirFullPathForProduct(String productName) {
        if (StringUtil.emptyOrNull(productName)) {
            return null;
        }
        File[] listFiles = webAppDownloadDir.listFiles();
        if (listFiles == null) {
            return null;
        }
        String path = null;
        String maxPkgId = null;
        for (File file : listFiles) {
            String[] parts = file.getName().replace(".zip", "").split("-");
            if (parts != null && parts.length >= 2) {
                String pkgId = parts[1];
                if (parts[0].equalsIgnoreCase(productName) && StringUtil.toInt(pkgId) > StringUtil.toInt(maxPkgId)) {
                    path = file.getAbsolutePath();
                    maxPkgId = pkgId;
                }
            }
        }
        return path;
    }

    /**
     * Returns the largest pkgId string among this product's downloaded zips, or null when none
     * match, which lets inAppFullPkgIdForProduct fall back to the APK.
     */
    public static String inDownloadDirFullPkgIdForProduct(String productName) {
        if (StringUtil.emptyOrNull(productName)) {
            return null;
        }
        File[] listFiles = webAppDownloadDir.listFiles();
        if (listFiles == null) {
            return null;
        }
        String maxPkgId = null;
        for (File file : listFiles) {
            String[] parts = file.getName().replace(".zip", "").split("-");
            if (parts != null && parts.length >= 2) {
                String pkgId = parts[1];
                if (parts[0].equalsIgnoreCase(productName) && StringUtil.toInt(pkgId) > StringUtil.toInt(maxPkgId)) {
                    maxPkgId = pkgId;
                }
            }
        }
        return maxPkgId;
    }

    /**
     * Returns "" for an empty name and kPackageModelEmpty when no installed metadata can be read,
     * so callers can tell "no input" apart from "not installed".
     */
    public static String inUsePkgIdForProduct(String productName) {
        if (StringUtil.emptyOrNull(productName)) {
            return "";
        }
        PackageModel inUsePackageIfo = getInUsePackageIfo(productName);
        return inUsePackageIfo != null ? inUsePackageIfo.packageID : kPackageModelEmpty;
    }

    /**
     * The "/" is needed because checkPackageDirIsValid appends file names directly to the path.
     */
    public static boolean isExistWorkBakDirForProduct(String productName) {
        return checkPackageDirIsValid(productName, toBeRenamedBackPathForPackage(productName) + "/");
    }

    public static boolean isExistWorkDirForDynamicSo(String name) {
        return new File(getDynamicSoWorkDirName(name)).exists();
    }

    /**
     * Checks the product's unpacked folder under the work directory, including the RN file and
     * production version-file rules.
     */
    public static boolean isExistWorkDirForProduct(String productName) {
        return checkPackageDirIsValid(productName, getHybridModuleDirectoryPath(productName));
    }

    /**
     * Builds the asset path of the packaged archive, for example "webapp/flight-120-abc.7z". If
     * the model has no buildId, it first copies one from the asset listing into the model, which
     * changes the caller's object.
     */
    public static String packagePathInApkAssetsDir(PackageModel packageModel) {
        if (packageModel == null) {
            return "";
        }
        if (TextUtils.isEmpty(packageModel.getBuildId())) {
            packageModel.setBuildId(inApkFullBuildIdForProduct(packageModel.productName));
        }
        return "webapp/" + packageModel.productName + "-" + packageModel.packageID + "-" + packageModel.getBuildId() + k7zPkgFileSuffix;
    }

    private static HashMap<String, PackageModel> readInAppPackageFileInfoIfNeed() {
        if (g_inAppPackageFileDict.size() == 0) {
            AssetManager assets = FoundationContextHolder.context.getAssets();
            try {
                String[] list = assets.list("webapp");
                if (list != null) {
                    HashMap<String, PackageModel> hashMap = new HashMap<>();
                    for (int i = 0; i < list.length; i++) {
                        // Both ".7z" and ".zip" are removed before splitting, so
                        // "flight-120-abc.7z" gives flight, 120 and abc. Asset names with fewer
                        // than three parts, such as pkgs.json or env.config, are skipped.
                        String[] parts = list[i].replace(k7zPkgFileSuffix, "").replace(".zip", "").split("-");
                        if (parts != null && parts.length >= 3) {
                            String productName = parts[0];
                            String pkgId = parts[1];
                            String buildId = parts[2];
                            PackageModel packageModel = new PackageModel();
                            packageModel.productName = productName;
                            packageModel.setPkgId(pkgId);
                            packageModel.setBasePkgId(pkgId);
                            packageModel.setBuildId(buildId);
                            hashMap.put(packageModel.productName, packageModel);
                        }
                    }
                    g_inAppPackageFileDict = hashMap;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return g_inAppPackageFileDict;
    }

    /**
     * Must run on the main thread because it shows a Toast right away. It asks PackageManager for
     * the newest version of the URL's module at VeryHigh priority.
     */
    public static void showPackageInfoForURL(final Activity activity, String url) {
        if (StringUtil.emptyOrNull(url) || Looper.myLooper() != Looper.getMainLooper()) {
            LogUtil.e("URL不能为空，且必须要在主线程调用!");
            return;
        }
        final String hybridModuleNameByURL = getHybridModuleNameByURL(url);
        Toast.makeText(activity, "正在查询当前模块最新版本...", Toast.LENGTH_LONG).show();
        PackageManager.requestNewestPackageForProduct(PackageModel.QueuePriority.VeryHigh, hybridModuleNameByURL, new PackageRequestListener() {
            @Override
            public void onPackageRequestCallback(ArrayList<PackageModel> arrayList, ctrip.android.pkg.Error error) {
                // The dialog text puts together the APK environment and asset pkgId, the in-use
                // pkgId, the background-polled newest pkgId, and then the outcome of this request.
                String message = "打包版本:" + PackageUtil.getInAppPackageEnv() + "-" + PackageUtil.inApkFullPkgIdForProduct(hybridModuleNameByURL) + ", 正在使用:" + PackageUtil.inUsePkgIdForProduct(hybridModuleNameByURL) + "。";
                PackageModel newestPackageModelForProduct = PackageUtil.getNewestPackageModelForProduct(hybridModuleNameByURL);
                if (newestPackageModelForProduct != null) {
                    message = message + "后台轮循版本:" + newestPackageModelForProduct.getPkgId() + "。";
                }
                if (error == null && arrayList != null && arrayList.size() > 0) {
                    message = message + ", 本次请求返回:" + arrayList.get(0).getPkgId() + "。";
                } else {
                    String name = Env.getNetworkEnvType().getName();
                    // A null error with no results, or the NO_NEW_HYBRID_PACKAGE domain, is
                    // reported as "no newer version"; any other error shows its desc.
                    if (error == null || error.domain.equalsIgnoreCase("NO_NEW_HYBRID_PACKAGE")) {
                        message = message + "本次请求【" + name + "环境】, 无最新版本返回。";
                    } else {
                        message = message + "本次请求【" + name + "环境】失败：" + error.desc + "。";
                    }
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(message);
                builder.setTitle(hybridModuleNameByURL + "模块增量信息");
                builder.setNegativeButton("取消", null);
                builder.create().show();
            }
        });
    }

    /**
     * Staging directory "<workDir>/<product>-bak", read by getInBakPackageIfo and validated by
     * isExistWorkBakDirForProduct.
     */
    public static String toBeRenamedBackPathForPackage(String productName) {
        return getWebappWorkDirByModule(productName).getAbsolutePath() + File.separator + productName + kBackdNewPackageSplitTag;
    }

    /**
     * Builds "<downloadDir>/<productCode>-<pkgId>-<buildId>.zip", the name pattern that the
     * download-dir scanners split on "-". It uses productCode here, not productName.
     */
    public static String toBeSavedDownloadFullPackagePathV2(PackageModel packageModel) {
        if (packageModel == null) {
            return null;
        }
        return webAppDownloadDir.getAbsolutePath() + File.separator + (packageModel.productCode + "-" + packageModel.getPkgId() + "-" + packageModel.getBuildId() + ".zip");
    }

    /**
     * Creates the download directory before the null check, so it exists even when null is
     * returned. Incremental packages (increFlag 1) use a fixed "<product>.zip" with no id, so each
     * new incremental download overwrites the previous one.
     */
    public static String toBeSavedDownloadPathForPackageV2(PackageModel packageModel) {
        File file = webAppDownloadDir;
        if (!file.exists()) {
            file.mkdirs();
        }
        if (packageModel == null) {
            return null;
        }
        if (packageModel.increFlag == 1) {
            return file.getAbsolutePath() + File.separator + packageModel.productName + ".zip";
        }
        return toBeSavedDownloadFullPackagePathV2(packageModel);
    }

    /**
     * Like the -inapp-tmp and -merge paths below, this is a sibling of the product folder inside
     * the same work directory and is named by a suffix.
     */
    public static String toBeSavedFullTmpPathForPackage(String productName) {
        return getWebappWorkDirByModule(productName).getAbsolutePath() + File.separator + productName + "-full-tmp";
    }

    public static String toBeSavedInappTmpPathForPackage(String productName) {
        return getWebappWorkDirByModule(productName).getAbsolutePath() + File.separator + productName + "-inapp-tmp";
    }

    public static String toBeSavedMergePathForPackage(String productName) {
        return getWebappWorkDirByModule(productName).getAbsolutePath() + File.separator + productName + "-merge";
    }

    public static String workPathForPackage(String productName) {
        return getWebappWorkDirByModule(productName).getAbsolutePath() + "/" + productName;
    }

    /**
     * Serialises toLogMetaInfo into <dirPath>/_xmcd_version.cfg. The readers above need at least a
     * pkgId key in it, and in production checkPackageDirIsValid needs the file to be longer than
     * 10 bytes. It returns false only for null arguments.
     */
    public static boolean writePackageInfo(PackageModel packageModel, String dirPath) {
        if (packageModel == null || dirPath == null) {
            return false;
        }
        String versionFilePath = dirPath + File.separator + MCD_VERSION_FILE_NAME;
        JSONObject jsonObject = packageModel.toLogMetaInfo();
        if (!FileUtil.string2File(jsonObject.toString(), versionFilePath)) {
            Map map = new HashMap();
            map.put("url", versionFilePath);
            map.put("info", jsonObject.toString());
            UBTLogUtil.logMetric("o_hybrid_write_file_error", 1, map);
            // Retry once after logging the failure.
            FileUtil.string2File(jsonObject.toString(), versionFilePath);
            // The result of the second write is not checked, so a write failure still returns true
            // after the metric is logged.
            return true;
        }
        return true;
    }

    /**
     * Overload of the no-argument version that picks the work directory from a page URL instead of
     * a module name.
     */
    public static String getHybridModleFolderPath(String url) {
        return "file://" + getHybridWebappAbsolutePathByUrl(url);
    }
}
