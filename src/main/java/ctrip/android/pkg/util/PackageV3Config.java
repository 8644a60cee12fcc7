/*
 * Reads feature switches from mobile configuration categories, each through optBoolean with its
 * own fallback when the category or its JSON is missing. The share-work switches are cached per
 * key in static maps on first use, so later config changes do not alter a key's answer for the
 * life of the process; the other switches re-read configuration on every call. Both cached methods
 * are synchronized on the class, which serializes the check-then-put on the plain HashMaps.
 */
package ctrip.android.pkg.util;

import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.foundation.config.AppInfoConfig;
import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PackageV3Config {
    public static List<String> whiteList = new ArrayList<String>() {
        {
                add("rn_test");
                add("rn_test2");
                add("rn_ttd");
                add("rn_ttd_act");
                add("rn_message");
                add("rn_tour_tangram");
                add("rn_flight_budget_fare");
                add("rn_destination_poi");
                add("rn_search");
                add("rn_schedule_card");
                add("rn_bnb");
        }
    };

    public static volatile Map<String, Boolean> chcheStatus = new HashMap<>();

    public static volatile Map<String, Boolean> chcheStatusForWorkMerge = new HashMap<>();

    /**
     * A key's first call fixes its result: true unless the CTWebAppShareWork config sets
     * enableShareWorkMerge to false. The key does not change which flag is read, only where the
     * answer is cached.
     */
    public static synchronized boolean enableShareWorkMerge(String key) {
        if (chcheStatusForWorkMerge != null && chcheStatusForWorkMerge.containsKey(key)) {
            return chcheStatusForWorkMerge.get(key);
        }
        boolean keyValue = true;
        CtripMobileConfigManager.CtripMobileConfigModel model = CtripMobileConfigManager.getMobileConfigModelByCategory("CTWebAppShareWork");
        if (model != null) {
            JSONObject config = model.configJSON();
            if (config != null) {
                keyValue = config.optBoolean("enableShareWorkMerge", true);
            }
        }
        chcheStatusForWorkMerge.put(key, keyValue);
        return keyValue;
    }

    public static boolean isEnableDeleteWhenError() {
        // Defaults to false both when the category is absent and when its enable field is absent.
        Boolean cleanWhen = false;
        CtripMobileConfigManager.CtripMobileConfigModel configModelByCategory = CtripMobileConfigManager.getMobileConfigModelByCategory("CleanWorkWhenError");
        if (configModelByCategory != null) {
            JSONObject config = configModelByCategory.configJSON();
            if (config != null) {
                cleanWhen = config.optBoolean("enable", false);
            }
        }

        return cleanWhen;
    }

    public static boolean isEnableInstallWorkDirectly() {
        Boolean enableDirectly = false;
        CtripMobileConfigManager.CtripMobileConfigModel configModelByCategory = CtripMobileConfigManager.getMobileConfigModelByCategory("CTWebAppInstallWorkDirectly");
        if (configModelByCategory != null) {
            JSONObject config = configModelByCategory.configJSON();
            if (config != null) {
                enableDirectly = config.optBoolean("enable", false);
            }
        }

        return enableDirectly;
    }

    /**
     * Returns false for an empty package name and unless one of the two listed names ends with the
     * app's package name; the per-key cache is only consulted and filled after those checks.
     */
    public static synchronized boolean isEnableShareWork(String key) {
        if (StringUtil.isEmpty(AppInfoConfig.getPackageName())) {
            return false;
        }
        if ("ctrip.android.view".endsWith(AppInfoConfig.getPackageName()) || "ctrip.android.view.debug".endsWith(AppInfoConfig.getPackageName())) {
            if (chcheStatus != null && chcheStatus.containsKey(key)) {
                return chcheStatus.get(key);
            }
            boolean keyValue = true;
            CtripMobileConfigManager.CtripMobileConfigModel configModelByCategory = CtripMobileConfigManager.getMobileConfigModelByCategory("CTWebAppShareWork");
            if (configModelByCategory != null) {
                JSONObject config = configModelByCategory.configJSON();
                if (config != null) {
                    // Unlike the merge switch, this reads the enable field of the same category,
                    // defaulting to true.
                    keyValue = config.optBoolean("enable", true);
                }
            }

            chcheStatus.put(key, keyValue);
            return keyValue;
        }
        return false;
    }

    public static boolean isNewDownload() {
        CtripMobileConfigManager.CtripMobileConfigModel newDownLoad = CtripMobileConfigManager.getMobileConfigModelByCategory("CTPackageDownloadQueueStrategy");
        if (newDownLoad != null) {
            JSONObject config = newDownLoad.configJSON();
            if (config != null) {
                // True when the config exists without an enable field, but false when the category
                // or its JSON is missing.
                return config.optBoolean("enable", true);
            }
        }
        return false;
    }

    public static boolean shouldUseShareWorkForProudct(String key) {
            // trigger caches if anyone use share work
            boolean enableShareWork = PackageV3Config.isEnableShareWork(key);
            if (enableShareWork) {
                PackageLogUtil.logShareWorkEnabel();
                return true;
            }
        return false;
    }
}
