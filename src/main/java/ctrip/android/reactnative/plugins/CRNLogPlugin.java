/*
 * Forwards logging calls from React Native pages to the native UBT logging utilities. Most
 * handlers read the request's "info" map and copy it with the page's product name added under
 * "__product_name". They ask the context config whether that product's logs are blocked, send the
 * event, and then mirror the whole request as JSON through CRNLogClient.wsUBTLog. logMetric also
 * updates the UI-watch load step for the activity. setLogPageRenderFinished hooks the UI manager
 * so the page is sent a render-success event with the elapsed time.
 */
package ctrip.android.reactnative.plugins;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.apm.uiwatch.CTUIWatch;
import com.ctrip.apm.uiwatch.WatchEntry;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.UIManagerModule;

import ctrip.android.reactnative.CRNBaseActivity;
import ctrip.android.reactnative.CRNConfig;
import ctrip.android.reactnative.handler.CRNErrorHandler;
import ctrip.android.reactnative.manager.CRNInstanceManager;
import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.android.reactnative.tools.CRNLogClient;
import ctrip.crn.CRNUIEventListener;
import ctrip.crn.utils.ReactNativeJson;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.UBTLogPrivateUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Each handler is reached by the function name in its CRNPluginMethod annotation under the plugin
 * name "Log".
 */
public class CRNLogPlugin implements CRNPlugin {
    /**
     * Always returns a new, non-null map, so the caller's map is never changed. A null input
     * yields an empty map, or just "__product_name" when the activity is a CRNBaseActivity whose
     * instance info exists. An existing "__product_name" key in the input is overwritten.
     */
    private Map<String, Object> appendProductName(Activity activity, Map<String, ?> map) {
        HashMap hashMap = new HashMap();
        if (map != null) {
            hashMap.putAll(map);
        }
        // Only CRNBaseActivity exposes a React instance manager, so other activities get no
        // product name.
        ReactInstanceManager reactInstanceManager = activity instanceof CRNBaseActivity ? ((CRNBaseActivity) activity).getReactInstanceManager() : null;
        if (reactInstanceManager != null && reactInstanceManager.getCRNInstanceInfo() != null) {
            hashMap.put("__product_name", reactInstanceManager.getCRNInstanceInfo().inUseProductName);
        }
        return hashMap;
    }

    /**
     * Moves the activity's UI-watch entry to a CRN load step for two metric names. Nothing happens
     * for a null activity or one with no watch entry.
     */
    private void logCRNTTIInfo(Activity activity, String metricName) {
        if (activity != null) {
            WatchEntry watchEntry = CTUIWatch.getInstance().getWatchEntry(activity);
            if (watchEntry == null) {
                return;
            }
            String loadStep = "";
            if ("o_crn_require_bu_page".equals(metricName)) {
                loadStep = "crn_require_bu_page";
            } else if ("o_crn_page_show".equals(metricName)) {
                loadStep = "crn_page_show";
                // On page show, the count of failed fetches from the instance info is also stored
                // on the watch entry.
                ReactInstanceManager reactInstanceManager = null;
                if (activity instanceof CRNBaseActivity) {
                    reactInstanceManager = ((CRNBaseActivity) activity).getReactInstanceManager();
                }
                if (reactInstanceManager != null && reactInstanceManager.getCRNInstanceInfo() != null) {
                    watchEntry.setCrnFetchFailCount(reactInstanceManager.getCRNInstanceInfo().fetchFailCount);
                }
            }
            // Other metric names leave loadStep empty, so the watch entry keeps its current step.
            if (!TextUtils.isEmpty(loadStep)) {
                watchEntry.setCrnLoadStep(loadStep);
            }
        }
    }

    @Override
    public String getPluginName() {
        return "Log";
    }

    /**
     * Registered under "*" and replies to the callback with a failed map (code -1, message "unknow
     * action for Log") naming the function.
     */
    @CRNPluginMethod("*")
    public void allElseEntry(Activity activity, String function, ReadableMap readableMap, Callback callback) {
        CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(-1, function, "unknow action for Log"));
    }

    @CRNPluginMethod("logCode")
    public void logCode(Activity activity, String function, ReadableMap readableMap, Callback callback) {
        // A null request is dropped without calling the callback, as in the other handlers here
        // that check for null.
        if (readableMap == null) {
            return;
        }
        HashMap hashMap = ReactNativeJson.toHashMap(readableMap.getMap("info"));
        Map<String, Object> appendProductName = appendProductName(activity, hashMap);
        // The block check runs before any logging, so a blocked product neither sends the UBT
        // action nor reaches the wsUBTLog mirror.
        if (CRNConfig.getContextConfig().blockUBTLogByProductName(appendProductName)) {
            return;
        }
        UBTLogUtil.logAction(CRNPluginManager.checkValidString(readableMap, "code"), appendProductName);
        // The mirror is the whole request, including "code" and "info", not just the map passed to
        // UBT.
        JSONObject jsonObject = ReactNativeJson.convertMapToFastJson(readableMap);
        if (jsonObject != null) {
            CRNLogClient.wsUBTLog("logCode", JSON.toJSONString(jsonObject));
        }
    }

    @CRNPluginMethod("logDevTrace")
    public void logDevTrace(Activity activity, String function, ReadableMap readableMap, Callback callback) {
        if (readableMap == null) {
            return;
        }
        // Same flow as logCode, but the event is sent as a dev trace named by "traceName".
        Map<String, Object> appendProductName = appendProductName(activity, ReactNativeJson.toHashMap(readableMap.getMap("info")));
        if (CRNConfig.getContextConfig().blockUBTLogByProductName(appendProductName)) {
            return;
        }
        String checkValidString = CRNPluginManager.checkValidString(readableMap, "traceName");
        if (appendProductName != null) {
            UBTLogUtil.logDevTrace(checkValidString, appendProductName);
        } else {
            UBTLogUtil.logDevTrace(checkValidString, null);
        }
        JSONObject convertMapToFastJson = ReactNativeJson.convertMapToFastJson(readableMap);
        if (convertMapToFastJson != null) {
            CRNLogClient.wsUBTLog("logDevTrace", JSON.toJSONString(convertMapToFastJson));
        }
    }

    @CRNPluginMethod("logError")
    public void logError(Activity activity, String function, ReadableMap readableMap, Callback callback) {
        if (readableMap == null) {
            return;
        }
        // No product-name block check is made here, so errors are logged for every product. The
        // fourth argument is always an empty string.
        UBTLogUtil.logCustomError(CRNPluginManager.checkValidString(readableMap, "title"), CRNPluginManager.checkValidString(readableMap, "subTitle"), CRNPluginManager.checkValidString(readableMap, "organizationId"), "", appendProductName(activity, ReactNativeJson.toHashMap(readableMap.getMap("info"))));
        JSONObject jsonObject = ReactNativeJson.convertMapToFastJson(readableMap);
        if (jsonObject != null) {
            CRNLogClient.wsUBTLog("logError", JSON.toJSONString(jsonObject));
        }
    }

    @CRNPluginMethod("logMarketPagePerformance")
    public void logMarketPagePerformance(Activity activity, String function, ReadableMap readableMap, Callback callback) {
        // There is no null check, so a null or malformed request throws inside the try and is only
        // printed.
        HashMap hashMap;
        try {
            String buType = readableMap.getString("buType");
            String pageCode = readableMap.getString("pageCode");
            // "extData" is used only when it is present and is a map; otherwise null is passed. It
            // is converted to a string-valued map.
            if (readableMap.hasKey("extData") && readableMap.getType("extData") == ReadableType.Map) {
                hashMap = ReactNativeJson.toStringHashMap(readableMap.getMap("extData"));
            } else {
                hashMap = null;
            }
            CRNConfig.getContextConfig().logMarketPagePerformance(buType, pageCode, hashMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @CRNPluginMethod("logMetric")
    public void logMetric(Activity activity, String function, ReadableMap readableMap, Callback callback) {
        if (readableMap == null) {
            return;
        }
        ReadableMap map = readableMap.getMap("info");
        HashMap hashMap = new HashMap();
        // Unlike logCode, "info" goes through toStringHashMap, so its values are turned into
        // strings before the product name is added.
        Map<String, Object> appendProductName = appendProductName(activity, ReactNativeJson.toStringHashMap(map));
        if (CRNConfig.getContextConfig().blockUBTLogByProductName(appendProductName)) {
            return;
        }
        if (appendProductName != null) {
            hashMap.putAll(appendProductName);
        }
        String checkValidString = CRNPluginManager.checkValidString(readableMap, "metricName");
        // The metric value is read with checkValidDouble.
        UBTLogUtil.logMetric(checkValidString, CRNPluginManager.checkValidDouble(readableMap, "metricValue"), hashMap);
        // Runs after the metric is sent, so "o_crn_require_bu_page" and "o_crn_page_show" also
        // advance the watch entry's load step.
        logCRNTTIInfo(activity, checkValidString);
        JSONObject convertMapToFastJson = ReactNativeJson.convertMapToFastJson(readableMap);
        if (convertMapToFastJson != null) {
            CRNLogClient.wsUBTLog("logMetric", JSON.toJSONString(convertMapToFastJson));
        }
    }

    @CRNPluginMethod("logMonitor")
    public void logMonitor(Activity activity, String function, ReadableMap readableMap, Callback callback) {
        if (readableMap == null) {
            return;
        }
        // Values are string-converted, as in logMetric, and the same block check applies.
        Map<String, Object> appendProductName = appendProductName(activity, ReactNativeJson.toStringHashMap(readableMap.getMap("info")));
        if (CRNConfig.getContextConfig().blockUBTLogByProductName(appendProductName)) {
            return;
        }
        // Goes through UBTLogPrivateUtil rather than UBTLogUtil.
        UBTLogPrivateUtil.logMonitor(CRNPluginManager.checkValidString(readableMap, "monitorName"), CRNPluginManager.checkValidDouble(readableMap, "monitorValue"), appendProductName);
        JSONObject jsonObject = ReactNativeJson.convertMapToFastJson(readableMap);
        if (jsonObject != null) {
            CRNLogClient.wsUBTLog("logMonitor", JSON.toJSONString(jsonObject));
        }
    }

    @CRNPluginMethod("logOrder")
    public void logOrder(Activity activity, String function, ReadableMap readableMap, Callback callback) {
        if (readableMap == null) {
            return;
        } else {
            // Reads "orderID" and "pageName" directly with getString, not checkValidString. There
            // is no block check and no wsUBTLog mirror.
            UBTLogUtil.logOrder(readableMap.getString("orderID"), readableMap.getString("pageName"), appendProductName(activity, ReactNativeJson.toHashMap(readableMap.getMap("info"))));
        }
    }

    @CRNPluginMethod("logPage")
    public void logPage(Activity activity, String function, ReadableMap readableMap, Callback callback) {
        if (readableMap == null) {
            return;
        }
        // The product name here comes from the activity's CRN URL; a non-CRN activity uses an
        // empty string.
        String productName = activity instanceof CRNBaseActivity ? ((CRNBaseActivity) activity).getCRNURL().getProductName() : "";
        HashMap userInfo = new HashMap();
        // The base entries come from wrapErrorUserInfo with code -1. Entries from "info" and
        // "__product_name" are added afterwards, so they win on any shared key.
        userInfo.putAll(UBTLogUtil.wrapErrorUserInfo(productName, -1));
        HashMap infoMap = ReactNativeJson.toHashMap(readableMap.getMap("info"));
        Map<String, Object> appendProductName = appendProductName(activity, infoMap);
        String checkValidString = CRNPluginManager.checkValidString(readableMap, "page");
        if (appendProductName != null) {
            userInfo.putAll(appendProductName);
        }
        UBTLogUtil.logPageView(checkValidString, userInfo);
        JSONObject jsonObject = ReactNativeJson.convertMapToFastJson(readableMap);
        if (jsonObject != null) {
            CRNLogClient.wsUBTLog("logPage", JSON.toJSONString(jsonObject));
        }
    }

    @CRNPluginMethod("logPromiseError")
    public void logPromiseError(Activity activity, String function, ReadableMap readableMap, Callback callback) {
        // There is no null check on the request here.
        String message = readableMap.getString("message");
        ReadableArray array = readableMap.getArray("stack");
        ReactInstanceManager reactInstanceManager = null;
        if (activity instanceof CRNBaseActivity) {
            CRNBaseActivity baseActivity = (CRNBaseActivity) activity;
            // The error is logged only for a CRNBaseActivity whose plugin activity is not empty.
            // Otherwise the method returns without calling the callback.
            if (!baseActivity.isPluginActivityIsEmpty()) {
                reactInstanceManager = baseActivity.getReactInstanceManager();
            }
        }
        if (reactInstanceManager == null) {
            return;
        }
        CRNErrorHandler.logRNErrorMessageByJSStack(reactInstanceManager, message, array);
        // Success is reported only after the error has been handed to CRNErrorHandler.
        CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(function));
    }

    @CRNPluginMethod("logTrace")
    public void logTrace(Activity activity, String function, ReadableMap readableMap, Callback callback) {
        if (readableMap == null) {
            return;
        }
        Map<String, Object> appendProductName = appendProductName(activity, ReactNativeJson.toHashMap(readableMap.getMap("info")));
        if (CRNConfig.getContextConfig().blockUBTLogByProductName(appendProductName)) {
            return;
        }
        // Same flow as logDevTrace, with an extra "refer" value passed to the trace.
        String checkValidString = CRNPluginManager.checkValidString(readableMap, "traceName");
        String refer = CRNPluginManager.checkValidString(readableMap, "refer");
        if (appendProductName != null) {
            UBTLogUtil.logTraceWithRefer(checkValidString, appendProductName, refer);
        } else {
            UBTLogUtil.logTraceWithRefer(checkValidString, null, refer);
        }
        JSONObject jsonObject = ReactNativeJson.convertMapToFastJson(readableMap);
        if (jsonObject != null) {
            CRNLogClient.wsUBTLog("logTrace", JSON.toJSONString(jsonObject));
        }
    }

    @CRNPluginMethod("logPageRenderFinished")
    public void setLogPageRenderFinished(Activity activity, String function, ReadableMap readableMap, Callback callback) {
        CRNUIEventListener listener;
        try {
            listener = null;
            // The manager is final because the anonymous listener below reads it on every view
            // update.
            final ReactInstanceManager reactInstanceManager = activity instanceof CRNBaseActivity ? ((CRNBaseActivity) activity).getReactInstanceManager() : null;
            if (reactInstanceManager != null) {
                // When "flag" is true a listener is built; when it is false, null is registered
                // together with false.
                final boolean flag = readableMap.getBoolean("flag");
                if (flag) {
                    listener = new CRNUIEventListener() {
                        @Override
                        public void onViewUpdated() {
                            try {
                                // Emits only once the instance info marks the page rendered. The
                                // time is now minus enterViewTime in milliseconds, e.g. entering
                                // at 1000 and updating at 1450 sends 450.
                                if (reactInstanceManager.getCRNInstanceInfo().isRendered) {
                                    WritableMap createMap = Arguments.createMap();
                                    createMap.putDouble("time", System.currentTimeMillis() - reactInstanceManager.getCRNInstanceInfo().enterViewTime);
                                    CRNInstanceManager.emitDeviceEventMessage(reactInstanceManager, "CRNPageRenderSuccess", createMap);
                                }
                            } catch (Exception e) {
                                LogUtil.e("error when setLogPageRenderFinished", e);
                            }
                        }
                    };
                }
                // With no current React context, nothing is registered.
                if (reactInstanceManager.getCurrentReactContext() != null) {
                    reactInstanceManager.getCurrentReactContext().getCatalystInstance().getNativeModule(UIManagerModule.class).setUIRenderEventListener(listener, flag);
                }
            }
        } catch (Exception e) {
            LogUtil.e("error when setLogPageRenderFinished", e);
        }
    }

    @CRNPluginMethod("trackJSLog")
    public void trackJSLog(Activity activity, String function, ReadableMap readableMap, Callback callback) {
        if (readableMap == null) {
            return;
        }
        ReadableMap map = readableMap.getMap("info");
        // "code" is read directly with getString, while other handlers use checkValidString. The
        // event goes through UBTLogPrivateUtil.trackJSLog after the usual block check.
        String code = readableMap.getString("code");
        Map<String, Object> appendProductName = appendProductName(activity, ReactNativeJson.toHashMap(map));
        if (CRNConfig.getContextConfig().blockUBTLogByProductName(appendProductName)) {
            return;
        }
        UBTLogPrivateUtil.trackJSLog(code, appendProductName);
        JSONObject jsonObject = ReactNativeJson.convertMapToFastJson(readableMap);
        if (jsonObject != null) {
            CRNLogClient.wsUBTLog("trackJSLog", JSON.toJSONString(jsonObject));
        }
    }
}
