/*
 * URL helpers for the H5 container: choosing whether a request opens in the newer web container,
 * detecting landscape requests, mapping URLs to hybrid package paths through PackageUtil, building
 * gateway URLs per environment, and parsing query strings. getQueryIgnoreCase reads from the map
 * built by getQueryMap.
 */
package ctrip.android.view.h5v2.util;

import android.text.TextUtils;

import ctrip.android.basebusiness.env.Env;
import ctrip.android.pkg.util.PackageUtil;
import ctrip.android.view.h5v2.config.H5MobileConfig;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class H5V2UrlUtil {
    /**
     * The black list outranks everything, so a listed URL stays off the new container even with
     * the global switch on or webx=1 present. webx=1 is a plain substring test.
     */
    public static boolean isOpenNew(String requestURL) {
        //1.黑名单里不开webx
        if (H5MobileConfig.isInWebV2BlackList(requestURL)) {
            return false;
        }

        //2.全部开关打开的时候
        if (H5MobileConfig.isOpenV2()) {
            return true;
        }

        //3. check white list
        if (H5MobileConfig.isInWebV2WhiteList(requestURL)) {
            return true;
        }
        //4. url with webx=1
        if (!TextUtils.isEmpty(requestURL) && requestURL.contains("webx=1")) {
            return true;
        }

        //缺省不开
        return false;
    }

    public static boolean needScreenLandscape(String url){
        // Matches orientation=left or orientation=right anywhere in the lower-cased URL, so
        // ORIENTATION=LEFT also counts.
        return !StringUtil.isEmpty(url)
                &&(url.toLowerCase().contains("orientation=right") || url.toLowerCase().contains("orientation=left"));
    }

    public static String getHybridModleFolderPathByUrl(String fullUrl) {
        return PackageUtil.getHybridModleFolderPath(fullUrl);
    }

    public static String getHybridModuleURL(String fullURL) {
        return PackageUtil.getHybridModuleURL(fullURL);
    }

    public static String getHybridWebappAbsolutePath(String fullURL) {
        return PackageUtil.getHybridWebappAbsolutePathByUrl(fullURL);
    }

    public static String getGateWayUrl(String url) {
        if (Env.isFAT()) {
            return "http://m.fat.qa.internal.example/" + url;
        } else if (Env.isUAT()) {
            return "http://m.uat.qa.internal.example/" + url;
        } else {
            return "http://m.travel.example/" + url;
        }
    }

    /**
     * Returns the value of the first key equal to name ignoring case, in HashMap order, so keys
     * differing only in case have no fixed winner. Empty string when the URL is empty or the key
     * is absent; null when the key has no value.
     */
    public static String getQueryIgnoreCase(String name, String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }

        Map<String, String> map = getQueryMap(url);
        for (String key : map.keySet()) {
            if (StringUtil.equalsIgnoreCase(key, name)) {
                return map.get(key);
            }
        }
        return "";
    }

    /**
     * Takes everything after the first ?, fragment included, and splits on &; later duplicates
     * overwrite earlier ones. Keys stay encoded while values are URL-decoded, so + becomes a
     * space. A decoding error stops parsing and returns the pairs found so far.
     */
    public static Map<String, String> getQueryMap(String url) {
        Map<String, String> queryPairs = new HashMap<>();
        try {
            if (url != null && url.contains("?") && url.length() > 1) {
                String query = url.substring(url.indexOf("?") + 1, url.length());
                String[] pairs = query.split("&");
                for (String pair : pairs) {
                    if (!TextUtils.isEmpty(pair)) {
                        int idx = pair.indexOf("=");
                        String[] queryItem = new String[2];
                        // Examples: a=1 maps a to 1 and a= maps a to null; =x and a bare a both
                        // give a null key, with values x and null.
                        if (idx > 0 && idx < pair.length()) {
                            queryItem[0] = pair.substring(0, idx);
                        }

                        if (idx + 1 > 0 && idx + 1 < pair.length()) {
                            queryItem[1] = pair.substring(idx + 1, pair.length());
                        }

                        String value = queryItem[1] != null ? URLDecoder.decode(queryItem[1]) : null;
                        queryPairs.put(queryItem[0], value);
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e("error when parse querymap", e);
        }
        return queryPairs;
    }
}
