/*
 * Hosts one hybrid web page inside a fragment, using a WebView taken from a preload pool, and
 * builds the title bar, the loading and error overlay and the back-key handling around it.
 * onCreateView inflates the layout and attaches the WebView. onActivityCreated reads the URL, the
 * data strings and the display flags from the arguments bundle. The first onResume calls
 * loadWebview, which initialises the WebView, registers the broadcast receiver and the event bus,
 * and loads text, HTML or the URL. A low-memory broadcast can destroy the WebView while the page
 * is paused, and onResume then rebuilds and reloads it. Back presses go through the page's
 * JavaScript bridge before the fragment navigates back or closes the activity.
 */
package ctrip.android.view.h5v2.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ctrip.apm.uiwatch.CTUIWatch;
import com.ctrip.apm.uiwatch.UIWatchIgnore;
import com.ctrip.apm.uiwatch.WebviewWatchExecutor;

import ctrip.android.basebusiness.OnFullScreenSetListener;
import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.eventbus.CtripEventBus;
import ctrip.android.basebusiness.iconfont.IconFontView;
import ctrip.android.basebusiness.permission.PermissionListener;
import ctrip.android.basebusiness.permission.PermissionsDispatcher;
import ctrip.android.basebusiness.sotp.models.ResponseModel;
import ctrip.android.basebusiness.utils.CtripStatusBarUtil;
import ctrip.android.bus.Bus;
import ctrip.android.pkg.util.PackageLogUtil;
import ctrip.android.view.h5.R;
import ctrip.android.view.h5.util.H5Global;
import ctrip.android.view.h5v2.HybridConfigV2;
import ctrip.android.view.h5v2.PreloadWebView;
import ctrip.android.view.h5v2.interfaces.H5FragmentWebChromeClientListener;
import ctrip.android.view.h5v2.interfaces.H5WebViewClientListener;
import ctrip.android.view.h5v2.interfaces.IH5OperInterface;
import ctrip.android.view.h5v2.invoke.H5JsInvoke;
import ctrip.android.view.h5v2.invoke.H5JsManager;
import ctrip.android.view.h5.util.H5MemMonitorState;
import ctrip.android.view.h5v2.performance.H5MemoryMonitor;
import ctrip.android.view.h5v2.performance.H5PerforManager;
import ctrip.android.view.h5.plugin.H5PageManager;
import ctrip.android.view.h5v2.plugin.interfaces.JavaScriptExecuteResultListener;
import ctrip.common.util.CheckDoubleClick;
import ctrip.android.view.h5v2.util.H5DialogUtil;
import ctrip.android.view.h5v2.util.H5PdfUtil;
import ctrip.android.view.h5v2.util.H5Util;
import ctrip.android.view.h5v2.util.H5V2UrlUtil;
import ctrip.android.view.h5v2.view.impl.ImplH5ChromeClient;
import ctrip.android.view.h5v2.view.impl.ImplH5WebViewEventListener;
import ctrip.android.view.h5v2.view.impl.ImplPermissionListener;
import ctrip.android.view.h5v2.view.impl.ImplToggledFullscreenCallback;
import ctrip.android.view.h5v2.view.interfaces.ILoadingViewInterface;
import ctrip.android.view.h5.view.H5TitleBarEnum;
import ctrip.android.view.loading.CtripLoadingLayout;
import ctrip.business.messagecenter.UnreadMsgEvent;
import ctrip.business.proxy.HttpServiceProxyClient;
import ctrip.foundation.FoundationLibConfig;
import ctrip.foundation.util.CtripURLUtil;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.FileUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class H5Fragment extends H5BaseFragment implements ILoadingViewInterface, IH5OperInterface {
    public static final String TAG = H5Fragment.class.getName();
    /**
     * Set by initWebView and installed with setWebChromeClient despite its name. It stays null
     * until the first load, which is why onStop and handleFileChooser check it before use.
     */
    ImplH5ChromeClient webViewClient;
    private ViewGroup mainLayout;
    /**
     * Holds the pooled WebView. destroyWebView and removeWebView empty it, and addWebView fills it
     * again.
     */
    protected LinearLayout mWebViewContainer;
    /**
     * Passed to the chrome client together with mainLayout when initWebView builds it.
     */
    private ViewGroup videoLayout;
    private CtripLoadingLayout mLoadingLayout;
    public IconFontView mBackArrowBtn;
    public IconFontView mLeftIconfont;
    public ViewGroup mTransparentTitleView; //透明色style titleview
    public ImageView mTransparentLeftBtn;
    public IconFontView mTransparentLeftIconfont;
    public ImageView mLeftBtn;
    public IconFontView mLeftBtnForLoading;
    public TextView mCenterTitle;
    public IconFontView mRighT1Iconfont;

    private TextView mRightTextBtn1;
    private TextView mRightTextBtn2;
    /**
     * Starts from the business config default in onCreate, then onActivityCreated ORs in the
     * bundle flag and the URL flag. When true, the title bar is hidden and the floating back
     * button is shown, during both the first load and a refresh.
     */
    private boolean isHideNavBar;
    public boolean isHideNavbarAndBackAlways;//强制隐藏导航栏及返回按钮
    /**
     * Set by destroyWebView and cleared by onResume once the WebView has been rebuilt. It is what
     * lets onResume tell a WebView that was destroyed on purpose from one that never existed.
     */
    private boolean isWebViewDestroyed = false;
    private boolean showLoading = false;
    /**
     * loadWebview checks this plain-text payload first, then htmlStringData, and loads loadURL
     * only when both are empty.
     */
    private String stringDataToloadURL = "";
    private String htmlStringData = "";
    private String originalLoadURL = ""; //onSubClassModifyUrl调用前的loadUrl
    /**
     * Title from the arguments. When non-empty it is shown in the title bar and also used as the
     * download file name for PDFs.
     */
    private String loadTitle = "";
    protected String pageName = "";//用于给native发消息，刷新native页面
    private boolean originalUrlisCtripUrl = false;//默认为false
    private boolean setNavBarStyle = true;//设置导航栏样式开关,默认打开
    /**
     * False between onPause and onResume. The low-memory branch destroys the WebView only while
     * this is false, and onResume reloads only while it is still true, which is the case only on
     * the first resume.
     */
    protected boolean isVisible = true;
    private boolean isJumpToQrScanFragment = false;//二维码扫描界面是否跳转过来（二维码、条码扫描等）

    public ViewGroup mTitleView;

    public ViewGroup mLayoutShadowBg;
    private View mH5TitleLine;
    private View mH5TitleShadow;

    /**
     * Keeps the original PDF address after loadPDFUrl replaces loadURL with the viewer request
     * URL. It is exposed through getRealPDFUrl.
     */
    private String realPDFUrl;

    public H5Fragment() {

    }

    /**
     * Arguments are stored with setArguments, so they are saved and restored when the framework
     * recreates the fragment through the empty constructor. A null bundle leaves the arguments
     * unset.
     */
    @SuppressLint("ValidFragment")
    public H5Fragment(Bundle bundle) {
        if (bundle != null)
            setArguments(bundle);
    }

    private H5FragmentWebChromeClientListener h5FragmentWebChromeClientListener;
    private H5WebViewClientListener h5WebViewClientListener;
    /**
     * One-shot loading text. showLoadingView shows it once and then resets it to empty.
     */
    public String loadingTipMessage = "";
    /**
     * Created once in addWebView and registered with the status bar utility. onDestroy or
     * removeFullScreenSetListener unregisters it.
     */
    private OnFullScreenSetListener onFullScreenSetListener;
    /**
     * Null until setNavBarStyle picks a style or getH5TitleBarEnum falls back to blue. The
     * transparent-status-bar style leaves it unchanged.
     */
    private H5TitleBarEnum mH5TitleBarEnum;
    private View mLeftRoundelForTransparent;
    /**
     * Set by updateStyleBar only for the transparent style when the URL also asks for the roundel.
     * setNavBarStyle reads it.
     */
    private boolean showRoundelForTransparent = false;
    /**
     * Set to this in onCreate and used by checkPermissions as the fragment that requests runtime
     * permissions.
     */
    private Fragment mFragment;

    /**
     * Retry action for the error view: it clears the error, resets the title and loading state,
     * and reloads the same page.
     */
    private View.OnClickListener refreshOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Ignores a second tap that comes within the double-click window, so one retry does
            // not trigger two reloads.
            if (CheckDoubleClick.isFastDoubleClick())
                return;
            if (mLoadingLayout != null) {
                mLoadingLayout.hideError();
            }
            // Cleared before reloading, so the page-finished state reflects the new attempt rather
            // than the failed one.
            mWebView.isWebPageLoadFinished = false;
            mCenterTitle.setText("");
            showLoadingView();
            if (mWebView != null) {
                // showLoadFailViewWithCode forces the title bar visible. When the nav bar is meant
                // to be hidden, this hides it again and brings back the floating back button for
                // the reload.
                if (isHideNavBar) {
                    mTitleView.setVisibility(View.GONE);
                    mLeftBtnForLoading.setVisibility(View.VISIBLE);
                }
                mWebView.reload();
            }
            LogUtil.e("PKG", "Refresh");
        }
    };

    /**
     * Shared by all five back-style buttons, both normal and transparent. It sends a synthetic
     * KEYCODE_BACK key-down to the host activity, so a tap follows the same path as the hardware
     * back key. Nothing happens when the host is not a CtripBaseActivity.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == mLeftBtn || v == mLeftBtnForLoading || v == mLeftIconfont
                    || v == mTransparentLeftBtn || v == mTransparentLeftIconfont) {
                UBTLogUtil.logAction("c_back", null);
                if (getActivity() instanceof CtripBaseActivity) {
                    KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
                    ((CtripBaseActivity) getActivity()).onKeyDown(KeyEvent.KEYCODE_BACK, keyEvent);
                }
            }
        }
    };

    /**
     * Handles the four actions registered in registerActionReceiver. The low-memory branch reads
     * currentActivity, which onCreate sets.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String refreshVal = intent.getAction();
            // Reloads only when this fragment has a non-empty pageName and it equals the
            // broadcast's pageName, ignoring case. For example, "orderDetail" in the intent
            // matches "ORDERDETAIL" here, while an empty fragment pageName never reloads.
            if ("TAG_UPDATE_NATIVE_PAGE".equalsIgnoreCase(refreshVal)) {
                String pageName = intent.getStringExtra("pageName");
                if (StringUtil.emptyOrNull(H5Fragment.this.pageName) || !H5Fragment.this.pageName.equalsIgnoreCase(pageName)) {
                    return;
                }
                if (mWebView != null) {
                    mWebView.reload();
                }
                return;
            }

            // A non-empty userInfo is only stored in the global callback string, with no reload. A
            // missing or empty userInfo reloads the page instead.
            if ("update web view".equalsIgnoreCase(refreshVal)) {
                String userInfo = intent.getStringExtra("userInfo");
                if (!StringUtil.emptyOrNull(userInfo)) {
                    H5Global.h5WebViewCallbackString = userInfo;
                } else {
                    if (mWebView != null) {
                        mWebView.reload();
                    }
                }
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equalsIgnoreCase(refreshVal)) {
                if (mWebView != null) {
                    mWebView.getLoadJsHolder().callBackToH5("network_did_changed", H5Util.getNetworkInfo());//notify web
                }
            } else if (refreshVal.equals("APP_LOW_MEMORY_WARNING")) {
                // Frees memory only for a paused fragment, and only when its activity is the top
                // one. onResume later sees isWebViewDestroyed and rebuilds the WebView.
                if (!isVisible) {
                    if (H5Util.isTopActivity(currentActivity)) {
                        destroyWebView();
                    }
                    LogUtil.d("ZZ", "Fragment onReceived to process !");
                }
            }
        }
    };

    /**
     * Unregisters the receiver and the event bus, then clears and detaches the WebView.
     * unregisterReceiver throws when the receiver was never registered, and that exception is
     * caught and logged.
     */
    private void destroyWebView() {
        try {
            currentActivity.unregisterReceiver(broadcastReceiver);
            unRegisterEventBus();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Nulling mWebView makes the later lifecycle callbacks skip the WebView.
        // isWebViewDestroyed is set even when there was no WebView, so onResume will still build
        // one.
        if (mWebView != null) {
            mWebView.clear();
            mWebViewContainer.removeAllViews();
            mWebView = null;
        }
        isWebViewDestroyed = true;
        LogUtil.d("ZZ", "Fragment destroyWebView ");
    }

    private void adapterAgingAccessible() {
        // Runs only in the aging-accessible mode. It caps the title at 600 pixels on a single line
        // and enlarges the text to 30dip.
        if (!FoundationLibConfig.getBaseInfoProvider().getAgingAccessibleMode())
            return;
        mCenterTitle.setMaxWidth(600);
        mCenterTitle.setMaxLines(1);
        mCenterTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
    }

    private void finishActivity() {
        // getActivity is null once the fragment is detached, for example when the asynchronous
        // back callback arrives late.
        if (getActivity() != null)
            getActivity().finish();
    }

    /**
     * Delivered on the main thread. Only an event whose requestFocus is true moves focus to the
     * WebView, and a null event is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFocusEvent(FocusEvent event) {
        if (event == null)
            return;
        if (event.requestFocus) {
            if (mWebView != null) {
                mWebView.requestFocus();
            }
        }
    }

    private void hideNavbarAlways() {
        // Collapses the title bar and the floating back button to zero size instead of setting
        // them GONE. Later setVisibility calls, such as the VISIBLE in showLoadFailViewWithCode,
        // therefore cannot bring them back on screen.
        if (isHideNavbarAndBackAlways) {
            ViewGroup.LayoutParams layoutParams = mTitleView.getLayoutParams();
            layoutParams.height = 0;
            layoutParams.width = 0;
            mTitleView.setLayoutParams(layoutParams);

            ViewGroup.LayoutParams layoutParams2 = mLeftBtnForLoading.getLayoutParams();
            layoutParams2.height = 0;
            layoutParams2.width = 0;
            mLeftBtnForLoading.setLayoutParams(layoutParams2);
        }
    }

    /**
     * The order matters: the containers must be found before addWebView attaches the WebView to
     * mWebViewContainer, and the long-click listener at the end needs the mWebView that addWebView
     * assigns.
     */
    private void initLayoutView(LayoutInflater inflater) {
        contentV = inflater.inflate(R.layout.common_acitvity_h5container_layout_v2, null);
        mWebViewContainer = (LinearLayout) contentV.findViewById(R.id.h5_webview_container);
        videoLayout = (ViewGroup) contentV.findViewById(R.id.h5_video_layout);
        mainLayout = (ViewGroup) contentV.findViewById(R.id.h5_main_content);
        initTitleViews(inflater);
        addWebView();

        View rightOperBtn1 = contentV.findViewById(R.id.common_titleview_btn_right1);
        if (rightOperBtn1 != null)
            rightOperBtn1.setVisibility(View.INVISIBLE);

        View rightOperBtn2 = contentV.findViewById(R.id.common_titleview_btn_right2);
        if (rightOperBtn2 != null)
            rightOperBtn2.setVisibility(View.INVISIBLE);
        mLoadingLayout = (CtripLoadingLayout) contentV.findViewById(R.id.promotion_loading_content);
        // The error view's retry button reloads through refreshOnClickListener.
        mLoadingLayout.setRefreashClickListener(refreshOnClickListener);
        mLoadingLayout.setShowEmptyStateView(true);

        mTitleView = (ViewGroup) contentV.findViewById(R.id.h5container_titleview);
        addDebugTool();
        // A long press on an image with a non-empty source offers the save-image dialog. Every
        // path returns false, so the WebView's own long-press handling still runs.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                try {
                    WebView web = (WebView) view;
                    WebView.HitTestResult result = web.getHitTestResult();
                    if (null == result)
                        return false;
                    int type = result.getType();
                    if (type == WebView.HitTestResult.IMAGE_TYPE) {
                        String extra = result.getExtra();
                        LogUtil.d("kymjs-h5-click", "====" + extra);
                        if (!TextUtils.isEmpty(extra)) {
                            H5DialogUtil.showSaveImageDialog(extra, getChildFragmentManager(), getActivity());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
    }

    /**
     * The transparent title bar reuses the same view ids, so its left button and icon are looked
     * up inside mTransparentTitleView to get separate instances. Every back button gets the shared
     * clickListener.
     */
    private void initTitleViews(LayoutInflater inflater) {
        mLeftBtn = (ImageView) contentV.findViewById(R.id.common_titleview_btn_left);
        mLeftBtn.setOnClickListener(clickListener);
        mLeftIconfont = (IconFontView) contentV.findViewById(R.id.common_titleview_btn_left_iconfont);
        mLeftIconfont.setOnClickListener(clickListener);
        mRighT1Iconfont = (IconFontView) contentV.findViewById(R.id.common_titleview_btn_right2_iconfont);

        mBackArrowBtn = (IconFontView) contentV.findViewById(R.id.left_btn_back_arrow);
        mCenterTitle = (TextView) contentV.findViewById(R.id.common_titleview_text);//中间文字
        mH5TitleLine = contentV.findViewById(R.id.view_comm_h5_title_bottom_line);
        mH5TitleShadow = contentV.findViewById(R.id.view_comm_h5_title_bottom_shadow);

        mRightTextBtn2 = (TextView) contentV.findViewById(R.id.common_right_navbar_textview2);
        if (mRightTextBtn2 != null)
            mRightTextBtn2.setVisibility(View.INVISIBLE);
        mRightTextBtn1 = (TextView) contentV.findViewById(R.id.common_right_navbar_textview1);
        if (mRightTextBtn1 != null)
            mRightTextBtn1.setVisibility(View.INVISIBLE);

        // The status-bar placeholder stays hidden until the transparent style gives it the status
        // bar's height.
        transparentTitleFakeView = contentV.findViewById(R.id.h5container_transparent_titleview_paddingview);
        transparentTitleFakeView.setVisibility(View.GONE);
        mTransparentTitleView = (ViewGroup) contentV.findViewById(R.id.h5container_transparent_titleview);

        mTransparentLeftBtn = (ImageView) mTransparentTitleView.findViewById(R.id.common_titleview_btn_left);
        mTransparentLeftBtn.setOnClickListener(clickListener);
        mTransparentLeftIconfont = (IconFontView) mTransparentTitleView.findViewById(R.id.common_titleview_btn_left_iconfont);
        mTransparentLeftIconfont.setOnClickListener(clickListener);
        mLeftRoundelForTransparent = mTransparentTitleView.findViewById(R.id.left_roundel_for_transparent);

        mLayoutShadowBg = (ViewGroup) contentV.findViewById(R.id.layout_shadow_bg);
        mLeftBtnForLoading = (IconFontView) contentV.findViewById(R.id.left_btn_back_arrow_2);
        mLeftBtnForLoading.setOnClickListener(clickListener);
    }

    /**
     * 兼容旧h5根据url是否包含isHideNavbar来控制导航栏
     *
     * @param url
     */
    private boolean isNeedHideNaviBar(String url) {
        // Returns the current flag ORed with a case-insensitive substring test. For example, a URL
        // containing "isHideNavBar=YES" yields true, while "ishidenavbar=no" leaves the current
        // value unchanged. Null or empty URLs keep the current flag.
        boolean result = isHideNavBar;

        if (!TextUtils.isEmpty(url) && url.toLowerCase().contains("ishidenavbar=yes")) {
            result = true;
        }

        return result;
    }

    //是否需要展示导航栏右侧的分享浮标
    private boolean isNeedShare() {
        // Plain case-insensitive substring test on loadURL, so the marker is matched anywhere in
        // the URL. loadURL must be non-null here.
        boolean result = false;
        if (loadURL.toLowerCase().contains("sharelink=1")) {
            result = true;
        }
        return result;
    }

    /**
     * Takes a WebView from the preload pool. It runs both during the first inflate and from
     * onResume after a low-memory destroy. The full-screen listener is created only once, and on
     * entering or leaving full screen it invalidates and re-lays out the content 200 ms later on
     * the UI thread.
     */
    protected void addWebView() {
        mWebView = PreloadWebView.getInstance().acquireWebViewInternal(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (mWebViewContainer != null) {
            mWebViewContainer.addView(mWebView, params);
        }
        if (onFullScreenSetListener == null)
            onFullScreenSetListener = new OnFullScreenSetListener() {
                @Override
                public void onFullScreenExit() {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (contentV != null) {
                                contentV.postInvalidate();
                                contentV.requestLayout();
                            }
                        }
                    }, 200L);

                }

                @Override
                public void onFullScreenSet() {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (contentV != null) {
                                contentV.postInvalidate();
                                contentV.requestLayout();
                            }
                        }
                    }, 200L);
                }
            };
        CtripStatusBarUtil.addOnFullScreenSetListener(onFullScreenSetListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initLayoutView(inflater);
        return contentV;
    }

    private void loadPDFUrl(String targetUrl) {
        if (StringUtil.emptyOrNull(targetUrl) || !targetUrl.toLowerCase().startsWith("http"))
            return;
        Uri uri = Uri.parse(targetUrl);
        if (StringUtil.emptyOrNull(uri.getPath()) || !uri.getPath().endsWith(".pdf"))
            return;
        Map<String, String> tags = new HashMap<>();
        tags.put("url", targetUrl);
        UBTLogUtil.logMetric("hybrid_load_pdf", 1, tags);

        this.realPDFUrl = targetUrl;
        String pdfFileName = loadTitle;
        //使用传入的标题
        String path = uri.getPath();
        // The file name is the text after the last slash, and it is used only when no title came
        // from the arguments. An empty remainder, as in a path that ends with a slash, keeps the
        // empty title.
        int lastIndex = path.lastIndexOf("/");
        if (StringUtil.emptyOrNull(pdfFileName)) {
            if (lastIndex >= 0)
                path = path.substring(lastIndex + 1);
            if (!StringUtil.emptyOrNull(path))
                pdfFileName = path;
        }
        final String finalPdfFileName = pdfFileName;
        mCenterTitle.setText(pdfFileName);
        // Turns the second right-hand text button into a download button for this PDF.
        mRightTextBtn2.setVisibility(View.VISIBLE);
        mRightTextBtn2.setText("下载");
        mRightTextBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CheckDoubleClick.isFastDoubleClick()) return;
                // Downloads the original targetUrl, not the rewritten loadURL, into the app's
                // external documents directory under the chosen file name.
                final File baseDir = FileUtil.getExternalDir(Environment.DIRECTORY_DOCUMENTS);
                String path = baseDir.getAbsolutePath();
                HybridConfigV2.getHybridBusinessConfig().downloadFile(targetUrl, path, finalPdfFileName);
            }
        });

        // From here on, loadWebview loads the viewer URL. The original address stays available in
        // realPDFUrl.
        loadURL = H5PdfUtil.genPDFRequestUrl(targetUrl);
    }

    /**
     * Runs on every loadWebview. Unregistering first keeps repeated calls from registering the
     * receiver twice, and the exception for a receiver that was never registered is swallowed.
     */
    private void registerActionReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("update web view");
        intentFilter.addAction("TAG_UPDATE_NATIVE_PAGE");
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction("APP_LOW_MEMORY_WARNING");

        try {
            getActivity().unregisterReceiver(broadcastReceiver);
            LogUtil.d("ZZ", "unregisterReceiver broadcastReceiver ");
        } catch (Exception ignored) {
        }

        try {
            getActivity().registerReceiver(broadcastReceiver, intentFilter);
            LogUtil.d("ZZ", "registerReceiver broadcastReceiver ");
        } catch (Exception ignored) {
        }
    }

    private void registerEventBus() {
        CtripEventBus.register(this);
    }

    private void unRegisterEventBus() {
        CtripEventBus.unregister(this);
    }

    /**
     * Once true, updateStyleBar returns at once, so the style is applied at most once.
     * setPreRendering sets it after applying the style early.
     */
    protected boolean isPreStyleSet = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();

        if (bundle != null) {
            loadURL = bundle.getString("load url");
            originalUrlisCtripUrl = StringUtil.isCtripURL(loadURL);
            H5Global.setGlobalVisiableHybridViewURL(loadURL);// before *onSubClassModifyUrl()*,record the original loadurl;

            if (loadURL != null && loadURL.toLowerCase().startsWith("javascript")) {
                HashMap<String, String> tags = new HashMap<>();
                tags.put("loadURL", loadURL);
                UBTLogUtil.logMetric("o_h5_xss_hack", 1, tags);
                getActivity().finish();
                return;
            }

            stringDataToloadURL = bundle.getString("STRING_DATA_TO_LOAD");
            htmlStringData = bundle.getString("HTML_DATA_TO_LOAD");
            // Loading starts from the bundle value. A "showloading=1" in the URL, in any case,
            // forces it on but never turns it off.
            showLoading = bundle.getBoolean("show_loading", showLoading);
            // 如果loadurl包含showloading=1则此次默认展示loading
            if (loadURL != null && loadURL.toLowerCase().contains("showloading=1")) {
                showLoading = true;
            }
            loadingTipMessage = bundle.getString("LOADING_TIPS");
            LogUtil.d("load url =" + loadURL);

            // Subclasses may override this to rewrite loadURL. The default keeps the old value in
            // originalLoadURL and adds a source flag.
            onSubClassModifyUrl();

            String pageName = bundle.getString("page name");
            pageName = TextUtils.isEmpty(pageName) ? "" : pageName;
            setPageName(pageName);

            loadTitle = bundle.getString("url title");
            // isNeedHideNaviBar starts from the current flag, which holds the config default from
            // onCreate. If that default is true, it stays true even when the bundle explicitly
            // passes false.
            isHideNavBar = bundle.getBoolean("hide nav bar flag", isHideNavBar) || isNeedHideNaviBar(loadURL); //loadurl是否携带ishidenavbar=yes

            isHideNavbarAndBackAlways = bundle.getBoolean("hide_navbar_and_back_always", false);

            setNavBarStyle = bundle.getBoolean("navbar_style", true);

            HashMap<String, String> params = new HashMap<>();
            params.put("loadURL", loadURL);
            // The proxy tag is added to the creation metric only when the proxy client would proxy
            // this URL's resources.
            if (HttpServiceProxyClient.getInstance().needProxyWebViewResourceRequest(loadURL)) {
                params.put("useProxyMode", "true");
            }
            PackageLogUtil.logH5MetricsForURL(loadURL, "o_hy_create_view", 1, params);
        }

        // Render watching is switched off for activities annotated UIWatchIgnore and for URLs
        // carrying disableAutoCheckRender=1.
        if (disableAutoCheckRender()) {
            CTUIWatch.getInstance().enableWatch(getActivity(), false);
        }

        if (isHideNavBar) {
            mTitleView.setVisibility(View.GONE);
            mLeftBtnForLoading.setVisibility(View.VISIBLE);
        } else {
            mTitleView.setVisibility(View.VISIBLE);
            mLeftBtnForLoading.setVisibility(View.GONE);
        }

        if (!StringUtil.emptyOrNull(loadTitle))
            mCenterTitle.setText(loadTitle);
        if (showLoading) {
            showLoadingView();
        }

        // Data-only pages have an empty URL and stop here, so for them the PDF handling, the
        // forced nav-bar hiding and the accessible title sizing are all skipped.
        if (TextUtils.isEmpty(loadURL)) {
            return;
        }

        loadPDFUrl(loadURL);
        hideNavbarAlways();
        adapterAgingAccessible();
    }

    /**
     * Posted on the event bus to ask the WebView for focus. onFocusEvent reads the package-private
     * field.
     */
    public static class FocusEvent {
        boolean requestFocus;

        public FocusEvent(boolean requestFocus) {
            this.requestFocus = requestFocus;
        }
    }

    protected void setShowLoading(boolean showLoad) {
        showLoading = showLoad;
    }

    public String getRealPDFUrl() {
        return realPDFUrl;
    }

    /**
     * Falls back to the blue style, and remembers it, when no style has been applied yet.
     */
    public H5TitleBarEnum getH5TitleBarEnum() {
        if (mH5TitleBarEnum == null) {
            mH5TitleBarEnum = H5TitleBarEnum.BLUE_TITLE_BAR;
        }
        return mH5TitleBarEnum;
    }

    /**
     * Matches style against the enum names, ignoring case. Any value that matches none of them,
     * null included, falls through to the blue style. Each branch sets the title background, the
     * icon and text colours, the bottom line and shadow, and the status bar appearance together,
     * so a partial style never shows.
     */
    public void setNavBarStyle(String style, boolean shouldReissue) {
        if (StringUtil.equalsIgnoreCase(H5TitleBarEnum.WHITE_TITLE_BAR.getName(), style)) {
            mH5TitleBarEnum = H5TitleBarEnum.WHITE_TITLE_BAR;
            mTitleView.setBackgroundColor(mH5TitleBarEnum.getBackgroundColor());
            mBackArrowBtn.setTextColor(mH5TitleBarEnum.getIconColor());
            mLeftIconfont.setTextColor(mH5TitleBarEnum.getIconColor());
            mLeftBtn.setImageResource(R.drawable.common_btn_black_back);
            mCenterTitle.setTextColor(mH5TitleBarEnum.getTitleColor());
            mH5TitleLine.setBackgroundColor(mH5TitleBarEnum.getLineColor());
            mH5TitleLine.setVisibility(View.VISIBLE);
            mH5TitleShadow.setVisibility(View.GONE);
            CtripStatusBarUtil.setStatusBarForWhiteTitleBar(getActivity());
        } else if (StringUtil.equalsIgnoreCase(H5TitleBarEnum.GRAY_TITLE_BAR.getName(), style)) {
            mH5TitleBarEnum = H5TitleBarEnum.GRAY_TITLE_BAR;
            mTitleView.setBackgroundColor(mH5TitleBarEnum.getBackgroundColor());
            mBackArrowBtn.setTextColor(mH5TitleBarEnum.getIconColor());
            mLeftIconfont.setTextColor(mH5TitleBarEnum.getIconColor());
            mLeftBtn.setImageResource(R.drawable.common_btn_black_back);
            mCenterTitle.setTextColor(mH5TitleBarEnum.getTitleColor());
            mH5TitleLine.setVisibility(View.VISIBLE);
            mH5TitleLine.setBackgroundColor(mH5TitleBarEnum.getLineColor());
            mH5TitleShadow.setVisibility(View.VISIBLE);
            CtripStatusBarUtil.setStatusBarForH5GrayThemeTitleBar(getActivity());
        } else if (StringUtil.equalsIgnoreCase(H5TitleBarEnum.TRANSPARENT_TITLE_BAR.getName(), style)) {
            // The transparent style swaps the regular title bar for the overlay title bar. A
            // placeholder the height of the status bar is also shown, so page content starts below
            // the status bar of the now transparent window.
            mTitleView.setVisibility(View.GONE);
            mTransparentTitleView.setVisibility(View.VISIBLE);
            mH5TitleBarEnum = H5TitleBarEnum.TRANSPARENT_TITLE_BAR;
            mTransparentTitleView.setBackgroundColor(mH5TitleBarEnum.getBackgroundColor());
            mTransparentLeftIconfont.setTextColor(mH5TitleBarEnum.getIconColor());
            if (showRoundelForTransparent) {
                if (mLeftRoundelForTransparent != null)
                    mLeftRoundelForTransparent.setVisibility(View.VISIBLE);
            }
            //占位view高度设为状态栏高度
            if (transparentTitleFakeView != null) {
                ViewGroup.LayoutParams layoutParams = transparentTitleFakeView.getLayoutParams();
                layoutParams.height = CtripStatusBarUtil.getStatusBarHeight(getActivity());

                transparentTitleFakeView.setLayoutParams(layoutParams);
                transparentTitleFakeView.setVisibility(View.VISIBLE);
            }
            CtripStatusBarUtil.setTransparentForWindow(getActivity());
        } else if (StringUtil.equalsIgnoreCase(H5TitleBarEnum.TRANSPARENT_STATUS_BAR.getName(), style)) {
            // Only hides the regular title bar and makes the window transparent. mH5TitleBarEnum
            // keeps its earlier value, including null.
            mTitleView.setVisibility(View.GONE);
            CtripStatusBarUtil.setTransparentForWindow(getActivity());
        } else {
            mH5TitleBarEnum = H5TitleBarEnum.BLUE_TITLE_BAR;
            mTitleView.setBackgroundColor(mH5TitleBarEnum.getBackgroundColor());
            mBackArrowBtn.setTextColor(mH5TitleBarEnum.getIconColor());
            mLeftIconfont.setTextColor(mH5TitleBarEnum.getIconColor());
            mLeftBtn.setImageResource(R.drawable.common_btn_white_back);
            mCenterTitle.setTextColor(mH5TitleBarEnum.getTitleColor());
            mH5TitleLine.setVisibility(View.GONE);
            mH5TitleShadow.setVisibility(View.GONE);
            CtripStatusBarUtil.setStatusBarForBlueTitleBar(getActivity());
        }
        // The share icon takes its colour from the current style. Its click shares the title text
        // shown at that moment together with loadURL.
        if (isNeedShare()) {
            mRighT1Iconfont.setCode("\ue020");
            mRighT1Iconfont.setTextColor(mH5TitleBarEnum.getIconColor());
            mRighT1Iconfont.setVisibility(View.VISIBLE);
            mRighT1Iconfont.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HybridConfigV2.getHybridBusinessConfig().commonShare(getActivity(), mCenterTitle.getText().toString(), "", getLoadURL(), "");
                }
            });
        }
    }

    /****
     * 子类修改loadUrl 入口类加入参数
     */
    protected void onSubClassModifyUrl() {
        originalLoadURL = loadURL;
        loadURL = CtripURLUtil.addFromFlagForURL(loadURL);
    }

    /***
     * loadurl时包名检查
     *
     * @param url
     */
    @Override
    public int loadUrlWithResult(String url, HashMap<String, String> extraHeaders) {
        // Returns 0 when the URL was handed to the WebView, 1 when there is no WebView, and 2 when
        // the WebView is disabled.
        if (mWebView != null && mWebView.isEnabled()) {
            mWebView.loadUrlWithPackageCheck(url, extraHeaders);
            return 0;
        } else if (mWebView == null) {
            return 1;
        } else if (!mWebView.isEnabled()) {
            return 2;
        } else {
            return 3;
        }
    }

    public void loadURLWithCustomHeaderIfCan(String url) {
        // Empty URLs are ignored. The load goes through the same package check as the initial
        // load, with no extra headers.
        if (StringUtil.emptyOrNull(url))
            return;

        if (mWebView != null) {
            mWebView.loadUrlWithPackageCheck(url, null);
        }
    }

    @Override
    public void showLoadFailViewWithCode(int errorCode) {
        // A fail-view listener from the business config takes over the whole failure handling and
        // returns early. The local error view and h5WebViewClientListener are then skipped, and
        // only the metric above has been logged.
        PackageLogUtil.logH5MetricsForURL(loadURL, "o_h5_show_error_view", errorCode, null);
        if (HybridConfigV2.getHybridBusinessConfig().getH5FragmentChromeClientListener() != null) {
            HybridConfigV2.getHybridBusinessConfig().getH5FragmentChromeClientListener().showLoadFailViewWithCode(errorCode);
            return;
        }

        ResponseModel model = new ResponseModel();
        String tip = "";
        if (!TextUtils.isEmpty(HybridConfigV2.getHybridViewConfig().getLoadingFailedText())) {
            tip = HybridConfigV2.getHybridViewConfig().getLoadingFailedText();
        } else {
            tip = "加载失败，请稍后再试";
        }
        // The message is the configured or default tip followed by the formatted code in
        // parentheses. For example, a tip "T" and a formatted code "C" give "T(C)".
        model.setErrorInfo(tip + "(" + PackageLogUtil.formatNetworkErrorCode(errorCode) + ")");
        mCenterTitle.setText("加载失败");
        model.setErrorCode(90002);
        if (mLoadingLayout != null) {
            // The title bar is forced visible with the error even when the nav bar was hidden, so
            // the error view always sits under a title bar.
            mTitleView.setVisibility(View.VISIBLE);
            mLoadingLayout.showErrorInfo(model, false);
        }

        if (h5WebViewClientListener != null) {
            h5WebViewClientListener.showLoadFailViewWithCode(errorCode);
        }
    }

    public void showLoadingView(String tips) {
        // Empty tips fall back to the default loading view. Custom tips skip the trace log and do
        // not touch loadingTipMessage.
        if (TextUtils.isEmpty(tips)) {
            showLoadingView();
        } else {
            if (mLoadingLayout != null) {
                mLoadingLayout.hideError();
                mLoadingLayout.setTipsDescript(tips);
                mLoadingLayout.showLoading();
            }
        }
    }

    @Override
    public void showLoadingView() {
        LogUtil.e("show loading view invoked........");
        HashMap<String, String> tags = new HashMap<>();
        tags.put("pageCode", "");
        UBTLogUtil.logDevTrace("dev_loadingview_show", tags);
        if (mLoadingLayout != null) {
            mLoadingLayout.hideError();
            mLoadingLayout.showLoading();
            // With no one-shot message, the URL is shown only while debug logging is enabled.
            // Otherwise the tip is shown once and then reset, so the next loading view uses the
            // default text.
            if (StringUtil.emptyOrNull(loadingTipMessage)) {
                //仅在调试日志开启时展示URL
                if (LogUtil.xlgEnabled())
                    mLoadingLayout.setTipsDescript("测试【不是Bug】,URL:" + loadURL);
            } else {
                //加载loading页面时候需要展示的loading文案
                mLoadingLayout.setTipsDescript(loadingTipMessage);
                loadingTipMessage = "";
            }
        }
    }

    @Override
    public void hideLoadingView() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            // Orientation is applied only when the URL contains "orientation=" and the activity is
            // still alive. A URL asking for landscape allows sensor rotation, and any other value
            // locks portrait.
            if (loadURL != null && loadURL.contains("orientation=")) {
                if (H5V2UrlUtil.needScreenLandscape(loadURL)) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                } else {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        }
        LogUtil.e("hide loading view invoked........");
        if (mLoadingLayout != null) {
            mLoadingLayout.hideLoading();
        }
        // The floating back button is only for the loading phase, so it is hidden whenever loading
        // ends, whatever the nav-bar setting.
        mLeftBtnForLoading.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        // Pausing is also a chance to collect the page's load timing, if it has not been sent yet.
        // The JavaScript disappear event is sent after isVisible is cleared.
        invokePerforManceTrace();
        if (mWebView != null && Build.VERSION.SDK_INT > 10) {
            mWebView.onPause();
        }
        isVisible = false;
        H5JsInvoke.eventWebviewDidDisappear(mWebView, pageName);
        super.onPause();
    }

    @Override
    public void onResume() {
        if (mWebView != null) {
            invokePerforManceTrace();
            if (isVisible) {
                loadWebview();
            }
            if (Build.VERSION.SDK_INT > 10) {
                mWebView.onResume();
            }
        } else if (isWebViewDestroyed) {
            addWebView();
            showLoadingView();
            loadWebview();
            isWebViewDestroyed = false;
        }
        isVisible = true;
        super.onResume();
    }

    public void setIsJumpToQrScanFragment(boolean flag) {
        isJumpToQrScanFragment = flag;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mWebView != null && mWebView.isBridgeSupport) {
            H5JsInvoke.eventWebviewDidAppear(mWebView, pageName);
            H5JsInvoke.eventWebViewOnReceiveData(mWebView, pageName);
        }
        CtripEventBus.register(this);
        LogUtil.e("-------fragment onStart");
    }

    @Override
    public void onStop() {
        super.onStop();

        if (null != webViewClient) {
            webViewClient.onStop();
        }
        CtripEventBus.unregister(this);
    }

    /**
     * Created in initWebView. onPageFinishedForSubClass reads the network error code from it, and
     * uses 0 while it is null.
     */
    ImplH5WebViewEventListener implH5WebViewEventListener = null;

    /****
     * webview 初始化
     */
    protected void initWebView() {
        implH5WebViewEventListener = new ImplH5WebViewEventListener(getActivity(), this, mWebView);
        mWebView.init(this, loadURL, implH5WebViewEventListener);
        WebviewWatchExecutor.getInstance().addJsInterface(getActivity(), mWebView);
        webViewClient = new ImplH5ChromeClient(mainLayout, videoLayout, null, mWebView, getActivity(), this);
        webViewClient.setOnToggledFullscreen(new ImplToggledFullscreenCallback(getActivity()));

        mWebView.setWebChromeClient(webViewClient);
        mWebView.requestFocusFromTouch();

        mDialogFragmentEventHandler = mWebView.getDialogFragmentEventHandler();
        permissionListener = new ImplPermissionListener(this, mWebView);
    }

    /**
     * Lets a caller that has already prepared the WebView skip initWebView. The receiver, event
     * bus and load steps still run.
     */
    private boolean disableInitWebview = false;

    /**
     * Loads exactly one source, in priority order: plain text, then HTML, then URL. For example,
     * when both data strings are set, only the text is shown. Plain text also gets a larger
     * default font size of 32.
     */
    protected void loadWebview() {
        if (!disableInitWebview)
            initWebView();
        registerActionReceiver();
        registerEventBus();
        if (mWebView != null) {
            if (!StringUtil.emptyOrNull(stringDataToloadURL)) {
                mWebView.getSettings().setDefaultFontSize(32);
                mWebView.loadData(stringDataToloadURL, "text/plain; charset=UTF-8", null);
            } else if (!StringUtil.emptyOrNull(htmlStringData)) {
                mWebView.loadData(htmlStringData, "text/html; charset=UTF-8", null);
            } else {
                mWebView.loadUrlWithPackageCheck(loadURL, null);
            }
        }

    }

    protected void setHideNavBar(boolean isHideNavBar) {
        this.isHideNavBar = isHideNavBar;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isHideNavBar = HybridConfigV2.getHybridBusinessConfig().defaultHideNavBar();
        currentActivity = getActivity();
        mFragment = this;
        if (H5MemMonitorState.getState() == H5MemMonitorState.NEED || H5MemMonitorState.getState() == H5MemMonitorState.STOPED) {
            LogUtil.d("ZZ", " startMemoryProcess ");
            H5MemoryMonitor.startMemoryProcess();
        }
        HybridConfigV2.getHybridBusinessConfig().checkToSetCookie();
    }

    /**
     * Extra callback, notified after PermissionsDispatcher has handled the same result.
     */
    public interface PermissionResultListener {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    public PermissionListener permissionListener = null;
    private PermissionResultListener permissionResultListener = null;

    /**
     * Runs the performance script. The trace counts as sent only when the result contains
     * "onload", so calls made before the page has loaded, from pause, resume or back, keep
     * retrying until the timing is available.
     */
    void invokePerforManceTrace() {
        if (hasSendPerforTrace) {
            return;
        }

        if (mWebView != null) {
            mWebView.evaluateJavascript(H5JsInvoke.JS_PERF, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String performanceString) {
                    if (!TextUtils.isEmpty(performanceString) && performanceString.contains("onload")) {
                        LogUtil.e("hybrid cqpoint:" + performanceString);
                        hasSendPerforTrace = true;
                        H5PerforManager.instance().addEndMap(performanceString);
                    }
                }
            });
        }
    }

    boolean hasSendPerforTrace = false;

    public H5WebViewClientListener getH5WebViewClientListener() {
        return h5WebViewClientListener;
    }

    public H5FragmentWebChromeClientListener getH5FragmentWebChromeClientListener() {
        return h5FragmentWebChromeClientListener;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionsDispatcher.onRequestPermissionsResult(requestCode, permissions, grantResults, permissionListener);
        if (permissionResultListener != null) {
            permissionResultListener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void setPermissionResultListener(PermissionResultListener listener) {
        this.permissionResultListener = listener;
    }

    /**
     * Forwards file-chooser results to the chrome client. Results that arrive before initWebView
     * are dropped.
     */
    public void handleFileChooser(int requestCode, int resultCode, Intent data) {
        if (null != webViewClient) {
            webViewClient.handleFileChooser(requestCode, resultCode, data);
        }
    }

    public void setDisableInitWebview(boolean disableInitWebview) {
        this.disableInitWebview = disableInitWebview;
    }

    public void setH5FragmentWebChromeClientListener(H5FragmentWebChromeClientListener h5FragmentWebChromeClientListener) {
        this.h5FragmentWebChromeClientListener = h5FragmentWebChromeClientListener;
    }

    /**
     * Registers the fragment with the page manager under this name. onDestroy removes it, and the
     * manager's page count decides when the memory monitor stops.
     */
    public void setPageName(String pageName) {
        this.pageName = pageName;
        H5PageManager.pushH5PageToList(pageName, this);
    }

    public void setH5WebViewClientListener(H5WebViewClientListener h5WebViewClientListener) {
        this.h5WebViewClientListener = h5WebViewClientListener;
    }

    public String getLastLoadurl() {
        return mWebView == null ? "" : mWebView.lastLoadUrl;
    }

    public boolean isOriginalUrlisCtripUrl() {
        return originalUrlisCtripUrl;
    }

    /**
     * Reads the "bakurl" query parameter, ignoring case, and Base64-decodes it. For example,
     * "YWJj" gives "abc". Input that is not valid Base64 throws IllegalArgumentException, which
     * reload catches.
     */
    public String getBakUrl() {
        String bakurl = H5V2UrlUtil.getQueryIgnoreCase("bakurl", loadURL);
        if (TextUtils.isEmpty(bakurl)) {
            return "";
        }
        return new String(Base64.decode(bakurl, Base64.NO_WRAP));
    }

    //url携带bakurl时打开备用地址并关闭当前页面
    protected void reload() {
        try {
            String bakurl = getBakUrl();
            if (!TextUtils.isEmpty(bakurl)) {
                Context context = getContext();
                HybridConfigV2.getHybridUrlConfig().openUrl(context, bakurl, "");
                ((Activity) context).finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe
    public void onEvent(UnreadMsgEvent event) {
        LogUtil.d(TAG, "UnreadMsgEvent");
        H5JsInvoke.messageBoxMsgChange(mWebView, event);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mWebView != null && mWebView.getCalendarEventListener() != null) {
            mWebView.getCalendarEventListener().onActivityDestroyed();
        }

        if (onFullScreenSetListener != null) {
            CtripStatusBarUtil.removeOnFullScreenSetListener(onFullScreenSetListener);
        }

        H5PageManager.popH5PageFromList(this);
        if (H5PageManager.getPageListSize() == 0) {
            H5MemoryMonitor.stopMemoryProcess();
        }

        destroyWebView();

    }

    @Override
    public void onConfigurationChanged(@NotNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Both orientations cap the title at half the screen width as measured now. For example, a
        // width of 1080 pixels gives 540.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mCenterTitle.setMaxWidth(DeviceUtil.getScreenWidth() / 2);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mCenterTitle.setMaxWidth(DeviceUtil.getScreenWidth() / 2);
        }
    }

    public void onPageFinishedForSubClass(WebView view, String url) {
        // On a failed load the WebView and its container are hidden behind the error view, using
        // the error code from the event listener. On success both are made visible again, and the
        // listener is told in either case.
        if (mWebView.isWebPageLoadFailed) {
            int code = implH5WebViewEventListener != null ? implH5WebViewEventListener.getNetErrorCode() : 0;
            showLoadFailViewWithCode(code);
            view.setVisibility(View.GONE);
            mWebViewContainer.setVisibility(View.GONE);
            mCenterTitle.setText("加载失败");
            mTitleView.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.VISIBLE);
            mWebViewContainer.setVisibility(View.VISIBLE);
        }
        //页面加载完成，通知监听者
        if (h5WebViewClientListener != null)
            h5WebViewClientListener.onWebViewPageFinished();
    }

    /**
     * Returns false only when the host activity shows dialog fragments or the fragment manager has
     * back-stack entries, so the caller handles back itself. In every other case it returns true,
     * and the real navigation happens later in the JavaScript callback, or at once when the error
     * view is showing.
     */
    public boolean onKeyBack() {
        invokePerforManceTrace();
        H5JsInvoke.sendBackEvent(mWebView);
        // If the chrome client consumes the back press, the bridge callback and all later steps
        // are skipped.
        if (webViewClient.onBackPressed()) {
            return true;
        }
        // Reopens the scanner only once after a jump from it, because the flag is cleared right
        // away.
        if (isJumpToQrScanFragment) {
            Bus.callData(getActivity(), "qrcode/scanQRCode");
            isJumpToQrScanFragment = false;
        }

        //有dialog弹窗/activity打开了H5
        if (getActivity() instanceof CtripBaseActivity) {
            if (((CtripBaseActivity) getActivity()).getDialogFragmentTags().size() > 0 ||
                    getFragmentManager().getBackStackEntryCount() != 0) {

                H5Util.wakeupHomeIfNeed(getContext());
                return false;
            }
        }

        //通过jsbridge通知H5返回事件
        final JSONObject tag = new JSONObject();
        try {
            tag.put("tagname", "back");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The bridge callback script carries {"tagname":"back"}, so the page can intercept the
        // back action.
        String jsStr = H5JsManager.getBridgeCallbackJSString(tag);

        if (mWebView != null) {
            mWebView.getLoadJsHolder().asyncExcuteJS(jsStr, new JavaScriptExecuteResultListener() {
                @Override
                public void onResult(String result) { //false表示系统侧需要自行处理
                    // Only a result equal to "true", ignoring case, means the page has handled
                    // back itself. Null or any other text lets the native side go back in history,
                    // or close the activity when there is no history.
                    if (!Boolean.parseBoolean(result)) {
                        if (mWebView != null && mWebView.canGoBack()) {
                            mWebView.goBack();
                        } else {
                            try {
                                H5Util.wakeupHomeIfNeed(H5Fragment.this.getContext());
                                finishActivity();// 关闭H5
                            } catch (Exception e) {
                                LogUtil.d("H5 nullpoint");
                            }
                        }
                    }
                }
            });
        }

        // When the error view is showing, the activity closes at once without waiting for the
        // page's answer.
        if (mLoadingLayout.getErrorViewVisible()) {//错误页展示时直接关闭
            H5Util.wakeupHomeIfNeed(getContext());
            finishActivity();
        }
        return true;
    }

    public void doUIWatchCheck() {
        // Runs only while the UI watch is open and not disabled for this page. The watcher script
        // is wrapped in a self-invoking function with start and end console markers, and gets the
        // options JSON, or an empty string when there are no options.
        if (!CTUIWatch.getInstance().isWatchOpen() || disableAutoCheckRender()) {
            return;
        }
        JSONObject jsonObject = CTUIWatch.getInstance().getH5Options(getActivity());
        String options = jsonObject == null ? "" : jsonObject.toString();
        mWebView.evaluateJavascript("javascript:(function() {console.log(\"start\");"
                        + WebviewWatchExecutor.getInstance().getInjectScript(options)
                        + "console.log(\"end\");" +
                        "})()",
                new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        LogUtil.e("hybrid cqpoint 223:" + s);
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each request code goes to a different listener. The page always gets a callback: the
        // returned URI when the result is OK and carries data, and null otherwise.
        if (requestCode == 65281) {
            if (mWebView != null && mWebView.getBusinessEventListener() != null) {
                if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                    mWebView.getBusinessEventListener().callbackAddressToHybrid(data.getData());
                } else {
                    mWebView.getBusinessEventListener().callbackAddressToHybrid(null);
                }
            }
        } else if (requestCode == 65282) {
            if (mWebView != null && mWebView.getHyToolEventListener() != null) {
                if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                    mWebView.getHyToolEventListener().callbackAddressToHybrid(data.getData());
                } else {
                    mWebView.getHyToolEventListener().callbackAddressToHybrid(null);
                }
            }
        }
    }

    public void removeFullScreenSetListener() {
        CtripStatusBarUtil.removeOnFullScreenSetListener(onFullScreenSetListener);
    }

    /**
     * Only detaches the views. mWebView keeps its reference and is not cleared.
     */
    public void removeWebView() {
        if (null != mWebViewContainer) {
            mWebViewContainer.removeAllViews();
        }
    }

    /**
     * Applies the URL-based style right away and then locks it, so the later updateStyleBar call
     * does nothing. Both methods synchronize on the fragment.
     */
    public synchronized void setPreRendering(boolean preGenerateWebview) {
        updateStyleBar();
        isPreStyleSet = true;
    }

    /**
     * URL markers are checked in order: blue, gray, transparent, then transparent status bar. The
     * default is white. For example, a URL with both "navbarstyle=gray" and
     * "statusbarstyle=transparent" gets gray. When navbar_style is false in the arguments no style
     * is applied, but the flag is still locked.
     */
    protected synchronized void updateStyleBar() {
        if (isPreStyleSet) {
            return;
        }
        String style = "white";
        if (loadURL.toLowerCase().contains("navbarstyle=blue")) {
            style = "blue";
        } else if (loadURL.toLowerCase().contains("navbarstyle=gray")) {
            style = "gray";
        } else if (loadURL.toLowerCase().contains("navbarstyle=transparent")) {
            style = "transparent";
            if (loadURL.toLowerCase().contains("showroundelfortransparent=true")) {
                showRoundelForTransparent = true;
            }
        } else if (loadURL.toLowerCase().contains("statusbarstyle=transparent")) {
            style = "transparent_status_bar";
        }
        if (setNavBarStyle) {
            setNavBarStyle(style, false);
        }
        isPreStyleSet = true;
    }

    public void checkPermissions(int requestCode, String[] permissions) {
        // Permission results come back through onRequestPermissionsResult, together with
        // permissionListener.
        PermissionsDispatcher.checkPermissionsByFragment(mFragment, requestCode, permissionListener, permissions);
    }

    /**
     * Placeholder above the transparent title bar. It stays hidden until the transparent style
     * gives it the status bar's height.
     */
    private View transparentTitleFakeView;

    /**
     * The white style honours only the line flag. The gray style honours the line, the shadow and
     * the shadow background colour. Every other style ignores all three arguments.
     */
    public void setNavBarLineAndShadow(boolean showLine, boolean showShadow, int color) {

        if (mH5TitleBarEnum == H5TitleBarEnum.WHITE_TITLE_BAR)
            mH5TitleLine.setVisibility(showLine ? View.VISIBLE : View.GONE);
        if (mH5TitleBarEnum == H5TitleBarEnum.GRAY_TITLE_BAR) {
            mH5TitleLine.setVisibility(showLine ? View.VISIBLE : View.GONE);

            mH5TitleShadow.setVisibility(showShadow ? View.VISIBLE : View.GONE);
            mLayoutShadowBg.setBackgroundColor(color);
        }

    }

    public boolean disableAutoCheckRender() {
        // An activity annotated UIWatchIgnore disables the check. Otherwise loadURL must contain
        // "disableAutoCheckRender=1", matched case-sensitively, unlike the other URL markers.
        if (getActivity() != null && getActivity().getClass().isAnnotationPresent(UIWatchIgnore.class)) {
            return true;
        }
        return loadURL != null && loadURL.contains("disableAutoCheckRender=1");
    }

    public IconFontView getmLeftBtnForLoading() {
        return mLeftBtnForLoading;
    }

    public String getLoadURL() {
        return loadURL;
    }
}
