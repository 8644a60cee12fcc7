/*
 * Exposes page-level operations to JavaScript running in a hybrid web page. These cover showing
 * and hiding a loading view, naming and registering pages, going back or popping to a named page,
 * reloading, and starting or ending render-time measurement. Each entry point builds an
 * H5URLCommand from its raw string to read the arguments and callback tag. Most then post their
 * work to the main-thread handler from H5Plugin, since JavaScript interface methods are called off
 * the UI thread. Answers go through callBackToH5, which reaches whichever page the plugin is
 * attached to, and the render-check methods share parsing through pageRenderCheckParams and
 * userInfo.
 */
package ctrip.android.view.h5.plugin;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONArray;
import com.ctrip.apm.uiwatch.CTUIWatch;

import ctrip.android.basebusiness.activity.ActivityStack;
import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.reactnative.plugins.CRNPagePlugin;
import ctrip.android.view.h5.util.H5Global;
import ctrip.android.view.h5.view.H5Fragment;
import ctrip.android.view.h5.view.H5WebView;
import ctrip.business.page.CtripPageManager;
import ctrip.foundation.util.JsonUtils;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class H5PagePlugin extends H5Plugin  {
    /**
     * Declares a separate field that hides the base class's TAG, so code reading TAG through an
     * H5Plugin reference still sees the base value.
     */
    public String TAG = "Page_a";

    public H5PagePlugin() {
        super();
    }

    public H5PagePlugin(H5Fragment fragment) {
        super(fragment);
    }

    public H5PagePlugin(H5WebView webView) {
        super(webView);
    }

    @JavascriptInterface
    public void showLoadingPage(String pageurl) {
        writeLog(pageurl);
        // With no fragment attached, nothing is posted and no callback is sent.
        if(this.h5Fragment == null){
            return;
        }
        final H5URLCommand cmd = new H5URLCommand(pageurl);
        this.mHandler.post(new Runnable() {
            @Override
            public void run() {
                String tipsMessage = "";
                JSONObject params = cmd.getArgumentsDict();
                // When the arguments do not parse, no loading view is shown and no callback is
                // sent.
                if(params != null){
                    // A "meta" object selects the message variant: for example,
                    // {"meta":{"tipsMessage":"Wait"}} shows "Wait", a meta without tipsMessage
                    // shows an empty message, and no meta shows the default view.
                    JSONObject meta = params.optJSONObject("meta");
                    if(meta != null){
                        tipsMessage = meta.optString("tipsMessage","");
                        // The field is checked again because it is read later on the main thread,
                        // not at call time.
                        if (h5Fragment != null) {
                            h5Fragment.showLoadingView(tipsMessage);
                        }
                    }else {
                        if (h5Fragment != null) {
                            h5Fragment.showLoadingView();
                        }
                    }
                    callBackToH5(cmd.getCallbackTagName(), null);
                }
            }

        });
    }

    @JavascriptInterface
    public void setPageName(String pageUrl){
        writeLog(pageUrl);
        if(this.h5Fragment == null){
            return;
        }
        final H5URLCommand cmd = new H5URLCommand(pageUrl);
        final JSONObject params = cmd.getArgumentsDict();
        // Missing arguments mean nothing is posted and no callback is sent; a missing pageName
        // sets an empty name.
        if(params != null){
            final String pageName = params.optString("pageName", "");
            this.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (h5Fragment != null) {
                        h5Fragment.setPageName(pageName);
                    }
                    callBackToH5(cmd.getCallbackTagName(), null);
                }

            });
        }
    }

    @JavascriptInterface
    public void hideLoadingPage(String pageurl){
        writeLog(pageurl);
        // The early return skips the callback as well as hiding the view.
        if(this.h5Fragment == null){
            return;
        }
        final H5URLCommand cmd = new H5URLCommand(pageurl);
        this.mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (h5Fragment != null) {
                    h5Fragment.hideLoadingView();
                }
                callBackToH5(cmd.getCallbackTagName(), null);
            }

        });
    }

    @JavascriptInterface
    public void back(String pageurl){
        writeLog(pageurl);
        H5URLCommand urlCommand = new H5URLCommand(pageurl);
        final JSONObject jsonObjectArgDict = urlCommand.getArgumentsDict();
        // Without arguments the call is dropped before anything is posted, so the defaults below
        // apply only to an argument object that lacks the keys.
        if (jsonObjectArgDict == null) return;
        this.mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Every branch below acts on the activity, so there is nothing to do without one.
                if(h5Activity == null){
                    return;
                }
                int level=0;
                boolean isAnimated=true;
                if (jsonObjectArgDict != null) {

                    // A value of the wrong type makes getInt or getBoolean throw, and the catch
                    // keeps what was read so far. For example, {"level":2,"animated":"x"} keeps
                    // level 2 and isAnimated true.
                    try {
                        if (jsonObjectArgDict.has("level")){
                            level = jsonObjectArgDict.getInt("level");
                        }
                        if (jsonObjectArgDict.has("animated")){
                            isAnimated=jsonObjectArgDict.getBoolean("animated");
                        }
                    } catch (JSONException e) {
                    }

                }
                // A positive level, such as 2, hands the jump to ActivityStack. Otherwise only the
                // current activity closes, without a transition when animated is false. No
                // callback is sent on any path.
                if(level>0){
                    ActivityStack.goBacckToAssignLevelActivity(level,isAnimated);
                }
                else if(!isAnimated){
                    h5Activity.finishWithNoAnim();
                }
                else{
                    h5Activity.finish();
                }
            }

        });
    }

    @JavascriptInterface
    public void getRegisteredPageList(final String url) {
        final H5URLCommand cmd = new H5URLCommand(url);
        this.mHandler.post(new Runnable() {
            @Override
            public void run() {
                String callbackTagName = cmd.getCallbackTagName();
                // The page list is only returned when a callback tag is present.
                if (!TextUtils.isEmpty(callbackTagName)) {

                    // A null stack list is treated as empty, so the answer is then an empty array;
                    // this is fastjson's JSONArray, not the org.json one used elsewhere.
                    List<String> nameList = ActivityStack.getActivityStackList();
                    if (nameList == null) {
                        nameList = new ArrayList<>();
                    }
                    JSONArray arr = new JSONArray();
                    for (String pageID : nameList) {
                        arr.add(pageID);
                    }
                    callBackToH5(callbackTagName, arr);

                } else {
                    callBackToH5(callbackTagName, "illegal parameters", null);
                }
            }

        });
    }

    @JavascriptInterface
    public void registerPage(String url) {
        final H5URLCommand cmd = new H5URLCommand(url);
        this.mHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject argDict = cmd.getArgumentsDict();
                // A command without arguments registers nothing.
                if (argDict == null) return;
                String pageID = argDict.optString("name");
                String callbackTagName = cmd.getCallbackTagName();

                if (!TextUtils.isEmpty(pageID)) {
                    CtripBaseActivity activity = null;
                    // Prefers the plugin's own activity, then the fragment's activity when it is a
                    // CtripBaseActivity; otherwise null is passed on as the activity.
                    if (h5Activity != null)
                        activity = h5Activity;
                    else if (h5Fragment != null && h5Fragment.getActivity() instanceof CtripBaseActivity)
                        activity = (CtripBaseActivity) h5Fragment.getActivity();

                    ActivityStack.setActivityID(activity, pageID);
                    // Hands the callback tag to CtripPageManager keyed by the page ID rather than
                    // answering now.
                    CtripPageManager.instance().addHybridPageCallback(pageID, callbackTagName);
                }
            }

        });
    }

    @JavascriptInterface
    public void popToPage(final String url) {
        // Arguments are parsed on the calling thread, and only the navigation runs on the main
        // thread.
        final JSONObject arguments = new H5URLCommand(url).getArgumentsDict();
        this.mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != arguments) {
                    String name = arguments.optString("name");
                    JSONObject info = arguments.optJSONObject("info");
                    if (!TextUtils.isEmpty(name)) {
                        // Only when ActivityStack returns a proxy for the named page is it told of
                        // the pop, with info null when absent, and then CtripPageManager is
                        // informed. No callback reaches the calling page.
                        ActivityStack.ActivityProxy activity = ActivityStack.goBack(h5Activity, name);
                        if (null != activity) {
                            activity.onPopBack(name, info);
                            CtripPageManager.instance().popPageWithCallback(activity, name, info);
                        }
                    }

                }
            }

        });
    }

    @JavascriptInterface
    public void reloadCurrentPage(final String url) {
        final H5URLCommand cmd = new H5URLCommand(url);
        this.mHandler.post(new Runnable() {

            @Override
            public void run() {
                String pageURL = "";
                // The fragment's web view takes precedence over the plugin's own; with neither,
                // nothing reloads and pageURL stays empty.
                if (h5Fragment != null && h5Fragment.mWebView != null) {
                    h5Fragment.mWebView.reload();
                    pageURL = h5Fragment.mWebView.getUrl();
                } else if (mWebView != null) {
                    mWebView.reload();
                    pageURL = mWebView.getUrl();
                }
                String callbackTagName = cmd.getCallbackTagName();
                // The tag "auto_x_reloadCurrentPage", matched ignoring case, records a trace event
                // carrying the URL instead of answering the page. Any other tag gets a plain
                // callback.
                if ("auto_x_reloadCurrentPage".equalsIgnoreCase(callbackTagName)) {
                    Map<String, String> map = new HashMap<>();
                    map.put("pageURL", pageURL);
                    UBTLogUtil.logTrace("o_auto_reload_H5_page", map);
                } else {
                    H5PagePlugin.this.callBackToH5(callbackTagName, null);
                }

            }

        });
    }

    @JavascriptInterface
    public void enableDragAnimation(String pageurl){
        // Only acknowledges the call, synchronously on the calling thread, and changes nothing.
        H5URLCommand cmd = new H5URLCommand(pageurl);
        this.callBackToH5(cmd.getCallbackTagName(), null);
    }

    /**
     * H5开始计算渲染时间
     */
    @JavascriptInterface
    public void startPageRenderCheck(String pageurl) {
        final H5URLCommand cmd = new H5URLCommand(pageurl);
        this.mHandler.post(new Runnable() {

            @Override
            public void run() {
                // Missing arguments become an empty object so the has and opt calls below fall
                // back to their defaults.
                final JSONObject argDict = cmd.getArgumentsDict() != null ? cmd.getArgumentsDict() : new JSONObject();
                if(h5Activity == null){
                    return;
                }
                // If both pageId and pageName are given, each is passed to setPageID, and pageName
                // is applied last.
                if(argDict.has("pageId")) {
                    String pageId = argDict.optString("pageId", "");
                    CTUIWatch.getInstance().setPageID(h5Activity, pageId);
                }
                if(argDict.has("pageName")) {
                    String pageName = argDict.optString("pageName", "");
                    CTUIWatch.getInstance().setPageID(h5Activity, pageName);
                }

                // Edge margins, the auto-check flag and userInfo come from the same argument
                // object; see pageRenderCheckParams.
                CRNPagePlugin.PageRenderInfo info = pageRenderCheckParams(argDict);
                if (info.extInfo != null)
                    CTUIWatch.getInstance().setExtPageUserInfo(h5Activity, info.extInfo);
                boolean disableAutoRenderCheck = info.disableAutoRenderCheck;

                if(argDict.has("option")) {
                    JSONObject option = argDict.optJSONObject("option");
                    CTUIWatch.getInstance().setH5Options(h5Activity, option);
                }

                // The time is read as a double and truncated, so 1523.9 becomes 1523, and it is 0
                // when absent.
                long loadTime = (long) argDict.optDouble("time", 0);
                // When CTUIWatch invokes the callback, the check is delegated to the attached
                // fragment, if any.
                CTUIWatch.getInstance().startWatch(h5Activity, disableAutoRenderCheck, loadTime, info.edgeIgnoreTop, info.edgeIgnoreBottom, new CTUIWatch.StartWatchCallback() {
                    @Override
                    public void startWatch() {
                        if (h5Fragment != null) {
                            h5Fragment.doUIWatchCheck();
                        }
                    }
                });
            }
        });
    }

    /**
     * H5结束自定义渲染检测
     */
    @JavascriptInterface
    public void finishCustomRenderCheck(String pageurl) {
        final H5URLCommand cmd = new H5URLCommand(pageurl);
        this.mHandler.post(new Runnable() {

            @Override
            public void run() {
                JSONObject params = cmd.getArgumentsDict();
                if (params == null) params = new JSONObject();
                // loadSuccess defaults to true. Missing params count as empty and a userInfo that
                // is not an object is ignored.
                boolean loadSuccess = params.optBoolean("loadSuccess", true);
                Map<String, String> extInfo = null;
                if (params.has("userInfo"))
                    extInfo = userInfo(params);
                // Without an activity the end of the watch is not reported.
                if (h5Activity != null)
                    CTUIWatch.getInstance().customWatchEnd(h5Activity, loadSuccess, extInfo);
            }
        });
    }

    /**
     * H5停止计算渲染时间
     */
    @JavascriptInterface
    public void stopPageRenderCheck(String pageurl) {
        // Unlike the other render methods, this runs on the calling thread and passes h5Activity
        // even when it is null; userInfo returns null for missing arguments.
        H5URLCommand cmd = new H5URLCommand(pageurl);
        Map<String, String> extInfo = userInfo(cmd.getArgumentsDict());
        CTUIWatch.getInstance().customWatchStop(h5Activity, extInfo);
    }

    @JavascriptInterface
    public void backToPage(String pageurl) {
        writeLog(pageurl);
        final H5URLCommand cmd = new H5URLCommand(pageurl);
        JSONObject arguments = cmd.getArgumentsDict();
        if (arguments == null)  return ;
        final String pageName = arguments.optString("pageName", "");
        // The callback string is stored globally before the search, so it is set even when the
        // page is not found.
        H5Global.h5WebViewCallbackString = arguments.optString("callbackString", "");
        this.mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Finds the first entry whose name equals pageName ignoring case. With pages [A,
                // B, C, D] and pageName "b", foundIndex is 1.
                int foundIndex = -1;
                ArrayList<H5PageObject> h5PageList = H5PageManager.getH5PageList();
                for (int i = 0; i < h5PageList.size(); i++) {
                    H5PageObject h5PageObject = h5PageList.get(i);
                    if (!StringUtil.emptyOrNull(h5PageObject.pageName) && h5PageObject.pageName.equalsIgnoreCase(pageName)) {
                        foundIndex = i;
                        break;
                    }
                }
                if (foundIndex >= 0) {
                    // Walks from the end down to just above the match, finishing each page's
                    // activity without a transition and removing its entry. In the example, D and
                    // then C are closed, leaving [A, B].
                    for (int j = h5PageList.size() - 1; j > foundIndex; j--) {
                        H5PageObject h5PageObject = h5PageList.get(j);
                        Fragment h5Container = h5PageObject.h5Container;
                        if (h5Container != null) {
                            Activity activity = h5Container.getActivity();
                            if (activity != null) {
                                activity.finish();
                                activity.overridePendingTransition(0, 0);
                            }
                        }
                        h5PageList.remove(j);
                    }
                }
                if (foundIndex == -1) {
                    // No match leaves the list untouched and answers with an error message
                    // instead.
                    callBackToH5(cmd.getCallbackTagName(), "(-201)指定的PageName未找到", null);
                } else {
                    H5PagePlugin.this.callBackToH5(cmd.getCallbackTagName(), null);

                }
            }
        });
    }

    /**
     * Builds the render-check settings. Either edge margin is -1 when its key is missing, so
     * {"edgeIgnoreTop":44} gives top 44.0 and bottom -1. The flag is read from the key
     * "disableAutoCheckRender" and defaults to false.
     */
    private CRNPagePlugin.PageRenderInfo pageRenderCheckParams(JSONObject params) {
        CRNPagePlugin.PageRenderInfo info = new CRNPagePlugin.PageRenderInfo();
        float edgeIgnoreTop, edgeIgnoreBottom;
        edgeIgnoreTop = params.has("edgeIgnoreTop")? (float)params.optDouble("edgeIgnoreTop", -1) : -1;
        edgeIgnoreBottom = params.has("edgeIgnoreBottom")? (float)params.optDouble("edgeIgnoreBottom", -1) : -1;
        boolean disableAutoRenderCheck = params.has("disableAutoCheckRender")? params.optBoolean("disableAutoCheckRender", false) : false;
        info.edgeIgnoreTop = edgeIgnoreTop;
        info.edgeIgnoreBottom = edgeIgnoreBottom;
        info.disableAutoRenderCheck = disableAutoRenderCheck;
        info.extInfo = userInfo(params);
        return info;
    }

    /**
     * Returns null when params is null, lacks "userInfo", holds a userInfo that is not a JSON
     * object so getJSONObject throws, or cannot be converted; otherwise it returns a flat string
     * map of that object.
     */
    public static Map<String, String> userInfo(JSONObject params) {
        if (params == null || !params.has("userInfo")) return null;
        try {
            return JsonUtils.toSimpleMap(params.getJSONObject("userInfo").toString());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
