/*
 * Bridges page-level JavaScript calls from an H5 page to native navigation, loading-view and
 * render-check actions. Each public method parses its command string with H5URLCommand. Most
 * methods then post their work to mHandler, which H5Plugin binds to the main looper, and report
 * back through the inherited callBackToH5 variants. The methods read the host fields that
 * setAttachedView filled in (h5Activity, h5Fragment, mWebView). A missing host usually means the
 * action is skipped. Render checks go through the shared CTUIWatch singleton, and page stacks
 * through ActivityStack, H5PageManager and CtripPageManager.
 */
package ctrip.android.view.h5v2.plugin;

import ctrip.android.view.h5.plugin.H5PageManager;
import ctrip.android.view.h5.plugin.H5PageObject;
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

public class H5PagePlugin extends H5Plugin{
    public String TAG = "Page_a";

    /**
     * 解析页面渲染验证参数
     */
    private CRNPagePlugin.PageRenderInfo pageRenderCheckParams(JSONObject argumentsDict) {
        // Builds the render-check settings from the command arguments, using -1 for an edge that
        // is absent or not numeric. For example, {"edgeIgnoreTop":44} gives top 44.0, bottom -1
        // and auto-check left enabled.
        CRNPagePlugin.PageRenderInfo pageRenderInfo = new CRNPagePlugin.PageRenderInfo();
        float edgeIgnoreTop = -1;
        float edgeIgnoreBottom = -1;
        boolean disableAutoRenderCheck = false;
        // has() is checked first so an absent key keeps the -1 sentinel; optDouble also falls back
        // to -1 when the value cannot be read as a number.
        if (argumentsDict.has("edgeIgnoreTop")) edgeIgnoreTop = (float) argumentsDict.optDouble("edgeIgnoreTop", -1);
        if (argumentsDict.has("edgeIgnoreBottom")) edgeIgnoreBottom = (float) argumentsDict.optDouble("edgeIgnoreBottom", -1);
        if (argumentsDict.has("disableAutoCheckRender")) disableAutoRenderCheck = argumentsDict.optBoolean("disableAutoCheckRender", false);

        pageRenderInfo.edgeIgnoreTop = edgeIgnoreTop;
        pageRenderInfo.edgeIgnoreBottom = edgeIgnoreBottom;
        pageRenderInfo.disableAutoRenderCheck = disableAutoRenderCheck;
        // extInfo stays null when there is no usable "userInfo" object.
        pageRenderInfo.extInfo = userInfo(argumentsDict);

        return pageRenderInfo;
    }

    /**
     * Converts the "userInfo" object of the arguments to a flat string map. It returns null when
     * params is null, when the key is absent, or when the value is not a JSON object, because
     * getJSONObject then throws and the exception is caught.
     */
    public static Map<String, String> userInfo(JSONObject params) {
        Map<String, String> userInfo = null;
        if (params != null && params.has("userInfo")) {
            try {
                userInfo = JsonUtils.toSimpleMap(params.getJSONObject("userInfo").toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return userInfo;
    }


    /**
     * 返回，支持将页面退回到指定层级
     */
    @JavascriptInterface
    public void back(final String params) {
        // writeLog only forwards to the console in test or xlg-enabled environments.
        writeLog(params);
        final H5URLCommand urlCommand = new H5URLCommand(params);
        if (urlCommand.getArgumentsDict() != null){
            final JSONObject jsonObjectArgDict = urlCommand.getArgumentsDict();
            // JavascriptInterface methods run on a WebView thread, so finishing activities is
            // handed to the main thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (h5Activity == null) return;
                    // Defaults: level 0 means close only the current activity, with animation.
                    int level = 0;
                    boolean animated = true;

                    if (jsonObjectArgDict != null) {
                        try {
                            if (jsonObjectArgDict.has("level")) {
                                // A non-integer "level" throws here, and the rest of the block is
                                // skipped, so "animated" also keeps its default.
                                level = jsonObjectArgDict.getInt("level");
                            }
                            if (jsonObjectArgDict.has("animated")) {
                                animated = jsonObjectArgDict.getBoolean("animated");
                            }
                        } catch (JSONException e) {

                        }
                    }
                    // For example, level 2 with animated false goes to
                    // ActivityStack.goBacckToAssignLevelActivity(2, false). Level 0 or a negative
                    // level with animated false calls finishWithNoAnim on this activity.
                    if (level > 0) {
                        ActivityStack.goBacckToAssignLevelActivity(level, animated);
                    } else {
                        if (!animated) {
                            h5Activity.finishWithNoAnim();
                        } else {
                            h5Activity.finish();
                        }
                    }
                }
            });
        }
    }

    @JavascriptInterface
    public void backToPage(final String params) {
        writeLog(params);
        final H5URLCommand urlCommand = new H5URLCommand(params);

        // With no arguments, nothing is posted and no callback is sent.
        JSONObject jsonObject = urlCommand.getArgumentsDict();
        if (jsonObject != null) {
            final String pageName = jsonObject.optString("pageName", "");
            //保存callbackString
            H5Global.h5WebViewCallbackString = jsonObject.optString("callbackString","");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ArrayList<H5PageObject> stackList  = H5PageManager.getH5PageList();
                    // Finds the lowest-index page whose non-empty pageName matches
                    // case-insensitively; -1 means no match.
                    int nIndex = -1;
                    for (int i = 0; i < stackList.size(); i++) {
                        H5PageObject page = stackList.get(i);
                        if ((!StringUtil.emptyOrNull(page.pageName)) && (page.pageName.equalsIgnoreCase(pageName))) {
                            nIndex = i;
                            break;
                        }
                    }

                    if (nIndex >= 0) {
                        // Walks down from the top to just above the match. For example, with pages
                        // A,B,C,D and target "b", nIndex is 1: D's and C's activities are finished
                        // without transition and their entries are removed, leaving A,B.
                        for (int j = stackList.size() - 1; j > nIndex; j--) {
                            H5PageObject page = stackList.get(j);
                            Fragment  container = page.h5Container;
                            //关闭到指定页面
                            if(container != null)
                            {
                                Activity  activity = container.getActivity();
                                if (activity != null) {
                                    activity.finish();
                                    // Called after finish() with 0,0 so the closing activity has
                                    // no transition animation.
                                    activity.overridePendingTransition(0, 0);
                                }
                            }
                            // The entry is removed even when it has no container or activity, so
                            // the list always ends at the matched page.
                            stackList.remove(j);
                        }
                    }

                    if (nIndex == -1) {
                        // A missing page is reported as an error string; a match gets a plain
                        // success callback.
                        callBackToH5(urlCommand.getCallbackTagName(), "(-201)指定的PageName未找到", null);
                    } else {
                        callBackToH5(urlCommand.getCallbackTagName(), null);
                    }
                }
            });
        }
    }

    @JavascriptInterface
    public void enableDragAnimation(final String commandUrl) {
        // Only acknowledges the call with success, on the calling thread; no state is changed.
        H5URLCommand urlCommand = new H5URLCommand(commandUrl);
        callBackToH5(urlCommand.getCallbackTagName(), null);
    }

    @JavascriptInterface
    public void finishCustomRenderCheck(final String url) {
        final H5URLCommand cmd = new H5URLCommand(url);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // A missing argument object is treated as empty, so loadSuccess defaults to true
                // and no user map is sent.
                JSONObject object = cmd.getArgumentsDict();
                if (object == null) object = new JSONObject();
                boolean loadSuccess = object.optBoolean("loadSuccess", true);
                Map<String, String> mapParam = null;
                if (object.has("userInfo")) {
                    JSONObject userInfo = object.optJSONObject("userInfo");
                    if (userInfo != null) mapParam = JsonUtils.toSimpleMap(userInfo.toString());
                }
                // Arguments are parsed before this check, but CTUIWatch is only told the custom
                // check ended when an activity is attached.
                if (h5Activity == null) return;
                CTUIWatch.getInstance().customWatchEnd(h5Activity, loadSuccess, mapParam);
            }
        });
    }
    /**
     * 获取已打开的pagename字串数组
     */
    @JavascriptInterface
    public void getRegisteredPageList(final String url) {
        final H5URLCommand cmd = new H5URLCommand(url);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                String callback = cmd.getCallbackTagName();
                if (!TextUtils.isEmpty(callback)) {
                    // A null stack from ActivityStack is replaced with an empty list, so the page
                    // receives an empty JSON array.
                    List<String> listPage = ActivityStack.getActivityStackList();
                    if (listPage == null) {
                        listPage = new ArrayList<String>();
                    }
                    JSONArray pageList = new JSONArray();
                    // Copies the names into a fastjson array in stack order for the callback
                    // payload.
                    for (String value : listPage) {
                        pageList.add(value);
                    }
                    callBackToH5(callback, pageList);

                }else {
                    callBackToH5(callback, "illegal parameters", null);
                }
            }
        });
    }

    @JavascriptInterface
    public void hideLoadingPage(final String params) {
        writeLog(params);
        // Returns early when there is no fragment, so no callback is sent either.
        if (h5Fragment == null) return;
        final H5URLCommand urlCommand = new H5URLCommand(params);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The field is read again on the main thread when the runnable actually runs.
                if (h5Fragment != null) {
                    h5Fragment.hideLoadingView();
                }
                callBackToH5(urlCommand.getCallbackTagName(), null);
            }
        });
    }

    @JavascriptInterface
    public void popToPage(String params) {
        final H5URLCommand urlCommand = new H5URLCommand(params);
        final JSONObject jsonObjectArgDict = urlCommand.getArgumentsDict();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (jsonObjectArgDict != null) {
                    // optString yields "" for a missing name, and the following check then ignores
                    // the call; "info" may be null and is passed on as is.
                    String name = jsonObjectArgDict.optString("name");
                    JSONObject info = jsonObjectArgDict.optJSONObject("info");
                    if (!TextUtils.isEmpty(name)) {
                        // ActivityStack.goBack returns the proxy of the page it went back to, or
                        // null. Only a non-null proxy is notified, along with CtripPageManager.
                        ActivityStack.ActivityProxy activityProxy = ActivityStack.goBack(h5Activity, name);
                        if (activityProxy != null) {
                            activityProxy.onPopBack(name, info);
                            CtripPageManager.instance().popPageWithCallback(activityProxy, name, info);
                        }
                    }
                }

            }
        });
    }

    @JavascriptInterface
    public void registerPage(String params) {
        final H5URLCommand urlCommand = new H5URLCommand(params);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject dic = urlCommand.getArgumentsDict();
                // With no arguments, name is "" and the call does nothing.
                String name = dic != null ? dic.optString("name") : "";
                String strCall = urlCommand.getCallbackTagName();
                if (!TextUtils.isEmpty(name)) {
                    // Prefers the directly attached activity, and falls back to the fragment's
                    // activity only when that is a CtripBaseActivity; otherwise null is passed to
                    // setActivityID.
                    CtripBaseActivity baseActivity = null;
                    if (h5Activity != null) {
                        baseActivity = h5Activity;
                    } else if (h5Fragment != null && h5Fragment.getActivity() instanceof CtripBaseActivity) {
                        baseActivity = (CtripBaseActivity) h5Fragment.getActivity();
                    }
                    ActivityStack.setActivityID(baseActivity, name);
                    // Stores the page's callback tag under the registered name in
                    // CtripPageManager.
                    CtripPageManager.instance().addHybridPageCallback(name, strCall);
                }
            }
        });
    }

    @JavascriptInterface
    public void reloadCurrentPage(String args) {
        final H5URLCommand cmd = new H5URLCommand(args);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                String currentURL = "";
                // The fragment's WebView wins over a standalone mWebView. If neither exists,
                // currentURL stays "" and nothing reloads.
                if (h5Fragment != null && h5Fragment.mWebView != null )
                {
                    h5Fragment.mWebView.reload();
                    // The URL is read right after reload() is requested.
                    currentURL = h5Fragment.mWebView.getUrl();
                }
                else if (mWebView != null )
                {
                    mWebView.reload();
                    currentURL = mWebView.getUrl();
                }
                final String callbackTagName = cmd.getCallbackTagName();
                // This tag, compared case-insensitively, is answered with a trace log carrying the
                // page URL instead of a callback to the page.
                if("auto_x_reloadCurrentPage".equalsIgnoreCase(callbackTagName))
                {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("pageURL", currentURL);
                    UBTLogUtil.logTrace("o_auto_reload_H5_page", map);
                }
                else {
                    callBackToH5(callbackTagName, null);
                }
            }
        });
    }

    @JavascriptInterface
    public void setPageName(final String params) {
        writeLog(params);
        // Without a fragment the name cannot be stored, so the call returns with no callback.
        if (h5Fragment == null) return;
        final H5URLCommand urlCommand = new H5URLCommand(params);
        JSONObject jsonObjectArgDict = urlCommand.getArgumentsDict();
        if (jsonObjectArgDict != null) {
            // A missing "pageName" sets the name to "".
            final String pageName = jsonObjectArgDict.optString("pageName", "");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                if (h5Fragment != null) {
                    h5Fragment.setPageName(pageName);
                }
                    callBackToH5(urlCommand.getCallbackTagName(), null);
                }
            });
        }
    }

    @JavascriptInterface
    public void showLoadingPage(final String params) {
        writeLog(params);
        if (h5Fragment == null) return;
        final H5URLCommand urlCommand = new H5URLCommand(params);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObjectArgDict = urlCommand.getArgumentsDict();
                if (jsonObjectArgDict != null) {
                    // With a "meta" object, its "tipsMessage" (default "") is shown; without one,
                    // the default loading view is used.
                    JSONObject metaInfo = jsonObjectArgDict.optJSONObject("meta");
                    if (metaInfo != null) {
                        String tipsMessage = metaInfo.optString("tipsMessage", "");
                        if (h5Fragment != null)
                        {
                            h5Fragment.showLoadingView(tipsMessage);
                        }
                    } else {
                        if (h5Fragment != null) {
                            h5Fragment.showLoadingView();
                        }
                    }
                    // Only reached when arguments exist; a call with no arguments shows nothing
                    // and sends no callback.
                    callBackToH5(urlCommand.getCallbackTagName(), null);
                }
            }
        });
    }

    @JavascriptInterface
    public void startPageRenderCheck(String params) {
        final H5URLCommand urlCommand = new H5URLCommand(params);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject object = urlCommand.getArgumentsDict();
                // Missing arguments are treated as an empty object, so defaults apply; no activity
                // means no watch starts.
                if (object == null) object = new JSONObject();
                if (h5Activity == null) {
                    return;
                }

                if (object.has("pageId")) {
                    String pageId = object.optString("pageId", "");
                    CTUIWatch.getInstance().setPageID(h5Activity, pageId);
                }

                // Both keys go through setPageID; when both are present, pageName is applied
                // second.
                if (object.has("pageName")) {
                    String pageName = object.optString("pageName", "");
                    CTUIWatch.getInstance().setPageID(h5Activity, pageName);
                }

                // Reuses the same parsing as the render-check helpers, giving -1 for absent edges.
                CRNPagePlugin.PageRenderInfo pageRenderInfo = pageRenderCheckParams(object);
                if (pageRenderInfo.extInfo != null) {
                    CTUIWatch.getInstance().setExtPageUserInfo(h5Activity, pageRenderInfo.extInfo);
                }
                boolean disableAutoRenderCheck = pageRenderInfo.disableAutoRenderCheck;

                if (object.has("option")) {
                    JSONObject optionObject = object.optJSONObject("option");
                    CTUIWatch.getInstance().setH5Options(h5Activity, optionObject);
                }

                float edgeIgnoreTop = pageRenderInfo.edgeIgnoreTop;
                float edgeIgnoreBottom = pageRenderInfo.edgeIgnoreBottom;
                // time defaults to 0 and is cut to a whole long, for example 1500.9 becomes 1500.
                double time = object.optDouble("time", 0);
                // The callback lets CTUIWatch trigger the fragment's own UI check when watching
                // starts, if a fragment is attached.
                CTUIWatch.getInstance().startWatch(h5Activity, disableAutoRenderCheck, (long) time, edgeIgnoreTop, edgeIgnoreBottom, new CTUIWatch.StartWatchCallback() {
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

    @JavascriptInterface
    public void stopPageRenderCheck(String params) {
        // Runs directly on the calling thread without posting. h5Activity is passed even if it is
        // null, and extInfo is null when no usable userInfo is given.
        final H5URLCommand urlCommand = new H5URLCommand(params);
        JSONObject object = urlCommand.getArgumentsDict();
        Map<String, String> extInfo = userInfo(object);
        CTUIWatch.getInstance().customWatchStop(h5Activity, extInfo);
    }
}
