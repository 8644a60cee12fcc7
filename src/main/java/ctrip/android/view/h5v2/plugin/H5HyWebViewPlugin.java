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
    public void enableBackGuesture(String command) {
        final H5URLCommand h5URLCommand = new H5URLCommand(command);
        this.mHandler.post(new Runnable() {
            @Override
            public void run() {
                String enable;
                JSONObject argumentsDict = h5URLCommand.getArgumentsDict();
                if (argumentsDict != null && (enable = argumentsDict.optString("enable")) != null) {
                    H5HyWebViewPlugin.this.h5Activity.isSlideSwitch = !enable.equals("false");
                    JSONObject result = new JSONObject();
                    try {
                        result.put("ret", true);
                        result.put("data", "");
                        result.put("errmsg", "");
                        result.put("errcode", 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    H5HyWebViewPlugin.this.callBackToH5(h5URLCommand.getCallbackTagName(), result);
                }
            }
        });
    }

    @JavascriptInterface
    public void pop(String command) {
        final H5URLCommand h5URLCommand = new H5URLCommand(command);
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
                JSONObject result = new JSONObject();
                if (targetIndex == -1) {
                    try {
                        result.put("ret", false);
                        result.put("data", null);
                        result.put("errmsg", "(-201)\u6307\u5b9a\u7684PageName\u672a\u627e\u5230");
                        result.put("errcode", 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    H5HyWebViewPlugin.this.callBackToH5(h5URLCommand.getCallbackTagName(), result);
                } else {
                    try {
                        result.put("ret", true);
                        result.put("data", null);
                        result.put("errmsg", "");
                        result.put("errcode", 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    H5HyWebViewPlugin.this.callBackToH5(h5URLCommand.getCallbackTagName(), result);
                }
            }
        });
    }

    @JavascriptInterface
    public void push(String command) {
        final H5URLCommand h5URLCommand = new H5URLCommand(command);
        this.mHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject naviBar;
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
                        naviBar = argumentsDict.getJSONObject("naviBar");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        naviBar = null;
                    }
                    if (naviBar != null) {
                        String type = naviBar.optString("type");
                        title = naviBar.optString("title");
                        navBarType = type;
                    } else {
                        navBarType = "";
                        title = navBarType;
                    }
                    JSONObject options = argumentsDict.optJSONObject("options");
                    if (options != null) {
                        showLoading = options.optBoolean("showLoading");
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
                    JSONObject result = new JSONObject();
                    try {
                        result.put("ret", true);
                        result.put("data", "");
                        result.put("errmsg", "");
                        result.put("errcode", 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    H5HyWebViewPlugin.this.callBackToH5(h5URLCommand.getCallbackTagName(), result);
                }
            }
        });
    }

    @JavascriptInterface
    public void setName(String command) {
        if (this.h5Fragment == null) {
            return;
        }
        final H5URLCommand h5URLCommand = new H5URLCommand(command);
        JSONObject argumentsDict = h5URLCommand.getArgumentsDict();
        if (argumentsDict == null) {
            return;
        }
        final String pageName = argumentsDict.optString("name", "");
        this.mHandler.post(new Runnable() {
            @Override
            public void run() {
                H5HyWebViewPlugin.this.h5Fragment.setPageName(pageName);
                JSONObject result = new JSONObject();
                try {
                    result.put("ret", true);
                    result.put("data", null);
                    result.put("errmsg", "");
                    result.put("errcode", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                H5HyWebViewPlugin.this.callBackToH5(h5URLCommand.getCallbackTagName(), result);
            }
        });
    }

    @JavascriptInterface
    public void showLoading(String command) {
        writeLog(command);
        if (this.h5Fragment == null) {
            return;
        }
        final H5URLCommand h5URLCommand = new H5URLCommand(command);
        this.mHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject argumentsDict = h5URLCommand.getArgumentsDict();
                if (argumentsDict != null) {
                    if (argumentsDict.optBoolean("show")) {
                        H5HyWebViewPlugin.this.h5Fragment.showLoadingView();
                    } else {
                        H5HyWebViewPlugin.this.h5Fragment.hideLoadingView();
                    }
                }
                JSONObject result = new JSONObject();
                try {
                    result.put("ret", true);
                    result.put("data", null);
                    result.put("errmsg", "");
                    result.put("errcode", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                H5HyWebViewPlugin.this.callBackToH5(h5URLCommand.getCallbackTagName(), result);
            }
        });
    }
}
