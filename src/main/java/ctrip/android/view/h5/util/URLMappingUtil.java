/*
 * Rewrites H5 URLs according to mapping rules loaded from two sources: remote config content under
 * the "URL_Redirect" category and the bundled asset new_url_mapping.json. getMappingUrl is the
 * only public entry point. It fills the static rule maps on first use, reads a mapping_group value
 * from the URL, and hands off to handleUrlMapping, which picks the oldH5, keycode, named-group or
 * H5-to-CRN path and tries remote rules before local ones. Successful rewrites are cached in
 * handledUrlMap, and the shared isMatch flag carries the outcome from handleUrlMapping back to
 * getMappingUrl for the total-time metric.
 */
package ctrip.android.view.h5.util;

import android.content.res.AssetManager;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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

/**
 * 使用mapping_group处理
 */

public class URLMappingUtil {

    private static final String TAG = "URLMappingUtil";

    private static final String OLD_URL = "oldH5";

    /**
     * Cache from original URL to rewritten URL; only rule matches are stored, so a URL that
     * matched nothing is evaluated again on every call.
     */
    private static Map<String, String> handledUrlMap = new HashMap<>();
    /**
     * Group name to rule list, parsed from the config's top-level JSON keys; the remote map is
     * consulted before the local one.
     */
    private static Map<String, List<UrlMappingModel>> urlMappingRemote = new HashMap<>();
    private static Map<String, List<UrlMappingModel>> urlMappingLocal = new HashMap<>();
    /**
     * Keycode-indexed views of the group maps, built by getKeyCodeMapping; they are used only when
     * the URL carries no mapping_group.
     */
    private static Map<String, List<UrlMappingModel>> urlKeycodeMappingLocal = new HashMap<>();
    private static Map<String, List<UrlMappingModel>> urlKeycodeMappingRemote = new HashMap<>();

    /**
     * Set by handleUrlMapping and read and reset by getMappingUrl after the metric, so its value
     * only has meaning between those two steps of one call.
     */
    private static boolean isMatch;

    private static void generateLocalUrlMapping() {
        // Parsing returns null for empty or missing content, so the local map can stay empty;
        // getMappingUrl then retries loading on its next call.
        String urlMappingStrFromLocal = getUrlMappingFromLocal("new_url_mapping.json");
        LogUtil.e(TAG, "urlMappingStrFromLocal:" + (!StringUtil.isEmpty(urlMappingStrFromLocal) ? urlMappingStrFromLocal : ""));
        Map<String, List<UrlMappingModel>>  urlMappingFromLocal = parseUrlMappingFromJson(urlMappingStrFromLocal);
        if (urlMappingFromLocal != null)
            urlMappingLocal.putAll(urlMappingFromLocal);
        // Rebuilt from the whole local map, so keycode rules stay in step with whatever the group
        // map holds after putAll.
        Map<String, List<UrlMappingModel>> keyCodeMapping = getKeyCodeMapping(urlMappingLocal);
        if (keyCodeMapping != null && !keyCodeMapping.isEmpty()) {
            urlKeycodeMappingLocal.putAll(keyCodeMapping);
        }
    }

    private static void generateRemoteUrlMapping() {
        // Mirrors generateLocalUrlMapping but reads the config text, so an absent config leaves
        // both remote maps empty.
        String urlMappingStrFromServer = getUrlMappingFromServer();
        LogUtil.e(TAG, "urlMappingStrFromServer:" + (!StringUtil.isEmpty(urlMappingStrFromServer) ? urlMappingStrFromServer : ""));
        Map<String, List<UrlMappingModel>> urlMappingFromServer = parseUrlMappingFromJson(urlMappingStrFromServer);
        if (urlMappingFromServer != null)
            urlMappingRemote.putAll(urlMappingFromServer);
        Map<String, List<UrlMappingModel>> keyCodeMapping = getKeyCodeMapping(urlMappingRemote);
        if (keyCodeMapping != null && !keyCodeMapping.isEmpty()) {
            urlKeycodeMappingRemote.putAll(keyCodeMapping);
        }
    }

    private static String getCostStr(long costTime) {
        // Converts milliseconds to seconds and rounds up at six decimals, e.g. 1234 ms gives
        // "1.234".
        double cost = costTime / 1000D;
        return String.valueOf(BigDecimal.valueOf(cost).setScale(6, BigDecimal.ROUND_UP).doubleValue());
    }

    @Nullable
    private static Map<String, List<UrlMappingModel>> getKeyCodeMapping(Map<String, List<UrlMappingModel>> mappingMap) {
        // Returns null for empty input, but an empty map when no rule has a keycode; callers check
        // for both.
        if (mappingMap == null || mappingMap.isEmpty())
            return null;
        Map<String, List<UrlMappingModel>> map = new HashMap<>();
        // Inverts group to rules into keycode to rules across all groups, so rules sharing a
        // keycode in different groups end up in one list, in the map's iteration order.
        for (List<UrlMappingModel> urlMappingModels : mappingMap.values()) {
            if (urlMappingModels != null && urlMappingModels.size() > 0) {
                for (int i = 0; i < urlMappingModels.size(); i++) {
                    UrlMappingModel model = urlMappingModels.get(i);
                    // Rules without a keycode are reachable only through their group name.
                    if (model == null || StringUtil.isEmpty(model.getKeycode()))
                        continue;
                    List<UrlMappingModel> models = map.get(model.getKeycode());
                    if (models == null) {
                        models = new ArrayList<>();
                    }
                    models.add(model);
                    map.put(model.getKeycode(), models);
                }
            }
        }
        return map;
    }

    private static List<UrlMappingModel> getKeycodeMappingLists(Map<String, List<UrlMappingModel>> mappingMap, String originUrl) {
        if (mappingMap == null || mappingMap.isEmpty() || StringUtil.isEmpty(originUrl))
            return null;
        // Returns the list for the first keycode that occurs as a plain substring of the URL; when
        // several keycodes occur, the HashMap's iteration order decides which list wins.
        for (Map.Entry<String, List<UrlMappingModel>> entry : mappingMap.entrySet()) {
            String keycode = entry.getKey();
            if (originUrl.contains(keycode)) {
                return entry.getValue();
            }
        }
        return null;
    }

    public static String getMappingUrl(String originUrl) {
        // Timing begins before the early returns, but metrics are logged only when the full lookup
        // runs; empty input, the ignore marker and cache hits log nothing.
        long timeStart = System.currentTimeMillis();
        if (StringUtil.isEmpty(originUrl))
            return null;

        // The marker works as a plain substring check, so it is honoured anywhere in the URL.
        if (originUrl.contains("__ignoremapping=1"))
            return originUrl;

        if (handledUrlMap.containsKey(originUrl))
            return handledUrlMap.get(originUrl);

        String mappingGroup = parseMappingGroup(originUrl);

        // A missing group becomes the empty string, which handleUrlMapping reads as "try keycodes,
        // then H5-to-CRN".
        if (StringUtil.isEmpty(mappingGroup))
            mappingGroup = "";
        LogUtil.e(TAG, "mappingGroup:" + mappingGroup);

        // Each source loads lazily and only while its map is empty, so later config changes are
        // not picked up once rules are present.
        if (urlMappingRemote.size() == 0) {
            generateRemoteUrlMapping();
        }

        if (urlMappingLocal.size() == 0) {
            generateLocalUrlMapping();
        }

        String mappingUrl = handleUrlMapping(mappingGroup, originUrl);

        // The metric has to be logged before isMatch is reset, because handleUrlMapping reports
        // its result only through that field.
        metricTotalTime(System.currentTimeMillis() - timeStart, isMatch);
        isMatch = false;
        return mappingUrl;
    }

    private static String getUrlMappingFromLocal(String fileName) {
        StringBuilder sb = new StringBuilder();
        InputStreamReader inputStreamReader = null;
        BufferedReader bf = null;
        try {
            AssetManager manager = FoundationContextHolder.context.getAssets();
            // Lines are joined with no separator and the result is trimmed; the JSON parser does
            // not rely on line breaks.
            inputStreamReader = new InputStreamReader(manager.open(fileName));
            bf = new BufferedReader(inputStreamReader);
            String line;
            while ((line = bf.readLine()) != null) {
                sb.append(line);
            }
            // Any failure, including a missing asset or an unset context, leads to the null return
            // below.
            return sb.toString().trim();
        } catch (Exception e) {
            // missing or unreadable asset: fall through and return null
        } finally {
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (bf != null) {
                try {
                    bf.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    private static String getUrlMappingFromServer() {
        // Returns the raw config text, or null when no config model exists for this category.
        CtripMobileConfigManager.CtripMobileConfigModel urlMappingConfig = CtripMobileConfigManager.getMobileConfigModelByCategory("URL_Redirect");
        String config = null;
        if (urlMappingConfig != null) {
            config = urlMappingConfig.configContent;
        }
        LogUtil.d("getMobileConfigUrlMapping :" + config);
        return config;
    }

    @Nullable
    private static String handleKeycodeUrl(String originUrl, boolean isRemote) {
        // The rule list comes from the first keycode found in the URL, not from a group name.
        List<UrlMappingModel> urlMappingModels;
        if (isRemote) {
            urlMappingModels = getKeycodeMappingLists(urlKeycodeMappingRemote, originUrl);
        } else {
            urlMappingModels = getKeycodeMappingLists(urlKeycodeMappingLocal, originUrl);
        }
        if (urlMappingModels != null && !urlMappingModels.isEmpty()) {
            long timeStart = System.currentTimeMillis();
            for (UrlMappingModel model : urlMappingModels) {
                LogUtil.e(TAG, model.toString());

                String currentVersion = DeviceUtil.getAppVersion();
                String supportVersion = model.getBeginVersion();
                // An empty app version ends the search for the whole list, not just for this rule.
                if (StringUtil.isEmpty(currentVersion)) {
                    return null;
                }
                if (!StringUtil.isEmpty(supportVersion)) {
                    // Versions are compared segment by segment as integers, e.g. "8.30.2" is
                    // newer than "8.4.0". A non-numeric segment makes the rule unsupported.
                    if (isVersionBeyond(supportVersion, currentVersion)) {
                        LogUtil.e(TAG, "handleKeycodeUrl supportVersion is beyond currentVersion");
                        continue;
                    }
                }

                if (isUrlMatching(originUrl, model.getPattern())) {
                    String targetUrl = originUrl.replaceAll(model.getPattern(), model.getTemplate());
                    String base64OriginUrl = Base64.encodeToString(originUrl.getBytes(), Base64.NO_WRAP);
                    // URL encoding is applied only when the rule asks for it; without it, Base64
                    // characters such as + and / reach the query unescaped.
                    String originUrlEncode = model.isUrlEncodeOriginUrl() ? URLEncoder.encode(base64OriginUrl) : base64OriginUrl;
                    String mappingUrl = String.format("%s&cmapping_origin_url=%s", targetUrl, originUrlEncode);
                    LogUtil.e(TAG, "handleKeycodeUrl mappingUrl:" + mappingUrl);
                    // Caching happens before the metric call, so a repeated URL returns this exact
                    // string from getMappingUrl.
                    handledUrlMap.put(originUrl, mappingUrl);
                    metricPatternTime(System.currentTimeMillis() - timeStart, originUrl, mappingUrl, model.getPattern());
                    return mappingUrl;
                } else {
                    LogUtil.e(TAG, "handleKeycodeUrl pattern not match!\noriginal url:" + originUrl + "\npattern:" + model.getPattern());
                }
            }
        }
        return null;
    }

    @Nullable
    private static String handleNewUrl(@NonNull String mappingGroup, @NonNull String originUrl, boolean isRemote) {
        List<UrlMappingModel> urlMappingModels;
        if (isRemote) {
            // The lookup uses the exact group name taken from the URL; a group with no rules in
            // this source yields null.
            urlMappingModels = urlMappingRemote.get(mappingGroup);
        } else {
            urlMappingModels = urlMappingLocal.get(mappingGroup);
        }

        if (urlMappingModels != null && !urlMappingModels.isEmpty()) {
            long timeStart = System.currentTimeMillis();
            for (UrlMappingModel model : urlMappingModels) {
                LogUtil.e(TAG, model.toString());

                // The version gate matches handleKeycodeUrl: an empty app version stops the
                // search, and rules with a newer beginVersion are skipped.
                String currentVersion = DeviceUtil.getAppVersion();
                String supportVersion = model.getBeginVersion();
                if (StringUtil.isEmpty(currentVersion)) {
                    return null;
                }
                if (!StringUtil.isEmpty(supportVersion)) {
                    if (isVersionBeyond(supportVersion, currentVersion)) {
                        LogUtil.e(TAG, "supportVersion is beyond currentVersion");
                        continue;
                    }
                }

                if (isUrlMatching(originUrl, model.getPattern())) {

                    // The group parameter is stripped before the rule's regex runs, so patterns
                    // never see it; the group text is itself read as a regex here.
                    String targetUrl = originUrl.replaceAll("&" + "mapping_group=" + mappingGroup, "");
                    targetUrl = targetUrl.replaceAll(model.getPattern(), model.getTemplate());

                    // The value encoded is the URL as received, including its mapping_group
                    // parameter.
                    String base64OriginUrl = Base64.encodeToString(originUrl.getBytes(), Base64.NO_WRAP);
                    String originUrlEncode = model.isUrlEncodeOriginUrl() ? URLEncoder.encode(base64OriginUrl) : base64OriginUrl;
                    String mappingUrl = String.format("%s&cmapping_origin_url=%s", targetUrl, originUrlEncode);
                    LogUtil.e(TAG, "mappingUrl:" + mappingUrl);
                    handledUrlMap.put(originUrl, mappingUrl);
                    metricPatternTime(System.currentTimeMillis() - timeStart, originUrl, mappingUrl, model.getPattern());
                    return mappingUrl;
                } else {
                    LogUtil.e(TAG, "pattern not match!\noriginal url:" + originUrl + "\npattern:" + model.getPattern());
                }
            }
        }

        return null;
    }

    @Nullable
    private static String handleOldH5Url(@NonNull String originUrl, boolean isRemote) {
        List<UrlMappingModel> urlMappingModels;
        if (isRemote) {
            // oldH5 rules have no version check and are tried strictly in list order.
            urlMappingModels = urlMappingRemote.get(OLD_URL);
        } else {
            urlMappingModels = urlMappingLocal.get(OLD_URL);
        }

        if (urlMappingModels != null && !urlMappingModels.isEmpty()) {
            long timeStart = System.currentTimeMillis();
            for (UrlMappingModel model : urlMappingModels) {
                if (model.isNewRule() && isUrlMatching(originUrl, model.getPattern())) {

                    String targetUrl = originUrl.replaceAll(model.getPattern(), model.getTemplate());

                    String base64OriginUrl = Base64.encodeToString(targetUrl.getBytes(), Base64.NO_WRAP);

                    String originUrlEncode = model.isUrlEncodeOriginUrl() ? URLEncoder.encode(base64OriginUrl) : base64OriginUrl;

                    String mappingUrl = String.format("ctrip://wireless/h5?url=%s&type=5", originUrlEncode);
                    handledUrlMap.put(originUrl, mappingUrl);
                    metricPatternTime(System.currentTimeMillis() - timeStart, originUrl, mappingUrl, model.getPattern());
                    return mappingUrl;
                } else if (!model.isNewRule() && originUrl.contains(model.getPattern())) {
                    String base64TargetUrl = Base64.encodeToString(originUrl.getBytes(), Base64.NO_WRAP);
                    String mappingUrl = String.format("%s&cmapping_origin_url=%s", model.getTemplate(), base64TargetUrl);
                    handledUrlMap.put(originUrl, mappingUrl);
                    metricPatternTime(System.currentTimeMillis() - timeStart, originUrl, mappingUrl, model.getPattern());
                    return mappingUrl;
                }
            }
        }
        return null;
    }

    private static boolean isUrlContainsKeyCode(Set<String> keyCodes, String originUrl) {
        // A null or empty set of keycodes means no keycode routing, so handleUrlMapping goes to
        // the H5-to-CRN fallback instead.
        if (keyCodes == null || keyCodes.size() == 0 || StringUtil.emptyOrNull(originUrl)) {
            return false;
        }
        for (String keyCode : keyCodes) {
            if (originUrl.contains(keyCode)) {
                return true;
            }
        }
        return false;
    }

    @Nullable
    private static String handleUrlMapping(@NonNull String mappingGroup, @NonNull String originUrl) {
        // Each branch tries the remote rules first and the local rules only when the remote ones
        // produce null, and each records the outcome in isMatch.
        if (OLD_URL.equals(mappingGroup)) {
            LogUtil.e(TAG, "handle oldH5");
            String oldH5Url = handleOldH5Url(originUrl, true);
            if (oldH5Url != null) {
                isMatch = true;
            } else {
                oldH5Url = handleOldH5Url(originUrl, false);
                isMatch = oldH5Url != null;
            }
            return oldH5Url;
        } else {
            LogUtil.e(TAG, "handle " + mappingGroup);
            if (StringUtil.isEmpty(mappingGroup)) {
                // Keycode routing is used when either source has a keycode occurring in the URL;
                // the remote attempt uses only remote keycode lists, even if the keycode was found
                // only locally.
                if (isUrlContainsKeyCode(urlKeycodeMappingRemote.keySet(), originUrl) || isUrlContainsKeyCode(urlKeycodeMappingLocal.keySet(), originUrl)) {
                    String newUrl = handleKeycodeUrl(originUrl, true);
                    if (newUrl != null) {
                        isMatch = true;
                    } else {
                        newUrl = handleKeycodeUrl(originUrl, false);
                        isMatch = newUrl != null;
                    }
                    return newUrl;
                } else {
                    // This fallback is the only path that returns the original URL when nothing
                    // applies; isMatch is true for any non-null result, even an empty one.
                    String h5ToCRNByBase64Url = URLDispatcherH5ToCRN.getH5ToCRNByBase64Url(originUrl);
                    isMatch = h5ToCRNByBase64Url != null;
                    return !StringUtil.isEmpty(h5ToCRNByBase64Url) ? h5ToCRNByBase64Url : originUrl;
                }
            } else {
                // For a named group, no match returns null rather than the original URL.
                String newUrl = handleNewUrl(mappingGroup, originUrl, true);
                if (newUrl != null) {
                    isMatch = true;
                } else {
                    newUrl = handleNewUrl(mappingGroup, originUrl, false);
                    isMatch = newUrl != null;
                }
                return newUrl;
            }
        }
    }

    /**
     * Returns true when the rule requires a newer app than the current one; missing trailing
     * segments count as 0, e.g. rule "8.5" against app "8.5.1" compares 0 with 1 in the third
     * segment and returns false, and equal versions also return false.
     */
    private static boolean isVersionBeyond(String supportVersion, String currentVersion) {
        String[] support = supportVersion.split("\\.");
        String[] current = currentVersion.split("\\.");
        try {
            for (int i = 0; i < Math.max(support.length, current.length); i++) {
                int s = i < support.length ? Integer.parseInt(support[i].trim()) : 0;
                int c = i < current.length ? Integer.parseInt(current[i].trim()) : 0;
                if (s != c) {
                    return s > c;
                }
            }
        } catch (NumberFormatException e) {
            // Any non-numeric segment is treated as "beyond", so the rule is skipped.
            return true;
        }
        return false;
    }

    private static boolean isUrlMatching(String originUrl, String pattern) {
        if (StringUtil.isEmpty(originUrl) || StringUtil.isEmpty(pattern))
            return false;
        // find() succeeds on a match anywhere in the URL, so an unanchored pattern can match a
        // fragment; the pattern is compiled on every call, and an invalid regex throws
        // PatternSyntaxException here.
        Pattern compile = Pattern.compile(pattern);
        Matcher patternMatcher = compile.matcher(originUrl);
        boolean result = patternMatcher.find();
        return result;
    }

    private static void metricPatternTime(long costTime, String originUrl, String targetUrl, String pattern) {
        Map<String, String> extras = new HashMap<>();
        extras.put("costTime", getCostStr(costTime));
        extras.put("h5Url", originUrl);
        extras.put("toCRNUrl", targetUrl);
        extras.put("pattern", pattern);
        // The metric value is in seconds, matching the costTime extra.
        UBTLogUtil.logMetric("o_common_urlredierect", costTime / 1000F, extras);
    }

    private static void metricTotalTime(long costTime, boolean isMatch) {
        Map<String, String> extras = new HashMap<>();
        extras.put("costTime", getCostStr(costTime));
        extras.put("match", isMatch + "");
        UBTLogUtil.logMetric("o_common_urlredierect_totaltime", costTime / 1000F, extras);
    }

    private static String parseMappingGroup(@NonNull String originUrl) {
        // Only the exact mapping_group parameter is returned, with its value running up to the
        // next &; e.g. "a?x=1&mapping_group=oldH5&y=2" gives "oldH5", and the text before the
        // first & never counts because it begins with the URL itself.
        String[] originUrlSplit = originUrl.split("&");
        if (originUrlSplit.length > 0) {
            for (String param : originUrlSplit) {
                if (param.startsWith("mapping_group=")) {
                    String mappingGroup = param.substring(param.indexOf("=") + 1);
                    return mappingGroup;
                }
            }
        }
        return null;
    }

    /**
     * Expects a JSON object whose keys are group names and whose values are arrays of rules; keys
     * with empty arrays are dropped.
     */
    private static Map<String, List<UrlMappingModel>> parseUrlMappingFromJson(String content) {
        if (StringUtil.isEmpty(content))
            return null;
        Map<String, List<UrlMappingModel>> urlMappingModels = new HashMap<>();
        try {
            JSONObject jsonContent = JSON.parseObject(content);
            Set<String> keySets = jsonContent.keySet();

            if (keySets.size() > 0) {
                for (String key : keySets) {
                    String urlMappingListStr = jsonContent.getString(key);
                    if (!StringUtil.isEmpty(urlMappingListStr)) {
                        List<UrlMappingModel> urlMappingModels1 = JSON.parseArray(urlMappingListStr, UrlMappingModel.class);
                        if (urlMappingModels1 != null && !urlMappingModels1.isEmpty()) {
                            urlMappingModels.put(key, urlMappingModels1);
                        }
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return urlMappingModels;
    }

    /**
     * One rewrite rule, filled by fastjson from a JSON array entry; which fields matter depends on
     * the path: isNewRule is read only for oldH5 rules, and keycode only when building the keycode
     * maps.
     */
    private static class UrlMappingModel {
        /**
         * A regex everywhere except old-style oldH5 rules, where it is matched as a plain
         * substring.
         */
        public String pattern;
        /**
         * Replacement text for replaceAll, so $n refers to pattern groups, except for old-style
         * oldH5 rules, where it is returned verbatim.
         */
        public String template;
        public boolean isNewRule;
        /**
         * Lowest app version this rule applies to; it is checked only by the keycode and
         * named-group paths.
         */
        public String beginVersion;
        public String keycode;

        public boolean urlEncodeOriginUrl;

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
