package ctrip.android.basebusiness.ui.wheeldatepicker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import ctrip.android.basebusinessui.R;
import ctrip.foundation.util.DateUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.util.Calendar;
import java.util.HashMap;

/**
 * Date picker dialog whose bounds default to 1900-01-01 through today. Setting minYear and maxYear
 * writes static fields shared by every instance.
 */
public class CtripWheelDatePickDialog extends Dialog implements View.OnClickListener, CtripWheelDatePicker.OnDateChangedListener {
    private static final String DAY = "day";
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
    public static int minYear = 1900;
    public static int maxYear = 2020;
    public static boolean isLimited = false;
    private CharSequence positiveText = "确定";
    private CharSequence title = "选择出生日期";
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

    public CtripWheelDatePickDialog(Context context, Calendar calendar, OnDateChangedListener onDateChangedListener) {
        super(context, R.style.WheelDatePickerDialog);
        this.mContext = context;
        this.mCalendar = calendar;
        Calendar now = Calendar.getInstance();
        // Copies only year, month and day of today. The time-of-day fields stay as they were when
        // maxDate was created.
        this.maxDate.set(now.get(1), now.get(2), now.get(5));
        minYear = 1900;
        maxYear = Calendar.getInstance().get(1);
        this.mOnDateChangedListener = onDateChangedListener;
        logDialogShow();
    }

    private void initView() {
        TextView textView = (TextView) findViewById(R.id.tvTitle);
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
        // Month is zero-based as in Calendar. With no initial calendar, the picker starts at
        // January 1, 1990.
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
        // The min date is set before the max date. The V2 dialog applies them in the reverse
        // order.
        ctripWheelDatePicker.setMinDate(this.minDate.getTimeInMillis());
        this.mDatePicker.setMaxDate(this.maxDate.getTimeInMillis());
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
        UBTLogUtil.logAction("c_birth_keyboard", hashMap);
    }

    @Override
    public void onClick(View view) {
        if (view == this.btn_cancel) {
            dismiss();
        } else if (view == this.btn_sure) {
            int year = this.mDatePicker.getYear();
            // The picker month is zero-based, so one is added. Both the static date string and the
            // listener receive a 1-based month, for example "1990-1-1".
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
        setContentView(R.layout.common_ctrip_wheel_time_layout);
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
        // The saved month is the raw zero-based picker value, so it is restored without
        // adjustment.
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

    /**
     * Uses the given min and max when they form a valid range; otherwise falls back to 1900-01-01
     * through today.
     */
    public CtripWheelDatePickDialog(Context context, Calendar calendar, Calendar calendar2, Calendar calendar3, OnDateChangedListener onDateChangedListener) {
        super(context, R.style.WheelDatePickerDialog);
        this.mContext = context;
        this.mCalendar = calendar;
        if (!isLimitedTimeEffective(calendar2, calendar3)) {
            this.minDate = DateUtil.getCalendarByDateStr("19000101");
            Calendar now = Calendar.getInstance();
            this.maxDate.set(now.get(1), now.get(2), now.get(5));
            minYear = 1900;
            maxYear = now.get(1);
        } else {
            // Only the date fields are copied into minDate. This also mutates the Calendar
            // returned by DateUtil for "19000101".
            this.minDate.set(calendar2.get(1), calendar2.get(2), calendar2.get(5));
            this.maxDate.set(calendar3.get(1), calendar3.get(2), calendar3.get(5));
            minYear = calendar2.get(1);
            maxYear = calendar3.get(1);
        }
        this.mOnDateChangedListener = onDateChangedListener;
        logDialogShow();
    }
}
