/*
 * Holds the process-wide settings of the React Native container and installs its hooks into the
 * package, page-flow, logging and touch layers. `init` stores the three host-supplied configs. It
 * then registers the package-install, page-flow, action-log and diff-merge hooks, asks the
 * mobile-config service for five remote configs and finally attaches the touch-block logger. The
 * remote configs land in static fields only when their callbacks fire, so until then each static
 * query (`deleteDirWhenError`, `forceSetFont`, `needFixAndroidXTopDisappear`,
 * `isForceToUserCRNBaseActivity`, the touch logger) falls back to its built-in defaults.
 * `getInitialPageName` feeds the black/white list checks, which match a product's page list
 * against either `*` or that page name.
 */
package ctrip.android.reactnative;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.ctrip.apm.uiwatch.CTUIWatch;
import com.ctrip.apm.uiwatch.WatchEntry;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.uimanager.events.TouchEvent;
import com.facebook.react.uimanager.events.TouchesHelper;
import com.facebook.react.uimanager.util.LimitQueue;
import com.facebook.react.views.text.ReactFontManager;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.pkg.PackageInstallManager;
import ctrip.android.pkg.PackageModel;
import ctrip.android.pkg.util.PackageDiffUtil;
import ctrip.android.pkg.util.PackageUtil;
import ctrip.android.reactnative.manager.CRNBundleManager;
import ctrip.android.reactnative.manager.CRNInstanceCacheManager;
import ctrip.android.reactnative.manager.CRNJSExecutorManager;
import ctrip.android.reactnative.packages.CRNChannelEnv;
import ctrip.android.reactnative.packages.CRNHTTPClient;
import ctrip.android.reactnative.plugins.CRNLoadingPlugin;
import ctrip.android.reactnative.plugins.CRNPlugin;
import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.crn.instance.CRNInstanceInfo;
import ctrip.crn.instance.JSExecutorType;
import ctrip.crn.utils.CRNActionLogger;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.pageflow.CTUserPageFlow;
import ctrip.foundation.util.CtripURLUtil;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.FileUtil;
import ctrip.foundation.util.JsonUtils;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.RomUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogPrivateUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static-only holder; every accessor reads the fields below, so values set by `init` or by the
 * remote callbacks are shared by all callers in the process.
 */
@ProguardKeep
public class CRNConfig {

    /**
     * Host-supplied router hooks, assigned by `init` and returned unchanged by `getRouterConfig`;
     * null before `init` runs.
     */
    static CRNRouterConfig routerConfig;
    static CRNUIConfig uiConfig;
    static CRNContextConfig contextConfig;
    /**
     * Parsed from the remote "CRNPreRenderConfig" category; while null,
     * `isForceToUserCRNBaseActivity` returns true for every URL.
     */
    static CRNPreRenderConfig mCRNPreloadConfig;
    /**
     * Parsed from "CRNFixAndroidXViewConfig"; while null, `needFixAndroidXTopDisappear` returns
     * true.
     */
    static CRNFixAndroidXViewConfig mCRNFixAndroidXViewConfig;
    /**
     * Parsed from "CRNSetFontConfig"; while null, `forceSetFont` decides by ROM family alone.
     */
    static CRNFontConfig crnFontConfig;
    /**
     * Parsed from "CRNDelDirErrorConfig"; once it holds a non-null list, that list fully replaces
     * `defaultDelDirErrorsList`.
     */
    static CRNErrorConfig crnErrorConfig;
    /**
     * Parsed from "CRNBlockConfig"; the touch logger reads it on every event, so a late update
     * takes effect at the next touch.
     */
    static CRNBlockConfig crnBlockConfig;

    /**
     * Fallback error patterns for `deleteDirWhenError`, matched as substrings in this order; the
     * first two request deleting both the business and common package, the third only the business
     * package.
     */
    private static List<CRNErrorConfigItem> defaultDelDirErrorsList = Arrays.asList(
            new CRNErrorConfigItem("1:0:unrecognized Unicode character", true, true),
            new CRNErrorConfigItem("Trying to load ReactInstance but failed.", true, true),
            new CRNErrorConfigItem("Requiring unknown module", true, false)
    );

    @ProguardKeep
    public static class CRNPreRenderConfig {
        /**
         * 全局开关，默认打开
         */
        public boolean enable = true;
        /**
         * 黑白名单，黑白名单只有一个生效:
         * enable是true时，使用黑名单，否则使用白名单
         * key:productName
         * value:pageName列表，通配符*
         */
        public Map<String, List<String>> blackList;
        /**
         * Used only when `enable` is false; a listed page then may pre-render, and everything else
         * is forced onto the base activity.
         */
        public Map<String, List<String>> whiteList;
        /**
         * When true, an instance whose ID ends in `_1` or `_2` is refused for pre-rendering until
         * `disableFirstBatchInstancePreRenderTime` ms after its common load finished.
         */
        public boolean disableFirstBatchInstancePreRender = true;
        public long disableFirstBatchInstancePreRenderTime = 1000 * 60; // 1分钟
    }

    @ProguardKeep
    public static class CRNFixAndroidXViewConfig {
        /**
         * Chooses which list `needFixAndroidXTopDisappear` consults: true uses `blackList` (listed
         * pages are not fixed), false uses `whiteList` (only listed pages are fixed).
         */
        public boolean enable = false;
        public Map<String, List<String>> blackList;
        public Map<String, List<String>> whiteList;
    }


    @ProguardKeep
    public static class CRNFontConfig {
        /**
         * Not read by `forceSetFont`; only the two device-model lists below affect its answer.
         */
        public boolean enable = true;
        public List<String> forceSetList;//强制设置字体
        public List<String> forceNotSetList;//强制不设置字体
    }

    @ProguardKeep
    public static class CRNErrorConfig {
        /**
         * When non-null, `deleteDirWhenError` searches only this list, and returns null on no
         * match without trying the defaults.
         */
        public List<CRNErrorConfigItem> delDirErrorsList;
    }

    @ProguardKeep
    public static class CRNErrorConfigItem {
        /**
         * 错误信息
         */
        public String errMsg;
        /**
         * 出错时，是否删业务包
         */
        public boolean deleteBu = true;
        /**
         * 出错时，是否删公共包
         */
        public boolean deleteCommon = false;

        /**
         * No-arg constructor so JSON parsing can create items, leaving the field defaults
         * `deleteBu` = true and `deleteCommon` = false.
         */
        public CRNErrorConfigItem() {
        }

        public CRNErrorConfigItem(String errMsg, boolean deleteBu, boolean deleteCommon) {
            this.errMsg = errMsg;
            this.deleteBu = deleteBu;
            this.deleteCommon = deleteCommon;
        }
    }

    @ProguardKeep
    public static class CRNBlockConfig {
        /**
         * Same defaults as the touch logger's local fallbacks, so an absent remote config behaves
         * like a parsed one with no fields.
         */
        public boolean enable = true;
        /**
         * Minimum delay in ms between a touch-end's motion event time and its dispatch before it
         * counts as a block.
         */
        public long blockTime = 1000;
        /**
         * Quiet period in ms after a logged block during which further touches are ignored.
         */
        public long offsetTime = 1000 * 3;
    }

    /**
     * Installs one touch logger whose anonymous instance keeps `lastRecordTime`, so throttling is
     * global across all React contexts rather than per page.
     */
    private static void initTouchLogger() {
        TouchesHelper.setTouchEventLogger(new TouchesHelper.TouchEventLogger() {
            // Starting at -1 makes the first elapsed-time check exceed any non-negative offset, so
            // the very first slow touch is always eligible.
            long lastRecordTime = -1;

            @Override
            public void onDispatchTouchEvent(TouchEvent event, ReactContext context) {

                // Local defaults are refreshed from `crnBlockConfig` on each event, letting a
                // remote update apply without re-installing the logger.
                boolean _enable = true;
                long _blockTime = 1000;
                long _offsetTime = 3 * 1000;
                if (crnBlockConfig != null) {
                    _enable = crnBlockConfig.enable;
                    _blockTime = crnBlockConfig.blockTime;
                    _offsetTime = crnBlockConfig.offsetTime;
                }

                //间隔时间内，不记录
                if (System.currentTimeMillis() - lastRecordTime <= _offsetTime) {
                    return;
                }

                if (_enable && event != null && context != null && StringUtil.equalsIgnoreCase(event.getEventName(), "topTouchEnd")) {
                    // Both clocks are uptime-based, so this is how long the touch-end waited
                    // before reaching JS dispatch. Example: an event time 1,200 ms ago with
                    // blockTime 1,000 gives costTime 1,200 and is reported.
                    long costTime = SystemClock.uptimeMillis() - event.getMotionEvent().getEventTime();
                    if (costTime >= _blockTime && context != null && context.getCatalystInstance() != null && context.getCatalystInstance().getCRNInstanceInfo() != null) {
                        CRNInstanceInfo crnInstanceInfo = context.getCatalystInstance().getCRNInstanceInfo();

                        LogUtil.e("CRN Touch Block:" + crnInstanceInfo.inUseProductName + " costTime:" + costTime);

                        Map<String, Object> data = new HashMap<>();
                        data.put("productName", crnInstanceInfo.inUseProductName);
                        data.put("inUsePkgId", crnInstanceInfo.inUseProductPkgId);
                        data.put("touchPos", event.getViewX() + "," + event.getViewY());
                        // The coalescing key is a short, cast to int and then to text.
                        data.put("touchKey", (int) event.getCoalescingKey() + "");
                        //拼接最近的UI操作
                        try {
                            UIManagerModule uiManagerModule = context.getNativeModule(UIManagerModule.class);
                            // Polling drains the UI operation queue, so each report carries only
                            // the operations recorded since the previous drain.
                            LimitQueue limitQueue = uiManagerModule.getUIViewOperationQueue().getLimitQueue();
                            StringBuilder sb = new StringBuilder();
                            String str;
                            while ((str = (String) limitQueue.poll()) != null) {
                                sb.append(str).append("\n");
                            }
                            data.put("recentOperations", sb.toString());
                        } catch (Exception e) {

                        }
                        data.put("costTime", costTime + "");
                        data.put("url", crnInstanceInfo.businessURL);
                        UBTLogUtil.logMetric("o_crn_touch_block", costTime, data);
                        // Updated only after a report, so non-blocking touches never start the
                        // quiet period.
                        lastRecordTime = System.currentTimeMillis();
                    }
                }
            }
        });
    }

    /**
     * Expected to run once at startup; calling it again would register every hook and config
     * callback a second time, since each registration below adds rather than replaces.
     */
    public static void init(CRNContextConfig contextConfig, CRNUIConfig uiConfig, CRNRouterConfig routerConfig) {
        CRNConfig.uiConfig = uiConfig;
        CRNConfig.routerConfig = routerConfig;
        CRNConfig.contextConfig = contextConfig;

        PackageInstallManager.addPackageInstallCallbackList(new PackageInstallManager.OnPackageInstallCallback() {

            // Picks business bundles: names starting with lowercase `rn_`, excluding `rn_common`
            // compared without case; empty names are rejected.
            private boolean isNeededCRNBusiness(@NonNull String productName) {
                if (!TextUtils.isEmpty(productName) && productName.startsWith("rn_") && !StringUtil.equalsIgnoreCase("rn_common", productName)) {
                    return true;
                }
                return false;
            }

            @Override
            public void installNewPackagesStart(@NonNull String productName, @NonNull String installTargetPath, String logInfo) {
                LogUtil.d("installNewPackagesStart productName:" + productName + ", installTargetPath:" + installTargetPath);
                //安装开始时，停掉jsbundle的编译
                if (isNeededCRNBusiness(productName)) {
                    if (TextUtils.isEmpty(installTargetPath)) {
                        // Falls back to the product's standard module directory when the installer
                        // gives no target, so the stop request still names a path.
                        installTargetPath = PackageUtil.getHybridModuleDirectoryPath(productName);
                    }
                    CRNJSExecutorManager.INSTANCE().stopHermesCompile(productName, installTargetPath, logInfo);
                }
            }

            @Override
            public void installNewPackagedDone(@NonNull String productName, @NonNull String installTargetPath, String logInfo) {
                LogUtil.d("installNewPackagedDone productName:" + productName + ", installTargetPath:" + installTargetPath);

                //安装成功时，需要清理预置字体
                if (isNeededCRNBusiness(productName)) {

                    // The product's module directory is re-derived here instead of using
                    // `installTargetPath`, so all checks below look at the live install location.
                    String installPath = PackageUtil.getHybridModuleDirectoryPath(productName);
                    if (TextUtils.isEmpty(installPath)) {
                        return;
                    }
                    File tmpFile = new File(installPath + "/fonts");
                    //从loadCrnView安装且字体目录已存在时，不再重新生成
                    if (!tmpFile.exists() || !"fromLoadCrnView".equalsIgnoreCase(logInfo)) {
                        CRNBundleManager.getInstance().generateBundleResource(installPath);
                    }
                    //清理缓存
                    if (tmpFile.exists() && tmpFile.isDirectory()) {
                        String[] strings = tmpFile.list();
                        if (strings != null) {
                            for (String string : strings) {
                                // The cache key is the file name up to its first dot, e.g.
                                // `abc123.ttf` evicts key `abc123`, so updated fonts are reloaded
                                // instead of served from the stale cache.
                                ReactFontManager.getInstance().removeCache(string.substring(0, string.indexOf(".")));
                            }
                        }
                    }

                    //编译hbcbundle
                    if (!CRNJSExecutorManager.INSTANCE().hermesBakCompileEnableForProduct(productName)) {
                        LogUtil.e("[CRN Performance cancelHermesCompile] productName:" + productName + ", from:" + logInfo);
                        return;
                    }
                    //只有有version.cfg文件才会进行编译
                    if (!FileUtil.isFileExist(installPath + "/_xmcd_version.cfg")) {
                        LogUtil.e("[CRN Performance cancelHermesCompile] productName:" + productName + ", from:" + logInfo + ", install failed NO _xmcd_version.cfg.");
                        return;
                    }

                    //增强预编译 "_crn_config_v3"  == 是老jsbundle包（运行时编译）
                    if ((FileUtil.isFileExist(installPath + "/_crn_config_v3")
                            || FileUtil.isFileExist(installPath + "/_crn_config_v2"))
                            && !FileUtil.isFileExist(installPath + "/_crn_config_v4")) {
                        CRNJSExecutorManager.INSTANCE().forceHermesCompile(productName, installPath, logInfo);
                    }
                    // The v4 marker together with a `hbc-modules` folder means compiled output
                    // already exists, so the incremental and full checks below are skipped.
                    if (FileUtil.isFileExist(installPath + "/_crn_config_v4")
                            && FileUtil.isFileExist(installPath + "/hbc-modules")) {
                        //已经编译完成
                        return;
                    }
                    // A plain JS bundle without the v6 marker gets a full compile.
                    if (FileUtil.isFileExist(installPath + "/rn_business.jsbundle")
                            && !FileUtil.isFileExist(installPath + "/_crn_config_v6")
                    ) {
                        // crn_config_v4 是hbc-modules
                        // crn_config_v6 是hbcbundle
                        // crn_config_v6 需要hbcbundle + rn_business_jsbundle_diff.json
                        CRNJSExecutorManager.INSTANCE().forceHermesCompile(productName, installPath, logInfo);
                    }

                    //增量编译，条件是_crn_config_v6，
                    if (FileUtil.isFileExist(installPath + "/_crn_config_v6")
                            && FileUtil.isFileExist(installPath + "/rn_business.hbcbundle")
                            && FileUtil.isFileExist(installPath + "/rn_business_jsbundle_diff.json")
                            && CRNJSExecutorManager.INSTANCE().enableIncrement()) {
                        CRNJSExecutorManager.INSTANCE().forceHermesCompile(productName, installPath, logInfo);
                    }

                    //正在编译时记录日志
                    if (CRNJSExecutorManager.INSTANCE().isCRNBusinessCompiling(productName, installPath)) {
                        LogUtil.e("[CRN Performance hermesCompiling] productName:" + productName + ", logInfo:" + logInfo);
                    }
                }
            }
        });
        // Supplies page-flow text for container pages; activities without a URL yield null, and
        // the provider then contributes nothing for them.
        CTUserPageFlow.INSTANCE().addPageFlowInfoProvider(new CTUserPageFlow.PageFlowInfoProvider() {
            @Override
            public String getPageInfo(Activity activity) {
                CRNURL crnurl = null;
                if (activity instanceof CRNBaseActivity) {
                    crnurl = ((CRNBaseActivity) activity).getCRNURL();
                }
                if (null == crnurl || TextUtils.isEmpty(crnurl.urlStr)) {
                    return null;
                }
                // URLs are cut to 128 characters, e.g. a 300-character URL keeps its first 128,
                // keeping page-flow entries bounded.
                int fixLenth = 128;
                String url = crnurl.urlStr;
                if (url.length() > fixLenth) {
                    url = url.substring(0, fixLenth);
                }
                return activity.getClass().getCanonicalName() + " " + url;
            }

            @Override
            public CTUserPageFlow.PageFlowExtInfo getPageExtInfo(Activity activity) {
                CRNURL crnurl = null;
                if (activity instanceof CRNBaseActivity) {
                    crnurl = ((CRNBaseActivity) activity).getCRNURL();
                } else if (activity instanceof CRNPreRenderActivity) {
                    crnurl = ((CRNPreRenderActivity) activity).getCRNURL();
                }
                if (null == crnurl || TextUtils.isEmpty(crnurl.urlStr)) {
                    return null;
                }
                String url = crnurl.urlStr;
                int fixLenth = 128;
                if (url.length() > fixLenth) {
                    url = url.substring(0, fixLenth);
                }
                CTUserPageFlow.PageFlowExtInfo pageFlowExtInfo = new CTUserPageFlow.PageFlowExtInfo();
                pageFlowExtInfo.url = CtripURLUtil.miniUrl(url);
                pageFlowExtInfo.productName = crnurl.getProductName();
                pageFlowExtInfo.pageType = "CRN";
                pageFlowExtInfo.className = activity.getClass().getCanonicalName();
                WatchEntry watchEntry = CTUIWatch.getInstance().getWatchEntry(activity);
                if (watchEntry != null) {
                    pageFlowExtInfo.pageName = watchEntry.getPageName();
                }
                //包ID
                PackageModel inUsePackageIfo = PackageUtil.getInUsePackageIfo(crnurl.getProductName());
                // An empty string rather than null when no package for the product is in use.
                pageFlowExtInfo.pkgId = inUsePackageIfo != null ? inUsePackageIfo.packageID : "";

                return pageFlowExtInfo;
            }
        });
        // Routes the React layer's action logging into the app's UBT logger; the numeric variant
        // passes its cost value through as the metric value.
        CRNActionLogger.setCrnActionLoggerImpl(new CRNActionLogger.CRNActionLoggerImpl() {
            @Override
            public Map<String, String> getUBTPageInfo() {
                return UBTLogPrivateUtil.getCurrentPageInfo();
            }

            @Override
            public void logMetrics(String metric, Map<String, Object> metricMap) {
                UBTLogUtil.logDevTrace(metric, metricMap);
            }

            @Override
            public void logDevTrace(String metric, Map<String, Object> metricMap) {
                UBTLogUtil.logDevTrace(metric, metricMap);
            }

            public void logNumberMetrics(String metric, double timeCost, Map<String, Object> metricMap) {
                UBTLogUtil.logMetric(metric, timeCost, metricMap);
            }
        });
        // Invoked during diff merging; when a merged path contains `.ttf` followed by the old file
        // path, the font's cache entry is evicted so the merged font is reloaded.
        PackageDiffUtil.MergeHook mergeHook = new PackageDiffUtil.MergeHook() {

            @Override
            public void mergeFile(String targetFile, String oldFilePath) {
                try {
                    if (targetFile.contains(".ttf" + oldFilePath)) {//处理字体文件
                        File tmpFile = new File(targetFile);
                        String tmpS = tmpFile.getName();
                        // Text before the first dot of the file name is the font cache key,
                        // matching the eviction done after installs.
                        String md5Key = tmpS.substring(0, tmpS.indexOf("."));
                        ReactFontManager.getInstance().removeCache(md5Key);
                    }
                } catch (Exception e) {
                    // A failure here is only printed, so merging continues even if the cache key
                    // cannot be derived.
                    e.printStackTrace();
                }
            }
        };
        PackageDiffUtil.setMergeHook(mergeHook);

        //加载预热配置
        CtripMobileConfigManager.getMobileConfigModelByCategoryWhenReady("CRNPreRenderConfig", new CtripMobileConfigManager.AsyncCtripMobileConfigCallBack() {
            @Override
            public void getCtripMobileConfigModel(CtripMobileConfigManager.CtripMobileConfigModel ctripMobileConfigModel) {
                if (ctripMobileConfigModel != null) {
                    try {
                        String config = ctripMobileConfigModel.configContent;
                        if (config != null) {
                            mCRNPreloadConfig = JsonUtils.parse(config, CRNPreRenderConfig.class);
                        }
                    } catch (Exception e) {
                        //ignore
                    }
                }
            }
        }, true);

        CtripMobileConfigManager.getMobileConfigModelByCategoryWhenReady("CRNFixAndroidXViewConfig", new CtripMobileConfigManager.AsyncCtripMobileConfigCallBack() {
            @Override
            public void getCtripMobileConfigModel(CtripMobileConfigManager.CtripMobileConfigModel ctripMobileConfigModel) {
                if (ctripMobileConfigModel != null) {
                    try {
                        String config = ctripMobileConfigModel.configContent;
                        if (config != null) {
                            mCRNFixAndroidXViewConfig = JsonUtils.parse(config, CRNFixAndroidXViewConfig.class);
                        }
                    } catch (Exception e) {
                        //ignore
                    }
                }
            }
        }, true);


        CtripMobileConfigManager.getMobileConfigModelByCategoryWhenReady("CRNSetFontConfig", new CtripMobileConfigManager.AsyncCtripMobileConfigCallBack() {
            @Override
            public void getCtripMobileConfigModel(CtripMobileConfigManager.CtripMobileConfigModel ctripMobileConfigModel) {
                if (ctripMobileConfigModel != null) {
                    try {
                        String config = ctripMobileConfigModel.configContent;
                        if (config != null) {
                            crnFontConfig = JsonUtils.parse(config, CRNFontConfig.class);
                        }
                    } catch (Exception e) {
                        //ignore
                    }
                }
            }
        }, true);

        CtripMobileConfigManager.getMobileConfigModelByCategoryWhenReady("CRNDelDirErrorConfig", new CtripMobileConfigManager.AsyncCtripMobileConfigCallBack() {
            @Override
            public void getCtripMobileConfigModel(CtripMobileConfigManager.CtripMobileConfigModel ctripMobileConfigModel) {
                if (ctripMobileConfigModel != null) {
                    try {
                        String config = ctripMobileConfigModel.configContent;
                        if (config != null) {
                            crnErrorConfig = JsonUtils.parse(config, CRNErrorConfig.class);
                        }
                    } catch (Exception e) {
                        //ignore
                    }
                }
            }
        }, true);

        // Unlike the four registrations above, this one omits the trailing boolean argument.
        CtripMobileConfigManager.getMobileConfigModelByCategoryWhenReady("CRNBlockConfig", new CtripMobileConfigManager.AsyncCtripMobileConfigCallBack() {
            @Override
            public void getCtripMobileConfigModel(@Nullable CtripMobileConfigManager.CtripMobileConfigModel ctripMobileConfigModel) {
                if (ctripMobileConfigModel != null) {
                    try {
                        String config = ctripMobileConfigModel.configContent;
                        if (config != null) {
                            crnBlockConfig = JsonUtils.parse(config, CRNBlockConfig.class);
                        }
                    } catch (Exception e) {
                        //ignore
                    }
                }
            }
        });

        // Installed last; the logger tolerates a still-null `crnBlockConfig` by using its local
        // defaults.
        initTouchLogger();
    }

    /**
     * Returns (delete business package, delete common package) for the first configured message
     * that is a substring of `error`, or null when nothing matches or `error` is null. Example:
     * with no remote list, "Requiring unknown module 42" yields (true, false).
     */
    public static Pair<Boolean, Boolean> deleteDirWhenError(String error) {

        if (crnErrorConfig != null && crnErrorConfig.delDirErrorsList != null) {
            for (CRNErrorConfigItem item : crnErrorConfig.delDirErrorsList) {
                // List order decides precedence: an earlier, shorter pattern that also matches
                // hides later ones.
                if (item != null && error != null && item.errMsg != null && error.contains(item.errMsg)) {
                    return new Pair<>(item.deleteBu, item.deleteCommon);
                }
            }
            return null;
        }

        for (CRNErrorConfigItem item : defaultDelDirErrorsList) {
            if (item != null && error != null && item.errMsg != null && error.contains(item.errMsg)) {
                return new Pair<>(item.deleteBu, item.deleteCommon);
            }
        }
        return null;
    }


    /**
     * The URL argument does not influence the answer; the device model alone is checked against
     * the remote lists.
     */
    public static boolean forceSetFont(CRNURL crnurl) {

        // Default: force the font on OPPO, vivo and MIUI ROMs, and on no other ROM.
        boolean result = RomUtil.isOppo() || RomUtil.isVivo() || RomUtil.isMiui();
        if (crnFontConfig == null) {
            return result;
        }
        String deviceModel = DeviceUtil.getDeviceModel();
        // Exact device-model match; `forceSetList` is checked first, so a model present in both
        // lists is forced on.
        if (crnFontConfig.forceSetList != null && crnFontConfig.forceSetList.contains(deviceModel)) {
            return true;
        }
        if (crnFontConfig.forceNotSetList != null && crnFontConfig.forceNotSetList.contains(deviceModel)) {
            return false;
        }

        return result;
    }

    /**
     * True means the AndroidX top-disappear fix should be applied; without a URL or remote config
     * the fix is applied by default.
     */
    public static boolean needFixAndroidXTopDisappear(CRNURL crnurl) {

        if (crnurl == null || mCRNFixAndroidXViewConfig == null) {
            return true;
        }
        String producetName = crnurl.getProductName();
        String pageName = getInitialPageName(crnurl);
        // The page name is empty only when the URL string is empty, since `getInitialPageName`
        // otherwise returns `defaultPage`.
        if (TextUtils.isEmpty(producetName) || TextUtils.isEmpty(pageName)) {
            return false;
        }


        if (mCRNFixAndroidXViewConfig.enable) {
            if (mCRNFixAndroidXViewConfig.blackList == null) {
                return true;
            }
            List<String> list = mCRNFixAndroidXViewConfig.blackList.get(producetName);
            // A product's list matches when it holds `*` or the exact page name; products absent
            // from the map never match.
            boolean support = list != null && (list.contains("*") || list.contains(pageName));
            return !support;
        } else {
            if (mCRNFixAndroidXViewConfig.whiteList == null) {
                return false;
            }
            List<String> list = mCRNFixAndroidXViewConfig.whiteList.get(producetName);
            boolean support = list != null && (list.contains("*") || list.contains(pageName));
            return support;
        }
    }

    /**
     * 是否所有页面均使用CRNBaseActivity
     */
    public static boolean isForceToUserCRNBaseActivity(CRNURL crnurl) {
        if (null == mCRNPreloadConfig) {
            return true;
        }
        if (crnurl != null && !TextUtils.isEmpty(crnurl.urlStr)) {
            String allowPreRender = CRNURL.getQueryIgnoreCase("allowPreRender", crnurl.urlStr);
            if (!TextUtils.isEmpty(allowPreRender)) {
                // An explicit `false` or `no` (any case) forces the base activity; any other
                // non-empty value, e.g. `allowPreRender=1`, permits pre-rendering and skips every
                // remaining check.
                if ("false".equalsIgnoreCase(allowPreRender)
                        || "no".equalsIgnoreCase(allowPreRender)) {
                    return true;
                } else {
                    return false;
                }
            }
            if (mCRNPreloadConfig.disableFirstBatchInstancePreRender
                    && !tastePreInstanceAndCheckReRenderSupported(crnurl)) {
                return true;
            }
            String productName = crnurl.getProductName();
            if (mCRNPreloadConfig.enable) {
                // In blacklist mode a missing list or an empty product name forces the base
                // activity, and a listed page (or `*`) is forced too.
                if (mCRNPreloadConfig.blackList == null || TextUtils.isEmpty(productName)) {
                    return true;
                }
                String pageName = getInitialPageName(crnurl);
                List<String> list = mCRNPreloadConfig.blackList.get(productName);
                boolean support = list != null && (list.contains("*") || list.contains(pageName));
                return support;
            } else {
                // In whitelist mode a missing list or an empty product name allows pre-rendering,
                // and only pages listed for the product are allowed.
                if (mCRNPreloadConfig.whiteList == null || TextUtils.isEmpty(productName)) {
                    return false;
                }
                String pageName = getInitialPageName(crnurl);
                List<String> list = mCRNPreloadConfig.whiteList.get(productName);
                boolean support = list != null && (list.contains("*") || list.contains(pageName));
                return !support;
            }

        }
        // A null URL or an empty URL string always falls back to the base activity.
        return true;
    }

    /**
     * Returns true when a cached instance exists for the URL and it is not a first-batch instance
     * still within its cool-down; any other outcome blocks pre-rendering.
     */
    private static boolean tastePreInstanceAndCheckReRenderSupported(CRNURL crnurl) {
        // The JSC cache is probed before the Hermes cache; the first hit decides.
        ReactInstanceManager instance = CRNInstanceCacheManager.getInstanceIfExist(crnurl, JSExecutorType.JSC, true);
        if (instance == null) {
            instance = CRNInstanceCacheManager.getInstanceIfExist(crnurl, JSExecutorType.HERMES, true);
        }
        if (instance == null) {
            return false;
        }

        //首批实例在限定时间内不允许预热
        if (instance != null && instance.getCRNInstanceInfo() != null && instance.getCRNInstanceInfo().commonInstanceLoadFinishTime > 0) {
            boolean firstBatchInstance = instance.getCRNInstanceInfo().instanceID.endsWith("_1") ||
                    instance.getCRNInstanceInfo().instanceID.endsWith("_2") ? true : false;
            // Example: with the default 60,000 ms, an instance `..._1` whose common load finished
            // 20 s ago is refused, and the same instance at 70 s is allowed.
            boolean inOffsetTime = (System.currentTimeMillis() - instance.getCRNInstanceInfo().commonInstanceLoadFinishTime) <= mCRNPreloadConfig.disableFirstBatchInstancePreRenderTime;
            if (firstBatchInstance && inOffsetTime) {
                return false;
            }
        }
        return true;
    }

    public static CRNUIConfig getUiConfig() {
        return uiConfig;
    }

    public static CRNRouterConfig getRouterConfig() {
        return routerConfig;
    }

    public static CRNContextConfig getContextConfig() {
        return contextConfig;
    }

    /**
     * 获取预热页面生命周期管理应该延迟的时间MS
     */
    public static long getPreRenderDelayMS(String url) {
        long delayMS = -1;
        if (!TextUtils.isEmpty(url)) {
            String tmp = CRNURL.getQueryIgnoreCase("preRenderDelayMS", url);
            try {
                // A missing parameter also lands in the catch, because parsing a null string
                // throws `NumberFormatException`, leaving -1.
                delayMS = Long.parseLong(tmp);
            } catch (NumberFormatException e) {
            }

        }
        // Zero is accepted as an explicit value; negatives fall through to the device-tier
        // defaults.
        if (delayMS >= 0) {
            return delayMS;
        }
        // Tier defaults: middle-end 300 ms, low-end 350 ms, any other tier 250 ms.
        if (DeviceUtil.getDeviceTypeLevel() == DeviceUtil.DeviceTypeLevel.MIDDLE_END) {
            return 300;
        }
        if (DeviceUtil.getDeviceTypeLevel() == DeviceUtil.DeviceTypeLevel.LOW_END) {
            return 350;
        }
        return 250;
    }

    /**
     * 获取页面的InitialPage
     */
    public static String getInitialPageName(CRNURL crnurl) {
        if (crnurl == null || TextUtils.isEmpty(crnurl.urlStr)) {
            return null;
        }
        String pageName = CRNURL.getQueryIgnoreCase("initialPage", crnurl.urlStr);
        if (TextUtils.isEmpty(pageName)) {
            pageName = "defaultPage";
        }
        return pageName;
    }

    /**
     * Navigation hooks the host app supplies to `init`; this class only stores the instance and
     * returns it through `getRouterConfig`.
     */
    public interface CRNRouterConfig {

        boolean openUrl(Context context, String url, String annotation);

        void handleCRNProfile(Activity atv);

        void gotoHome(Activity atv);

        IPageManager getPageManager();

        void logCRNPage(String logInfo);
    }

    /**
     * Layout, text and loading-mask hooks supplied by the host app; stored by `init` and returned
     * through `getUiConfig`.
     */
    public interface CRNUIConfig {

        int getCRNLoadingViewResId();

        String getToastPermissionMsg();

        void clearMaskAndDialogs(Activity crnActivity);

        void showMaskView(final Activity activity,
                          CRNLoadingPlugin.ProgressParams params,
                          CRNLoadingPlugin.OnMaskBackCallback callback);

        void hideMaskView(Activity activity, String moduleName, ReadableMap map, Callback callback);

        void showIconicLoadingV2(final Activity activity,
                                 CRNLoadingPlugin.ProgressParams params,
                                 CRNLoadingPlugin.OnMaskBackCallback callback);

        void hideIconicLoadingV2(final Activity activity, String moduleName, ReadableMap map, Callback callback);

        void showIconView(final Activity activity,
                          String moduleName,
                          ReadableMap map,
                          Callback callback);

        void hideIconView(final Activity activity, String moduleName, ReadableMap map, Callback callback);

        void onShowError(Context context);

        int getCRNFragmentLayoutResId();

        String getLoadingText();

        String getLoadingFailedText();

        String getRetryText();

        int getCRNActivityLayoutResId();
    }

    /**
     * Host environment hooks (application, activities, network, extra packages and modules, device
     * info), stored by `init` and returned through `getContextConfig`.
     */
    public interface CRNContextConfig {

        String getSubEnv();

        CRNHTTPClient.CRNNetworkHook getCRNNetworkHook();

        CRNChannelEnv.ChannelInfo getChannelInfo();

        boolean syncLoadScript();

        boolean needHookResource();

        List<CRNPlugin> getExtCRNPlugins();

        List<ReactPackage> getExtReactPackages();

        List<NativeModule> getExtNativeModules(ReactApplicationContext reactApplicationContext);

        List<ViewManager> getExtViewManagers(ReactApplicationContext reactApplicationContext);

        Application getApplication();

        CRNActivityShadow getCRNActivityShadow();

        CRNFragmentShadow getCRNFragmentShadow();

        boolean hasResumedActivity();

        Activity getCurrentActivity();

        Map<String, String> getDeviceInfo();

        void correctCurrentActivity(CtripBaseActivity crnBaseActivity);

        boolean disableDebugIconForAutoTest(Activity activity);

        void checkToSetCookie();

        CRNInstanceCacheManager.ReuseInstanceConfig getReuseInstanceConfig();

        boolean blockUBTLogByProductName(Map<String, ?> map);

        boolean needClearViewsWhenDestory();

        boolean ignoreSoLibLoadFailed();

        String renderABType();

        void logMarketPagePerformance(String pageName, String performanceInfo, Map<String, String> performanceMap);

    }

}
