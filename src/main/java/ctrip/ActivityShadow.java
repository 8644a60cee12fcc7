/*
 * Hooks a floating debug button and back-key handling into CtripBaseActivity through the
 * ActivityShadow callback interface, and leaves most other callbacks empty. When the activity
 * reports that it has been created, the button is added over the page content in test builds, or
 * in product builds that allow it. Tapping the button opens the debug entry screen, which is named
 * by class name. A back-key press pops the support fragment back stack one entry at a time, and
 * finishes the activity only when that stack is already empty. The list of dialog fragment tags is
 * the only state, and getDialogFragmentTags hands it out by reference.
 */
package ctrip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ctrip.implus.kit.R;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.debug.CtripFloatDebugView;
import ctrip.android.basebusiness.env.Env;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.ArrayList;

public class ActivityShadow implements ctrip.android.basebusiness.activity.ActivityShadow {

    /**
     * Kept public and returned by reference, so tags added through the getter are the same list
     * that onKeyDown reads, with the newest tag last.
     */
    public ArrayList<String> dialogFragmentTags = new ArrayList<>();

    @Override
    public ArrayList<String> getDialogFragmentTags() {
        return dialogFragmentTags;
    }

    private void showDebugView(final Activity activity) {
        // The button is shown in a test environment that is not an automation package, or in a
        // product environment that allows it; even then, a Baolei environment with an MCD package
        // gets nothing.
        if ((Env.isTestEnv() && !ctrip.android.basebusiness.env.Package.isAutomationPackage()) || Env.canShowDebugViewForProductEnv()) {
            if (Env.isBaolei() && ctrip.android.basebusiness.env.Package.isMCDPackage()) {
                return;
            }
            // The view work is handed to ThreadUtils.post instead of running directly inside the
            // lifecycle callback.
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    // android.R.id.content is the frame that holds the activity's layout; adding
                    // at index getChildCount() puts the button after every existing child, so it
                    // draws on top of them.
                    ViewGroup content = (ViewGroup) activity.getWindow().findViewById(android.R.id.content);
                    final CtripFloatDebugView floatDebugView = new CtripFloatDebugView(activity, R.drawable.ic_launcher);
                    // The first margin is the screen height minus 180dp and the second is the
                    // screen width minus 50dp; on a 1920 by 1080 pixel screen at density 3 that
                    // gives 1380 and 930.
                    floatDebugView.setImageMargin(DeviceUtil.getScreenHeight() - DeviceUtil.getPixelFromDip(180.0F), DeviceUtil.getScreenWidth() - DeviceUtil.getPixelFromDip(50.0F));
                    content.addView(floatDebugView, content.getChildCount());
                    floatDebugView.setOnOpenListener(new CtripFloatDebugView.OnOpenListener() {
                        @Override
                        public void onOpen() {
                            Intent intent = new Intent();
                            // The target is named by a string, so this class needs no compile-time
                            // reference to that activity; startActivity throws
                            // ActivityNotFoundException if the app does not declare it.
                            intent.setClassName(activity, "ctrip.android.debug.activity.DebugEnterActivity");
                            activity.startActivity(intent);
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onCreate(CtripBaseActivity activity, Bundle savedInstanceState) {

    }

    /**
     * The debug button is attached here; onCreate does nothing.
     */
    @Override
    public void onActivityCreated(CtripBaseActivity activity, Bundle savedInstanceState) {
        showDebugView(activity);
    }

    @Override
    public void onResume(CtripBaseActivity activity) {

    }

    @Override
    public void onPause(CtripBaseActivity activity) {

    }

    @Override
    public void onActivityStarted(CtripBaseActivity activity) {

    }

    @Override
    public void onActivityResumed(CtripBaseActivity activity) {

    }

    @Override
    public void onActivityPaused(CtripBaseActivity activity) {

    }

    @Override
    public void onActivityStopped(CtripBaseActivity activity) {

    }

    @Override
    public void onActivityDestroyed(CtripBaseActivity activity) {

    }

    @Override
    public void saveUserRecord(CtripBaseActivity activity) {

    }

    @Override
    public void onFinish(CtripBaseActivity activity) {

    }

    @Override
    public void goHome(CtripBaseActivity activity, int TaskId) {

    }

    @Override
    public void onWindowFocusChanged(CtripBaseActivity activity, boolean isCustomScreen) {

    }

    @Override
    public void onCreateOptionsMenu(CtripBaseActivity activity, Menu menu) {

    }

    @Override
    public void onPrepareOptionsMenu(CtripBaseActivity activity, Menu menu) {

    }

    @Override
    public void onOptionsMenuClosed(CtripBaseActivity activity, Menu menu) {

    }

    @Override
    public boolean onKeyDown(CtripBaseActivity activity, int keyCode, KeyEvent event) {
        // Only the back key is handled; any other key returns false so the caller can process it.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            final int dialogFragmentCount = dialogFragmentTags.size();
            if (dialogFragmentCount > 0) {
                for (int i = dialogFragmentCount - 1; i >= 0; i--) {
                    String tag = dialogFragmentTags.get(i);
                    Fragment dialogFragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
                    if (dialogFragment != null) {
                        break;
                    }
                }
            }
            // With no fragment back-stack entries, back logs the c_back code, closes the activity
            // through finishCurrentActivity, and consumes the key.
            if (activity.getSupportFragmentManager().getBackStackEntryCount() == 0) {
                LogUtil.logCode("c_back");
                activity.finishCurrentActivity();
                return true;
            }
            // Otherwise one entry is popped synchronously; any exception from the fragment manager
            // is logged and swallowed, and the key still counts as consumed.
            try {
                activity.getSupportFragmentManager().popBackStackImmediate();
            } catch (Exception e) {
                LogUtil.e("CtripActivityShadow", "onKeyDown getSupportFragmentManager ", e);
            }
            return true;
        }
        return false;
    }

    @Override
    public Bundle onSaveInstanceState(CtripBaseActivity activity, final Bundle outState) {
        // Adds nothing to the saved state.
        return null;
    }

    @Override
    public void onActivityResult(CtripBaseActivity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void setNeedRemoveCacheBean(boolean isNeedRemoveCacheBean) {

    }

    @Override
    public Object supportBaseDataByType(int type) {
        // No base data is supplied for any type code.
        return null;
    }

    @Override
    public void onOptionsItemSelected(CtripBaseActivity activity, MenuItem item) {

    }
}
