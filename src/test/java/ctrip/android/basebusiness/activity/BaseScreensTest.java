/*
 * Drives the base activity under Robolectric. setUp registers an activity shadow class, builds a
 * CtripBaseActivity through its whole lifecycle and marks it current in FoundationContextHolder;
 * each test then works on that activity. The tests press back over a dialog and a back-stack
 * fragment, open both dialog kinds and the date wheel, and build the chained column picker from
 * JSON. The dialog callbacks append to the shared clicks list, and its final order is asserted.
 * Scrolling a wheel is imitated by activityScroll, because NumberPicker.setValue alone does not
 * notify the value-change listener that the pickers react to.
 */
package ctrip.android.basebusiness.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import org.robolectric.RuntimeEnvironment;

import ctrip.android.basebusiness.ui.ibudialog.IBUDialogConfig;
import ctrip.android.basebusiness.ui.ibudialog.IBUDialogHelper;
import ctrip.android.basebusiness.ui.ibudialog.IBUDialogInterface;
import ctrip.android.basebusiness.ui.wheel.CombWheelPickerView;
import ctrip.android.basebusiness.ui.wheel.OnWheelPickerCallback;
import ctrip.android.basebusiness.ui.wheeldatepicker.CtripWheelDatePickDialog;
import ctrip.android.basebusinessui.R;
import ctrip.android.basecupui.dialog.CtripUIDialog;
import ctrip.android.basecupui.dialog.CtripUIDialogConfig;
import ctrip.android.basecupui.dialog.IBaseDialogInterface;
import ctrip.foundation.FoundationContextHolder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The base screen with its shadow (as BaseLibsInit registers it), and the dialogs and pickers
 * that pages open on it.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseScreensTest {

    /**
     * Built again before every test, so no dialog, fragment or finishing state carries over from
     * one test to the next.
     */
    private CtripBaseActivity activity;
    /**
     * Dialog button callbacks add to this in the order they fire; only dialogsAndPickers asserts
     * its contents.
     */
    private final List<String> clicks = new ArrayList<>();

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        FoundationContextHolder.setContext(app);
        // The shadow class is set before the activity is built, and the first test checks that the
        // built activity's shadow is an instance of it.
        CtripBaseActivity.setActivityShadowClz(ctrip.ActivityShadow.class);
        activity = Robolectric.buildActivity(CtripBaseActivity.class).setup().get();
        FoundationContextHolder.correctCurrentActivity(activity);
    }

    @Test
    public void backKeyPopsFragmentsThenClosesTheScreen() {
        assertTrue(activity.getActivityShadow() instanceof ctrip.ActivityShadow);
        DialogFragment dialog = new DialogFragment();
        dialog.show(activity.getSupportFragmentManager(), "tip");
        activity.getDialogFragmentTags().add("tip");
        activity.getSupportFragmentManager().beginTransaction()
                .add(new Fragment(), "page").addToBackStack("page").commit();
        // Runs the commit now; without this the back stack would still be empty when back is
        // pressed, and the first assertions would prove nothing.
        activity.getSupportFragmentManager().executePendingTransactions();

        // The first press returns true, empties the back stack and leaves the activity open; the
        // second press, with nothing left to pop, finishes it.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertFalse(activity.isFinishing());

        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void dialogsAndPickers() {
        // basecupui dialog, as H5Fragment builds it
        CtripUIDialogConfig config = new CtripUIDialogConfig(CtripUIDialogConfig.CtripUIDialogType.TITLE_TEXT_TWOCHOICE_HORIZONTAL);
        config.setTitle("title").setText("text").setPrimaryBtnText("ok")
                .setPrimaryBtnClickListener(new IBaseDialogInterface.IbuttonOnClickListener() {
                    @Override
                    public void onClick() {
                        clicks.add("primary");
                    }
                });
        new CtripUIDialog(activity, config).show();
        // getLatestDialog returns the dialog shown most recently, here the CtripUIDialog from the
        // line above.
        Dialog cup = ShadowDialog.getLatestDialog();
        cup.findViewById(ctrip.android.basecupui.R.id.alert_dialog_2btn_primary).performClick();
        // One click on the primary button both runs its listener, which adds "primary", and
        // dismisses the dialog.
        assertFalse(cup.isShowing());

        // IBU text dialog, as CRNDialogPlugin.showDialogWithText sets it up
        IBUDialogConfig ibu = new IBUDialogConfig().type("TEXT_BOTTOM_VERTICAL_TYPE").title("t").textPositive("yes")
                .textNegativeListener(new IBUDialogInterface.TextOnClickListener() {
                    @Override
                    public void onClick() {
                        clicks.add("ibu-no");
                    }
                });
        // The helper returns the dialog it showed, so its views are read directly instead of
        // through ShadowDialog.
        Dialog ibuDialog = IBUDialogHelper.showIBUDialogwithConfig(activity, ibu);
        assertEquals("yes", ((TextView) ibuDialog.findViewById(R.id.tv_confirm)).getText().toString());
        // Cancel runs textNegativeListener, which adds "ibu-no" after "primary", and then closes
        // the dialog.
        ibuDialog.findViewById(R.id.tv_cancel).performClick();
        assertFalse(ibuDialog.isShowing());

        // the wheel date picker of the H5 date plugin: start 2000-02-29 within 1999-01-01..2001-12-31
        Calendar start = Calendar.getInstance(), min = Calendar.getInstance(), max = Calendar.getInstance();
        // Calendar months count from zero, so 1 is February, 0 is January and 11 is December.
        start.set(2000, 1, 29);
        min.set(1999, 0, 1);
        max.set(2001, 11, 31);
        final int[] picked = new int[3];
        CtripWheelDatePickDialog picker = new CtripWheelDatePickDialog(activity, start, min, max, new CtripWheelDatePickDialog.OnDateChangedListener() {
            @Override
            public void birthDateChanged(int year, int month, int dayOfMonth) {
                picked[0] = year;
                picked[1] = month;
                picked[2] = dayOfMonth;
            }
        });
        picker.show();
        android.view.ViewGroup wheels = picker.findViewById(R.id.datePicker);
        NumberPicker yearWheel = (NumberPicker) wheels.getChildAt(0);
        // The range 1999 to 2001 gives three rows, so the highest value is 2.
        assertEquals(3, yearWheel.getMaxValue() + 1);
        // scroll the year wheel one row on: 2001 has no Feb 29, the day moves to the 28th
        yearWheel.setValue(2);
        // The rows run 1999, 2000, 2001, so moving from row 1 to row 2 is 2000 to 2001. Day 29
        // does not exist in February 2001, so it is clamped to 28.
        activityScroll(yearWheel, 1, 2);
        picker.findViewById(R.id.btn_datetime_sure).performClick();
        assertEquals(2001, picked[0]);
        // The listener reports February as 2, counting months from one, while the Calendar passed
        // in used 1.
        assertEquals(2, picked[1]);
        assertEquals(28, picked[2]);

        // Each dialog callback fired exactly once, in the order its button was clicked.
        assertEquals(java.util.Arrays.asList("primary", "ibu-no"), clicks);
    }

    @Test
    public void h5WheelPickerChainsItsColumns() throws Exception {
        // as the H5 picker plugin builds it: rows per column, then the order and sub-rows per row
        CombWheelPickerView picker = (CombWheelPickerView) android.view.View.inflate(activity, R.layout.common_wheel_picker_layout, null);
        final java.util.Map<String, String> chosen = new java.util.HashMap<>();
        picker.setOnWheelPickerCallback(new OnWheelPickerCallback() {
            @Override
            public void onWheelPickerSuccess(java.util.Map<String, String> selected) {
                chosen.putAll(selected);
            }

            @Override
            public void onWheelPickerCancel() {
                chosen.put("cancel", "");
            }
        });
        // The first object gives each column's rows by id with their texts. The second gives the
        // first column's row order (rids), the row shown first (showId) and, under sub, each row
        // id's rows for the next column.
        picker.setWheelDataJSON(new org.json.JSONObject("{\"title\":{\"text\":\"city\"},\"comps\":["
                        + "{\"compIndex\":0,\"rows\":{\"a\":{\"text\":\"A\"},\"b\":{\"text\":\"B\"}}},"
                        + "{\"compIndex\":1,\"rows\":{\"a1\":{\"text\":\"A1\"},\"b1\":{\"text\":\"B1\"}}}]}"),
                new org.json.JSONObject("{\"rids\":[\"a\",\"b\"],\"showId\":\"a\",\"sub\":{\"a\":{\"rids\":[\"a1\"]},\"b\":{\"rids\":[\"b1\"]}}}"));
        picker.updatePickerView();
        android.view.ViewGroup content = picker.findViewById(R.id.picker_content);
        // The columns appear later, so this sleeps and drains the main looper up to 200 times
        // (about two seconds in all) until both column views exist.
        for (int i = 0; i < 200 && content.getChildCount() < 2; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(2, content.getChildCount());
        NumberPicker first = content.getChildAt(0).findViewById(R.id.picker_wheel);
        NumberPicker second = content.getChildAt(1).findViewById(R.id.picker_wheel);
        // With showId "a", the second column lists a's sub-rows, so its first displayed text is
        // A1.
        assertEquals("A1", second.getDisplayedValues()[0]);

        // choosing B in the first column puts B's rows in the second
        first.setValue(1);
        // Moving the first wheel from row 0 (A) to row 1 (B) makes the second column reload with
        // b's sub-rows.
        activityScroll(first, 0, 1);
        assertEquals("B1", second.getDisplayedValues()[0]);
        picker.findViewById(R.id.picker_confirm_btn).performClick();
        // The result map is keyed by column index as a string and holds the chosen row ids, not
        // their display texts.
        assertEquals("b", chosen.get("0"));
        assertEquals("b1", chosen.get("1"));
    }

    /** What the wheel reports when the user scrolls it. */
    private static void activityScroll(NumberPicker wheel, int oldValue, int newValue) {
        try {
            // Reads NumberPicker's private listener field by reflection and calls it with the old
            // and new values a scroll would report; if the field cannot be read, the test fails
            // with an AssertionError.
            java.lang.reflect.Field f = NumberPicker.class.getDeclaredField("mOnValueChangeListener");
            f.setAccessible(true);
            ((NumberPicker.OnValueChangeListener) f.get(wheel)).onValueChange(wheel, oldValue, newValue);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
