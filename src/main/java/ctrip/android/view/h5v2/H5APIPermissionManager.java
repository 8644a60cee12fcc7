/*
 * Singleton that answers whether an H5 page may use JS APIs, from the mobile config category
 * "H5APIPermissionConfig". The config is read lazily on the first query into a host → path →
 * API-names map. urlHasPermission checks that the URL's exact path is listed for its host.
 * callH5APIHasPermission also checks that the named API is in that path's list. When the config is
 * disabled or unreadable, both checks return false.
 */
package ctrip.android.view.h5v2;

import android.net.Uri;
import android.text.TextUtils;

import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.foundation.util.UBTLogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * mcd配置化-h5-jsapi权限控制
 */
public class H5APIPermissionManager {
    private static final String tag = "H5APIPermissionManager";

    /**
     * jsApi权限配置数据 mcd-H5APIPermissionConfig
     */
    private Map<String/*host*/, Map<String/*path*/, List<String>/*jsApi*/>/*paths*/> mcdConfigModel = new HashMap<>();

    /**
     * Null means the config has not been read. If the config model or its JSON is missing, it
     * stays null and getHostConfig tries to read it again on the next query.
     */
    private Boolean enable = null;

    /**
     * The holder class creates the instance on first use of getInstance.
     */
    private static class H5APIPermissionManagerHolder {
        private static H5APIPermissionManager INSTANCE = new H5APIPermissionManager();
    }

    public static H5APIPermissionManager getInstance() {
        return H5APIPermissionManagerHolder.INSTANCE;
    }

    private void getH5APIPermissionConfigs() {
        try {
            CtripMobileConfigManager.CtripMobileConfigModel mobileConfigModel = CtripMobileConfigManager.getMobileConfigModelByCategory("H5APIPermissionConfig");
            if (mobileConfigModel == null) {
                return;
            }
            JSONObject configObj = mobileConfigModel.configJSON();
            if (configObj != null) {
                logUBT("app_url_HasH5ApiPermission_config", configObj.toString());
                // enable is set before items are parsed. If parsing fails later, it stays true
                // with only the hosts parsed so far, and no reload is attempted.
                enable = configObj.optBoolean("enable", false);
                if (!enable) {return;}
                // getJSONArray and getJSONObject throw when the key is missing. The outer catch
                // then ends the loop, so hosts after a bad item are not loaded.
                JSONArray items = configObj.getJSONArray("items");
                if (items == null || items.length() < 1) {return;}
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    if (item != null) {
                        String host = item.optString("host", "");
                        JSONObject pathsJson = item.getJSONObject("paths");
                        Map<String, List<String>> paths = parsePathsMap(pathsJson);
                        // Items with an empty host are dropped, and a repeated host replaces the
                        // earlier entry.
                        if (!TextUtils.isEmpty(host)) {
                            mcdConfigModel.put(host, paths);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void logUBT(String key, String data) {
        Map<String, String> map = new HashMap<>();
        map.put("userData", data);
        UBTLogUtil.logDevTrace(key, map);
    }

    /**
     * Maps each non-empty key to its non-empty string entries. An exception partway through
     * returns the paths parsed so far.
     */
    private Map<String, List<String>> parsePathsMap(JSONObject pathsJson) {
        Map<String, List<String>> paths = new HashMap<>();
        if (pathsJson == null) {
            return paths;
        }
        try {
            Iterator<String> iterator = pathsJson.keys();
            while (iterator.hasNext()) {
                String path = iterator.next();
                if (TextUtils.isEmpty(path)) {continue;}
                JSONArray jsonArray = pathsJson.getJSONArray(path);
                List<String> jsApis = new ArrayList<>();
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String jsApi = jsonArray.optString(i, "");
                        if (!TextUtils.isEmpty(jsApi)) {
                            jsApis.add(jsApi);
                        }
                    }
                }
                // A path with an empty array is still stored, so urlHasPermission is true for it
                // while callH5APIHasPermission is false for every API.
                paths.put(path, jsApis);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return paths;
    }


    /**
     * The match is exact on Uri.getPath, which excludes query and fragment. If "/a/b" is
     * configured for the host, "/a/b?x=1" matches but "/a/b/" does not.
     */
    public boolean urlHasPermission(String url) {
        boolean hasPermission = false;
        String path = "";
        try {
            Map<String, List<String>> paths = getHostConfig(url);
            if (paths != null&&!paths.isEmpty() && !TextUtils.isEmpty(url)) {
                path = Uri.parse(url).getPath();
                hasPermission = paths.containsKey(path);
            }
            Map<String, String> logInfo = new HashMap<>();
            logInfo.put("url", url);
            logInfo.put("path", path);
            logInfo.put("hasPermission", hasPermission ? "1" : "0");
            // -1 means no path map was found for the URL's host.
            logInfo.put("pathsConfigSize", paths == null ? "-1" : String.valueOf(paths.size()));
            UBTLogUtil.logDevTrace("app_url_HasH5ApiPermission_config", logInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasPermission;
    }

    public boolean callH5APIHasPermission(String url, String jsAPIName) {
        Map<String, List<String>> paths = getHostConfig(url);
        if (paths != null&&!paths.isEmpty()) {
            // Uses the same exact-path lookup as urlHasPermission, then an exact, case-sensitive
            // API name match.
            List<String> apis = paths.get(Uri.parse(url).getPath());
            if (apis!=null&&apis.contains(jsAPIName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null for an empty URL, a disabled or unread config, an empty map, a URL lacking a
     * host or path, or an unknown host.
     */
    private Map<String, List<String>> getHostConfig(String url) {
        Map<String, List<String>> paths = null;
        if (TextUtils.isEmpty(url)) {
            return paths;
        }
        try {
            if (enable == null) {
                getH5APIPermissionConfigs();
            }
            if (enable == null || !enable) {
                return paths;
            }
            if (mcdConfigModel != null && !mcdConfigModel.isEmpty()) {
                try {
                    Uri dataInfo = Uri.parse(url);
                    if (dataInfo == null) {return paths;}
                    String host = dataInfo.getHost();
                    String path = dataInfo.getPath();
                    // A URL with a host but an empty path, such as one pointing at a bare host,
                    // gets no config.
                    if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(path)) {
                        paths = mcdConfigModel.get(host);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return paths;
    }

}
