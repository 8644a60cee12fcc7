/*
 * Turns an H5 URL into a CRN URL by checking it against rules, each a key used both as a regular
 * expression and as a plain substring, mapped to a target URL. The first call to getMappingUrl
 * reads the bundled mapping_url.json asset and the hybridurl2crnurl mobile config into a static
 * map, picking a match while filling it. Later calls only scan that map. getH5ToCRNByBase64Url
 * appends the Base64 encoded original URL to the chosen target.
 */
package ctrip.android.view.h5.util;

import android.content.res.AssetManager;
import android.util.Base64;

import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class URLDispatcherH5ToCRN {
    private static final String TAG = "URLDispatcherH5ToCRN";
    private static Map<String, Object> jsonMap = null;
    private static String mappingUrlJsonStr = null;

    public URLDispatcherH5ToCRN() {
    }

    /**
     * Returns null for empty input, when no rule matches, or on any exception. For example, a
     * target "/rn_bus/index?a=1" becomes "/rn_bus/index?a=1&cmapping_origin_url=" followed by the
     * Base64 of the original URL's bytes in the platform default charset. NO_WRAP keeps that value
     * free of line breaks.
     */
    public static String getH5ToCRNByBase64Url(String originUrl) {
        if (StringUtil.isEmpty(originUrl)) {
            return null;
        } else {
            try {
                LogUtil.d("URLDispatcherH5ToCRN", "origin url=" + originUrl);
                String mapingUrl = getMappingUrl(originUrl);
                LogUtil.d("URLDispatcherH5ToCRN", "mapingUrl=" + mapingUrl);
                if (StringUtil.isEmpty(mapingUrl)) {
                    return null;
                } else {
                    String encodeOriginUrl = Base64.encodeToString(originUrl.getBytes(), Base64.NO_WRAP);
                    String h5toCRNUrl = mapingUrl + "&cmapping_origin_url=" + encodeOriginUrl;
                    LogUtil.d("URLDispatcherH5ToCRN", "crnUrl=" + h5toCRNUrl);
                    return h5toCRNUrl;
                }
            } catch (Exception e) {
                LogUtil.d("URLDispatcherH5ToCRN", "getH5ToCRNByBase64Url Exception" + e.getMessage());
                return null;
            }
        }
    }

    /**
     * Joins the asset's lines with no separator and trims the result, and returns null if the
     * asset cannot be opened or read. Both readers are closed in finally even when reading fails.
     */
    private static String getJsonFromAssets(String fileName) {
        StringBuilder stringBuilder = new StringBuilder();
        InputStreamReader inputReader = null;
        BufferedReader bufReader = null;

        try {
            AssetManager assetManager = FoundationContextHolder.context.getAssets();
            inputReader = new InputStreamReader(assetManager.open(fileName));
            bufReader = new BufferedReader(inputReader);

            String line;
            while ((line = bufReader.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (inputReader != null) {
                try {
                    inputReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (bufReader != null) {
                try {
                    bufReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        return stringBuilder.toString().trim();
    }

    private static String getMappingUrl(String originUrl) {
        if (StringUtil.isEmpty(originUrl)) {
            return null;
        } else {
            // The asset text is cached in a static field. A missing or empty asset is stored as
            // "", so it is never read again, and every later call returns null here without
            // consulting the server rules either.
            if (mappingUrlJsonStr == null) {
                mappingUrlJsonStr = getJsonFromAssets("mapping_url.json");
            }

            if (StringUtil.isEmpty(mappingUrlJsonStr)) {
                mappingUrlJsonStr = "";
                return null;
            } else {
                try {
                    Object value;
                    // Once the map exists it is only scanned. HashMap order is unspecified, so
                    // when several keys match, which target wins is not fixed.
                    if (jsonMap != null) {
                        if (!jsonMap.isEmpty()) {
                            Iterator<String> keyIterator = jsonMap.keySet().iterator();

                            while(keyIterator.hasNext()) {
                                String key = keyIterator.next();
                                if (isUrlMatching(originUrl, key)) {
                                    value = jsonMap.get(key);
                                    if (value != null) {
                                        String mapping = value.toString();
                                        // Example: key "/bus/(\w+)", target "/rn_bus/main?page=$1"
                                        // and origin "/webapp/bus/list". The tail "/bus/list" is
                                        // rewritten by replaceAll into "/rn_bus/main?page=list".
                                        mapping = needReplaceUrl(mapping) ? getSubUrlForReplace(originUrl).replaceAll(key, mapping) : mapping;
                                        return mapping;
                                    }
                                }
                            }
                        }

                        return null;
                    }

                    // The map is published before filling; all rules are added before the first
                    // match found below is returned.
                    jsonMap = new HashMap<>();
                    String result = null;
                    // Server rules go in first. Each array element is a string holding a JSON
                    // object, and its isNewRule entry is skipped.
                    String configUrls = getUrlConfigFromServer();
                    String key;
                    if (!StringUtil.isEmpty(configUrls)) {
                        JSONArray array = new JSONArray(configUrls);

                        for(int i = 0; i < array.length(); ++i) {
                            String opt = array.getString(i);
                            JSONObject object = new JSONObject(opt);
                            Iterator<String> keys = object.keys();

                            while(keys.hasNext()) {
                                key = "" + keys.next();
                                value = object.get(key);
                                if (!StringUtil.equals("isNewRule", key)) {
                                    jsonMap.put(key, value);
                                    // Only the first matching rule sets result, but the loop goes
                                    // on so every rule still lands in the map.
                                    if (result == null && isUrlMatching(originUrl, key) && value != null) {
                                        String mapping = value.toString();
                                        mapping = needReplaceUrl(mapping) ? getSubUrlForReplace(originUrl).replaceAll(key, mapping) : mapping;
                                        result = mapping;
                                    }
                                }
                            }
                        }
                    }

                    // Asset rules come next. put overwrites a server value stored under the same
                    // key, yet a match already found among server rules keeps priority.
                    JSONObject object = new JSONObject(mappingUrlJsonStr);
                    Iterator<String> keys = object.keys();

                    while(keys.hasNext()) {
                        key = "" + keys.next();
                        value = object.get(key);
                        jsonMap.put(key, value);
                        if (result == null && isUrlMatching(originUrl, key) && value != null) {
                            String mapping = value.toString();
                            mapping = needReplaceUrl(mapping) ? getSubUrlForReplace(originUrl).replaceAll(key, mapping) : mapping;
                            result = mapping;
                        }
                    }

                    LogUtil.d("URLDispatcherH5ToCRN", "getMobileConfigNumber map:" + jsonMap.toString());
                    return result;
                } catch (Exception e) {
                    LogUtil.d("URLDispatcherH5ToCRN", "getMappingUrl error:" + e.getMessage());
                    return null;
                }
            }
        }
    }

    private static String getSubUrlForReplace(String originUrl) {
        // Cuts from the first "/bus" onward, so "/webapp/bus/list?a=1" gives "/bus/list?a=1".
        // Without "/bus" the whole URL is used.
        return originUrl.contains("/bus") ? originUrl.substring(originUrl.indexOf("/bus"), originUrl.length()) : originUrl;
    }

    private static String getUrlConfigFromServer() {
        // Yields null when the category or its JSON is absent, and an empty string when hybridurls
        // is missing. Either way only asset rules are added.
        CtripMobileConfigManager.CtripMobileConfigModel configModel = CtripMobileConfigManager.getMobileConfigModelByCategory("hybridurl2crnurl");
        String configUrls = null;
        if (configModel != null) {
            JSONObject configJSON = configModel.configJSON();
            if (configJSON != null) {
                configUrls = configJSON.optString("hybridurls");
            }
        }

        LogUtil.d("getMobileConfigNumber number:" + configUrls);
        return configUrls;
    }

    private static boolean isUrlMatching(String originUrl, String matchingUrl) {
        if (!StringUtil.isEmpty(originUrl) && !StringUtil.isEmpty(matchingUrl)) {
            // The key is compiled as a regex on every call. An invalid pattern throws here, and
            // getMappingUrl catches that and returns null. A literal substring match also counts.
            Pattern pattern = Pattern.compile(matchingUrl);
            Matcher matcher = pattern.matcher(originUrl);
            boolean isMatch = matcher.find();
            LogUtil.d("URLDispatcherH5ToCRN", "matcher.find()=" + isMatch);
            return originUrl.contains(matchingUrl) || isMatch;
        } else {
            return false;
        }
    }

    private static boolean needReplaceUrl(String targetUrl) {
        // Only targets that start with /rn_bus and hold $1 are rewritten; all others are returned
        // as stored.
        if (!StringUtil.isEmpty(targetUrl) && targetUrl.startsWith("/rn_bus") && targetUrl.contains("$1")) {
            LogUtil.d("URLDispatcherH5ToCRN", "needReplaceUrl=true");
            return true;
        } else {
            return false;
        }
    }
}
