/*
 * Keeps the SDK's key-value settings in the ubt_settings shared preferences and refreshes them
 * from a remote config service on a background thread. Static helpers open the preferences on each
 * call, so code without an instance, such as device checks and server-IP parsing, reads and writes
 * the same store. Instance methods use the handle opened in the constructor. startLoadConfig
 * launches the thread once, and run, in the main process only, downloads either the category-based
 * config or the legacy versioned config and commits the flattened string map. run then records the
 * current environment so the next legacy request can decide whether to send the cached revision.
 */
package com.ctrip.ubt.mobile.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.ubt.mobile.Environment;
import com.ctrip.ubt.mobile.UBTInitiator;
import com.ctrip.ubt.mobile.UBTMobileAgent;
import com.ctrip.ubt.mobile.common.DispatcherContext;
import com.ctrip.ubt.mobile.util.HttpDownUtil;
import com.ctrip.ubt.mobile.util.LogCatUtil;

import java.util.HashMap;
import java.util.Map;

public class ConfigService implements Runnable {
    private static final String LOG_TAG = "UBTMobileAgent-ConfigService";
    /**
     * Null when the constructor got no context; every instance read then returns its default and
     * every instance write is skipped.
     */
    private SharedPreferences settings = null;
    private Thread loadConfigThread;
    private boolean threadHasStart;
    private String config_update_url = "";

    public ConfigService(Context context, String appId) {
        threadHasStart = false;
        if (null != context) {
            // Multi-process mode is requested on API levels above 9 so that writes are visible
            // across processes.
            settings = context.getSharedPreferences("ubt_settings", Build.VERSION.SDK_INT > 9 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
        }

        // The thread is created here but not started; startLoadConfig starts it.
        loadConfigThread = new Thread(this, "LoadConfig-Thread");
        loadConfigThread.setPriority(Thread.MAX_PRIORITY);
    }

    /**
     * Writes every entry in one synchronous commit. Returns without touching storage for a null
     * context or an empty map. Unlike updateSettings, empty values are written as given.
     */
    public static void addInfoToSettings(Context context, Map<String,String> configMap){
        if (null == context) {
            return;
        }
        if (configMap.isEmpty() ){
            return;
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences("ubt_settings", Build.VERSION.SDK_INT > 9 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            for (Map.Entry<String, String> configItem : configMap.entrySet()) {
                    editor.putString(configItem.getKey(),configItem.getValue());
            }
            editor.commit();

        }

    }


    /**
     * Returns defaultValue for a null context, an empty key, a missing key or a stored empty
     * string, so an empty value can't be told apart from an absent one. Exceptions are printed and
     * also fall back to defaultValue.
     */
    public static String getSettings(Context context, String key, String defaultValue) {
        try {
            if (null == context || TextUtils.isEmpty(key)) {
                return defaultValue;
            }

            SharedPreferences sharedPreferences = context.getSharedPreferences("ubt_settings", Build.VERSION.SDK_INT > 9 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
            if (sharedPreferences != null) {
                String result = sharedPreferences.getString(key, defaultValue);
                if (!TextUtils.isEmpty(result)) {
                    defaultValue = result;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    /**
     * Values are stored as strings and parsed here. A missing key parses the default's own text,
     * and a non-numeric value such as "abc" leaves defaultValue unchanged.
     */
    public static long getSettingsLongValue(Context context, String key, long defaultValue) {
        if (null == context || TextUtils.isEmpty(key)) {
            return defaultValue;
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences("ubt_settings", Build.VERSION.SDK_INT > 9 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            String value = sharedPreferences.getString(key, String.valueOf(defaultValue));
            try {
                defaultValue = Long.parseLong(value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return defaultValue;
    }


    /**
     * Silently ignores an empty value, so it cannot clear a key. The write is synchronous through
     * commit.
     */
    public static void updateSettings(Context context, String key, String value) {
        if (null == context || TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences("ubt_settings", Build.VERSION.SDK_INT > 9 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(key, value);
            editor.commit();
        }
    }


    /**
     * Asynchronous write through apply. The key must contain non-blank text and the value must be
     * non-null, though an empty value is allowed.
     */
    public void apply(String key, String value) {
        if (null != key && key.trim().length() >= 1 && null != value) {
            if (null != settings) {
                SharedPreferences.Editor editor = settings.edit();
                editor.putString(key, value);
                editor.apply();
            } // end if
        } // end if
    } // end of apply

    /**
     * Synchronous batch write of all entries; a null or empty map and a missing preferences handle
     * are no-ops.
     */
    public void commit(Map<String, String> configs) {
        if (null == settings) {
            return;
        } // end if

        if (null == configs || configs.isEmpty()) {
            return;
        } // end if

        SharedPreferences.Editor editor = settings.edit();
        for (Map.Entry<String, String> config : configs.entrySet()) {
            editor.putString(config.getKey(), config.getValue());
        } // end for

        editor.commit();
    } // end of commit

    /**
     * Expects an object whose ResponseStatus.Ack equals "Success" and whose Result string holds a
     * JSON object; an empty body or any other shape returns null. Entries of a top-level
     * "properties" object are lifted to the top level, so a Result of
     * {"a":1,"properties":{"b":"x"}} becomes a="1" and b="x". Null values become empty strings,
     * and blank keys are dropped.
     */
    public Map<String, String> downConfig(String url) throws Throwable {
        String value = HttpDownUtil.downloadConfig(url);
        if (null == value || value.trim().length() < 1) {
            LogCatUtil.w(LOG_TAG, String.format("http download config from %s return empty.", url));
            return null;
        }

        JSONObject responseData = JSON.parseObject(value);
        JSONObject responseStatus = responseData.getJSONObject("ResponseStatus");
        if (null == responseStatus || !"Success".equals(responseStatus.getString("Ack"))) {
            return null;
        }

        String resultJson = responseData.getString("Result");
        if (null == resultJson || resultJson.trim().length() < 1) {
            return null;
        }
        Map<String, Object> map = JSON.parseObject(resultJson);
        Map<String, String> configs = new HashMap<String, String>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            String key = entry.getKey();
            if (null == key || key.trim().length() < 1) {
                continue;
            }

            if ("properties".equals(key)) {
                Map<String, Object> propertyMap = JSON.parseObject(String.valueOf(entry.getValue()));
                for (Map.Entry<String, Object> property : propertyMap.entrySet()) {
                    key = property.getKey();
                    if (null == key || key.trim().length() < 1) {
                        continue;
                    }
                    configs.put(key, null == property.getValue() ? "" : String.valueOf(property.getValue()));
                }
            } else {
                configs.put(key, null == entry.getValue() ? "" : String.valueOf(entry.getValue()));
            }
        }

        return configs;
    } // end of DownConfig

    public Map getAllConfig() {
        return null == settings ? null : settings.getAll();
    }

    /**
     * Reads through getStringProperty, so a blank stored value falls back to the default. A
     * non-numeric value is logged and the default is returned.
     */
    public int getIntProperty(String key, int defaultValue) {
        try {
            int tmp = Integer.parseInt(getStringProperty(key, String.valueOf(defaultValue)));
            defaultValue = tmp;
        } catch (Throwable e) {
            LogCatUtil.e(LOG_TAG, e.getMessage());
        }

        return defaultValue;
    }

    public long getLongProperty(String key, long defaultValue) {
        try {
            long tmp = Long.parseLong(getStringProperty(key, String.valueOf(defaultValue)));
            defaultValue = tmp;
        } catch (Throwable e) {
            LogCatUtil.e(LOG_TAG, e.getMessage());
        }

        return defaultValue;
    }

    /**
     * Whitespace-only values count as absent: a stored " " returns defaultValue.
     */
    public String getStringProperty(String key, String defaultValue) {
        try {
            if (null == settings) {
                return defaultValue;
            }

            String tmp = settings.getString(key, defaultValue);
            if (null != tmp && tmp.trim().length() >= 1) {
                defaultValue = tmp;
            }
        } catch (Throwable e) {
            LogCatUtil.e(LOG_TAG, e.getMessage());
        }

        return defaultValue;
    }

    /**
     * Posts a request for the UBT_SDK_CONFIG category and reads only the configContent of the
     * first configList element, which must itself be JSON object text. Array values are joined
     * with commas, so [1,2,3] is stored as "1,2,3" and [] as an empty string. Other values use
     * their string form, so nested objects are stored as JSON text. Nothing is written when the
     * response is empty or yields no entries.
     */
    public void loadMCDConfig(String appId, String appVersion) throws Throwable {
        if (UBTInitiator.getInstance().getEnvironment() == Environment.PRD) {
            config_update_url = "https://m.travel-main.example/restapi/soa2/18088/getAppConfig";
        } else {
            config_update_url = "http://gateway.uat.travel-test.example/restapi/soa2/18088/getAppConfig";
        }

        // Only the production base is rewritten to the overseas host; the test endpoint never
        // matches this prefix.
        if (UBTInitiator.getInstance().isOverseaUrlTranform() && config_update_url.startsWith("https://m.travel-main.example/restapi/soa2/")) {
            config_update_url = config_update_url.replaceFirst("https://m.travel-main.example/", "https://m.travel-intl.example/");
        }
        JSONObject json = new JSONObject();
        JSONObject head = new JSONObject();

        head.put("cver", appVersion);
        head.put("sid", "0");
        json.put("head", head);
        JSONArray categoryList = new JSONArray();
        categoryList.add("UBT_SDK_CONFIG");
        json.put("categoryList", categoryList);
        json.put("appId", appId);
        json.put("platform", 2);
        String responseJson = HttpDownUtil.sendPost(config_update_url,json.toJSONString(),null);
        Map<String, String> configs = new HashMap<String, String>();
        LogCatUtil.d(LOG_TAG, "MCD UBT Config MainProcess: " + android.os.Process.myPid() + " loadRemoteConfig from:" + config_update_url+ ";responseData:"+responseJson);
        if (TextUtils.isEmpty(responseJson)) {
            LogCatUtil.w(LOG_TAG, "MCD UBT Config MainProcess: " + android.os.Process.myPid() + " loadRemoteConfig return empty.");
        } else {
            JSONObject responseData = JSON.parseObject(responseJson);
            if(responseData != null){

                JSONArray configList = responseData.getJSONArray("configList");
                if(configList != null && configList.size() > 0){
                    JSONObject configObj = (JSONObject) configList.get(0);
                    if(configObj != null) {
                        String configStr = configObj.getString("configContent");
                        Map<String, Object> map = JSON.parseObject(configStr);

                        if(map != null && map.size() > 0){
                            for (Map.Entry<String, Object> entry : map.entrySet()) {
                                String key = entry.getKey();
                                if (null == key || key.trim().length() < 1) {
                                    continue;
                                }

                                String value = "";
                                if(entry.getValue() != null && entry.getValue() instanceof JSONArray){
                                    JSONArray array = (JSONArray) entry.getValue();
                                    for(int i=0; i<array.size();i++)
                                    {
                                        value += array.get(i) + ",";
                                    }
                                    if(value.endsWith(",")){
                                        value = value.substring(0,value.length()-1);
                                    }
                                }else{
                                    value = entry.getValue() == null ? "" : String.valueOf(entry.getValue());
                                }

                                configs.put(key, value);
                            }
                        }
                    }
                }
            }

            if (!configs.isEmpty()) {
                commit(configs);
            }
        }
    }

    public void loadRemoteConfig() throws Throwable {
        if (UBTInitiator.getInstance().getEnvironment() == Environment.PRD) {
            config_update_url = "https://m.travel-main.example/restapi/soa2/10290/GetConfigData.json?category=ubt-android";
        } else {
            config_update_url = "http://gateway.uat.travel-test.example/restapi/soa2/10290/GetConfigData.json?category=ubt-android";
        }

        if (UBTInitiator.getInstance().isOverseaUrlTranform() && config_update_url.startsWith("https://m.travel-main.example/restapi/soa2/")) {
            config_update_url = config_update_url.replaceFirst("https://m.travel-main.example/", "https://m.travel-intl.example/");
        }
        final String format = "json";
        StringBuilder url = new StringBuilder(config_update_url);
        // The base URL already carries a query string, so the added parameters are joined with &
        // rather than starting a new query.
        if (!config_update_url.endsWith("?")) {
            url.append("&");
        }

        String version = "-1";
        String cacheVersion = getStringProperty("ver", "-1");
        String cacheBuilds = getStringProperty("env", "");

        // The cached revision is sent only when the cached format version is 3.0 and the cached
        // environment matches the current one; otherwise rev stays -1. run writes env after each
        // load, so switching environments makes the next request send -1.
        if ("3.0".equals(cacheVersion)
                && cacheBuilds.equals(UBTMobileAgent.getInstance().getCurrentEnv().toString())) {
            version = getStringProperty("rev", "-1");
        }

        // Example: with a cached rev of 42 the URL ends in &ver=3.0&rev=42&format=json.
        url.append("ver=").append("3.0").
                append("&rev=").append(version).append("&format=").append(format);
        StringBuilder strBuilder = url;
        Map<String, String> configs = this.downConfig(strBuilder.toString());
        LogCatUtil.d(LOG_TAG, "MainProcess: " + android.os.Process.myPid() + " loadRemoteConfig from " + strBuilder.toString());
        if ((configs == null || configs.isEmpty())) {
            LogCatUtil.w(LOG_TAG, "MainProcess: " + android.os.Process.myPid() + " loadRemoteConfig return empty.");
        } else {
            this.commit(configs);
        }

        LogCatUtil.d(LOG_TAG,"has loadRemoteConfig");
    }

    @Override
    public void run() {
        try {
            if (UBTMobileAgent.getInstance().isRunInMainProcess()) {
                if (UBTInitiator.getInstance().isUsingMCDConfig()) {
                    loadMCDConfig(UBTInitiator.getInstance().getMcdConfigAPPID(), UBTInitiator.getInstance().getMcdConfigAPPVer());
                    if (DispatcherContext.getInstance().openServerIP()) {
                        ServerIPConfig.getInstance().loadServerIPConfig();
                    }
                } else {
                    this.loadRemoteConfig();
                }
                // Recorded after the load so that a later loadRemoteConfig can tell whether the
                // cached rev still applies.
                commit("env", UBTMobileAgent.getInstance().getCurrentEnv().toString());
            } // end if
        } catch (Throwable e) {
            LogCatUtil.e(LOG_TAG, e.getMessage(), e);
        }
    }

    /**
     * A Thread can be started only once, so the flag also blocks a restart after the thread has
     * finished and isAlive is false again.
     */
    public void startLoadConfig() {
        if (loadConfigThread.isAlive() || threadHasStart) {
            return;
        } // end if

        loadConfigThread.start();
        threadHasStart = true;
    } // end of startLoadConfig

    /**
     * Synchronous single-key write; unlike updateSettings, it accepts an empty value.
     */
    public void commit(String key, String value) {
        if (null != key && key.trim().length() >= 1 && null != value && null != settings) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(key, value);
            editor.commit();
        } // end if
    } // end of commit
}

// end of class
