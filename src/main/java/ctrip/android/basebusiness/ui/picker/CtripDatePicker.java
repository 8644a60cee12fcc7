/*
 * Implements a year/month/day date picker built from three CtripSimpleNumberPicker children
 * inflated from a layout. The chosen date lives in the nYear, nMonth (zero-based, January is 0)
 * and nDay fields. Each picker's change listener writes its own field, and a month or year change
 * first clamps the day to that month's length before calling the date listener. init and
 * updateDate set the fields and push them to the pickers through updateSpinners, while
 * reorderPickers arranges the pickers in the order of the locale's date pattern. The three fields
 * are saved and restored through SavedState.
 */
package ctrip.android.basebusiness.ui.picker;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import ctrip.android.basebusinessui.R;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A view for selecting a year / month / day.
 * The year, month and day pickers are implemented as CtripNumberPickers.
 */
public class CtripDatePicker extends FrameLayout {
    private static final int DEFAULT_START_YEAR = 1900;

    private static final int DEFAULT_END_YEAR = 2100;

    private final CtripSimpleNumberPicker mMonthPicker;

    private final CtripSimpleNumberPicker mYearPicker;

    private final CtripSimpleNumberPicker mDayPicker;

    private int nDay;

    private int nMonth;

    private int nYear;

    private OnCtripDateChangedListener mOnDateChangedListener;

    /**
     * The callback used to indicate the user changed the date. 选择日期后的回调接口
     */
    public interface OnCtripDateChangedListener {
        /**
         * Called with the month zero-based. The returned boolean matters after a month or year
         * change: only when it is true is the day picker's range rebuilt for the new month.
         */
        boolean onDateChanged(CtripDatePicker view, int year,
                int monthOfYear, int dayOfMonth);
    }

    public CtripDatePicker(Context context) {
        this(context, null);
    }

    public CtripDatePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Each picker is set up before init runs, because init and updateSpinners write to all three
     * pickers; init is called with a null listener, so nothing is notified while the view is
     * built.
     */
    public CtripDatePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.common_ctrip_date_picker, this, true);

        mDayPicker = (CtripSimpleNumberPicker) findViewById(R.id.day);
        mDayPicker.setFormatter(CtripSimpleNumberPicker.TWO_DIGIT_FORMATTER);
        mDayPicker.setAddinfo("日");
        mDayPicker.setSpeed(100);
        // Changes made in the day picker only update nDay and notify the listener; the day range
        // is left as is.
        CtripSimpleNumberPicker.OnChangedListener lis = new CtripSimpleNumberPicker.OnChangedListener() {

            @Override
            public void onChanged(CtripSimpleNumberPicker picker, int oldVal,
                    int newVal) {
                nDay = newVal;
                notifyDateChanged();
            }
        };
        mDayPicker.setOnChangeListener(lis);

        mMonthPicker = (CtripSimpleNumberPicker) findViewById(R.id.month);
        mMonthPicker.setFormatter(CtripSimpleNumberPicker.TWO_DIGIT_FORMATTER);
        // When the Chinese short month names begin with "1", each is replaced by its 1-based
        // number, so index 0 shows "1" and index 11 shows "12"; the checked array is also passed
        // to reorderPickers.
        String[] shortMonths = new DateFormatSymbols(Locale.CHINA)
                .getShortMonths();
        if (shortMonths[0].startsWith("1")) {
            for (int i = 0; i < shortMonths.length; i++) {
                shortMonths[i] = String.valueOf(i + 1);
            }
        }
        // Values run from Calendar.JANUARY to Calendar.DECEMBER (0 to 11), matching the zero-based
        // nMonth that Calendar expects.
        mMonthPicker.setRange(Calendar.JANUARY,
                Calendar.DECEMBER, shortMonths);
        mMonthPicker.setSpeed(200);
        lis = new CtripSimpleNumberPicker.OnChangedListener() {

            @Override
            public void onChanged(CtripSimpleNumberPicker picker, int oldVal,
                    int newVal) {
                nMonth = newVal;
                // The day is clamped before notifying so the listener never gets a day past the
                // month's end.
                adjustMaxDay();
                if (notifyDateChanged()) {
                    updateDaySpinner();
                }
            }
        };
        mMonthPicker.setOnChangeListener(lis);
        mYearPicker = (CtripSimpleNumberPicker) findViewById(R.id.year);
        mYearPicker.setSpeed(100);
        mYearPicker.setAddinfo("年");
        lis = new CtripSimpleNumberPicker.OnChangedListener() {

            @Override
            public void onChanged(CtripSimpleNumberPicker picker, int oldVal,
                    int newVal) {
                nYear = newVal;
                adjustMaxDay();
                if (notifyDateChanged()) {
                    updateDaySpinner();
                }
            }
        };
        mYearPicker.setOnChangeListener(lis);
        mYearPicker.setRange(DEFAULT_START_YEAR, DEFAULT_END_YEAR);

        Calendar calendar = Calendar.getInstance();
        init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), null);

        // Pickers are laid out only after their values are set; the same array decides which date
        // format supplies the order.
        reorderPickers(shortMonths);
        
        // Passes a disabled state set by the super constructor on to the three child pickers
        // through the overridden setEnabled.
        if (!isEnabled()) {
            setEnabled(false);
        }
    }

    /**
     * Returns the listener's answer, or false when no listener is set; callers use this to decide
     * whether to rebuild the day range.
     */
    private boolean notifyDateChanged() {
        if (mOnDateChangedListener != null) {
            return mOnDateChangedListener
                .onDateChanged(this, nYear, nMonth, nDay);
        }
        return false;
    }

    /**
     * Restores only this view's own state, not the children's; the pickers are then redrawn from
     * the restored fields in onRestoreInstanceState.
     */
    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        dispatchThawSelfOnly(container);
    }

    public int getDayOfMonth() {
        return nDay;
    }

    public int getMonth() {
        return nMonth;
    }

    public int getYear() {
        return nYear;
    }

    public void init(int year, int monthOfYear, int dayOfMonth,
            CtripDatePicker.OnCtripDateChangedListener callBack) {
        init(year, monthOfYear, dayOfMonth, callBack, true);
    }

    /**
     * The fields and listener are replaced without notifying anyone; passing dayVisible as false
     * removes the day picker from layout with GONE.
     */
    public void init(int year, int monthOfYear, int dayOfMonth,
            CtripDatePicker.OnCtripDateChangedListener callBack, boolean dayVisible) {
        mDayPicker.setVisibility(dayVisible ? View.VISIBLE : View.GONE);
        nYear = year;
        nMonth = monthOfYear;
        nDay = dayOfMonth;
        mOnDateChangedListener = callBack;
        updateSpinners();
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The fields are set back and the pickers are redrawn from them.
        CtripDatePicker.SavedState ss = (CtripDatePicker.SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        nYear = ss.getYear();
        nMonth = ss.getMonth();
        nDay = ss.getDay();
        updateSpinners();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        return new CtripDatePicker.SavedState(super.onSaveInstanceState(), nYear, nMonth, nDay);
    }

    /**
     * Sets the day directly, with no clamping to the month length and no listener call.
     */
    public void setCurrentDay(int day) {
        nDay = day;
        updateDayDisplay();
    }

    /**
     * Sets the month directly; unlike a picker change, this neither clamps the day nor notifies
     * the listener.
     */
    public  void setCurrentMonth(int month) {
        nMonth = month;
        updateMonthDisplay();
    }

    public void setDayRange(int minDay, int maxDay) {
        if (mDayPicker != null) {
            mDayPicker.setRange(minDay, maxDay);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mDayPicker.setEnabled(enabled);
        mMonthPicker.setEnabled(enabled);
        mYearPicker.setEnabled(enabled);
    }

    public void setMonthRange(int minMonth, int maxMonth) {
        if (mMonthPicker != null) {
            mMonthPicker.setRange(minMonth, maxMonth);
        }
    }

    public void setYearRange(int minYear, int maxYear) {
        if (mYearPicker != null) {
            mYearPicker.setRange(minYear, maxYear);
        }
    }

    /**
     * When the date is unchanged nothing happens, so the listener is not called again for the same
     * date. The order here uses the default locale's month names rather than the Chinese ones used
     * at construction, and the listener's return value is ignored.
     */
    public void updateDate(int year, int monthOfYear, int dayOfMonth) {
        if (nYear == year && nMonth == monthOfYear && nDay == dayOfMonth) {
            return;
        }
        nYear = year;
        nMonth = monthOfYear;
        nDay = dayOfMonth;
        updateSpinners();
        final String[] months = new DateFormatSymbols().getShortMonths();
        reorderPickers(months);
        notifyDateChanged();
    }

    /** adjust the day according to the month and year */
    private void adjustMaxDay() {
        // The day is set to 1 before the year and month so the calendar cannot roll over. For
        // example, with nDay 31 and month 1 (February) in a non-leap year, the maximum is 28 and
        // nDay becomes 28.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, nYear);
        calendar.set(Calendar.MONTH, nMonth);
        int actualMaximum = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (nDay > actualMaximum) {
            nDay = actualMaximum;
        }
    }

    /**
     * With numeric month names the short date format supplies the order, otherwise the medium one.
     * If the format is not a SimpleDateFormat, the characters from getDateFormatOrder are used as
     * the pattern.
     */
    private void reorderPickers(String[] shortMonths) {
        DateFormat format;
        boolean oldFashShortMonth = shortMonths[0].startsWith("1");
        if (oldFashShortMonth) {
            format = android.text.format.DateFormat.getDateFormat(getContext());
        } else {
            format = android.text.format.DateFormat.getMediumDateFormat(getContext());
        }

        String pattern;
        if (format instanceof SimpleDateFormat) {
            pattern = ((SimpleDateFormat) format).toPattern();
        } else {
            pattern = new String(android.text.format.DateFormat.getDateFormatOrder(getContext()));
        }

        LinearLayout parent = (LinearLayout) findViewById(R.id.parent);
        // Clearing first lets repeated calls rearrange the same three pickers instead of adding
        // them twice.
        parent.removeAllViews();
        boolean isQuoted = false;
        boolean monthPicked = false;
        boolean dayPicked = false;
        boolean yearPicked = false;
        for (int i = 0; i < pattern.length(); ++i) {
            char ch = pattern.charAt(i);
            // Text between single quotes is literal, so its letters are skipped; the closing quote
            // falls through but matches no letter.
            if (ch == '\'') {
                isQuoted = !isQuoted;
            }
            if (isQuoted) {
                continue;
            }
            // Only the first occurrence of each letter places a picker, so "yyyy-MM-dd" gives
            // year, month, day and "dd/MM/yyyy" gives day, month, year; 'L' is the standalone
            // month letter.
            if (ch == 'd' && !dayPicked) {
                parent.addView(mDayPicker);
                dayPicked = true;
            } else if ((ch == 'M' || ch == 'L') && !monthPicked) {
                parent.addView(mMonthPicker);
                monthPicked = true;
            } else if (ch == 'y' && !yearPicked) {
                parent.addView(mYearPicker);
                yearPicked = true;
            }
        }

        // Any picker whose letter was not found is appended in month, day, year order, so all
        // three are always shown.
        if (!monthPicked) {
            parent.addView(mMonthPicker);
        }
        if (!dayPicked) {
            parent.addView(mDayPicker);
        }
        if (!yearPicked) {
            parent.addView(mYearPicker);
        }
    }

    /**
     * Returns the value from the picker's own setRange unchanged.
     */
    public int setDayRange(int minDay, int maxDay, int currentDay) {
        return mDayPicker.setRange(minDay, maxDay, currentDay);
    }

    public int setMonthRange(int minMonth, int maxMonth, int currentMonth) {
        return mMonthPicker.setRange(minMonth, maxMonth, currentMonth);
    }

    public void setYearRange(int minYear, int maxYear, int currentYear) {
        mYearPicker.setRange(minYear, maxYear, currentYear);
    }

    public void setDayRange(int minDay, int maxDay, String[] displayedValues) {
        if (mDayPicker != null) {
            mDayPicker.setRange(minDay, maxDay, displayedValues);
        }
    }
    
    public void setMonthRange(int minMonth, int maxMonth, String[] displayedValues) {
        if (mMonthPicker != null) {
            mMonthPicker.setRange(minMonth, maxMonth, displayedValues);
        }
    }

    private void updateDayDisplay() {
        mDayPicker.setCurrent(nDay);
    }

    /**
     * Sets the day range from 1 to the number of days in the month of the current year, month and
     * day, then shows nDay.
     */
    private void updateDaySpinner() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(nYear, nMonth, nDay);
        int maxMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        mDayPicker.setRange(1, maxMonth);
        mDayPicker.setCurrent(nDay);
    }

    private void updateMonthDisplay() {
        mMonthPicker.setCurrent(nMonth);
    }

    /**
     * The day range is rebuilt first so that nDay falls inside it for the new month.
     */
    private void updateSpinners() {
        updateDaySpinner();
        mYearPicker.setCurrent(nYear);
        mMonthPicker.setCurrent(nMonth);
    }

    /**
     * Holds the three date fields in the Parcel after the superclass state.
     */
    private static class SavedState extends BaseSavedState {
        private final int nDay;

        private final int nMonth;

        private final int nYear;

        /**
         * The framework uses CREATOR to rebuild the state from a Parcel, through the private
         * Parcel constructor.
         */
        public static final Parcelable.Creator<CtripDatePicker.SavedState> CREATOR = new Creator<CtripDatePicker.SavedState>() {

            @Override
            public CtripDatePicker.SavedState createFromParcel(Parcel source) {

                return new CtripDatePicker.SavedState(source);
            }

            @Override
            public CtripDatePicker.SavedState[] newArray(int size) {
                return new CtripDatePicker.SavedState[size];
            }

        };

        public int getDay() {
            return nDay;
        }

        public int getMonth() {
            return nMonth;
        }

        public int getYear() {
            return nYear;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order year, month, day must match the reads in SavedState(Parcel), or the values
            // are swapped on restore.
            super.writeToParcel(dest, flags);
            dest.writeInt(nYear);
            dest.writeInt(nMonth);
            dest.writeInt(nDay);
        }

        private SavedState(Parcel in) {
            super(in);
            nYear = in.readInt();
            nMonth = in.readInt();
            nDay = in.readInt();
        }

        private SavedState(Parcelable superState, int year, int month, int day) {
            super(superState);
            nYear = year;
            nMonth = month;
            nDay = day;
        }

    }
}
