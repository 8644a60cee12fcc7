package ctrip.android.basebusiness.ui.wheeldatepicker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import ctrip.android.basebusinessui.R;
import ctrip.foundation.util.DateUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.util.Calendar;
import java.util.HashMap;

/**
 * Bottom-sheet variant of the date dialog. It keeps no static year bounds and has an empty default
 * title.
 */
public class CtripWheelDatePickDialogV2 extends Dialog implements View.OnClickListener, CtripWheelDatePicker.OnDateChangedListener {
    private static final String DAY = "day";
    public static String date = null;
    private static final String tag = CtripWheelDatePickDialogV2.class.getSimpleName();
    private TextView btn_cancel;
    private TextView btn_sure;
    private int dayOfMonth;
    CtripWheelDatePicker mDatePicker;
    private final Context mContext;
    private Calendar mCalendar;
    private int monthOfYear;
    private TextView tvTitle;
    private int year;
    private CharSequence positiveText = "确定";
    private CharSequence title = "";
    private CharSequence negativeText = "取消";
    private Calendar minDate = DateUtil.getCalendarByDateStr("19000101");
    private Calendar maxDate = Calendar.getInstance();
    OnDateChangedListener mOnDateChangedListener = null;
    private static final String MONTH = "month";
    private static final String YEAR = "year";
    private static final String DEFAULTMINDATE = "19000101";

    public interface OnDateChangedListener {
        void birthDateChanged(int year, int month, int dayOfMonth);
    }

    public CtripWheelDatePickDialogV2(Context context, Calendar calendar, OnDateChangedListener onDateChangedListener) {
        super(context, R.style.WheelDatePickerDialogV2);
        this.mContext = context;
        this.mCalendar = calendar;
        this.minDate = DateUtil.getCalendarByDateStr("19000101");
        Calendar now = Calendar.getInstance();
        // Copies today's year, month and day into maxDate, leaving the time-of-day fields
        // unchanged.
        this.maxDate.set(now.get(1), now.get(2), now.get(5));
        this.mOnDateChangedListener = onDateChangedListener;
        logDialogShow();
    }

    private void initView() {
        TextView textView = (TextView) findViewById(R.id.btn_datetime_title);
        this.tvTitle = textView;
        textView.setText(this.title);
        TextView textView2 = (TextView) findViewById(R.id.btn_datetime_sure);
        this.btn_sure = textView2;
        if (this.positiveText != null) {
            textView2.setVisibility(View.VISIBLE);
            this.btn_sure.setText(this.positiveText);
        }
        TextView textView3 = (TextView) findViewById(R.id.btn_datetime_cancel);
        this.btn_cancel = textView3;
        if (this.negativeText != null) {
            textView3.setVisibility(View.VISIBLE);
            this.btn_cancel.setText(this.negativeText);
        }
        this.btn_cancel.setOnClickListener(this);
        this.btn_sure.setOnClickListener(this);
        // Month is zero-based. With no initial calendar, the picker starts at January 1, 1990.
        if (this.mCalendar != null) {
            this.year = this.mCalendar.get(1);
            this.monthOfYear = this.mCalendar.get(2);
            this.dayOfMonth = this.mCalendar.get(5);
        } else {
            this.year = 1990;
            this.monthOfYear = 0;
            this.dayOfMonth = 1;
        }
        CtripWheelDatePicker ctripWheelDatePicker = (CtripWheelDatePicker) findViewById(R.id.datePicker);
        this.mDatePicker = ctripWheelDatePicker;
        // The max date is set before the min date.
        ctripWheelDatePicker.setMaxDate(this.maxDate.getTimeInMillis());
        this.mDatePicker.setMinDate(this.minDate.getTimeInMillis());
        this.mDatePicker.init(this.year, this.monthOfYear, this.dayOfMonth, this);
    }

    /**
     * Range limits apply only when both dates are given and the first is not after the second.
     */
    private boolean isLimitedTimeEffective(Calendar calendar, Calendar calendar2) {
        if (calendar == null || calendar2 == null || calendar.after(calendar2)) {
            return false;
        }
        return true;
    }

    public void logDialogShow() {
        HashMap hashMap = new HashMap();
        UBTLogUtil.logDevTrace("c_wheel_datepick", hashMap);
    }

    @Override
    public void onClick(View view) {
        if (view == this.btn_cancel) {
            dismiss();
        } else if (view == this.btn_sure) {
            int year = this.mDatePicker.getYear();
            // The picker month is zero-based, so one is added before it reaches the date string
            // and the listener.
            int month = this.mDatePicker.getMonth() + 1;
            int dayOfMonth = this.mDatePicker.getDayOfMonth();
            StringBuilder sb = new StringBuilder();
            sb.append(year);
            sb.append("-");
            sb.append(month);
            sb.append("-");
            sb.append(dayOfMonth);
            date = sb.toString();
            // A null listener throws here before dismiss runs.
            this.mOnDateChangedListener.birthDateChanged(year, month, dayOfMonth);
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(1);
        setContentView(R.layout.common_ctrip_wheel_date_layout);
        initView();
    }

    @Override
    public void onDateChanged(CtripWheelDatePicker ctripWheelDatePicker, int year, int monthOfYear, int dayOfMonth) {
        // Re-initializes the picker with the changed date and passes this dialog back as its
        // listener.
        this.mDatePicker.init(year, monthOfYear, dayOfMonth, this);
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        // The saved month is the raw zero-based picker value, so it is restored as-is.
        this.mDatePicker.init(bundle.getInt("year"), bundle.getInt("month"), bundle.getInt("day"), this);
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle onSaveInstanceState = super.onSaveInstanceState();
        onSaveInstanceState.putInt("year", this.mDatePicker.getYear());
        onSaveInstanceState.putInt("month", this.mDatePicker.getMonth());
        onSaveInstanceState.putInt("day", this.mDatePicker.getDayOfMonth());
        return onSaveInstanceState;
    }

    public void setNegativeText(CharSequence charSequence) {
        this.negativeText = charSequence;
    }

    public void setPositiveText(CharSequence charSequence) {
        this.positiveText = charSequence;
    }

    @Override
    public void setTitle(CharSequence charSequence) {
        this.title = charSequence;
    }

    // Shows the dialog full width at the bottom of the screen
    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams attributes = window.getAttributes();
        // These attributes are applied after super.show(), once the window exists.
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
    }

    /**
     * Uses the given bounds only when both are non-null and ordered; otherwise falls back to
     * 1900-01-01 through today.
     */
    public CtripWheelDatePickDialogV2(Context context, Calendar calendar, Calendar calendar2, Calendar calendar3, OnDateChangedListener onDateChangedListener) {
        super(context, R.style.WheelDatePickerDialogV2);
        this.mContext = context;
        this.mCalendar = calendar;
        if (isLimitedTimeEffective(calendar2, calendar3)) {
            // Copies only the date fields into the Calendar parsed from "19000101", so its
            // time-of-day fields stay as parsed.
            this.minDate.set(calendar2.get(1), calendar2.get(2), calendar2.get(5));
            this.maxDate.set(calendar3.get(1), calendar3.get(2), calendar3.get(5));
        } else {
            this.minDate = DateUtil.getCalendarByDateStr("19000101");
            Calendar now = Calendar.getInstance();
            this.maxDate.set(now.get(1), now.get(2), now.get(5));
        }
        this.mOnDateChangedListener = onDateChangedListener;
        logDialogShow();
    }
}
