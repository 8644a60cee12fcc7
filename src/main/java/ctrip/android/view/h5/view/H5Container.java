/*
 * An activity that hosts one H5Fragment to show a web page. onCreate reads the URL and display
 * flags from the launching Intent and, in release builds, rewrites certain test hosts to a
 * production host. It copies these values into a Bundle for the fragment and stores the fragment
 * in CtripH5ContainerHelper's cache, keyed by this activity's hashCode; finish removes that entry.
 * The back key, file-chooser results (request 10000), results for request 16385 and NFC intents
 * are handed to the fragment. onResume records the URL on the UI-watch entry.
 */
package ctrip.android.view.h5.view;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.ctrip.apm.uiwatch.CTUIWatch;
import com.ctrip.apm.uiwatch.WatchEntry;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.env.Package;
import ctrip.android.basebusiness.fragment.CtripFragmentExchangeController;
import ctrip.android.bus.Bus;
import ctrip.android.pkg.PackageFilePath;
import ctrip.android.view.h5.CtripH5ContainerHelper;
import ctrip.android.view.h5.R;
import ctrip.foundation.util.CtripURLUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

public class H5Container extends CtripBaseActivity {


    /**
     * These keys serve both as Intent extra names read in onCreate and as argument names in the
     * Bundle passed to H5Fragment.
     */
    public final static String STRING_DATA_TO_LOAD = "STRING_DATA_TO_LOAD";
    public final static String HTML_DATA_TO_LOAD = "HTML_DATA_TO_LOAD";
    public final static String URL_LOAD = "load url";
    public final static String PAGE_NAME = "page name";
    public final static String URL_TITLE = "url title";
    public static final String HIDE_NAVBAR_FLAG = "hide nav bar flag";
    public static final String ONLY_USE_WEBVIEW_HISTORY_BACK = "ONLY_USE_WEBVIEW_HISTORY_BACK";
    public final static String LOADING_TIPS = "LOADING_TIPS";
    /* 显示预加载动画type */
    public static final String SHOW_LOADING = "show_loading";
    /* 显示刷新按钮type */
    public static final String UPDATEWEBVIEW = "update web view";

    /**
     * Created in onCreate through initFragment. onActivityResult and onKeyDown dereference it
     * without a null check, so they depend on onCreate having run.
     */
    public H5Fragment h5Fragment;

    public static final String HIDE_NAVBAR_AND_BACK_ALWAYS = "hide_navbar_and_back_always";

    /**
     * Set once in onCreate, after the host rewrite. getActivityPageUrl and onResume report this
     * initial URL, not the page the WebView is currently showing.
     */
    private String loadURL;

    @Override
    public void finish() {
        // Removes the cache entry using the same hashCode key that onCreate registered it under.
        super.finish();
        overridePendingTransition(0, R.anim.common_anim_slide_out_right);
        CtripH5ContainerHelper.getInstance().removeFromCache(hashCode());
    }

    @Override
    public String getActivityPageUrl() {
        return getLoadURL();
    }

    public String getLoadURL() {
        return loadURL;
    }

    protected void initFragment(Bundle bundle) {
        h5Fragment = new H5Fragment(bundle);
        CtripFragmentExchangeController.initFragment(getSupportFragmentManager(), h5Fragment, H5Fragment.TAG);
    }

    /**
     * 正式包且未开启日志时，将测试环境域名替换为生产域名
     */
    private String changeDevHostToPrd(String url) {
        // A null or empty URL is returned unchanged.
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        if (Package.isMCDReleasePackage() && LogUtil.xlgEnabled() == false) {
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            if (!TextUtils.isEmpty(host) &&
                    (host.endsWith(".corp.example") || host.endsWith(".qa.example"))) {
                if (host.contains("fat") || host.contains("uat") || host.contains("fws")) {
                    return uri.buildUpon().authority("m.app.example").toString();
                }
            }
        }
        return url;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 16385 is passed straight to the fragment. Request 10000 is the file chooser,
        // answered through one of the fragment's two pending callbacks.
        if (requestCode == 16385) {
            h5Fragment.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 10000) {
            // With neither a single-URI callback nor an array callback pending, there is nobody to
            // answer.
            if (h5Fragment.uploadMessage == null && h5Fragment.uploadMessageAboveL == null) {
                return;
            }
            Uri uri = null;
            // A cancelled pick or missing data leaves the URI null, and null is still delivered so
            // the pending callback is resolved.
            if (data != null && resultCode == RESULT_OK) {
                uri = data.getData();
            }
            if (h5Fragment.uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, data);
            } else if (h5Fragment.uploadMessage != null) {
                h5Fragment.uploadMessage.onReceiveValue(uri);
                // Cleared after delivery so a later result does not reach a callback that has
                // already been answered.
                h5Fragment.uploadMessage = null;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (h5Fragment == null || requestCode != 10000
                || h5Fragment.uploadMessageAboveL == null) {
            return;
        }
        Uri[] results = null;
        if (resultCode == RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // For a multi-select, each ClipData item becomes one array entry.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                // A non-null data string replaces any array built from ClipData, so a single data
                // URI takes precedence.
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        // Null results on cancel or empty data are still delivered, and the callback is then
        // cleared.
        h5Fragment.uploadMessageAboveL.onReceiveValue(results);
        h5Fragment.uploadMessageAboveL = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The URL is read and rewritten before super.onCreate, so loadURL is already set while the
        // base class initialises.
        loadURL = getIntent().getStringExtra(URL_LOAD);
        loadURL = changeDevHostToPrd(loadURL);
        overridePendingTransition(R.anim.common_anim_slide_in_right, R.anim.common_anim_slide_out_left);
        super.onCreate(savedInstanceState);
        Bundle args = new Bundle();
        String showData = getIntent().getStringExtra(STRING_DATA_TO_LOAD);
        args.putString(URL_LOAD, loadURL);
        args.putString(STRING_DATA_TO_LOAD, showData);
        args.putString(HTML_DATA_TO_LOAD, getIntent().getStringExtra(HTML_DATA_TO_LOAD));
        LogUtil.d("load url " + loadURL);
        args.putString(PAGE_NAME, getIntent().getStringExtra(PAGE_NAME));
        args.putString(URL_TITLE, getIntent().getStringExtra(URL_TITLE));
        args.putBoolean(HIDE_NAVBAR_FLAG, getIntent().getBooleanExtra(HIDE_NAVBAR_FLAG, false));
        /* LOADING TYPE */
        args.putBoolean(SHOW_LOADING, getIntent().getBooleanExtra(SHOW_LOADING, true));
        args.putBoolean(ONLY_USE_WEBVIEW_HISTORY_BACK, getIntent().getBooleanExtra(ONLY_USE_WEBVIEW_HISTORY_BACK, false));
        args.putBoolean(HIDE_NAVBAR_AND_BACK_ALWAYS, getIntent().getBooleanExtra(HIDE_NAVBAR_AND_BACK_ALWAYS, false));

        // The fragment must exist before addToCache, because the cache stores this fragment
        // reference.
        initFragment(args);

        CtripH5ContainerHelper.getInstance().addToCache(hashCode(), h5Fragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press (repeat count 0) is offered to the fragment. If the fragment
        // returns true, the key is consumed; otherwise it falls through to default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if (h5Fragment.onKeyBack())
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Any exception from the bus call is swallowed so that super.onNewIntent still runs.
        try {
            if (needCallPaymentBusForNFC(intent)) {
                Bus.callData(this, "payment/NFCData", intent);
            }
        } catch (Exception e) {
        }
        super.onNewIntent(intent);
    }

    private boolean needCallPaymentBusForNFC(Intent intent) {
        if (intent == null) {
            return false;
        }
        // Decided from the WebView's current URL rather than loadURL. It is true only when that
        // URL contains nfc_data_callback.
        if (h5Fragment != null && h5Fragment.mWebView != null && h5Fragment.mWebView.getUrl() != null) {
            String url = h5Fragment.mWebView.getUrl();
            LogUtil.d("needCallPaymentBusForNFC url=", url);
            return !StringUtil.isEmpty(url) && url.contains("nfc_data_callback");
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        WatchEntry watchEntry = CTUIWatch.getInstance().getWatchEntry(this);
        // The watch entry may be absent for this activity, in which case nothing is recorded.
        if (watchEntry != null) {
            watchEntry.setUrl(loadURL);
            // For URLs that are not online HTTP addresses, the product name is derived from the
            // sandbox that the page path belongs to.
            if (!CtripURLUtil.isOnlineHTTPURL(loadURL)) {
                watchEntry.setProductName(PackageFilePath.getSandboxNameByPageURL(loadURL));
            }
        }
    }
}
