/*
 * Bridges logging calls from an H5 page into UBT logging. Each JavaScript-exposed method parses
 * the page's command string on the calling thread, then posts a Runnable to mHandler, which reads
 * the argument dictionary and logs. Every method takes a name field plus the optional "info"
 * object and turns info into a map. It then passes that map through appendProductName, which tags
 * it with the module name derived from the fragment's load URL. Most methods then offer the tagged
 * map to blockUBTLogByProductName and drop the log when that returns true.
 */
package ctrip.android.view.h5.plugin;

import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import ctrip.android.pkg.util.PackageUtil;
import ctrip.android.view.h5.HybridConfig;
import ctrip.android.view.h5.view.H5Fragment;
import ctrip.foundation.util.JsonUtils;
import ctrip.foundation.util.UBTLogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class H5LogPlugin extends H5Plugin {
    public String TAG = "Log_a";
    /**
     * Shared fastjson type token that parses info into a Map<String, Object>, so values keep their
     * JSON types such as numbers and nested objects; used by logCode and logPage.
     */
    private static TypeReference<Map<String, Object>> typeReferenceForSimpleMapObject =
            new TypeReference<Map<String, Object>>() {
            };

    /**
     * 拼接productName
     */
    /** The page's "info" object; a missing one counts as empty. */
    private static JSONObject info(JSONObject args) {
        // optJSONObject yields null when the key is absent or holds a non-object, so {"code":"x"}
        // and {"info":"text"} both log with an empty info whose toString is "{}".
        JSONObject info = args.optJSONObject("info");
        return info != null ? info : new JSONObject();
    }

    /**
     * Builds a fresh HashMap so the caller's map is left untouched, and null extras give a map
     * holding only the product name. The product name is put after the copy, so a page-supplied
     * "__product_name" in info is overwritten whenever the fragment has a load URL; with no
     * fragment or URL the result is just the copy.
     */
    private Map<String, Object> appendProductName(Map<String, ?> extras) {
        Map<String, Object> result = new HashMap<>();
        if (extras != null) {
            result.putAll(extras);
        }
        if (this.h5Fragment != null && this.h5Fragment.getLoadURL() != null) {
            result.put("__product_name", PackageUtil.getHybridModuleNameByURL(this.h5Fragment.getLoadURL()));
        }
        return result;
    }

    @JavascriptInterface
    public void logCode(final String jsonString) {
        // The command is parsed immediately on the calling thread; only extraction and logging run
        // later inside the posted Runnable.
        final H5URLCommand cmd = new H5URLCommand(jsonString);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject argsJSON = cmd.getArgumentsDict();
                // A command without an arguments dictionary is ignored silently, with no callback
                // to the page.
                if (argsJSON != null) {
                    String code = argsJSON.optString("code");
                    JSONObject info = info(argsJSON);
                    Map<String, Object> simpleMap = appendProductName(JSON.parseObject(info.toString(), typeReferenceForSimpleMapObject));
                    // The block check sees the map already tagged with the product name, so
                    // blocking can key on the module even when info is empty.
                    if (HybridConfig.getHybridBusinessConfig().blockUBTLogByProductName(simpleMap)) {
                        return;
                    }
                    UBTLogUtil.logAction(code, simpleMap);
                }
            }
        });
    }

    @JavascriptInterface
    public void logDevTrace(final String jsonString) {
        final H5URLCommand cmd = new H5URLCommand(jsonString);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject argsJSON = cmd.getArgumentsDict();
                if (argsJSON != null) {
                    String traceName = argsJSON.optString("traceName");
                    String infoStr = info(argsJSON).toString();
                    // Here info becomes a string-valued map, copied into a new HashMap before
                    // tagging; appendProductName copies again, so the logged map is independent of
                    // both.
                    Map<String, String> info = JsonUtils.toSimpleMap(infoStr);
                    Map<String, String> simpleMap = new HashMap<>();
                    simpleMap.putAll(info);
                    Map<String, Object> simpleMapCheck = appendProductName(simpleMap);
                    if (HybridConfig.getHybridBusinessConfig().blockUBTLogByProductName(simpleMapCheck)) {
                        return;
                    }
                    UBTLogUtil.logDevTrace(traceName, simpleMapCheck);
                }
            }
        });
    }

    @JavascriptInterface
    public void logError(final String jsonString) {
        final H5URLCommand cmd = new H5URLCommand(jsonString);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject argsJSON = cmd.getArgumentsDict();
                if (argsJSON != null) {
                    String title = argsJSON.optString("title");
                    String subTitle = argsJSON.optString("subTitle");
                    String organizationId = argsJSON.optString("organizationId");
                    String infoStr = info(argsJSON).toString();
                    Map<String, String> info = JsonUtils.toSimpleMap(infoStr);
                    Map<String, String> simpleMap = new HashMap<>();
                    simpleMap.putAll(info);
                    // The empty string fills logCustomError's fourth argument; title, subTitle and
                    // organizationId arrive as "" when absent, since optString defaults to empty.
                    UBTLogUtil.logCustomError(title, subTitle, organizationId, "", appendProductName(simpleMap));
                }
            }
        });
    }

    @JavascriptInterface
    public void logPage(final String jsonString) {
        final H5URLCommand cmd = new H5URLCommand(jsonString);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject argsJSON = cmd.getArgumentsDict();
                if (argsJSON != null) {
                    String page = argsJSON.optString("page");
                    JSONObject info = info(argsJSON);
                    Map<String, Object> simpleMap = appendProductName(JSON.parseObject(info.toString(), typeReferenceForSimpleMapObject));
                    if (HybridConfig.getHybridBusinessConfig().blockUBTLogByProductName(simpleMap)) {
                        return;
                    }
                    // Page views go through logAction with the page name as the action key, the
                    // same call logCode uses.
                    UBTLogUtil.logAction(page, simpleMap);
                }
            }
        });
    }

    @JavascriptInterface
    public void logTrace(final String jsonString) {
        final H5URLCommand cmd = new H5URLCommand(jsonString);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject argsJSON = cmd.getArgumentsDict();
                if (argsJSON != null) {
                    String traceName = argsJSON.optString("traceName");
                    String infoStr = info(argsJSON).toString();
                    Map<String, String> info = JsonUtils.toSimpleMap(infoStr);
                    Map<String, String> simpleMap = new HashMap<>();
                    simpleMap.putAll(info);
                    Map<String, Object> simpleMapCheck = appendProductName(simpleMap);
                    if (HybridConfig.getHybridBusinessConfig().blockUBTLogByProductName(simpleMapCheck)) {
                        return;
                    }
                    UBTLogUtil.logTrace(traceName, simpleMapCheck);
                }
            }
        });
    }

    @JavascriptInterface
    public void logMetric(final String jsonString) {
        final H5URLCommand cmd = new H5URLCommand(jsonString);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject argsJSON = cmd.getArgumentsDict();
                if (argsJSON != null) {
                    String metricName = argsJSON.optString("metricName");
                    // optDouble returns NaN when metricValue is missing or not numeric, so
                    // {"metricName":"m"} logs m with NaN, while a numeric string such as "3.5" is
                    // converted to 3.5.
                    Double metricValue = argsJSON.optDouble("metricValue");
                    String infoStr = info(argsJSON).toString();
                    Map<String, String> info = JsonUtils.toSimpleMap(infoStr);
                    Map<String, String> simpleMap = new HashMap<>();
                    simpleMap.putAll(info);
                    Map<String, Object> simpleMapCheck = appendProductName(simpleMap);
                    if (HybridConfig.getHybridBusinessConfig().blockUBTLogByProductName(simpleMapCheck)) {
                        return;
                    }
                    UBTLogUtil.logMetric(metricName, metricValue, simpleMapCheck);
                }
            }
        });
    }
}
