/*
 * Base class for JavaScript bridge plugins. It holds a main-thread handler, the application
 * context, and references to the page it serves, filled by the constructors or by setAttachedView
 * and setHybridv3AttachedView. Subclasses post work to mHandler and answer through callBackToH5.
 * That method first consumes empty and home-type tags, then delivers to the first available target
 * in a fixed order: the fragment's web view, the plugin's own web view, then the hybrid v3
 * fragment.
 */
package ctrip.android.view.h5.plugin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.env.Env;
import ctrip.android.basebusiness.eventbus.CtripEventBus;
import ctrip.android.view.h5.HybridConfig;
import ctrip.android.view.h5.view.H5Fragment;
import ctrip.android.view.h5.view.H5WebView;
import ctrip.android.view.hybrid3.view.Hybridv3Fragment;
import ctrip.android.view.hybrid3.view.Hybridv3WebView;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

public class H5Plugin {
    public String TAG = "";
    protected Handler mHandler;
    protected Context mContext;
    protected H5Fragment h5Fragment;
    protected Fragment mfragment;
    protected CtripBaseActivity h5Activity;

    protected H5URLCommand urlCommand;
    protected H5WebView mWebView;
    protected Hybridv3Fragment hybridv3Fragment;

    /**
     * Request codes for subclasses; each value is distinct.
     */
    public static final int REQUEST_CODE_LOCATE = 1;
    public static final int REQUEST_CODE_CAMERA = 2;
    public static final int REQUEST_CODE_READ_PHONE_STATE = 3;
    public static final int REQUEST_CODE_READ_CONTACT = 5;
    public static final int REQUEST_CODE_CALL_PHONE = 6;
    public static final int REQUEST_CODE_WRITE_CALENDAR = 7;
    public static final int REQUEST_CODE_HY_CAMERA = 8;
    public static final int REQUEST_CODE_HY_READ_CONTACT = 9;
    public static final int REQUEST_CODE_HY_LOCATE = 17;
    public static final int REQUEST_CODE_LIVE_NESS_CAMERA = 18;
    public static final int REQUEST_CODE_HY_READ_PHONE_STATE = 16;

    /**
     * Of these tags, only home, home_text and more_home get default handling in this class.
     */
    protected static final String kHomeTagName = "home";
    protected static final String kHomeTextTagName = "home_text";
    protected static final String kSearchTagName = "search";
    protected static final String kSearchTextTagName = "search_text";
    protected static final String kMoreHomeTagName = "more_home";
    protected static final String kCallTextTagName = "call_text";
    protected static final String kCallTagName = "call";

    public H5Plugin() {
        // Bound to the main looper, so runnables posted by subclasses run on the UI thread.
        mHandler = new Handler(Looper.getMainLooper());
        mContext = FoundationContextHolder.getContext();
    }

    public void clear() {
        CtripEventBus.unregister(this);
    }

    public H5URLCommand getUrlCommand() {
        return urlCommand;
    }

    public void init(H5Fragment h5Fragment) {


    }

    public void init(H5WebView mWebView) {

    }

    public H5Plugin(H5Fragment fragment) {
        this();

        this.h5Fragment = fragment;
        // The cast throws ClassCastException if the fragment's activity is not a
        // CtripBaseActivity; a null activity is stored as null.
        this.h5Activity = (CtripBaseActivity) fragment.getActivity();
    }

    public H5Plugin(Fragment fragment) {
        this();
        this.mfragment = fragment;
        this.h5Activity = (CtripBaseActivity) fragment.getActivity();
    }

    public H5Plugin(H5WebView webView) {
        this();
        this.mWebView = webView;
    }


    /**
     * The checks run in this order, so the first matching type wins. The webView argument is used
     * only for a plain Fragment, when non-null, and for an activity target, where it is stored
     * even if null. A null target changes nothing, and fields set by earlier calls are not
     * cleared.
     */
    public void setAttachedView(Object target, H5WebView webView) {
        if (target == null)
            return;

        if (target instanceof H5Fragment) {
            this.h5Fragment = (H5Fragment) target;
            this.h5Activity = (CtripBaseActivity) ((H5Fragment) target).getActivity();
        } else if (target instanceof H5WebView) {
            this.mWebView = (H5WebView) target;
        } else if (target instanceof Fragment) {
            this.mfragment = (Fragment) target;
            if (webView != null) {
                this.mWebView = webView;
            }
            this.h5Activity = (CtripBaseActivity) ((Fragment) target).getActivity();
        } else if (target instanceof CtripBaseActivity) {
            this.h5Activity = (CtripBaseActivity) target;
            this.mWebView = webView;
        }

    }

    /**
     * Attaches the plugin to a hybrid v3 page: its answers then go to that page's JS core.
     */
    public void setHybridv3AttachedView(Object target, Hybridv3WebView webView) {
        // The activity is taken only when it is a CtripBaseActivity; any other target is ignored.
        if (target instanceof Hybridv3Fragment) {
            this.hybridv3Fragment = (Hybridv3Fragment) target;
            if (((Hybridv3Fragment) target).getActivity() instanceof CtripBaseActivity) {
                this.h5Activity = (CtripBaseActivity) ((Hybridv3Fragment) target).getActivity();
            }
        }
    }

    public void writeLog(final String params){

        // Logs only in a test environment or when xlg logging is on, and only into an attached
        // fragment's web view, on the main thread.
        if (Env.isTestEnv() || LogUtil.xlgEnabled()) {
            if(mHandler != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (h5Fragment != null && h5Fragment.mWebView != null) {
                            h5Fragment.mWebView.writeLog("参数:" + params);
                        }
                    }
                });
            }

        }
    }

    /**
     * Call the specified callback method
     * @param callbackTagName callback
     * @param retMsg error message
     * @param obj callback information
     */
    public void callBackToH5(String callbackTagName, String retMsg, Object obj) {
        // An empty tag or a home tag is consumed here and never reaches the page.
        if (handleDefaultActionForTagName(callbackTagName)) {
            return;
        }
        if (h5Fragment != null && h5Fragment.mWebView != null) {
            h5Fragment.mWebView.callBackToH5(callbackTagName, retMsg, obj);
        } else if (mWebView != null) {
            mWebView.callBackToH5(callbackTagName, retMsg, obj);
        } else if (hybridv3Fragment != null) {
            hybridv3Fragment.execuBridgeCallbackJS(callbackTagName, retMsg, obj);
        }

    }

    /**
     * Call the specified callback method
     * @param callbackTagName callback
     * @param obj callback
     */
    public void callBackToH5(String callbackTagName, Object obj) {
        // Same routing as the three-argument form, without an error message.
        if (handleDefaultActionForTagName(callbackTagName)) {
            return;
        }
        if (h5Fragment != null && h5Fragment.mWebView != null) {
            h5Fragment.mWebView.callBackToH5(callbackTagName, obj);
        } else if (mWebView != null) {
            mWebView.callBackToH5(callbackTagName, obj);
        } else if (hybridv3Fragment != null) {
            hybridv3Fragment.execuBridgeCallbackJS(callbackTagName, obj);
        }

    }

    /**
     * Returns true for an empty tag, so nothing is sent. The home, home_text and more_home tags,
     * matched ignoring case, open the app home URL and finish the current activity instead of
     * answering.
     */
    private boolean handleDefaultActionForTagName(String tagName) {
        if (StringUtil.emptyOrNull(tagName)) {
            return true;
        }
        boolean handled = false;
        if (tagName.equalsIgnoreCase(kHomeTagName) || tagName.equalsIgnoreCase(kHomeTextTagName) || tagName.equalsIgnoreCase(kMoreHomeTagName)) {
            handled = true;
            HybridConfig.getHybridUrlConfig().jumpByUrl("ctrip://wireless/");
            if (h5Activity != null) {
                h5Activity.finish();
            }
        }
        return handled;
    }

    public boolean permissionIsGranted(String permission, String tips) {
        // Reports every permission as granted here, whatever the arguments.
        return true;
    }

    @Override
    public String toString() {
        // Returns the simple class name, such as "H5PagePlugin".
        return this.getClass().getSimpleName();
    }
}
