/*
 * Shows a year-month-day wheel picker in a dialog and reports the confirmed date through
 * OnDateChangedListener. A constructor fixes the selectable range in minDate and maxDate and
 * overwrites the static minYear and maxYear. onCreate then inflates the layout, and initView
 * copies the title, button texts, starting date and range into CtripWheelDatePicker. The text
 * setters only store values, so they must run before the dialog is first created. On confirm, the
 * picked date goes into the static date field and to the listener, and the dialog is dismissed.
 */
package ctrip.android.basebusiness.ui.wheeldatepicker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import ctrip.android.basebusinessui.R;
import ctrip.foundation.util.DateUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.util.Calendar;
import java.util.HashMap;

public class CtripWheelDatePickDialog extends Dialog implements View.OnClickListener, CtripWheelDatePicker.OnDateChangedListener {
    private static final String DAY = "day";
    /**
     * Shared by all instances; holds the last confirmed date as year, month and day joined by
     * dashes, with a one-based, unpadded month, so month index 0 and day 5 end in -1-5.
     */
    public static String date = null;
    private static final String tag = CtripWheelDatePickDialog.class.getSimpleName();
    private TextView btn_cancel;
    private TextView btn_sure;
    private int dayOfMonth;
    CtripWheelDatePicker mDatePicker;
    private final Context mContext;
    private Calendar mCalendar;
    private int monthOfYear;
    private TextView tvTitle;
    private int year;
    /**
     * Static, so each constructor overwrites these bounds, and the most recently built dialog
     * decides what any reader sees.
     */
    public static int minYear = 1900;
    public static int maxYear = 2020;
    public static boolean isLimited = false;
    private CharSequence positiveText = "确定";
    private CharSequence title = "选择出生日期";
    private CharSequence negativeText = "取消";
    /**
     * Default lower bound; initView passes its millisecond value to the picker.
     */
    private Calendar minDate = DateUtil.getCalendarByDateStr("19000101");
    /**
     * Constructors replace only its year, month and day, so the clock time at construction stays
     * in the upper bound's milliseconds.
     */
    private Calendar maxDate = Calendar.getInstance();
    OnDateChangedListener mOnDateChangedListener = null;
    private static final String MONTH = "month";
    private static final String YEAR = "year";
    private static final String DEFAULTMINDATE = "19000101";

    public interface OnDateChangedListener {
        void birthDateChanged(int year, int month, int dayOfMonth);
    }

    public CtripWheelDatePickDialog(Context context, Calendar calendar, OnDateChangedListener onDateChangedListener) {
        super(context, R.style.WheelDatePickerDialog);
        this.mContext = context;
        this.mCalendar = calendar;
        Calendar now = Calendar.getInstance();
        this.maxDate.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        minYear = 1900;
        maxYear = Calendar.getInstance().get(Calendar.YEAR);
        this.mOnDateChangedListener = onDateChangedListener;
        logDialogShow();
    }

    /**
     * Runs from onCreate after setContentView, so the views exist and the texts are read at that
     * moment. A null text leaves that button's visibility as the layout sets it. Without a start
     * calendar, the picker opens at year 1990, month index 0, day 1.
     */
    private void initView() {
        this.tvTitle = (TextView) findViewById(R.id.tvTitle);
        this.tvTitle.setText(this.title);
        this.btn_sure = (TextView) findViewById(R.id.btn_datetime_sure);
        if (this.positiveText != null) {
            this.btn_sure.setVisibility(View.VISIBLE);
            this.btn_sure.setText(this.positiveText);
        }
        this.btn_cancel = (TextView) findViewById(R.id.btn_datetime_cancel);
        if (this.negativeText != null) {
            this.btn_cancel.setVisibility(View.VISIBLE);
            this.btn_cancel.setText(this.negativeText);
        }
        this.btn_cancel.setOnClickListener(this);
        this.btn_sure.setOnClickListener(this);
        if (this.mCalendar != null) {
            this.year = this.mCalendar.get(Calendar.YEAR);
            this.monthOfYear = this.mCalendar.get(Calendar.MONTH);
            this.dayOfMonth = this.mCalendar.get(Calendar.DAY_OF_MONTH);
        } else {
            this.year = 1990;
            this.monthOfYear = 0;
            this.dayOfMonth = 1;
        }
        this.mDatePicker = (CtripWheelDatePicker) findViewById(R.id.datePicker);
        this.mDatePicker.setMinDate(this.minDate.getTimeInMillis());
        this.mDatePicker.setMaxDate(this.maxDate.getTimeInMillis());
        this.mDatePicker.init(this.year, this.monthOfYear, this.dayOfMonth, this);
    }

    /**
     * A caller's range is used only when both ends exist and min is not after max; equal ends
     * still pass and allow a single day.
     */
    private boolean isLimitedTimeEffective(Calendar min, Calendar max) {
        if (min == null || max == null || min.after(max)) {
            return false;
        }
        return true;
    }

    public void logDialogShow() {
        UBTLogUtil.logAction("c_birth_keyboard", new HashMap());
    }

    @Override
    public void onClick(View view) {
        // Cancel only dismisses; the listener is not called and date keeps its previous value.
        if (view == this.btn_cancel) {
            dismiss();
        } else if (view == this.btn_sure) {
            int year = this.mDatePicker.getYear();
            // The picker month is zero-based like Calendar.MONTH; adding 1 makes the callback and
            // date one-based, so index 11 is reported as 12.
            int month = this.mDatePicker.getMonth() + 1;
            int dayOfMonth = this.mDatePicker.getDayOfMonth();
            date = year + "-" + month + "-" + dayOfMonth;
            this.mOnDateChangedListener.birthDateChanged(year, month, dayOfMonth);
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.common_ctrip_wheel_time_layout);
        initView();
    }

    @Override
    public void onDateChanged(CtripWheelDatePicker picker, int year, int monthOfYear, int dayOfMonth) {
        this.mDatePicker.init(year, monthOfYear, dayOfMonth, this);
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        // Reads the keys written by onSaveInstanceState; the month there is still zero-based, as
        // init expects.
        this.mDatePicker.init(bundle.getInt("year"), bundle.getInt("month"), bundle.getInt("day"), this);
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle state = super.onSaveInstanceState();
        state.putInt("year", this.mDatePicker.getYear());
        state.putInt("month", this.mDatePicker.getMonth());
        state.putInt("day", this.mDatePicker.getDayOfMonth());
        return state;
    }

    public void setNegativeText(CharSequence text) {
        this.negativeText = text;
    }

    public void setPositiveText(CharSequence text) {
        this.positiveText = text;
    }

    @Override
    public void setTitle(CharSequence text) {
        this.title = text;
    }

    /**
     * Uses the caller's bounds when isLimitedTimeEffective accepts them, copying only their year,
     * month and day; otherwise it falls back to the same default range as the three-argument
     * constructor.
     */
    public CtripWheelDatePickDialog(Context context, Calendar calendar, Calendar minCalendar, Calendar maxCalendar, OnDateChangedListener onDateChangedListener) {
        super(context, R.style.WheelDatePickerDialog);
        this.mContext = context;
        this.mCalendar = calendar;
        if (!isLimitedTimeEffective(minCalendar, maxCalendar)) {
            this.minDate = DateUtil.getCalendarByDateStr("19000101");
            Calendar now = Calendar.getInstance();
            this.maxDate.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
            minYear = 1900;
            maxYear = now.get(Calendar.YEAR);
        } else {
            this.minDate.set(minCalendar.get(Calendar.YEAR), minCalendar.get(Calendar.MONTH), minCalendar.get(Calendar.DAY_OF_MONTH));
            this.maxDate.set(maxCalendar.get(Calendar.YEAR), maxCalendar.get(Calendar.MONTH), maxCalendar.get(Calendar.DAY_OF_MONTH));
            minYear = minCalendar.get(Calendar.YEAR);
            maxYear = maxCalendar.get(Calendar.YEAR);
        }
        this.mOnDateChangedListener = onDateChangedListener;
        logDialogShow();
    }
}
