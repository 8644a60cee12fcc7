/*
 * Logging helpers for hybrid package download, install and H5 page loading. Most methods build a
 * key-value map from a PackageModel, a page URL or an error and pass it to UBTLogUtil as a metric,
 * trace, dev trace or custom error. When LogUtil.xlgEnabled is on, xlgLog also appends
 * time-stamped lines to a file in a private app directory. commonInfoForH5Log and
 * relativeURLForLog supply the shared URL fields for logH5MetricsForURL. Two methods go beyond
 * logging: logFileInfoForErrorIfNeed checks files in a module directory, and
 * showPackageDownloadEnvErrorIfNeed shows a Toast when the built-in package environment differs
 * from the runtime one.
 */
package ctrip.android.pkg.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import ctrip.android.basebusiness.env.Env;
import ctrip.android.pkg.PackageError;
import ctrip.android.pkg.PackageFilePath;
import ctrip.android.pkg.PackageModel;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.FileUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PackageLogUtil {

    /**
     * Public event names, passed by callers as the key or event argument of the logging methods
     * below.
     */
    public static final String kH5BundleInstallTag = "o_h5_bundle_install";
    public static final String kH5HotfixInstallTag = "o_h5_hotfix_install";
    public static final String kH5FlutterHotfixInstallTag = "o_h5_flutter_hotfix_install";
    public static final String kH5DynamicSoInstallTag = "o_h5_dynamic_so_install";

    /**
     * o_h5_delay_update_packages，延迟更新
     */
    public static final String kH5DelayUpdateTag = "o_h5_delay_update_packages";

    /**
     * o_h5_download_success，下载成功
     */
    public static final String kH5DownloadSuccessTag = "o_h5_download_success";

    /**
     * o_h5_install_success，安装成功
     */
    public static final String kH5InstallSuccessTag = "o_h5_install_success";

    /**
     * o_h5_download_failed，下载失败
     */
    public static final String kH5DownloadFailedTag = "o_h5_download_failed";

    /**
     * o_h5_install_failed，安装失败
     */
    public static final String kH5InstallFailedTag = "o_h5_install_failed";

    /**
     * o_h5_package_list_success，拉取增量包列表成功
     */
    public static final String kH5PackageListSuccessTag = "o_h5_package_list_success";

    /**
     * o_h5_package_list_failed，拉取增量包列表失败
     */
    public static final String kH5PackageListFailedTag = "o_h5_package_list_failed";

    /**
     * 拉取的离线包列表为空
     */
    public static final String kH5PackageEmptyTag = "o_h5_package_empty";

    /**
     * o_hy_start_load，H5页面开始加载
     */
    public static final String kH5LogStartLoad = "o_hy_start_load";

    /**
     * o_hy_load_success，H5页面加载成功
     */
    public static final String kH5LogLoadSuccess = "o_hy_load_success";

    /**
     * o_hy_load_failed，H5页面加载失败
     */
    public static final String kH5LogLoadFailed = "o_hy_load_failed";

    public static final String kH5MergeResultTag = "o_h5_merget_ret";
    /**
     * o_hy_receive_ssl_error，H5页面收到SSL错误
     */
    public static final String kH5LogReceiveSSLError = "o_hy_receive_ssl_error";

    /**
     * o_hy_not_show_when_back，返回H5页面容器，白屏
     */
    public static final String kH5LogNotShowWhenBack = "o_hy_not_show_when_back";

    /**
     * 获取H5日志的公共信息字典，包含relativeURL、inUsePkgId、inAppPkgId、productName、absoluteURL
     */
    private static HashMap<String, Object> commonInfoForH5Log(String url) {
        // Returns null for an empty URL, which logH5MetricsForURL replaces with an empty map. For
        // file URLs, the relative part is the package name; it is used to look up the in-use and
        // in-app full package ids, and each id is added only when non-empty. absoluteURL is always
        // present. For example, a file page in package P gives relativeURL P, productName P and
        // any ids found for P.
        if (StringUtil.emptyOrNull(url)) {
            return null;
        }
        HashMap<String, Object> commonInfo = new HashMap<String, Object>();
        String relativeURL = relativeURLForLog(url);
        if (!StringUtil.emptyOrNull(relativeURL)) {
            commonInfo.put("relativeURL", relativeURL);
        }
        // Package ids are looked up only for file URLs, since only those map to a package name
        // here.
        if (url.startsWith("file")) {
            String pkgId = PackageUtil.inUsePkgIdForProduct(relativeURL);
            if (!StringUtil.emptyOrNull(pkgId)) {
                commonInfo.put("inUsePkgId", pkgId);
            }
            String fullPkgId = PackageUtil.inAppFullPkgIdForProduct(relativeURL);
            if (!StringUtil.emptyOrNull(fullPkgId)) {
                commonInfo.put("inAppPkgId", fullPkgId);
            }
            commonInfo.put("productName", relativeURL);
        }
        commonInfo.put("absoluteURL", url);
        return commonInfo;
    }

    /**
     * 截取用于日志的相对路径：file://链接经PackageFilePath.getSandboxNameByPageURL()转为离线包名称，
     * 其他链接取scheme、host和path拼装
     *
     * @param url:页面URL
     * @return:返回离线包名称或去掉参数的链接
     */
    private static String relativeURLForLog(String url) {
        if (StringUtil.emptyOrNull(url)) {
            return null;
        }
        //兼容所有scheme
        String finalRelative = "";
        if (url.toLowerCase().startsWith("file://")) {
            finalRelative = PackageFilePath.getSandboxNameByPageURL(url);
        } else {
            Uri uri = Uri.parse(url);
            finalRelative = uri.getScheme() + "://" + uri.getHost() + uri.getPath();

        }
        if (finalRelative == null) {
            finalRelative = "";
        }
        return finalRelative;
    }

    /**
     * 打印文件输出路径
     */
    public static final String h5LogPath = FoundationContextHolder.context.getDir("logds", Context.MODE_PRIVATE).getAbsolutePath() + "h5.txt";


    /**
     * Returns at once unless LogUtil.xlgEnabled is on. Otherwise it prefixes the message with the
     * time as MM-dd hh:mm:ss, appends it to h5LogPath and also writes it to the error log under
     * PackageInstallLog. Calendar.MONTH is zero-based, hence month + 1. HOUR is the 12-hour field,
     * so 14:07:09 on 5 March prints as "03-05 02:07:09".
     */
    public static void xlgLog(String log) {
        if (!LogUtil.xlgEnabled()) {
            return;
        }
        Calendar logCalendar = Calendar.getInstance();
        int monthOfYear = logCalendar.get(Calendar.DAY_OF_MONTH);
        int month = logCalendar.get(Calendar.MONTH);
        int hour = logCalendar.get(Calendar.HOUR);
        int minute = logCalendar.get(Calendar.MINUTE);
        int second = logCalendar.get(Calendar.SECOND);
        String date = String.format("%02d-%02d %02d:%02d:%02d", month + 1, monthOfYear, hour, minute, second) + " " + log;
        FileUtil.writeToFile(date, h5LogPath);
        LogUtil.e("PackageInstallLog", date);
    }


    public static void logShareWorkEnabel() {
    }

    /**
     * Sends a metric, not a trace.
     */
    public static void logH5MetricsForURL(String url, String key, Number value, Map<String, String> extra) {
        logH5MetricsForURL(url, key, value, extra, false);
    }

    /**
     * Does nothing when url or key is empty. Extra entries are copied over the common URL fields,
     * so an extra key such as absoluteURL replaces the computed value. The load-success event gets
     * a fixed ContextType. With trace true, value is ignored and a trace is sent; otherwise a
     * metric carries value.
     */
    public static void logH5MetricsForURL(String url, String key, Number value, Map<String, String> extra, boolean trace) {
        if (StringUtil.emptyOrNull(url) || StringUtil.emptyOrNull(key)) {
            return;
        }
        HashMap<String, Object> dictionary = commonInfoForH5Log(url);
        if (dictionary == null) {
            dictionary = new HashMap<>();
        }
        if (extra != null) {
            for (String extraKey : extra.keySet()) {
                dictionary.put(extraKey, extra.get(extraKey));
            }
        }
        if (kH5LogLoadSuccess.equals(key)) {
            dictionary.put("ContextType", "ContextTypeSection");
        }

        if (trace) {
            UBTLogUtil.logTrace(key, dictionary);
        } else {
            UBTLogUtil.logMetric(key, value, dictionary);
        }
    }

    /**
     * Records each download callback with the full current stack, one frame per line, so the
     * metric shows which code path delivered the callback. Model and error fields are added only
     * when present, and the metric value is always 0.
     */
    public static void logDownLoadCallBackMetrics(PackageModel model, ctrip.android.pkg.Error error) {
        HashMap<String, Object> dictionary = new HashMap<>();
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        if (stackTrace.length > 0) {
            StringBuilder appendedFilePaths = new StringBuilder();
            for (StackTraceElement trace : stackTrace) {
                if (trace == null) {
                    appendedFilePaths.append("(empty)");
                } else {
                    appendedFilePaths.append(trace);
                }
                appendedFilePaths.append("\n");
            }
            dictionary.put("stack", appendedFilePaths.toString());
        }
        if (model != null) {
            dictionary.put("productName", model.productName);
            dictionary.put("productId", model.productId);
            dictionary.put("isPreLoad", model.isPreLoad);
            dictionary.put("isDownloadedFromServer", model.isDownloadedFromServer);
            dictionary.put("pkgID", model.getPkgId());
        }
        if (error != null) {
            dictionary.put("ErrorCode", error.code);
            dictionary.put("ErrorDesc", error.desc);
            dictionary.put("ErrorDomain", error.domain);
        }
        UBTLogUtil.logMetric("o_hy_download_callback", 0, dictionary);
    }

    //将网络错误码转换为离线包错误码，未匹配的错误码原样返回
    public static int formatNetworkErrorCode(int errorCode) {
        int finalCode;
        // Pure lookup table. -3, -5 and any unlisted code pass through unchanged, and -101 maps to
        // itself explicitly. For example, -7 becomes -801 and -3 stays -3.
        switch (errorCode) {
            case -15:
                finalCode = -1209;
                break;
            case -14:
                finalCode = -302;
                break;
            case -13:
                finalCode = -301;
                break;
            case -12:
                finalCode = -1210;
                break;
            case -11:
                finalCode = -1208;
                break;
            case -10:
                finalCode = -1203;
                break;
            case -9:
                finalCode = -1207;
                break;
            case -8:
                finalCode = -1206;
                break;
            case -7:
                finalCode = -801;
                break;
            case -6:
                finalCode = -1205;
                break;
            case -4:
                finalCode = -1204;
                break;
            case -2:
                finalCode = -1202;
                break;
            case -1:
                finalCode = -1201;
                break;
            case -101:
                finalCode = -101;
                break;
            default:
                finalCode = errorCode;
                break;
        }
        return finalCode;
    }

    /**
     * Skips silently for an empty event or a null model. Preload and proxy flags are logged as "1"
     * or "0". Error fields are added only for a non-None error, and caller attributes are merged
     * last, so they override keys of the same name. Every call writes an xlg line and a metric. A
     * non-None error also raises a package_download_fail custom error carrying the same map.
     */
    public static void logDownloadMetrics(String event, double value, PackageModel packageModel, PackageError errorType, HashMap<String, String> attributes) {
        if (StringUtil.emptyOrNull(event)) {
            return;
        }
        if (packageModel == null) {
            return;
        }
        HashMap<String, Object> info = new HashMap<>();

        info.put("pkgName", packageModel.productCode);
        String productName = packageModel.productCode;
        if (StringUtil.emptyOrNull(productName)) {
            productName = "Unknown";
        }
        // An empty code is logged as Unknown, and a code starting with http is left out of
        // productName. pkgName still holds the raw code either way.
        if (!productName.startsWith("http")) {
            info.put("productName", productName);
        }
        info.put("pkgURL", packageModel.pkgURL);
        String preLoad = "0";
        if (packageModel.isPreLoad) {
            preLoad = "1";
        } else {
            preLoad = "0";
        }
        info.put("isPreDownload", preLoad);
        info.put("pkgID", packageModel.packageID);
        info.put("pkgType", packageModel.packageType);
        info.put("priorityLevel", packageModel.priorityLeve);
        if (packageModel.isUseProxy()) {
            info.put("useProxy", "1");
        } else {
            info.put("useProxy", "0");
        }
        info.put("increFlag", packageModel.increFlag);

        if (PackageError.None != errorType && errorType != null) {
            info.put("error", errorType.description);
            info.put("errorCode", errorType.code + "");
        }
        if (attributes != null && attributes.size() > 0) {
            info.putAll(attributes);
        }
        PackageLogUtil.xlgLog("UBT记录：[" + packageModel.productCode + "], 事件：" + event + ", errorType:" + errorType);
        UBTLogUtil.logMetric(event, value, info);
        if (errorType != null && errorType != PackageError.None) {
            UBTLogUtil.logCustomError("package_download_fail", errorType.description, "56", null, info);
        }
    }

    /**
     * Logs the queue state of one model during an urgent download: its queue fields plus the
     * string form of both lists. model and both lists must be non-null, or a NullPointerException
     * is thrown.
     */
    public static void logDownStatus(PackageModel model, List<PackageModel> readyListV3, List<PackageModel> downloadingListV3) {
        HashMap<String, Object> dict = new HashMap<>();

        dict.put("productName", model.productName);
        dict.put("queuePriority", model.queuePriority);
        dict.put("queueStatus", model.queueStatus);
        dict.put("useProxy", model.isUseProxy());
        dict.put("increFlag", model.increFlag);

        //noinspection ConstantConditions
        dict.put("readyListV3", readyListV3.toString());
        //noinspection ConstantConditions
        dict.put("downloadingListV3", downloadingListV3.toString());
        LogUtil.e("logDownStatus....%@", dict.toString());
        UBTLogUtil.logDevTrace("o_package_queue_download_process_urgent", dict);
    }

    public static void logIsNewDownload() {
        // Sends this fixed dev trace event with no attributes.
        UBTLogUtil.logDevTrace("o_package_queue_download_open", null);
    }


    /**
     * Acts only on two error texts, "Requiring unknown module" and "has not been registered"; an
     * empty message returns at once. For the first text, the first double-quoted alphanumeric
     * token is taken as a module id, so a message with "123" in quotes gives 123.hbc. If the
     * product folder exists under inAppHybrid's webapp directory, a metric reports which of
     * 666666.hbc, that module file and the two config files exist, along with the message and
     * product name.
     */
    public static void logFileInfoForErrorIfNeed(String errorMsg, String inAppHybrid) {
        if (StringUtil.isEmpty(errorMsg)) {
            return;
        }

        final String errorMessage = errorMsg;
        //匹配到错误就进行上传服务器
        String nextId = "";
        if (errorMessage.contains("Requiring unknown module")) {
            Pattern p = Pattern.compile("\"[0-9a-zA-Z]+\"");
            Matcher m = p.matcher(errorMessage);
            if (m.find()) {
                String nexm = m.group();
                if (!TextUtils.isEmpty(nexm)) {
                    nextId = nexm.replaceAll("\"", "");
                }
            }
        }
        // When no id is found, which is always the case for the second error text, the name is
        // just ".hbc". That entry then checks a file literally named .hbc.
        final String nextHBCFileName = nextId + ".hbc";
        if (errorMessage.contains("Requiring unknown module") ||
                errorMessage.contains("has not been registered")) {
            final String inUseProductName = inAppHybrid;
            final String webAppModuleDir = PackageUtil.getHybridWebappAbsolutePathByModuleName(inAppHybrid);
            final String sourceDir = webAppModuleDir + "/" + inUseProductName;
            // Nothing is logged when the product folder is missing.
            if (new File(sourceDir).exists()) {
                Map bundleInfo = new HashMap<>();
                String v1_bundle_filePath = sourceDir + "/hbc-modules/666666.hbc";
                String next_bundle_filePath = sourceDir + "/hbc-modules/" + nextHBCFileName;
                String v3_config = sourceDir + "/_crn_config_v3";
                String v4_config = sourceDir + "/_crn_config_v4";
                File file;
                file = new File(v1_bundle_filePath);
                if (file.exists()) {
                    bundleInfo.put("666666.hbc", true);
                } else {
                    bundleInfo.put("666666.hbc", false);
                }

                file = new File(next_bundle_filePath);
                if (file.exists()) {
                    bundleInfo.put(nextHBCFileName, true);
                } else {
                    bundleInfo.put(nextHBCFileName, false);
                }

                file = new File(v3_config);
                if (file.exists()) {
                    bundleInfo.put("_crn_config_v3", true);
                } else {
                    bundleInfo.put("_crn_config_v3", false);
                }

                file = new File(v4_config);
                if (file.exists()) {
                    bundleInfo.put("_crn_config_v4", true);
                } else {
                    bundleInfo.put("_crn_config_v4", false);
                }
                bundleInfo.put("message", errorMessage);
                bundleInfo.put("inUseProductName", inUseProductName);
                UBTLogUtil.logMetric("o_crn_fatal_error_file_info", 0, bundleInfo);
            }
        }
    }

    /**
     * Compares the environment label of the built-in package with the runtime environment,
     * ignoring case. Env.isBaolei or production needs Product, FAT needs FAT, and UAT needs UAT.
     * Any other combination, including an unknown or null label, posts a long Toast on the UI
     * thread naming both environments.
     */
    public static void showPackageDownloadEnvErrorIfNeed() {
        // 增量更新环境判断
        final String envd = PackageUtil.getInAppPackageEnv();
        boolean isEnvd = false;
        if ((Env.isBaolei() || Env.isProductEnv()) && "Product".equalsIgnoreCase(envd)) {
            isEnvd = true;
        } else if (Env.isFAT() && "FAT".equalsIgnoreCase(envd)) {
            isEnvd = true;
        } else if (Env.isUAT() && "UAT".equalsIgnoreCase(envd)) {
            isEnvd = true;
        }
        if (isEnvd == false) {
            //运行时提Toast以告知错误
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The runtime label is chosen by checking Env.isBaolei first, then UAT, then
                    // FAT, and otherwise production.
                    String desc = "错误：无法更新增量! 打包增量【" + envd + "】和SOA服务【" + (Env.isBaolei() ? "堡垒" : (Env.isUAT() ? "UAT" : (Env.isFAT() ? "FAT" : "生产"))) + "】环境不一致！";
                    Toast.makeText(FoundationContextHolder.context, desc, Toast.LENGTH_LONG).show();
                }
            });
        }
    }
}
