/*
 * Translates an H5 page URL into a CRN URL by looking it up in a table of key patterns and target
 * URLs, then appending the original URL, Base64-encoded, as the cmapping_origin_url parameter.
 * getH5ToCRNByBase64Url calls getMappingUrl, which reads the mapping_url.json asset once. On its
 * first call with a non-empty asset, getMappingUrl builds the static jsonMap from the server
 * mobile config first and the asset second; later calls search only the cached jsonMap. Keys are
 * tested with isUrlMatching. A value that starts with /rn_bus and contains $1 is filled in by a
 * regex replace over the part of the URL from /bus onward.
 */
package ctrip.android.view.h5v2.util;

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

/**
 * H5路由工具，根据原URL匹配到对应的CRNurl
 */

public class URLDispatcherH5ToCRN {

    private static final String TAG = "URLDispatcherH5ToCRN";
    /* 1、读取assets/mapping_url.json文件
     * 2、mapping_url.json取对应CRN页面的url,拼cmapping_origin_url=base64编码的原url
     *  */
    private static String mappingUrlJsonStr;
    /**
     * Cache of key pattern to target URL, where null means not built yet. Asset entries are put
     * after server entries, so an asset key equal to a server key overwrites the server value.
     */
    private static Map<String, Object> jsonMap;

    /**
     * Returns null for empty input, for no matching rule, or when any exception is thrown along
     * the way.
     */
    public static String getH5ToCRNByBase64Url(String originalUrl) {
        if (StringUtil.isEmpty(originalUrl)) {
            return null;
        }

        try {
            LogUtil.d(TAG, "origin url=" + originalUrl);
            String mapingUrl = getMappingUrl(originalUrl);
            LogUtil.d(TAG, "mapingUrl=" + mapingUrl);
            if (StringUtil.isEmpty(mapingUrl)) {
                return null;
            }
            // getBytes uses the platform default charset, and the parameter is always joined with
            // '&' whatever the mapping URL already holds.
            String crnUrl = mapingUrl + "&cmapping_origin_url=" + Base64.encodeToString(originalUrl.getBytes(), Base64.NO_WRAP);
            LogUtil.d(TAG, "crnUrl=" + crnUrl);
            return crnUrl;
        } catch (Exception e) {
            LogUtil.d(TAG, "getH5ToCRNByBase64Url Exception" + e.getMessage());
            return null;
        }
    }

    /**
     * Lines are joined with no newline between them and the result is trimmed. Returns null when
     * the asset cannot be opened or read.
     */
    private static String getJsonFromAssets(String path) {
        StringBuilder strBuffer = new StringBuilder();
        InputStreamReader inputReader = null;
        BufferedReader bufReader = null;
        try {
            // If the context holder is not set yet, the exception is caught and the method returns
            // null.
            AssetManager am = FoundationContextHolder.context.getAssets();//获得该应用的AssetManager
            inputReader = new InputStreamReader(am.open(path));
            bufReader = new BufferedReader(inputReader);

            String line = null;
            while ((line = bufReader.readLine()) != null) {
                strBuffer.append(line);
            }

            return strBuffer.toString().trim();
        } catch (Exception e) {
            // 读取失败时返回null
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
        return null;
    }

    private static String getMappingUrl(final String originalUrl) {
        if (StringUtil.isEmpty(originalUrl)) {
            return null;
        }
        // null means the asset has not been read yet. After an empty or failed read the value
        // becomes "", so the asset is not read again and every later call returns null.
        if (mappingUrlJsonStr == null) {
            mappingUrlJsonStr = getJsonFromAssets("mapping_url.json");
        }
        // jsonMap is never built while the asset is empty, so server rules take effect only when
        // the asset has content.
        if (StringUtil.isEmpty(mappingUrlJsonStr)) {
            mappingUrlJsonStr = "";
            return null;
        }

        try {
            if (jsonMap != null) {
                if (!jsonMap.isEmpty()) {
                    // HashMap order is unspecified, so when several keys match a URL, the winner
                    // here can differ from the winner on the first build.
                    for (String keyStr : jsonMap.keySet()) {
                        Object valueObj = jsonMap.get(keyStr);
                        if (isUrlMatching(originalUrl, keyStr) && valueObj != null) {

                            String urlStr = valueObj.toString();
                            if (needReplaceUrl(urlStr)) {
                                // 获取需要被替换的子串
                                String subUrl = getSubUrlForReplace(originalUrl);
                                // 用value值直接替换key部分的内容
                                return subUrl.replaceAll(keyStr, urlStr);
                            }
                            return urlStr;
                        }
                    }
                }
            } else {
                // First build: matchedUrl keeps the first match in load order (server entries,
                // then asset entries), while the loops go on to fill the whole map.
                jsonMap = new HashMap<>();
                // 首个匹配结果，映射表需完整加载后再返回
                String matchedUrl = null;
                String urlString = getUrlConfigFromServer();
                if (!StringUtil.isEmpty(urlString)) {
                    // The server value is a JSON array whose elements are strings, and each string
                    // is parsed as a JSON object of rules.
                    JSONArray urlArray = new JSONArray(urlString);
                    for (int i = 0; i < urlArray.length(); i++) {
                        String urlStr = urlArray.getString(i);
                        JSONObject jsonObj = new JSONObject(urlStr);
                        for (Iterator keys = jsonObj.keys(); keys.hasNext(); ) {
                            String keyStr = "" + keys.next();
                            Object valueObj = jsonObj.get(keyStr);
                            // 跳过isNewRule标记字段，不作为映射规则
                            if (StringUtil.equals("isNewRule", keyStr)) {
                                continue;
                            }
                            jsonMap.put(keyStr, valueObj);
                            if (matchedUrl == null && isUrlMatching(originalUrl, keyStr) && valueObj != null) {

                                String valueStr = valueObj.toString();
                                if (needReplaceUrl(valueStr)) {
                                    // 获取需要被替换的子串
                                    String subUrl = getSubUrlForReplace(originalUrl);
                                    // 用value值直接替换key部分的内容
                                    matchedUrl = subUrl.replaceAll(keyStr, valueStr);
                                } else {
                                    matchedUrl = valueStr;
                                }
                            }
                        }
                    }
                }
                //再加载本地assets中的配置
                JSONObject jsonObject = new JSONObject(mappingUrlJsonStr);
                for (Iterator keys = jsonObject.keys(); keys.hasNext(); ) {
                    String keyStr = "" + keys.next();
                    Object valueObj = jsonObject.get(keyStr);
                    jsonMap.put(keyStr, valueObj);
                    if (matchedUrl == null && isUrlMatching(originalUrl, keyStr) && valueObj != null) {
                        String valueStr = valueObj.toString();
                        if (needReplaceUrl(valueStr)) {
                            // 获取需要被替换的子串
                            String subUrl = getSubUrlForReplace(originalUrl);
                            // 用value值直接替换key部分的内容
                            matchedUrl = subUrl.replaceAll(keyStr, valueStr);
                        } else {
                            matchedUrl = valueStr;
                        }
                    }
                }

                LogUtil.d(TAG, "getMobileConfigNumber map:" + jsonMap.toString());
                return matchedUrl;
            }
        } catch (Exception e) {
            LogUtil.d(TAG, "getMappingUrl error:" + e.getMessage());
            return null;
        }
        return null;
    }

    /**
     * 获取待替换的子串
     */
    private static String getSubUrlForReplace(String originUrl) {
        // Example: "/webapp/bus/detail/42" gives "/bus/detail/42", so a key written for the /bus
        // path can match it and its groups are replaced.
        if (originUrl.contains("/bus")) {
            return originUrl.substring(originUrl.indexOf("/bus"), originUrl.length());
        }
        return originUrl;
    }

    private static String getUrlConfigFromServer() {
        String number = null;
        // Returns the hybridurls string, "" when that field is absent (optString), or null when
        // there is no config or no JSON.
        CtripMobileConfigManager.CtripMobileConfigModel numConfig = CtripMobileConfigManager.getMobileConfigModelByCategory("hybridurl2crnurl");
        if (numConfig != null) {
            JSONObject jsonObject = numConfig.configJSON();
            if (jsonObject != null) {
                number = jsonObject.optString("hybridurls");
            }
        }
        LogUtil.d("getMobileConfigNumber number:" + number);
        return number;
    }

    /**
     * 该url是否匹配ReMapping的正则表达式
     */
    private static boolean isUrlMatching(String url, String reMapping) {
        if (StringUtil.isEmpty(url) || StringUtil.isEmpty(reMapping)) {
            return false;
        }
        // The key is compiled again on every call; find() is unanchored, so a match anywhere in
        // the URL counts.
        Pattern pattern = Pattern.compile(reMapping);
        Matcher matcher = pattern.matcher(url);
        boolean isFind = matcher.find();
        LogUtil.d(TAG, "matcher.find()=" + isFind);

        // Also true when the key occurs literally, which covers keys holding characters such as
        // '?' whose regex meaning would stop them matching themselves.
        return url.contains(reMapping) || isFind;
    }

    /**
     * Example: key "/bus/detail/(\\d+)" with value "/rn_bus/main?id=$1" turns "/bus/detail/42"
     * into "/rn_bus/main?id=42" through replaceAll.
     */
    private static boolean needReplaceUrl(String thirdGroup) {
        if (!StringUtil.isEmpty(thirdGroup) && thirdGroup.startsWith("/rn_bus")
                && thirdGroup.contains("$1")) {
            LogUtil.d(TAG, "needReplaceUrl=true");
            return true;
        }
        return false;
    }
}
