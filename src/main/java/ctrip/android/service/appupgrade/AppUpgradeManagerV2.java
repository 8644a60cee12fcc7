/*
 * Checks a remote service for a newer channel package, downloads an APK and passes it to the
 * system installer. It follows the same flow as AppUpgradeManager, but calls the getChannelPackage
 * path, sends the version as a string and adds device details. checkUpgrade turns the env name and
 * channel data into an AppUpgradeRequest, posts it through CTHTTPClient and reports the parsed
 * reply to an AppUpgradeCallBackV2. A reply is reported only when its versionCode differs from the
 * single string stored by ignoreAPPVersion. The caller chains downloadAPK and installApk, feeding
 * the finished file path from the download callback to installApk.
 */
package ctrip.android.service.appupgrade;

import android.content.Intent;
import android.os.Build;

import com.alibaba.fastjson.JSON;

import ctrip.android.httpv2.CTHTTPCallback;
import ctrip.android.httpv2.CTHTTPClient;
import ctrip.android.httpv2.CTHTTPError;
import ctrip.android.httpv2.CTHTTPRequest;
import ctrip.android.httpv2.CTHTTPResponse;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.FoundationLibConfig;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.config.AppInfoConfig;
import ctrip.foundation.filedownloader.DownloadProgressListener;
import ctrip.foundation.filedownloader.FileDownloaderManager;
import ctrip.foundation.storage.CTKVStorage;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.FileUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.io.File;
import java.util.Map;

/**
 * 应用升级 Manager 类
 */
public class AppUpgradeManagerV2 {

    /**
     * These are the same storage name and key as AppUpgradeManager, so both managers read and
     * write one shared ignored version.
     */
    private static final String AppUpgradeSPName = "AppUpgradeSP";
    private static final String IgnoreVersionKey = "ignoreVersion";

    private static final String tag = "AppUpgradeManager";
    private static final String prdUrl = "https://m.ctrip.com/restapi/soa2/15766/json/getChannelPackage";
    /**
     * 忽略某个版本更新后，再次检测更新时不再提示用户
     *
     * @param versionCode 版本号
     */
    public static void ignoreAPPVersion(String versionCode) {
        if (StringUtil.emptyOrNull(versionCode))
            return;
        // Overwrites any previously ignored version; only the latest one is remembered. Null or
        // empty input leaves the stored value untouched.
        CTKVStorage.getInstance().setString(AppUpgradeSPName, IgnoreVersionKey, versionCode);
    }

    /**
     * APK 下载
     *
     * @param url           下载的Url
     * @param fileName      下载的文件名称
     * @param downloadCallBack 回调接口
     */
    public static void downloadAPK(String url, String fileName, final AppDownloadCallBack downloadCallBack) {
        // Passing null here makes the other overload use the external directory.
        downloadAPK(url, fileName, null, downloadCallBack);
    }

    /**
     * APK 下载
     *
     * @param url           下载的Url
     * @param fileName      下载的文件名称
     * @param dirPath       下载的文件所在路径
     * @param downloadCallBack 回调接口
     */
    public static void downloadAPK(String url, String fileName, String dirPath, final AppDownloadCallBack downloadCallBack) {
        // Without a URL or a callback the method returns silently, and no download is started.
        if (StringUtil.emptyOrNull(url) || downloadCallBack == null)
            return;
        FileDownloaderManager fileDownload = FileDownloaderManager.getInstance();
        // Hashing the URL gives a stable name, "<md5 of url>.xml", that the downloader receives
        // for this URL.
        String urlMD5 = StringUtil.getMD5(url.getBytes());
        String sharePrefName = urlMD5 + ".xml";
        // When no directory is given, files go to the external directory path plus a separator.
        if (StringUtil.emptyOrNull(dirPath))
            dirPath = FileUtil.getExternalDirPath() + File.separator;
        // Every downloader event is relayed unchanged to the matching AppDownloadCallBack method.
        fileDownload.download(FoundationContextHolder.getContext(), sharePrefName, dirPath, url, fileName, new DownloadProgressListener() {
            @Override
            public void onDownloadFinish(String filePath) {
                downloadCallBack.onDownloadFinish(filePath);
            }

            @Override
            public void onDownloadSize(int downloadSize, int size) {
                downloadCallBack.onDownloadingSize(downloadSize, size);
            }

            @Override
            public void onSetUbtData(String url, Map<String, String> data) {
                downloadCallBack.onLogUbt(url, data);
            }

            @Override
            public void onDownLoadFail() {
                downloadCallBack.onDownloadFail();
            }
        });
    }

    /**
     * 安装指定路径的APK
     *
     * @param filePath APK路径
     */
    public static void installApk(String filePath) {
        if (StringUtil.emptyOrNull(filePath))
            return;
        try {
            // ACTION_VIEW with the package-archive MIME type routes the file to the system
            // installer.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(
                    FileUtil.getFileUri(new File(filePath)),
                    "application/vnd.android.package-archive");
            // NEW_TASK allows the start from a non-Activity context, and the grant flags let the
            // installer open the file URI.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            FoundationContextHolder.getContext().startActivity(intent);
        } catch (Exception e) {
            // Exceptions are only printed, so a failed launch is invisible to the caller.
            e.printStackTrace();
        }
    }
    /**
     * 指定版本是否应该忽略
     */
    private static boolean isIngoredVersion(String versionCode) {
        // Null or empty codes are never ignored. Any other code matches only by exact string
        // equality with the stored value.
        return StringUtil.emptyOrNull(versionCode) ? false :
                CTKVStorage.getInstance().getString(AppUpgradeSPName, IgnoreVersionKey, "").equals(versionCode);
    }
    /**
     * Converts null to "" so the request carries empty strings instead of nulls.
     */
    private static String getStringValue(String in) {
        return in == null ? "" : in;
    }
    /**
     * Joins with ";" and no trailing separator: {"arm64-v8a","armeabi-v7a"} gives
     * "arm64-v8a;armeabi-v7a", a single element gives just that element, and null or empty gives
     * "".
     */
    private static String getStringFromArray(String[] in) {
        StringBuilder sb = new StringBuilder();
        if(in != null && in.length > 0){
            sb.append(in[0]);
            for (int i = 1; i < in.length; i++) {
                sb.append(";" + in[i]);
            }
        }
        return sb.toString();
    }
    /*AppUpgradeRequest请求对象*/
    @ProguardKeep
    public static class AppUpgradeRequest {
        public String appId = "99999999"; //appId
        /**
         * Unlike the first manager, the inner version code is sent as the raw string, with no
         * float conversion and no fallback to 0.
         */
        public String version = "";//内部版本号
        /*客户端平台，是一个固定的值
        android ―> 安卓
        iphone ―> IOS
        windowsphone ―> wp*/
        String platform = "android";
        public String channelId = "";//rom渠道
        public long channelVersion = 0;//渠道包版本号
        public String lang = "";//当前语言，请传递sbt_zh-Hans-CN,en_US...
        public String env = "";//环境信息，PRD、UAT、FAT
        public String apiLevel = ""; //AndroidSDK版本号
        public boolean userCheck = false;//系统更新 ―> true、后台更新 ―> false
        public String oSVersion;//手机操作系统版本号。
        public String phoneModel;// 手机型号。
        public String phonebrand;//品牌（Samsung、HTC etc）
        public String cpuInfo;//CPU 信息。
        public String cpuArch;//架构（armv783264、arm）
        /**
         * Neither constructor assigns grayVersionCode, so it is sent as 0 unless the caller sets
         * it on the bean.
         */
        public int grayVersionCode;

        /**
         * Fills the app, locale and device fields from AppInfoConfig, FoundationLibConfig,
         * DeviceUtil and Build. userCheck stays false on this path.
         */
        public AppUpgradeRequest(String env, String channelId, long channelVersion) {
            this.appId = getStringValue(AppInfoConfig.getAppId());
            this.version = AppInfoConfig.getAppInnerVersionCode(); //内部版本号
            this.platform = "android";
            this.channelId = getStringValue(channelId);//取当前机器的MKT渠道Id
            this.lang = getStringValue(FoundationLibConfig.getBaseInfoProvider().getLocale());//语言，请传递 DeviceUtil.getLanguageLocale、DeviceUtil.getCountryLocale、进行检查
            this.env = env;
            this.apiLevel = String.valueOf(Build.VERSION.SDK_INT); //AndroidSDK版本号
            this.channelVersion = channelVersion;
            // oSVersion holds the SDK level, the same value as apiLevel, not a release name.
            this.oSVersion = String.valueOf(Build.VERSION.SDK_INT);//手机操作系统版本号。
            this.phoneModel = DeviceUtil.getDeviceModel();// 手机型号。
            this.phonebrand =  Build.BRAND;//品牌（Samsung、HTC etc）
            this.cpuInfo = DeviceUtil.getCPUInfo();//CPU 信息。
            // Lists every ABI the device supports, in the order Build reports them, as one ";"
            // string.
            this.cpuArch = getStringFromArray(Build.SUPPORTED_ABIS);//架构（armv783264、arm）
        }

        /**
         * Runs the three-argument constructor first and then sets userCheck, so userCheck is the
         * only field that differs.
         */
        public AppUpgradeRequest(String env, String channelId, long channelVersion, boolean userCheck) {
            this(env, channelId, channelVersion);
            this.userCheck = userCheck;
        }

        /**
         * This path differs from AppUpgradeManager's getPackage, so the two managers query
         * different endpoints.
         */
        public String getPath() {
            return "15766/json/getChannelPackage";
        }
    }
    /*Response 响应请求AppUpgradeRequest对象*/
    @ProguardKeep
    public static class AppUpgradeResponse {
        public ChannelPackage channelPackage;//响应的渠道包
    }

    /**
     * 判断当前应用版本是否需要升级
     */
    public static void checkUpgrade(String env, String channelId, long channelVersion, boolean userCheck, final AppUpgradeCallBackV2 appUpgradeCallBack) {
        // "PRD" is sent as "PROD", and "UAT" and "FAT" are kept. Any other value, including null,
        // is sent as "PRD".
        String penv = "PRD";
        if ("PRD".equals(env))
            penv = "PROD";
        else if ("UAT".equals(env))
            penv = "UAT";
        else if ("FAT".equals(env))
            penv = "FAT";//大写
        AppUpgradeRequest reqBean = new AppUpgradeRequest(penv, channelId, channelVersion, userCheck);
        checkUpgrade(reqBean, appUpgradeCallBack);
    }

    /**
     * 判断当前应用版本是否需要升级
     */
    public static void checkUpgrade(String env, String channelId, long channelVersion, final AppUpgradeCallBackV2 appUpgradeCallBack) {
        // Same as the five-argument form with userCheck set to false.
        checkUpgrade(env, channelId, channelVersion, false, appUpgradeCallBack);

    }


    /**
     * 判断当前应用版本是否需要升级
     */
    public static void checkUpgrade(AppUpgradeRequest reqBean, final AppUpgradeCallBackV2 appUpgradeCallBack) {
        // The bean is serialized as the request body, and the reply is parsed into
        // AppUpgradeResponse.
        CTHTTPRequest request = CTHTTPRequest.buildHTTPRequest(reqBean.getPath(), reqBean, AppUpgradeResponse.class);
        CTHTTPClient.getInstance().sendRequest(request, new CTHTTPCallback<AppUpgradeResponse>() {
            @Override
            public void onError(CTHTTPError error) {
                // Errors always reach the callback as (false, null).
                LogUtil.e(tag, " onFailure =" + error.exception.getMessage());
                appUpgradeCallBack.doAppUpgradeCallBack(false, null);
            }

            @Override
            public void onResponse(CTHTTPResponse<AppUpgradeResponse> response) {
                // A null response ends the call without any callback.
                if (response != null) {
                    LogUtil.d(tag, " onSuccess =" + (response.responseBean != null ? JSON.toJSONString(response.responseBean) : "jsonObject is null"));
                    CTHTTPResponse<AppUpgradeResponse> resultResponse = response;
                    // A package whose versionCode equals the stored ignored version is dropped,
                    // and the callback is never invoked for it.
                    if (resultResponse != null && resultResponse.responseBean != null
                            && resultResponse.responseBean.channelPackage != null
                            && isIngoredVersion(resultResponse.responseBean.channelPackage.versionCode))// 当前渠道包已经被忽略，不回调
                        resultResponse = null;
                    // Success is reported even when responseBean or channelPackage is null, so the
                    // callback must check for both.
                    if (resultResponse != null)
                        appUpgradeCallBack.doAppUpgradeCallBack(true, resultResponse.responseBean);
                }
            }
        });
    }
}
