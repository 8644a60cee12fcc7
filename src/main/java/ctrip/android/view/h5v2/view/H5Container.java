/*
 * An activity that hosts an H5Fragment. onCreate reads the intent extras and, in release packages,
 * rewrites some dev and test host URLs to a production host. It copies the extras into a Bundle
 * for a new fragment, or reuses the fragment restored after recreation. It then passes the back
 * key, activity results and NFC intents on to the fragment or the payment bus, and reports the
 * page URL to UI monitoring on resume.
 */
package ctrip.android.view.h5v2.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentTransaction;

import com.ctrip.apm.uiwatch.CTUIWatch;
import com.ctrip.apm.uiwatch.WatchEntry;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.bus.Bus;
import ctrip.android.pkg.PackageFilePath;
import ctrip.android.view.h5.R;
import ctrip.foundation.util.CtripURLUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

/**
 * 用于承载H5Fragment的Activity
 * 点击返回键时，会首先尝试H5Fragment中的onKeyBack()
 * @see H5Fragment
 */
public class H5Container extends CtripBaseActivity {

    protected FrameLayout mTransparentView;

    /**
     * 加载的URL
     */
    protected String loadURL;

    protected H5ContainerLayout h5ContainerLayout;

    /**
     * 加载URL时的tips
     */
    public static final String LOADING_TIPS = "LOADING_TIPS";

    /**
     * 加载URL时，是否显示loading
     */
    public static final String SHOW_LOADING = "show_loading";

    /**
     * 加载URL
     */
    public static final String URL_LOAD = "load url";

    public static final String URL_TITLE = "url title";

    /**
     * 要加载的html string
     */
    public static final String HTML_DATA_TO_LOAD = "HTML_DATA_TO_LOAD";

    public static final String STRING_DATA_TO_LOAD = "STRING_DATA_TO_LOAD";

    public static final String PAGE_NAME = "page name";

    /**
     * 隐藏Titlebar
     */
    public static final String HIDE_NAVBAR_FLAG = "hide nav bar flag";

    /**
     * 隐藏Titlebar && 不拦截点击返回效果
     */
    public static final String HIDE_NAVBAR_AND_BACK_ALWAYS = "hide_navbar_and_back_always";

    public H5Fragment h5Fragment;

    public static final String UPDATEWEBVIEW = "update web view";

    private String changeDevHostToPrd(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }

        if (!ctrip.android.basebusiness.env.Package.isMCDReleasePackage()) {
            return url;
        }

        if (!LogUtil.xlgEnabled()) {
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            if (!TextUtils.isEmpty(host) && (host.endsWith(".devsite.example") || host.endsWith(".testsite.example"))) {
                if (host.contains("fat") || host.contains("uat") || host.contains("fws")) {
                    String newUrl = uri.buildUpon().authority("m.mainsite.example").toString();
                    return newUrl;
                }
            }
        }

        return url;
    }

    private void loadComponentViews() {
        mTransparentView = (FrameLayout) findViewById(R.id.transparent_temp_fl);

        h5ContainerLayout = (H5ContainerLayout) findViewById(R.id.h5_container_ccl);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        loadURL = getIntent().getStringExtra(URL_LOAD);

        // The rewritten URL is the one stored, passed to the fragment and reported to UI
        // monitoring.
        loadURL = changeDevHostToPrd(loadURL);

        overridePendingTransition(R.anim.common_anim_slide_in_right, R.anim.common_anim_slide_out_left);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.h5_activity_common);

        loadComponentViews();

        // Each extra is copied under its own key, so H5Fragment reads its arguments with the same
        // constants.
        Bundle bundle = new Bundle();
        String htmlDataToLoad = getIntent().getStringExtra(STRING_DATA_TO_LOAD);
        bundle.putString(URL_LOAD, loadURL);
        bundle.putString(STRING_DATA_TO_LOAD, htmlDataToLoad);
        bundle.putString(HTML_DATA_TO_LOAD, getIntent().getStringExtra(HTML_DATA_TO_LOAD));

        LogUtil.d("load url " + loadURL);
        bundle.putString(PAGE_NAME, getIntent().getStringExtra(PAGE_NAME));

        bundle.putString(URL_TITLE, getIntent().getStringExtra(URL_TITLE));

        bundle.putBoolean(HIDE_NAVBAR_FLAG, getIntent().getBooleanExtra(HIDE_NAVBAR_FLAG, false));
        bundle.putBoolean(SHOW_LOADING, getIntent().getBooleanExtra(SHOW_LOADING, false));

        bundle.putBoolean(HIDE_NAVBAR_AND_BACK_ALWAYS, getIntent().getBooleanExtra(HIDE_NAVBAR_AND_BACK_ALWAYS, false));

        // After recreation the fragment manager has already restored the fragment under
        // H5Fragment.TAG. It is reused so that no second fragment is added. If none is found, a
        // new one is created.
        if (savedInstanceState != null && getSupportFragmentManager().findFragmentByTag(H5Fragment.TAG) instanceof H5Fragment) {
            h5Fragment = (H5Fragment) getSupportFragmentManager().findFragmentByTag(H5Fragment.TAG);
        } else {
            initFragment(bundle);
        }
    }

    protected void initFragment(Bundle arguments) {
        h5Fragment = new H5Fragment(arguments);
        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction();
        ft.add(R.id.h5FragmentView, h5Fragment, H5Fragment.TAG);
        // The commit is allowed even after the state has been saved, in which case the transaction
        // may be lost if the activity is recreated.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void finish() {
        super.finish();
        // Set after super.finish() so that the slide-out animation replaces the default exit
        // transition.
        overridePendingTransition(0, R.anim.common_anim_slide_out_right);
    }

    @Override
    public String getActivityPageUrl() {
        return getLoadURL();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //设置UI监控的页面URL和产品名
        WatchEntry entry = CTUIWatch.getInstance().getWatchEntry(this);
        if (entry != null) {
            entry.setUrl(loadURL);
            if (!CtripURLUtil.isOnlineHTTPURL(loadURL)) {
                entry.setProductName(PackageFilePath.getSandboxNameByPageURL(loadURL));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result first goes to the fragment's file chooser handling. Only request code 16385
        // is also passed to the fragment's onActivityResult.
        h5Fragment.handleFileChooser(requestCode, resultCode, data);
        if(requestCode == 16385){
            h5Fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    public String getLoadURL() {
        return loadURL;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press, with a repeat count of 0, goes to the fragment. When
        // onKeyBack returns true the default back handling is skipped.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (h5Fragment.onKeyBack()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Exceptions from the check or the bus call are swallowed, so super.onNewIntent always
        // runs.
        try {
            if (needCallPaymentBusForNFC(intent)) { //判断是否是NFC数据的回调
                Bus.callData(this, "payment/NFCData", intent); //对于NFC数据将其转发到支付Bus服务
            }
        } catch (Exception e) {
            // nothing
        }
        super.onNewIntent(intent);
    }

    /**
     * 判断当前页面是否需要将NFC数据转发给支付
     */
    private boolean needCallPaymentBusForNFC(Intent newIntent) {
        if (newIntent == null) {
            return false;
        }
        // True only when the fragment's WebView currently shows a URL containing
        // nfc_data_callback. A null intent, fragment, view or URL gives false.
        if (h5Fragment != null && h5Fragment.mWebView != null && h5Fragment.mWebView.getUrl() != null) {
            String callbackUrl = h5Fragment.mWebView.getUrl();
            LogUtil.d("needCallPaymentBusForNFC url=", callbackUrl);
            return !StringUtil.isEmpty(callbackUrl) && callbackUrl.contains("nfc_data_callback");
        }
        return false;
    }
}
