/*
 * Base FragmentActivity that hands its lifecycle, menu, key, activity-result and finish events to
 * an optional ActivityShadow, built in the constructor from a class registered once for the whole
 * process. It registers itself with ActivityStack in onCreate and unregisters in onDestroy, where
 * it also unregisters from CtripEventCenter. It hangs a 1x1 FrameLayout on the decor view so
 * pre-rendered views have a window to live in, and notifies them on destroy. Touch dispatch
 * records events that arrive over a second late, and turns a fast rightward swipe from the left
 * edge into a simulated back key. The whole dispatch is wrapped by optional tracker before/after
 * hooks.
 */
package ctrip.android.basebusiness.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.core.view.MotionEventCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ctrip.apm.uiwatch.CTUIWatchSkipInterface;
import com.ctrip.fx.ubt.missile.client.MethodWrapper;
import com.ctrip.fx.ubt.missile.client.SingletonFactory;
import com.ctrip.ubt.mobile.UBTUserActionTracker;

import ctrip.android.basebusiness.OnPreRenderViewDetach;
import ctrip.android.basebusiness.block.TouchBlockInfo;
import ctrip.android.basebusiness.eventbus.CtripEventCenter;
import ctrip.android.basebusiness.pagedata.CacheBean;
import ctrip.android.basebusiness.sotp.BaseServerInterface;
import ctrip.android.basebusiness.utils.Tick;
import ctrip.business.ThreadStateEnum;
import ctrip.business.ThreadStateManager;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.imm.CtripInputMethodManager;
import ctrip.foundation.pageflow.CTUserPageFlow;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @Description Ctrip基础的activity
 */
public class CtripBaseActivity extends FragmentActivity implements ActivityStack.ActivityProxy, CTUIWatchSkipInterface {

    public static final int BUSINESS_EXCHANGE_MODEL = 1;
    /**
     * Type codes for supportBaseDataByType; without a shadow, TOKEN_LIST yields an empty ArrayList
     * and any other code a bare Object.
     */
    public static final int TOKEN_LIST = 2;

    /**
     * Longest time in milliseconds, measured from the down event, within which a swipe still
     * counts as slide-back.
     */
    private static final long SLIDE_BACK_TIME_DELAY = 350L;
    /**
     * Minimum rightward travel in pixels that triggers slide-back; vertical travel of this size or
     * more locks the gesture out instead. Converted from dips once, at class load.
     */
    private static final int SLIDE_BACK_DISTANCE = DeviceUtil.getPixelFromDip(100);
    /**
     * The down event must land at or left of this raw X, in pixels, for the gesture to qualify as
     * an edge swipe.
     */
    private static final int SLIDE_BACK_AREA_X = DeviceUtil.getPixelFromDip(20);
    /**
     * Shared by all instances; every activity constructed after it is set gets its own instance of
     * this class.
     */
    private static Class<? extends ActivityShadow> mShadowClz;
    public static String PageDescription = "";
    /**
     * When true, dispatchTouchEventOriginal skips all slide-back tracking for every activity.
     */
    private static boolean DISABLE_DRAG_BACK_FOR_ALL = false;
    /**
     * Default copied into alwaysCallSuperOnActivityResult when each activity is constructed, so a
     * change affects only activities created afterwards.
     */
    private static boolean CALL_SUPER_ON_ACTIVITY_RESULT = false;
    protected ActivityShadow mActivityShadow;
    public String PageCode = "";
    public Map<String, Object> pageInfo = null;
    public boolean supportResumeStatus() {
        return true;
    };
    public boolean __first_enter = true;
    public boolean isSlideSwitch = true;

    private String mActivityID = "";

    /**
     * Gesture state for the current touch sequence. startTouchX and startTouchY hold raw
     * coordinates from ACTION_DOWN. isSlideBack is set once a move qualifies. slideBackLock is set
     * by too much vertical drift, and slideInteruptEvent records that the down began in the edge
     * area.
     */
    private float startTouchX, startTouchY;
    private boolean isSlideBack = false;
    private boolean slideBackLock = false;
    private boolean slideInteruptEvent = false;

    /**
     * Maps a service type to the latest session recorded for it by cancelOtherSession.
     */
    protected HashMap<String, String> serverMap = new HashMap<String, String>();

    private boolean mDisableScreenshotFeedback = false;

    protected boolean alwaysCallSuperOnActivityResult = CALL_SUPER_ON_ACTIVITY_RESULT;

    private boolean ignoreDefaultAnim = false;

    /**
     * If building the shadow fails, the error is logged and mActivityShadow stays null, which is
     * why every shadow call in this class is null-guarded. A shadow that also implements
     * ActivityConstructor gets this activity before any lifecycle callback runs.
     */
    public CtripBaseActivity() {
        Tick.start("CtripBaseActivity");
        if (mShadowClz != null) {
            try {
                mActivityShadow = mShadowClz.newInstance();
            } catch (Exception e) {
                LogUtil.e("CtripBaseActivity", "create ActivityShadow fail: ", e);
            }
        }
        if (mActivityShadow instanceof ActivityConstructor) {
            ActivityConstructor activityConstructor = (ActivityConstructor) mActivityShadow;
            activityConstructor.onActivityConstructe(this);
        }
        Tick.end();
    }

    public static void setActivityShadowClz(Class<? extends ActivityShadow> clz) {
        // The first registration wins; later calls are ignored.
        if (mShadowClz == null) {
            mShadowClz = clz;
        }
    }

    public static void setCallSuperOnActivityResult(boolean isCallSuper) {
        CALL_SUPER_ON_ACTIVITY_RESULT = isCallSuper;
    }

    /**
     * @param disable 是否全局关闭侧滑返回功能
     */
    public static void setDisableDragBackForAll(boolean disable) {
        DISABLE_DRAG_BACK_FOR_ALL = disable;
    }

    /**
     * 取消该服务类型之前记录的会话, 并记录新的会话
     */
    public void cancelOtherSession(String serverType, String newSession) {
        // Example: with "A" recorded for type X, calling with "B" marks A as cancelled in
        // ThreadStateManager and maps X to B. A null or empty previous session is not cancelled.
        String oldSession = serverMap.get(serverType);
        if (!StringUtil.emptyOrNull(oldSession)) {
            ThreadStateManager.setThreadState(oldSession, ThreadStateEnum.cancel);
        }
        serverMap.put(serverType, newSession);
    }

    public boolean disableScreenShotFeedback() {
        return mDisableScreenshotFeedback;
    }

    @Override
    public void finish() {
        // The shadow is told before the platform finish begins.
        if (mActivityShadow != null) {
            mActivityShadow.onFinish(this);
        }
        super.finish();
    }

    /**
     * @param overIdendAnim 不需要过度动画
     */
    public void finishActivity(boolean overIdendAnim) {
        // finishWithNoAnim only calls finish() here, so both branches behave alike unless a
        // subclass overrides it.
        if (overIdendAnim) {
            finishWithNoAnim();
        } else {
            finish();
        }
    }

    public void finishCurrentActivity() {
        // The user record is saved through the shadow before the activity starts finishing.
        saveUserRecord();
        finish();
    }

    public void finishWithNoAnim() {
        finish();
    }

    @Override
    public String getActivityID() {
        return mActivityID;
    }

    public ActivityShadow getActivityShadow() {
        return mActivityShadow;
    }

    public ArrayList<String> getDialogFragmentTags() {
        // Without a shadow, a new empty list is returned on each call.
        return mActivityShadow != null ? mActivityShadow.getDialogFragmentTags() : new ArrayList<String>();
    }

    public String getPageCode() {
        return PageCode;
    }

    public Map<String, Object> getPageCodeData() {
        return pageInfo;
    }

    @UiThread
    public FrameLayout getPreRenderViewGroup() {
        return mPreRenderViewGroup;
    }

    public ArrayList<BaseServerInterface> getServerInterfaces(String arg0) {
        return new ArrayList<BaseServerInterface>();
    }

    public void goHome(int homeType) {
        if (mActivityShadow != null)
            mActivityShadow.goHome(this, homeType);
    }

    public void ignoreDefaultAnim(boolean ignoreDefaultAnim) {
        this.ignoreDefaultAnim = ignoreDefaultAnim;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Unless the flag is set, only RESULT_OK results reach super, so fragments never see
        // cancelled results. The shadow receives every result either way.
        if (alwaysCallSuperOnActivityResult) {
            super.onActivityResult(requestCode, resultCode, intent);
        } else {
            if (RESULT_OK == resultCode) {
                super.onActivityResult(requestCode, resultCode, intent);
            }
        }
        if (mActivityShadow != null)
            mActivityShadow.onActivityResult(this, requestCode, resultCode, intent);

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Tick.start("BaseActivityOnCreate");
        // On Android 8.0 (API 26) the platform rejects a fixed orientation for translucent or
        // floating activities. For those windows the declared orientation is reset to unspecified
        // before super.onCreate runs.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentOrFloating()) {
            boolean result = fixOrientation();
            LogUtil.e("CtripBaseActivity", "onCreate fixOrientation when Oreo, result = " + result);
        }
        // Must run before any content is set; the window is created without a title bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        try {
            // Any failure to enable hardware acceleration is ignored and creation continues.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        } catch (Exception e1) {
        }
        // Registered before the shadow's onCreate, so the shadow can already find this activity on
        // the stack.
        ActivityStack.addActivity(this);

        // Subclasses may set PageCode before onCreate; otherwise generatePageCode supplies it. The
        // default returns "", so it stays empty.
        if (TextUtils.isEmpty(PageCode)) {
            PageCode = generatePageCode();
        }
        if (pageInfo == null) {
            pageInfo = generatePageInfo();
        }
        // The shadow's onCreate runs before super.onCreate restores fragments, and
        // onActivityCreated runs after it.
        if (mActivityShadow != null)
            mActivityShadow.onCreate(this, savedInstanceState);
        super.onCreate(savedInstanceState);
        if (mActivityShadow != null)
            mActivityShadow.onActivityCreated(this, savedInstanceState);
        Tick.end();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (mActivityShadow != null)
            mActivityShadow.onCreateOptionsMenu(this, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // point the samsung clipboard manager at the application context instead of this activity
        try {
            // Points the Samsung clipboard service at the application context so it no longer
            // holds this destroyed activity. Any reflection failure is silently ignored.
            if (Build.VERSION.SDK_INT >= 23 && android.os.Build.MANUFACTURER.equals("samsung")) {
                Object samsungClipboard = getSystemService(Class.forName("com.samsung.android.content.clipboard.SemClipboardManager"));
                Field field_mContext = samsungClipboard.getClass().getDeclaredField("mContext");
                field_mContext.setAccessible(true);
                field_mContext.set(samsungClipboard, getApplicationContext());
            }
        } catch (Exception e) {
        }
        super.onDestroy();

        // Runs after super.onDestroy. Only children implementing OnPreRenderViewDetach are
        // notified, and any exception from them is swallowed.
        if (mPreRenderViewGroup != null && mPreRenderViewGroup.getChildCount() > 0) {
            try {
                for (int i = 0; i < mPreRenderViewGroup.getChildCount(); i++) {
                    View subView = mPreRenderViewGroup.getChildAt(i);
                    if (subView instanceof OnPreRenderViewDetach) {
                        OnPreRenderViewDetach v = (OnPreRenderViewDetach) subView;
                        v.onPreRenderViewDetach();
                    }
                }
            } catch (Exception e) {}
        }

        if (mActivityShadow != null)
            mActivityShadow.onActivityDestroyed(this);
        // Removed from the stack only after the shadow has seen the destroy.
        ActivityStack.removeActivity(this);
        CtripEventCenter.getInstance().unregisterAll(this);
    }

    // 是否需要系统默认回退
    public boolean needDefaultKeyDown() {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When a subclass returns true, every key gets the default handling, bypassing the
        // menu-key swallow and the shadow.
        if (needDefaultKeyDown()) {
            return super.onKeyDown(keyCode, event);
        }

        // The menu key is consumed and does nothing.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        if (mActivityShadow != null) {
            // The shadow's return value decides whether the key, including back, counts as
            // consumed.
            return mActivityShadow.onKeyDown(this, keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        // A long back press finishes directly, without going through the shadow.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            finish();
            return true;
        }
        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (mActivityShadow != null)
            mActivityShadow.onOptionsItemSelected(this, item);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        // super is not called here; only the shadow is notified.
        if (mActivityShadow != null)
            mActivityShadow.onOptionsMenuClosed(this, menu);
    }

    @Override
    protected void onPause() {
        // The shadow is notified both before and after the platform pause.
        if (mActivityShadow != null)
            mActivityShadow.onPause(this);
        super.onPause();
        if (mActivityShadow != null)
            mActivityShadow.onActivityPaused(this);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (mActivityShadow != null)
            mActivityShadow.onPrepareOptionsMenu(this, menu);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Empty hook for subclasses.
     */
    public void onPopBack(String key, JSONObject data) {

    }

    @Override
    protected void onResume() {
        Tick.start("BaseActivityOnResume");
        if (mActivityShadow != null)
            mActivityShadow.onResume(this);
        super.onResume();
        if (mActivityShadow != null)
            mActivityShadow.onActivityResumed(this);
        Tick.end();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Covers activities that never called setContentView(int), which adds the group itself.
        if (mPreRenderViewGroup ==  null) {
            addPreRenderViewGroup();
        }

        if (mActivityShadow != null)
            mActivityShadow.onActivityStarted(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mActivityShadow != null)
            mActivityShadow.onActivityStopped(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (mActivityShadow != null)
            mActivityShadow.onWindowFocusChanged(this, hasFocus);
    }

    public void saveUserRecord() {
        if (mActivityShadow != null)
            mActivityShadow.saveUserRecord(this);
    }

    @Override
    public void setActivityID(String id) {
        mActivityID = id;
    }

    public void setAlwaysCallSuperOnActivityResult(boolean b) {
        alwaysCallSuperOnActivityResult = b;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Only this overload attaches the pre-render group. Each call adds a new 1x1 frame and
        // repoints mPreRenderViewGroup to it.
        addPreRenderViewGroup();
    }

    public final void setDisableScreenshotFeedback(boolean disable) {
        mDisableScreenshotFeedback = disable;
    }

    public void setNeedRemoveCacheBean(boolean isDoing) {
        if (mActivityShadow != null) {
            mActivityShadow.setNeedRemoveCacheBean(isDoing);
        }
    }

    protected void setPageCode(String PageCode) {
        this.PageCode = PageCode;
    }

    @Override
    public void setRequestedOrientation(int activityOrient) {
        // Orientation requests are dropped on API 26 for translucent or floating windows, matching
        // the reset done in onCreate.
        if ((Build.VERSION.SDK_INT == Build.VERSION_CODES.O) && isTranslucentOrFloating()) {
            LogUtil.e("CtripBaseActivity", "avoid calling setRequestedOrientation when Oreo.");
            return;
        }
        super.setRequestedOrientation(activityOrient);
    }

    @Override
    public void startActivity(Intent intent, @Nullable Bundle options) {
        super.startActivity(intent, options);
        // The transition animation is applied after launching, unless ignoreDefaultAnim was set.
        overrideWindowAnim(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overrideWindowAnim(intent);
    }

    @Override
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode,
                                          @Nullable Bundle options) {
        // Unlike the other start methods, no animation override is applied here.
        super.startActivityFromFragment(fragment, intent, requestCode, options);
    }

    /**
     * 支持复用基础数据
     */
    public Object supportBaseDataByType(int type) {
        // Without a shadow: TOKEN_LIST gives a fresh empty list, and any other type a fresh
        // Object.
        return mActivityShadow != null ? mActivityShadow.supportBaseDataByType(type) : type == TOKEN_LIST ? new ArrayList<String>() : new Object();
    }

    public FrameLayout mPreRenderViewGroup;
    public CacheBean mViewData;
    public Bundle mExtraData;

    public Bundle savedInstanceState;

    /**
     * Views placed in the group are attached to the window but occupy a single pixel. Nothing
     * changes if there is no window or decor view yet.
     */
    private void addPreRenderViewGroup() {
        if (getWindow() == null) return;
        ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
        if (decorView == null) return;
        FrameLayout group = new FrameLayout(this);
        decorView.addView(group, new ViewGroup.LayoutParams(1, 1));
        mPreRenderViewGroup = group;
    }

    /**
     * Writes the private mActivityInfo field of Activity through reflection. Returns false on any
     * failure, and the caller logs the result.
     */
    private boolean fixOrientation() {
        try {
            Field mActivityInfoField = Activity.class.getDeclaredField("mActivityInfo");
            mActivityInfoField.setAccessible(true);
            ActivityInfo mActivityInfo = (ActivityInfo) mActivityInfoField.get(this);
            mActivityInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            mActivityInfoField.setAccessible(false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reads the window style attributes through the internal styleable array and calls the hidden
     * static ActivityInfo.isTranslucentOrFloating. Any reflection failure yields false.
     */
    private boolean isTranslucentOrFloating() {
        boolean isTranslucentOrFloating = false;
        try {
            @SuppressLint("PrivateApi") @SuppressWarnings("JavaReflectionMemberAccess") final TypedArray ta = this.obtainStyledAttributes((int[]) Class.forName("com.android.internal.R$styleable").getField("Window").get(null));
            final Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
            m.setAccessible(true);
            isTranslucentOrFloating = (boolean) m.invoke(null, ta);
            m.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isTranslucentOrFloating;
    }

    /**
     * 收起键盘并模拟一次返回键
     */
    private void onSlideBack() {
        CtripInputMethodManager.hideSoftInput(this);
        // The synthetic key goes through onKeyDown, so it follows the same path as a hardware back
        // press, including needDefaultKeyDown and the shadow.
        onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private void overrideWindowAnim(Intent i) {
        if (ignoreDefaultAnim) {
            return;
        }
        ActivityStack.overrideWindowAnim(i, this);
    }

    /**
     * Static, so the three-second throttle and the last block info are shared by all activities.
     */
    private static long lastRecordTouchBlockTime = -1;
    private static TouchBlockInfo lastTouchBlockInfo;

    public static TouchBlockInfo getLastTouchBlockInfo() {
        return lastTouchBlockInfo;
    }

    protected boolean dispatchTouchEventOriginal(MotionEvent event) {
        // Masking drops the pointer-index bits, so multi-touch variants compare as plain actions.
        int action = MotionEventCompat.getActionMasked(event);
        long time = System.currentTimeMillis();
        long timestamp = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_UP) {
            FoundationContextHolder.setLastTouchTime(time);

            // getEventTime is on the uptime clock, so the first test measures delivery delay.
            // Example: event time 5000 with uptime now 6200 gives a 1200 ms delay, over 1000. It
            // is logged if the last record is more than 3000 ms of wall time old.
            if (timestamp - event.getEventTime() > 1000 && time - lastRecordTouchBlockTime > 3000) {
                lastRecordTouchBlockTime = time;
                lastTouchBlockInfo = new TouchBlockInfo();
                lastTouchBlockInfo.hostClassName = this.getClass().getCanonicalName();
                lastTouchBlockInfo.eventStartTime = event.getEventTime();
                lastTouchBlockInfo.eventReceiveTime = SystemClock.uptimeMillis();
                Map<String, String> map = new HashMap<>();
                long blockTime = lastTouchBlockInfo.eventReceiveTime - lastTouchBlockInfo.eventStartTime;
                map.put("blockTime", blockTime + "");
                map.put("className", lastTouchBlockInfo.hostClassName);
                map.put("from", "dispatchTouchEvent");
                map.put("pageInfo", CTUserPageFlow.INSTANCE().getPageFlowInfo(this));
                UBTLogUtil.logDevTrace("o_touch_block_info", map);
                LogUtil.e("o_touch_block_info", "blockTime-dispatchTouchEvent:" + blockTime);
            }
        }
        if (DISABLE_DRAG_BACK_FOR_ALL) {
            // An IllegalArgumentException from the view hierarchy is logged and the event is
            // reported as consumed.
            try {
                return super.dispatchTouchEvent(event);
            } catch (IllegalArgumentException e) {
                LogUtil.e("CtripBaseActivity_dispatchTouchEvent_disableDragBackForAll",
                        Log.getStackTraceString(e));
                return true;
            }
        }

        if (isSlideSwitch) {
            // 滑动判断
            float currentIndex = event.getRawX();
            float currentY = event.getRawY();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // Each new touch sequence clears the lock and slide flags. Only a down within
                    // SLIDE_BACK_AREA_X of the left edge arms the gesture.
                    isSlideBack = slideBackLock = false;
                    startTouchX = currentIndex;
                    startTouchY = currentY;
                    slideInteruptEvent = event.getRawX() <= SLIDE_BACK_AREA_X;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Once vertical drift reaches 100dp, the gesture stays locked until the next
                    // down.
                    if (Math.abs(currentY - startTouchY) >= SLIDE_BACK_DISTANCE) {
                        slideBackLock = true;
                    }

                    // Example: a down at x=10px within the edge area, then a move to 10px plus
                    // 100dp within 350 ms of the down, sets isSlideBack. From then on this
                    // sequence's events are consumed here.
                    if (slideInteruptEvent && !slideBackLock && ((currentIndex - startTouchX) >= SLIDE_BACK_DISTANCE && (event.getEventTime() - event.getDownTime()) < SLIDE_BACK_TIME_DELAY)) {
                        isSlideBack = true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // The up must still meet both distance and time. If it does not, isSlideBack
                    // stays true until the next down, so this up is still swallowed.
                    if (isSlideBack && (currentIndex - startTouchX) >= SLIDE_BACK_DISTANCE && (event.getEventTime() - event.getDownTime()) < SLIDE_BACK_TIME_DELAY) {
                        onSlideBack();
                        isSlideBack = false;
                        slideInteruptEvent = false;
                    }
                    break;
            }
        }

        boolean isContinue = false;
        try {
            // while sliding back the event is consumed here and not passed on
            if (isSlideBack && slideInteruptEvent) {
                isContinue = true;
            } else {
                isContinue = super.dispatchTouchEvent(event);
            }
        } catch (IllegalArgumentException e) {
            // The result stays false unless a slide-back is in progress, in which case the event
            // still counts as consumed.
            LogUtil.e("CtripBaseActivity_dispatchTouchEvent", Log.getStackTraceString(e));
            if (isSlideBack && slideInteruptEvent) {
                isContinue = true;
            }
        }

        return isContinue;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The tracker is looked up on every event. after() runs only if before() succeeded, and
        // any Throwable from the tracker is printed and ignored so touch delivery continues.
        MethodWrapper wrapper = null;
        Map<String, Object> param = null;
        boolean hasInitWrapper = false;
        try {
            wrapper = SingletonFactory.getInjectLogic(UBTUserActionTracker.class);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        if (null != wrapper) {
            try {
                param = wrapper.before(this, event);
                hasInitWrapper = true;
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }

        boolean result = dispatchTouchEventOriginal(event);

        if (null != wrapper && hasInitWrapper) {
            try {
                wrapper.after(param,result,this,event);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        return result;
    }

    @Override
    public String getActivityPageUrl() {
        // Default is null; subclasses override this to report a page URL.
        return null;
    }

    /**
     * Called once in onCreate, and only when PageCode is still empty; subclasses override it to
     * name the page.
     */
    public String generatePageCode() {
        return "";
    }
    /**
     * Called in onCreate only while pageInfo is null. This default leaves pageInfo null.
     */
    public Map<String, Object> generatePageInfo() {
        return null;
    }
    @Override
    public boolean needToSkipUIWatch() {
        return false;
    }
}
