/*
 * Builds, caches and serves month grids of day cells, shared through a lazily created singleton.
 * initData turns a calendar into a date string and rebuilds the grids with calAllDates only when
 * that string differs from the cached one. getAllDates then returns the months from a target month
 * onward. resetCalendarModel clears the per-day decorations on the cached cells so they can be
 * reused. Each inner list holds one month laid out as whole weeks of seven cells, with days of the
 * neighbouring months filling the first and last rows. CalendarModel holds the state of one cell.
 */
package com.ctrip.implus.kit.view.widget.calendar;

import android.util.MonthDisplayHelper;

import java.util.ArrayList;
import java.util.Calendar;

public class CalendarSelectViewHelper {

    public static CalendarSelectViewHelper calendarSelectViewHelper;
    private ArrayList<ArrayList<CalendarModel>> arrayList;

    /**
     * Static key of the cached grids; initData rebuilds only when the newly formatted date differs
     * from this value.
     */
    private static String currentDate = "";

    /**
     * Default end offset, used when calAllDates receives an end position of zero or less.
     */
    private final int mMaxMouthNum = 32;

    private CalendarSelectViewHelper() {
    }

    /**
     * A start of zero or more is replaced by -12 and an end of zero or less by 32. The loop stops
     * one short of the end, so the defaults give offsets -12 through 30: 43 months, starting 12
     * months before the current one.
     */
    private ArrayList<ArrayList<CalendarModel>> calAllDates(int startPosition, int endPosition) {

        Calendar initCalendar = DateUtils.getCalendarByDateStr(currentDate);
        ArrayList<ArrayList<CalendarModel>> arrayList = new ArrayList<>();
        if (startPosition >= 0) {
            startPosition = -12;
        }
        if (endPosition <= 0) {
            endPosition = mMaxMouthNum;
        }
        boolean istoday = false;
        for (int i = startPosition; i < endPosition - 1; i++) {
            ArrayList<CalendarModel> week_list = new ArrayList(42);
            Calendar instance = DateUtils.getCalendarByDateStr(currentDate);
            // Only the year and month of the shifted calendar are used, so day-of-month clamping
            // by add does not matter.
            instance.add(Calendar.MONTH, i);

            // The two-argument MonthDisplayHelper starts weeks on Sunday. The extra helpers move
            // to the previous and next month to supply days for the padding cells.
            MonthDisplayHelper helper = new MonthDisplayHelper(instance.get(Calendar.YEAR), instance.get(Calendar.MONTH));
            MonthDisplayHelper last_helper = new MonthDisplayHelper(instance.get(Calendar.YEAR), instance.get(Calendar.MONTH));
            last_helper.previousMonth();
            MonthDisplayHelper next_helper = new MonthDisplayHelper(instance.get(Calendar.YEAR), instance.get(Calendar.MONTH));
            next_helper.nextMonth();

            // Cell count is the rows up to the last day's row, times 7. Example: a 30-day month
            // whose first day falls in column 5 has its last day at index 34, row 4, giving 5 rows
            // and 35 cells.
            for (int j = 0; j < (helper.getRowOf(helper.getNumberOfDaysInMonth()) + 1) * 7; j++) {
                CalendarModel ctripCalendarModel = new CalendarModel();

                int week = j / 7;
                int day = j % 7;
                int day_temp = 0, month_temp = 0, year_temp = 0;
                if (helper.isWithinCurrentMonth(week, day)) {
                    ctripCalendarModel.setWithinCurrentMonth(true);
                    day_temp = helper.getDayAt(week, day);
                    month_temp = helper.getMonth();
                    year_temp = helper.getYear();
                } else {
                    ctripCalendarModel.setWithinCurrentMonth(false);
                    // Leading cells take the day in the same column of the previous month's last
                    // row, which ends just before this month begins. Trailing cells use the next
                    // month's first row.
                    if (j < helper.getOffset()) {
                        day_temp = last_helper.getDayAt(last_helper.getRowOf(last_helper.getNumberOfDaysInMonth()), day);
                        month_temp = last_helper.getMonth();
                        year_temp = last_helper.getYear();
                    } else {
                        day_temp = next_helper.getDayAt(0, day);
                        month_temp = next_helper.getMonth();
                        year_temp = next_helper.getYear();
                    }
                }

                // The cell's date is set to midnight with milliseconds cleared, so cells compare
                // by day alone.
                Calendar calendar = DateUtils.getCalendarByDateStr(currentDate);
                calendar.set(year_temp, month_temp, day_temp, 0, 0, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                ctripCalendarModel.setCalendar(calendar);
                // Only an in-month cell matching currentDate is marked. Because istoday lives
                // outside the month loop, at most one cell in all grids gets the flag; a padding
                // copy of today in a neighbouring grid is never marked.
                if (!istoday && helper.isWithinCurrentMonth(week, day) && year_temp == initCalendar.get(Calendar.YEAR) && month_temp == initCalendar.get(Calendar.MONTH) && day_temp == initCalendar.get(Calendar.DAY_OF_MONTH)) {
                    ctripCalendarModel.setToday(true);
                    istoday = true;
                }
                // Padding cells from other months get an empty colorlessText.
                if (!helper.isWithinCurrentMonth(week, day)) {
                    ctripCalendarModel.setColorlessText("");
                }
                week_list.add(ctripCalendarModel);
            }

            arrayList.add(week_list);
        }
        return arrayList;
    }

    /**
     * Whole-month difference that ignores days. Example: start November of year Y, end February of
     * Y+1 gives 12 + (1 - 10) = 3. If either argument is null, the result is 0.
     */
    private static int getCalenderMonthDuration(Calendar start, Calendar end) {
        if (start == null || end == null)
            return 0;
        return (end.get(Calendar.YEAR) - start.get(Calendar.YEAR)) * 12 + (end.get(Calendar.MONTH) - start.get(Calendar.MONTH));
    }


    public synchronized static CalendarSelectViewHelper getInstance() {
        if (calendarSelectViewHelper == null) {
            calendarSelectViewHelper = new CalendarSelectViewHelper();
        }
        return calendarSelectViewHelper;
    }

    /**
     * Cell 8 is row 1, column 1. It always lies inside the first cached month, so it is used to
     * read that month. The month difference to the target picks the first grid to return; a
     * difference outside 0..size falls back to returning everything. Example: grids starting 12
     * months back and a target in the current month give 12, so the first 12 grids are skipped.
     * The returned list is new, but its grids and cells are the cached ones.
     */
    public ArrayList<ArrayList<CalendarModel>> getAllDates(Calendar targetData) {
        if (targetData == null) {
            targetData = DateUtils.getCalendarByDateStr(currentDate);
        }
        ArrayList<ArrayList<CalendarModel>> result = new ArrayList<>();
        int num = 0;
        Calendar firstData = null;
        if (arrayList != null && arrayList.size() > 0) {
            firstData = arrayList.get(0).get(8).getCalendar();
        }
        int diff = getCalenderMonthDuration(firstData, targetData);
        num = diff >= 0 && diff <= arrayList.size() ? diff : 0;
        result.addAll(arrayList.subList(num, arrayList.size()));
        return result;
    }

    public ArrayList<ArrayList<CalendarModel>> getArrayList() {
        return arrayList;
    }

    /**
     * _before only takes effect when negative, and _after only when positive; otherwise
     * calAllDates substitutes its defaults.
     */
    public void initData(Calendar calendar, int _before, int _after) {

        String today_date;
        today_date = DateUtils.getCalendarStrBySimpleDateFormat(calendar, calendar != null ? calendar.getTimeZone() : null, 6);
        if (!currentDate.equals(today_date)) {
            currentDate = today_date;
            arrayList = calAllDates(_before, _after);
        }
    }

    /**
     * Resets price, label, colours, the enable and disable flags, extraData and the icon type to
     * the same defaults as the field initializers. The date, today, in-month, holiday, dateType
     * and colorlessText values stay, so the grid shape and today mark survive.
     */
    public void resetCalendarModel() {
        if (arrayList == null)
            return;
        for (int i = 0, l = arrayList.size(); i < l; i++) {
            ArrayList<CalendarModel> arrayList2 = arrayList.get(i);
            for (int j = 0, k = arrayList2.size(); j < k; j++) {
                CalendarModel calendarModel = arrayList2.get(j);
                calendarModel.setDateColor(-1);
                calendarModel.setPriceColor(0xFFFF3513);
                calendarModel.setPrice("");
                calendarModel.setLabelColor(0xFF999999);
                calendarModel.setLabel("");
                calendarModel.setDisableFalse();
                calendarModel.setEnableFalse();
                calendarModel.extraData = null;
                calendarModel.setInfoIconType(0);
            }
        }
    }


    /**
     * State for one grid cell: its day, display texts and colours, and flags set during grid
     * building or by callers decorating the grid.
     */
    public static class CalendarModel {
        private Calendar calendar;

        private String price = "";
        private String label = "";

        private int dateColor = -1;
        private int priceColor = 0xFFFF3513;
        private int labelColor = 0xFF999999;
        private int dateType = -1;

        /**
         * The two flags are independent, each set by its own method and cleared by its own method,
         * so a cell can carry both at once.
         */
        private boolean isDisable = false;
        private boolean isEnable = false;
        private boolean isHoliday = false;
        private boolean isToday = false;
        private boolean isWithinCurrentMonth = true;

        private String colorlessText = "";

        private int infoIconType;

        public static final int SHOW_CELL_ICON = 1;

        public Object extraData;

        public Calendar getCalendar() {
            return calendar;
        }

        public void setCalendar(Calendar calendar) {
            this.calendar = calendar;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public int getDateColor() {
            return dateColor;
        }

        public void setDateColor(int dateColor) {
            this.dateColor = dateColor;
        }

        public int getPriceColor() {
            return priceColor;
        }

        public void setPriceColor(int priceColor) {
            this.priceColor = priceColor;
        }

        public int getLabelColor() {
            return labelColor;
        }

        public void setLabelColor(int labelColor) {
            this.labelColor = labelColor;
        }

        public int getDateType() {
            return dateType;
        }

        public void setDateType(int dateType) {
            this.dateType = dateType;
        }

        public boolean isHoliday() {
            return isHoliday;
        }


        public void setHoliday(boolean isHoliday) {
            this.isHoliday = isHoliday;
        }

        public boolean isToday() {
            return isToday;
        }

        public void setToday(boolean isToday) {
            this.isToday = isToday;
        }

        public boolean isDisable() {
            return isDisable;
        }

        public void disable() {
            isDisable = true;
        }

        public void setDisableFalse() {
            isDisable = false;
        }

        public boolean isEnable() {
            return isEnable;
        }

        public void enable() {
            isEnable = true;
        }

        public void setEnableFalse() {
            isEnable = false;
        }

        public boolean isWithinCurrentMonth() {
            return isWithinCurrentMonth;
        }

        public void setWithinCurrentMonth(boolean withinCurrentMonth) {
            isWithinCurrentMonth = withinCurrentMonth;
        }

        public String getColorlessText() {
            return colorlessText;
        }

        public void setColorlessText(String colorlessText) {
            this.colorlessText = colorlessText;
        }

        public int getInfoIconType() {
            return infoIconType;
        }

        public void setInfoIconType(int infoIconType) {
            this.infoIconType = infoIconType;
        }
    }

}
