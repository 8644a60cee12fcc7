package ctrip.android.view.h5v2.plugin;

import ctrip.android.view.h5.plugin.H5PageManager;
import ctrip.android.view.h5.plugin.H5PageObject;
import android.app.Activity;
import android.webkit.JavascriptInterface;

import androidx.fragment.app.Fragment;

import ctrip.android.view.h5.util.H5Global;
import ctrip.android.view.h5v2.util.H5V2UrlUtil;
import ctrip.foundation.crouter.CTRouter;
import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class H5HyWebViewPlugin extends H5Plugin {
    public String TAG = "HyWebView_a";

    @JavascriptInterface
    public void enableBackGuesture(String str) {
        final H5URLCommand h5URLCommand = new H5URLCommand(str);
        this.mHandler.post(new Runnable() {
            @Override
            public void run() {
                String string;
                JSONObject argumentsDict = h5URLCommand.getArgumentsDict();
                if (argumentsDict != null && (string = argumentsDict.optString("enable")) != null) {
                    H5HyWebViewPlugin.this.h5Activity.isSlideSwitch = !string.equals("false");
                    JSONObject jSONObject = new JSONObject();
                    try {
                        jSONObject.put("ret", true);
                        jSONObject.put("data", "");
                        jSONObject.put("errmsg", "");
                        jSONObject.put("errcode", 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    H5HyWebViewPlugin h5HyWebViewPlugin = H5HyWebViewPlugin.this;
                    h5HyWebViewPlugin.callBackToH5(h5URLCommand.getCallbackTagName(), jSONObject);
                }
            }
        });
    }

    @JavascriptInterface
    public void pop(String str) {
        final H5URLCommand h5URLCommand = new H5URLCommand(str);
        final JSONObject argumentsDict = h5URLCommand.getArgumentsDict() != null ? h5URLCommand.getArgumentsDict() : new JSONObject();
        this.mHandler.post(new Runnable() {
            @Override
            public void run() {
                String pageName = argumentsDict.optString("name");
                String callbackData = argumentsDict.optString("data");
                ArrayList<H5PageObject> h5PageList = H5PageManager.getH5PageList();
                if (callbackData != null) {
                    H5Global.setH5CallbackOnReceiveData(callbackData);
                }
                boolean noPageName = StringUtil.emptyOrNull(pageName);
                Fragment fragment = null;
                int topIndex = -1;
                if (noPageName) {
                    // Without a page name only the topmost page is closed
                    try {
                        int lastIndex = h5PageList.size() - 1;
                        fragment = h5PageList.get(lastIndex).h5Container;
                        topIndex = lastIndex;
                    } catch (ArrayIndexOutOfBoundsException e) {
                    }
                    if (fragment != null) {
                        Activity activity = fragment.getActivity();
                        if (activity != null) {
                            activity.finish();
                            activity.overridePendingTransition(0, 0);
                        }
                    }
                    if (topIndex >= 0 && topIndex < h5PageList.size()) {
                        h5PageList.remove(topIndex);
                    }
                    return;
                }
                int targetIndex = 0;
                while (true) {
                    if (targetIndex >= h5PageList.size()) {
                        targetIndex = -1;
                        break;
                    }
                    H5PageObject pageObject = h5PageList.get(targetIndex);
                    if (!StringUtil.emptyOrNull(pageObject.pageName) && pageObject.pageName.equalsIgnoreCase(pageName)) {
                        break;
                    }
                    targetIndex++;
                }
                if (targetIndex >= 0) {
                    // Close every page stacked above the named one
                    for (int index = h5PageList.size() - 1; index > targetIndex; index--) {
                        Fragment h5Container = h5PageList.get(index).h5Container;
                        if (h5Container != null) {
                            Activity activity = h5Container.getActivity();
                            if (activity != null) {
                                activity.finish();
                                activity.overridePendingTransition(0, 0);
                            }
                        }
                        h5PageList.remove(index);
                    }
                }
                JSONObject jSONObject = new JSONObject();
                if (targetIndex == -1) {
                    try {
                        jSONObject.put("ret", false);
                        jSONObject.put("data", null);
                        jSONObject.put("errmsg", "(-201)\u6307\u5b9a\u7684PageName\u672a\u627e\u5230");
                        jSONObject.put("errcode", 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    H5HyWebViewPlugin.this.callBackToH5(h5URLCommand.getCallbackTagName(), jSONObject);
                } else {
                    try {
                        jSONObject.put("ret", true);
                        jSONObject.put("data", null);
                        jSONObject.put("errmsg", "");
                        jSONObject.put("errcode", 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    H5HyWebViewPlugin.this.callBackToH5(h5URLCommand.getCallbackTagName(), jSONObject);
                }
            }
        });
    }

    @JavascriptInterface
    public void push(String str) {
        final H5URLCommand h5URLCommand = new H5URLCommand(str);
        this.mHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject jSONObject;
                String navBarType;
                String title;
                String pageName;
                boolean showLoading;
                boolean hideNavBar;
                JSONObject argumentsDict = h5URLCommand.getArgumentsDict();
                if (argumentsDict != null) {
                    String url = argumentsDict.optString("url", "");
                    String name = argumentsDict.optString("name", "");
                    argumentsDict.optString("animate", "");
                    try {
                        jSONObject = argumentsDict.getJSONObject("naviBar");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        jSONObject = null;
                    }
                    if (jSONObject != null) {
                        String type = jSONObject.optString("type");
                        title = jSONObject.optString("title");
                        navBarType = type;
                    } else {
                        navBarType = "";
                        title = navBarType;
                    }
                    JSONObject optJSONObject = argumentsDict.optJSONObject("options");
                    if (optJSONObject != null) {
                        showLoading = optJSONObject.optBoolean("showLoading");
                        pageName = name;
                    } else {
                        pageName = name;
                        showLoading = false;
                    }
                    if (navBarType.equals("none")) {
                        hideNavBar = true;
                    } else {
                        if (!url.toLowerCase().contains("navbarstyle")) {
                            if (navBarType.equals("classical-white")) {
                                navBarType = "white";
                            } else if (navBarType.equals("classical-gray")) {
                                navBarType = "gray";
                            } else {
                                navBarType = "blue";
                            }
                            if (url.contains("?")) {
                                url = url + "&navBarStyle=" + navBarType;
                            } else {
                                url = url + "?navBarStyle=" + navBarType;
                            }
                        }
                        hideNavBar = false;
                    }
                    if (url.toLowerCase().startsWith("/")) {
                        CTRouter.openUri(H5HyWebViewPlugin.this.mContext, H5V2UrlUtil.getHybridModuleURL(null) + url, title, pageName, hideNavBar, showLoading, "");
                    } else if (url.toLowerCase().startsWith("http")) {
                        CTRouter.openUri(H5HyWebViewPlugin.this.mContext, url, title, pageName, hideNavBar, showLoading, "");
                    }
                    JSONObject jSONObject3 = new JSONObject();
                    try {
                        jSONObject3.put("ret", true);
                        jSONObject3.put("data", "");
                        jSONObject3.put("errmsg", "");
                        jSONObject3.put("errcode", 0);
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    }
                    H5HyWebViewPlugin h5HyWebViewPlugin = H5HyWebViewPlugin.this;
                    h5HyWebViewPlugin.callBackToH5(h5URLCommand.getCallbackTagName(), jSONObject3);
                }
            }
        });
    }

    @JavascriptInterface
    public void setName(String str) {
        if (this.h5Fragment == null) {
            return;
        }
        final H5URLCommand h5URLCommand = new H5URLCommand(str);
        JSONObject argumentsDict = h5URLCommand.getArgumentsDict();
        if (argumentsDict == null) {
            return;
        }
        final String optString = argumentsDict.optString("name", "");
        this.mHandler.post(new Runnable() {
            @Override
            public void run() {
                H5HyWebViewPlugin.this.h5Fragment.setPageName(optString);
                JSONObject jSONObject = new JSONObject();
                try {
                    jSONObject.put("ret", true);
                    jSONObject.put("data", null);
                    jSONObject.put("errmsg", "");
                    jSONObject.put("errcode", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                H5HyWebViewPlugin h5HyWebViewPlugin = H5HyWebViewPlugin.this;
                h5HyWebViewPlugin.callBackToH5(h5URLCommand.getCallbackTagName(), jSONObject);
            }
        });
    }

    @JavascriptInterface
    public void showLoading(String str) {
        writeLog(str);
        if (this.h5Fragment == null) {
            return;
        }
        final H5URLCommand h5URLCommand = new H5URLCommand(str);
        this.mHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject argumentsDict = h5URLCommand.getArgumentsDict();
                if (argumentsDict != null) {
                    if (Boolean.valueOf(argumentsDict.optBoolean("show")).booleanValue()) {
                        H5HyWebViewPlugin.this.h5Fragment.showLoadingView();
                    } else {
                        H5HyWebViewPlugin.this.h5Fragment.hideLoadingView();
                    }
                }
                JSONObject jSONObject = new JSONObject();
                try {
                    jSONObject.put("ret", true);
                    jSONObject.put("data", null);
                    jSONObject.put("errmsg", "");
                    jSONObject.put("errcode", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                H5HyWebViewPlugin h5HyWebViewPlugin = H5HyWebViewPlugin.this;
                h5HyWebViewPlugin.callBackToH5(h5URLCommand.getCallbackTagName(), jSONObject);
            }
        });
    }
}
