/*
 * Shows a loading screen with a blue title bar while the package for a Hybrid3 channel is
 * installed or downloaded, then hands navigation to Hybridv3Manager or shows an error view.
 * onCreate reads channelName, originUrl and targetUrl from the extras and shows the loading view.
 * onStart attaches an H5WebView, and onResume calls loadWebview, which starts the download and
 * decides the outcome in its callback. The isVisible flag links onPause and onResume so the load
 * runs on the first resume but not after a later pause.
 */
package ctrip.android.view.hybrid3.view;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ctrip.apm.uiwatch.UIWatchIgnore;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.iconfont.IconFontView;
import ctrip.android.basebusiness.sotp.models.ResponseModel;
import ctrip.android.basebusiness.utils.CtripStatusBarUtil;
import ctrip.android.pkg.PackageDownloadListener;
import ctrip.android.pkg.PackageInstallManager;
import ctrip.android.pkg.PackageManager;
import ctrip.android.pkg.PackageModel;
import ctrip.android.pkg.util.PackageLogUtil;
import ctrip.android.pkg.util.PackageUtil;
import ctrip.android.view.h5.R;
import ctrip.android.view.h5v2.debug.H5DebugTool;
import ctrip.android.view.h5.view.H5TitleBarEnum;
import ctrip.android.view.h5.view.H5WebView;
import ctrip.android.view.h5v2.view.interfaces.ILoadingViewInterface;
import ctrip.android.view.hybrid3.Hybridv3Manager;
import ctrip.android.view.loading.CtripLoadingLayout;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.util.HashMap;
import java.util.Map;

@UIWatchIgnore
public class Hybridv3LoadingActivity extends CtripBaseActivity implements ILoadingViewInterface {

    public IconFontView mBackArrowBtn;
    public TextView mCenterTitle;
    /**
     * Shown once as the loading tip and then cleared by showLoadingView. When it is empty, a debug
     * tip may be shown instead.
     */
    public String loadingTipMessage = "";
    public ImageView mLeftBtn;
    protected LinearLayout mWebViewContainer;
    /**
     * Trace: create and start, then resume sees true and loads. Pause sets it to false, and the
     * next resume sees false, skips loading and resets it to true. Every later pause sets it to
     * false again, so no later resume loads.
     */
    protected boolean isVisible = true;
    private Context context;
    private H5TitleBarEnum mH5TitleBarEnum;
    private View mH5TitleLine;
    private View mH5TitleShadow;
    private CtripLoadingLayout mLoadingLayout;
    private static final String tag = "CtripHybrid3-Hybridv3LoadingActivity";

    private View.OnClickListener clickListener = new View.OnClickListener() {

        public void onClick(View v) {

            if (v == mLeftBtn) {
                // The left title button fakes a back key press and routes it through onKeyDown, so
                // the button and the hardware back key take the same path.
                KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
                onKeyDown(KeyEvent.KEYCODE_BACK, keyEvent);
            }
        }
    };
    private String channelName = "";
    private String originUrl = "";
    private String targetUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity_hy3loading_layout);
        context = this;
        Bundle bundle = getIntent().getExtras();
        // Each missing key falls back to an empty string. An empty channelName later means no
        // channel download is started.
        channelName = bundle.getString("channelName", "");
        originUrl = bundle.getString("originUrl", "");
        targetUrl = bundle.getString("targetUrl", "");
        mWebViewContainer = ((LinearLayout) findViewById(R.id.h5_webview_container));
        mLeftBtn = ((ImageView) findViewById(R.id.common_titleview_btn_left));
        mLeftBtn.setOnClickListener(clickListener);
        mBackArrowBtn = ((IconFontView) findViewById(R.id.left_btn_back_arrow));

        mH5TitleBarEnum = H5TitleBarEnum.BLUE_TITLE_BAR;

        this.mBackArrowBtn.setTextColor(mH5TitleBarEnum.getIconColor());
        mLeftBtn.setImageResource(R.drawable.common_btn_white_back);
        mCenterTitle = (TextView) findViewById(R.id.common_titleview_text);
        mCenterTitle.setVisibility(View.GONE);

        mH5TitleLine = this.findViewById(R.id.view_comm_h5_title_bottom_line);
        mH5TitleShadow = this.findViewById(R.id.view_comm_h5_title_bottom_shadow);
        mH5TitleLine.setVisibility(View.GONE);
        mH5TitleShadow.setVisibility(View.GONE);

        CtripStatusBarUtil.setStatusBarForBlueTitleBar(this);

        // Each right title button is hidden only if the layout contains it.
        View RightButton = findViewById(R.id.common_titleview_btn_right1);
        if (RightButton != null) {
            RightButton.setVisibility(View.GONE);
        }
        RightButton = findViewById(R.id.common_titleview_btn_right2);
        if (RightButton != null) {
            RightButton.setVisibility(View.GONE);
        }

        mLoadingLayout = ((CtripLoadingLayout) findViewById(R.id.promotion_loading_content));
        showLoadingView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        showWebView();
    }

    @Override
    protected void onResume() {
        // Loading happens only when a web view is attached and isVisible is still true. The web
        // view's own onResume and onPause calls require API level 11 or higher.
        if (mWebView != null) {
            if (isVisible) {
                loadWebview();
            }

            if (Build.VERSION.SDK_INT > 10) {
                mWebView.onResume();
            }
        }
        isVisible = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (mWebView != null) {
            // Stops any load in progress before pausing the web view and marking the screen as not
            // visible.
            mWebView.stopLoading();
            if (Build.VERSION.SDK_INT > 10) {
                mWebView.onPause();
            }
        }
        isVisible = false;
        super.onPause();

    }

    private boolean isWebViewDestroyed = false;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyWebView();
    }

    private void destroyWebView() {
        if (mWebView != null) {
            // Clears the web view and detaches it from the container before dropping the
            // reference, so a later showWebView would build a new one.
            mWebView.clear();
            mWebViewContainer.removeAllViews();
            mWebView = null;
        }
        isWebViewDestroyed = true;
    }

    public void showLoadingView() {
        if (mLoadingLayout != null) {
            mLoadingLayout.hideError();
            mLoadingLayout.showLoading();
            // The debug tip listing the channel and URLs appears only when no tip message is set
            // and xlg logging is enabled. Otherwise the custom message is shown and consumed.
            if (StringUtil.emptyOrNull(loadingTipMessage)) {
                if (LogUtil.xlgEnabled()) {
                    mLoadingLayout.setTipsDescript("Hybrid3 测试【不是Bug】,channelName:" + channelName + ";originUrl:" + originUrl + ";targetUrl:" + targetUrl);
                }
            } else {
                mLoadingLayout.setTipsDescript(loadingTipMessage);
                loadingTipMessage = "";
            }
        }
    }

    public void hideLoadingView() {
        if (mLoadingLayout != null) {
            mLoadingLayout.hideLoading();
        }
    }

    @Override
    public void showLoadFailViewWithCode(int errorCode) {
        Map<String, String> logMap = new HashMap<>();
        logMap.put("pageCode", getPageCode());
        UBTLogUtil.logDevTrace("dev_netErrorView_show", logMap);
        ResponseModel responseModel = new ResponseModel();
        // The message embeds the formatted network error code, while the response always carries
        // error code 90002 whatever code was passed in.
        responseModel.setErrorInfo("加载失败，请稍后再试(" + PackageLogUtil.formatNetworkErrorCode(errorCode) + ")");
        mCenterTitle.setText("加载失败");
        responseModel.setErrorCode(90002);

        if (mLoadingLayout != null) {
            mLoadingLayout.showErrorInfo(responseModel, false);
        }
    }

    public H5WebView mWebView = null;

    public void showWebView() {
        // A webview is created only when none exists yet, and it is added only when the container
        // is empty, so a restart keeps the instance that is already attached.
        if (mWebView == null) {
            mWebView = new H5WebView(context);
        }
        if ((this.mWebViewContainer != null)
                && (this.mWebViewContainer.getChildCount() == 0)) {
            LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            this.mWebViewContainer.addView(mWebView, layoutparams);
        }

    }

    /**
     * hybrid3 支持动态下载pkg包
     */
    protected void loadWebview() {
        if (mWebView != null) {
            mWebView.loadUrl("");
        }

        // The hybrid3 package is installed and the manager initialized on every call, before and
        // regardless of any channel download.
        PackageInstallManager.installPackageForProduct("hybrid3");
        Hybridv3Manager.getInstance().hybridv3Init();
        if (!TextUtils.isEmpty(channelName)) {
            PackageManager.downloadNewestPackageWithTimeoutForProduct(channelName, true, new PackageDownloadListener() {
                @Override
                public void onPackageDownloadCallback(PackageModel model, ctrip.android.pkg.Error error) {
                    // Returns at once when the listener reports it was already invoked, so only
                    // the first pass reaches the super call and the logic below.
                    if (isInvoked()) {
                        return;
                    }
                    super.onPackageDownloadCallback(model, error);
                    if (model != null) {
                        // Clears the model's reference to its download callback.
                        model.downloadCallback = null;
                    }

                    boolean isExistWorkDir = PackageUtil.isExistWorkDirForProduct(channelName);
                    boolean isSuccess = model != null && model.isDownloadedFromServer && error == null;
                    // Installs when no work directory exists yet or a fresh server download
                    // succeeded. An existing directory with a failed or cached result is left as
                    // it is.
                    if (!isExistWorkDir || isSuccess) {
                        PackageInstallManager.installHybridPackagesForProduct(context, channelName);
                    }

                    if (isSuccess) {
                        H5DebugTool.showDownloadTips(model, error);
                    }

                    // The work directory is checked again after the install. A successful install
                    // therefore leads to the channel, and only a still-missing directory shows the
                    // error.
                    if (PackageUtil.isExistWorkDirForProduct(channelName)) {
                        Hybridv3Manager.getInstance().gotoChannelByPath(channelName, originUrl, targetUrl);
                    } else {
                        // Example: if error is null, the code is 0 and becomes -1002; an error
                        // with code 5 keeps 5.
                        int errorCode = error != null ? error.code : 0;
                        if (errorCode == 0) {
                            errorCode = -1002;
                        }
                        showLoadFailViewWithCode(errorCode);
                    }
                }
            });
        }
    }

    /**
     * 处理物理返回
     *
     * @param keyCode
     * @param keyEvent
     */
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (keyEvent.getRepeatCount() == 0)) {
            super.onKeyDown(keyCode, keyEvent);
        }
        return super.onKeyDown(keyCode, keyEvent);
    }
}
