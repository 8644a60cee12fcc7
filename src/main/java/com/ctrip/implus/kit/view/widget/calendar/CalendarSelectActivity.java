/*
 * Hosts a calendar fragment over the whole window and hands the picked dates back to the caller.
 * onCreate reads the intent extras, builds the fragment through initFragment from the
 * CalendarModel extra, registers itself as the fragment's single-select listener and adds the
 * fragment to the content view. When the fragment reports dates, onCalendarSingleSelected sorts
 * them and formats them as yyyy-MM-dd. It then either forwards them to a serializable callback
 * taken from the extras or puts the strings in the result intent, and finishes. The open-type flag
 * read in onCreate drives the transparent status bar and the exit animation.
 */
package com.ctrip.implus.kit.view.widget.calendar;

import android.annotation.TargetApi;
import android.app.Activity;
import android.common.lib.logcat.L;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ctrip.implus.kit.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class CalendarSelectActivity extends FragmentActivity implements CalendarViewBase.OnCalendarSingleSelectListener {
    /**
     * Extra keys read in onCreate; KEY_SELECTED_DATE also names the result extra that holds the
     * formatted date strings.
     */
    public static final String KEY_CALENDAR_MODEL = "key_CtripCalendarModel";
    public static final String KEY_CALLBACK = "key_callback_calendar";
    public static final String KEY_SELECTED_DATE = "key_selected_date";
    public static final String KEY_CALENDAR_OPEN_TYPE = "key_calendar_open_type";
    public static final String KEY_CALENDAR_JUMPFIRST = "key_calendar_jumpfirst";
    private CalendarViewBase baseFragment;
    private CalendarModel.OnCalendarSelectCallBackListener mSingleCallBackListener;
    /**
     * Read from KEY_CALENDAR_OPEN_TYPE before initFragment runs, so the fragment gets the same
     * value that later gates the status bar styling and the exit animation.
     */
    boolean isOpenViewCalendar = false;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Created in onCreate; each call to onCalendarSingleSelected appends to it, so entries
     * accumulate across calls.
     */
    private ArrayList<String> selectedDays;

    /**
     * Puts the fragment into android.R.id.content, tagged with its simple class name.
     * commitAllowingStateLoss lets the commit proceed even after state has been saved.
     */
    private void addFragment(Fragment fragment) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(android.R.id.content, fragment, fragment.getClass().getSimpleName());
        transaction.commitAllowingStateLoss();
    }

    /**
     * FLAG_TRANSLUCENT_STATUS needs API 19, hence the annotation. On 21 and later the window draws
     * the bar background itself and colours the status bar transparent; earlier versions fall back
     * to the translucent flag.
     */
    @TargetApi(19)
    private void setTransparent() {
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }


    /**
     * overridePendingTransition only affects the exit when called right after super.finish(), so
     * the fragment's finishAnimation and the transition follow it here.
     */
    @Override
    public void finish() {
        super.finish();
        if (baseFragment != null) {
            baseFragment.finishAnimation();
        }
        if (isOpenViewCalendar) {
            overridePendingTransition(R.anim.implus_push_up_in, R.anim.implus_push_down_out);
        }
    }

    /**
     * A null model leaves the activity without a fragment. The fragment class comes from the
     * model, or CalendarViewForSingle when the model names none, and is built through its
     * no-argument constructor. If reflection fails, baseFragment keeps its earlier value, which is
     * null on first use, so onCreate adds nothing. The whole extras bundle becomes the fragment's
     * arguments, so the fragment can read KEY_CALENDAR_MODEL itself.
     */
    public void initFragment(CalendarModel ctripCalendarModel, Bundle args) {
        if (ctripCalendarModel == null)
            return;
        Class fragmentClass = ctripCalendarModel.getCalendarFragment();
        if (fragmentClass == null) {
            fragmentClass = CalendarViewForSingle.class;
        }
        try {
            baseFragment = (CalendarViewBase) fragmentClass.newInstance();
            baseFragment.setArguments(args);
            baseFragment.setOpenViewCalendar(isOpenViewCalendar);
            baseFragment.setCalendarSingleSelectListener(this);
        } catch (InstantiationException ex) {
            ex.printStackTrace();
        } catch (IllegalAccessException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sorts the caller's list in place by time, so the callback and the result strings are both in
     * ascending order. With a callback, the result is RESULT_OK with no data; otherwise the intent
     * carries the yyyy-MM-dd strings under KEY_SELECTED_DATE.
     */
    @Override
    public void onCalendarSingleSelected(List<Calendar> dates) {
        Collections.sort(dates);
        for (Calendar date : dates) {
            selectedDays.add(dateFormat.format(date.getTime()));
        }
        if (this.mSingleCallBackListener != null) {
            this.mSingleCallBackListener.onCalendarCallBack(dates);
            setResult(Activity.RESULT_OK);
        } else {
            Intent result = new Intent();
            result.putStringArrayListExtra(KEY_SELECTED_DATE, selectedDays);
            setResult(Activity.RESULT_OK, result);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before any content is set, so it comes ahead of super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        selectedDays = new ArrayList<>();
        Bundle args = null;
        Intent intent = getIntent();
        if (intent != null) {
            args = intent.getExtras();
        }
        // Without a model extra, no fragment is created and the window stays empty.
        if (args != null && args.get(KEY_CALENDAR_MODEL) != null) {
            CalendarModel ctripCalendarModel = (CalendarModel) args.get(KEY_CALENDAR_MODEL);
            isOpenViewCalendar = args.getBoolean(KEY_CALENDAR_OPEN_TYPE, false);
            if (ctripCalendarModel != null) {
                initFragment(ctripCalendarModel, args);
            }
            // The callback arrives as a Serializable and is cast to the listener type.
            this.mSingleCallBackListener = (CalendarModel.OnCalendarSelectCallBackListener) args.getSerializable(KEY_CALLBACK);
        }
        if (baseFragment != null) {
            addFragment(baseFragment);
        }

        if (isOpenViewCalendar) {
            // A failure while styling the window is logged rather than ending the activity.
            try {
                setTransparent();
            } catch (Exception e) {
                L.e("CalendarSelectActivity", "setTranslucentStatus Exception " + e.getClass() + e.getMessage());
            }
        }
    }

    @Override
    public void setTheme(int resid) {
        super.setTheme(resid);
    }
}
