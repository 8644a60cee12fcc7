/*
 * Hosts a cached hybrid web view inside a fragment and links the fragment's lifecycle to a
 * JavaScript side through shared event and plugin singletons. onCreateView inflates the title bar,
 * loading overlay and web view container; onActivityCreated then reads page settings from the
 * arguments, finds the cached render view whose guid matches and places its web view in the
 * container. Lifecycle steps are sent to the JS side as named events such as onLoad,
 * web_view_did_appear, onResume, onHide and network_did_changed, each keyed by guid or page name.
 * Teardown returns the render view to its cache, clears the web view and unregisters the
 * connectivity receiver. URLs the page tries to load pass through a scheme filter that can open
 * dialer, SMS, mail and other external intents instead.
 */
package ctrip.android.view.hybrid3.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.iconfont.IconFontView;
import ctrip.android.basebusiness.utils.CtripStatusBarUtil;
import ctrip.android.basebusiness.utils.Tick;
import ctrip.android.pkg.util.PackageCacheUtil;
import ctrip.android.pkg.util.PackageUtil;
import ctrip.android.view.h5.HybridConfig;
import ctrip.android.view.h5.R;
import ctrip.android.view.h5.interfaces.H5BusinessEventListener;
import ctrip.android.view.h5.interfaces.H5CalendarEventListener;
import ctrip.android.view.h5.interfaces.H5LocateEventListener;
import ctrip.android.view.h5.interfaces.H5UtilEventListener;
import ctrip.common.util.CheckDoubleClick;
import ctrip.android.view.h5.util.H5Global;
import ctrip.android.view.h5.util.H5MemMonitorState;
import ctrip.android.view.h5.util.H5MemoryMonitor;
import ctrip.android.view.h5.util.H5Util;
import ctrip.android.view.h5.view.H5Fragment;
import ctrip.android.view.h5.view.H5TitleBarEnum;
import ctrip.android.view.h5.view.H5WebView;
import ctrip.android.view.hybrid3.bridge.JSExecuterHelper;
import ctrip.android.view.hybrid3.bridge.RenderHelper;
import ctrip.android.view.hybrid3.common.PageStack;
import ctrip.android.view.hybrid3.common.RenderView;
import ctrip.android.view.hybrid3.plugin.JSCoreBridgePlugin;
import ctrip.android.view.hybrid3.plugin.JSCoreEvent;
import ctrip.android.view.hybrid3.plugin.JSCorePlugin;
import ctrip.android.view.hybrid3.util.Hybridv3LogUtils;
import ctrip.android.view.loading.CtripLoadingLayout;
import ctrip.base.component.dialog.CtripHandleDialogFragmentEventBase;
import ctrip.business.ThreadStateEnum;
import ctrip.business.ThreadStateManager;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements the dialog-button callback interface so alert dialogs shown for this page report
 * clicks here; recognized tags are passed on to dialogFragmentEventHandler.
 */
public class Hybridv3Fragment extends Fragment implements CtripHandleDialogFragmentEventBase {
	/**********PageLoadType**********/
	public static final String PAGELOADTYPE = "type";
	/**
	 * Argument keys read in onActivityCreated, along with the type key above; a missing key leaves
	 * its field null, except the navigation style, which defaults to "blue", and the hide flag,
	 * which keeps its current value.
	 */
	public static final String LOADURL = "url";
	public static final String CALLBACKID = "callbackid";
	public static final String PAGENAME = "pagename";
	public static final String LOADTITLE = "title";
	public static final String HIDE_NAVBAR_FLAG = "hide nav bar flag";
	public static final String NAVBARSTYLE = "navBarStyle";
	public static final String GUID = "guid";

	public static final String TAG = "CtripHybrid3-Hybridv3Fragment";

	/********* 提示URL 跳登陆界面的标识 **********/
	public static final int LOGIN_TAG = 16385;

	public static final int MENU_ORDER = 4103;

	/**
	 * onActivityResult hands the result for this request code to businessEventListener.
	 */
	public static final int REQUEST_CODE_obtain_contacts = 65281;
	public static final int REQUEST_CODE_HY_obtain_contacts = 65282;

	private View contentV;
	protected Activity currentActivity;
	private LayoutInflater layoutInflater;

	/********* Hybrid3 ******/
	public Hybridv3WebView mWebview = null;
	/**
	 * Key of this page's render view: displaywebview matches it against each cached render view's
	 * guid, and JS events, bridge callbacks and destroyWebView all use it.
	 */
	protected String mWebviewGuid = "";
	protected String pageLoadUrl = "";
	protected String pageLoadType = "";
	protected String pageLoadCallbackid = "";
	protected String pageName = "";
	protected String loadTitle = "";
	protected String titleBarStyle = "blue";
	protected LinearLayout mWebViewContainer;
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	// Fragment中获取fragment的返回数据用到的，
	private boolean triggerOnResume = true;

	/** 页面级loading框上面要显示的文本提示 **/
	public String loadingTipMessage = "";

	// **********Fragment ******//
	private Fragment mFragment;
	public TextView mSetBtn;
	public ImageView mLeftBtn;
	public IconFontView mBackArrowBtn;
	public IconFontView mLeftBtnForLoading;
	public IconFontView mLeftBtnIconfont;// iconfont  返回按钮
	public TextView mCenterTitle;
	public ViewGroup mTitleView;
	public ViewGroup mLayoutShadowBg;
	private View mH5TitleLine;
	private View mH5TitleShadow;
	/**
	 * 是否隐藏掉系统的mTitleView状态
	 */
	private boolean isHideNavBar = false;
	private CtripLoadingLayout mLoadingLayout;
	private ViewGroup videoLayout;
	private ViewGroup mainLayout;
	/**
	 * True between registering the connectivity receiver in onActivityCreated and unregistering it
	 * in destroyWebView; it keeps the receiver from being registered twice or unregistered when it
	 * never was.
	 */
	private boolean mBroadcastRegisterTag = false;
	/**
	 * Set by setNavBarStyle; setNavBarLineAndShadow reads it to decide which separator views to
	 * change, and it stays null until the first style call.
	 */
	private H5TitleBarEnum mH5TitleBarEnum;

	/**
	 * Receives the dialog clicks whose tags onPositiveBtnClick and onNegtiveBtnClick accept; when
	 * null, those clicks are dropped.
	 */
	private CtripHandleDialogFragmentEventBase dialogFragmentEventHandler;
	/**
	 * Maps a request key to the session id of its latest request; see cancelOtherSession.
	 */
	protected HashMap<String, String> serverMap = new HashMap<String, String>();// 缓存已经发起的网络请求

	/********************** begin 与hybrid 交互的组件Listener **********************/

	private H5BusinessEventListener businessEventListener; // 业务相关的

	private H5LocateEventListener locateEventListener; // 地图定位相关的

	public H5UtilEventListener h5UtilEventListener; // 工具相关的

	private H5CalendarEventListener calendarEventListener; // 日历相关的

	public H5Fragment.QRScanResultInterface scanResultInterface;

	/**
	 * Receives the login result from onActivityResult.
	 */
	public H5Fragment.H5MemberLoginInterface memberLoginInterface;

	/********************** end 与hybrid 交互的组件Listener **********************/

	// 强制更新 tag
	public static final String FORCE_UPDATE_TAG = "FORCE_UPDATE_TAG";
	// MD5 校验失败 tag
	public static final String TAG_MD5CHECK_FAIL = "md5_check_fail";
	// 下载新版本 tag
	public static final String TAG_DOWNLOAD_FOR_ABOUT = "TAG_DOWNLOAD_FOR_ABOUT";
	// 更新原生页面
	public static final String TAG_UPDATE_NATIVE_PAGE = "TAG_UPDATE_NATIVE_PAGE";
	public static final String TAG_COPY_STRING_BROADCAST = "TAG_COPY_STRING_BROADCAST";
	// 版本升级 更新更新提示框 tag
	public static final String TAG_UPDATE_VERSION_DIALOG = "update_version_dialog";

	public static final String TAG_GO_WEIXIN_DIALOG = "H5UtilPlugin_go_weixin";

	/** 网络未连接dialog的tag */
	public static final String KEY_NET_UNCONNECT_DIALOG = "H5UtilPlugin_NetWork_Unconnect";

	public static final String TAG_NEW_VERSION_ZERO = "NEW_VERSION_ZERO_TAG";

	public Hybridv3Fragment() {
		super();
	}

	/**
	 * Arguments are set only for a non-null bundle; with null there are no arguments and
	 * onActivityCreated skips loading the web view.
	 */
	@SuppressLint("ValidFragment")
	public Hybridv3Fragment(Bundle bundle) {
		if (bundle != null) {
			this.setArguments(bundle);
		}
	}

	/**
	 * Sets triggerOnResume to false so the first onResume after creation sends no onResume event
	 * to the JS side; onStop sets it back to true. The memory monitor is started only when its
	 * state is NEED or STOPED.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentActivity = getActivity();
		mFragment = this;
		triggerOnResume = false;
		if (H5MemMonitorState.getState() == H5MemMonitorState.NEED || H5MemMonitorState.getState() == H5MemMonitorState.STOPED) {
			LogUtil.d(TAG, " startMemoryProcess ");
			H5MemoryMonitor.startMemoryProcess();
		}
	}

	/**
	 * Runs after onCreateView, so the views found by initLayoutView already exist here. The web
	 * view is shown, onLoad is fired and the package use count is raised only when arguments were
	 * supplied.
	 */
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Tick.start("CtripHybrid3-Hybridv3Fragment-onActivityCreated");
		// 获取Fragment加载的url地址
		Bundle fragmentBundle = getArguments();
		if (fragmentBundle != null) {
			mWebviewGuid = fragmentBundle.getString(GUID);
			pageLoadType = fragmentBundle.getString(PAGELOADTYPE);
			pageLoadUrl = fragmentBundle.getString(LOADURL);
			pageLoadCallbackid = fragmentBundle.getString(CALLBACKID);
			pageName = fragmentBundle.getString(PAGENAME);
			loadTitle = fragmentBundle.getString(LOADTITLE);
			isHideNavBar = fragmentBundle.getBoolean(HIDE_NAVBAR_FLAG, isHideNavBar);
			titleBarStyle = fragmentBundle.getString(NAVBARSTYLE, "blue");
			// Must come after mWebviewGuid is read, because displaywebview looks up the cached
			// render view by that guid.
			displaywebview();
			this.setPageName(TextUtils.isEmpty(pageName) ? "" : pageName);

			if (!StringUtil.emptyOrNull(loadTitle)) {
				mCenterTitle.setText(loadTitle);
			}
			JSCoreEvent.getInstance().triggerBusiness(mWebviewGuid, "onLoad");
			if (null != pageLoadUrl && pageLoadUrl.length() > 0) {
				// The count is keyed by the web app root path joined with the page URL;
				// destroyWebView clears the web view with the same joined path.
				PackageCacheUtil.increaseProductUsedCount(PackageUtil.getHybridWebappAbsolutePath() + pageLoadUrl);
			}
		}

		// The loading back button is hidden in both branches; only the title bar visibility and
		// the status bar call depend on the flag.
		if (isHideNavBar) {
			mTitleView.setVisibility(View.GONE);
			mLeftBtnForLoading.setVisibility(View.GONE);
			CtripStatusBarUtil.setDefaultStatusBarColor(getActivity());
		} else {
			mTitleView.setVisibility(View.VISIBLE);
			mLeftBtnForLoading.setVisibility(View.GONE); // 加载中的时候不显示,而非显示返回按钮;
		}

		if (!mBroadcastRegisterTag) {
			IntentFilter intentfilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
			// From here on, connectivity broadcasts reach broadcastReceiver, which forwards the
			// current network info to the JS side.
			this.currentActivity.registerReceiver(this.broadcastReceiver, intentfilter);
			mBroadcastRegisterTag = true;
		}

		// Called with initial true, so the theme's own status bar call runs even when isHideNavBar
		// is true, and it runs after the default status bar color set above.
		setNavBarStyle(titleBarStyle, true);
		Hybridv3LogUtils.log(TAG, "Hybridv3Fragment onActivityCreated invoke, webview guid is:" + mWebviewGuid + ";PageName is:" + pageName
				+ ";loadTitle is:" + loadTitle + ":loadUrl is:" + pageLoadUrl);
		Tick.end();
	}

	/**
	 * Walks every cached render view and takes the web view of each one whose guid equals
	 * mWebviewGuid; with no match, mWebview stays as it was and nothing is shown. A matching web
	 * view is first taken out of its old parent, because a view can have only one parent and
	 * addView would throw otherwise; removeAllViews clears every child of that parent, not just
	 * the web view. Then its event listener is set, it is added to the container and the bridge
	 * plugin is bound to this fragment and web view.
	 */
	public void displaywebview() {
		Hybridv3LogUtils.log(TAG, "Hybridv3Fragment onCreate displaywebview begin......");

		for (RenderView renderView : RenderHelper.getInstance().getCachedRenderViewInstanceListList()) {
			if (mWebviewGuid.equals(renderView.getmGuid())) {
				mWebview = renderView.getmWebView();
				if (mWebview.getParent() != null) {
					((ViewGroup) mWebview.getParent()).removeAllViews();
				}
				setHybridv3WebviewEventListener();
				showWebView();
				JSCoreBridgePlugin.getInstance().initViewPlugin(this);
				JSCoreBridgePlugin.getInstance().addPluginAttachedView(this, mWebview);
			}
		}
	}

	/**
	 * Adds mWebview only when the container exists and has no children, so a repeated call does
	 * not add a second copy; the web view fills the container in both directions.
	 */
	public void showWebView() {
		if (mWebViewContainer != null) {
			int childCount = mWebViewContainer.getChildCount();
			if (childCount == 0) {
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				mWebViewContainer.addView(mWebview, layoutParams);
				Hybridv3LogUtils.log(TAG, "Hybridv3Fragment show webview......");
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.layoutInflater = inflater;
		initLayoutView(inflater);
		return contentV;
	}

	/**
	 * Inflates without a parent and stores the views that the rest of the fragment uses;
	 * setNavBarStyle, onActivityCreated and the loading methods rely on these lookups. Both
	 * right-hand title buttons are made invisible, so they keep their space in the layout. The
	 * three back buttons share clickListener, and the loading layout's refresh click goes to
	 * refreshOnClickListener.
	 */
	private void initLayoutView(LayoutInflater inflater) {
		contentV = inflater.inflate(R.layout.common_acitvity_h5container_layout, null);
		mWebViewContainer = (LinearLayout) contentV.findViewById(R.id.h5_webview_container);
		videoLayout = (ViewGroup) contentV.findViewById(R.id.h5_video_layout);
		mainLayout = (ViewGroup) contentV.findViewById(R.id.h5_main_content);

		mLeftBtn = (ImageView) contentV.findViewById(R.id.common_titleview_btn_left);
		mLeftBtn.setOnClickListener(clickListener);

		mLeftBtnIconfont = (IconFontView) contentV.findViewById(R.id.common_titleview_btn_left_iconfont);
		mLeftBtnIconfont.setOnClickListener(clickListener);

		mBackArrowBtn = (IconFontView) contentV.findViewById(R.id.left_btn_back_arrow);
		mCenterTitle = (TextView) contentV.findViewById(R.id.common_titleview_text);

		// 底部分隔线
		mH5TitleLine = contentV.findViewById(R.id.view_comm_h5_title_bottom_line);
		mH5TitleShadow = contentV.findViewById(R.id.view_comm_h5_title_bottom_shadow);

		// 右侧按钮不显示
		View mSetBtnContainer = contentV.findViewById(R.id.common_titleview_btn_right1);
		if (null != mSetBtnContainer) {
			mSetBtnContainer.setVisibility(View.INVISIBLE);
		}
		View mRightContainer = contentV.findViewById(R.id.common_titleview_btn_right2);
		if (null != mRightContainer) {
			mRightContainer.setVisibility(View.INVISIBLE);
		}

		mLoadingLayout = (CtripLoadingLayout) contentV.findViewById(R.id.promotion_loading_content);
		mLoadingLayout.setRefreashClickListener(refreshOnClickListener);

		mTitleView = (ViewGroup) contentV.findViewById(R.id.h5container_titleview);
		mLayoutShadowBg = (ViewGroup) contentV.findViewById(R.id.layout_shadow_bg);
		mLeftBtnForLoading = (IconFontView) contentV.findViewById(R.id.left_btn_back_arrow_2);
		mLeftBtnForLoading.setOnClickListener(clickListener);
	}

	/**
	 * Turns a tap on any of the three back buttons into a synthetic back key-down sent to the
	 * hosting activity, so the tap follows the same path as the hardware back key; if the activity
	 * is not that base activity type, the tap does nothing.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == mLeftBtn || v == mLeftBtnForLoading || v == mLeftBtnIconfont) {
				Activity currentActivity = getActivity();
				if (currentActivity instanceof CtripBaseActivity) {
					KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
					((CtripBaseActivity) currentActivity).onKeyDown(KeyEvent.KEYCODE_BACK, keyEvent);
				}
			}
		}
	};

	/**
	 * Ignores a second tap that comes within the double-click window, then only hides the error
	 * view; no reload starts here.
	 */
	private View.OnClickListener refreshOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (CheckDoubleClick.isFastDoubleClick()) {
				return;
			}
			if (mLoadingLayout != null) {
				mLoadingLayout.hideError();
			}
		}
	};

	/**
	 * For the login request code, RESULT_OK reports success to memberLoginInterface and any other
	 * result reports failure; nothing is reported when that interface is null. For the contacts
	 * request code, the picked contact URI goes to businessEventListener, or null when the result
	 * was not OK or carried no data, and nothing happens when no listener is set.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// 处理H5登录完成之后的问题
		if (LOGIN_TAG == requestCode) {
			if (Activity.RESULT_OK == resultCode) {
				if (memberLoginInterface != null) {
					memberLoginInterface.finishedMemberLogin(true);
				} else if (scanResultInterface != null) {

				}
			} else {
				if (memberLoginInterface != null) {
					memberLoginInterface.finishedMemberLogin(false);
				}
			}
		} else if (requestCode == REQUEST_CODE_obtain_contacts) {
			if (businessEventListener != null) {
				Uri contacts = null;
				if (resultCode == Activity.RESULT_OK && intent != null && intent.getData() != null) {
					contacts = intent.getData();
					businessEventListener.callbackAddressToHybrid(contacts);
				} else {
					businessEventListener.callbackAddressToHybrid(null);
				}
			}
		}
	}

	/**
	 * Tells the JS side the page appeared, then delivers any data waiting in the shared H5 global
	 * store.
	 */
	@Override
	public void onStart() {
		super.onStart();
		notifyWebviewAppear();
		callbackForWebViewOnReceiveData();
	}

	/**
	 * The onResume event is sent only after an onStop has armed triggerOnResume. Its params hold
	 * the parsed navigate-back parameters: an empty string gives "params": {}, and a JSON text
	 * such as {"a":1} gives that object. Any exception while building it is caught and printed,
	 * and no event is sent.
	 */
	@Override
	public void onResume() {
		super.onResume();
		JSCoreBridgePlugin.getInstance().initViewPlugin(this); // 返回当前页面时也设置plugin 的fragment
		if (null != mWebview) {
			JSCoreBridgePlugin.getInstance().addPluginAttachedView(this, mWebview); // 对于返回当前页面时也设置plugin 的webview
		}
		if (triggerOnResume) {
			try {
				JSONObject object = new JSONObject();
				object.put(GUID, mWebviewGuid);
				String backParams = JSCorePlugin.getInstance().getNavigateBackParams();
				JSONObject returnObject = backParams.isEmpty() ? new JSONObject() : new JSONObject(backParams);
				object.put("params", returnObject);
				JSCoreEvent.getInstance().triggerEvent(object, "onResume");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Hybridv3LogUtils.log(TAG, "Hybridv3Fragment onResume invoke, webview guid is:" + mWebviewGuid + ";triggerOnResume:" + triggerOnResume);
	}

	/**
	 * Pairs with notifyWebviewAppear in onStart; both events carry the current pageName.
	 */
	@Override
	public void onPause() {
		super.onPause();
		notifyWebviewDisappear();
	}

	private void notifyWebviewAppear() {
		JSONObject object = new JSONObject();
		try {
			object.put("pageName", pageName);
			JSCoreEvent.getInstance().triggerEvent(object, "web_view_did_appear");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Static, so it works without a fragment instance. It sends the given event name with an empty
	 * payload and does nothing for a null or empty name; exceptions are logged with their message,
	 * not thrown.
	 */
	public static void notifyAppActiveStatus(String eventName) {
		try {
			if (!StringUtil.emptyOrNull(eventName)) {
				JSCoreEvent.getInstance().triggerEvent(new JSONObject(), eventName);
			}
		} catch (Exception e) {

			LogUtil.e(TAG, "notifyAppActiveStatus exception...err:" + e.getMessage());
		}
	}

	private void notifyWebviewDisappear() {
		JSONObject object = new JSONObject();
		try {
			object.put("pageName", pageName);
			JSCoreEvent.getInstance().triggerEvent(object, "web_view_did_disappear");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Puts the pending data into the payload and resets the global store to an empty string before
	 * firing, so each piece of data is delivered once; a later onStart with nothing new sends
	 * "data" as an empty string.
	 */
	public void callbackForWebViewOnReceiveData() {
		JSONObject object = new JSONObject();
		try {
			object.put("pageName", pageName);
			object.put("data", H5Global.getH5CallbackOnReceiveData());
			H5Global.setH5CallbackOnReceiveData("");
			JSCoreEvent.getInstance().triggerEvent(object, "web_view_did_onReceiveData");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fires onHide, arms triggerOnResume so the next onResume reports a return to this page, and
	 * calls clearAllInterval on the JS executor helper.
	 */
	@Override
	public void onStop() {
		super.onStop();
		Tick.start("Hybridv3Fragment onStop");
		JSCoreEvent.getInstance().triggerEvent(mWebviewGuid, "onHide");
		triggerOnResume = true;
		JSExecuterHelper.getInstance().clearAllInterval();
		Hybridv3LogUtils.log(TAG, "Hybridv3Fragment onStop invoke. webview guid:" + mWebviewGuid);
		Tick.end();

	}

	/**
	 * Releases the page stack's JS core and render view first; destroyWebView then resets this
	 * page's render view by guid and clears the web view.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		PageStack.releaseJSCoreAndRenderView();
		destroyWebView();
	}

	/**
	 * Can run twice, once from onKeyBack and again from onDestroy; on the second run mWebview is
	 * null and the receiver flag is false, so only the render view reset and the log repeat. The
	 * web view is cleared with the same web app path plus URL that onActivityCreated used for the
	 * use count.
	 */
	private void destroyWebView() {
		RenderHelper.getInstance().resetRendViewFromGuid(mWebviewGuid);
		if (mWebview != null) {
			if (null != pageLoadUrl && pageLoadUrl.length() > 0)
				mWebview.clear(PackageUtil.getHybridWebappAbsolutePath() + pageLoadUrl);
			mWebViewContainer.removeAllViews();
			mWebview = null;
		}
		if (mBroadcastRegisterTag) {
			this.currentActivity.unregisterReceiver(broadcastReceiver);
			mBroadcastRegisterTag = false;
		}
		Hybridv3LogUtils.log(TAG, "Hybridv3Fragment destroyWebView, mWebviewGuid is:" + mWebviewGuid);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Hybridv3LogUtils.log(TAG, "Hybridv3Fragment onDetach invoke. webview guid:" + mWebviewGuid);

	}

	private static final String kHomeURLSchemaKey = "ctrip://wireless/";

	/**
	 * Always returns true, so the caller treats back as handled. The onBack business event goes to
	 * the JS side first; only when getNeedJSBack is false does the page pop from the stack, tear
	 * down its web view and finish the activity. When it is true, nothing else happens here.
	 */
	public boolean onKeyBack() {
		Hybridv3LogUtils.log(TAG, "activity Hybridv3Fragment is onBackPressed invoke. webview guid:" + mWebviewGuid);
		JSCoreEvent.getInstance().triggerBusiness(mWebviewGuid, "onBack");

		if (!JSCorePlugin.getInstance().getNeedJSBack()) {
			PageStack.popPage();
			if (getActivity() != null) {
				destroyWebView();
				getActivity().finish();
			}
		}
		return true;
	}

	public String getLoadURL() {
		return pageLoadUrl;
	}

	/**
	 * True only when the top activity name from H5Util is non-null and contains "H5Container".
	 */
	public static boolean isTopActivity(Activity activity) {
		String topActivity = H5Util.getTopActivity(activity);
		return ((topActivity != null) && (topActivity.contains("H5Container")));
	}

	public void setPageName(String pageName) {
		this.pageName = pageName;
	}

	/**
	 * @param style
	 *            blue: 使用蓝色主题 white: 使用白色主题 gray: 使用灰色主题
	 * @param initial
	 *            初始化调用时, 设置初始样式.
	 */
	public void setNavBarStyle(String style, boolean initial) {
		// The style is matched case-insensitively against the white and gray theme names; any
		// other value, "blue" included, falls to the blue theme. Each branch sets the background,
		// icon, back button and title colors and hides the bottom line and shadow. The status bar
		// gets the default color only on a later call (initial false) with the nav bar hidden;
		// otherwise it gets the theme's color. For example, "WHITE" with initial false and a
		// visible nav bar picks the white theme and the white-title status bar.
		if (StringUtil.equalsIgnoreCase(H5TitleBarEnum.WHITE_TITLE_BAR.getName(), style)) {
			mH5TitleBarEnum = H5TitleBarEnum.WHITE_TITLE_BAR;
			mTitleView.setBackgroundColor(mH5TitleBarEnum.getBackgroundColor());
			mBackArrowBtn.setTextColor(mH5TitleBarEnum.getIconColor());
			mLeftBtn.setImageResource(R.drawable.common_btn_black_back);
			mLeftBtnIconfont.setTextColor(Color.BLACK);
			mCenterTitle.setTextColor(mH5TitleBarEnum.getTitleColor());
			mH5TitleLine.setVisibility(View.GONE);
			mH5TitleShadow.setVisibility(View.GONE);
			if (!initial && isHideNavBar) {
				CtripStatusBarUtil.setDefaultStatusBarColor(getActivity());
			} else {
				CtripStatusBarUtil.setStatusBarForWhiteTitleBar(getActivity());
			}

		} else if (StringUtil.equalsIgnoreCase(H5TitleBarEnum.GRAY_TITLE_BAR.getName(), style)) {
			mH5TitleBarEnum = H5TitleBarEnum.GRAY_TITLE_BAR;
			mTitleView.setBackgroundColor(mH5TitleBarEnum.getBackgroundColor());
			mBackArrowBtn.setTextColor(mH5TitleBarEnum.getIconColor());
			mLeftBtnIconfont.setTextColor(Color.BLACK);
			mLeftBtn.setImageResource(R.drawable.common_btn_black_back);
			mCenterTitle.setTextColor(mH5TitleBarEnum.getTitleColor());
			mH5TitleLine.setVisibility(View.GONE);
			mH5TitleShadow.setVisibility(View.GONE);
			if (!initial && isHideNavBar) {
				CtripStatusBarUtil.setDefaultStatusBarColor(getActivity());
			} else {
				CtripStatusBarUtil.setStatusBarForH5GrayThemeTitleBar(getActivity());
			}

		} else {
			mH5TitleBarEnum = H5TitleBarEnum.BLUE_TITLE_BAR;
			mTitleView.setBackgroundColor(mH5TitleBarEnum.getBackgroundColor());
			mBackArrowBtn.setTextColor(mH5TitleBarEnum.getIconColor());
			mLeftBtn.setImageResource(R.drawable.common_btn_white_back);
			mLeftBtnIconfont.setTextColor(Color.WHITE);
			mCenterTitle.setTextColor(mH5TitleBarEnum.getTitleColor());
			mH5TitleLine.setVisibility(View.GONE);
			mH5TitleShadow.setVisibility(View.GONE);
			if (!initial && isHideNavBar) {
				CtripStatusBarUtil.setDefaultStatusBarColor(getActivity());
			} else {
				CtripStatusBarUtil.setStatusBarForBlueTitleBar(getActivity());
			}
		}
	}

	/**
	 * Acts only for the white and gray themes; with the blue theme, or before any style is set,
	 * nothing changes. For white, the bottom line is shown when the first flag is true; for gray,
	 * the shadow also follows the second flag and the shadow background is painted with the given
	 * color.
	 */
	public void setNavBarLineAndShadow(boolean i5NavBarHideButtom, boolean i5NavBarHideBottomShadow, int i5NavBarLineColor) {
		if (H5TitleBarEnum.WHITE_TITLE_BAR == mH5TitleBarEnum) {
			mH5TitleLine.setVisibility(i5NavBarHideButtom ? View.VISIBLE : View.GONE);
		}
		if (H5TitleBarEnum.GRAY_TITLE_BAR == mH5TitleBarEnum) {
			mH5TitleLine.setVisibility(i5NavBarHideButtom ? View.VISIBLE : View.GONE);
			mH5TitleShadow.setVisibility(i5NavBarHideBottomShadow ? View.VISIBLE : View.GONE);
			mLayoutShadowBg.setBackgroundColor(i5NavBarLineColor);
		}
	}

	/**
	 * Stores and returns the blue theme when no style has been set yet, so callers never get null.
	 */
	public H5TitleBarEnum getH5TitleBarEnum() {
		if (mH5TitleBarEnum == null) {
			mH5TitleBarEnum = H5TitleBarEnum.BLUE_TITLE_BAR;
		}
		return mH5TitleBarEnum;
	}

	/**
	 * 页面级菊花dialog显示到页面上
	 * 
	 * @param tipMessage
	 */
	public void showLoadingView(String tipMessage) {
		// An empty or null tip falls back to the no-argument version, which may use
		// loadingTipMessage; a non-empty tip is shown directly and leaves loadingTipMessage as it
		// is.
		if (TextUtils.isEmpty(tipMessage)) {
			showLoadingView();
		} else {
			if (mLoadingLayout != null) {
				mLoadingLayout.hideError();
				mLoadingLayout.setTipsDescript(tipMessage);
				mLoadingLayout.showLoading();
			}
		}
	}

	/**
	 * Logs a dev trace with an empty page code, then hides any error and shows the loading view.
	 * loadingTipMessage is used once and cleared, so the next call without a new message shows no
	 * custom text, or a debug text with the page name when extended logging is on.
	 */
	public void showLoadingView() {
		LogUtil.e("show loading view invoked........");

		Map<String, String> traceExtensionData = new HashMap<String, String>();
		traceExtensionData.put("pageCode", "");
		UBTLogUtil.logDevTrace("dev_loadingview_show", traceExtensionData);

		if (mLoadingLayout != null) {
			mLoadingLayout.hideError();
			mLoadingLayout.showLoading();

			if (StringUtil.emptyOrNull(loadingTipMessage)) {
				if (LogUtil.xlgEnabled()) {
					mLoadingLayout.setTipsDescript("Hybrid3 测试【不是Bug】,PageName:" + pageName);
				}
			} else {
				mLoadingLayout.setTipsDescript(loadingTipMessage);
				loadingTipMessage = "";
			}
		}
	}

	/**
	 * Also locks the activity to portrait while it is not finishing, then hides the loading view
	 * and the loading back button.
	 */
	public void hideLoadingView() {
		if (getActivity() != null && !getActivity().isFinishing()) {
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		LogUtil.e("hide loading view invoked........");
		if (mLoadingLayout != null) {
			mLoadingLayout.hideLoading();
		}
		if (mLeftBtnForLoading != null) {
			mLeftBtnForLoading.setVisibility(View.GONE);
		}
	}

	public H5BusinessEventListener getBusinessEventListener() {
		return businessEventListener;
	}

	public void setBusinessEventListener(H5BusinessEventListener businessEventListener) {
		this.businessEventListener = businessEventListener;
	}

	public H5LocateEventListener getLocateEventListener() {
		return locateEventListener;
	}

	public void setLocateEventListener(H5LocateEventListener locateEventListener) {
		this.locateEventListener = locateEventListener;
	}

	public H5UtilEventListener getUtilEventListener() {
		return h5UtilEventListener;
	}

	public void setUtilEventListener(H5UtilEventListener h5utilListener) {
		this.h5UtilEventListener = h5utilListener;
	}

	public H5CalendarEventListener getCalendarEventListener() {
		return calendarEventListener;
	}

	public void setCalendarEventListener(H5CalendarEventListener calendarListner) {
		this.calendarEventListener = calendarListner;
	}

	public CtripHandleDialogFragmentEventBase getDialogFragmentEventHandler() {
		return dialogFragmentEventHandler;
	}

	public void setDialogFragmentEventHandler(CtripHandleDialogFragmentEventBase dialogFragmentEventHandler) {
		this.dialogFragmentEventHandler = dialogFragmentEventHandler;
	}

	/**
	 * Drops the call when the callback id is null or empty; the three-argument form below makes no
	 * such check, and this one passes null as the string result.
	 */
	public void execuBridgeCallbackJS(String backId, Object retValue) {
		if (backId == null || backId.length() < 1) {
			return;
		}
		execuBridgeCallbackJS(backId, null, retValue);
	}

	/**
	 * Hands the callback to the bridge plugin tagged with this page's guid.
	 */
	public void execuBridgeCallbackJS(String backId, String retstring, Object retvalueCallback) {
		JSCoreBridgePlugin.execuBridgeCallbackJS(backId, retstring, retvalueCallback, mWebviewGuid);
	}

	/**
	 * Alert 对话框选择按钮
	 */
	@Override
	public void onPositiveBtnClick(String tag) {
		// Forwards only the six listed dialog tags, compared without regard to case; any other
		// tag, or a null or empty one, is ignored.
		if (!StringUtil.emptyOrNull(tag)) {
			if (tag.equalsIgnoreCase(TAG_UPDATE_VERSION_DIALOG) || tag.equalsIgnoreCase(TAG_GO_WEIXIN_DIALOG)
					|| tag.equalsIgnoreCase(KEY_NET_UNCONNECT_DIALOG) || tag.equalsIgnoreCase(FORCE_UPDATE_TAG) || tag.equalsIgnoreCase(TAG_NEW_VERSION_ZERO)) {
				if (dialogFragmentEventHandler != null) {
					dialogFragmentEventHandler.onPositiveBtnClick(tag);
				}
			} else if (tag.equalsIgnoreCase(TAG_MD5CHECK_FAIL)) {
				if (dialogFragmentEventHandler != null) {
					dialogFragmentEventHandler.onPositiveBtnClick(tag);
				}
			}
		}

	}

	/**
	 * Forwards only three tags for the negative button; the network, zero-version and MD5 tags
	 * that onPositiveBtnClick accepts are not passed on here.
	 */
	@Override
	public void onNegtiveBtnClick(String tag) {

		if (!StringUtil.emptyOrNull(tag)) {
			if (tag.equalsIgnoreCase(TAG_GO_WEIXIN_DIALOG) || tag.equalsIgnoreCase(FORCE_UPDATE_TAG) || tag.equalsIgnoreCase(TAG_UPDATE_VERSION_DIALOG)) {
				if (dialogFragmentEventHandler != null) {
					dialogFragmentEventHandler.onNegtiveBtnClick(tag);
				}
			}
		}
	}

	/**
	 * Keeps one live request per key: the session id already stored for the key is marked
	 * cancelled before the new one replaces it. For example, ("k", "s1") then ("k", "s2") first
	 * stores s1, then cancels s1 and stores s2; a third call with key "k" would cancel s2.
	 */
	public void cancelOtherSession(String key, String currentSessionID) {
		String ServerSessionid = serverMap.get(key);
		if (!StringUtil.emptyOrNull(ServerSessionid)) {
			ThreadStateManager.setThreadState(ServerSessionid, ThreadStateEnum.cancel);
		}
		serverMap.put(key, currentSessionID);
	}

	/**
	 * Fires network_did_changed with the current network info on every connectivity broadcast,
	 * whatever the intent holds.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			JSONObject userInfo = H5Util.getNetworkInfo();
			JSCoreEvent.getInstance().triggerEvent(userInfo, "network_did_changed");

		}
	};

	/**
	 * Every callback except overrideUrlLoading has an empty body or returns false; URL decisions
	 * go to shouldOverrideUrlLoadingForSubClass.
	 */
	private void setHybridv3WebviewEventListener() {
		mWebview.setWebViewEventListener(new H5WebView.IWebViewEventListener() {
			@Override
			public void updateVisitedHistory(WebView view, String url, boolean isReload) {

			}

			@Override
			public void writeLog(String message) {

			}

			@Override
			public void receivedError(WebView view, int errorCode, String description, String failingUrl) {

			}

			@Override
			public boolean handleReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				return false;
			}

			@Override
			public boolean overrideUrlLoading(WebView view, String url) {
				LogUtil.d(TAG, "shouldOverrideUrlLoading");

				boolean shouldOverride = shouldOverrideUrlLoadingForSubClass(url);

				return shouldOverride;

			}

			/**
			 * 通知webview 开始加载url
			 */
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {

			}

			/**
			 * 当前的webview加载结束了..,
			 */
			@Override
			public void onPageFinished(WebView view, String url, boolean intercept, boolean isPageFinished) {

			}

		});

	}

	/**
	 * Returns true when the URL is handled here and the web view should not load it. Checks run in
	 * order and the first match wins: dial, SMS and mail schemes, two payment-app prefixes, a
	 * fixed list of app prefixes that are swallowed with no action, http or https links whose path
	 * ends in ".pdf", and then, only for URLs with a host, URLs that StringUtil.isFileForUrl
	 * accepts and intent URLs for one fixed domain. Anything else returns false.
	 */
	public boolean shouldOverrideUrlLoadingForSubClass(String url1) {

		Uri uri = Uri.parse(url1);
		if (null != uri) {
			String host = uri.getHost();

			// For example, "tel:12345" has scheme "tel", so the dial screen opens with that number
			// and the URL is never loaded.
			if ("tel".equalsIgnoreCase(uri.getScheme())) {

				Intent tel = new Intent(Intent.ACTION_DIAL, Uri.parse(url1));
				tel.setFlags(tel.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
				// As in the mailto branch, a missing dialer or SMS app is caught and logged.
				try {
					currentActivity.startActivity(tel);
				} catch (Exception e) {
					LogUtil.e(TAG, "No Dial APP url:" + url1);
				}
				return true;

			} else if ("sms".equalsIgnoreCase(uri.getScheme()) || "smsto".equalsIgnoreCase(uri.getScheme())) {
				Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse(url1));
				sms.setFlags(sms.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					currentActivity.startActivity(sms);
				} catch (Exception e) {
					LogUtil.e(TAG, "No SMS APP url:" + url1);
				}
				return true;
			} else if ("mailto".equalsIgnoreCase(uri.getScheme())) {

				try {
					Intent sendto = new Intent(Intent.ACTION_SENDTO, Uri.parse(url1));
					sendto.setFlags(sendto.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
					currentActivity.startActivity(sendto);
				} catch (Exception e) {
					LogUtil.e(TAG, "No Mail APP url:" + url1);
				}
				return true;
			} else if (!StringUtil.emptyOrNull(url1) && (url1.startsWith("alipay") || url1.startsWith("weixin://wap/pay?"))) {
				Intent intent = new Intent();
				try {
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(uri);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			} else if ((!StringUtil.emptyOrNull(url1)
					&& (url1.startsWith("openapp.jdmobile") || url1.startsWith("taobao") || url1.startsWith("yanxuan") || url1.startsWith("ddreader")
							|| url1.startsWith("vipshop") || url1.startsWith("jhs") || url1.startsWith("tmall")))) {
				// These prefixes return true without starting anything, so the page stays where it
				// is.
				return true;
			} else if (!StringUtil.emptyOrNull(url1) && url1.toLowerCase().startsWith("http") && (!StringUtil.emptyOrNull(uri.getPath()) && uri.getPath().endsWith(".pdf"))) {
				HybridConfig.getHybridUrlConfig().openUrl(currentActivity, url1, "");
				return true;
			} else if (!StringUtil.emptyOrNull(host)) {
				if (StringUtil.isFileForUrl(url1)) {
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
					currentActivity.startActivity(intent);
					return true;
				} else if ("intent".equalsIgnoreCase(uri.getScheme()) && host.contains("tmall.com")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
					currentActivity.startActivity(intent);
					return true;
				}
			}
		}

		// Returning false lets the web view load the URL itself.
		return false;
	}

}
