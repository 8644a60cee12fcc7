/*
 * Base class for the H5 JavaScript bridge plugins. It keeps the host the plugin is attached to
 * (H5Fragment, plain Fragment, activity and/or H5WebView), a main-looper Handler and the app
 * context. setAttachedView has to run before subclass calls that need these fields, and it ends by
 * calling the init hook. Results reach the page through callBackToH5, which first lets home-type
 * tags, and empty tags, short-circuit. The result then goes to the fragment's WebView if one
 * exists, otherwise to the standalone mWebView.
 */
package ctrip.android.view.h5v2.plugin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.env.Env;
import ctrip.android.basebusiness.eventbus.CtripEventBus;
import ctrip.android.view.h5v2.H5APIPermissionManager;
import ctrip.android.view.h5v2.HybridConfigV2;
import ctrip.android.view.h5v2.debug.H5ConsoleUtils;
import ctrip.android.view.h5v2.util.H5Util;
import ctrip.android.view.h5v2.view.H5Fragment;
import ctrip.android.view.h5v2.view.H5WebView;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.util.HashMap;
import java.util.Map;

public class H5Plugin {

    /** 回调 tagName*/
    protected static final String kHomeTagName = "home";
    protected static final String kHomeTextTagName = "home_text";
    protected static final String kMoreHomeTagName = "more_home";

    protected static final String kCallTagName = "call";
    protected static final String kCallTextTagName = "call_text";

    protected static final String kSearchTagName = "search";
    protected static final String kSearchTextTagName = "search_text";

    /** HybridApp 使用到的 request code*/
    public static final int REQUEST_CODE_LOCATE              = 1;
    public static final int REQUEST_CODE_CAMERA              = 2;
    public static final int REQUEST_CODE_READ_PHONE_STATE    = 3;
    public static final int REQUEST_CODE_READ_CONTACT        = 5;
    public static final int REQUEST_CODE_CALL_PHONE          = 6;
    public static final int REQUEST_CODE_WRITE_CALENDAR      = 7;
    public static final int REQUEST_CODE_HY_CAMERA           = 8;
    public static final int REQUEST_CODE_HY_READ_CONTACT     = 9;
    public static final int REQUEST_CODE_HY_READ_PHONE_STATE = 16;
    public static final int REQUEST_CODE_HY_LOCATE           = 17;
    // hybrid liveness camera
    public static final int REQUEST_CODE_LIVE_NESS_CAMERA    = 18;

    /**
     * Host references filled by setAttachedView; which ones are set depends on the kind of view
     * passed in.
     */
    protected H5URLCommand urlCommand;
    protected Fragment mfragment;
    protected H5Fragment h5Fragment;
    protected CtripBaseActivity h5Activity;
    protected H5WebView mWebView;

    protected Handler mHandler;
    protected Context mContext;
    public String TAG = "";

    public H5Plugin() {
        // Bound to the main looper so subclasses can move work off the JavaScript bridge thread
        // onto the UI thread.
        mHandler = new Handler(Looper.getMainLooper());
        mContext = FoundationContextHolder.getContext();
    }

    /**
     * Returns true when the callback must not go to the page. An empty or null tag is dropped. A
     * tag equal, case-insensitively, to one of the three home tags opens the home URL and finishes
     * the attached activity.
     */
    private boolean handleDefaultActionForTagName(String tagName) {
        if (StringUtil.emptyOrNull(tagName)) return true;

        if (tagName.equalsIgnoreCase(kHomeTagName) || tagName.equalsIgnoreCase(kHomeTextTagName) || tagName.equalsIgnoreCase(kMoreHomeTagName)) {
            HybridConfigV2.getHybridUrlConfig().jumpByUrl("ctrip://wireless/");
            if (h5Activity != null) h5Activity.finish();
            return true;
        }

        return false;
    }

    public void callBackToH5(String strUrl, Object jsonObject) {
        if (handleDefaultActionForTagName(strUrl)) return;

        // The fragment's WebView takes precedence; when no WebView is known at all, the result is
        // silently dropped.
        if(h5Fragment != null && h5Fragment.mWebView != null)
        {
            h5Fragment.mWebView.getLoadJsHolder().callBackToH5(strUrl, jsonObject);
            return;
        }
        if(mWebView != null)
        {
            mWebView.getLoadJsHolder().callBackToH5(strUrl, jsonObject);
        }
    }

    public void clear() {
        // Unregisters this plugin from the event bus.
        CtripEventBus.unregister(this);
    }

    public String getCurrentLoadUrl() {
        // Fragment first, then the standalone WebView, else "".
        if (h5Fragment != null) {
            return h5Fragment.getLoadURL();
        }
        if (mWebView != null) {
            return mWebView.getCurrentLoadURL();
        }
        return "";
    }

    public H5URLCommand getUrlCommand() {
        return urlCommand;
    }

    public boolean permissionIsGranted(String firstName, String secondName) {
        boolean granted = true;
        // With an empty group or API name, nothing is checked and access is granted.
        if (!TextUtils.isEmpty(firstName) && !TextUtils.isEmpty(secondName)) {
            String currentUrl = getCurrentLoadUrl();

            // A URL accepted by H5Util.isLegalURL is granted at once, with no lookup and no log.
            if (H5Util.isLegalURL(currentUrl, "")) {
                return true;
            } else {
                // Other URLs are checked per API under the key "first-second", for example "a" and
                // "b" give "a-b". Each such check is logged with the result as "true" or "false".
                String apiName = firstName + "-" + secondName;
                granted = H5APIPermissionManager.getInstance().callH5APIHasPermission(currentUrl, apiName);

                Map<String, String> map = new HashMap<>();
                map.put("currentUrl", currentUrl);
                map.put("api_tag", firstName);
                map.put("api_name", secondName);
                map.put("hasPermission", granted + "");
                UBTLogUtil.logDevTrace("app_h5_url_HasH5ApiPermission", map);
            }
        }
        return granted;
    }

    public void setAttachedView(Object view, H5WebView webView) {
        // A null view leaves all fields unchanged and skips init.
        if (view == null) {
            return;
        }

        // H5Fragment is tested before the generic Fragment branch, so an H5Fragment takes the
        // first branch and uses its own WebView. The activity casts throw ClassCastException if
        // the host activity is not a CtripBaseActivity.
        if (view instanceof H5Fragment) {
            h5Fragment = (H5Fragment) view;
            h5Activity  = (CtripBaseActivity) h5Fragment.getActivity();
        } else if(view instanceof H5WebView) {
            mWebView = (H5WebView) view;
        }
        else if (view instanceof Fragment) {
            mfragment = (Fragment) view;
            // In the Fragment branch a null webView keeps any existing mWebView; the activity
            // branch below assigns it even when null.
            if (webView != null) {
                mWebView = webView;
            }
            h5Activity = (CtripBaseActivity) mfragment.getActivity();
        }else if (view instanceof CtripBaseActivity) {
            h5Activity = (CtripBaseActivity) view;
            mWebView = webView;
        }

        // Called once the fields are set, so subclass init can rely on them.
        init(webView);
    }

    /**
     * 初始化，由各个子 plugin 重写来实现
     */
    public void init(H5WebView webView) {

    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

    public void writeLog(String log) {
        // Console logging only happens in a test environment or when xlg logging is on, and only
        // when a fragment WebView exists.
        if (Env.isTestEnv() || LogUtil.xlgEnabled()) {
            if (h5Fragment != null && h5Fragment.mWebView != null )
            {
                H5ConsoleUtils.sendConsoleLog("参数:" + log);
            }
        }
    }

    /**
     * Same tag filtering and routing as the two-argument form, but passes an error message
     * alongside the result.
     */
    public void callBackToH5(String tagName, String errorMsg,  Object result) {
        if(handleDefaultActionForTagName(tagName))
            return;

        if(h5Fragment != null && h5Fragment.mWebView != null)
        {
            h5Fragment.mWebView.getLoadJsHolder().callBackToH5(tagName, errorMsg, result);
            return;
        }
        if(mWebView != null)
        {
            mWebView.getLoadJsHolder().callBackToH5(tagName, errorMsg, result);
        }
    }
}
