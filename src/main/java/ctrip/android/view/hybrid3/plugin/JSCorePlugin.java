/*
 * Dispatches calls coming from the JS core, each sent as a JSON array whose first element names
 * the command and whose later elements carry an options string, a callback id or other values.
 * call() switches on that name. Navigation commands post to the main thread, start or reuse
 * container pages and record them on PageStack. Message commands wrap JSON in a CLIB.__trigger
 * script and run it in the render view matched by guid. File, fetch, timer and toast work goes to
 * NativePlugin. bridgeCall fills the static tagname-to-callback map that getCallbackIDByTagName
 * reads and removeCallbackIDByTagNameGUID clears, so that state is shared across calls.
 */
package ctrip.android.view.hybrid3.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import ctrip.android.basebusiness.activity.ActivityStack;
import ctrip.android.basebusiness.utils.Tick;
import ctrip.android.view.hybrid3.Hybridv3JSCoreWrapper;
import ctrip.android.view.hybrid3.Hybridv3Manager;
import ctrip.android.view.hybrid3.bridge.JSCoreHelper;
import ctrip.android.view.hybrid3.bridge.RenderHelper;
import ctrip.android.view.hybrid3.common.JSCore;
import ctrip.android.view.hybrid3.common.PageInfo;
import ctrip.android.view.hybrid3.common.PageStack;
import ctrip.android.view.hybrid3.common.RenderView;
import ctrip.android.view.hybrid3.util.Hybridv3LogUtils;
import ctrip.android.view.hybrid3.view.Hybridv3Container;
import ctrip.android.view.hybrid3.view.Hybridv3LoadingActivity;
import ctrip.android.view.hybrid3.view.Hybridv3WebView;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.config.AppInfoConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * A singleton whose state is mostly static, so every caller of getInstance sees the same flags and
 * maps.
 */
public class JSCorePlugin {
    private static final String tag = "CtripHybrid3-JSCorePlugin";
    /**
     * Maps a command name such as navigateTo or redirectTo to the last callback id sent with it;
     * each new call with that name overwrites the earlier value.
     */
    private static Map<String, String> callbackMap = new HashMap();
    /**
     * Only loaded() writes this flag, setting it to true.
     */
    private static boolean jscoreIsReady = false;
    /**
     * Counts sendMessage calls over the life of the class so each Tick label carries a running
     * number.
     */
    private static long times = 0;
    /**
     * Written by finishBackAction from its third element and read through getNeedJSBack.
     */
    private static boolean needJSBack = false;
    /**
     * Holds the params object from the most recent navigateBack that carried one, as a string; it
     * starts as "" and keeps its old value when a later navigateBack has no params.
     */
    private static String navigateBackParams = "";
    /**
     * Bound to the main looper so posted navigation and WebView work runs on the UI thread,
     * whatever thread call() runs on.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    //操作面板回调tagname与callbackid的映射表
    private static Map<String, String> callbackTagIDMap = new ConcurrentHashMap<>();

    /**
     * Holder-class idiom: INSTANCE is built when the holder class first loads, on the first
     * getInstance call, and class loading makes that creation happen once.
     */
    private static class JSCorePluginHolder {
        private static JSCorePlugin INSTANCE = new JSCorePlugin();
    }

    public static JSCorePlugin getInstance() {
        return JSCorePlugin.JSCorePluginHolder.INSTANCE;
    }

    public void loaded() {
        jscoreIsReady = true;
        Hybridv3LogUtils.log(tag, "jscore is loaded....");
    }

    /**
     * Returns a value only for readFileSync, screenInfo, setTimeout, setInterval, cInfo and
     * customUserAgent; every other command returns "". Bad JSON, a missing array element
     * (IndexOutOfBoundsException) or a null element are caught below, logged, and also give "".
     * For example, ["setTimeout","fn",500] returns whatever NativePlugin.setTimeout gives for
     * delay 500.
     */
    public String call(String jsonStr) {
        Hybridv3LogUtils.log(tag, "json is:" + jsonStr);
        String result = "";

        try {
            JSONArray jsonArray = JSON.parseArray(jsonStr);
            String methodStr = jsonArray.get(0).toString();
            String opt;
            String customUrl;
            String guid;
            String callbackid = "";
            String fileType;
            int commandID;
            final String service;
            final String action;
            final String tagname;
            // Unknown command names fall through to default and return "".
            switch (methodStr) {
                case "bridgeInAdvance":
                    // May be null; the debug callback below is skipped in that case.
                    JSCore jscore = JSCoreHelper.getInstance().getActiveJSCore();
                    opt = jsonArray.get(1).toString();
                    Tick.start("bridgeInAdvance");
                    JSONObject jsonObject = new JSONObject(opt);
                    String bcUrl = jsonObject.optString("url");
                    JSONObject paramObj = jsonObject.optJSONObject("params");
                    String webviewGuid = "";
                    String _startCoreTime = jsonObject.optString("_startCoreTime");
                    Boolean animation = jsonObject.optBoolean("animation");
                    // commandID holds the array length here; a third element, when present, is the
                    // callback id.
                    commandID = jsonArray.size();
                    if (commandID >= 3) {
                        customUrl = jsonArray.get(2).toString();
                        callbackMap.put(methodStr, customUrl);
                        callbackid = customUrl;
                    } else {
                        callbackid = "";
                    }

                    // Reuses the guid of the current render view. With no current view the guid
                    // stays "", and pageLoadInvoke then returns without doing anything.
                    RenderView currentRenderView = RenderHelper.getInstance().getRenderViewInstance();
                    if (null != currentRenderView) {
                        //直接复用的方式，不重新创建
                        webviewGuid = currentRenderView.getmGuid();
                    }

                    // The callback fires only when a non-empty callback id came in and a JS core
                    // is active.
                    if (null != callbackid && callbackid.length() >= 1 && null != jscore) {
                        JSONObject jsonObj = new JSONObject();
                        jsonObj.put("guid", webviewGuid);
                        Hybridv3Manager.getInstance().sendToDebugIDE(jscore, "__bridgeInAdvance__callback", callbackid, null, jsonObj);
                    }

                    // Every value is flattened to a string: animation becomes "true" or "false",
                    // and params becomes "" when it is missing or an empty object. The map is then
                    // serialized to a JSON object and passed as the pageload argument.
                    Map<String, String> pageloadParams = new HashMap(8);
                    pageloadParams.put("guid", webviewGuid);
                    pageloadParams.put("url", bcUrl);
                    pageloadParams.put("_startCoreTime", _startCoreTime);
                    pageloadParams.put("animation", String.valueOf(animation));
                    pageloadParams.put("params", (paramObj != null && paramObj.length() > 0) ? paramObj.toString() : "");

                    final String finalWebviewGuid = webviewGuid;
                    // Posted because pageLoadInvoke calls loadUrl on a WebView, which has to run
                    // on the main thread.
                    mHandler.post(new Runnable() {
                        public void run() {
                            //回调页面的pageload方法
                            pageLoadInvoke(finalWebviewGuid, JSON.toJSONString(pageloadParams));
                        }
                    });
                    Tick.end();
                    Hybridv3LogUtils.log(tag, "call bridgeInAdvance over....opt is:" + opt + ";url is:" + bcUrl + ";callbackid is:" + callbackid + ";new webview guid is:" + webviewGuid);
                    break;

                // Example: ["navigateTo","{\"url\":\"u\",\"guid\":\"\"}","cb1"] posts
                // startFragmentPage with url "u", an empty guid and callback id "cb1".
                // startFragmentPage then takes the current render view's guid.
                case "navigateTo":
                    opt = jsonArray.get(1).toString();
                    Tick.start("jscore navigateTo");
                    JSONObject opObj = new JSONObject(opt);
                    final String navUrl = opObj.optString("url");
                    final String navGuid = opObj.optString("guid");
                    String pageName = opObj.optString("pageName");
                    // An absent isHideNavBar gives false, and absent string fields give "", which
                    // then flow into the intent extras.
                    boolean hideNavBar = opObj.optBoolean("isHideNavBar", false);
                    String headerStr = opObj.optString("headers");
                    String navBarStyle = opObj.optString("navBarStyle");

                    final String navCallbackid;
                    int SIZE = jsonArray.size();
                    if (SIZE >= 3) {
                        navCallbackid = jsonArray.get(2).toString();
                        callbackMap.put(methodStr, navCallbackid);
                    } else {
                        navCallbackid = "";
                    }

                    mHandler.post(new Runnable() {
                        public void run() {
                            startFragmentPage(methodStr, navUrl, navGuid, navCallbackid, pageName, hideNavBar, navBarStyle);
                        }
                    });
                    Tick.end();
                    Hybridv3LogUtils.log(tag, "call navigateTo over....opt is:" + opt + ";url is:" + navUrl + ";callbackid is:" + navCallbackid);
                    break;
                case "navigateBack":
                    // A lone name pops the current page and returns to the one beneath it.
                    if (jsonArray.size() == 1) {
                        JSCorePlugin.this.backToLastPage();
                    } else if (jsonArray.size() >= 2) {

                        opt = jsonArray.get(1).toString();
                        JSONObject opt1Obj = new JSONObject(opt);
                        String c_url = opt1Obj.optString("url");
                        String c_pageName = opt1Obj.optString("pageName");
                        JSONObject ctripParam = opt1Obj.optJSONObject("params");
                        // Only overwritten when params is present, so the getter may return params
                        // from an earlier navigateBack.
                        if (null != ctripParam) {
                            navigateBackParams = ctripParam.toString();
                        }

                        // The callback id is stored only when the array has exactly three
                        // elements.
                        if (jsonArray.size() == 3) {
                            customUrl = jsonArray.get(2).toString();
                            callbackMap.put(methodStr, customUrl);
                        }

                        if (PageStack.pageIsExist(c_pageName)) {
                            // The target entry is pushed back once found, so it stays on top of
                            // the stack, and then goBack is called with its name.
                            PageInfo pageInfo = PageStack.popPage();
                            // Each entry popped before the match is discarded from PageStack. If
                            // the stack runs out, popPage returning null ends the loop and goBack
                            // is never called.
                            while (pageInfo != null) {
                                if (c_pageName.equals(pageInfo.getPageName())) {
                                    PageStack.pushPage(pageInfo);
                                    ActivityStack.goBack(FoundationContextHolder.getContext(), c_pageName);
                                    break;
                                }
                                pageInfo = PageStack.popPage();
                            }
                        } else {
                            // A page name that is not on the stack is treated like a plain
                            // one-step back.
                            JSCorePlugin.this.backToLastPage();
                        }
                    }

                    Hybridv3LogUtils.log(tag, "call navigateBack over....");
                    break;
                case "finishBackAction":
                    opt = jsonArray.get(1).toString();
                    // Boolean.parseBoolean gives true only for "true" in any case; anything else
                    // sets false. Without a third element the outer catch fires and the flag keeps
                    // its old value.
                    needJSBack = Boolean.parseBoolean(jsonArray.get(2).toString());
                    Hybridv3LogUtils.log(tag, "call finishBackAction over....opt is:" + opt + ";isHide is:" + needJSBack);
                    break;
                // Unlike navigateTo, redirectTo starts no activity; startFragmentPage only pushes
                // a PageInfo and fires pageload on the given guid.
                case "redirectTo":
                    opt = jsonArray.get(1).toString();
                    JSONObject opt2Obj = new JSONObject(opt);
                    final String url = opt2Obj.optString("url");
                    final String guid1 = opt2Obj.optString("guid");
                    final String pageName1 = opt2Obj.optString("pageName");

                    if (jsonArray.size() >= 3) {
                        customUrl = jsonArray.get(2).toString();
                        callbackMap.put(methodStr, customUrl);
                        callbackid = customUrl;
                    } else {
                        callbackid = "";
                    }
                    final String finalCallbackId = callbackid;
                    mHandler.post(new Runnable() {
                        public void run() {
                            startFragmentPage(methodStr, url, guid1, finalCallbackId, pageName1);
                        }
                    });
                    Hybridv3LogUtils.log(tag, "call redirectTo over...");
                    break;
                case "sendMessage":
                    times++;
                    Tick.start("jscore sendMessage to Webview times:" + String.valueOf(times) + ";TS:" + System.currentTimeMillis());
                    opt = jsonArray.get(1).toString();
                    JSONObject jsonObject3 = new JSONObject(opt);
                    String toguid = jsonObject3.optString("toGuid");
                    // The whole options object becomes the second trigger argument, and toGuid
                    // only selects the target view. When no view has that guid, the posted task
                    // drops the message.
                    final String jsStr = "javascript:CLIB.__trigger('message'," + jsonObject3.toString() + ")";

                    final String fromGuid = toguid;
                    mHandler.post(new Runnable() {
                        public void run() {
                            RenderView renderView = RenderHelper.getInstance().getRenderViewFromGuid(fromGuid);
                            if (null != renderView) {
                                renderView.getmWebView().loadUrl(jsStr);
                            }
                        }
                    });
                    Tick.end();
                    break;
                // Same delivery as sendMessage, without the counter or the Tick timing.
                case "sendMergedMessage":
                    opt = jsonArray.get(1).toString();
                    JSONObject jsonObject2 = new JSONObject(opt);
                    final String toguid2 = jsonObject2.optString("toGuid");
                    final String jsStr2 = "javascript:CLIB.__trigger('message'," + jsonObject2.toString() + ")";
                    final String fromGuid2 = toguid2;
                    mHandler.post(new Runnable() {
                        public void run() {
                            RenderView renderView = RenderHelper.getInstance().getRenderViewFromGuid(fromGuid2);
                            if (null != renderView) {
                                renderView.getmWebView().loadUrl(jsStr2);
                            }
                        }
                    });
                    break;
                case "sendJsonArrayMessage":
                    // The second element is a JSON array of message objects; each one goes to the
                    // view named by its own toGuid.
                    final String finalOpt = jsonArray.get(1).toString();
                    mHandler.post(new Runnable() {
                        public void run() {
                            jsonArrayMessageToWebview(finalOpt);
                        }
                    });
                    break;
                case "sendJsonArrayMessageWithGuid":
                    // The argument order differs from the other send commands: element 1 is the
                    // guid and element 2 the message.
                    String sendTempJsonStr = jsonArray.get(2).toString();
                    final String finalTempJsonStr = sendTempJsonStr;
                    String guidstr = jsonArray.get(1).toString();
                    final String finalGuid = guidstr;
                    mHandler.post(new Runnable() {
                        public void run() {
                            guidMessageToWebview(finalGuid, finalTempJsonStr);
                        }
                    });
                    break;
                case "loaded":
                    loaded();
                    break;
                case "log":
                    Hybridv3LogUtils.log("CtripHybrid3-JSCoreConsole", jsonArray.get(1).toString());
                    break;
                case "fetch":
                    guid = jsonArray.get(1).toString();
                    String fetchJSON = jsonArray.get(2).toString();
                    // The callback id is optional; without a fourth element it stays "".
                    if (jsonArray.size() >= 4) {
                        callbackid = jsonArray.get(3).toString();
                    }
                    NativePlugin.getInstance().ctripHttpFetch(guid, fetchJSON, callbackid);
                    break;
                case "readFileAsync":
                    customUrl = jsonArray.get(1).toString();
                    // The callback id is taken only when there are at least four elements;
                    // otherwise "" is passed on.
                    if (jsonArray.size() >= 4) {
                        fileType = jsonArray.get(2).toString();
                        callbackid = jsonArray.get(3).toString();
                    }

                    NativePlugin.getInstance().ctripHttpReadFile(customUrl, callbackid);
                    break;
                case "readFileSync":
                    fileType = jsonArray.get(1).toString();
                    result = NativePlugin.getInstance().readFileSync(fileType);
                    return result;
                case "screenInfo":
                    result = NativePlugin.getInstance().screenInfo();
                    Hybridv3LogUtils.log(tag, "screenInfo result is:" + result);
                    return result;
                case "showLoading":
                    NativePlugin.getInstance().showLoading();
                    break;
                case "hideLoading":
                    NativePlugin.getInstance().hideLoading();
                    break;
                case "toast":
                    //params toast 提示的内容，duration toast显示时长
                    String toastContent = jsonArray.get(1).toString();
                    String durationStr = jsonArray.get(2).toString();
                    // Falls back to 10 when the duration isn't an integer string: "2.5" makes
                    // parseInt throw, so 10 is used. A missing second element instead ends in the
                    // outer catch and no toast is shown.
                    int duration = 10;
                    try {
                        duration = Integer.parseInt(durationStr);
                    } catch (NumberFormatException e) {
                    }
                    NativePlugin.getInstance().toast(toastContent, duration);
                    break;
                // Element 1 and the parsed delay go to NativePlugin, and its return value becomes
                // call()'s result, with the same fallback of 10 for a bad delay.
                case "setTimeout":
                    String toastTString = jsonArray.get(1).toString();
                    String delayString = jsonArray.get(2).toString();
                    int delay = 10;
                    try {
                        delay = Integer.parseInt(delayString);
                    } catch (NumberFormatException e) {
                    }
                    return NativePlugin.getInstance().setTimeout(toastTString, delay);
                case "clearTimeout":
                    String timerId = jsonArray.get(1).toString();
                    NativePlugin.getInstance().clearTimeout(timerId);
                    break;
                case "setInterval":
                    // Reuses the variables declared in the setTimeout case, which works because
                    // all cases share one switch scope.
                    toastTString = jsonArray.get(1).toString();
                    delayString = jsonArray.get(2).toString();
                    delay = 10;
                    try {
                        delay = Integer.parseInt(delayString);
                    } catch (NumberFormatException e) {
                    }
                    return NativePlugin.getInstance().setInterval(toastTString, delay);
                case "clearInterval":
                    timerId = jsonArray.get(1).toString();
                    NativePlugin.getInstance().clearInterval(timerId);
                    break;
                //双端统一的桥接协议
                case "bridgeCall":
                    // Element 1 is the bridge options object. Element 2, the callback id, is then
                    // stored in opt, replacing the options string.
                    opt = jsonArray.get(1).toString();

                    //操作面板支持
                    JSONObject bridgeCallObj = new JSONObject(opt);
                    service = bridgeCallObj.optString("service");
                    action = bridgeCallObj.optString("action");
                    String bridgeGuid = bridgeCallObj.optString("toGUID");//这里可能为空
                    tagname = bridgeCallObj.optString("callback_tagname");
                    org.json.JSONArray tagnames = bridgeCallObj.optJSONArray("allTagnames");
                    opt = jsonArray.get(2).toString();

                    //操作面板支持，第一个参数是tagname名称与回调关联到同一个字符串，第二个参数是tagnames，数组
                    String realTagname;
                    // Without callback_tagname the callback id doubles as the tag name and is
                    // written back into the payload. For example, tagname "", callback "cb7" and
                    // toGUID "g1" store key "cb7_g1" mapped to "cb7".
                    if (null == tagname || tagname.length() < 1) {
                        //没有tagname时用回调id代替
                        bridgeCallObj.put("callback_tagname", opt);
                        realTagname = opt;
                    } else {
                        realTagname = tagname;
                    }
                    //tagname处理begin---------------------------------------------->
                    bridgeCallObj.put("isHybridv3BridgeCall", true);
                    // Keys are tag name + "_" + guid, giving "tag_" when the guid is empty. Each
                    // name in allTagnames maps to the same callback id, so looking up "share_g1"
                    // also returns it; a later call with the same key overwrites the entry.
                    callbackTagIDMap.put(realTagname + "_" + bridgeGuid, opt);
                    if (null != tagnames && tagnames.length() > 0) {
                        for (int i = 0; i < tagnames.length(); i++) {
                            callbackTagIDMap.put(tagnames.optString(i) + "_" + bridgeGuid, opt);
                        }
                    }
                    //发送h5传递过来的桥接数据给native业务处理
                    JSCoreBridgePlugin.getInstance().hybridBridge(service, action, bridgeGuid, bridgeCallObj.toString());
                    //<----------------------------------------------tagname处理end
                    break;
                case "cInfo":
                    result = NativePlugin.getInstance().getcInfo();
                    return result;
                case "customUserAgent":
                    result = AppInfoConfig.getAppUserAgent();
                    return result;
                case "sendUBT":
                    opt = jsonArray.get(1).toString();
                    // Forwards the raw options string as a Business/trackUBTJSLog bridge call with
                    // no guid.
                    JSCoreBridgePlugin.getInstance().hybridBridge("Business", "trackUBTJSLog", "", opt.toString());
                    break;
                case "setTitle":
                    // Only logs the title and the optional guid from the third element.
                    String title = jsonArray.get(1).toString();
                    String setTitleGuid = "";
                    if (jsonArray.size() >= 3) {
                        setTitleGuid = jsonArray.get(2).toString();
                    }
                    Hybridv3LogUtils.log(tag, "setTitle opt is:" + title + ";guid is:" + setTitleGuid);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Hybridv3LogUtils.log(tag, e.getMessage());
        }

        return "";
    }

    public boolean getNeedJSBack() {
        return needJSBack;
    }

    /**
     * Pops the current page, then goes back to the page that is now on top, or calls goBack with
     * "" when none is left. When the stack was already empty nothing happens.
     */
    private void backToLastPage() {
        PageInfo fromPageInfo = PageStack.popPage();
        if (null != fromPageInfo) {
            PageInfo toPageInfo = PageStack.peekPage();
            if (null != toPageInfo) {
                ActivityStack.goBack(FoundationContextHolder.getContext(), toPageInfo.getPageName());
            } else {
                ActivityStack.goBack(FoundationContextHolder.getContext(), "");
            }
        }
    }

    /**
     * Runs on the main thread through the posted task. Each element is cast to JSONObject; an
     * element that is not an object throws, and the catch ends the loop, so later messages in the
     * array are not sent.
     */
    private void jsonArrayMessageToWebview(String jsonArrayStr) {
        if (null != jsonArrayStr && jsonArrayStr.length() >= 1) {
            try {
                org.json.JSONArray jsonArray = new org.json.JSONArray(jsonArrayStr);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                    String toguid = jsonObject.optString("toGuid");
                    final String jsStr = "javascript:CLIB.__trigger('message'," + jsonObject.toString() + ")";
                    RenderView renderView = RenderHelper.getInstance().getRenderViewFromGuid(toguid);
                    if (null != renderView) {
                        // evaluateJavascript exists from KitKat (API 19) on; older versions run
                        // the script through a javascript: URL with loadUrl.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            renderView.getmWebView().evaluateJavascript(jsStr, null);
                        } else {
                            renderView.getmWebView().loadUrl(jsStr);
                        }
                    }
                }
            } catch (Exception e) {
                Hybridv3LogUtils.log(tag, e.getMessage(), e);
            }
        }
    }

    /**
     * Needs both a guid and a message that are non-empty. The message is parsed and re-serialized
     * with fastjson, so text that isn't valid JSON is logged and dropped; for example, {"a":1} is
     * sent as {"a":1}.
     */
    private void guidMessageToWebview(String guidStr, String message) {
        if (null != guidStr && guidStr.length() > 0 && null != message && message.length() > 0) {
            String payload;
            try {
                payload = JSON.toJSONString(JSON.parse(message));
            } catch (Exception e) {
                Hybridv3LogUtils.log(tag, e.getMessage(), e);
                return;
            }
            final String jsStr = "javascript:CLIB.__trigger('message'," + payload + ")";
            RenderView renderView = RenderHelper.getInstance().getRenderViewFromGuid(guidStr);
            if (null != renderView) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    renderView.getmWebView().evaluateJavascript(jsStr, null);
                } else {
                    renderView.getmWebView().loadUrl(jsStr);
                }
            }
        }
    }

    /**
     * Defaults hideNavBar to false.
     */
    public void startFragmentPage(final String methodStr, final String customUrl, final String guid, final String callbackid, final String pageName) {
        startFragmentPage(methodStr, customUrl, guid, callbackid, pageName, false);
    }

    public void startFragmentPage(final String methodStr, final String customUrl, final String guid, final String callbackid, final String pageName, boolean hideNavBar) {
        // Also defaults navBarStyle to "".
        startFragmentPage(methodStr, customUrl, guid, callbackid, pageName, hideNavBar, "");
    }
    /**
     * Does nothing beyond building the intent unless a JS core is active, and then acts only for
     * navigateTo or redirectTo. The JSON object of guid, url and the core's channel name serves
     * both as the pageload argument and as the callback payload.
     */
    public void startFragmentPage(final String methodStr, final String customUrl, String guid, final String callbackid, final String pageName, boolean hideNavBar, String navBarStyle) {
        try {
            Intent intent = new Intent(FoundationContextHolder.getContext(), Hybridv3Container.class);
            intent.putExtra("pagename", pageName);
            intent.putExtra("url", customUrl);
            intent.putExtra("hide nav bar flag", hideNavBar);
            intent.putExtra("navBarStyle", navBarStyle);
            JSCore jscore = JSCoreHelper.getInstance().getActiveJSCore();
            if (null != jscore) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("guid", guid);
                jsonObject.put("url", customUrl);
                jsonObject.put("channelName", jscore.getJscoreChannelName());
                if ("navigateTo".equals(methodStr)) {
                    // With no guid, the current render view's guid is adopted and pageload fires
                    // on it at once. With no current view the guid stays empty and goes into the
                    // intent as is.
                    if (guid == null || guid.length() < 1) {
                        RenderView currentRenderView = RenderHelper.getInstance().getRenderViewInstance();
                        if (null != currentRenderView) {
                            //直接复用的方式，不重新创建
                            guid = currentRenderView.getmGuid();
                            jsonObject.put("guid", guid);
                            Hybridv3LogUtils.log(tag, "type:" + methodStr + ";param webview guid is null, so will create new webview guid is:" + guid);
                            pageLoadInvoke(guid, jsonObject.toString());
                        }
                    }
                    // The callback reaches the JS core before the container activity starts.
                    actionCallbackInvoke(methodStr, callbackid, jsonObject);
                    intent.putExtra("guid", guid);
                    // The context comes from FoundationContextHolder rather than a known Activity,
                    // and NEW_TASK lets startActivity work from a non-Activity context.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    FoundationContextHolder.getContext().startActivity(intent);
                    PageInfo pageInfo = new PageInfo(customUrl, guid, callbackid, pageName);
                    PageStack.pushPage(pageInfo);

                    // If the loading screen is in front, it is finished with no transition, so it
                    // leaves the back stack as the container opens.
                    Activity activity = FoundationContextHolder.getCurrentActivity();
                    if (null != activity && activity instanceof Hybridv3LoadingActivity) {
                        activity.overridePendingTransition(0, 0);
                        activity.finish();
                    }
                } else if ("redirectTo".equals(methodStr)) {
                    // The page is recorded and pageload fires on the given guid; pageLoadInvoke
                    // returns early when that guid is empty.
                    PageInfo pageInfo = new PageInfo(customUrl, guid, callbackid, pageName);
                    PageStack.pushPage(pageInfo);
                    pageLoadInvoke(guid, jsonObject.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Hybridv3LogUtils.log(tag, e.getMessage());
        }
    }

    /**
     * 开启JSCoreWorker时通过其任务队列回调jscore，否则直接在jscore中执行回调。
     */

    public void actionCallbackInvoke(final String methodStr, final String callbackid, final JSONObject jsonObject) {
        Hybridv3LogUtils.log(tag, "actionCallbackInvoke....");
        if (null == callbackid || callbackid.length() < 1) {
            return;
        }

        if (Hybridv3Manager.getInstance().getUsingJSCoreWorker()) {
            JSCoreWorker.getInstance().work(new Runnable() {
                @Override
                public void run() {
                    JSCore jscore = JSCoreHelper.getInstance().getActiveJSCore();
                    if (null != jscore) {
                        Hybridv3Manager.getInstance().sendToDebugIDE(jscore, "__navigateTo__callback", callbackid, null, jsonObject);
                    } else {
                        Hybridv3LogUtils.log(tag, "JSCore is null....");
                    }
                }
            });
        } else {
            String functionStr = String.format("CLIB.__trigger('__%s__callback',%s,'',%s)", methodStr, JSON.toJSONString(callbackid), jsonObject.toString());
            JSCore jscore = JSCoreHelper.getInstance().getActiveJSCore();
            if (null != jscore) {
                Hybridv3JSCoreWrapper.getInstance().execJSWithContext(jscore.getmJscore(), functionStr);
            } else {
                Hybridv3LogUtils.log(tag, "JSCore is null....");
            }
        }
    }

    /**
     * params is pasted directly in as a JavaScript argument, so it has to be a valid expression
     * such as a JSON object string. The cached list is searched in order and only the first view
     * whose guid matches gets the pageload trigger.
     */
    public void pageLoadInvoke(String guid, String params) {
        Hybridv3LogUtils.log(tag, "pageLoadInvoke begin......guid is:" + guid + ";params is:" + params);
        if (null == guid || guid.length() < 1) {
            Hybridv3LogUtils.log(tag, "pageLoadInvoke return due to guid is null.");
            return;
        }

        List<RenderView> renderViewList = RenderHelper.getInstance().getCachedRenderViewInstanceListList();
        for (RenderView renderView : renderViewList) {
            if (guid.equals(renderView.getmGuid())) {
                Hybridv3WebView _mWebView = renderView.getmWebView();
                if (_mWebView != null) {
                    _mWebView.loadUrl("javascript:CLIB.__trigger('pageload'," + params + ")");
                }
                break;
            }
        }
    }

    /**
     * The argument has to be the full stored key, tag name + "_" + guid. An empty argument or an
     * empty map gives "", but a key that isn't there gives null from the map.
     */
    public String getCallbackIDByTagName(String tagname) {
        Hybridv3LogUtils.log(tag, "getCallbackIDByTagName tagName is:" + tagname);

        if (null == tagname || tagname.length() < 1) {
            return "";
        }

        if (callbackTagIDMap.isEmpty()) {
            return "";
        }

        return callbackTagIDMap.get(tagname);
    }

    /**
     * Removes every entry whose key contains "_" + guid; guid "g1" removes "share_g1" and
     * "cb7_g1". Removing during the loop works because ConcurrentHashMap iterators tolerate
     * concurrent changes.
     */
    public void removeCallbackIDByTagNameGUID(String guid) {
        Hybridv3LogUtils.log(tag, "removeCallbackIDByTagNameGUID guid is:" + guid);

        if (null == guid || guid.length() < 1) {
            return;
        }

        if (callbackTagIDMap.isEmpty()) {
            return;
        }

        String keyPrefix = "_" + guid;
        for (Map.Entry<String, String> entry : callbackTagIDMap.entrySet()) {
            if (entry.getKey().contains(keyPrefix)) {
                callbackTagIDMap.remove(entry.getKey());
            }
        }
    }

    /**
     * Returns "" until a navigateBack with params has been handled, and the latest such params
     * after that.
     */
    public String getNavigateBackParams() {
        return navigateBackParams;
    }
}
