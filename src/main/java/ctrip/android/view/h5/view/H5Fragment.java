/*
 * Hosts one hybrid page in a fragment. onCreateView builds the title bars, the loading layout and
 * an H5WebView wrapped in a HistoryPullLayout; onActivityCreated reads the URL and flags from the
 * arguments and picks a title style; the first onResume calls loadWebview, which wires the view's
 * callbacks through initWebView and loads plain text, inline HTML or the URL. Page events come
 * back through the anonymous clients in initWebView and drive the loading view, the error view and
 * the title. After initWebView, the web view's listener objects are cached in fields, and the back
 * key, permission results and activity results reach those listeners. A broadcast receiver and the
 * event bus are registered on load and released in destroyWebView or onStop; a low-memory
 * broadcast can drop a hidden web view, and onResume then rebuilds it.
 */
package ctrip.android.view.h5.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ctrip.apm.uiwatch.CTUIWatch;
import com.ctrip.apm.uiwatch.UIWatchIgnore;
import com.ctrip.apm.uiwatch.WatchEntry;
import com.ctrip.apm.uiwatch.WebviewWatchExecutor;

import ctrip.android.basebusiness.OnFullScreenSetListener;
import ctrip.android.basebusiness.activity.ActivityStack;
import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.env.Env;
import ctrip.android.basebusiness.eventbus.CtripEventBus;
import ctrip.android.basebusiness.iconfont.IconFontView;
import ctrip.android.basebusiness.permission.PermissionListener;
import ctrip.android.basebusiness.permission.PermissionsDispatcher;
import ctrip.android.basebusiness.sotp.models.ResponseModel;
import ctrip.android.basebusiness.ui.ActionSheet;
import ctrip.android.basebusiness.utils.CtripStatusBarUtil;
import ctrip.android.basecupui.dialog.CtripUIDialog;
import ctrip.android.basecupui.dialog.CtripUIDialogConfig;
import ctrip.android.basecupui.dialog.IBaseDialogInterface;
import ctrip.android.bus.Bus;
import ctrip.android.pkg.util.PackageLogUtil;
import ctrip.android.pkg.util.PackageUtil;
import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.android.view.h5.HybridConfig;
import ctrip.android.view.h5.R;
import ctrip.android.view.h5.interfaces.H5BusinessEventListener;
import ctrip.android.view.h5.interfaces.H5CalendarEventListener;
import ctrip.android.view.h5.interfaces.H5HyAppEventListener;
import ctrip.android.view.h5.interfaces.H5HyBusinessEventListener;
import ctrip.android.view.h5.interfaces.H5HyGeoLocationEventListener;
import ctrip.android.view.h5.interfaces.H5HyToolEventListener;
import ctrip.android.view.h5.interfaces.H5LocateEventListener;
import ctrip.android.view.h5.interfaces.H5NavEventListener;
import ctrip.android.view.h5.interfaces.H5UtilEventListener;
import ctrip.android.view.h5.plugin.H5PageManager;
import ctrip.android.view.h5.url.H5URL;
import ctrip.common.util.CheckDoubleClick;
import ctrip.android.view.h5.util.H5Global;
import ctrip.android.view.h5.util.H5JumpSchemaUtils;
import ctrip.android.view.h5.util.H5MemMonitorState;
import ctrip.android.view.h5.util.H5MemoryMonitor;
import ctrip.android.view.h5.util.H5Util;
import ctrip.android.view.h5.view.history.HistoryPullLayout;
import ctrip.android.view.h5v2.HybridConfigV2;
import ctrip.android.view.h5v2.interfaces.IH5OperInterface;
import ctrip.android.view.h5v2.view.interfaces.ILoadingViewInterface;
import ctrip.android.view.loading.CtripLoadingLayout;
import ctrip.base.component.dialog.CtripHandleDialogFragmentEventBase;
import ctrip.business.ThreadStateEnum;
import ctrip.business.ThreadStateManager;
import ctrip.business.messagecenter.UnreadMsgEvent;
import ctrip.business.messagecenter.UnreadType;
import ctrip.business.proxy.HttpServiceProxyClient;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.FoundationLibConfig;
import ctrip.foundation.sp.SharedPreferenceUtil;
import ctrip.foundation.storage.CTKVStorage;
import ctrip.foundation.util.CtripURLUtil;
import ctrip.foundation.util.DateUtil;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.FileUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.NetworkStateUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the dialog-tag handler and the loading-view host for its web view. Most of its interface
 * methods either work on the title bar and the loading layout, or forward to listeners that
 * initWebView copies out of the H5WebView.
 */
public class H5Fragment extends Fragment
        implements CtripHandleDialogFragmentEventBase, ILoadingViewInterface, IH5OperInterface {

    public H5MemberLoginInterface memberLoginInterface;

    /**
     * Dialog tags compared case-insensitively in onPositiveBtnClick and onNegtiveBtnClick. Only
     * tags listed there are forwarded to mDialogFragmentEventHandler; any other tag is dropped.
     */
    public static final String TAG_NEW_VERSION_ZERO = "NEW_VERSION_ZERO_TAG";
    public static final String FORCE_UPDATE_TAG = "FORCE_UPDATE_TAG";
    public static final String TAG_UPDATE_VERSION_DIALOG = "update_version_dialog";
    public static final String TAG_MD5CHECK_FAIL = "md5_check_fail";
    public static final String TAG_UPDATE_NATIVE_PAGE = "TAG_UPDATE_NATIVE_PAGE";
    public static final String TAG_DOWNLOAD_FOR_ABOUT = "TAG_DOWNLOAD_FOR_ABOUT";
    public static final String TAG_COPY_STRING_BROADCAST = "TAG_COPY_STRING_BROADCAST";
    public static final String TAG_GO_WEIXIN_DIALOG = "H5UtilPlugin_go_weixin";
    public static final String TAG_GO_SYSTEM_BROWSE_DIALOG = "PDF_error_go_systembrowse";
    /**
     * Broadcast actions registered in registerActionReceiver. UPDATEWEBVIEW either stores userInfo
     * for the next appear callback or reloads the page. APP_LOW_MEMORY_WARNING can tear down the
     * web view of a hidden page.
     */
    public static final String UPDATEWEBVIEW = "update web view";
    public static final String APP_LOW_MEMORY_WARNING = "APP_LOW_MEMORY_WARNING";
    public QRScanResultInterface scanResultInterface;

    public H5Fragment() {
    }

    /**
     * Sets the arguments only when a bundle is given. With a null bundle, getArguments() stays
     * null, so onActivityCreated skips all URL, flag and metric setup and leaves loadURL empty.
     */
    @SuppressLint("ValidFragment")
    public H5Fragment(Bundle bundle) {
        if (bundle != null) {
            this.setArguments(bundle);
        }

    }

    public interface QRScanResultInterface {
        void QRScanActivityScanWithResult(final String qrScanResult);
    }

    public interface H5MemberLoginInterface {
        void finishedMemberLogin(boolean isLoginSuccess);
    }

    private void setupStatusBar() {
    }

    /**
     * Receives the URL and the page's document.title after each finished load. readPageTitleIfNeed
     * reads the title only while such a listener is set.
     */
    public interface H5ContainerTitleInterface {
        void finishedReadPageTitle(String urlString, String title);
    }

    public static final String LOADING_TIPS = "LOADING_TIPS";

    /**
     * Static, so one listener is shared by every H5Fragment instance and stays set until it is
     * replaced. readPageTitleIfNeed returns early while it is null.
     */
    public static H5ContainerTitleInterface pageTitleInterface = null;

    private LayoutInflater minflater;

    public static void setH5ContainerTitleInterface(H5ContainerTitleInterface titleInterface) {
        pageTitleInterface = titleInterface;
    }

    public static final String TAG = H5Fragment.class.getName();
    public ImageView mTransparentLeftBtn;
    public IconFontView mTransparentLeftIconfont;

    /**
     * Request codes matched in onActivityResult. The first routes the picked contact to
     * mBusinessEventListener and the second to mHyToolEventListener.
     */
    public static final int REQUEST_CODE_obtain_contacts = 65281;

    public static final int REQUEST_CODE_HY_obtain_contacts = 65282;

    /**
     * Captured in onCreate and used to start activities, build dialogs and unregister the
     * receiver. It stays null before onCreate runs.
     */
    protected Activity currentActivity;
    protected String PageCode = "";

    private View contentV;

    /**
     * Holds the last session token for each key. cancelOtherSession cancels the previous token's
     * thread state before it stores the new one.
     */
    protected HashMap<String, String> serverMap = new HashMap<>();

    /**
     * When set before the first onResume, loadWebview skips initWebView. No client callbacks are
     * installed then, and the listener fields keep whatever the setters put in them.
     */
    private boolean disableInitWebview = false;
    /**
     * Set by destroyWebView. onResume uses it to rebuild a fresh web view, and showWebView refuses
     * to re-add the old layout while it is true.
     */
    private boolean isWebViewDestroyed = false;

    // data
    private String stringDataToloadURL = "";
    /**
     * loadWebview tries stringDataToloadURL first, then this HTML, and loads loadURL only when
     * both are empty.
     */
    private String htmlStringData = "";
    /**
     * Starts as the URL argument. onSubClassModifyUrl may append the from-flag to it, and
     * loadPDFUrl replaces it with the PDF viewer address. originalLoadURL keeps the value before
     * the flag was added.
     */
    protected String loadURL = "";
    private String originalLoadURL = "";
    public boolean isUseH5Back;
    private String loadTitle = "";
    protected String pageName = "";
    public static final String URL_TITLE = "url title";

    private CtripLoadingLayout mLoadingLayout;

    /**
     * Set only by loadPDFUrl to the real PDF address. alertPDFPageError does nothing while it is
     * empty.
     */
    private String realPDFUrl;

    /**
     * Wraps mWebView. This layout, not the web view itself, is the child that showWebView and
     * addWebView put into mWebViewContainer.
     */
    private HistoryPullLayout historyPullLayout;

    public ViewGroup mTitleView, mTransparentTitleView;
    public TextView mCenterTitle;
    public TextView mSetBtn;
    private TextView mRightTextBtn1, mRightTextBtn2;

    public ImageView mLeftBtn;
    public IconFontView mLeftIconfont;
    public IconFontView mLeftBtnForLoading;
    public IconFontView mRighT1Iconfont;

    public IconFontView mBackArrowBtn;
    public TextView consoleText;
    public ViewGroup mLayoutShadowBg;
    /**
     * Created in addWebView and set to null by destroyWebView. Because a low-memory broadcast can
     * drop it while the fragment is still alive, most methods check it for null first.
     */
    public H5WebView mWebView = null;
    /**
     * Pending file-chooser callbacks, kept until a result or a cancel arrives. The array form is
     * answered with an empty array when the action sheet is cancelled or dismissed from outside.
     */
    public ValueCallback<Uri> uploadMessage;
    public ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * Chrome client built in initWebView. onKeyBack first asks it to handle the back press, before
     * any other back logic.
     */
    VideoEnabledWebChromeClient webViewClient;
    /**
     * Passed to currentActivity.startActivityForResult, so the result goes to the hosting
     * activity's onActivityResult. This fragment's own onActivityResult has no case for this code.
     */
    public static final int FILE_CHOOSER_RESULT_CODE = 10000;

    public static final String STRING_DATA_TO_LOAD = "STRING_DATA_TO_LOAD";
    public static final String HTML_DATA_TO_LOAD = "HTML_DATA_TO_LOAD";
    public static final String URL_LOAD = "load url";
    /**
     * Query key whose value getBakUrl reads from loadURL and Base64-decodes.
     */
    public static final String BAK_URL = "bakurl";

    public static final String PAGE_NAME = "page name";
    public static final String NAV_BAR_STYLE = "navbar_style";

    /**
     * When true, hideNavbarAlways shrinks both the title bar and the floating back button to zero
     * size.
     */
    public static final String HIDE_NAVBAR_AND_BACK_ALWAYS = "hide_navbar_and_back_always";
    public static final String HIDE_NAVBAR_FLAG = "hide nav bar flag";
    /**
     * When true, onKeyBack never asks the page through the bridge. It only walks the web history
     * or finishes the activity.
     */
    public static final String ONLY_USE_WEBVIEW_HISTORY_BACK = "ONLY_USE_WEBVIEW_HISTORY_BACK";
    /**
     * Read with the field's current value as its default: true, unless setShowLoading changed it
     * before onActivityCreated.
     */
    public static final String SHOW_LOADING = "show_loading";
    private boolean isHideNavbarAndBackAlways;

    private boolean isStatusBarTransparent = false;

    /**
     * Non-empty while an invoice-title page is open. onKeyBack then closes that page through the
     * bus, clears the tag and consumes the back press.
     */
    private String invoiceTitleFragmentTAG = "";

    /**
     * Computed once from the argument URL with StringUtil's URL check. isNeedinjectJSFile injects
     * scripts only when it is true, whatever later pages the web view navigates to.
     */
    private boolean originalUrlisCtripUrl = false;

    /**
     * Comes from the NAV_BAR_STYLE argument. false leaves the title-bar colours and the status bar
     * as the layout defines them.
     */
    private boolean setNavBarStyle = true;
    /**
     * False between onPause and onResume. Because onResume calls loadWebview only while it is
     * still true, only the first resume loads the page. The low-memory receiver only drops a page
     * while this is false.
     */
    protected boolean isVisible = true;
    /**
     * The one open alert and its pending result. onStop dismisses the dialog and cancels the
     * result, so the page's alert call does not stay blocked after the fragment stops.
     */
    private AlertDialog jsAlertDialog;
    private JsResult jsAlertResult;

    private View mH5TitleLine;
    private View mH5TitleShadow;
    private H5TitleBarEnum mH5TitleBarEnum;
    /**
     * False from onPageStarted until onPageFinished. overrideUrlLoading finishes the activity on a
     * config-handled jump only while this is false.
     */
    protected boolean isPageFinish = false;
    private ViewGroup mainLayout;
    private ViewGroup videoLayout;
    /**
     * Last WebView error code. Cleared on every page start and finish; it is shown in the error
     * view and reported in the back-press metric.
     */
    private int netErrorCode = 0;
    /**
     * When set, the next onKeyBack reopens the QR scanner through the bus, clears the flag and
     * then continues normal back handling.
     */
    private boolean isJumpToQrScanFragment = false;

    /**
     * 加载动画页, 默认传递过来的 loadingMessage
     */
    public String loadingTipMessage = "";

    /**
     * Created once in addWebView and added to CtripStatusBarUtil on every rebuild. Removed in
     * onDestroy and by removeFullScreenSetListener.
     */
    private OnFullScreenSetListener onFullScreenSetListener;

    protected LinearLayout mWebViewContainer;

    private boolean showLoading = true;

    /**
     * Starts from the hybrid config default in onCreate. In onActivityCreated, the argument flag
     * or an ishidenavbar=yes query can turn it on, but neither can turn off a default of true.
     */
    private boolean isHideNavBar;
    /**
     * Always this fragment, set in onCreate so that the permission dispatcher calls inside
     * anonymous classes can pass it.
     */
    private Fragment mFragment;
    private static final String kHomeURLSchemaKey = "ctrip://wireless/";
    public static final String KEY_NET_UNCONNECT_DIALOG = "H5UtilPlugin_NetWork_Unconnect";

    /**
     * Set when a transparent nav-bar URL also carries showroundelfortransparent=true.
     * setNavBarStyle then shows the left roundel behind the back button.
     */
    private boolean showRoundelForTransparent = false;
    private View mLeftRoundelForTransparent, mRight1RoundelForTransparent, mRight2RoundelForTransparent;
    private View transparentTitleFakeView;
    /**
     * Millisecond time taken in onCreate. onKeyBack reports the seconds since then when the user
     * backs out while the loading view is still showing.
     */
    private double openH5WebviewTimestamp;

    /**
     * Retry handler for the loading layout's error view. It clears the error and the title, shows
     * loading, restores the floating back button when the nav bar is hidden, and reloads the
     * current page rather than reloading loadURL.
     */
    private OnClickListener refreshOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            // Ignores rapid repeat taps, so one retry does not trigger several reloads.
            if (CheckDoubleClick.isFastDoubleClick())
                return;

            if (mLoadingLayout != null)
                mLoadingLayout.hideError();

            // Cleared before reloading, so the page-finished state reflects the new load rather
            // than the one that failed.
            mWebView.isWebPageLoadFinished = false;
            mCenterTitle.setText("");
            showLoadingView();
            if (mWebView != null) {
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
     * Menu item id handled in onOptionsItemSelected.
     */
    public static final int MENU_ORDER = 4103;
    private H5BusinessEventListener mBusinessEventListener;
    private CtripHandleDialogFragmentEventBase mDialogFragmentEventHandler;
    private H5NavEventListener mNavEventListener;
    private H5UtilEventListener mUtilEventListener;
    private H5HyBusinessEventListener mHyBusinessEventListener;
    private H5HyToolEventListener mHyToolEventListener;
    private H5HyAppEventListener mHyAppEventListener;

    /**
     * Initializes the H5WebView with this fragment, the current loadURL and a page-event listener,
     * sets the chrome client, then copies the view's listener objects into fields. Those fields
     * stay null until this runs, which is why back, permission and result handling check them for
     * null.
     */
    protected void initWebView() {
        mWebView.init(this, loadURL, new H5WebView.IWebViewEventListener() {

            // Passes the error to the business config first. The per-host prompt below runs only
            // when xlg logging is on. Trace: a non-https or hostless URL returns false; a host
            // stored as true proceeds and returns true; an internal host shows the install dialog
            // and returns false; any other host shows a trust dialog and returns true.
            @Override
            public boolean handleReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                HybridConfig.getHybridBusinessConfig().handleWebViewSSLError(handler, false);

                if (LogUtil.xlgEnabled()) {
                    String host = "";
                    String url = error.getUrl();
                    // Only https errors with a host that URI can parse reach the stored-choice
                    // lookup below.
                    if (StringUtil.isEmpty(url) || !url.startsWith("https://")) {
                        return false;
                    }
                    try {
                        URI uri = new URI(url);
                        host = uri.getHost();
                    } catch (Exception e) {
                        LogUtil.d(TAG, "uri get host error");
                    }
                    LogUtil.d(TAG, "host=" + host);
                    if (StringUtil.isEmpty(host))
                        return false;
                    // A host stored as true in shared preferences proceeds without asking again.
                    if (SharedPreferenceUtil.getBoolean(host, false)) {
                        handler.proceed();
                        return true;
                    }
                    // Hosts in the internal domain get the certificate-install dialog instead of
                    // the trust prompt.
                    if (host.contains("corp.example")) {
                        showInstallCerDialog(host);
                        return false;
                    } else {
                        final String fHost = host;
                        HybridConfig.getHybridViewConfig().showDialog(H5Fragment.this, "SSLDialog",
                                "当前网站的证书来自不可信任的授权中心，是否信任并继续访问？", "继续访问", "取消", new HybridConfig.DialogClickListener() {
                                    @Override
                                    public void onNegative() {
                                        handler.cancel();
                                        SharedPreferenceUtil.putBoolean(fHost, false);
                                    }

                                    @Override
                                    public void onPositive() {
                                        handler.proceed();
                                        SharedPreferenceUtil.putBoolean(fHost, true);
                                    }
                                });
                        // The preference is written as false right away. Only a later onPositive
                        // writes true, so only an accepted prompt lets that host skip the prompt
                        // next time.
                        SharedPreferenceUtil.putBoolean(host, false);
                        return true;
                    }
                }
                return false;
            }

            // Order matters here. The title read, font adaptation and onPageFinishedForSubClass
            // (which swaps in the error view on failure) run before the loading check. Then the
            // error code and finish flag are reset, scripts are injected, the watch check runs and
            // the PDF error poller starts.
            @Override
            public void onPageFinished(WebView webView, String urlString, boolean needRefreshNav, boolean hiddenNavBar) {
                LogUtil.d("ZZ", "onPageFinished");
                readPageTitleIfNeed();

                adapterAgingAccessible();

                onPageFinishedForSubClass(webView, urlString);

                autoHideLoadingPageIfNeed();

                netErrorCode = 0;
                isPageFinish = true;
                // Switches the left button to close when the view has history, the URL is not a
                // local file and StringUtil's URL check rejects it.
                if (webView.canGoBack() && !urlString.startsWith("file:///")
                        && !StringUtil.isCtripURL(urlString) && mNavEventListener != null)
                    mNavEventListener.setLeftBtnToClose();

                isNeedinjectJSFile(mWebView, urlString);

                // Outside the production environment an extra tracking script is appended to the
                // page head. The result is only logged.
                if (!Env.isProEnv()) {
                    mWebView.evaluateJavascript("javascript:(function() {var parent = document.getElementsByTagName('head').item(0);var script = document.createElement('script');script.src = 'https://webresource.app.example/code/ubt/cqpoint.js';parent.appendChild(script);})()", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            LogUtil.e("hybrid cqpoint:" + s);
                        }
                    });
                }

                doUIWatchCheck();

                alertPDFPageError(mWebView, urlString);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Every new page start clears the last error code and marks the page as
                // unfinished.
                netErrorCode = 0;
                isPageFinish = false;
                LogUtil.d("WW", "onPageStarteiew");
            }

            @Override
            public void updateVisitedHistory(WebView view, String url, boolean isReload) {

            }

            @Override
            public boolean overrideUrlLoading(WebView webView, String urlString) {
                LogUtil.d("ZZ", "shouldOverrideUrlLoading");
                // When the URL config handles the jump itself, the web view never loads the URL.
                // An UNKNOWN_TYPE hit test means no tapped link or image started it. If that
                // happens before the page has finished, e.g. a redirect during the first load, the
                // host activity is finished too.
                if (HybridConfig.getHybridUrlConfig().jumpByUrl(urlString)) {
                    WebView.HitTestResult hitTestResult = webView.getHitTestResult();
                    if (hitTestResult != null && hitTestResult.getType() == WebView.HitTestResult.UNKNOWN_TYPE && getActivity() != null && !isPageFinish) {
                        getActivity().finish();
                    }
                    return true;
                }
                return shouldOverrideUrlLoadingForSubClass(urlString);
            }

            // Records the code, hides loading, shows the floating back button so the user can
            // leave, and shows the error view with that code.
            @Override
            public void receivedError(WebView webView, int errorCode, String description, String failingUrl) {
                LogUtil.d("ZZ", "onReceivedError url = " + failingUrl);
                writeLog("加载失败 :" + failingUrl + "\n原因 :" + description);

                netErrorCode = errorCode;
                hideLoadingView();
                mLeftBtnForLoading.setVisibility(View.VISIBLE);
                showLoadFailViewWithCode(errorCode);
            }

            @Override
            public void writeLog(final String note) {
                // Appends to the debug console only when xlg logging is on and the note is not
                // empty. runOnUiThread keeps the TextView update on the main thread whatever
                // thread calls writeLog, and consoleText exists only if addDebugTool created it.
                if (LogUtil.xlgEnabled() && !StringUtil.emptyOrNull(note)) {
                    currentActivity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            String commonTime = DateUtil.getCalendarStrBySimpleDateFormat(DateUtil.getCurrentCalendar(), 12);
                            if (consoleText != null)
                                consoleText.append(commonTime + ":" + note + "\r\n");
                        }
                    });
                }
            }
        });

        // Built with the main and video layouts and the web view. toggledFullscreen below adjusts
        // the window when the client switches fullscreen on or off.
        webViewClient = new VideoEnabledWebChromeClient(mainLayout, videoLayout, null, mWebView) {

            // Single-callback chooser path. It always opens the system image picker, because
            // openImageChooserActivity is given false.
            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                LogUtil.d(TAG, "onShowFileChooser---2");
                uploadMessage = uploadMsg;
                openImageChooserActivity(false);
            }

            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, final FileChooserParams fileChooserParams) {
                LogUtil.d(TAG, "onShowFileChooser---1");
                // The business config may take over the chooser entirely. Otherwise the callback
                // is stored and an action sheet lets the user pick camera or file.
                if (HybridConfig.getHybridBusinessConfig().onShowFileChooser(H5Fragment.this, webView, filePathCallback, fileChooserParams)) {
                    return true;
                } else {
                    uploadMessageAboveL = filePathCallback;
                    // MODE_OPEN_MULTIPLE only affects the file path; the camera path ignores it.
                    final boolean isAllowMultiple = fileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE;

                    final ActionSheet mActionSheet = new ActionSheet(getActivity());
                    mActionSheet.addMenuItem("相机");
                    mActionSheet.addMenuItem("文件");
                    mActionSheet.setCancelable(true);
                    mActionSheet.setCanceledOnTouchOutside(false);
                    mActionSheet.setMenuListener(new ActionSheet.MenuListener() {
                        @Override
                        public void onItemSelected(int which, String text) {
                            if ("相机".equalsIgnoreCase(text)) {
                                mActionSheet.dismiss();
                                openCameraChooserActivity(isVideo(fileChooserParams));
                            } else if ("文件".equalsIgnoreCase(text)) {
                                mActionSheet.dismiss();
                                openFileChooserActivity(isVideo(fileChooserParams), isAllowMultiple);
                            }
                        }

                        // Answering with an empty array completes the request, so the page's file
                        // input is not left waiting for a result.
                        @Override
                        public void onCancel() {
                            if (uploadMessageAboveL != null) {
                                uploadMessageAboveL.onReceiveValue(new Uri[0]);
                            }

                        }
                    });
                    // setCanceledOnTouchOutside is false, so a tap on the sheet's root view
                    // dismisses it by hand and sends the same empty result as cancel.
                    View actionSheetRootView = mActionSheet.getActionSheetRootView();
                    if (actionSheetRootView != null) {
                        actionSheetRootView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mActionSheet.dismiss();
                                if (uploadMessageAboveL != null) {
                                    uploadMessageAboveL.onReceiveValue(new Uri[0]);
                                }
                            }
                        });
                    }

                    mActionSheet.show();
                    return true;
                }

            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            private boolean isVideo(FileChooserParams fileChooserParams) {
                if (fileChooserParams != null) {
                    String[] acceptTypes = fileChooserParams.getAcceptTypes();
                    if (acceptTypes != null && acceptTypes.length > 0 && acceptTypes[0].contains("video")) {
                        return true;
                    }
                }
                return false;
            }

            // A chrome-client listener from the business config takes over completely. Otherwise
            // only the message text, with a log label, goes to the debug console before the
            // default handling.
            @Override
            public boolean onConsoleMessage(ConsoleMessage cmsg) {
                if (HybridConfig.getHybridBusinessConfig().getH5FragmentChromeClientListener() != null) {
                    return HybridConfig.getHybridBusinessConfig().getH5FragmentChromeClientListener().onConsoleMessage(cmsg);
                }

                String message = cmsg.message();
                int lineNumber = cmsg.lineNumber();
                String srcID = cmsg.sourceId();

                StringBuilder sb = new StringBuilder();
                sb.append("日志:").append(message);

                mWebView.writeLog(sb.toString());

                return super.onConsoleMessage(cmsg);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {

            }

            // On Lollipop and later, everything requested is granted when the origin passes
            // StringUtil's URL check. Other origins get a non-cancelable dialog titled with the
            // origin, and the request is denied when no live activity can show it. Below Lollipop
            // the request is left unanswered.
            @Override
            public void onPermissionRequest(final PermissionRequest request) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Uri origin = request.getOrigin();
                    String originUrl = origin != null ? origin.toString() : "";
                    if (StringUtil.isCtripURL(originUrl)) {
                        request.grant(request.getResources());
                        return;
                    }
                    Activity activity = getActivity();
                    if (activity == null || activity.isFinishing()) {
                        request.deny();
                        return;
                    }
                    new AlertDialog.Builder(activity)
                            .setTitle(originUrl)
                            .setMessage("当前网页请求使用设备权限（如摄像头、麦克风），是否允许？")
                            .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    request.grant(request.getResources());
                                }
                            })
                            .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    request.deny();
                                }
                            })
                            .setCancelable(false)
                            .create()
                            .show();
                }
            }

            @Override
            public boolean onJsConfirm(WebView view, String url,
                                       String message, JsResult result) {
                if (HybridConfig.getHybridBusinessConfig().getH5FragmentChromeClientListener() != null) {
                    return HybridConfig.getHybridBusinessConfig().getH5FragmentChromeClientListener().onJsConfirm(view, url, message, result);
                }
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The native title follows the page title only when the load URL contains
                // useviewtitle=1 in any case. Its width is capped at half the screen width.
                super.onReceivedTitle(view, title);
                if (getLoadURL().toLowerCase().contains("useviewtitle=1")) {
                    mCenterTitle.setMaxWidth(DeviceUtil.getScreenWidth() / 2);
                    mCenterTitle.setText(title);
                }
            }

            @Override
            public boolean onJsAlert(WebView view, final String url, String message, final JsResult result) {
                try {
                    if (HybridConfig.getHybridBusinessConfig().getH5FragmentChromeClientListener() != null) {
                        return HybridConfig.getHybridBusinessConfig().getH5FragmentChromeClientListener().onJsAlert(view, url, message, result);
                    }
                    if (jsAlertResult != null) {
                        result.cancel();
                    }
                    jsAlertResult = result;

                    // Only one alert dialog is on screen at a time; a visible earlier one is
                    // dismissed before the new one is built.
                    if (jsAlertDialog != null && jsAlertDialog.isShowing()) {
                        jsAlertDialog.dismiss();
                    }

                    jsAlertDialog = new AlertDialog.Builder(getActivity()).setMessage(message).setTitle(url)
                            .setNeutralButton("知道了", new AlertDialog.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    result.confirm();
                                    jsAlertResult = null;
                                }
                            }).setCancelable(false).create();

                    jsAlertDialog.show();

                } catch (Exception e) {
                    e.printStackTrace();
                    result.cancel();
                    jsAlertResult = null;
                    return false;
                }

                // Returning true tells the WebView that this client owns the result and will
                // confirm or cancel it.
                return true;
            }

        };

        // Registers the UI-watch JS interface on the current web view, so it is repeated for every
        // rebuilt view.
        WebviewWatchExecutor.getInstance().addJsInterface(this.getActivity(), mWebView);
        webViewClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback() {
            @Override
            public void toggledFullscreen(boolean fullscreen) {
                // Entering fullscreen adds the fullscreen and keep-screen-on flags, sets the
                // low-profile system UI and lets the user rotate. Leaving clears those flags,
                // restores the system UI and locks to portrait, whatever orientation the activity
                // had before.
                int currentVersion = Build.VERSION.SDK_INT;
                if (fullscreen) {
                    WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
                    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getActivity().getWindow().setAttributes(attrs);
                    if (currentVersion >= 14) {//Build.VERSION_CODES.ICE_CREAM_SANDWICH
                        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                    }
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                } else {
                    WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getActivity().getWindow().setAttributes(attrs);
                    if (currentVersion >= 14) {//Build.VERSION_CODES.ICE_CREAM_SANDWICH
                        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    }
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        });

        mWebView.setWebChromeClient(webViewClient);
        mWebView.requestFocusFromTouch();

        // These listeners belong to the H5WebView. Caching them lets back handling, permission
        // results and activity results reach them. Any listener set through the setters before
        // this call is overwritten here.
        mUtilEventListener = mWebView.getUtilEventListener();

        this.mDialogFragmentEventHandler = mWebView.getDialogFragmentEventHandler();
        this.mNavEventListener = mWebView.getNavEventListener();
        this.mBusinessEventListener = mWebView.getBusinessEventListener();
        this.mHyToolEventListener = mWebView.getHyToolEventListener();
        this.mHyBusinessEventListener = mWebView.getHyBusinessEventListener();
        this.mHyAppEventListener = mWebView.getHyAppEventListener();
    }

    /**
     * Video capture goes through the system intent and the activity. Photos go to the business
     * config's image chooser, which receives the pending array callback.
     */
    private void openCameraChooserActivity(boolean isVideo) {
        if (isVideo) {
            Intent intent = new Intent("android.media.action.VIDEO_CAPTURE");
            currentActivity.startActivityForResult(intent, FILE_CHOOSER_RESULT_CODE);
        } else {
            HybridConfig.getHybridBusinessConfig().openImageChooser(getActivity(), uploadMessageAboveL);
        }
    }

    private void openFileChooserActivity(boolean isVideo, boolean isAllowMultiple) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (isVideo) {
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, isAllowMultiple);
            currentActivity.startActivityForResult(Intent.createChooser(intent, "选择打开方式"), FILE_CHOOSER_RESULT_CODE);
        } else {
            intent.setType("image/*");
            currentActivity.startActivityForResult(Intent.createChooser(intent, "选择图片打开方式"), FILE_CHOOSER_RESULT_CODE);
        }
    }

    /**
     * Only openFileChooser calls this, always with false, so the single-callback path uses the
     * system image picker.
     */
    private void openImageChooserActivity(boolean useCustomChooser) {
        if (useCustomChooser) {
            HybridConfig.getHybridBusinessConfig().openImageChooser(getActivity(), uploadMessageAboveL);
        } else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            currentActivity.startActivityForResult(Intent.createChooser(intent, "选择图片打开方式"), FILE_CHOOSER_RESULT_CODE);
        }
    }

    private void unRegisterEventBus() {
        CtripEventBus.unregister(this);
    }

    /**
     * Returns false when some configured key and its value both occur in the URL, which stops the
     * from-flag being appended. An empty URL, missing config or a parse error gives true. For
     * example, config {"h.a":"x=1"} and a URL containing both h.a and x=1 gives false.
     */
    private boolean needAppendFromFlagConfig(String url) {
        try {
            if (TextUtils.isEmpty(url)) {
                return true;
            }
            // Can be null, because optJSONObject returns null when the config is open but has no
            // hostAndKey.
            JSONObject jsonObj = notAppendFromFlagList();
            if (jsonObj != null) {
                if (jsonObj.length() > 0) {
                    Iterator<String> iterator = jsonObj.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        String params = jsonObj.getString(key);
                        // An empty value matches any URL through contains(""), so a key mapped to
                        // "" suppresses the flag for every URL containing that key.
                        if (!TextUtils.isEmpty(key) && url.contains(key)
                                && url.contains(params)) {
                            return false;
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "needAppendFromFlagConfig exception", e);
        }
        return true;
    }

    /**
     * Reads the AppendFromFlagConfig category. Its hostAndKey map is used only when the open flag
     * is true; a missing model, a closed flag or an error leaves the empty object.
     */
    private JSONObject notAppendFromFlagList() {
        JSONObject hostAndParams = new JSONObject();
        try {
            CtripMobileConfigManager.CtripMobileConfigModel model = CtripMobileConfigManager.getMobileConfigModelByCategory("AppendFromFlagConfig");
            if (model == null) {
                return hostAndParams;
            }
            JSONObject jsonObj = model.configJSON();
            if (jsonObj != null) {
                boolean open = jsonObj.optBoolean("open", false);
                if (open) {
                    hostAndParams = jsonObj.optJSONObject("hostAndKey");
                }
            }
            LogUtil.d(TAG, "notAppendFromFlagList jsonObj:" + (jsonObj != null ? jsonObj.toString() : ""));
        } catch (Exception e) {
            LogUtil.e(TAG, "notAppendFromFlagList exception", e);
        }
        return hostAndParams;
    }

    /**
     * Event-bus subscriber, delivered while this fragment is registered: from loadWebview or
     * onStart until onStop or destroyWebView.
     */
    @Subscribe
    public void onEvent(UnreadMsgEvent msgEvent) {
        LogUtil.d(TAG, "UnreadMsgEvent");
        messageBoxMsgChange(msgEvent);
    }

    /**
     * unreadType gets MESSAGE for DOT, IM for NUM and NONE's name otherwise, while unreadTypeV2
     * carries the enum name itself. For example, NUM with count 3 sends unreadType IM,
     * unreadTypeV2 NUM and unreadCount 3 under the message-box event name.
     */
    private void messageBoxMsgChange(UnreadMsgEvent msgEvent) {
        if (msgEvent == null) {
            return;
        }
        JSONObject params = new JSONObject();
        try {
            String msgTypeStr = UnreadType.NONE.name();
            if (msgEvent.unreadType == UnreadType.DOT) {
                msgTypeStr = "MESSAGE";
            } else if (msgEvent.unreadType == UnreadType.NUM) {
                msgTypeStr = "IM";
            }
            String msgTypeV2Str = msgEvent.unreadType.name();
            params.put("unreadType", msgTypeStr);
            params.put("unreadTypeV2", msgTypeV2Str);
            params.put("unreadCount", msgEvent.unreadCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (mWebView != null) {
            mWebView.callBackToH5("c_global_onCtripMessageboxMsgDidChanged", params);
        }
    }

    /**
     * Logs the error metric first. A business chrome-client listener can then replace the whole
     * error UI. Otherwise the built-in error view is shown with the title bar forced visible, and
     * the page-event listener is told as well.
     */
    @Override
    public void showLoadFailViewWithCode(int errorCode) {
        PackageLogUtil.logH5MetricsForURL(loadURL, "o_h5_show_error_view", errorCode, null);
        if (HybridConfig.getHybridBusinessConfig().getH5FragmentChromeClientListener() != null) {
            HybridConfig.getHybridBusinessConfig().getH5FragmentChromeClientListener().showLoadFailViewWithCode(errorCode);
            return;
        }
        ResponseModel errorModel = new ResponseModel();
        String loadingFailedText = "加载失败，请稍后再试";
        if (!TextUtils.isEmpty(HybridConfig.getHybridViewConfig().getLoadingFailedText())) {
            loadingFailedText = HybridConfig.getHybridViewConfig().getLoadingFailedText();
        }
        // The configured failure text, or the default, is followed by the formatted code in
        // parentheses. The model's error code stays fixed whatever the network code was.
        errorModel.setErrorInfo(loadingFailedText + "(" + PackageLogUtil.formatNetworkErrorCode(errorCode) + ")");
        mCenterTitle.setText("加载失败");
        errorModel.setErrorCode(90002);
        if (mLoadingLayout != null) {
            mTitleView.setVisibility(View.VISIBLE);
            mLoadingLayout.showErrorInfo(errorModel, false);
        }
        if (h5WebViewEventListener != null) {
            h5WebViewEventListener.showLoadFailViewWithCode(errorCode);
        }
    }

    /**
     * Returns true when the URL was handled natively, which keeps the WebView from loading it.
     * Checks run in this order: the page-event listener, tel, sms/smsto, mailto, whitelisted app
     * schemes, blacklisted schemes (swallowed), remote PDFs, then file URLs and intent URLs for
     * one host.
     */
    public boolean shouldOverrideUrlLoadingForSubClass(final String url) {
        if (h5WebViewEventListener != null) {
            if (h5WebViewEventListener.shouldOverrideUrlLoading(url))
                return true;
        }

        Uri uri = Uri.parse(url);
        if (uri != null) {
            String host = uri.getHost();
            // Dial and compose intents only open the system screens; nothing is dialled or sent
            // without the user.
            if ("tel".equalsIgnoreCase(uri.getScheme())) {
                Intent callPhoneIntent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse(url));
                callPhoneIntent.setFlags(callPhoneIntent.getFlags()
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                currentActivity.startActivity(callPhoneIntent);
                return true;
            } else if ("sms".equalsIgnoreCase(uri.getScheme()) || "smsto".equalsIgnoreCase(uri.getScheme())) {
                Intent callPhoneIntent = new Intent(Intent.ACTION_SENDTO,
                        Uri.parse(url));
                callPhoneIntent.setFlags(callPhoneIntent.getFlags()
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                currentActivity.startActivity(callPhoneIntent);
                return true;
            } else if ("mailto".equalsIgnoreCase(uri.getScheme())) {
                // A missing mail app is logged but still reported as handled, so the WebView never
                // tries to load the mailto URL.
                try {
                    Intent callPhoneIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                    callPhoneIntent.setFlags(callPhoneIntent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
                    currentActivity.startActivity(callPhoneIntent);
                    return true;
                } catch (Exception e) {
                    LogUtil.e(TAG, "No Mail APP url:" + url);
                    return true;
                }
            } else if (!StringUtil.emptyOrNull(url) && H5JumpSchemaUtils.checkInWhiteList(url)) {
                final Runnable gotoSystemIntent = new Runnable() {
                    @Override
                    public void run() {
                        // A failure to start the activity, e.g. no app to handle the URI, is only
                        // printed; the URL still counts as handled.
                        try {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(uri);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                final H5JumpSchemaUtils.H5JumpDetail jumpDetail = H5JumpSchemaUtils.getH5JumpDetail(url);
                // The confirmation dialog appears only when the jump detail asks for it, names
                // both an app and a package, and that package is installed. Otherwise the view
                // intent starts at once. Allow and cancel both log the same trace, with status 1
                // or 0.
                if (jumpDetail != null && jumpDetail.needDialog && !TextUtils.isEmpty(jumpDetail.appName) && !TextUtils.isEmpty(jumpDetail.pkgName) && DeviceUtil.isAppInstalled(getContext(), jumpDetail.pkgName)) {
                    CtripUIDialogConfig config = new CtripUIDialogConfig(CtripUIDialogConfig.CtripUIDialogType.TITLE_TEXT_TWOCHOICE_HORIZONTAL);
                    config.setTitle("提示");
                    config.setText("即将离开示例旅行，打开\"" + jumpDetail.appName + "\"");
                    config.setPrimaryBtnText("允许");
                    config.setMinorBtn0Text("取消");
                    config.setPrimaryBtnClickListener(new IBaseDialogInterface.IbuttonOnClickListener() {
                        @Override
                        public void onClick() {
                            Map<String, String> params = new HashMap<>();
                            params.put("url", url);
                            params.put("scheme", jumpDetail.schema);
                            params.put("status", "1");
                            UBTLogUtil.logTrace("mkt_awaken_uchoice", params);
                            gotoSystemIntent.run();
                        }
                    });
                    config.setMinorBtn0ClickListener(new IBaseDialogInterface.IbuttonOnClickListener() {
                        @Override
                        public void onClick() {
                            Map<String, String> params = new HashMap<>();
                            params.put("url", url);
                            params.put("scheme", jumpDetail.schema);
                            params.put("status", "0");
                            UBTLogUtil.logTrace("mkt_awaken_uchoice", params);
                        }
                    });
                    new CtripUIDialog(getContext(), config).show();
                    return true;
                } else {
                    gotoSystemIntent.run();
                    return true;
                }
            } else if (!StringUtil.emptyOrNull(url) && H5JumpSchemaUtils.checkInBlackList(url)) {
                return true;
            } else if (!StringUtil.emptyOrNull(url) && url.toLowerCase().startsWith("http") && !StringUtil.emptyOrNull(uri.getPath()) && uri.getPath().endsWith(".pdf")) {
                HybridConfig.getHybridUrlConfig().goToH5Container(currentActivity, url, "");
                return true;
            } else if (!StringUtil.emptyOrNull(host)
                    && (StringUtil.isFileForUrl(url) || (("intent".equalsIgnoreCase(uri.getScheme()) && host.contains("tmall.com")))
            )) {
                Intent mIntent = new Intent(Intent.ACTION_VIEW, uri);
                // 让其在新页面中显示
                mIntent.setFlags(mIntent.getFlags()
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                currentActivity.startActivity(mIntent);
                return true;
            }
        }
        return false;
    }

    /**
     * When H5WebView flagged the load as failed, the web view and its container are hidden and the
     * error view is shown with the code saved by receivedError. Otherwise both are made visible,
     * which also undoes an earlier failure after a retry.
     */
    public void onPageFinishedForSubClass(WebView webView, String urlString) {
        if (mWebView.isWebPageLoadFailed) {
            showLoadFailViewWithCode(netErrorCode);
            webView.setVisibility(View.GONE);
            mWebViewContainer.setVisibility(View.GONE);
            mCenterTitle.setText("加载失败");
            mTitleView.setVisibility(View.VISIBLE);
        } else {
            webView.setVisibility(View.VISIBLE);
            mWebViewContainer.setVisibility(View.VISIBLE);
        }
        if (h5WebViewEventListener != null) {
            h5WebViewEventListener.onWebViewPageFinished();
        }
    }

    /**
     * Called from onResume. It re-registers the receiver and the event bus each time, then loads
     * content in priority order: plain text with a large default font, inline HTML, then loadURL
     * through the package check.
     */
    protected void loadWebview() {
        if (!disableInitWebview)
            initWebView();

        registerActionReceiver();
        registerEventBus();

        // 显示加载webview
        if (mWebView != null) {
            if (!StringUtil.emptyOrNull(stringDataToloadURL)) {
                // The larger default font applies only to the plain-text path and stays on the
                // settings afterwards.
                mWebView.getSettings().setDefaultFontSize(32);
                mWebView.loadData(stringDataToloadURL, "text/plain; charset=UTF-8", null);
                return;
            }

            if (!StringUtil.emptyOrNull(htmlStringData)) {
                mWebView.loadData(htmlStringData, "text/html; charset=UTF-8", null);
                return;
            }

            mWebView.loadUrlWithPackageCheck(loadURL, null);
        }
    }

    /**
     * Asks the page whether window.Lizard exists. If the answer does not parse as true, the
     * loading view is forced hidden three seconds later and a metric is logged. When it does
     * exist, nothing here hides the loading view.
     */
    private void autoHideLoadingPageIfNeed() {
        H5WebView webView = mWebView;
        if (webView == null) {
            return;
        }
        H5WebView.JavaScriptExecuteResultListener jsListener = new H5WebView.JavaScriptExecuteResultListener() {

            @Override
            public void onResult(final String retString) {
                Activity activity = H5Fragment.this.getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Boolean.parseBoolean is true only for "true" ignoring case, so null,
                        // "undefined" and "false" all schedule the forced hide.
                        if (!Boolean.parseBoolean(retString)) {
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoadingView();
                                    UBTLogUtil.logMetric("o_force_hide_loading_view", 0, null);
                                }
                            }, 3000);
                        }
                        LogUtil.d("js check", "end checkLizardIsSupported: " + retString);
                    }
                });
            }
        };

        LogUtil.d("js check", "Start checkLizardIsSupported: " + loadURL);
        webView.asyncExcuteJS("(window.Lizard!=undefined)", jsListener);
    }

    /**
     * PDF预览页加载出错时通知Native处理
     */
    private void alertPDFPageError(WebView webView, final String urlString) {
        // Runs only on the viewer page opened by loadPDFUrl. It injects a poller that checks the
        // viewer's error element every 500 ms and, on the PDF error text, sends the real PDF URL
        // to native through the bridge. The poller stops after 10 seconds or once the viewer has
        // child nodes.
        try {
            if (!StringUtil.emptyOrNull(urlString) && urlString.toLowerCase().startsWith("http") && urlString.contains("/PdfWebApp/web/viewer") && !StringUtil.emptyOrNull(realPDFUrl)) {
                // The cast holds for mWebView, which is the view that onPageFinished passes in.
                // Any failure here is caught and logged below.
                H5WebView h5WebView = (H5WebView) webView;
                // 转义后再拼入JS字符串，避免URL中的引号破坏脚本
                String safePdfUrl = realPDFUrl.replace("\\", "\\\\").replace("'", "\\'");
                String js = "function catchPDFError() {" +
                        "var startTime = new Date().getTime();" +
                        "var pdfurl = '" + safePdfUrl + "';" +
                        "var checkPDFError = setInterval(function(){" +
                        "try{" +
                        " var error = document.getElementById('errorMessage');" +
                        " var errorInfo='';" +
                        " if(error){errorInfo = error.innerHTML}" +
                        " if(errorInfo.indexOf('PDF 时发生错误') !== -1){" +
                        "var params = {'url':pdfurl};" +
                        "Internal.callNative('Util', 'catchPDFError', params, 'catch_PDF_Error');" +
                        "clearInterval(checkPDFError);" +
                        "return;" +
                        "}" +
                        "var nodes = document.getElementById('viewer').childNodes;" +
                        "if(new Date().getTime() - startTime > 10000 || (nodes && nodes.length>0)){clearInterval(checkPDFError);return;}" +
                        "}catch(e){" +
                        "console.log('alertPDFPageError error:' + e);" +
                        "if(new Date().getTime() - startTime > 10000){clearInterval(checkPDFError);return;}" +
                        "}}, 500);};" +
                        "catchPDFError()";
                h5WebView.asyncExcuteJS(js, new H5WebView.JavaScriptExecuteResultListener() {
                    @Override
                    public void onResult(String errorString) {

                        LogUtil.e("alertPDFPageError:" + errorString);
                    }
                });
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "alertPDFPageError error.");
            e.printStackTrace();
        }
    }

    /**
     * Injects only when the original argument URL passed StringUtil's URL check and the finished
     * URL contains the marker in any case. getQueryParameter reads the name with exact case, so a
     * differently cased key passes the contains test, yields null and injects nothing.
     */
    private void isNeedinjectJSFile(WebView webView, String urlString) {
        try {
            if (webView != null && originalUrlisCtripUrl) {
                String lowerUrl = urlString.toLowerCase();
                // lowerUrl is never null here, because toLowerCase would already have thrown on a
                // null URL, and that exception is caught below.
                if (lowerUrl != null && lowerUrl.contains("marketrequireinjectmarketadjsurl")) {
                    String jsUrl = Uri.parse(urlString).getQueryParameter("marketRequireInjectMarketAdJsUrl");
                    if (!TextUtils.isEmpty(jsUrl)) {
                        // 转义后再拼入JS字符串，避免参数中的引号破坏脚本
                        String safeJsUrl = jsUrl.replace("\\", "\\\\").replace("'", "\\'");
                        String js = "javascript:(function() {var parent = document.getElementsByTagName('head').item(0);var injectsCript = document.createElement('script');injectsCript.src = '"
                                + safeJsUrl + "';parent.appendChild(injectsCript);})()";
                        LogUtil.d("hybrid injectsCript", "marketRequireInjectMarketAdJsUrl js = " + js);
                        webView.evaluateJavascript(js, new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {
                                LogUtil.e("hybrid injectsCript:" + s);
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks whether to install the certificate. Install stores true and opens the certificate
     * address in a browsable view; cancel stores false.
     */
    private void showInstallCerDialog(final String fHost) {
        HybridConfig.getHybridViewConfig().showDialog(H5Fragment.this, "SSLDialog", "当前网站的证书来自不可信任的授权中心，需安装证书，是否安装？", "安装", "取消", new HybridConfig.DialogClickListener() {
            @Override
            public void onNegative() {
                SharedPreferenceUtil.putBoolean(fHost, false);
            }

            @Override
            public void onPositive() {
                SharedPreferenceUtil.putBoolean(fHost, true);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse("http://crn.site.corp.example/chapter1/root_ca.cer"));
                startActivity(intent);
            }
        });
        // Written as soon as the dialog is requested, so unless cancel is pressed, later SSL
        // errors on this host proceed without a prompt.
        SharedPreferenceUtil.putBoolean(fHost, true);
    }

    /**
     * Reads the bakurl query parameter from loadURL, ignoring case, and decodes it with NO_WRAP
     * into a string in the platform default charset. Base64.decode throws IllegalArgumentException
     * on malformed input, and nothing here catches it.
     */
    public String getBakUrl() {
        String bakUrlString = H5URL.getQueryIgnoreCase(BAK_URL, loadURL);
        if (TextUtils.isEmpty(bakUrlString)) {
            return "";
        }
        byte[] decode = Base64.decode(bakUrlString, Base64.NO_WRAP);
        return new String(decode);
    }

    private void finishActivity() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Tells the page about the back press through the bridge before any native handling, and
     * ignores the answer. A null web view ends in the catch.
     */
    private void sendBackEvent() {
        try {
            JSONObject backEvent = new JSONObject();

            backEvent.put("tagname", "c_global_back_event");
            String jsString = H5Global.makeBridgeCallbackJSString(backEvent);
            mWebView.asyncExcuteJS(jsString, new H5WebView.JavaScriptExecuteResultListener() {
                @Override
                public void onResult(String retString) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("error when send back event:", e.getMessage());
        }
    }

    /**
     * Compares by name: true when the top activity's name contains H5Container.
     */
    public static boolean isTopActivity(Activity activity) {
        String topActivity = H5Util.getTopActivity(activity);
        return topActivity != null && topActivity.contains("H5Container");
    }

    /**
     * Prefers the h5Fragment field of an H5Container. Otherwise returns the first H5Fragment among
     * the activity's support fragments, or null for any other context.
     */
    public static H5Fragment getH5Fragment(Context context) {
        if (context instanceof H5Container) {
            return ((H5Container) context).h5Fragment;
        }
        if (context instanceof FragmentActivity) {
            FragmentActivity activity = (FragmentActivity) context;
            if (activity.getSupportFragmentManager() != null) {
                List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
                if (fragments != null && !fragments.isEmpty()) {
                    for (Fragment fragment : fragments) {
                        if (fragment instanceof H5Fragment) {
                            return (H5Fragment) fragment;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Unregisters the receiver and the bus, ignoring errors from one that is already unregistered,
     * then clears and detaches the web view. The destroyed flag makes onResume build a new view
     * and showWebView keep the old layout out.
     */
    private void destroyWebView() {
        try {
            currentActivity.unregisterReceiver(broadcastReceiver);
            unRegisterEventBus();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mWebView != null) {
            mWebView.clear();
            mWebViewContainer.removeAllViews();
            mWebView = null;
        }
        if (mHandler != null) {
            mHandler = null;
        }
        isWebViewDestroyed = true;
        LogUtil.d("ZZ", "Fragment destroyWebView ");
    }

    /**
     * Returns true when this fragment consumed the back press. Steps, in order: notify the page;
     * let the chrome client handle it; log a metric if loading still shows; close an invoice-title
     * page; reopen the QR scanner; return false for open dialogs or a back stack; then walk
     * history, finish, or ask the page.
     */
    public boolean onKeyBack() {
        sendBackEvent();

        // When the chrome client handles the press, e.g. leaving video fullscreen, nothing else
        // runs.
        if (webViewClient.onBackPressed()) {
            return true;
        }

        if (mLoadingLayout != null && mLoadingLayout.getLoadingViewVisible()) {
            // Seconds since onCreate; for example, 2500 ms elapsed gives 2.5.
            double value = (System.currentTimeMillis() - openH5WebviewTimestamp) / 1000.0;
            Map<String, String> diagnoseData = new HashMap<>();
            if (netErrorCode != 0) {
                diagnoseData.put("errorCode", "" + PackageLogUtil.formatNetworkErrorCode(netErrorCode));
            }
            PackageLogUtil.logH5MetricsForURL(loadURL, "o_hy_not_show_when_back", value, diagnoseData, true);
        }

        // Needs a business listener too; without one the tag is kept and back handling continues.
        if (!TextUtils.isEmpty(invoiceTitleFragmentTAG) && mBusinessEventListener != null) {
            Bus.callData(getActivity(), "personinfo/close_invoice_title", invoiceTitleFragmentTAG);
            mBusinessEventListener.emptyInvoiceTitleCallback();
            invoiceTitleFragmentTAG = "";
            return true;
        }

        // Does not return, so back handling goes on after the scanner is reopened.
        if (isJumpToQrScanFragment) {
            Bus.callData(getActivity(), "qrcode/scanQRCode");
            isJumpToQrScanFragment = false;
        }

        // 有弹窗或回退栈中有页面时, 不再交给H5处理返回
        if (getActivity() instanceof CtripBaseActivity && (((CtripBaseActivity) getActivity()).getDialogFragmentTags().size() > 0 || getFragmentManager().getBackStackEntryCount() != 0)) {
            // Returning false lets the activity or the fragment manager deal with the dialog or
            // the back stack.
            wakeupHomeIfNeed();
            return false;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tagname", "back");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        final String jsString = H5Global.makeBridgeCallbackJSString(jsonObject);

        boolean hasBridge = mWebView != null && mWebView.isBridgeSupport;
        // The bridge is skipped when only history back was requested, no util listener exists, or
        // the page has no bridge.
        if (isOnlyUseWebViewHistoryBack || mUtilEventListener == null || !hasBridge) {
            if (mWebView != null && mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                wakeupHomeIfNeed();
                finishActivity();
            }
        } else {
            mUtilEventListener.asyncExecuteJS(jsString,
                    new H5WebView.JavaScriptExecuteResultListener() {
                        @Override
                        public void onResult(String retString) {
                            // The page answers true when it handled the back itself. Any other
                            // answer falls back to web history, then a home wake-up and finishing
                            // the activity.
                            boolean hasFinishedCurrentPageByH5 = Boolean
                                    .parseBoolean(retString);
                            if (!hasFinishedCurrentPageByH5) {
                                // 没有前端页面关闭时触发
                                if (mWebView != null && mWebView.canGoBack()) {
                                    mWebView.goBack();
                                } else {
                                    try {
                                        wakeupHomeIfNeed();
                                        finishActivity();
                                    } catch (Exception e) {
                                        LogUtil.d("H5 nullpoint");
                                    }
                                }
                            }
                        }
                    });
        }
        // With the error view showing, the activity is finished whichever branch ran above; the
        // bridge answer may still arrive afterwards.
        if (mLoadingLayout.getErrorViewVisible()) {
            wakeupHomeIfNeed();
            finishActivity();
        }
        return true;
    }

    /**
     * Opens the home page only when this is the last activity. It returns early when home asked to
     * return immediately, more than one activity is alive, or the stack list holds more than one
     * entry.
     */
    private void wakeupHomeIfNeed() {
        try {
            // The unboxing throws when the bus returns null. That lands in the catch, which skips
            // the remaining checks and goes on to the home launch below.
            boolean returnImmediately = (Boolean) Bus.callData(getContext(), "home/get_returnImmediately");
            LogUtil.e("wakeupHomeIfNeed:" + returnImmediately);
            if (returnImmediately) {
                return;
            }
            if (FoundationContextHolder.getActivityCount() > 1) {
                return;
            }
            ArrayList<String> activityStackList = ActivityStack.getActivityStackList();
            if (activityStackList != null && activityStackList.size() > 1) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Launches home only when it has not been created yet, clearing the return-immediately
            // flag first.
            if (!HybridConfig.getHybridBusinessConfig().isHomeCreated() && getContext() != null) {
                Bus.callData(getContext(), "home/set_returnImmediately", Boolean.FALSE);
                Bus.callData(getContext(), "home/gotoHomepage");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * All back buttons replay KEYCODE_BACK through the base activity's onKeyDown, so they follow
     * the same path as the hardware key. Under any other activity, only the click action is
     * logged.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == mLeftBtn || view == mLeftBtnForLoading || view == mLeftIconfont || view == mTransparentLeftBtn || view == mTransparentLeftIconfont) {

                UBTLogUtil.logAction("c_back", null);
                if (getActivity() instanceof CtripBaseActivity) {
                    KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN,
                            KeyEvent.KEYCODE_BACK);
                    ((CtripBaseActivity) getActivity()).onKeyDown(
                            KeyEvent.KEYCODE_BACK, event);
                }
            }
        }
    };

    /**
     * Forwards only the listed tags to the handler. Empty and unknown tags are ignored.
     */
    @Override
    public void onNegtiveBtnClick(String tagString) {
        if (StringUtil.emptyOrNull(tagString)) {
            return;
        }
        if (tagString.equalsIgnoreCase(TAG_GO_WEIXIN_DIALOG)
                || tagString.equalsIgnoreCase(FORCE_UPDATE_TAG)
                || tagString.equalsIgnoreCase(TAG_UPDATE_VERSION_DIALOG)
                || tagString.equalsIgnoreCase(TAG_GO_SYSTEM_BROWSE_DIALOG)) {
            if (mDialogFragmentEventHandler != null)
                mDialogFragmentEventHandler.onNegtiveBtnClick(tagString);
        }
    }

    public void setDialogFragmentEventHandler(CtripHandleDialogFragmentEventBase dialogFragmentEventHandler) {
        mDialogFragmentEventHandler = dialogFragmentEventHandler;
    }

    public CtripHandleDialogFragmentEventBase getDialogFragmentEventHandler() {
        return mDialogFragmentEventHandler;
    }

    /**
     * Both branches forward the same way; the md5-check tag is simply checked in its own branch.
     */
    @Override
    public void onPositiveBtnClick(String tagString) {
        if (StringUtil.emptyOrNull(tagString)) {
            return;
        }
        if (tagString.equalsIgnoreCase(TAG_UPDATE_VERSION_DIALOG)
                || tagString.equalsIgnoreCase(TAG_GO_WEIXIN_DIALOG)
                || tagString.equalsIgnoreCase(TAG_GO_SYSTEM_BROWSE_DIALOG)
                || tagString.equalsIgnoreCase(KEY_NET_UNCONNECT_DIALOG)
                || tagString.equalsIgnoreCase(FORCE_UPDATE_TAG)
                || tagString.equalsIgnoreCase(TAG_NEW_VERSION_ZERO)) {
            if (mDialogFragmentEventHandler != null)
                mDialogFragmentEventHandler.onPositiveBtnClick(tagString);
        } else if (tagString.equalsIgnoreCase(TAG_MD5CHECK_FAIL)) {
            if (mDialogFragmentEventHandler != null)
                mDialogFragmentEventHandler.onPositiveBtnClick(tagString);
        }
    }

    /**
     * 加载URL并返回结果: 0 已加载, 1 WebView为空, 2 WebView不可用
     *
     * @param url          需要加载的URL地址
     * @param headerParams 自定义header参数。key：String， value：String
     */
    @Override
    public int loadUrlWithResult(String url, HashMap<String, String> headerParams) {
        // Checks null before isEnabled: a missing view returns 1, a disabled one returns 2, and
        // otherwise the URL is loaded with the package check and 0 is returned.
        if (mWebView == null || (mWebView != null && !mWebView.isEnabled())) {
            if (mWebView == null) {
                return 1;
            } else {
                if (!mWebView.isEnabled()) {
                    return 2;
                }
            }
        } else {
            mWebView.loadUrlWithPackageCheck(url, headerParams);
            return 0;
        }
        return 3;
    }

    /**
     * 移除容器中的WebView
     */
    public void removeWebView() {
        if (mWebViewContainer != null) {
            mWebViewContainer.removeAllViews();
        }
    }

    /**
     * Ignores empty URLs and loads through the package check with null headers.
     */
    public void loadURLWithCustomHeaderIfCan(String urlString) {
        if (StringUtil.emptyOrNull(urlString)) {
            return;
        }

        if (mWebView != null) {
            mWebView.loadUrlWithPackageCheck(urlString, null);
        }
    }

    /**
     * Keeps one live session per key. For example, calling with (k, t1) and then (k, t2) marks
     * t1's thread state cancelled and stores t2.
     */
    public void cancelOtherSession(String key, String token) {
        String lastToken = serverMap.get(key);
        if (!StringUtil.emptyOrNull(lastToken)) {
            ThreadStateManager.setThreadState(lastToken, ThreadStateEnum.cancel);
        }
        serverMap.put(key, token);
    }

    /**
     * Results come back through permissionListener with permIndex as the request code, and that
     * code picks the follow-up action there.
     */
    public void checkPermissions(int permIndex, String[] permissions) {
        PermissionsDispatcher.checkPermissionsByFragment(mFragment, permIndex,
                permissionListener,
                permissions);
    }

    /**
     * 把暂存的数据回调给h5
     */
    public void callbackForWebViewOnReceiveData() {
        // Sends the globally stored data once. The store is cleared before the send, so a second
        // call sends an empty string.
        if (mWebView != null && mWebView.isBridgeSupport) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("pageName", pageName);
                jsonObject.put("data", H5Global.getH5CallbackOnReceiveData());

                H5Global.setH5CallbackOnReceiveData("");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                if (mWebView != null)
                    mWebView.callBackToH5("web_view_did_onReceiveData",
                            jsonObject);
            } catch (Exception e) {
                LogUtil.d(e.getMessage(), e);
            }
        }
    }

    public void removeFullScreenSetListener() {
        CtripStatusBarUtil.removeOnFullScreenSetListener(
                onFullScreenSetListener);
    }

    /**
     * Captures the activity, the timestamp and the nav-bar default. It starts the memory monitor
     * when its state is NEED or STOPED, and asks the config to set cookies before any load.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isHideNavBar = HybridConfig.getHybridBusinessConfig().defaultHideNavBar();
        openH5WebviewTimestamp = System.currentTimeMillis();
        currentActivity = getActivity();
        mFragment = this;

        if (H5MemMonitorState.getState() == H5MemMonitorState.NEED || H5MemMonitorState.getState() == H5MemMonitorState.STOPED) {
            LogUtil.d("ZZ", " startMemoryProcess ");
            H5MemoryMonitor.startMemoryProcess();
        }
        HybridConfig.getHybridBusinessConfig().checkToSetCookie();
    }

    public void notifyWebviewDisappear() {
        // Needs a bridge-capable page. Called from onPause so the page knows it went to the
        // background.
        if (mWebView != null && mWebView.isBridgeSupport) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject();
                jsonObject.put("pageName", pageName);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (mWebView != null)
                    mWebView.callBackToH5("web_view_did_disappear",
                            jsonObject);
            } catch (Exception e) {
                LogUtil.d(e.getMessage(), e);
            }
        }
    }

    public void notifyWebviewAppear() {
        // Passes the callback string left by an UPDATEWEBVIEW broadcast, then clears it so it is
        // delivered with one appear event only.
        if (mWebView != null && mWebView.isBridgeSupport) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject();
                jsonObject.put("pageName", pageName);
                jsonObject.put("callbackString", H5Global.getH5WebViewCallbackString());

                H5Global.setH5WebViewCallbackString("");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (mWebView != null)
                    mWebView.callBackToH5("web_view_did_appear", jsonObject);
            } catch (Exception e) {
                LogUtil.d(e.getMessage(), e);
            }
        }
    }

    /**
     * 注入白屏监控脚本
     */
    public void doUIWatchCheck() {
        // Injects the blank-screen watch script only when watching is on and neither the activity
        // annotation nor disableAutoCheckRender=1 turns it off. The watch options go in as a JSON
        // string, or empty when there are none.
        if (!CTUIWatch.getInstance().isWatchOpen() || disableAutoCheckRender()) {
            return;
        }
        JSONObject map = CTUIWatch.getInstance().getH5Options(getActivity());
        String config = map == null ? "" : map.toString();
        final String inject = "javascript:" + "(function() {" + "console.log(\"start\");" + WebviewWatchExecutor.getInstance().getInjectScript(config) + "console.log(\"end\");" + "})()";
        mWebView.evaluateJavascript(inject, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                LogUtil.e("hybrid cqpoint 223:" + s);
            }
        });
        return;
    }

    public void setIsJumpToQrScanFragment(boolean isJumpToQrScanFragment) {
        this.isJumpToQrScanFragment = isJumpToQrScanFragment;
    }

    /**
     * Runs after onCreateView, so the title views exist. It reads the arguments, rejects
     * javascript URLs, applies the flags, shows loading, and for a non-empty URL picks the nav
     * style, prepares PDFs and applies the always-hidden bar.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle data = getArguments();
        if (data != null) {
            loadURL = data.getString(URL_LOAD);
            originalUrlisCtripUrl = StringUtil.isCtripURL(loadURL);
            H5Global.setGlobalVisiableHybridViewURL(loadURL);
            // A load URL starting with javascript, in any case, is logged as a metric and the
            // activity is finished before anything is loaded.
            if (loadURL != null && loadURL.toLowerCase().startsWith("javascript")) {
                HashMap<String, String> diagnoseInfo = new HashMap<>();
                diagnoseInfo.put("loadURL", loadURL);
                UBTLogUtil.logMetric("o_h5_xss_hack", 1, diagnoseInfo);
                getActivity().finish();
                return;
            }
            stringDataToloadURL = data.getString(STRING_DATA_TO_LOAD);
            htmlStringData = data.getString(HTML_DATA_TO_LOAD);
            isOnlyUseWebViewHistoryBack = data.getBoolean(ONLY_USE_WEBVIEW_HISTORY_BACK, false);
            showLoading = data.getBoolean(SHOW_LOADING, showLoading);
            loadingTipMessage = data.getString(LOADING_TIPS);

            LogUtil.d("load url =" + loadURL);

            // Must run after loadURL is read and before the page name and the nav-bar checks. It
            // records originalLoadURL and may append the from-flag.
            onSubClassModifyUrl();

            String ttmpPageName = data.getString(PAGE_NAME);
            setPageName(TextUtils.isEmpty(ttmpPageName) ? "" : ttmpPageName);
            loadTitle = data.getString(URL_TITLE);

            // The argument flag or the URL query can turn hiding on; neither can turn off a
            // default of true.
            isHideNavBar = data.getBoolean(HIDE_NAVBAR_FLAG, isHideNavBar) || isNeedHideNaviBar(loadURL);
            isHideNavbarAndBackAlways = data.getBoolean(HIDE_NAVBAR_AND_BACK_ALWAYS, false);
            setNavBarStyle = data.getBoolean(NAV_BAR_STYLE, true);

            HashMap<String, String> diagnoseInfo = new HashMap<>();
            diagnoseInfo.put("loadURL", loadURL);
            if (HttpServiceProxyClient.getInstance().needProxyWebViewResourceRequest(loadURL)) {
                diagnoseInfo.put("useProxyMode", "true");
            }
            PackageLogUtil.logH5MetricsForURL(loadURL, "o_hy_create_view", 1, diagnoseInfo);
        }
        // disableAutoCheckRender also adds an empty FCP entry to the activity's watch entry each
        // time it runs.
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

        if (!StringUtil.emptyOrNull(loadTitle)) {
            mCenterTitle.setText(loadTitle);
        }

        if (showLoading) {
            showLoadingView();
        }


        // Without a URL, the nav style, PDF setup and always-hidden bar are all skipped.
        if (TextUtils.isEmpty(loadURL)) {
            return;
        }

        String navBarStyle;
        // The first match wins. For example, a URL with both navbarstyle=gray and
        // statusbarstyle=transparent gets gray; a URL with none of them gets blue.
        if (this.loadURL.toLowerCase().contains("navbarstyle=white")) {
            navBarStyle = "white";
        } else if (this.loadURL.toLowerCase().contains("navbarstyle=gray")) {
            navBarStyle = "gray";
        } else if (this.loadURL.toLowerCase().contains("navbarstyle=transparent")) {
            if (this.loadURL.toLowerCase().contains("showroundelfortransparent=true")) {
                showRoundelForTransparent = true;
            }
            navBarStyle = "transparent";
        } else if (this.loadURL.toLowerCase().contains("statusbarstyle=transparent")) {
            navBarStyle = "transparent_status_bar";
        } else {
            navBarStyle = "blue";
        }
        if (setNavBarStyle) {
            setNavBarStyle(navBarStyle, false);
        }

        // Runs after the style is chosen, because loadPDFUrl replaces loadURL with the viewer URL,
        // which has no style query.
        loadPDFUrl(loadURL);
        hideNavbarAlways();
        adapterAgingAccessible();
    }

    /**
     * Starts from the current field, so the query can only add hiding. The match on
     * ishidenavbar=yes ignores case.
     */
    private boolean isNeedHideNaviBar(String loadURL) {
        boolean hide = this.isHideNavBar;
        if (TextUtils.isEmpty(loadURL)) {
            return hide;
        }
        loadURL = loadURL.toLowerCase();
        if (loadURL.contains("ishidenavbar=yes")) {
            hide = true;
        }

        return hide;
    }

    /**
     * For http(s) URLs whose path ends in .pdf: logs a metric, keeps the real URL for
     * alertPDFPageError, titles the page, shows a download button, and swaps loadURL for the
     * viewer page. For example, path /docs/a.pdf with no title gives the title a.pdf.
     */
    private void loadPDFUrl(String urlString) {
        if (StringUtil.emptyOrNull(urlString) || !urlString.toLowerCase().startsWith("http"))
            return;
        Uri uri = Uri.parse(urlString);
        // The test is on the path only and is case-sensitive, so ".PDF" or a ".pdf" that appears
        // only in the query is not treated as a PDF.
        if (StringUtil.emptyOrNull(uri.getPath()) || !uri.getPath().endsWith(".pdf"))
            return;

        Map<String, String> diagnoseInfo = new HashMap<String, String>();
        diagnoseInfo.put("url", urlString);
        UBTLogUtil.logMetric("hybrid_load_pdf", 1, diagnoseInfo);
        realPDFUrl = urlString;

        String title = loadTitle;
        String fileName = uri.getPath();
        int index = fileName.lastIndexOf("/");
        if (StringUtil.emptyOrNull(loadTitle)) {
            if (index >= 0) {
                fileName = fileName.substring(index + 1);
            }
            if (!StringUtil.emptyOrNull(fileName)) {
                title = fileName;
            }
        }
        final String finalPdfFileName = title;
        mCenterTitle.setText(title);
        mRightTextBtn2.setVisibility(View.VISIBLE);
        mRightTextBtn2.setText("下载");

        mRightTextBtn2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CheckDoubleClick.isFastDoubleClick())
                    return;

                // Downloads the original PDF URL, not the viewer URL, into the documents folder
                // under the page title.
                String path = FileUtil.getExternalDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath();
                HybridConfig.getHybridBusinessConfig().downloadFile(urlString, path, finalPdfFileName);
            }
        });
        loadURL = genPDFRequestUrl(urlString);
    }

    /**
     * Picks the viewer host by environment and puts the PDF URL into the file parameter as it is.
     * For non-https URLs a second query marker asking not to redirect to https follows it. Returns
     * an empty string on any failure.
     */
    private static String genPDFRequestUrl(String url) {
        String result = "";
        try {
            String host = "";
            if (Env.isFAT()) {
                host = "m.fws.qa.nt.corp.example";
            } else if (Env.isUAT()) {
                host = "m.uat.qa.nt.corp.example";
            } else {
                host = "m.app.example";
            }
            if (url.startsWith("https")) {
                result = String.format("https://%s/PdfWebApp/web/viewer.html?file=%s", host, url);
            } else {
                result = String.format("http://%s/PdfWebApp/web/viewer.html?file=%s?disable_redirect_https=1", host, url);
            }

            LogUtil.d("H5Fragment", "genPDFRequestUrl url is:" + result);
        } catch (Exception error) {
            error.printStackTrace();
        }

        return result;
    }

    /**
     * Sizes the bars to zero instead of using GONE, so later setVisibility calls elsewhere cannot
     * make them show again.
     */
    private void hideNavbarAlways() {
        if (isHideNavbarAndBackAlways) {
            ViewGroup.LayoutParams titleParams = mTitleView.getLayoutParams();
            titleParams.height = 0;
            titleParams.width = 0;
            mTitleView.setLayoutParams(titleParams);

            ViewGroup.LayoutParams btnParams = mLeftBtnForLoading.getLayoutParams();
            btnParams.height = 0;
            btnParams.width = 0;
            mLeftBtnForLoading.setLayoutParams(btnParams);
        }
    }

    /**
     * In the config's aging-accessibility mode, the title gets one line, a 600 px maximum width
     * and 30 dp text. It is applied again after every page finish.
     */
    private void adapterAgingAccessible() {
        if (!FoundationLibConfig.getBaseInfoProvider().getAgingAccessibleMode())
            return;

        mCenterTitle.setMaxWidth(600);
        mCenterTitle.setMaxLines(1);
        mCenterTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
    }

    /**
     * Sends the appear event and any stored data to the page, re-adds the web layout if
     * removeWebView emptied the container, and registers the bus again after onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        notifyWebviewAppear();
        callbackForWebViewOnReceiveData();
        showWebView();
        CtripEventBus.register(this);
        LogUtil.e("-------fragment onStart");
    }

    /**
     * Adds the layout back only when the container is empty, the layout exists and the view has
     * not been destroyed.
     */
    public void showWebView() {
        if (mWebViewContainer != null && mWebViewContainer.getChildCount() == 0 && historyPullLayout != null && !isWebViewDestroyed) {
            LinearLayout.LayoutParams webParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mWebViewContainer.addView(historyPullLayout, webParams);
            LogUtil.e("-------showWebView-----");
        }
    }

    /**
     * Pops this page from H5PageManager, stops the memory monitor when no pages remain, then
     * destroys the web view.
     */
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

    /**
     * The first resume (isVisible still true from its default) wires and loads the page. Later
     * resumes after onPause only resume the web view. After a low-memory teardown, a new view is
     * added, loading is shown and the page is loaded again.
     */
    @Override
    public void onResume() {
        if (mWebView != null) {
            if (isVisible) {
                loadWebview();
            }
            if (Build.VERSION.SDK_INT > 10) {
                mWebView.onResume();
            }
        } else {
            if (isWebViewDestroyed) {
                addWebView();
                showLoadingView();
                loadWebview();
                isWebViewDestroyed = false;
            }
        }
        isVisible = true;
        super.onResume();
    }

    /**
     * Clearing isVisible marks the page as hidden for the low-memory receiver and keeps the next
     * onResume from reloading.
     */
    @Override
    public void onPause() {
        if (mWebView != null) {
            if (Build.VERSION.SDK_INT > 10) {
                mWebView.onPause();
            }
        }
        isVisible = false;
        if (mWebView != null) {
            notifyWebviewDisappear();
        }
        super.onPause();
    }

    /**
     * Dismisses an open alert and cancels its result, so the page's alert call returns, then
     * unregisters the bus; onStart registers it again.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (jsAlertDialog != null && jsAlertDialog.isShowing()) {
            jsAlertDialog.dismiss();
        }
        if (jsAlertResult != null) {
            jsAlertResult.cancel();
            jsAlertResult = null;
        }
        CtripEventBus.unregister(this);
    }

    /**
     * Builds the whole view tree, including the web view. onActivityCreated later relies on the
     * title views created here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.minflater = inflater;
        initLayoutView(inflater);
        return contentV;
    }

    private void initLayoutView(LayoutInflater inflater) {
        // Inflated without a parent; the fragment manager attaches the returned view.
        contentV = inflater.inflate(R.layout.common_acitvity_h5container_layout, null);

        mWebViewContainer = (LinearLayout) contentV.findViewById(R.id.h5_webview_container);
        videoLayout = (ViewGroup) contentV.findViewById(R.id.h5_video_layout);
        mainLayout = (ViewGroup) contentV.findViewById(R.id.h5_main_content);

        initTitleViews(inflater);


        // Needs mWebViewContainer, which was found above.
        addWebView();

        View rightBtn = contentV.findViewById(R.id.common_titleview_btn_right1);
        if (rightBtn != null) {
            rightBtn.setVisibility(View.INVISIBLE);
        }
        rightBtn = contentV.findViewById(R.id.common_titleview_btn_right2);
        if (rightBtn != null) {
            rightBtn.setVisibility(View.INVISIBLE);
        }

        // 给断网刷新页面增加一个加载层
        mLoadingLayout = (CtripLoadingLayout) contentV.findViewById(R.id.promotion_loading_content);
        // The error view's refresh button triggers refreshOnClickListener.
        mLoadingLayout.setRefreashClickListener(refreshOnClickListener);

        mLoadingLayout.setShowEmptyStateView(true);

        mTitleView = (ViewGroup) contentV.findViewById(R.id.h5container_titleview);

        addDebugTool();

        // Long-pressing an image offers to save it. Returning false leaves the WebView's own
        // long-press handling in place.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    WebView webView = (WebView) v;
                    final WebView.HitTestResult result = webView.getHitTestResult();
                    if (null == result)
                        return false;
                    int type = result.getType();
                    if (type == WebView.HitTestResult.IMAGE_TYPE) {
                        final String extra = result.getExtra();
                        LogUtil.d("dev-h5-click", "====" + extra);
                        if (!TextUtils.isEmpty(extra)) {
                            showSaveImageDialog(extra);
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
     * All left buttons share clickListener, which compares the clicked view by identity. The right
     * text buttons start invisible until loadPDFUrl or other code shows them.
     */
    private void initTitleViews(LayoutInflater inflater) {
        mLeftBtn = ((ImageView) contentV.findViewById(R.id.common_titleview_btn_left));
        mLeftBtn.setOnClickListener(clickListener);
        mLeftIconfont = ((IconFontView) contentV.findViewById(R.id.common_titleview_btn_left_iconfont));
        mLeftIconfont.setOnClickListener(clickListener);
        mRighT1Iconfont = ((IconFontView) contentV.findViewById(R.id.common_titleview_btn_right2_iconfont));

        mBackArrowBtn = ((IconFontView) contentV.findViewById(R.id.left_btn_back_arrow));
        mCenterTitle = (TextView) contentV.findViewById(R.id.common_titleview_text);

        mH5TitleLine = contentV.findViewById(R.id.view_comm_h5_title_bottom_line);
        mH5TitleShadow = contentV.findViewById(R.id.view_comm_h5_title_bottom_shadow);

        mRightTextBtn2 = (TextView) contentV.findViewById(R.id.common_right_navbar_textview2);
        if (mRightTextBtn2 != null)
            mRightTextBtn2.setVisibility(View.INVISIBLE);

        mRightTextBtn1 = (TextView) contentV.findViewById(R.id.common_right_navbar_textview1);
        if (mRightTextBtn1 != null)
            mRightTextBtn1.setVisibility(View.INVISIBLE);

        transparentTitleFakeView = contentV.findViewById(R.id.h5container_transparent_titleview_paddingview);
        transparentTitleFakeView.setVisibility(View.GONE);

        mTransparentTitleView = (ViewGroup) contentV.findViewById(R.id.h5container_transparent_titleview);

        // The transparent bar reuses the left-button ids, so they are looked up inside it rather
        // than in contentV.
        mTransparentLeftBtn = (ImageView) mTransparentTitleView.findViewById(R.id.common_titleview_btn_left);
        mTransparentLeftBtn.setOnClickListener(clickListener);
        mTransparentLeftIconfont = ((IconFontView) mTransparentTitleView.findViewById(R.id.common_titleview_btn_left_iconfont));
        mTransparentLeftIconfont.setOnClickListener(clickListener);

        mLeftRoundelForTransparent = mTransparentTitleView.findViewById(R.id.left_roundel_for_transparent);
        mRight1RoundelForTransparent = mTransparentTitleView.findViewById(R.id.right1_roundel_for_transparent);
        mRight2RoundelForTransparent = mTransparentTitleView.findViewById(R.id.right2_roundel_for_transparent);

        mLayoutShadowBg = (ViewGroup) contentV.findViewById(R.id.layout_shadow_bg);

        mLeftBtnForLoading = (IconFontView) contentV.findViewById(R.id.left_btn_back_arrow_2);
        mLeftBtnForLoading.setOnClickListener(clickListener);
    }

    /**
     * Creates a fresh H5WebView inside a new HistoryPullLayout and attaches it. The full-screen
     * listener is created only once but added again on each call.
     */
    protected void addWebView() {
        mWebView = new H5WebView(getContext());

        LinearLayout.LayoutParams webParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        historyPullLayout = new HistoryPullLayout(getContext());
        historyPullLayout.setContentView(mWebView);

        if (mWebViewContainer != null)
            mWebViewContainer.addView(historyPullLayout, webParams);

        // The listener re-lays out the content 200 ms after entering or leaving full screen.
        if (onFullScreenSetListener == null) {
            onFullScreenSetListener = new OnFullScreenSetListener() {
                @Override
                public void onFullScreenSet() {
                    // 切换全屏后重绘contentV
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (contentV != null) {
                                contentV.postInvalidate();
                                contentV.requestLayout();
                            }
                        }
                    }, 200);
                }

                @Override
                public void onFullScreenExit() {
                    // 退出全屏后重绘contentV
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (contentV != null) {
                                contentV.postInvalidate();
                                contentV.requestLayout();
                            }
                        }
                    }, 200);
                }
            };
        }

        CtripStatusBarUtil.addOnFullScreenSetListener(onFullScreenSetListener);
    }

    /**
     * Turns on WebView content debugging when either logging mode is on. With xlg logging it also
     * reads the local debug flag and shows the console overlay and the draggable settings button.
     */
    private void addDebugTool() {
        if (LogUtil.xlgEnabled() || LogUtil.toastLgEnable()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }
        if (LogUtil.xlgEnabled()) {
            PackageUtil.kIs_Debug_Local = CTKVStorage.getInstance().getBoolean("H5SettingConfig", "H5DebugLocal", PackageUtil.kIs_Debug_Local);
            View layout = contentV.findViewById(R.id.consoleLayout);
            layout.setVisibility(View.VISIBLE);
            consoleText = (TextView) layout.findViewById(R.id.message);
            consoleText.setMovementMethod(ScrollingMovementMethod.getInstance());
            View view = contentV.findViewById(R.id.click);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Hiding the console also clears its text.
                    if (consoleText.getVisibility() == View.GONE) {
                        consoleText.setVisibility(View.VISIBLE);
                    } else {
                        consoleText.setVisibility(View.GONE);
                        consoleText.setText("");
                    }

                }
            });
            initH5DebugView();
        }
    }

    /**
     * Only contact-pick results are handled. A cancelled or empty pick still calls back with null,
     * so the page receives an answer.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        switch (requestCode) {
            case REQUEST_CODE_obtain_contacts: {
                if (mBusinessEventListener != null) {
                    if (resultCode == Activity.RESULT_OK && imageReturnedIntent != null && imageReturnedIntent.getData() != null) {
                        mBusinessEventListener.callbackAddressToHybrid(imageReturnedIntent.getData());
                    } else {
                        mBusinessEventListener.callbackAddressToHybrid(null);
                    }
                }
                break;
            }
            case REQUEST_CODE_HY_obtain_contacts: {
                if (mHyToolEventListener != null) {
                    if (resultCode == Activity.RESULT_OK && imageReturnedIntent != null && imageReturnedIntent.getData() != null) {
                        mHyToolEventListener.callbackAddressToHybrid(imageReturnedIntent.getData());
                    } else {
                        mHyToolEventListener.callbackAddressToHybrid(null);
                    }
                }
                break;
            }
        }
    }

    private void registerEventBus() {
        CtripEventBus.register(this);
    }

    /**
     * Unregisters first, so repeated loadWebview calls never leave two registrations. Both
     * failures are ignored; unregisterReceiver throws when nothing is registered.
     */
    private void registerActionReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UPDATEWEBVIEW);
        intentFilter.addAction(TAG_UPDATE_NATIVE_PAGE);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(APP_LOW_MEMORY_WARNING);

        try {
            getActivity().unregisterReceiver(broadcastReceiver);
            LogUtil.d("ZZ", "unregisterReceiver broadcastReceiver ");
        } catch (Exception e) {
        }
        try {
            getActivity().registerReceiver(broadcastReceiver, intentFilter);
            LogUtil.d("ZZ", "registerReceiver broadcastReceiver ");
        } catch (Exception e) {
        }
    }

    /**
     * Registered on the activity, not the fragment, and removed in destroyWebView.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String userInfo = "";
            if (TAG_UPDATE_NATIVE_PAGE.equalsIgnoreCase(action)) {
                String pName = intent.getStringExtra("pageName");
                // Compared case-insensitively. With no page name set, TAG_UPDATE_NATIVE_PAGE never
                // reloads this page.
                if (!StringUtil.emptyOrNull(pageName) && pageName.equalsIgnoreCase(pName)) {
                    if (mWebView != null) {
                        mWebView.reload();
                    }
                }
            } else if (UPDATEWEBVIEW.equalsIgnoreCase(action)) {
                userInfo = intent.getStringExtra("userInfo");
                if (!StringUtil.emptyOrNull(userInfo)) {
                    H5Global.h5WebViewCallbackString = userInfo;

                } else {
                    if (mWebView != null) {
                        mWebView.reload();
                    }
                }

            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equalsIgnoreCase(action)) {
                if (mWebView != null && mWebView.isBridgeSupport) {
                    mWebView.callBackToH5("network_did_changed",
                            H5Util.getNetworkInfo());
                }
            } else if (action.equals(APP_LOW_MEMORY_WARNING)) {
                // Drops the web view only while the page is hidden and an H5Container is on top.
                // onResume rebuilds it later.
                if (!isVisible) {
                    if (isTopActivity(currentActivity)) {
                        destroyWebView();
                    }
                    LogUtil.d("ZZ", "Fragment onReceived to process !");
                }
            }
        }
    };

    /**
     * Main-thread handler used by showPageInfoDialog to show its dialog from the bridge callback.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());
    private int Max_Interval = 60 * 1000;

    /**
     * Static: reaches only the fragment of the current activity, when that activity is an
     * H5Container and the page has a bridge. Sends the given event name with null params; errors
     * are logged.
     */
    public static void notifyAppActiveStatus(String appBridgeName) {
        try {
            Activity currentActivity = FoundationContextHolder.getCurrentActivity();
            if (currentActivity != null && currentActivity instanceof H5Container && !StringUtil.emptyOrNull(appBridgeName) && ((H5Container) currentActivity).h5Fragment != null) {
                H5Fragment f = ((H5Container) currentActivity).h5Fragment;
                if (f.mWebView != null && f.mWebView.isBridgeSupport) {
                    f.mWebView.callBackToH5(appBridgeName, null);
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "notifyAppActiveStatus exception...err:" + e.getMessage());
        }
    }

    /**
     * Every call pushes this fragment into H5PageManager under the name, including an empty name.
     */
    public void setPageName(String name) {
        this.pageName = name;
        H5PageManager.pushH5PageToList(name, this);
    }

    /**
     * Subclasses may override this. The base keeps the pre-flag URL in originalLoadURL, which
     * onOptionsItemSelected compares against.
     */
    protected void onSubClassModifyUrl() {
        originalLoadURL = loadURL;
        if (needAppendFromFlagConfig(originalLoadURL)) {
            loadURL = CtripURLUtil.addFromFlagForURL(loadURL);
        }
    }

    ///////////////////////////////////////////////
    //
    // hybridview的状态栏设置
    //
    ///////////////////////////////////////////////

    // H5标题栏样式
    public void setNavBarStyle(String style, boolean showBack) {

        // Matches the enum names ignoring case, and unknown styles fall to blue. Each style sets
        // the bar, icon, title and line colours plus the matching status-bar mode.
        if (StringUtil.equalsIgnoreCase(H5TitleBarEnum.WHITE_TITLE_BAR.getName(), // white
                style)) {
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

        } else if (StringUtil.equalsIgnoreCase(H5TitleBarEnum.GRAY_TITLE_BAR.getName(), // gray
                style)) {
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
            // Swaps to the overlay title view and pads it by the status-bar height so content
            // starts below the status bar.
            mTitleView.setVisibility(View.GONE);
            mTransparentTitleView.setVisibility(View.VISIBLE);
            mH5TitleBarEnum = H5TitleBarEnum.TRANSPARENT_TITLE_BAR;
            mTransparentTitleView.setBackgroundColor(mH5TitleBarEnum.getBackgroundColor());
            mTransparentLeftIconfont.setTextColor(mH5TitleBarEnum.getIconColor());
            if (showRoundelForTransparent && mLeftRoundelForTransparent != null) {
                mLeftRoundelForTransparent.setVisibility(View.VISIBLE);
            }
            if (transparentTitleFakeView != null) {
                ViewGroup.LayoutParams titleParams = transparentTitleFakeView.getLayoutParams();
                titleParams.height = CtripStatusBarUtil.getStatusBarHeight(getActivity());
                transparentTitleFakeView.setLayoutParams(titleParams);
                transparentTitleFakeView.setVisibility(View.VISIBLE);
            }
            CtripStatusBarUtil.setTransparentForWindow(getActivity());
        } else if (StringUtil.equalsIgnoreCase(H5TitleBarEnum.TRANSPARENT_STATUS_BAR.getName(), style)) {
            // Only hides the bar and makes the window transparent, leaving mH5TitleBarEnum as it
            // was.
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

        // The share button appears when loadURL contains sharelink=1. It shares the current title
        // and URL.
        if (isNeedShare()) {
            mRighT1Iconfont.setCode("\ue020");
            mRighT1Iconfont.setTextColor(mH5TitleBarEnum.getIconColor());
            mRighT1Iconfont.setVisibility(View.VISIBLE);
            mRighT1Iconfont.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    HybridConfigV2.getHybridBusinessConfig().commonShare(getActivity(), mCenterTitle.getText().toString(), "", getLoadURL(), "");
                }
            });
        }

    }

    /**
     * Only white and gray bars react. White toggles the line; gray toggles the line and the shadow
     * and colours the gap background.
     */
    public void setNavBarLineAndShadow(boolean showLine, boolean showShadow, int gapOfStatusAndTitleColor) {
        if (mH5TitleBarEnum == H5TitleBarEnum.WHITE_TITLE_BAR) {
            mH5TitleLine.setVisibility(showLine ? View.VISIBLE : View.GONE);
        }

        boolean isGray = mH5TitleBarEnum == H5TitleBarEnum.GRAY_TITLE_BAR;
        if (isGray) {
            mH5TitleLine.setVisibility(showLine ? View.VISIBLE : View.GONE);
            mH5TitleShadow.setVisibility(showShadow ? View.VISIBLE : View.GONE);
            mLayoutShadowBg.setBackgroundColor(gapOfStatusAndTitleColor);
        }
    }

    /**
     * Lazily defaults to blue, so this getter never returns null.
     */
    public H5TitleBarEnum getH5TitleBarEnum() {
        if (mH5TitleBarEnum == null) {
            mH5TitleBarEnum = H5TitleBarEnum.BLUE_TITLE_BAR;
        }
        return mH5TitleBarEnum;
    }

    /**
     * Matches sharelink=1 in any case.
     */
    private boolean isNeedShare() {
        String lowerUrl = loadURL.toLowerCase();
        if (lowerUrl.contains("sharelink=1")) {
            return true;
        }
        return false;
    }

    /**
     * For the order menu, builds the module's order-list URL, whose from value depends on network
     * state. It reloads only when this page was opened with exactly that URL; otherwise the
     * superclass decides.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        if (item != null) {
            switch (item.getItemId()) {
                case MENU_ORDER: {

                    String urlSchemeString = H5URL.getHybridModuleURL("myctrip");
                    String offlineURL = urlSchemeString + "index.html";
                    if (NetworkStateUtil.checkNetworkState()) {
                        offlineURL = offlineURL + "#orders/allorders?from=native_myctrip";
                    } else {
                        offlineURL = offlineURL + "#orders/allorders?from=offline";
                    }

                    // Compared with originalLoadURL, the URL before the from-flag was appended.
                    if (!StringUtil.emptyOrNull(offlineURL) && offlineURL.equals(originalLoadURL)) {
                        if (mWebView != null)
                            mWebView.reload();

                        result = true;
                    }
                    break;
                }
            }
        }

        if (!result)
            result = super.onOptionsItemSelected(item);

        return result;
    }

    public H5NavEventListener getNavEventListener() {
        return mNavEventListener;
    }

    public void setNavEventListener(H5NavEventListener navEventListener) {
        mNavEventListener = navEventListener;
    }

    public void setBusinessEventListener(H5BusinessEventListener businessEventListener) {
        this.mBusinessEventListener = businessEventListener;
    }

    public H5BusinessEventListener getBusinessEventListener() {
        return mBusinessEventListener;
    }

    public void setInvoiceTitleFragmentTAG(String invoiceTitleFragmentTAG) {
        this.invoiceTitleFragmentTAG = invoiceTitleFragmentTAG;
    }

    /**
     * When the URL carries orientation=, the orientation is set to sensor or portrait as the page
     * becomes visible. Then loading and the floating back button are hidden.
     */
    @Override
    public void hideLoadingView() {

        if (getActivity() != null && !getActivity().isFinishing()) {
            if (loadURL != null && loadURL.contains("orientation=")) {
                if (H5URL.needScreenLandscape(loadURL)) {
                    // 页面支持两个方向，根据传感器旋转。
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
        mLeftBtnForLoading.setVisibility(View.GONE);
    }

    /**
     * Logs a dev trace, clears any error and shows loading.
     */
    @Override
    public void showLoadingView() {
        LogUtil.e("show loading view invoked........");
        Map<String, String> diagnoseInfo = new HashMap<String, String>();
        diagnoseInfo.put("pageCode", "");
        UBTLogUtil.logDevTrace("dev_loadingview_show", diagnoseInfo);

        if (mLoadingLayout != null) {
            mLoadingLayout.hideError();
            mLoadingLayout.showLoading();
            // An argument tip is shown once and then cleared. In xlg logging mode an empty tip is
            // replaced by a test notice with the URL.
            if (StringUtil.emptyOrNull(this.loadingTipMessage)) {
                if (LogUtil.xlgEnabled()) {
                    mLoadingLayout.setTipsDescript("测试【不是Bug】,URL:" + loadURL);
                }
            } else {
                mLoadingLayout.setTipsDescript(this.loadingTipMessage);
                this.loadingTipMessage = "";
            }
        }
    }

    /**
     * 展示加载动画页面, 并且设置动画下面的文字提示语
     *
     * @param tipString 提示语
     */
    public void showLoadingView(final String tipString) {
        // Falls back to the no-argument form for an empty tip. Otherwise it sets the tip directly
        // and leaves loadingTipMessage unchanged.
        if (TextUtils.isEmpty(tipString)) {
            showLoadingView();
        } else {
            if (mLoadingLayout != null) {
                mLoadingLayout.hideError();
                mLoadingLayout.setTipsDescript(tipString);
                mLoadingLayout.showLoading();
            }
        }

    }

    public void setHyBusinessEventListener(H5HyBusinessEventListener listener) {
        mHyBusinessEventListener = listener;
    }

    public void setHyToolEventListener(H5HyToolEventListener listener) {
        mHyToolEventListener = listener;
    }

    public String getLoadURL() {
        return loadURL;
    }

    /**
     * The web view's last loaded URL, or an empty string once the view is gone.
     */
    public String getLastLoadurl() {
        if (mWebView == null) {
            return "";
        }
        return mWebView.lastLoadUrl;
    }

    public HistoryPullLayout getHistoryPullLayout() {
        return historyPullLayout;
    }

    private void refreshMessageStatus(boolean forceRefresh) {
        HybridConfig.getHybridBusinessConfig().getMessageBoxMsgStatus(getContext(), forceRefresh, new HybridConfig.MessageBoxStatusCallback() {
            @Override
            public void onHandle(String unreadType, int unreadCount) {

            }
        });
    }

    public H5HyBusinessEventListener getHyBusinessEventListener() {
        return mHyBusinessEventListener;
    }

    public H5HyToolEventListener getHyToolEventListener() {
        return mHyToolEventListener;
    }

    public H5HyAppEventListener getHyAppEventListener() {
        return mHyAppEventListener;
    }

    public void setHyAppEventListener(H5HyAppEventListener listener) {
        mHyAppEventListener = listener;
    }

    /**
     * Takes effect only when set before the first onResume.
     */
    public void setDisableInitWebview(boolean disable) {
        disableInitWebview = disable;
    }

    public void setH5WebViewEventListener(H5WebViewEventListener h5WebViewEventListener) {
        this.h5WebViewEventListener = h5WebViewEventListener;
    }

    protected void setHideNavBar(boolean hideNavBar) {
        isHideNavBar = hideNavBar;
    }

    public void setPermissionResultListener(PermissionResultListener permissionResultListener) {
        this.permissionResultListener = permissionResultListener;
    }

    private H5WebViewEventListener h5WebViewEventListener;

    /**
     * Only when a static title listener exists: reads document.title and reports it. If the native
     * title is still empty, it shows the title shortened.
     */
    private void readPageTitleIfNeed() {
        if (pageTitleInterface == null || mWebView == null)
            return;

        mWebView.customAsyncExcuteJS("document.title",
                new H5WebView.JavaScriptExecuteResultListener() {
                    @Override
                    public void onResult(String retValueString) {
                        if (!TextUtils.isEmpty(retValueString) && TextUtils.isEmpty(mCenterTitle.getText())) {
                            // Titles longer than nine characters are cut. For example, a
                            // 12-character title shows its first 9 characters followed by "..".
                            mCenterTitle.setText(retValueString.length() > 9 ? retValueString.substring(0, 9) + ".." : retValueString);
                        }
                        if (pageTitleInterface != null) {
                            pageTitleInterface.finishedReadPageTitle(loadURL,
                                    retValueString);
                        }

                    }
                });

    }

    /**
     * 页面加载事件回调给业务层
     */
    public static interface H5WebViewEventListener {

        /**
         * Called at the end of onPageFinishedForSubClass, after the error or content visibility
         * has been set.
         */
        public abstract void onWebViewPageFinished();

        /**
         * 交由业务层拦截URL
         *
         * @param urlString
         * @return true 表示已处理
         */
        public abstract boolean shouldOverrideUrlLoading(final String urlString);

        /**
         * Called from showLoadFailViewWithCode after the built-in error view, unless a
         * chrome-client listener replaced that view.
         */
        public abstract void showLoadFailViewWithCode(int errorCode);

    }

    /**
     * 请求WebView获取焦点的事件
     */
    public static class FocusEvent {
        /**
         * Only true requests focus; false is ignored.
         */
        boolean requestFocus;

        public FocusEvent(boolean requestFocus) {
            this.requestFocus = requestFocus;
        }
    }

    /**
     * 收到事件后让 webview requestFocus
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFocusEvent(FocusEvent event) {
        // Delivered on the main thread by the bus while this fragment is registered.
        if (event != null && event.requestFocus) {
            if (mWebView != null) {
                mWebView.requestFocus();
            }
        }
    }

    /**
     * For http pages, reads location.href through the bridge and shows it on the main thread
     * through mHandler. Other URLs show the local package info.
     */
    private void showPageInfoDialog() {
        if (StringUtil.emptyOrNull(loadURL)) {
            return;
        }
        if (loadURL.startsWith("http") && mUtilEventListener != null) {
            mUtilEventListener.asyncExecuteJS("location.href", new H5WebView.JavaScriptExecuteResultListener() {
                @Override
                public void onResult(final String retString) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
                            builder.setMessage("直连页面:" + retString);
                            builder.setTitle("页面信息");
                            builder.setNegativeButton("Cancel", null);
                            builder.create().show();
                        }
                    });
                }
            });
        } else {
            PackageUtil.showPackageInfoForURL(currentActivity, loadURL);
        }
    }

    /**
     * Shows loadURL, which may already carry the from-flag or the PDF viewer address rather than
     * the argument URL. Copy places it on the clipboard.
     */
    private void showPageUrl() {
        AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
        builder.setMessage(loadURL);
        builder.setTitle("页面URL");
        builder.setNegativeButton("Cancel", null);
        builder.setPositiveButton("CopyURL", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                ClipboardManager copy = (ClipboardManager) FoundationContextHolder.getContext()
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                if (copy != null) {
                    copy.setText(loadURL);
                }
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    public void setUtilEventListener(H5UtilEventListener utilEventListener) {
        this.mUtilEventListener = utilEventListener;
    }

    public H5UtilEventListener getUtilEventListener() {
        return mUtilEventListener;
    }

    /**
     * On confirm, enqueues a system download of the image URL into public Downloads. A missing
     * DownloadManager or any error shows a toast.
     */
    private void showSaveImageDialog(final String url) {
        CommonDialog dialog = new CommonDialog();
        dialog.setPositiveButton(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // With null disposition and MIME type, the file name comes from the
                            // URL path.
                            String guessFileName = URLUtil.guessFileName(url, null, null);
                            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, guessFileName);
                            DownloadManager dm = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
                            if (dm != null) {
                                dm.enqueue(request);
                            } else {
                                Toast.makeText(getActivity(), "抱歉，您的手机暂不支持此操作", Toast.LENGTH_SHORT).show();

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "抱歉，您的手机暂不支持此操作", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        dialog.show(getChildFragmentManager(), "show");
    }

    /**
     * Makes the settings button draggable inside the screen, 150 px short of the bottom. A touch
     * that moves less than 5 px opens the debug menu.
     */
    private void initH5DebugView() {
        DisplayMetrics measure = getResources().getDisplayMetrics();
        final int width = measure.widthPixels;
        final int height = (measure.heightPixels - 150);
        mSetBtn = (TextView) contentV.findViewById(R.id.setting);
        mSetBtn.setVisibility(View.VISIBLE);

        View.OnTouchListener onTouchListener = new View.OnTouchListener() {
            private float org_x;
            private float org_y;
            int lastX, lastY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();

                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        org_x = event.getRawX();
                        org_y = event.getRawY();

                        break;
                    case MotionEvent.ACTION_MOVE:
                        int dx = (int) event.getRawX() - lastX;
                        int dy = (int) event.getRawY() - lastY;
                        // Moves by the raw pointer delta, then clamps each edge. For example, a
                        // 100 px wide view dragged to l = -20 becomes l = 0 and r = 100.
                        int l = v.getLeft() + dx;
                        int b = v.getBottom() + dy;
                        int r = v.getRight() + dx;
                        int t = v.getTop() + dy;

                        if (l < 0) {
                            l = 0;
                            r = l + v.getWidth();
                        }

                        if (t < 0) {
                            t = 0;
                            b = t + v.getHeight();
                        }

                        if (r > width) {
                            r = width;
                            l = r - v.getWidth();
                        }

                        if (b > height) {
                            b = height;
                            t = b - v.getHeight();
                        }

                        v.layout(l, t, r, b);

                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();

                        v.postInvalidate();
                        break;
                    case MotionEvent.ACTION_UP:
                        // 位移很小时视为点击, 弹出调试菜单
                        if (Math.abs(event.getRawX() - org_x) < 5 && Math.abs(event.getRawY() - org_y) < 5) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
                            List<String> list = new ArrayList<String>();
                            list.add("设置");
                            list.add("刷新");
                            list.add("页面增量信息");
                            list.add("获取页面URL");
                            if (!Env.isTestEnv()) {
                                list.add("关闭生产模式debug功能");
                            }

                            list.add("返回");
                            builder.setItems(list.toArray(new String[list.size()]),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The cases follow the order of the list built above.
                                            switch (which) {
                                                case 0:
                                                    Intent intent = new Intent(currentActivity.getApplicationContext(),
                                                            HybridConfig.getHybridBusinessConfig().getH5TestClazz());
                                                    startActivity(intent);
                                                    break;
                                                case 1:
                                                    if (mWebView != null) {
                                                        mWebView.reload();
                                                    }
                                                    break;
                                                case 2:
                                                    showPageInfoDialog();
                                                    break;
                                                case 3:
                                                    showPageUrl();
                                                    // 删除d.x文件
                                                    deleteDebugMarkFile();
                                                    break;
                                                case 4:
                                                    // 删除d.x文件
                                                    deleteDebugMarkFile();
                                                    break;
                                                case 5:
                                                    currentActivity.finish();
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    });
                            builder.show();
                        }

                        break;

                    default:
                        break;
                }

                return true;
            }

        };

        mSetBtn.setOnTouchListener(onTouchListener);
    }

    /**
     * Besides answering, it tags the activity's watch entry with an empty FCP param on each call.
     * True when the activity class has UIWatchIgnore or loadURL contains disableAutoCheckRender=1
     * with exact case.
     */
    public boolean disableAutoCheckRender() {
        if (getActivity() != null) {
            WatchEntry entry = CTUIWatch.getInstance().getWatchEntry(getActivity());
            if (entry != null) {
                Map<String, String> ext = new HashMap<String, String>();
                ext.put("FCP", "");
                if (entry.getExtParams() != null) {
                    entry.getExtParams().putAll(ext);
                } else {
                    entry.setExtParams(ext);
                }

            }
        }
        if (getActivity() != null && getActivity().getClass().isAnnotationPresent(UIWatchIgnore.class)) {
            return true;
        }

        // Case-sensitive, unlike the other query checks in this class.
        return loadURL != null && loadURL.contains("disableAutoCheckRender=1");
    }

    protected void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
    }

    /**
     * Business override hooks. When the config supplies one, console, alert, confirm, file chooser
     * and error-view handling go to it instead of the defaults here.
     */
    public static interface IH5FragmentWebChromeClientListener {
        void onPermissionRequest(PermissionRequest request);

        void onProgressChanged(WebView view, int newProgress);

        boolean onConsoleMessage(ConsoleMessage cmsg);

        boolean onJsAlert(WebView view, final String url, String message, final JsResult result);

        boolean onJsConfirm(WebView view, String url, String message, JsResult result);

        boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, final WebChromeClient.FileChooserParams fileChooserParams);

        void showLoadFailViewWithCode(int errorCode);
    }

    /**
     * Set from ONLY_USE_WEBVIEW_HISTORY_BACK in onActivityCreated.
     */
    private boolean isOnlyUseWebViewHistoryBack = false;

    private PermissionResultListener permissionResultListener = null;
    /**
     * H5插件申请权限后的回调处理
     */
    public PermissionListener permissionListener = new PermissionListener() {
        // Each granted permission is matched against its request codes, so one grant can trigger
        // several follow-ups. Every follow-up needs the web view and the matching listener.
        @Override
        public void onPermissionsGranted(int requestCode, int[] grantedPermissionIndexs, String... grantedPermissions) {
            if (grantedPermissions == null || grantedPermissions.length <= 0) {
                return;
            }
            for (int i = 0; i < grantedPermissions.length; i++) {

                // Location: code 1 goes to the locate listener and code 17 to the geolocation
                // listener.
                if ("android.permission.ACCESS_FINE_LOCATION".equalsIgnoreCase(grantedPermissions[i])) {
                    if (requestCode == 1) {
                        if (mWebView != null) {
                            H5LocateEventListener locateEventListener = mWebView.getLocateEventListener();
                            if (locateEventListener != null)
                                locateEventListener.startLocate(locateEventListener.getUrlCommand());
                        }
                    } else if (requestCode == 17) {
                        if (mWebView != null) {
                            H5HyGeoLocationEventListener locateEventListener = mWebView.getHyGeoLocationEventListener();
                            if (locateEventListener != null)
                                locateEventListener.startLocate(locateEventListener.getUrlCommand());
                        }
                    }
                }
                // Camera: code 2 starts the util QR scan, code 8 the hy business scan, and code 18
                // liveness with true.
                if ("android.permission.CAMERA".equalsIgnoreCase(grantedPermissions[i])
                        && mWebView != null && mUtilEventListener != null) {
                    if (requestCode == 2) {
                        mUtilEventListener.startScanQRCode(mUtilEventListener.getUrlCommand());
                    } else if (requestCode == 8 && mHyBusinessEventListener != null) {
                        mHyBusinessEventListener.startScanQRCode(mHyBusinessEventListener.getUrlCommand());
                    } else if (requestCode == 18) {
                        mUtilEventListener.startLiveNessFromCallback(mUtilEventListener.getUrlCommand(), true);
                    }
                }
                // Call phone has no request-code check.
                if ("android.permission.CALL_PHONE".equalsIgnoreCase(grantedPermissions[i])
                        && mWebView != null && mUtilEventListener != null) {
                    mUtilEventListener.callPhoneAfterPermission(mUtilEventListener.getUrlCommand());
                }
                if ("android.permission.READ_PHONE_STATE".equalsIgnoreCase(grantedPermissions[i])) {
                    if (requestCode == 3) {
                        if (mWebView != null && mBusinessEventListener != null) {
                            mBusinessEventListener.getDeviceInfoByFragment(mBusinessEventListener.getUrlCommand());
                        }
                    } else if (requestCode == 16) {
                        if (mWebView != null && mHyAppEventListener != null && mHyBusinessEventListener != null) {
                            // Code 16 uses the hy app listener together with the hy business
                            // listener's command.
                            mHyAppEventListener.getDeviceInfoByFragment(mHyBusinessEventListener.getUrlCommand());
                        }
                    }
                }
                if ("android.permission.READ_CONTACTS".equalsIgnoreCase(grantedPermissions[i])) {
                    if (requestCode == 5) {
                        if (mWebView != null && mBusinessEventListener != null) {
                            mBusinessEventListener.readContact();
                        }
                    } else if (requestCode == 9) {
                        if (mWebView != null && mHyToolEventListener != null) {
                            mHyToolEventListener.readContact();
                        }
                    }
                }
                // Calendar has no request-code check either.
                if ("android.permission.WRITE_CALENDAR".equalsIgnoreCase(grantedPermissions[i])
                        && mWebView != null) {
                    H5CalendarEventListener calendarEventListener = mWebView.getCalendarEventListener();
                    if (calendarEventListener != null) {
                        calendarEventListener.addCalendarAfterPermission(calendarEventListener.getUrlCommand());
                    }
                }
            }
        }

        // Only a denied camera for code 18 gets an answer, liveness with false. Other denials are
        // not reported to the page.
        @Override
        public void onPermissionsDenied(int requestCode, int[] deniedPermissionIndexs, String... deniedPermissions) {
            if (deniedPermissions == null || deniedPermissions.length <= 0) {
                return;
            }
            for (int i = 0; i < deniedPermissions.length; i++) {
                if ("android.permission.CAMERA".equalsIgnoreCase(deniedPermissions[i])
                        && mWebView != null && mUtilEventListener != null) {
                    if (requestCode == 18) {
                        mUtilEventListener.startLiveNessFromCallback(mUtilEventListener.getUrlCommand(), false);
                    }
                }
            }

        }

        @Override
        public void onPermissionsError(int requestCode, int[] failedPermissionIndexs, String errorMsg, String... failedPermissions) {

        }

        // Requests the same permissions again with the same code, without showing rationale UI.
        @Override
        public void onShowRequestPermissionRationale(int requestCode, boolean isGranted, String... permissions) {
            if (permissions == null || permissions.length <= 0) {
                return;
            }
            PermissionsDispatcher.requestPermissionsByFragment(mFragment, requestCode, permissions);
        }
    };

    /**
     * Dispatches to permissionListener first; an optional external listener then gets the raw
     * results.
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionsDispatcher.onRequestPermissionsResult(requestCode, permissions, grantResults,
                permissionListener);
        if (permissionResultListener != null) {
            permissionResultListener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public static interface PermissionResultListener {
        public abstract void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    /**
     * Both orientations set the same cap, half of the screen width read at that moment.
     */
    @Override
    public void onConfigurationChanged(@NotNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏
            mCenterTitle.setMaxWidth(DeviceUtil.getScreenWidth() / 2);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 竖屏
            mCenterTitle.setMaxWidth(DeviceUtil.getScreenWidth() / 2);
        }
    }

    /**
     * Deletes the d.x marker in the external app directory when storage is mounted. A missing file
     * is ignored.
     */
    private void deleteDebugMarkFile() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String dir = FileUtil.getExternalDir().getAbsolutePath() + "/";

            File test = new File(dir, "d.x");
            if (test.exists()) {
                test.delete();
            }

        }
    }

}
