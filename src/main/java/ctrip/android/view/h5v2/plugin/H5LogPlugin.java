/*
 * Forwards log events from the web page to UBT. Each bridge method wraps args in H5URLCommand and
 * posts to mHandler. There it reads the "info" object and turns it into a map, and
 * appendProductName adds "__product_name" derived from the fragment's load URL. Every method
 * except logError then asks HybridConfigV2's business config whether that product's logs are
 * blocked, and returns silently if so. logCode and logPage convert info with fastjson into typed
 * values, while the other methods flatten it through JsonUtils.toSimpleMap into string values.
 */
package ctrip.android.view.h5v2.plugin;

import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import ctrip.android.pkg.util.PackageUtil;
import ctrip.android.view.h5v2.HybridConfigV2;
import ctrip.foundation.util.JsonUtils;
import ctrip.foundation.util.UBTLogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/***
 * 日志相关类
 */
public class H5LogPlugin extends H5Plugin {

    /**
     * Shared type token used by logCode and logPage so that fastjson parses info into Map<String,
     * Object>, where values keep their JSON types instead of being strings as in toSimpleMap's
     * Map<String, String>.
     */
    private static TypeReference<Map<String, Object>> typeReferenceForSimpleMapObject = new TypeReference<Map<String, Object>>() {};
    public String TAG = "Log_a";

    /** The page's "info" object; a missing one counts as empty. */
    private static JSONObject info(JSONObject args) {
        // optJSONObject also returns null when "info" exists but is not an object, so a string or
        // array there counts as empty too.
        JSONObject info = args.optJSONObject("info");
        return info != null ? info : new JSONObject();
    }

    /**
     * 复制map，并在能取到加载地址时加上key为“__product_name”的value
     */
    private Map<String, Object> appendProductName(Map<String, ?> map) {
        // A new HashMap is always returned, so the caller's map is never changed; a null input
        // gives a map holding at most "__product_name".
        Map<String, Object> result = new HashMap<>();
        if (map != null) {
            result.putAll(map);
        }

        // With no fragment or no load URL the key is not added, and the block check then runs on a
        // map without a product name.
        if (h5Fragment != null && h5Fragment.getLoadURL() != null) {
            //按照字段 __product_name 的格式，取出相关信息，注入到map中
            String productName = PackageUtil.getHybridModuleNameByURL(h5Fragment.getLoadURL());
            result.put("__product_name", productName);
        }

        return result;
    }

    @JavascriptInterface
    public void logCode(String args) {
        final H5URLCommand cmd = new H5URLCommand(args);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The arguments are read on the handler thread, after being posted.
                JSONObject argument = cmd.getArgumentsDict();
                if (argument != null) {
                    // optString returns "" for a missing code, and the action is still logged
                    // under that empty name.
                    String code = argument.optString("code");
                    JSONObject obj = info(argument);
                    Map<String, Object> map = appendProductName(JSON.parseObject(obj.toString(), typeReferenceForSimpleMapObject));
                    // 检查产品名，是否需要做 filter
                    if (HybridConfigV2.getHybridBusinessConfig().blockUBTLogByProductName(map)) {
                        return;
                    }
                    // 打日志，上传到 UBT
                    UBTLogUtil.logAction(code, map);
                }
            }
        });
    }

    @JavascriptInterface
    public void logDevTrace(String args) {
        final H5URLCommand cmd = new H5URLCommand(args);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject argument = cmd.getArgumentsDict();
                if (argument != null) {
                    String traceName = argument.optString("traceName");
                    // toSimpleMap gives string values; they are copied into an Object map because
                    // appendProductName and the block check take Map<String, Object>.
                    Map<String, String> map = JsonUtils.toSimpleMap(info(argument).toString());
                    Map<String, Object> _map = new HashMap<>();
                    _map.putAll(map);
                    Map<String, Object> objectMap = appendProductName(_map);
                    // 检查产品名，是否需要做 filter
                    if (HybridConfigV2.getHybridBusinessConfig().blockUBTLogByProductName(objectMap)) {
                        return;
                    }
                    // 打日志，上传到 UBT
                    UBTLogUtil.logDevTrace(traceName, objectMap);
                }
            }
        });
    }

    @JavascriptInterface
    public void logError(String args) {
        final H5URLCommand cmd = new H5URLCommand(args);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = cmd.getArgumentsDict();
                if (jsonObject != null) {
                    // Missing title, subTitle or organizationId become "" through optString; the
                    // fourth argument of logCustomError is always "".
                    String errorTitle = jsonObject.optString("title");
                    String errorSubTitle = jsonObject.optString("subTitle");
                    String organizeId = jsonObject.optString("organizationId");

                    // logError does not call blockUBTLogByProductName, so errors are reported even
                    // for products whose other logs are blocked.
                    Map<String, String> map = JsonUtils.toSimpleMap(info(jsonObject).toString());
                    Map<String, Object> _map = new HashMap<>();
                    _map.putAll(map);
                    // 打日志，上传到 UBT
                    UBTLogUtil.logCustomError(errorTitle, errorSubTitle, organizeId, "", appendProductName(_map));
                }

            }
        });
    }

    @JavascriptInterface
    public void logMetric(String args) {
        final H5URLCommand cmd = new H5URLCommand(args);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = cmd.getArgumentsDict();
                if (jsonObject != null) {
                    String metricName = jsonObject.optString("metricName");
                    // optDouble without a fallback yields NaN when metricValue is missing or not
                    // numeric, and that NaN is boxed and logged as the metric value.
                    Double metricValue = jsonObject.optDouble("metricValue");
                    Map<String, String> map = JsonUtils.toSimpleMap(info(jsonObject).toString());
                    Map<String, Object> _map = new HashMap<>();
                    _map.putAll(map);
                    Map<String, Object> objectMap = appendProductName(_map);
                    // 检查产品名，是否需要做 filter
                    if (HybridConfigV2.getHybridBusinessConfig().blockUBTLogByProductName(objectMap)) {
                        return;
                    }
                    // 打日志，上传到 UBT
                    UBTLogUtil.logMetric(metricName, metricValue, objectMap);
                }
            }
        });
    }

    @JavascriptInterface
    public void logPage(String args) {
        final H5URLCommand cmd = new H5URLCommand(args);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = cmd.getArgumentsDict();
                // Unlike the other methods, this one returns early on missing arguments instead of
                // nesting the work in an if.
                if (jsonObject == null)
                    return;
                // The page name is logged through logAction, the same call logCode uses, so page
                // and code events share that channel.
                String page = jsonObject.optString("page");
                JSONObject obj = info(jsonObject);
                Map<String, Object> map = appendProductName(JSON.parseObject(obj.toString(), typeReferenceForSimpleMapObject));
                // 检查产品名，是否需要做 filter
                if (HybridConfigV2.getHybridBusinessConfig().blockUBTLogByProductName(map)) {
                    return;
                }
                // 打日志，上传到 UBT
                UBTLogUtil.logAction(page, map);
            }
        });
    }

    @JavascriptInterface
    public void logTrace(String args) {
        final H5URLCommand cmd = new H5URLCommand(args);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = cmd.getArgumentsDict();
                if (jsonObject != null) {
                    // Same shape as logDevTrace; the two differ only in the UBTLogUtil method that
                    // receives the map.
                    String traceName = jsonObject.optString("traceName");
                    Map<String, String> map = JsonUtils.toSimpleMap(info(jsonObject).toString());
                    Map<String, Object> _map = new HashMap<>();
                    _map.putAll(map);
                    Map<String, Object> objectMap = appendProductName(_map);
                    // 检查产品名，是否需要做 filter
                    if (HybridConfigV2.getHybridBusinessConfig().blockUBTLogByProductName(objectMap)) {
                        return;
                    }
                    // 打日志，上传到 UBT
                    UBTLogUtil.logTrace(traceName, objectMap);
                }
            }
        });
    }

}
