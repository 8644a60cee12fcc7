/*
 * Pre-renders CRN content inside the container's second slot while a transparent view covers the
 * screen. After a delay configured per URL, it slides the content in and, once the slide ends,
 * restores the status bar and the current activity and emits a "preRenderViewDidShow" event.
 * Unless the URL needs a transparent background, it then turns the window opaque by reflection.
 * The map-loaded callback and that opaque conversion each set a flag, and whichever of the two
 * finishes second turns the window translucent again. The activity flips isPreRendering to false
 * and UIWatch reporting on once the delayed load runs.
 */
package ctrip.android.reactnative;

import android.app.Activity;
import android.app.ActivityOptions;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.ctrip.apm.uiwatch.CTUIWatch;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.modules.statusbar.StatusBarModule;

import ctrip.android.basebusiness.utils.CtripStatusBarUtil;
import ctrip.android.reactnative.manager.CRNInstanceManager;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * activity to pre-render.
 * start pre-render when onCreate() of this activity.
 */
public class CRNPreRenderActivity extends CRNBaseActivity implements OnCRNBaiduMapLoaded {
    protected long mPreRenderDelayMS = -1;//delay ms to pre render.
    private long mRealPreRenderDelayMS = -1;
    /**
     * Set true by onPause and onStop and false by onResume; the end-of-slide task reads it before
     * correcting the current activity.
     */
    private boolean isActivityPausedOrStoped;
    protected long mEntryTimeMills;
    protected FrameLayout mTransparentView;//transparent temp view shown while pre-rendering.
    private boolean isPreRendering = true; //if is pre rendering now.
    /**
     * The pair of flags records which of the two events, map loaded or opaque conversion done, has
     * already happened.
     */
    private boolean mBaiduMapViewLoadedOn, mConvertFromTranslucentDone;
    private boolean mNeedToSkipUIWatch = true;//whether UIWatch should be skipped.

    @Override
    public boolean isPreRendering() {
        return isPreRendering;
    }

    @Override
    protected void loadComponentViews() {
        super.loadComponentViews();

        mTransparentView = (FrameLayout) findViewById(R.id.transparent_temp_fl);
        mCRNContainerLayout.setSupportPreRender(true);
        // Content slides from the right unless the URL asks to slide from the bottom, in which
        // case it slides vertically.
        mCRNContainerLayout.setHorizontalSlide(!mCRNURL.isSlidingFromBottom());
        mTransparentView.setVisibility(View.VISIBLE);
    }

    @Override
    public long getRealPreRenderDelayMS() {
        return mRealPreRenderDelayMS;
    }

    @Override
    public long getPreRenderDelayMS() {
        return mPreRenderDelayMS;
    }

    /**
     * if pre- render content finished,restore to stop status
     */
    private void restoreLastActivityStopState() {
        // convertFromTranslucent is a hidden Activity method, so it is reached by reflection. Any
        // failure is only printed, and the flag below is still set.
        try {
            Method convertFromTranslucent = Activity.class
                    .getDeclaredMethod("convertFromTranslucent");
            convertFromTranslucent.setAccessible(true);
            convertFromTranslucent.invoke(this);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        mConvertFromTranslucentDone = true;
        // If the map has already loaded, the window is turned translucent again straight away;
        // otherwise onCRNBaiduMapLoaded does it when the map arrives.
        if (mBaiduMapViewLoadedOn) {
            convertActivityToTranslucent();
        }
    }

    /**
     * start render action.
     * post a delayed task for the pre-render delay time,and then show pre-rendered view.
     */
    protected void delayLoadPreRenderRunnable() {
        // With a load error or no URL, nothing is scheduled and the activity stops reporting
        // itself as pre-rendering.
        if (mLoadContainerError || mCRNURL == null) {//if load error,finish directly.
            isPreRendering = false;
            return;
        }
        // The entry time is stored so that loadPreRenderContent can measure how long the delayed
        // task actually waited.
        mEntryTimeMills = System.currentTimeMillis();
        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadPreRenderContent();
            }
        }, mPreRenderDelayMS);
    }

    /**
     * show pre-rendered content by sliding it into view.
     */
    private void loadPreRenderContent() {
        // The real delay can exceed the configured one if the posted task runs late; for example,
        // 300 configured and run after 320 ms records 320.
        mRealPreRenderDelayMS = System.currentTimeMillis() - mEntryTimeMills;
        CTUIWatch.getInstance().onHostCreated(this, this, getClass().getName(), false, false);
        // The shadow sees onResume only now that the content is shown, not when the activity
        // itself resumed.
        if (crnActivityShadow != null) {
            crnActivityShadow.onResume(this);
        }
        isPreRendering = false;
        // The slide and the restore steps both use SLIDE_DURATION, so the restore steps are timed
        // against the end of the animation.
        mCRNContainerLayout.slide2CorrectPosition(CRNContainerLayout.SLIDE_DURATION);
        restoreStateAfterAnim(CRNContainerLayout.SLIDE_DURATION);
        CTUIWatch.getInstance().onHostResume(this, this, getClass().getName());
        mNeedToSkipUIWatch = false;
    }

    private void convertActivityToTranslucent() {
        // From API 21 the hidden convertToTranslucent also takes an ActivityOptions argument, so
        // each API range uses its own reflective lookup.
        if (Build.VERSION.SDK_INT >= 21) {
            convertActivityToTranslucentAfterL(this);
        } else {
            convertActivityToTranslucentBeforeL(this);
        }
    }

    private void convertActivityToTranslucentAfterL(Activity activity) {
        try {
            Method getActivityOptions = Activity.class.getDeclaredMethod("getActivityOptions");
            getActivityOptions.setAccessible(true);
            Object options = getActivityOptions.invoke(activity);

            // The listener type is a nested class of Activity that is found by name, and the last
            // match wins. Any reflective failure is swallowed, and the window is left as it is.
            Class<?>[] classes = Activity.class.getDeclaredClasses();
            Class<?> translucentConversionListenerClazz = null;
            for (Class clazz : classes) {
                if (clazz.getSimpleName().contains("TranslucentConversionListener")) {
                    translucentConversionListenerClazz = clazz;
                }
            }
            Method convertToTranslucent = Activity.class.getDeclaredMethod("convertToTranslucent",
                    translucentConversionListenerClazz, ActivityOptions.class);
            convertToTranslucent.setAccessible(true);
            // The listener argument is null, and the options come from the activity's own
            // getActivityOptions.
            convertToTranslucent.invoke(activity, null, options);
        } catch (Throwable t) {
        }
    }

    private void convertActivityToTranslucentBeforeL(Activity activity) {
        try {
            Class<?>[] classes = Activity.class.getDeclaredClasses();
            Class<?> translucentConversionListenerClazz = null;
            for (Class clazz : classes) {
                if (clazz.getSimpleName().contains("TranslucentConversionListener")) {
                    translucentConversionListenerClazz = clazz;
                }
            }
            Method convertToTranslucent = Activity.class.getDeclaredMethod("convertToTranslucent",
                    translucentConversionListenerClazz);
            convertToTranslucent.setAccessible(true);
            // The null is wrapped in an Object array so that it is passed as the single argument,
            // not taken as a null argument array.
            convertToTranslucent.invoke(activity, new Object[]{null});
        } catch (Throwable t) {
        }
    }

    /**
     * restore status after animation slide done.
     *
     * @param delay
     */
    private void restoreStateAfterAnim(int delay) {

        // With a delay of 350 this runs at 175 ms (integer halving), partway through the slide;
        // the block below runs at 350 ms, when the slide ends.
        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkStatusBar();
            }
        }, delay / 2);

        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The current activity is corrected only while this activity is in the foreground
                // and has an activity shadow.
                if (!isActivityPausedOrStoped && mActivityShadow != null) {
                    CRNConfig.getContextConfig().correctCurrentActivity(CRNPreRenderActivity.this);
                }
                if (CRNInstanceManager.isReactInstanceReady(getReactInstanceManager())) {
                    CRNInstanceManager.emitDeviceEventMessage(getReactInstanceManager(), "preRenderViewDidShow", Arguments.createMap());
                }
                // Pages that need a transparent background keep the translucent window; all others
                // become opaque after the slide.
                if (!mCRNURL.needTransparentBackground()){
                    restoreLastActivityStopState();
                }
            }
        }, delay);

    }

    private void checkStatusBar() {
        if (getReactInstanceManager() != null && getReactInstanceManager().getCurrentReactContext() != null) {
            StatusBarModule statusBarModule = getReactInstanceManager().getCurrentReactContext().getNativeModule(StatusBarModule.class);
            // If the JS side has not already set a status bar style, the default one is applied.
            // Both module flags are then cleared, so the next check starts fresh.
            if (!statusBarModule.isAreadlySet()) {
                setDefaultStatusBarStyle();
            }
            statusBarModule.setAreadlySet(false);
            statusBarModule.setDelaySet(false);
        } else {
            // Without a React context there is no JS style to keep, so the default is applied.
            setDefaultStatusBarStyle();
        }
    }

    protected void setDefaultStatusBarStyle(){
        CtripStatusBarUtil.setStatusBarLightMode(this, false);
        // The default style turns light mode off and sets an opaque black status bar colour.
        CtripStatusBarUtil.setStatusBarColor(this, 0xff000000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With a missing or empty URL, onCreate returns before any delayed load is scheduled.
        if (mCRNURL == null || TextUtils.isEmpty(mCRNURL.urlStr)) {//if not correct crn url,finish directly.
            return;
        }
        mBaiduMapViewLoadedOn = false;
        mConvertFromTranslucentDone = false;
        // The delay is looked up for this URL before delayLoadPreRenderRunnable uses it; until
        // then the field holds -1.
        mPreRenderDelayMS = CRNConfig.getPreRenderDelayMS(mCRNURL.urlStr);
        delayLoadPreRenderRunnable();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActivityPausedOrStoped = true;
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
        } catch (Exception ex) {
            // If super.onResume throws, mCalled is set to true so that the framework's check that
            // super.onResume ran does not fail as well.
            try {
                // mCalled is not public, so it has to be looked up as a declared field
                Field mCallField = Activity.class.getDeclaredField("mCalled");
                mCallField.setAccessible(true);
                mCallField.set(this, true);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        isActivityPausedOrStoped = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isActivityPausedOrStoped = true;
    }

    @Override
    public boolean needToSkipUIWatch() {
        return mNeedToSkipUIWatch;
    }

    /**
     * on CRNBaiduMap Loaded callback.
     */
    @Override
    public void onCRNBaiduMapLoaded() {
        // The flag and the conversion run as a task posted through ThreadUtils, the same route the
        // restore task takes, and convert only if the opaque conversion has already happened.
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                mBaiduMapViewLoadedOn = true;
                if (mConvertFromTranslucentDone) {
                    convertActivityToTranslucent();
                }
            }
        });
    }
}
