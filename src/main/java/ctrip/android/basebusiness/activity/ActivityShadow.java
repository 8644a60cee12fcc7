/*
 * Declares the callbacks for lifecycle, menu, key, window-focus and activity-result events, each
 * taking the CtripBaseActivity it concerns, so one handler object can serve many activities. It
 * also declares accessors for the dialog tag list and for extra data looked up by type code.
 */
package ctrip.android.basebusiness.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;

public interface ActivityShadow {

    void onCreate(CtripBaseActivity activity, Bundle savedInstanceState);

    void onActivityCreated(CtripBaseActivity activity, Bundle savedInstanceState);

    void onResume(CtripBaseActivity activity);

    void onPause(CtripBaseActivity activity);

    void onActivityStarted(CtripBaseActivity activity);

    void onActivityResumed(CtripBaseActivity activity);

    void onActivityPaused(CtripBaseActivity activity);

    void onActivityStopped(CtripBaseActivity activity);

    void onActivityDestroyed(CtripBaseActivity activity);

    void saveUserRecord(CtripBaseActivity activity);

    /**
     * ctrip.ActivityShadow returns its live list here, so tags that callers add are seen by its
     * onKeyDown.
     */
    ArrayList<String> getDialogFragmentTags();

    void onFinish(CtripBaseActivity activity);

    void goHome(CtripBaseActivity activity, int TaskID);

    void onWindowFocusChanged(CtripBaseActivity activity, boolean isCustomScreen);


    void onCreateOptionsMenu(final CtripBaseActivity activity, Menu menu);

    void onPrepareOptionsMenu(final CtripBaseActivity activity, Menu menu);

    void onOptionsMenuClosed(final CtripBaseActivity activity, Menu menu);

    /**
     * callback for pressing key
     */
    boolean onKeyDown(final CtripBaseActivity activity, int keyCode, KeyEvent event);


    /**
     * ctrip.ActivityShadow returns null here.
     */
    Bundle onSaveInstanceState(CtripBaseActivity activity, final Bundle outState);

    void onActivityResult(CtripBaseActivity activity, int requestCode, int resultCode, Intent data);

    void setNeedRemoveCacheBean(boolean isNeedRemoveCacheBean);

    /**
     * The int selects which data is wanted; its meaning is left to the implementation, and
     * ctrip.ActivityShadow returns null for every type.
     */
    Object supportBaseDataByType(int type);

    void onOptionsItemSelected(CtripBaseActivity activity, MenuItem item);
}
