/*
 * Activity that hosts an H5 fragment in pre-render mode and, after a delay looked up by URL,
 * slides the container layout to its second pane. onCreate enables the mode on the layout and
 * posts one task that starts the slide and schedules the follow-up steps in restoreStateAfterAnim.
 * The pause, resume and stop callbacks keep a flag that those delayed steps read.
 */
package ctrip.android.view.h5v2.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import ctrip.android.reactnative.CRNConfig;
import ctrip.android.view.h5.R;
import ctrip.android.view.h5v2.HybridConfigV2;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.lang.reflect.Method;

public class H5PreRender extends H5Container {

    protected long mPreRenderDelayMS = -1;
    private boolean isActivityPausedOrStoped;
    private boolean isPreRendering = true;
    /**
     * Calls the hidden Activity method convertFromTranslucent on this activity by reflection; if
     * it is absent or fails, the Throwable is printed and ignored.
     */
    private void restoreLastActivityStopState() {
        try {
            Method method = Activity.class.getDeclaredMethod("convertFromTranslucent");
            method.setAccessible(true);
            method.invoke(this);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Example with the 350 ms slide: the fragment flag is set after 350 / 7 = 50 ms, the current
     * activity is corrected at 350 ms, and the reflective call runs at 350 * 4 = 1400 ms, all
     * counted from this call.
     */
    private void restoreStateAfterAnim(int delayMS) {
        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                h5Fragment.setPreRendering(true);
            }
        }, delayMS / 7);
        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skipped if the activity was paused or stopped meanwhile, or if mActivityShadow
                // is null.
                if (!isActivityPausedOrStoped && mActivityShadow != null) {
                    HybridConfigV2.getHybridBusinessConfig().correctCurrentActivity(H5PreRender.this);
                }
            }
        }, delayMS);
        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                restoreLastActivityStopState();
            }
        }, delayMS * 4);
    }

    @Override
    protected void initFragment(Bundle savedInstanceState) {
        h5Fragment = new H5Fragment(savedInstanceState);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        transaction.add(R.id.h5FragmentView, h5Fragment, H5Fragment.TAG);
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTransparentView.setVisibility(View.VISIBLE);
        h5ContainerLayout.setHorizontalSlide(true);
        h5ContainerLayout.setSupportPreRender(true);

        mPreRenderDelayMS = CRNConfig.getPreRenderDelayMS(loadURL);

        // The slide and the follow-up timers both start only after mPreRenderDelayMS has passed.
        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                h5ContainerLayout.slide2CorrectPosition(H5ContainerLayout.SLIDE_DURATION);
                restoreStateAfterAnim(H5ContainerLayout.SLIDE_DURATION);
            }
        }, mPreRenderDelayMS);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActivityPausedOrStoped = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActivityPausedOrStoped = false;
    }

    @Override
    protected void onStop() {
        LogUtil.d("eventWebviewDidAppear", "onStop" + this);
        super.onStop();
        isActivityPausedOrStoped = true;
    }
}
