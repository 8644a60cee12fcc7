/*
 * Three wheels whose rows are only the allowed values: years run from the min year to the max
 * year. Months and days are cut at either end when the shown date falls in the min or max year or
 * month. setDate is the single place that clamps the date and refills all three wheels, and the
 * wheels stay empty until init, setMinDate or setMaxDate first calls it. A wheel selection turns
 * the three row indexes back into a date, passes it through setDate as well, then tells the
 * listener.
 */
package ctrip.android.basebusiness.ui.wheeldatepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import ctrip.android.basebusiness.ui.wheel.WheelPickerItem;
import ctrip.android.basebusiness.ui.wheel.WheelPickerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Year, month and day wheels kept within a min and max date. Months are zero-based as in Calendar.
 */
public class CtripWheelDatePicker extends LinearLayout {

    public interface OnDateChangedListener {
        void onDateChanged(CtripWheelDatePicker picker, int year, int monthOfYear, int dayOfMonth);
    }

    private final WheelPickerView yearWheel, monthWheel, dayWheel;
    private final Calendar minDate = Calendar.getInstance(), maxDate = Calendar.getInstance();
    /**
     * The shown date, held at midnight once setDate has cleared it; before the first setDate it
     * holds the construction time.
     */
    private final Calendar current = Calendar.getInstance();
    private OnDateChangedListener listener;

    public CtripWheelDatePicker(Context context) {
        this(context, null);
    }

    public CtripWheelDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        minDate.set(1900, 0, 1);
        maxDate.set(2100, 11, 31);
        yearWheel = addWheel(context);
        monthWheel = addWheel(context);
        dayWheel = addWheel(context);
        WheelPickerView.OnItemSelectedListener onSelected = new WheelPickerView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPickerView wheel, int index) {
                // Row indexes are offsets from the first value each wheel was filled with. They
                // are therefore read against the ranges built for the date shown before this
                // selection, which is why getYear and current are used here.
                int year = minDate.get(Calendar.YEAR) + yearWheel.getCurrentItem();
                int month = monthWheel.getCurrentItem() + (getYear() == minDate.get(Calendar.YEAR) ? minDate.get(Calendar.MONTH) : 0);
                Calendar probe = Calendar.getInstance();
                probe.clear();
                probe.set(year, month, 1);
                int firstDay = sameMonth(current, minDate) ? minDate.get(Calendar.DAY_OF_MONTH) : 1;
                // Caps the day at the length of the newly chosen month: day 31, after moving to a
                // 30-day month, becomes 30.
                int day = Math.min(dayWheel.getCurrentItem() + firstDay, probe.getActualMaximum(Calendar.DAY_OF_MONTH));
                setDate(year, month, day);
                if (listener != null) {
                    listener.onDateChanged(CtripWheelDatePicker.this, getYear(), getMonth(), getDayOfMonth());
                }
            }
        };
        yearWheel.setOnItemSelectedListener(onSelected);
        monthWheel.setOnItemSelectedListener(onSelected);
        dayWheel.setOnItemSelectedListener(onSelected);
    }

    private WheelPickerView addWheel(Context context) {
        WheelPickerView wheel = new WheelPickerView(context);
        wheel.setWrapSelectorWheel(false);
        addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    /**
     * Changing a bound reapplies it to the shown date at once, which may move the date and refills
     * the wheels; the listener is not told.
     */
    public void setMinDate(long millis) {
        minDate.setTimeInMillis(millis);
        setDate(getYear(), getMonth(), getDayOfMonth());
    }

    public void setMaxDate(long millis) {
        maxDate.setTimeInMillis(millis);
        setDate(getYear(), getMonth(), getDayOfMonth());
    }

    /**
     * Shows the date (moved into the min..max range) without telling the listener.
     */
    public void init(int year, int monthOfYear, int dayOfMonth, OnDateChangedListener onDateChangedListener) {
        listener = onDateChangedListener;
        setDate(year, monthOfYear, dayOfMonth);
    }

    public int getYear() {
        return current.get(Calendar.YEAR);
    }

    public int getMonth() {
        return current.get(Calendar.MONTH);
    }

    public int getDayOfMonth() {
        return current.get(Calendar.DAY_OF_MONTH);
    }

    private void setDate(int year, int month, int day) {
        current.clear();
        current.set(year, month, 1);
        // The day is capped before any range check: year 2024, month 1, day 31 gives day 29.
        current.set(Calendar.DAY_OF_MONTH, Math.min(day, current.getActualMaximum(Calendar.DAY_OF_MONTH)));
        if (current.before(minDate)) {
            current.set(minDate.get(Calendar.YEAR), minDate.get(Calendar.MONTH), minDate.get(Calendar.DAY_OF_MONTH));
        } else if (current.after(maxDate)) {
            current.set(maxDate.get(Calendar.YEAR), maxDate.get(Calendar.MONTH), maxDate.get(Calendar.DAY_OF_MONTH));
        }
        int minYear = minDate.get(Calendar.YEAR);
        fill(yearWheel, minYear, maxDate.get(Calendar.YEAR), getYear(), "年", 0);
        // Only the min year starts after month 0, and only the max year ends before month 11.
        // Example: a min in month 4 of 2023, with the shown year also 2023, gives months 4 to 11,
        // displayed as 5 to 12.
        int firstMonth = getYear() == minYear ? minDate.get(Calendar.MONTH) : 0;
        int lastMonth = getYear() == maxDate.get(Calendar.YEAR) ? maxDate.get(Calendar.MONTH) : 11;
        fill(monthWheel, firstMonth, lastMonth, getMonth(), "月", 1);
        // Days start at the min day only in the min month and end at the max day only in the max
        // month; otherwise they run from 1 to the month's length.
        int firstDay = sameMonth(current, minDate) ? minDate.get(Calendar.DAY_OF_MONTH) : 1;
        int lastDay = sameMonth(current, maxDate) ? maxDate.get(Calendar.DAY_OF_MONTH) : current.getActualMaximum(Calendar.DAY_OF_MONTH);
        fill(dayWheel, firstDay, lastDay, getDayOfMonth(), "日", 0);
    }

    private static boolean sameMonth(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.MONTH) == b.get(Calendar.MONTH);
    }

    /**
     * Builds rows from..to, each labelled with value plus shown and then the unit suffix, and
     * selects index selected minus from. Example: months starting at 4 with month 6 selected give
     * index 2, labelled 7 with the unit.
     */
    private static void fill(WheelPickerView wheel, int from, int to, int selected, String unit, int shown) {
        List<WheelPickerItem> items = new ArrayList<>();
        for (int v = from; v <= to; v++) {
            WheelPickerItem item = new WheelPickerItem();
            item.value = String.valueOf(v);
            item.label = (v + shown) + unit;
            items.add(item);
        }
        wheel.refreshByNewDisplayedValues(items);
        wheel.setCurrentItem(selected - from);
    }
}
