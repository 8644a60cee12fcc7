/*
 * Rewrites an H5 page URL into a mapped target URL using rule sets loaded lazily from a remote
 * mobile-config category and from a bundled asset JSON file. getMappingUrl is the entry point: it
 * skips URLs carrying the ignore marker, answers repeats from handledUrlMap, reads the
 * mapping_group query value, fills the remote and local rule maps on first use, then lets
 * handleUrlMapping choose a strategy (oldH5 group, keycode lookup when no group, or the named
 * group's rules). Each strategy tries remote rules before local ones, and a hit is cached and
 * reported as a pattern-time metric. The static isMatch flag carries the outcome from
 * handleUrlMapping back to getMappingUrl for the total-time metric.
 */
package ctrip.android.view.h5v2.util;

import android.content.res.AssetManager;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class URLMappingUtil {

    private static final String TAG = "URLMappingUtil";
    private static final String OLD_URL = "oldH5";
    /**
     * Only successful rule matches are stored here, so a URL that matched nothing is evaluated
     * again on every call; nothing in this class ever removes entries.
     */
    private static Map<String, String> handledUrlMap = new HashMap<>();//key:原url，value:mapping后生成的url
    /**
     * Group name to ordered rule list parsed from the remote config; list order is the order rules
     * are tried in.
     */
    private static Map<String, List<UrlMappingModel>> urlMappingRemote = new HashMap<>();
    /**
     * Same shape as the remote map, but parsed from the bundled asset file and consulted only
     * after the remote rules fail.
     */
    private static Map<String, List<UrlMappingModel>> urlMappingLocal = new HashMap<>();
    /**
     * Index over every local rule that has a keycode, keyed by that keycode regardless of which
     * group the rule came from.
     */
    private static Map<String, List<UrlMappingModel>> urlKeycodeMappingLocal = new HashMap<>();
    /**
     * Remote counterpart of the keycode index, rebuilt from the whole remote map each time remote
     * rules are loaded.
     */
    private static Map<String, List<UrlMappingModel>> urlKeycodeMappingRemote = new HashMap<>();

    /**
     * Written by handleUrlMapping, read by getMappingUrl right after it, then reset to false;
     * being static, it is shared by all callers.
     */
    private static boolean isMatch = false;

    /**
     * If the asset is missing or parses to nothing, urlMappingLocal stays empty and getMappingUrl
     * calls this again on the next request.
     */
    private static void generateLocalUrlMapping() {
        String urlMappingFromLocal = getUrlMappingFromLocal("new_url_mapping.json");
        LogUtil.e(TAG, "urlMappingStrFromLocal:" + (!StringUtil.isEmpty(urlMappingFromLocal) ? urlMappingFromLocal : ""));
        Map<String, List<UrlMappingModel>> urlMappingMapTmp = parseUrlMappingFromJson(urlMappingFromLocal);
        if (urlMappingMapTmp != null) {
            urlMappingLocal.putAll(urlMappingMapTmp);
        }
        // The keycode index is derived from the whole accumulated local map, not just the newly
        // parsed part.
        Map<String, List<UrlMappingModel>> keycodeMappingMapTmp = getKeyCodeMapping(urlMappingLocal);
        if (keycodeMappingMapTmp != null && !keycodeMappingMapTmp.isEmpty()) {
            urlKeycodeMappingLocal.putAll(keycodeMappingMapTmp);
        }
    }

    /**
     * As with local loading, an absent or empty config leaves urlMappingRemote empty, so loading
     * is retried on each later getMappingUrl call.
     */
    private static void generateRemoteUrlMapping() {
        String urlMappingStrFromServer = getUrlMappingFromServer();
        LogUtil.e(TAG, "urlMappingStrFromServer:" + (!StringUtil.isEmpty(urlMappingStrFromServer) ? urlMappingStrFromServer : ""));
        Map<String, List<UrlMappingModel>> urlMappingMapTmp = parseUrlMappingFromJson(urlMappingStrFromServer);
        if (urlMappingMapTmp != null) {
            urlMappingRemote.putAll(urlMappingMapTmp);
        }
        Map<String, List<UrlMappingModel>> keycodeMappingMapTmp = getKeyCodeMapping(urlMappingRemote);
        if (keycodeMappingMapTmp != null && !keycodeMappingMapTmp.isEmpty()) {
            urlKeycodeMappingRemote.putAll(keycodeMappingMapTmp);
        }
    }

    /**
     * Converts milliseconds to seconds kept to six decimals, e.g. 1234 ms gives "1.234" and 7 ms
     * gives "0.007"; the upward rounding has no effect on whole-millisecond input.
     */
    private static String getCostStr(long cost) {
        return String.valueOf(BigDecimal.valueOf(cost / 1000.0).setScale(6, BigDecimal.ROUND_UP).doubleValue());
    }

    /**
     * Regroups rules from all groups by keycode; rules with no keycode are dropped. Returns null
     * for a null or empty input map, otherwise a map that may be empty.
     */
    private static Map<String, List<UrlMappingModel>> getKeyCodeMapping(Map<String, List<UrlMappingModel>> mappingMap) {
        if (mappingMap == null || mappingMap.isEmpty()) {
            return null;
        }

        Map<String, List<UrlMappingModel>> keycodeMappingMapTmp = new HashMap<>();
        for (List<UrlMappingModel> urlMappingModels : mappingMap.values()) {
            if (urlMappingModels == null || urlMappingModels.size() <= 0) {
                continue;
            }
            for (int i = 0; i < urlMappingModels.size(); i++) {
                UrlMappingModel model = urlMappingModels.get(i);
                if (model == null || StringUtil.isEmpty(model.getKeycode())) {
                    continue;
                }
                List<UrlMappingModel> urlMappingModelsTmp = keycodeMappingMapTmp.get(model.getKeycode());
                if (urlMappingModelsTmp == null) {
                    urlMappingModelsTmp = new ArrayList<>();
                }
                urlMappingModelsTmp.add(model);
                // Re-putting an existing list is harmless and also covers the newly created list
                // case.
                keycodeMappingMapTmp.put(model.getKeycode(), urlMappingModelsTmp);
            }
        }
        return keycodeMappingMapTmp;
    }

    /**
     * Returns the rule list of the first keycode that occurs as a substring of the URL; with a
     * HashMap, which keycode wins when several occur (say "hotel" and "hotel_detail") depends on
     * hash order, not config order.
     */
    private static List<UrlMappingModel> getKeycodeMappingLists(Map<String, List<UrlMappingModel>> urlKeycodeMappingMap, String url) {
        if (urlKeycodeMappingMap == null || urlKeycodeMappingMap.isEmpty() || StringUtil.isEmpty(url)) {
            return null;
        }
        Set<Map.Entry<String, List<UrlMappingModel>>> entries = urlKeycodeMappingMap.entrySet();
        for (Map.Entry<String, List<UrlMappingModel>> entry : entries) {
            if (url.contains(entry.getKey())) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * Returns null for empty input, the input itself when mapping is suppressed, otherwise the
     * mapped URL; when no rule fits, the keycode and group paths yield null while the no-keycode
     * path yields the original URL.
     */
    public static String getMappingUrl(String originalUrl) {
        long startTime = System.currentTimeMillis();
        if (StringUtil.isEmpty(originalUrl)) {
            return null;
        }
        // A plain substring test, so the marker counts wherever it appears; this return happens
        // before rules are loaded and logs no metric.
        if (originalUrl.contains("__ignoremapping=1")) { // when url contain __ignoremapping not do mapping
            return originalUrl;
        }
        // Cache hits also skip rule loading and metric logging.
        if (handledUrlMap.containsKey(originalUrl)) {
            return handledUrlMap.get(originalUrl);
        }
        String mappingGroup = parseMappingGroup(originalUrl);
        // A missing group becomes an empty string, which steers handleUrlMapping into the keycode
        // or H5-to-CRN path.
        if (StringUtil.isEmpty(mappingGroup)) {
            mappingGroup = "";
        }
        LogUtil.e(TAG, "mappingGroup:" + mappingGroup);

        // Lazy load: runs only while the map is empty, so a successful load happens once per
        // process.
        if(urlMappingRemote.size() == 0){  // handle remote url mapping
            generateRemoteUrlMapping();
        }

        if(urlMappingLocal.size() == 0){   // handle local url mapping
            generateLocalUrlMapping();
        }

        String targetMappingUrl = handleUrlMapping(mappingGroup, originalUrl);
        metricTotalTime((System.currentTimeMillis() - startTime), isMatch);
        // Reset so a later call that misses the cache starts from a false flag.
        isMatch = false;
        return targetMappingUrl;
    }

    /**
     * Lines are concatenated without separators and the result trimmed, which is enough for JSON.
     * Any exception, such as a missing asset, ends in a null return.
     */
    private static String getUrlMappingFromLocal(String filePath) {
        StringBuilder result = new StringBuilder();
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        try {
            AssetManager mgr = FoundationContextHolder.context.getAssets();
            inputStreamReader = new InputStreamReader(mgr.open(filePath));
            bufferedReader = new BufferedReader(inputStreamReader);
            String line = "";
            while ((line = bufferedReader.readLine()) != null) {
                result.append(line);
            }
            return result.toString().trim();
        } catch (Exception e) {
            // do nothing
        } finally {
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Returns the raw configContent of the URL_Redirect category, or null when no such config
     * model exists.
     */
    private static String getUrlMappingFromServer() {
        CtripMobileConfigManager.CtripMobileConfigModel mobileConfigModel = CtripMobileConfigManager.getMobileConfigModelByCategory("URL_Redirect");
        String configContent = null;
        if (mobileConfigModel != null) {
            configContent = mobileConfigModel.configContent;
        }
        LogUtil.d("getMobileConfigUrlMapping :" + configContent);
        return configContent;
    }

    /**
     * Rules are tried in list order and the first one whose regex is found in the URL wins. When
     * the app version is empty the method gives up at once, even with rules left.
     */
    private static String handleKeycodeUrl(String originalUrl, boolean fromRemote) {
        List<UrlMappingModel> urlMappingModels;
        if (fromRemote) {
            urlMappingModels = getKeycodeMappingLists(urlKeycodeMappingRemote, originalUrl);
        } else {
            urlMappingModels = getKeycodeMappingLists(urlKeycodeMappingLocal, originalUrl);
        }

        if (urlMappingModels == null || urlMappingModels.isEmpty()) {
            return null;
        }

        long patternTime = System.currentTimeMillis();

        for (UrlMappingModel model : urlMappingModels) {
            LogUtil.e(TAG, model.toString());
            String currentVersion = DeviceUtil.getAppVersion();
            String supportVersion = model.beginVersion;
            if (StringUtil.isEmpty(currentVersion)) {
                return null;
            }
            if (!StringUtil.isEmpty(supportVersion)) {
                // Versions are compared as the integers left after removing dots, e.g. rule
                // "8.30.0" becomes 8300 and app "8.31.2" becomes 8312, so the rule applies; any
                // other non-digit character makes Integer.valueOf throw NumberFormatException,
                // which is not caught here.
                int i1 = Integer.valueOf(supportVersion.replaceAll("\\.", ""));
                int aVersion = Integer.valueOf(currentVersion.replaceAll("\\.", ""));
                if (i1 > aVersion) { //when support version is beyond current version app is not support
                    LogUtil.e(TAG, "handleKeycodeUrl supportVersion is beyond currentVersion");
                    continue;
                }
            }

            if (isUrlMatching(originalUrl, model.pattern)) { // 原url满足正则表达式

                // replaceAll rewrites only the matched part and keeps the rest. E.g.
                // "…/detail?id=42" with pattern "detail\\?id=(\\d+)" and template "page?pid=$1"
                // gives "…/page?pid=42".
                String mappingUrl = originalUrl.replaceAll(model.pattern, model.template);
                // The original URL travels along Base64-encoded, using the platform default
                // charset for getBytes.
                String keyValue = Base64.encodeToString(originalUrl.getBytes(), Base64.NO_WRAP);
                if (model.isUrlEncodeOriginUrl()) {
                    keyValue = URLEncoder.encode(keyValue);
                }
                // The parameter is always joined with "&", so the template output is expected to
                // already contain a query part.
                mappingUrl = String.format("%s&cmapping_origin_url=%s", mappingUrl, keyValue);
                LogUtil.e(TAG, "handleKeycodeUrl mappingUrl:" + mappingUrl);
                handledUrlMap.put(originalUrl, mappingUrl);
                metricPatternTime(System.currentTimeMillis() - patternTime, originalUrl, mappingUrl, model.pattern);
                return mappingUrl;
            } else {
                LogUtil.e(TAG, "handleKeycodeUrl pattern not match!" + "\noriginal url:" + originalUrl + "\npattern:" + model.pattern);
            }
        }
        return null;
    }

    /**
     * Same flow as handleKeycodeUrl, but rules come from the named group and the
     * "&mapping_group=<group>" parameter is removed before substitution.
     */
    private static String handleNewUrl(@NonNull String mappingGroup, @NonNull String originalUrl, boolean fromRemote) {
        List<UrlMappingModel> urlMappingModels;
        if (fromRemote) {
            urlMappingModels = urlMappingRemote.get(mappingGroup);
        } else {
            urlMappingModels = urlMappingLocal.get(mappingGroup);
        }
        if (urlMappingModels == null || urlMappingModels.isEmpty()) {
            return null;
        }

        long patternTime = System.currentTimeMillis();

        for (UrlMappingModel model : urlMappingModels) {
            LogUtil.e(TAG, model.toString());
            String currentVersion = DeviceUtil.getAppVersion();
            String supportVersion = model.beginVersion;
            if (StringUtil.isEmpty(currentVersion)) {
                return null;
            }
            if (!StringUtil.isEmpty(supportVersion)) {
                int i1 = Integer.valueOf(supportVersion.replaceAll("\\.", ""));
                int aVersion = Integer.valueOf(currentVersion.replaceAll("\\.", ""));
                if (i1 > aVersion) { //when support version is beyond current version app is not support
                    LogUtil.e(TAG, "supportVersion is beyond currentVersion");
                    continue;
                }
            }

            if (isUrlMatching(originalUrl, model.pattern)) { // 原url满足正则表达式
                // The group value is spliced into a regex, so any regex metacharacters in it are
                // interpreted as regex syntax rather than literally.
                String urlWithoutGroup = originalUrl.replaceAll("&mapping_group=" + mappingGroup, "");
                String mappingUrl = urlWithoutGroup.replaceAll(model.pattern, model.template);
                // The Base64 origin value is taken from the original URL, which still contains the
                // mapping_group parameter.
                String keyValue = Base64.encodeToString(originalUrl.getBytes(), Base64.NO_WRAP);
                if (model.isUrlEncodeOriginUrl()) {
                    keyValue = URLEncoder.encode(keyValue);
                }
                mappingUrl = String.format("%s&cmapping_origin_url=%s", mappingUrl, keyValue);
                LogUtil.e(TAG, "mappingUrl:" + mappingUrl);
                handledUrlMap.put(originalUrl, mappingUrl);
                metricPatternTime(System.currentTimeMillis() - patternTime, originalUrl, mappingUrl, model.pattern);
                return mappingUrl;
            } else {
                LogUtil.e(TAG, "pattern not match!" + "\noriginal url:" + originalUrl + "\npattern:" + model.pattern);
            }
        }

        return null;
    }

    /**
     * Handles two kinds of oldH5 rule: regex rules whose rewritten URL is wrapped into a fixed h5
     * scheme URL, and substring rules that replace the whole URL with the template. No version
     * filtering is done here.
     */
    private static String handleOldH5Url(@NonNull String originalUrl, boolean fromRemote) {

        List<UrlMappingModel> urlMappingModelLis = null;
        if (fromRemote) {
            urlMappingModelLis = urlMappingRemote.get(OLD_URL);
        } else {
            urlMappingModelLis = urlMappingLocal.get(OLD_URL);
        }
        if (urlMappingModelLis == null || urlMappingModelLis.isEmpty()) {
            return null;
        }

        long patternTime = System.currentTimeMillis();
        for (UrlMappingModel model : urlMappingModelLis) {
            if (model.isNewRule() && isUrlMatching(originalUrl, model.pattern)) { // 原url满足正则表达式
                String mappingUrl = originalUrl.replaceAll(model.pattern, model.template);
                // Unlike the other paths, the Base64 value here is the rewritten URL, not the
                // original.
                String keyValue = Base64.encodeToString(mappingUrl.getBytes(), Base64.NO_WRAP);
                if (model.isUrlEncodeOriginUrl()) {
                    keyValue = URLEncoder.encode(keyValue);
                }
                mappingUrl = String.format("ctrip://wireless/h5?url=%s&type=5", keyValue);
                handledUrlMap.put(originalUrl, mappingUrl);
                metricPatternTime(System.currentTimeMillis() - patternTime, originalUrl, mappingUrl, model.pattern);
                return mappingUrl;
            } else if (!model.isNewRule() && originalUrl.contains(model.pattern)) {
                String keyValue = Base64.encodeToString(originalUrl.getBytes(), Base64.NO_WRAP);
                String mappingUrl = String.format("%s&cmapping_origin_url=%s", model.template, keyValue);
                handledUrlMap.put(originalUrl, mappingUrl);
                metricPatternTime(System.currentTimeMillis() - patternTime, originalUrl, mappingUrl, model.pattern);
                return mappingUrl;
            }

        }
        return null;
    }

    /**
     * Each branch tries remote rules first and falls back to local rules only when remote yields
     * null, then records the outcome in isMatch.
     */
    private static String handleUrlMapping(@NonNull String mappingGroup, @NonNull String originalUrl) {
        if (OLD_URL.equals(mappingGroup)) {
            // 传参mappingGroup为oldH5
            LogUtil.e(TAG, "handle oldH5");
            String targetMappingUrl = handleOldH5Url(originalUrl, true);
            if (targetMappingUrl != null) {
                isMatch = true;
            } else {
                targetMappingUrl = handleOldH5Url(originalUrl, false);
                isMatch = (targetMappingUrl != null) ? true : false;
            }
            return targetMappingUrl;
        } else {
            LogUtil.e(TAG, "handle " + mappingGroup);
            if (StringUtil.isEmpty(mappingGroup)) {  // 传参mappingGroup 为空
                // The keycode path is entered if any keycode from either index occurs in the URL,
                // even if only one side has it.
                if (isUrlContainsKeyCode(urlKeycodeMappingRemote.keySet(), originalUrl) || isUrlContainsKeyCode(urlKeycodeMappingLocal.keySet(), originalUrl)) { // 根据原url的keycode去配置里匹配，配置的keycode可以为任意格式字符串
                    String targetMappingUrl = handleKeycodeUrl(originalUrl, true);
                    if (targetMappingUrl != null) {
                        isMatch = true;
                    } else {
                        targetMappingUrl = handleKeycodeUrl(originalUrl, false);
                        isMatch = (targetMappingUrl != null) ? true : false;
                    }
                    return targetMappingUrl;
                } else { // 原url不含keycode，尝试h5转CRN
                    String targetMappingUrl = URLDispatcherH5ToCRN.getH5ToCRNByBase64Url(originalUrl);
                    isMatch = (targetMappingUrl != null) ? true : false;
                    // Empty or null results from the H5-to-CRN lookup fall back to returning the
                    // original URL unchanged.
                    return !StringUtil.isEmpty(targetMappingUrl) ? targetMappingUrl : originalUrl;
                }
            } else { // 传参mappingGroup为配置中的group，不为空
                // mappingGroup某项配置下的配置项
                String targetMappingUrl = handleNewUrl(mappingGroup, originalUrl, true);
                if (targetMappingUrl != null) {
                    isMatch = true;
                } else {
                    // 原url满足某项配置的正则表达式进行替换后的url
                    targetMappingUrl = handleNewUrl(mappingGroup, originalUrl, false);
                    isMatch = (targetMappingUrl != null) ? true : false;
                }
                return targetMappingUrl;
            }
        }
    }

    /**
     * True as soon as any keycode is a substring of the URL; false for an empty set or empty URL.
     */
    private static boolean isUrlContainsKeyCode(Set<String> keyCodes, String url) {
        //根据原url的keycode去配置里匹配，配置的keycode可以为任意格式字符串
        if (keyCodes == null || keyCodes.size() == 0 || StringUtil.emptyOrNull(url)) {
            return false;
        }
        for (String keycode : keyCodes) {
            if (url.contains(keycode)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isUrlMatching(String url, String pattern) {
        if (StringUtil.isEmpty(url) || StringUtil.isEmpty(pattern)) {
            return false;
        }

        // The pattern is compiled on each call. find() accepts a match anywhere in the URL, and an
        // invalid regex throws PatternSyntaxException to the caller.
        Pattern compile = Pattern.compile(pattern);
        Matcher matcher = compile.matcher(url);
        return matcher.find();

    }

    /**
     * The elapsed time runs from before the rule loop to the match, so it includes rules tried and
     * rejected first; toCRNUrl receives the mapped URL whatever its form.
     */
    private static void metricPatternTime(long patternTime, String h5Url, String toCRNUrl, String pattern) {
        Map<String, String> extraMap = new HashMap<>();
        extraMap.put("costTime", getCostStr(patternTime));
        extraMap.put("h5Url", h5Url);
        extraMap.put("toCRNUrl", toCRNUrl);
        extraMap.put("pattern", pattern);
        // The metric value is in seconds while costTime carries the same value as a six-decimal
        // string.
        UBTLogUtil.logMetric("o_common_urlredierect", (patternTime / 1000f), extraMap);
    }

    /**
     * Logged once per getMappingUrl call that gets past the cache, with the match flag as "true"
     * or "false".
     */
    private static void metricTotalTime(long totalTime, boolean isMatch) {
        Map<String, String> extraMap = new HashMap<>();
        extraMap.put("costTime", getCostStr(totalTime));
        extraMap.put("match", isMatch + "");
        UBTLogUtil.logMetric("o_common_urlredierect_totaltime", (totalTime / 1000f), extraMap);
    }

    /**
     * Splits only on "&", so the group is found when mapping_group follows another parameter or
     * starts the URL; e.g. "…/p?id=1&mapping_group=hotel" yields "hotel". A first parameter after
     * "?" is not found, and the value is not URL-decoded.
     */
    private static String parseMappingGroup(@NonNull String originalUrl) { // 没有进一步处理
        String[] s = originalUrl.split("&");
        if (s.length > 0) {
            for (int i = 0; i < s.length; i++) {
                if (s[i].startsWith("mapping_group=")) {
                    String mappingGroup = s[i].substring(s[i].indexOf("=") + 1);
                    return mappingGroup;
                }
            }
        }
        return null;
    }

    /**
     * Expects a JSON object mapping group names to arrays of rule objects; each group value is
     * read back as a string and parsed as a UrlMappingModel array, and empty arrays are dropped.
     */
    private static Map<String, List<UrlMappingModel>> parseUrlMappingFromJson(String urlMappingStrBase64Decode) {
        if (StringUtil.isEmpty(urlMappingStrBase64Decode)) {
            return null;
        }
        Map<String, List<UrlMappingModel>> map = new HashMap<>();
        try {
            JSONObject jsonObject = JSON.parseObject(urlMappingStrBase64Decode); // parse string whit no format to json, be carefule with null0
            Set<String> keySet = jsonObject.keySet(); // include every group
            if (keySet.size() > 0) {
                for (String key : keySet) {
                    String groupContent = jsonObject.getString(key);
                    if (!StringUtil.isEmpty(groupContent)) {
                        List<UrlMappingModel> urlMappingModels = JSON.parseArray(groupContent, UrlMappingModel.class);
                        if (urlMappingModels != null && !urlMappingModels.isEmpty()) {
                            map.put(key, urlMappingModels);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return map;
    }

    /**
     * One mapping rule as filled by fastjson: pattern is a regex (a literal substring for oldH5
     * rules that are not new-style), template the replacement, beginVersion the minimum app
     * version, and keycode the substring used by the keycode index.
     */
    private static class UrlMappingModel {
        public String pattern;
        public String template;
        public boolean isNewRule; // isNewRule表示是否需要处理pattern返回模板。
        public String beginVersion;
        public String keycode;
        public boolean urlEncodeOriginUrl; // 是否对原url进行urlencode

        public String getBeginVersion() {
            return beginVersion;
        }

        public String getKeycode() {
            return keycode;
        }

        public String getPattern() {
            return pattern;
        }

        public String getTemplate() {
            return template;
        }

        public boolean isNewRule() {
            return isNewRule;
        }

        public boolean isUrlEncodeOriginUrl() {
            return urlEncodeOriginUrl;
        }

        public void setBeginVersion(String beginVersion) {
            this.beginVersion = beginVersion;
        }

        public void setKeycode(String keycode) {
            this.keycode = keycode;
        }

        public void setNewRule(boolean newRule) {
            isNewRule = newRule;
        }

        public void setPattern(String pattern) {
            this.pattern = pattern;
        }

        public void setTemplate(String template) {
            this.template = template;
        }

        public void setUrlEncodeOriginUrl(boolean urlEncodeOriginUrl) {
            this.urlEncodeOriginUrl = urlEncodeOriginUrl;
        }

        /**
         * Used when logging each rule as it is tried; urlEncodeOriginUrl is not included in the
         * output.
         */
        @Override
        public String toString() {
            return "UrlMappingModel{" +
                    "pattern='" + pattern + '\'' +
                    ", template='" + template + '\'' +
                    ", isNewRule=" + isNewRule +
                    ", beginVersion='" + beginVersion + '\'' +
                    ", keycode='" + keycode + '\'' +
                    '}';
        }
    }

}
