/*
 * Shows a CtripTimePicker inside an AlertDialog whose title tracks the picked time, formatted with
 * the device's time format. The constructor seeds the picker with the given hour, minute, minute
 * step and 12/24-hour mode, then registers this dialog as its change listener. Each change runs
 * onTimeChanged, which narrows the minute range at the first and last hour of the time range and
 * refreshes the title. setTimeRange parses HHMM bounds into the four range fields that
 * onTimeChanged reads. Only the confirm button reports the picker's hour and minute to the
 * OnCtripTimeSetListener, and hour, minute and mode survive a state save and restore.
 */
package ctrip.android.basebusiness.ui.picker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import ctrip.android.basebusinessui.R;

import java.text.DateFormat;
import java.util.Calendar;

public class CtripTimePickerDialog extends AlertDialog implements

        DialogInterface.OnClickListener, CtripTimePicker.OnCtripTimeChangedListener {

    private final CtripTimePicker mTimePicker;

    private final OnCtripTimeSetListener mCallback;

    private final DateFormat mDateFormat;

    private final Calendar mCalendar;

    /**
     * Initial hour, minute and 12/24-hour mode. setHourRange and setMinuteRange reapply all three
     * to the picker, and setTimeRange overwrites hour and minute when it moves them into range.
     */
    int nInitialHourOfDay;

    int nInitialMinute;

    boolean bIs24HourView;

    /**
     * Bundle keys shared by onSaveInstanceState and onRestoreInstanceState.
     */
    private static final String HOUR = "hour";

    private static final String MINUTE = "minute";

    private static final String IS_24_HOUR = "is24hour";

    /**
     * Callback interface called when the time is selected
     */
    public interface OnCtripTimeSetListener {

        void onTimeSet(CtripTimePicker view, int hourOfDay, int minute);

    }

    /**
     * @param context   Parent.
     * @param callBack  How parent is notified.
     * @param hourOfDay The initial hour.
     * @param minute    The initial minute.
     * @param is24HView Whether this is a 24 hour view, or AM/PM.
     */
    public CtripTimePickerDialog(Context context, OnCtripTimeSetListener callBack, int hourOfDay, int minute, boolean is24HView) {

        // Uses the CtripDialog theme and a minute step of 1.
        this(context, R.style.CtripDialog, callBack, hourOfDay, minute, 1, is24HView);

    }

    /**
     * @param context    Parent.
     * @param callBack   How parent is notified.
     * @param hourOfDay  The initial hour.
     * @param minute     The initial minute.
     * @param minuteStep minute step
     * @param is24HView  Whether this is a 24 hour view, or AM/PM.
     */
    public CtripTimePickerDialog(Context context, OnCtripTimeSetListener callBack, int hourOfDay, int minute, int minuteStep, boolean is24HView) {

        this(context, R.style.CtripDialog, callBack, hourOfDay, minute, minuteStep, is24HView);

    }

    /**
     * @param context   Parent.
     * @param theme     the theme to apply to this dialog
     * @param callBack  How parent is notified.
     * @param hourOfDay The initial hour.
     * @param minute    The initial minute.
     * @param is24HView Whether this is a 24 hour view, or AM/PM.
     */
    public CtripTimePickerDialog(Context context, int theme, OnCtripTimeSetListener callBack, int hourOfDay, int minute, int minuteStep, boolean is24HView) {

        super(context, theme);

        mCallback = callBack;

        nInitialHourOfDay = hourOfDay;

        nInitialMinute = minute;

        bIs24HourView = is24HView;

        // The title format follows the context's 12/24-hour setting, not is24HView, so the title
        // and the picker can use different clock modes.
        mDateFormat = android.text.format.DateFormat.getTimeFormat(context);

        mCalendar = Calendar.getInstance();

        // The title is set before the picker exists; updateTitle only needs mCalendar and
        // mDateFormat, which are ready by this point.
        updateTitle(nInitialHourOfDay, nInitialMinute);

        // From ICE_CREAM_SANDWICH on, the set label and this listener go to the negative slot and
        // the cancel label to the positive slot; on older versions the slots are swapped. Only the
        // slot that gets this listener reaches onClick, and the one with a null listener just
        // closes the dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

            setButton(DialogInterface.BUTTON_NEGATIVE, context.getText(R.string.system_set_title), this);

            setButton(DialogInterface.BUTTON_POSITIVE, context.getText(R.string.cancel), (OnClickListener) null);

        } else {

            setButton(DialogInterface.BUTTON_POSITIVE, context.getText(R.string.system_set_title), this);

            setButton(DialogInterface.BUTTON_NEGATIVE, context.getText(R.string.cancel), (OnClickListener) null);

        }

        setIcon(R.drawable.common_ic_dialog_time);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.common_ctrip_time_picker_dialog, null);

        setView(view);

        mTimePicker = (CtripTimePicker) view.findViewById(R.id.timePicker);

        // The default range is the whole day, 00:00 to 23:59, so onTimeChanged keeps minutes at
        // 0–59 until setTimeRange narrows it.
        nInitialStartHour = 0;

        nInitialStartMinute = 0;

        nInitialEndHour = 23;

        nInitialEndMinute = 59;

        mTimePicker.setCurrentHour(nInitialHourOfDay);

        mTimePicker.setCurrentMinute(nInitialMinute);

        mTimePicker.setMinuteStep(minuteStep);

        mTimePicker.setIs24HourView(bIs24HourView);

        // The listener is registered after the setCurrent calls above, so those initial values do
        // not reach onTimeChanged through this dialog.
        mTimePicker.setOnTimeChangedListener(this);

    }

    /**
     * Writes hour and minute into the shared mCalendar and formats it; the date part stays
     * whatever mCalendar held when it was created.
     */
    private void updateTitle(int hour, int minute) {

        mCalendar.set(Calendar.HOUR_OF_DAY, hour);

        mCalendar.set(Calendar.MINUTE, minute);

        setTitle(mDateFormat.format(mCalendar.getTime()));

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // 处理Callback未实现的情况
        if (null != mCallback) {

            mTimePicker.clearFocus();

            mCallback.onTimeSet(mTimePicker, mTimePicker.getCurrentHour(), mTimePicker.getCurrentMinute());

        }

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);

        // Missing keys read as 0 and false, which restores to 00:00 in 12-hour mode.
        int hour = savedInstanceState.getInt(HOUR);

        int minute = savedInstanceState.getInt(MINUTE);

        mTimePicker.setCurrentHour(hour);

        mTimePicker.setCurrentMinute(minute);

        mTimePicker.setIs24HourView(savedInstanceState.getBoolean(IS_24_HOUR));

        // The listener and title are reapplied so that the title matches the restored time.
        mTimePicker.setOnTimeChangedListener(this);

        updateTitle(hour, minute);

    }

    @Override
    public Bundle onSaveInstanceState() {

        Bundle state = super.onSaveInstanceState();

        // Saves the picker's live values, not the initial fields, so a restore shows the user's
        // last pick.
        state.putInt(HOUR, mTimePicker.getCurrentHour());

        state.putInt(MINUTE, mTimePicker.getCurrentMinute());

        state.putBoolean(IS_24_HOUR, mTimePicker.is24HourView());

        return state;

    }

    @Override
    public void onTimeChanged(CtripTimePicker view, int hourOfDay, int minute) {

        // Minute bounds depend on the hour. With a 0930–1800 range, hour 9 allows 30–59, hour 18
        // allows 0–0, and any other hour allows 0–59. The minute returned by the picker's
        // setMinuteRange is used for the title and written back to the picker.
        int nMinute = minute;

        int nStartMinute = hourOfDay == nInitialStartHour ? nInitialStartMinute : 0;

        int nEndMinute = hourOfDay == nInitialEndHour ? nInitialEndMinute : 59;

        nMinute = mTimePicker.setMinuteRange(nStartMinute, nEndMinute, nMinute);

        updateTitle(hourOfDay, nMinute);

        mTimePicker.setCurrentMinute(nMinute);

    }

    /**
     * Time-range bounds: 00:00 to 23:59 from the constructor until setTimeRange replaces them.
     */
    private int nInitialStartHour;

    private int nInitialStartMinute;

    private int nInitialEndHour;

    private int nInitialEndMinute;

    /**
     * @param startHour Start hour range.
     * @param endHour   End hour range.
     */
    public void setHourRange(int startHour, int endHour) {

        // After narrowing the hour wheel, reapplies the stored initial time, mode and listener to
        // the picker.
        mTimePicker.setHourRange(startHour, endHour);

        mTimePicker.setCurrentHour(nInitialHourOfDay);

        mTimePicker.setCurrentMinute(nInitialMinute);

        mTimePicker.setIs24HourView(bIs24HourView);

        mTimePicker.setOnTimeChangedListener(this);

    }

    /**
     * @param startMin Start minute range.
     * @param endMin   End minute range.
     */
    public void setMinuteRange(int startMin, int endMin) {

        // Same reapplication as setHourRange, after narrowing the minute wheel.
        mTimePicker.setMinuteRange(startMin, endMin);

        mTimePicker.setCurrentHour(nInitialHourOfDay);

        mTimePicker.setCurrentMinute(nInitialMinute);

        mTimePicker.setIs24HourView(bIs24HourView);

        mTimePicker.setOnTimeChangedListener(this);

    }

    /**
     * @param startTime HHMM,start time range.
     * @param endTime   HHMM, end time range.
     */
    public void setTimeRange(String startTime, String endTime) {

        int nHour = nInitialHourOfDay;

        int nMinute = nInitialMinute;

        // Bounds are HHMM strings: the first two characters give the hour and the rest the minute,
        // so "0930" gives 9:30. A null or empty bound keeps the previous value, while a string
        // shorter than two characters or containing non-digits throws.
        if (!TextUtils.isEmpty(startTime)) {

            nInitialStartHour = Integer.valueOf(startTime.substring(0, 2));

            nInitialStartMinute = Integer.valueOf(startTime.substring(2));

        }

        if (!TextUtils.isEmpty(endTime)) {

            nInitialEndHour = Integer.valueOf(endTime.substring(0, 2));

            nInitialEndMinute = Integer.valueOf(endTime.substring(2));

        }

        // hour that ends up selected after clamping into the range
        int nSelectedHour = nHour;

        // Minute bounds sent to the picker for the selected hour; they stay 0–59 unless that hour
        // is a range edge.
        int nStartMinute = 0;

        int nEndMinute = 59;

        // Start edge: a time before the start moves up to the start hour, and the minute is raised
        // to at least the start minute. With start 0930, 8:10 becomes 9:30, 8:45 becomes 9:45, and
        // 9:10 becomes 9:30.
        if (nHour == nInitialStartHour) {

            nStartMinute = nInitialStartMinute;

            if (nMinute < nInitialStartMinute)

                nMinute = nInitialStartMinute;

        } else if (nInitialHourOfDay < nInitialStartHour) {

            nSelectedHour = nInitialStartHour;

            nStartMinute = nInitialStartMinute;

            if (nMinute < nInitialStartMinute)

                nMinute = nStartMinute;

        }

        // End edge, tested against the unclamped hour: with end 1800, both 19:45 and 18:30 become
        // 18:00, and 17:50 is kept.
        if (nHour == nInitialEndHour) {

            nEndMinute = nInitialEndMinute;

            if (nMinute > nInitialEndMinute)

                nMinute = nEndMinute;

        } else if (nHour > nInitialEndHour) {

            nSelectedHour = nInitialEndHour;

            nEndMinute = nInitialEndMinute;

            if (nMinute > nInitialEndMinute)

                nMinute = nEndMinute;

        }

        // The hour wheel gets the full hour range and the clamped hour; the minute wheel gets the
        // edge-dependent bounds and the clamped minute.
        mTimePicker.setHourRange(nInitialStartHour, nInitialEndHour, nSelectedHour);

        mTimePicker.setMinuteRange(nStartMinute, nEndMinute, nMinute);

        // The clamped time becomes the new initial time, so later setHourRange or setMinuteRange
        // calls reset the picker to it, and the title is updated to match.
        if (nSelectedHour != nInitialHourOfDay || nMinute != nInitialMinute) {

            nInitialHourOfDay = nSelectedHour;

            nInitialMinute = nMinute;

            updateTitle(nInitialHourOfDay, nInitialMinute);

        }

    }

    /**
     * Sets the current time.
     *
     * @param hourOfDay The current hour.
     * @param minuteOfHour The current minute.
     */
    public void updateTime(int hourOfDay, int minuteOfHour) {

        // Only the picker changes; the initial fields keep their values, so a later setHourRange
        // or setMinuteRange restores the earlier initial time.
        mTimePicker.setCurrentHour(hourOfDay);

        mTimePicker.setCurrentMinute(minuteOfHour);

    }

}
