/*
 * Decides whether a React Native product runs on the Hermes or the JSC executor, and starts or
 * stops Hermes bytecode compilation for product package directories. The constructor first loads
 * the enableFake, enableBundle and enableIncrement switches from the crn_hermes_config
 * SharedPreferences. It then registers two mobile-config callbacks: HermesConfig overwrites those
 * switches and persists them, and CRNCacheConfig fills cachedConfig. Until those callbacks have
 * run, hermesConfig and cachedConfig stay null and every check falls back to defaults. Executor
 * choice reads marker files in the product and dependency directories, while compile requests go
 * to the HermesCompile instance and are reported as UBT metrics.
 */
package ctrip.android.reactnative.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import ctrip.android.hermes.HermesCompile;
import ctrip.android.hermes.OnHermesCompileDoneCallback;
import ctrip.android.pkg.PackageModel;
import ctrip.android.pkg.util.PackageUtil;
import ctrip.android.reactnative.CRNURL;
import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.crn.instance.JSExecutorType;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.util.FileUtil;
import ctrip.foundation.util.JsonUtils;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CRNJSExecutorManager {
    private static final boolean DEFAULT_FAKE_ENABLE = false;
    /**
     * Used as the enableBundle default and as the global Hermes default when neither the "enable"
     * preference nor a parsed HermesConfig exists.
     */
    private static final boolean DEFAULT_HERMES_ENABLE = true;

    private CRNJSExecutorManager.HermesConfig hermesConfig;
    private SharedPreferences hermesSP;
    private CRNJSExecutorManager.CachedConfig cachedConfig;
    /**
     * Checked in innerGetJSExecutorTypeForProduct against productName concatenated with the in-use
     * package ID. A hit there forces JSC whenever a JSC bundle is present. Entries come from
     * putReloadExecutorPackageId and are never removed in this class.
     */
    private  Set<String> mReloadExectutorAllowSet = new HashSet<>();

    private boolean enableFake = DEFAULT_FAKE_ENABLE;
    private boolean enableBundle = DEFAULT_HERMES_ENABLE;
    private boolean enableIncrement = false;

    public CRNJSExecutorManager(){
        // Preferences are read synchronously so the switches hold their last persisted values
        // before remote config arrives. This requires FoundationContextHolder to already hold a
        // context when INSTANCE() is first called.
        hermesSP = FoundationContextHolder.getContext().getSharedPreferences("crn_hermes_config",Context.MODE_PRIVATE);
        enableFake = hermesSP.getBoolean("enableFake", DEFAULT_FAKE_ENABLE);
        enableBundle = hermesSP.getBoolean("enableBundle", DEFAULT_HERMES_ENABLE);
        enableIncrement =  hermesSP.getBoolean("enableIncrement", false);

        // Remote HermesConfig replaces the three switches and writes each one back to preferences,
        // so the next process start begins with the same values. A parse exception is only logged,
        // and earlier values stay in effect.
        CtripMobileConfigManager.getMobileConfigModelByCategoryWhenReady("HermesConfig", new CtripMobileConfigManager.AsyncCtripMobileConfigCallBack() {
            @Override
            public void getCtripMobileConfigModel(CtripMobileConfigManager.CtripMobileConfigModel ctripMobileConfigModel) {
                if (ctripMobileConfigModel != null) {
                    try {
                        String configStr = ctripMobileConfigModel.configContent;
                        if (configStr != null) {
                            // Once this is non-null, hermesEnable and the black-list checks use it
                            // instead of the defaults.
                            hermesConfig = JsonUtils.parse(configStr, CRNJSExecutorManager.HermesConfig.class);
                            if (hermesConfig != null){
                                enableFake = hermesConfig.enableFake;
                                hermesSP.edit().putBoolean("enableFake", hermesConfig.enableFake).apply();
                                enableBundle = hermesConfig.enableBundle;
                                hermesSP.edit().putBoolean("enableBundle", hermesConfig.enableBundle).apply();
                                enableIncrement = hermesConfig.enableIncrement;
                                hermesSP.edit().putBoolean("enableIncrement", hermesConfig.enableIncrement).apply();
                            }
                        }
                    } catch (Exception e) {
                        LogUtil.e("error when in getCtripMobileConfigModel HermesConfig");
                    }
                }
            }
        },true);

        // CRNCacheConfig is kept only in memory; isRemoveCachedInstance returns false until this
        // callback has parsed it.
        CtripMobileConfigManager.getMobileConfigModelByCategoryWhenReady("CRNCacheConfig", new CtripMobileConfigManager.AsyncCtripMobileConfigCallBack() {
            @Override
            public void getCtripMobileConfigModel(CtripMobileConfigManager.CtripMobileConfigModel ctripMobileConfigModel) {
                if (ctripMobileConfigModel != null && ctripMobileConfigModel.configJSON() != null) {
                    if (ctripMobileConfigModel != null) {
                        String configStr = ctripMobileConfigModel.configContent;
                        if (configStr != null) {
                            cachedConfig = JsonUtils.parse(configStr, CRNJSExecutorManager.CachedConfig.class);
                        }
                    }
                }
            }
        },true);
    }

    /**
     * 获取Hermes编译实例。
     */
    private HermesCompile getHermesCompile(){
        return  HermesCompile.getInstance(FoundationContextHolder.getContext());
    }

    /**
     * Holder-class idiom: the JVM initialises this class on the first INSTANCE() call, so the
     * manager is built lazily and exactly once.
     */
    private static class InstanceHolder {
        public static final CRNJSExecutorManager instance = new CRNJSExecutorManager();
    }

    /**
     * The rules run in a fixed order, and the first match wins. First, a reload-allowed package
     * with any JSC bundle gives JSC. Next, two Hermes-only layouts give Hermes even when Hermes is
     * switched off. After that, a product-level Hermes switch that is off gives JSC. Finally, the
     * v4 and v6 Hermes layouts are accepted only when every dependency carries the same config
     * version; otherwise the result is JSC.
     */
    private JSExecutorType innerGetJSExecutorTypeForProduct(CRNURL crnURL){
        String productPath = PackageUtil.getHybridModuleDirectoryPath(crnURL.getProductName());
        String crnConfigV4File = productPath + "_crn_config_v4";
        String crnConfigV6File = productPath + "_crn_config_v6";
        String jscBundleFile = productPath + "js-modules";
        String hermesBundleDir = productPath + "hbc-modules";
        String businessJSFile = productPath + "rn_business.js";
        String jscCombinedBundleFile = productPath + "rn_business.jsbundle";
        String hermesHbcbundleFile = productPath + "rn_business.hbcbundle";
        String productName = crnURL.getProductName();
        PackageModel inUsePackage = PackageUtil.getInUsePackageIfo(productName);
        // A product with no in-use package gets an empty ID, which makes the reload check below
        // fail.
        String pkgId = inUsePackage != null ? inUsePackage.packageID : "";
        if (!TextUtils.isEmpty(productName) && !TextUtils.isEmpty(pkgId) && mReloadExectutorAllowSet.contains(productName + pkgId)) {
            // Any of the three JSC forms counts here: the combined rn_business.jsbundle,
            // rn_business.js, or the js-modules directory.
            if(FileUtil.isFileExist(jscCombinedBundleFile) || FileUtil.isFileExist(businessJSFile) || FileUtil.isFileExist(jscBundleFile)){
                return JSExecutorType.JSC;
            }
        }

        // A v4 package holding hbc-modules but neither rn_business.js nor js-modules has nothing
        // JSC could load, so Hermes is returned before the product switch is consulted.
        if (FileUtil.isFileExist(crnConfigV4File) && FileUtil.isFileExist(hermesBundleDir) &&
                !FileUtil.isFileExist(businessJSFile) && !FileUtil.isFileExist(jscBundleFile)){
            return JSExecutorType.HERMES;
        }
        // Same reasoning for the combined layout: an hbcbundle with no jsbundle and no v6 config
        // marker gets Hermes regardless of the switch.
        if (FileUtil.isFileExist(hermesHbcbundleFile) && (!FileUtil.isFileExist(jscCombinedBundleFile)) && (!FileUtil.isFileExist(crnConfigV6File))){
            return JSExecutorType.HERMES;
        }
        // From here on, Hermes is returned only if the product is enabled and not black-listed.
        if (!hermesEnableForProduct(crnURL.getProductName())){
            return JSExecutorType.JSC;
        }
        if (FileUtil.isFileExist(crnConfigV4File) && FileUtil.isFileExist(hermesBundleDir)){
            // A null dependency list counts as no dependencies. A single dependency without its
            // own _crn_config_v4 marker sends the whole product to JSC.
            List<String> dependosList = crnURL.getDependencyPackagesList();
            if (dependosList != null){
                for(String dependosName:dependosList){
                    String dependPkgPath = PackageUtil.getHybridModuleDirectoryPath(dependosName);
                    String dependosV4File = dependPkgPath + "_crn_config_v4";
                    if (!FileUtil.isFileExist(dependosV4File)){
                        return JSExecutorType.JSC;
                    }
                }
            }
            return JSExecutorType.HERMES;
        }
        // v6 layout: the config marker plus the compiled hbcbundle, with the same all-dependencies
        // rule using _crn_config_v6.
        if (FileUtil.isFileExist(crnConfigV6File) && FileUtil.isFileExist(hermesHbcbundleFile)){
            List<String> dependosList = crnURL.getDependencyPackagesList();
            if (dependosList != null){
                for(String dependosName:dependosList) {
                    String dependPkgPath = PackageUtil.getHybridModuleDirectoryPath(dependosName);
                    String dependosV6File = dependPkgPath + "_crn_config_v6";
                    if (!(FileUtil.isFileExist(dependosV6File))) {
                        return JSExecutorType.JSC;
                    }
                }
            }
            File file = new File(jscCombinedBundleFile);
            File file1 = new File(hermesHbcbundleFile);
            // Hermes is chosen only when the hbcbundle is strictly larger than the jsbundle. For
            // example, 3 MB against 2 MB gives Hermes, while equal sizes give JSC. File.length()
            // returns 0 for an absent file, so a missing jsbundle beside a non-empty hbcbundle
            // gives Hermes.
            if (file1.length() <= file.length()){
                return JSExecutorType.JSC;
            } else {
                return JSExecutorType.HERMES;
            }
        }

        return JSExecutorType.JSC;

    }


    /**
     * A package counts as combined when rn_business.jsbundle exists directly under localPath.
     */
    private boolean isCombineBundlePackage(String localPath) {
        return new File(localPath+"/rn_business.jsbundle").exists();
    }

    /**
     * Returns true only when Hermes is on for the product and the directory has neither a v4 nor a
     * v6 config marker, meaning no Hermes output exists yet. An empty path gives false.
     */
    private boolean needCompileHermesHBC(String productName ,String targetPath){
        if (!hermesEnableForProduct(productName)){
            return false;
        }
        if (!TextUtils.isEmpty(targetPath)){
            //已经有hermes文件.
            String crnConfigV4File = targetPath + "_crn_config_v4";
            String crnConfigV6File = targetPath + "_crn_config_v6";
            return !FileUtil.isFileExist(crnConfigV4File) && !FileUtil.isFileExist(crnConfigV6File);
        }
        return false;
    }

    /**
     * Resolves the product's module directory and compiles only when needCompileHermesHBC finds no
     * Hermes output. "fragmentCheck" is recorded as the source in the metrics.
     */
    public void checkHermesCompile(String productName){
        String targetCompilePath = PackageUtil.getHybridModuleDirectoryPath(productName);
        if (needCompileHermesHBC(productName,targetCompilePath)){
            forceHermesCompile(productName,targetCompilePath, "fragmentCheck");
        }
    }

    /**
     * 是否启用假数据调试模式。
     */
    public boolean enableFake(){
        return enableFake;
    }

    /**
     * 是否允许编译bundle
     */
    public boolean enableHermesBundleCompile(){
        return enableBundle;
    }

    /**
     * 是否全局开启hermes,仅用于调试。默认情况下根据配置开启与否。
     * @param enable 是否开启
     */
    public void enableHermesForTest(boolean enable){
        // Writes the "enable" key that hermesEnable checks first. The override therefore survives
        // restarts and takes precedence over HermesConfig.enable until the preference is cleared.
        hermesSP.edit().putBoolean("enable", enable).apply();
    }

    public boolean enableIncrement(){
        return  enableIncrement;
    }

    /**
     * Uses the same guard as forceHermesCompile: Hermes on for the product, non-empty name and
     * path, and a path that contains the product name. The stop metric is logged whether or not
     * the guard passes, with "enable" recording the outcome.
     */
    public void stopHermesCompile(final String productName, final String compileTargetPath, final String from) {
        boolean needCompile = hermesEnableForProduct(productName) && !TextUtils.isEmpty(productName) && !TextUtils.isEmpty(compileTargetPath)
                && compileTargetPath.contains(productName);
        if (needCompile) {
            getHermesCompile().stopCompileTaskAndProcess(productName, compileTargetPath);
            LogUtil.e("[CRN Performance stopHermesCompile]" + productName + ", " + from );
        }

        Map map = new HashMap<String, String>();
        map.put("enable", "" + needCompile);
        map.put("productName", productName);
        map.put("from", from);
        map.put("inUsePkgIdFromFile", PackageUtil.inUsePkgIdForProduct(productName));
        UBTLogUtil.logMetric("o_crn_hermes_stop_compile", 1, map);
    }

    public void forceHermesCompile(final String productName, final String compileTargetPath, final String from) {
        boolean needCompile = hermesEnableForProduct(productName) && !TextUtils.isEmpty(productName) && !TextUtils.isEmpty(compileTargetPath)
                && compileTargetPath.contains(productName);
        if (needCompile) {
            // A combined-bundle package is skipped while enableBundle is off. This early return
            // also skips the start metric below.
            if (isCombineBundlePackage(compileTargetPath) && !enableHermesBundleCompile()) {
                LogUtil.e("[CRN Performance cancelHermesCompile]" + productName + ", " + from + ", NOT allowed.");
                return;
            } else {
                //如果上一次编译没有结束，则停止。
                getHermesCompile().stopCompileTaskAndProcess(productName, compileTargetPath);
                getHermesCompile().setHermesCompileDoneCallback(new OnHermesCompileDoneCallback() {
                    @Override
                    public void onHermesCompileDone(String product, String targetPath, int result, long costTime, boolean incremetal) {
                        String pkgVersion = getBasePackageVersion(targetPath);
                        LogUtil.e("[CRN Performance onHermesCompileDone]" + product + ", compileResult:" + result + ", costTime:" + costTime + ", incremetal:" +incremetal + ", pkgVersion:" + pkgVersion);
                        Map map = new HashMap<String, String>();
                        map.put("productName", product);
                        map.put("targetPath", targetPath);
                        map.put("costTime", "" + costTime);
                        // A result of 0 counts as success; the raw code is also sent as err_code.
                        map.put("result", result == 0 ? "true":"false");
                        map.put("incremental", String.valueOf(incremetal));
                        map.put("_crn_pkg_version", pkgVersion);
                        map.put("err_code", "" + result);
                        map.put("inUsePkgIdFromFile", PackageUtil.inUsePkgIdForProduct(product));
                        // The captured request path is logged beside the callback's own targetPath
                        // so the two can be compared in the metric.
                        map.put("inputCompilePath", compileTargetPath);
                        UBTLogUtil.logMetric("o_crn_hermes_compile_finish", 1, map);
                    }
                });
                // Incremental mode follows the current enableIncrement value, which remote config
                // may have changed since startup.
                getHermesCompile().runCompileTask(productName, compileTargetPath, enableIncrement);
                LogUtil.e("[CRN Performance onHermesCompileStart]" + productName + "," + productName + "," + from + "," +FileUtil.isFileExist(compileTargetPath)+",");
            }
        }
        // Reached both after a started compile and when the guard failed; the second case logs
        // enable=false.
        Map map = new HashMap<String, String>();
        map.put("enable", "" + needCompile);
        map.put("from", from);
        map.put("productName", productName);
        map.put("enableIncrement", "" + enableIncrement);
        map.put("inUsePkgIdFromFile", PackageUtil.inUsePkgIdForProduct(productName));
        map.put("inputCompilePath", compileTargetPath);
        UBTLogUtil.logMetric("o_crn_hermes_compile_start",1,map);
    }

    /**
     * Infers the package layout from files in the directory: rn_business.jsbundle gives v5,
     * otherwise rn_business.js gives v3, otherwise v2. A missing directory therefore reports v2.
     */
    public String getBasePackageVersion(String compileTargetPath){
        String basePackageVersion = "v2";
        if (isCombineBundlePackage(compileTargetPath)) {
            basePackageVersion = "v5";
        } else if (new File(compileTargetPath+"/rn_business.js").exists()){
            basePackageVersion = "v3";
        }
        return basePackageVersion;
    }

    public JSExecutorType getJSExecutorTypeForProduct(CRNURL crnURL){
        return innerGetJSExecutorTypeForProduct(crnURL);
    }

    /**
     * Uses only the global switch; product black lists are not considered here.
     */
    public JSExecutorType getSuggestJSExecutor(){
        if ( hermesEnable()) {
            return JSExecutorType.HERMES;
        }else {
            return JSExecutorType.JSC;
        }
    }

    /**
     * 是否全局开启hermes。不用于单产品的判断。
     */
    public boolean hermesEnable(){
        // Priority order: the local "enable" preference from enableHermesForTest, then the remote
        // HermesConfig.enable, then the default true while no config has been parsed.
        if (hermesSP.contains("enable")){
            return hermesSP.getBoolean("enable", DEFAULT_HERMES_ENABLE);
        }
        if (hermesConfig == null){
            return DEFAULT_HERMES_ENABLE;
        }else {
            return hermesConfig.enable;
        }
    }

    /**
     * bak目录编译开关，额外受bakCompileBlackList控制。
     * @param productName
     */
    public boolean hermesBakCompileEnableForProduct(String productName){
        if (!hermesEnable()){
            return  false;
        }
        if (hermesConfig != null && hermesConfig.blackList != null && hermesConfig.blackList.contains(productName)){
            return false;
        }
        if (hermesConfig != null && hermesConfig.bakCompileBlackList != null && hermesConfig.bakCompileBlackList.contains(productName)){
            return false;
        }
        return true;
    }

    /**
     * 产品级开关，黑名单中的产品不启用hermes。
     * @param productName
     */
    public boolean hermesEnableForProduct(String productName){
        if (!hermesEnable()){
            return  false;
        }
        if (hermesConfig != null && hermesConfig.blackList != null && hermesConfig.blackList.contains(productName)){
            return false;
        }
        return  true;
    }

    public boolean isCRNBusinessCompiling(final String productName, final String compileTargetPath){
        if ( getHermesCompile() != null){
            return  getHermesCompile().isIncrementalCompiling(productName, compileTargetPath);
        }
        return false;
    }

    /**
     * Returns true only when the cache config has loaded, disableCached is set, and the product is
     * not whitelisted. A null whitelist drops every product, and before CRNCacheConfig arrives
     * nothing is dropped.
     */
    public boolean isRemoveCachedInstance(String productName){
        if (cachedConfig ==  null){
            return false;
        } else if (!cachedConfig.disableCached){
            return false;
        }else {
            //需要丢弃cached,查看是否在白名单中
            return cachedConfig.cachedWhiteList == null || !cachedConfig.cachedWhiteList.contains(productName);
        }
    }

    public static CRNJSExecutorManager INSTANCE(){
        return CRNJSExecutorManager.InstanceHolder.instance;
   }

    /**
     * Empty IDs are ignored, and adding a value already in the set leaves it unchanged.
     */
    public synchronized void putReloadExecutorPackageId(String pkgId){
        if (!TextUtils.isEmpty(pkgId)){
            if (!mReloadExectutorAllowSet.contains(pkgId)){
                mReloadExectutorAllowSet.add(pkgId);
            }
        }
    }

    /**
     * Target type for parsing the remote HermesConfig JSON; its field names match the JSON keys
     * read by JsonUtils.parse.
     */
    @ProguardKeep
    public static class HermesConfig {
        public boolean enable = DEFAULT_HERMES_ENABLE;
        public List<String> blackList;
        public List<String> bakCompileBlackList;
        //仅用于测试
        public boolean enableFake;
        //是否开启bundle编译
        public boolean enableBundle;
        //是否开启增量编译
        public boolean enableIncrement;
    }

    /**
     * Parsed from CRNCacheConfig and read only by isRemoveCachedInstance.
     */
    @ProguardKeep
    public static class CachedConfig {
        public boolean disableCached = true;
        public List<String> cachedWhiteList;
    }
}
