/*
 * Looks up an offline package build by build id on a release server, downloads its full zip, and
 * installs it into the hybrid module directories. fetchPkgInfoDatasByBuildId builds a URL from app
 * id, environment, build id and version, then parses the JSON reply into a one-element
 * PackageDevModel list. downloadPackageAndInstall takes such a model, writes the response body to
 * disk with saveResponseBytes, and then runs installFullPackageWithPath. Results reach callers
 * only through callbacks posted to the main handler. The static customerVersion, once set,
 * overrides the version in every later fetch.
 */
package ctrip.android.pkg.util;

import android.text.TextUtils;

import ctrip.android.basebusiness.env.Env;
import ctrip.android.http.CtripHTTPCallbackV2;
import ctrip.android.http.CtripHTTPClientV2;
import ctrip.android.http.CtripHttpFailure;
import ctrip.android.http.CtripHttpResponse;
import ctrip.android.pkg.PackageError;
import ctrip.android.pkg.PackageModel;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.config.AppInfoConfig;
import ctrip.foundation.util.FileUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

import org.json.JSONException;
import org.json.JSONObject;

public class PackageDebugUtil {
    private static final String tag = "PackageDownload_PackageDebugUtil";

    /**
     * 根据pkgUrl从网络下载一个full包并通过installFullPackageWithPath安装
     */
    public static void downloadPackageAndInstall(PackageDevModel model, DownloadAndInstallPkgCallBack callBack) {
        // Both the save and the install run inside onResponse, before anything is posted to the
        // main handler; 20000 is the request timeout in milliseconds.
        CtripHTTPClientV2.getInstance().asyncGetWithTimeout(model.pkgUrl, null, new CtripHTTPCallbackV2() {
            @Override
            public void onFailure(CtripHttpFailure ctripHttpFailure) {
                String errMsg = "Download error. " + model.pkgUrl + "; ";
                // The message ends with the exception text, or with nothing when the failure
                // carries no exception, e.g. "Download error. <url>; ".
                errMsg += ctripHttpFailure.getException() != null ? ctripHttpFailure.getException().getMessage() : "";
                final String finalErrMsg = errMsg;
                // The log below runs whether or not a callback was given; a null callback simply
                // receives nothing.
                ThreadUtils.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (callBack != null) {
                            callBack.onDownloadFailure(finalErrMsg);
                        }
                    }
                });
                LogUtil.d(tag, finalErrMsg);
            }

            @Override
            public void onResponse(CtripHttpResponse ctripHttpResponse) throws IOException {
                final PackageModel pkgModel = new PackageModel();
                pkgModel.pkgURL = model.pkgUrl;
                // packageCode fills both product name and product code, and the name decides the
                // save path, the temp path and the install directory.
                pkgModel.productName = pkgModel.productCode = model.packageCode;
                pkgModel.packageID = model.pkgId;
                pkgModel.packageType = model.packageType;
                String savePath = PackageUtil.toBeSavedDownloadPathForPackageV2(pkgModel);
                PackageUtil.cleanOldVersionFullPackage(pkgModel.productName);
                PackageDebugUtil.saveResponseBytes(ctripHttpResponse.getResponse(), savePath);
                // With this flag set, installFullPackageWithPath deletes the zip at savePath if
                // installation fails.
                pkgModel.isDownloadedFromServer = true;
                // false selects the unzip-from-file branch rather than extraction from APK assets.
                final PackageError result = PackageDebugUtil.installFullPackageWithPath(savePath, pkgModel, false);
                // E.g. packageCode "home" and buildId "123" give "Model:home; BuildID:123".
                String msg = String.format("Model:%s; BuildID:%s", model.packageCode, model.buildId);
                LogUtil.d(tag, "downloadPackageAndInstall " + msg);
                final String info = msg;
                ThreadUtils.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (callBack != null) callBack.onCompleteInstall(result, info);
                    }
                });
            }
        }, 20000);
    }

    /**
     * Returns true once the write finishes, even with a null body, which leaves an empty file.
     * Returns false for a null response, an empty path or any exception. mkdir creates only one
     * level, so the grandparent directory must already exist.
     */
    public static boolean saveResponseBytes(Response response, String filePath) {
        if (response != null && !StringUtil.emptyOrNull(filePath)) {
            try {
                File file = new File(filePath);
                String path = file.getParent();
                if (!StringUtil.emptyOrNull(path)) {
                    File dir = new File(path);
                    if (!dir.exists()) {
                        dir.mkdir();
                    }
                    // If a plain file sits where the parent directory should be, it is deleted and
                    // replaced by a directory.
                    if (!dir.isDirectory()) {
                        dir.delete();
                        dir.mkdir();
                    }
                }
                // Opening the sink creates the file, or truncates it if it already exists.
                BufferedSink sink = Okio.buffer(Okio.sink(file));
                if (response.body() != null) {
                    sink.writeAll(response.body().source());
                }
                sink.close();
                return true;

            } catch (Exception exception) {
                exception.printStackTrace();
                HashMap map = new HashMap<>();
                map.put("file", filePath);
                map.put("error", exception.getLocalizedMessage());

            }


        }
        return false;
    }

    private static final String URL_PKGINFO = "https://pkg-release.example/spring/openApi/release/pkg/getPublishByCustomId/";
    /**
     * Empty means no override; set through setCustomerVersion.
     */
    private static String customerVersion = "";

    public static void setCustomerVersion(String customerVersion) {
        PackageDebugUtil.customerVersion = customerVersion;
    }

    /**
     * 根据BuildId 调用服务端接口去获取安装包数据，然后通过回调返回
     *
     * @param appenv    通过指定环境来获取不同环境的包信息，1为FAT，3为UAT，其余为生产环境
     * @param version   对应的三方APP的版本，为空时取当前APP版本
     * @param buildId   对应需要获取的安装包Id
     * @param callBack  获取结果回调
     */
    public static void fetchPkgInfoDatasByBuildId(int appenv, String version, String buildId, final FetchPackageDataCallBack callBack) {
        // Version precedence: the caller's value, else the app version name; a non-empty
        // customerVersion then replaces both.
        if (StringUtil.isEmpty(version)) {
            version = AppInfoConfig.getAppVersionName();
        }
        if (!TextUtils.isEmpty(customerVersion)) {
            version = customerVersion;
        }

        // E.g. appenv 3, buildId "42", version "8.50" give URL_PKGINFO + appId +
        // "/uat/buildId/42/8.50"; any appenv other than 1 or 3 selects "/prod".
        String url = URL_PKGINFO + AppInfoConfig.getAppId();
        if (appenv == 1) {
            url += "/fat";
        } else if (appenv == 3) {
            url += "/uat";
        } else {
            url += "/prod";
        }
        url += "/buildId/" + buildId + "/" + version; //拼接请求服务端地址、需要根据不通环境去确定


        // 15000 is the timeout in milliseconds.
        CtripHTTPClientV2.getInstance().asyncGet(url, null, new CtripHTTPCallbackV2() {
            @Override
            public void onFailure(final CtripHttpFailure ctripHttpFailure) {
                ThreadUtils.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (callBack != null) {
                            // A null failure yields an empty message; otherwise the message is
                            // taken from the failure's exception.
                            callBack.onFetchPkgInfoDatas(null, ctripHttpFailure == null ? "" : ctripHttpFailure.getException().getMessage());
                        }
                    }
                });
            }

            @Override
            public void onResponse(CtripHttpResponse ctripHttpResponse) throws IOException {
                final String resultStr = ctripHttpResponse.getResponseString();
                LogUtil.d(tag, "fetch by buildid info:" + resultStr);
                try {
                    JSONObject responObject = new JSONObject(resultStr);
                    // A missing or false "success" leads to the "无增量信息" callback with a null list.
                    if (responObject.optBoolean("success", false)) {
                        //说明请求成功
                        JSONObject result = responObject.optJSONObject("data").optJSONObject("pkgData");
                        // When pkgData is absent, no callback is posted at all.
                        if (result != null && callBack != null) {
                            final ArrayList<PackageDevModel> pkgInfos = new ArrayList<>();
                            PackageDevModel model = formatPackageModel(result);
                            pkgInfos.add(model);
                            ThreadUtils.getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callBack != null) {
                                        callBack.onFetchPkgInfoDatas(pkgInfos, "");
                                    }
                                }
                            });
                        }
                    } else {
                        //说明请求失败
                        ThreadUtils.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (callBack != null) {
                                    callBack.onFetchPkgInfoDatas(null, "无增量信息");
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    // A body that is not valid JSON is only printed here, and the caller receives
                    // no callback.
                    e.printStackTrace();
                }
            }
        }, 15000);
    }

    public static void fetchPkgInfoDatasByBuildId(String buildId, final FetchPackageDataCallBack callBack) {
        String version = AppInfoConfig.getAppVersionName();
        // Maps the current environment to appenv: production gives 2, which falls to the "/prod"
        // branch, UAT gives 3, and anything else gives 1 (FAT).
        int env = Env.isProEnv() ? 2 : (Env.isUAT() ? 3 : 1);
        fetchPkgInfoDatasByBuildId(env, version, buildId, callBack);
    }

    /**
     * 安装指定zip文件
     *
     * @param filePath          离线包路径
     * @param model             PackageModel数据，可根据FetchPackageDataCallBack 回调来获取，或者手动模拟
     * @param hasMergedDataFile 为true时从APK的Assets目录解压安装内置包
     */
    public static PackageError installFullPackageWithPath(String filePath, PackageModel model, boolean hasMergedDataFile) {
        // Returns PackageError.None on success; a null model returns Unknown before any file is
        // touched.
        if (model == null) {
            return PackageError.Unknown;
        }
        PackageError error = PackageError.None;
        // The temp directory is cleared first so leftovers from an earlier unzip cannot mix with
        // this package.
        String fullPkgTmpPath = PackageUtil.toBeSavedFullTmpPathForPackage(model.productName);
        File fullPkgTmpDir = new File(fullPkgTmpPath);
        if (fullPkgTmpDir.exists()) {
            FileUtil.delFile(fullPkgTmpPath);
        }

        // This branch ignores filePath; the package info goes into targetPath/productName after
        // extraction.
        if (hasMergedDataFile) {
            //从APK的Assets目录解压资源文件
            String zipPath = PackageUtil.packagePathInApkAssetsDir(model);
            String targetPath = PackageUtil.getWebappWorkDirByModule(model.productName).getAbsolutePath();
            boolean success = Un7zUtil.extractAssets(FoundationContextHolder.context, zipPath, targetPath);
            if (!success) {
                error = PackageError.Hybrid_Unzip_Asset_File;
            } else {
                //解压成功，写入包信息
                String packageDirPath = targetPath + File.separator + model.productName;
                PackageUtil.writePackageInfo(model, packageDirPath);
            }
        } else {
            // The zip must unpack into a folder named productName under the temp path, which is
            // the folder renamed below.
            boolean ret = PackageDiffUtil.unzipFile(filePath, fullPkgTmpPath, model.productName, true);

            if (ret) {
                // If the module directory already exists, the new package goes to the rename-back
                // path instead. Any older copy there is deleted first, so the rename target is
                // free.
                String bakDirTargetPath = PackageUtil.getHybridModuleDirectoryPath(model.productName);
                File bakDir = new File(bakDirTargetPath);
                if (bakDir.exists()) {
                    bakDirTargetPath = PackageUtil.toBeRenamedBackPathForPackage(model.productName);
                    File oldBakDir = new File(bakDirTargetPath);
                    if (oldBakDir.exists()) {
                        FileUtil.deleteFolderAndFile(oldBakDir);
                    }
                }
                String fullPkgTmpSrcPath = fullPkgTmpPath + File.separator + model.productName;
                File fullPkgTmpSrcDir = new File(fullPkgTmpSrcPath);
                // File.renameTo returns false rather than throwing, e.g. when the target exists or
                // lies on another filesystem.
                boolean ret_rename = fullPkgTmpSrcDir.renameTo(new File(bakDirTargetPath));
                if (!ret_rename) {
                    error = PackageError.PackageError_Hybrid_Rename_Full_Bak_Dir;
                } else {
                    //写入包信息
                    PackageUtil.writePackageInfo(model, bakDirTargetPath);
                    // The temp directory is removed only after a successful rename; on failure it
                    // stays until the next install clears it.
                    FileUtil.deleteFolderAndFile(new File(fullPkgTmpPath));
                }
            } else {
                error = PackageError.PackageError_Hybrid_Unzip_Full_Pkg;
            }
        }
        // Only a zip fetched from the server is deleted on failure; a caller-supplied local file
        // is kept.
        if (error != PackageError.None && model.isDownloadedFromServer) {
            //删除安装不成功的full包
            FileUtil.delFile(filePath);
        }
        return error;
    }

    /**
     * 获取当前正在使用的BuildId
     */
    public static String getCurrentBuildId(String packageName) {
        try {
            // Any exception, including a null package info, yields the string "null", which
            // matches the default of PackageDevModel.currentBuildId.
            return PackageUtil.getInUsePackageIfo(packageName).packageID;
        } catch (Exception e) {
            return "null";
        }
    }

    /**
     * On failure the list is null and errorMsg explains why; on success the list holds one model
     * and errorMsg is empty.
     */
    public interface FetchPackageDataCallBack {
        void onFetchPkgInfoDatas(ArrayList<PackageDevModel> list, String errorMsg);
    }

    /**
     * onDownloadFailure covers HTTP failures only; onCompleteInstall receives the install result,
     * which is PackageError.None on success, plus the model/build info string.
     */
    public interface DownloadAndInstallPkgCallBack {
        void onDownloadFailure(String errMsg);

        void onCompleteInstall(PackageError error, String info);
    }

    /**
     * 解析服务端返回的离线包信息数据
     */
    private static PackageDevModel formatPackageModel(JSONObject jsonObject) {
        // A null input yields null. "buildID" fills both buildId and pkgId, "productCode" fills
        // both packageName and packageCode, and missing keys give "".
        PackageDevModel devModel = null;
        if (jsonObject != null) {
            devModel = new PackageDevModel();
            devModel.buildId = jsonObject.optString("buildID", "");
            devModel.packageName = jsonObject.optString("productCode", "");
            devModel.packageCode = jsonObject.optString("productCode", "");
            devModel.pkgUrl = jsonObject.optString("pkgURL", "");
            devModel.pkgId = jsonObject.optString("buildID", "");
            devModel.packageType = jsonObject.optString("packageType", "");
        }
        return devModel;
    }

    /**
     * formatPackageModel never sets currentBuildId. It does replace the "ReactNative" packageType
     * default, with "" when the key is missing.
     */
    public static class PackageDevModel {
        public String buildId = "";
        public String packageName = "";
        public String currentBuildId = "null"; //本地包的标识，对应PackageModel的packageID
        public String packageCode = "";
        public String pkgUrl = "";
        public String pkgId = "";
        public String packageType = "ReactNative";

    }


}
