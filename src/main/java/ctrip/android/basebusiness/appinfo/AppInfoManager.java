/*
 * Builds the installed package list from the PackageManager as a JSON object holding one array. It
 * also sends that array, as a string, to the dev trace log under o_installed_app_list. A single
 * eager instance serves both calls, and the log method reuses the list builder, so both always
 * carry the same fields.
 */
package ctrip.android.basebusiness.appinfo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.UBTLogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The apps installed on the device that this app can see: for pages ({"appList": [{"packageName",
 * "appName", "versionName"}]}) and for the analytics log.
 */
public class AppInfoManager {

    private static final AppInfoManager INSTANCE = new AppInfoManager();

    public static AppInfoManager getInstance() {
        return INSTANCE;
    }

    public JSONObject getInstalledAppList() throws JSONException {
        JSONArray apps = new JSONArray();
        Context context = FoundationContextHolder.getContext();
        // With no context yet the result is still valid JSON: an empty appList array.
        if (context != null) {
            PackageManager pm = context.getPackageManager();
            List<PackageInfo> packages = pm.getInstalledPackages(0);
            for (PackageInfo info : packages) {
                JSONObject app = new JSONObject();
                app.put("packageName", info.packageName);
                // Missing application info or a missing version name becomes an empty string, so
                // every entry always has all three keys.
                app.put("appName", info.applicationInfo == null ? "" : String.valueOf(pm.getApplicationLabel(info.applicationInfo)));
                app.put("versionName", info.versionName == null ? "" : info.versionName);
                apps.put(app);
            }
        }
        JSONObject result = new JSONObject();
        result.put("appList", apps);
        return result;
    }

    public void logInstalledAppList() {
        try {
            Map<String, Object> map = new HashMap<>();
            // The array is stored as its JSON text, not as a JSONArray object.
            map.put("appList", getInstalledAppList().getJSONArray("appList").toString());
            UBTLogUtil.logDevTrace("o_installed_app_list", map);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
