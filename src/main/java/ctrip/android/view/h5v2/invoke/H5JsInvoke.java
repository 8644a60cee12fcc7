/*
 * Pushes native lifecycle and app events into a hybrid page through each webview's JsInvokeHolder,
 * mostly as tagged bridge callbacks. Load-finished, appear, disappear and receive-data events
 * carry the page name. Appear and receive-data also carry one-shot strings that H5Global holds
 * until this code reads and clears them. Other methods poll page performance data, inject a
 * marketing script named in the URL, forward unread message counts, notify the foreground
 * H5Container of app state, and send the back event.
 */
package ctrip.android.view.h5v2.invoke;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.WebView;

import ctrip.android.view.h5.HybridConfig;
import ctrip.android.view.h5.util.H5Global;
import ctrip.android.view.h5v2.performance.H5PerforManager;
import ctrip.android.view.h5v2.plugin.interfaces.JavaScriptExecuteResultListener;
import ctrip.android.view.h5v2.util.H5Util;
import ctrip.android.view.h5v2.view.H5BaseWebView;
import ctrip.android.view.h5v2.view.H5Container;
import ctrip.android.view.h5v2.view.H5Fragment;
import ctrip.android.view.h5v2.view.H5WebView;
import ctrip.business.messagecenter.UnreadMsgEvent;
import ctrip.business.messagecenter.UnreadType;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.config.AppInfoConfig;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class H5JsInvoke {
    /**
     * Evaluates to an object holding window.webxPerfData (when the page set one) plus navigation
     * timing and every performance entry, all as plain JSON so evaluateJavascript can return it as
     * a string.
     */
    public static String JS_PERF = "(function(){" +
            "var result = {}; if(window.webxPerfData){result=window.webxPerfData;};" +
            "result.timing=window.performance.timing.toJSON();" +
            "result.resource=[];" +
            "window.performance.getEntries().forEach(function (entry) {" +
            "result.resource.push(entry.toJSON());" +
            "});" +
            "return result" +
            "})();";

    /**
     * Publishes the payload twice. First it is stored as Base64 in window.finished_load, alongside
     * the inner version code in window.native_ctrip_inner_version. Then, once that assignment has
     * run, a web_view_finished_load callback is sent with param alone. Chaining the callback in
     * onResult guarantees the globals are set before the page is notified.
     */
    public static void eventWebViewLoadFinishedLoad(final H5WebView mWebView, Context context) {
        try {
            JSONObject param = new JSONObject();
            JSONObject jsonObject = new JSONObject();
            param.put("version", H5Util.getAppVersion(context));
            // Platform is sent as the string "2", not a number.
            param.put("platform", "2");
            param.put("extSouceID", HybridConfig.getHybridBusinessConfig().getExtSourceId());
            param.put("osVersion", "Android_" + Build.VERSION.SDK_INT);
            jsonObject.put("tagname", "web_view_finished_load");
            jsonObject.put("param", param);
            // Base64 with NO_WRAP keeps quotes and line breaks in the JSON from ending the
            // double-quoted JS literal.
            String js = "window.finished_load=\"" + Base64.encodeToString(jsonObject.toString().getBytes(), Base64.NO_WRAP) + "\"; window.native_ctrip_inner_version=\"" + AppInfoConfig.getAppInnerVersionCode() + "\"";
            final JSONObject finalParam = param;
            mWebView.getLoadJsHolder().asyncExcuteJS(js, new JavaScriptExecuteResultListener() {
                @Override
                public void onResult(String result) {
                    mWebView.getLoadJsHolder().callBackToH5("web_view_finished_load", finalParam);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public static void eventWebViewOnReceiveData(H5WebView mWebView, String pageName) {
        if (mWebView != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("pageName", pageName);
                // The stored data is cleared right after it is copied, so each value reaches the
                // page once; a later call without new data sends "".
                jsonObject.put("data", H5Global.getH5CallbackOnReceiveData());
                H5Global.setH5CallbackOnReceiveData("");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (mWebView != null) {
                try {
                    mWebView.getLoadJsHolder().callBackToH5("web_view_did_onReceiveData", jsonObject);
                } catch (Exception e) {
                    LogUtil.d(e.getMessage(), e);
                }
            }
        }
    }

    public static void eventWebviewDidAppear(H5WebView mWebView, String pageName) {
        if (mWebView != null) {
            JSONObject param = null;
            try {
                param = new JSONObject();
                param.put("pageName", pageName);
                // Uses the same read-then-clear pattern as receive-data: the callback string is
                // consumed by this appear event.
                param.put("callbackString", H5Global.getH5WebViewCallbackString());
                H5Global.setH5WebViewCallbackString("");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (mWebView != null) {
                try {
                    mWebView.getLoadJsHolder().callBackToH5("web_view_did_appear", param);
                } catch (Exception e) {
                    LogUtil.d(e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Sends only the page name; a JSONException still leaves a non-null object because it is
     * created first.
     */
    public static void eventWebviewDidDisappear(H5WebView mWebView, String pageName) {
        if (mWebView != null) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject();
                jsonObject.put("pageName", pageName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (mWebView != null) {
                try {
                    mWebView.getLoadJsHolder().callBackToH5("web_view_did_disappear", jsonObject);
                } catch (Exception e) {
                    LogUtil.d(e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Polls the page up to six times in all. A call with i = 0 runs with finalCount 1, and each
     * result lacking "first-contentful-paint" retries with the next count. When the call with i =
     * 5 (finalCount 6) fails, polling stops. A matching result goes to H5PerforManager, keyed by
     * the activity's hashCode; a missing fragment or activity ends the polling.
     */
    public static void invokePerforManceTrace(final H5WebView mWebView, final WeakReference<H5Fragment> mFragmentWeakReference, final int i) {
        final int finalCount = i + 1;
        final H5Fragment fragment = mFragmentWeakReference.get();
        if (fragment == null)
            return;
        if (mWebView != null) {
            mWebView.getLoadJsHolder().asyncExcuteJS(JS_PERF, new JavaScriptExecuteResultListener() {
                @Override
                public void onResult(String result) {
                    if (fragment != null && fragment.getActivity() != null) {
                        // Retries are chained on each evaluation result with no delay between
                        // them.
                        if (!TextUtils.isEmpty(result) && result.contains("first-contentful-paint")) {
                            H5PerforManager.instance().onPageFinished(result, fragment.getActivity().hashCode());
                        } else if (finalCount <= 5) {
                            invokePerforManceTrace(mWebView, mFragmentWeakReference, finalCount);
                        }
                    }
                }
            });
        }
    }


    /**
     * Injects the script named by the marketRequireInjectMarketAdJsUrl query parameter, only when
     * the fragment's isOriginalUrlisCtripUrl() is true. The presence check runs on the lowercased
     * URL, but getQueryParameter is case-sensitive. A key spelled in another case therefore passes
     * the check, yields null, and nothing is injected.
     */
    public static void isNeedinjectJSFile(WebView webView, String url, WeakReference<H5Fragment> mFragmentWeakReference) {
        try {
            if (webView == null) {
                return;
            }
            H5Fragment f_fragment = mFragmentWeakReference.get();
            if (f_fragment != null) {
                if (f_fragment.isOriginalUrlisCtripUrl()) {
                    String f_url = url == null ? null : url.toLowerCase();
                    if (f_url != null && f_url.contains("marketrequireinjectmarketadjsurl")) {
                        Uri uri = Uri.parse(url);
                        String param = uri.getQueryParameter("marketRequireInjectMarketAdJsUrl");
                        if (!TextUtils.isEmpty(param)) {
                            // the script URL is quoted as a JS string literal so it cannot break out of the assignment
                            String js = "javascript:(function() {" + "var parent = document.getElementsByTagName('head').item(0);" + "var injectsCript = document.createElement('script');"
                                    + "injectsCript.src = " + JSONObject.quote(param) + ";" +
                                    "parent.appendChild(injectsCript);" +
                                    "})()";

                            // Logs the full script. The cast that follows throws
                            // ClassCastException for a WebView that isn't an H5WebView, and the
                            // outer catch swallows it, so nothing runs.
                            LogUtil.d("hybrid injectsCript", "marketRequireInjectMarketAdJsUrl js = " + js);
                            ((H5WebView) webView).getLoadJsHolder().asyncExcuteJS(js, new JavaScriptExecuteResultListener() {
                                @Override
                                public void onResult(String result) {
                                    LogUtil.e("hybrid injectsCript:" + result);
                                }
                            });
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * For unreadType, DOT becomes "MESSAGE", NUM becomes "IM" and anything else keeps NONE's name.
     * unreadTypeV2 carries the enum name unchanged; for example, NUM gives unreadType "IM" and
     * unreadTypeV2 "NUM".
     */
    public static void messageBoxMsgChange(H5WebView mWebView, UnreadMsgEvent event) {
        if (event == null) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            String unreadTypeName = UnreadType.NONE.name();
            String unreadTypeV2Name;
            if (event.unreadType == UnreadType.DOT) {
                unreadTypeName = "MESSAGE";
            } else if (event.unreadType == UnreadType.NUM) {
                unreadTypeName = "IM";
            }
            // event.unreadType must be non-null here, since name() is called on it and only
            // JSONException is caught.
            unreadTypeV2Name = event.unreadType.name();
            jsonObject.put("unreadType", unreadTypeName);
            jsonObject.put("unreadTypeV2", unreadTypeV2Name);
            jsonObject.put("unreadCount", event.unreadCount);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A null webview still builds the payload but sends nothing.
        if (mWebView != null) {
            mWebView.getLoadJsHolder().callBackToH5("c_global_onCtripMessageboxMsgDidChanged", jsonObject);
        }
    }


    /**
     * Targets only the foreground activity, and only when it is an H5Container with a fragment.
     * The callback carries just the tag name, because a null value omits param.
     */
    public static void notifyAppActiveStatus(String tagName) {
        try {
            final Activity currentActivity = FoundationContextHolder.getCurrentActivity();
            boolean shouldEvent = currentActivity != null && currentActivity instanceof H5Container
                    && !StringUtil.emptyOrNull(tagName);
            if (shouldEvent && ((H5Container) currentActivity).h5Fragment != null) {
                H5BaseWebView mH5WebView = ((H5Container) currentActivity).h5Fragment.mWebView;
                if (mH5WebView != null) {
                    mH5WebView.getLoadJsHolder().callBackToH5(tagName, null);
                }
            }
        } catch (Exception e) {
            LogUtil.e(H5Fragment.TAG, "notifyAppActiveStatus exception...err:" + e.getMessage());
        }
    }

    /**
     * Sends the global back event to the H5 page.
     */
    public static void sendBackEvent(final H5WebView mWebView) {
        // Builds the callback string directly instead of through callBackToH5, so this event skips
        // console logging. The payload holds only tagname, and the empty listener discards the
        // result. A null mWebView throws inside the try and is only logged.
        try {
            JSONObject json = new JSONObject();
            json.put("tagname", "c_global_back_event");
            String js = H5JsManager.getBridgeCallbackJSString(json);
            mWebView.getLoadJsHolder().asyncExcuteJS(js, new JavaScriptExecuteResultListener() {
                @Override
                public void onResult(String result) {

                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            LogUtil.e("error when send back event:", ex.getMessage());
        }
    }

}
