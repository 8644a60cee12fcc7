/*
 * Exposes page-level navigation and render-monitoring actions to React Native under the plugin
 * name "Page", each dispatched by its @CRNPluginMethod name with the calling activity, function
 * name, parameter map and callback. Navigation actions (back, popToPage, registerPage, drag-back
 * toggles, goHome) run inside ThreadUtils.post and report through CRNPluginManager.gotoCallback.
 * Render-monitoring actions (startCheckPageRender, setPageName, finishCustomRenderCheck,
 * stopRenderCheck, pop) feed CTUIWatch and its WatchEntry for the activity and run on the calling
 * thread, mostly without any callback. pageRenderCheckParams and userInfo turn the shared
 * parameter keys into edge offsets, the auto-check flag and a string map.
 */
package ctrip.android.reactnative.plugins;

import android.app.Activity;

import com.alibaba.fastjson.JSONArray;
import com.ctrip.apm.uiwatch.CTUIWatch;
import com.ctrip.apm.uiwatch.Watch;
import com.ctrip.apm.uiwatch.WatchEntry;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;

import ctrip.android.basebusiness.activity.ActivityStack;
import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.reactnative.CRNBaseActivity;
import ctrip.android.reactnative.CRNConfig;
import ctrip.android.reactnative.CRNURL;
import ctrip.android.reactnative.manager.CRNPageEventManager;
import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.android.service.exposure.ViewExposureWeapon;
import ctrip.crn.utils.ReactNativeJson;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CRNPagePlugin implements CRNPlugin {
    @Override
    public String getPluginName() {
        return "Page";
    }

    @CRNPluginMethod("back")
    public void back(final Activity activity, final String function, final ReadableMap param, final Callback callback) {
        // The null check and the parameter reads happen inside the posted task, so a null activity
        // is reported as a failure callback rather than throwing on the caller's thread.
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                if (activity == null) {
                    CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(function, "activity is null"));
                    return;
                }
                // Defaults: level 0 with animation, so an empty or null param just finishes the
                // current activity with its normal transition.
                int level = 0;
                boolean animated = true;
                if(param != null){
                    if(param.hasKey("level")){
                        level = param.getInt("level");
                    }
                    if(param.hasKey("animated")){
                        animated = param.getBoolean("animated");
                    }
                }

                // Any positive level, for example 2, hands the whole back navigation to
                // ActivityStack together with the animated flag; zero or a negative level only
                // finishes this activity.
                if(level > 0){
                    ActivityStack.goBacckToAssignLevelActivity(level, animated);
                }else {
                    if (!animated) {
                        // Only CtripBaseActivity offers the no-animation finish; any other
                        // activity falls back to a plain finish even when animated is false.
                        if (activity instanceof CtripBaseActivity) {
                            ((CtripBaseActivity) activity).finishWithNoAnim();
                        } else {
                            activity.finish();
                        }
                    } else {
                        activity.finish();
                    }
                }
                // Success is reported after either branch, as soon as the finish or the stack call
                // returns.
                CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(function));
            }
        });
    }

    @CRNPluginMethod("disableNativeBack")
    public void disableNativeBack(final Activity activity, final String function, final ReadableMap param, final Callback callback) {
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @CRNPluginMethod("disableNativeDragBack")
    public void disableNativeDragBack(final Activity activity, final String function, final ReadableMap param, final Callback callback) {
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                // Activities that are not CRNBaseActivity are left unchanged, but success is still
                // reported.
                if (activity instanceof CRNBaseActivity) {
                    CRNBaseActivity crnBaseActivity = (CRNBaseActivity) activity;
                    crnBaseActivity.setDragBackEnable(false);
                }
                CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(function));
            }
        });
    }

    @CRNPluginMethod("enableNativeDragBack")
    public void enableNativeDragBack(final Activity activity, final String function, final ReadableMap param, final Callback callback) {
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                if (activity instanceof CRNBaseActivity) {
                    CRNBaseActivity crnBaseActivity = (CRNBaseActivity) activity;
                    crnBaseActivity.setDragBackEnable(true);
                }
                CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(function));
            }
        });
    }

    /**
     * Ends the logged page view without sending any callback. The logging branches accept a null
     * activity, since instanceof is false for null and the string concatenation prints "null";
     * only the endPageView call is skipped in that case.
     */
    @CRNPluginMethod("pageDidDisappear")
    public void endPageView(final Activity activity, final String function, final ReadableMap param, final Callback callback) {
        if (activity instanceof CRNBaseActivity) {
            LogUtil.d("设置endPageView1:" + activity.isFinishing() + ((CRNBaseActivity) activity).mCRNURL.urlStr);
        } else {
            LogUtil.d("设置endPageView1:" + activity);
        }
        if (activity != null) {
            LogUtil.endPageView();
        }
    }

    @CRNPluginMethod("getRegisteredPageList")
    public void getRegisteredPageList(final Activity activity, final String function, final ReadableMap param, final Callback callback) {
        // Runs on the calling thread. A null stack list is treated as empty, so the callback then
        // receives a success map and an empty array.
        List<String> mList = ActivityStack.getActivityStackList();
        if (mList == null) {
            mList = new ArrayList<>();
        }

        JSONArray jsonArray = new JSONArray();
        for (String page : mList) {
            jsonArray.add(page);
        }

        CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(function), ReactNativeJson.convertJsonToArray(jsonArray));
    }

    @CRNPluginMethod("goHome")
    public void goHome(final Activity activity, final String function, final ReadableMap param, final Callback callback) {
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                CRNConfig.getRouterConfig().gotoHome(activity);
                CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(function));
            }
        });
    }


    /**
     * Render-check settings read from the parameter map by pageRenderCheckParams; -1 for either
     * edge and false for the flag are the values kept when the key is absent.
     */
    @ProguardKeep
    public static class PageRenderInfo {
        public float edgeIgnoreTop = -1;
        public float edgeIgnoreBottom = -1;
        public boolean disableAutoRenderCheck = false; //自动白屏监测
        public Map<String, String> extInfo;
    }

    /**
     * Each key is read only when present, so a map with no keys gives edges of -1,
     * disableAutoRenderCheck false and extInfo null, the latter from userInfo.
     */
    private PageRenderInfo pageRenderCheckParams(ReadableMap map) {
        PageRenderInfo info = new PageRenderInfo();
        float edgeIgnoreTop = -1;
        if (map.hasKey("edgeIgnoreTop")) {
            edgeIgnoreTop = (float) map.getDouble("edgeIgnoreTop");
        }
        float edgeIgnoreBottom = -1;
        if (map.hasKey("edgeIgnoreBottom")) {
            edgeIgnoreBottom = (float) map.getDouble("edgeIgnoreBottom");
        }
        boolean disableAutoRenderCheck = false;
        if (map.hasKey("disableAutoRenderCheck")) {
            disableAutoRenderCheck = map.getBoolean("disableAutoRenderCheck"); //自动白屏监测
        }
        info.edgeIgnoreTop = edgeIgnoreTop;
        info.edgeIgnoreBottom = edgeIgnoreBottom;
        info.disableAutoRenderCheck = disableAutoRenderCheck;
        info.extInfo = userInfo(map);
        return info;
    }


    /**
     * Returns null when there is no "userInfo" key, so callers can tell "not given" from an empty
     * map. Otherwise every non-null value is stored as its toString() and null values are dropped,
     * so {"a":1,"b":null} becomes {"a":"1"}.
     */
    public static Map<String, String> userInfo(final ReadableMap param) {
        if (param.hasKey("userInfo")) {
            Map<String, String> userUbt = new HashMap<>();
            HashMap<String, Object> result = param.getMap("userInfo").toHashMap();
            if (result != null) {
                for (Map.Entry<String, Object> entry : result.entrySet()) {
                    if (entry.getValue() != null) {
                        userUbt.put(entry.getKey(), entry.getValue().toString());
                    }
                }
                return userUbt;
            }
        }
        return null;
    }

    @CRNPluginMethod("finishCustomRenderCheck")
    public void pageCustomWatchEnd(Activity activity, String fuctionName, ReadableMap param, final Callback callback) {
        boolean loadSuccess = false;
        if (param.hasKey("loadSuccess")) {
            loadSuccess = param.getBoolean("loadSuccess");
        }
        // The error type is set on the entry before customWatchEnd is called, so the ending watch
        // already carries "custom_error" on failure; with no entry for the activity the end call
        // still runs.
        WatchEntry watchEntry = CTUIWatch.getInstance().getWatchEntry(activity);
        if(!loadSuccess && watchEntry != null) {
            watchEntry.setErrorType("custom_error");
        }
        CTUIWatch.getInstance().customWatchEnd(activity, loadSuccess, userInfo(param));
    }

    @CRNPluginMethod("pageDidMount")
    public void pageDidMount(final Activity activity, String fuctionName, ReadableMap param, final Callback callback) {
        // A param that does not convert to CRNPageInfo is ignored entirely, and no callback is
        // sent in any case.
        CRNPageEventManager.CRNPageInfo crnPageInfo = ReactNativeJson.convertToPOJO(param, CRNPageEventManager.CRNPageInfo.class);
        if (crnPageInfo != null) {
            if (activity != null) {
                // The entry is looked up through Watch by the activity's hashCode, not through
                // CTUIWatch by activity as elsewhere in this class.
                int hashCode = activity.hashCode();
                WatchEntry watchEntry = Watch.getInstance().getEntry(hashCode);
                if (watchEntry != null) {
                    Map<String, String> extParams = new HashMap<String, String>();
                    extParams.put("firstRenderTime", crnPageInfo.firstRenderTime);
                    Map<String, String> arguments = watchEntry.getExtParams();
                    if (arguments == null) {
                        arguments = new HashMap<String, String>();
                    }
                    // firstRenderTime is merged into any existing ext params, replacing only an
                    // earlier value under that key and keeping all others.
                    arguments.putAll(extParams);
                    watchEntry.setExtParams(arguments);
                }
            }
            // Listeners are notified even when the activity is null or has no watch entry.
            CRNPageEventManager.INSTANCE().notifyCRNPageDidMount(crnPageInfo);
        }
    }

    @CRNPluginMethod("pageWillUnmount")
    public void pageDidUnmount(final Activity activity, String fuctionName, ReadableMap param, final Callback callback) {
        CRNPageEventManager.CRNPageInfo crnPageInfo = ReactNativeJson.convertToPOJO(param, CRNPageEventManager.CRNPageInfo.class);
        if (crnPageInfo != null) {
            CRNPageEventManager.INSTANCE().notifyCRNPageWillUnmount(crnPageInfo);
        }
    }

    @CRNPluginMethod("pop")
    public void pop(final Activity activity, String fuctionName, ReadableMap param, final Callback callback) {
        // Only cancels the render watch for this activity; no navigation and no callback happen
        // here.
        CTUIWatch.getInstance().cancelWatch(activity);
    }

    @CRNPluginMethod("popToPage")
    public void popToPage(final Activity activity, final String function, final ReadableMap param, final Callback callback) {
        //1、检查是否符合要求
        //2、调用ActivityStack的goBack
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                // Only a CRNBaseActivity is accepted; any other activity, or a param that does not
                // convert to JSON, fails with "illegal parameters".
                if (activity instanceof CRNBaseActivity) {
                    JSONObject args = ReactNativeJson.convertMapToJson(param);
                    if (args != null) {
                        String pageName = null;
                        JSONObject info = null;
                        try {
                            // "name" is read first, so if it is missing the exception skips
                            // reading "info" as well and goBack is called with a null page name.
                            pageName = args.getString("name");
                            info = args.getJSONObject("info");
                        } catch (JSONException | ClassCastException e) {
                            e.printStackTrace();
                        }

                        // A null proxy means no matching page was found and the caller receives
                        // "Not Found PageName". On a match, the proxy hears onPopBack, then the
                        // optional page manager is told, and only then is success reported.
                        ActivityStack.ActivityProxy activityProxy = ActivityStack.goBack(activity, pageName);
                        if (activityProxy != null) {
                            activityProxy.onPopBack(pageName, info);
                            if (CRNConfig.getRouterConfig().getPageManager() != null) {
                                CRNConfig.getRouterConfig().getPageManager().popPageWithCallback(activityProxy, pageName, info);
                            }
                            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(function));
                        } else {
                            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(function, "Not Found PageName"));
                        }
                    } else {
                        CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(function, "illegal parameters"));
                    }
                } else {
                    CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(function, "illegal parameters"));
                }
            }
        });
    }

    @CRNPluginMethod("registerPage")
    public void registerPage(final Activity activity, final String function, final ReadableMap param, final Callback callback) {
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                // Binds the JSON "name" to the activity as its ActivityStack ID; a missing name
                // leaves it null. No callback is sent on any path.
                if (activity instanceof CRNBaseActivity) {
                    JSONObject args = ReactNativeJson.convertMapToJson(param);
                    if (args != null) {
                        String pageName = null;
                        try {
                            pageName = args.getString("name");
                        } catch (JSONException | ClassCastException e) {
                            e.printStackTrace();
                        }
                        ActivityStack.setActivityID((ActivityStack.ActivityProxy) activity, pageName);
                    }
                }
            }
        });
    }

    @CRNPluginMethod("setPageName")
    public void setPageName(final Activity activity, final String function, final ReadableMap param, final Callback callback) {
        // "pageName" is read without a hasKey check, unlike the optional keys in
        // startCheckPageRender.
        final String pageName = param.getString("pageName");
        // The watch and the exposure tracking are switched to the new name before the
        // plugin-activity check below, so they take effect even when that check returns early.
        CTUIWatch.getInstance().setPageName(activity, pageName);

        ViewExposureWeapon.INSTANCE().changeToPage(activity, pageName);
        // The entry is fetched after setPageName, so it reflects the name just set.
        WatchEntry watchEntry = CTUIWatch.getInstance().getWatchEntry(activity);


        CRNURL crnurl = null;
        if (activity instanceof CRNBaseActivity) {
            CRNBaseActivity baseActivity = (CRNBaseActivity) activity;

            //用于是否初始化插件成功判断
            if (baseActivity.isPluginActivityIsEmpty()) {
                return;
            }

            crnurl = baseActivity.getCRNURL();
            baseActivity.setCurrentRNPageName(pageName);
        }

        // Watch settings are applied only when both an entry and a CRN URL exist; a non-CRN
        // activity has no URL, so for it only the name calls above take effect.
        if (watchEntry != null && crnurl != null) {
            watchEntry.setProductName(crnurl.getProductName());
            PageRenderInfo res = pageRenderCheckParams(param);
            watchEntry.setEdgeIgnoreBottom(res.edgeIgnoreBottom);
            watchEntry.setEdgeIgnoreTop(res.edgeIgnoreTop);

            Map<String, String> extDict = res.extInfo;
            // Existing ext params are replaced only when "userInfo" was given; otherwise they are
            // left as they are.
            if (extDict != null) {
                watchEntry.setExtParams(extDict);
            }
            watchEntry.setCustomWatch(res.disableAutoRenderCheck);
        }
    }

    // 设置页面ID与页面名并开始渲染监测
    @CRNPluginMethod("startCheckPageRender")
    public void startCheckPageRender(final Activity activity, String methodName, ReadableMap param, final Callback callback) {
        // A numeric pageId of 0 is ignored, while any other number, for example 10320, is set as
        // the string "10320"; a string pageId is set unchanged and any other type is skipped.
        if (param.hasKey("pageId")) {
            if (param.getType("pageId") == ReadableType.Number) {
                int pageIdInt = param.getInt("pageId");
                if (pageIdInt != 0) {
                    CTUIWatch.getInstance().setPageID(activity, "" + pageIdInt);
                }
            } else if (param.getType("pageId") == ReadableType.String) {
                CTUIWatch.getInstance().setPageID(activity, param.getString("pageId"));
            }
        }

        if (param.hasKey("pageName")) {
            final String pageName = param.getString("pageName");
            // pageName is set as the watch's page name, separate from the pageId set above.
            CTUIWatch.getInstance().setPageName(activity, pageName);

            if (activity instanceof CRNBaseActivity) {
                final CRNBaseActivity baseActivity = (CRNBaseActivity) activity;
                baseActivity.setCurrentRNPageName(pageName);
            }
        }
        // The same param supplies the edge offsets and userInfo; page user info is set only when
        // "userInfo" was present.
        PageRenderInfo res = pageRenderCheckParams(param);
        if (res.extInfo != null) {
            CTUIWatch.getInstance().setExtPageUserInfo(activity, res.extInfo);
        }

        // This reads the same key and default as pageRenderCheckParams, so it matches
        // res.disableAutoRenderCheck.
        boolean disableAutoRenderCheck = false;
        if (param.hasKey("disableAutoRenderCheck")) {
            disableAutoRenderCheck = param.getBoolean("disableAutoRenderCheck"); //自动白屏监测
        }
        // "time" is read as a double and truncated to long, so 1500.9 becomes 1500. The watch
        // starts only after the page ID, page name and user info above have been set.
        CTUIWatch.getInstance().startWatch(activity, disableAutoRenderCheck, (long) param.getDouble("time"), res.edgeIgnoreTop, res.edgeIgnoreBottom, null);
    }

    @CRNPluginMethod("stopRenderCheck")
    public void stopRenderCheck(final Activity activity, final String method, final ReadableMap param, final Callback callback) {
        // Passes the "userInfo" map, or null when the key is absent, and sends no callback.
        CTUIWatch.getInstance().customWatchStop(activity, userInfo(param));
    }

}
