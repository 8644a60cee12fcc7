/*
 * A read-only view of a calendar builder's settings. The builder collects values through chained
 * setters, and create wraps that same builder object. Every getter reads straight from the
 * builder, so setter calls made on it after create still show through the model. The whole builder
 * is serialized with the model when the model travels in an intent.
 */
package com.ctrip.implus.kit.view.widget.calendar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * What a calendar screen shows: the selectable range, the months listed, the dates already
 * picked ("yyyy-MM-dd") and the display switches. Built by CalendarSelectExchangeModelBuilder and
 * handed to CalendarSelectActivity in its extras.
 */
public class CalendarModel implements Serializable {

    /** Receives the picked dates instead of the result intent. */
    public interface OnCalendarSelectCallBackListener extends Serializable {
        /**
         * Extending Serializable lets an implementation travel inside the model. The dates arrive
         * as Calendar objects rather than strings.
         */
        void onCalendarCallBack(List<Calendar> dates);
    }

    private final CalendarSelectExchangeModelBuilder builder;

    /**
     * The constructor is private, so models are made only through the builder's create.
     */
    private CalendarModel(CalendarSelectExchangeModelBuilder builder) {
        this.builder = builder;
    }

    public Class getCalendarFragment() {
        return builder.calendarFragment;
    }

    public Calendar getmMinDate() {
        return builder.mMinDate;
    }

    public Calendar getmMaxDate() {
        return builder.mMaxDate;
    }

    /**
     * Returns the same field as getmMinDate: the selectable range and the shown range are one pair
     * of values.
     */
    public Calendar getMinSelectableDate() {
        return builder.mMinDate;
    }

    /**
     * Returns the same field as getmMaxDate.
     */
    public Calendar getMaxSelectableDate() {
        return builder.mMaxDate;
    }

    public Calendar getCurrentDate() {
        return builder.currentDate;
    }

    public Calendar getmSelectedDate() {
        return builder.mSelectedDate;
    }

    /**
     * The number of months listed; 12 unless set.
     */
    public int getnTotalMonth() {
        return builder.nTotalMonth;
    }

    /**
     * Returns the builder's own list rather than a copy, so changing it changes the model.
     */
    public List<String> getSelectedDate() {
        return builder.selectedDate;
    }

    public boolean getShowVacationIcon() {
        return builder.showVacationIcon;
    }

    public boolean getShowHolidayBar() {
        return builder.showHolidayBar;
    }

    public boolean getShowToday() {
        return builder.showToday;
    }

    public CalendarTheme getCalendarTheme() {
        return builder.calendarTheme;
    }

    public int getTitleBarColor() {
        return builder.titleBarColor;
    }

    public boolean getIsShowFourLines() {
        return builder.isFourLines;
    }

    public boolean getIsMultiSelect() {
        return builder.isMultiSelect;
    }

    public boolean getIsDefaultDisable() {
        return builder.isDefaultDisable;
    }

    public boolean isUnScrollToDayAfterReload() {
        return builder.unScrollToDayAfterReload;
    }

    public boolean isOpenViewCalendar() {
        return builder.isOpenViewCalendar;
    }

    public String getmDepartText() {
        return builder.mDepartText;
    }

    public String getmTitleText() {
        return builder.mTitleText;
    }

    public String getSubTitleText() {
        return builder.subTitleText;
    }

    /**
     * Must be Serializable because it is serialized along with the model it backs. So must every
     * field it holds, such as the theme and the fragment class.
     */
    public static class CalendarSelectExchangeModelBuilder implements Serializable {
        /**
         * Defaults to single-date selection through CalendarViewForSingle; setCalendarFragment
         * swaps in another view class.
         */
        private Class calendarFragment = CalendarViewForSingle.class;
        private Calendar mMinDate;
        private Calendar mMaxDate;
        private Calendar currentDate;
        private Calendar mSelectedDate;
        private int nTotalMonth = 12;
        /**
         * Starts empty rather than null, and setSelectedDate keeps it non-null.
         */
        private List<String> selectedDate = new ArrayList<>();
        /**
         * Vacation icons are on by default, while every other boolean switch starts false.
         */
        private boolean showVacationIcon = true;
        private boolean showHolidayBar;
        private boolean showToday;
        /**
         * Each builder gets its own fresh default CalendarTheme.
         */
        private CalendarTheme calendarTheme = new CalendarTheme();
        private int titleBarColor;
        private boolean isFourLines;
        private boolean isMultiSelect;
        private boolean isDefaultDisable;
        private boolean unScrollToDayAfterReload;
        private boolean isOpenViewCalendar;
        /**
         * The depart text defaults to empty, while the title and subtitle texts stay null.
         */
        private String mDepartText = "";
        private String mTitleText;
        private String subTitleText;

        public CalendarSelectExchangeModelBuilder setTitleBarColor(int titleBarColor) {
            this.titleBarColor = titleBarColor;
            return this;
        }

        public CalendarSelectExchangeModelBuilder setmMinDate(Calendar minDate) {
            this.mMinDate = minDate;
            return this;
        }

        public CalendarSelectExchangeModelBuilder setmMaxDate(Calendar maxDate) {
            this.mMaxDate = maxDate;
            return this;
        }

        public CalendarSelectExchangeModelBuilder setnTotalMonth(int totalMonth) {
            this.nTotalMonth = totalMonth;
            return this;
        }

        public CalendarSelectExchangeModelBuilder setSelectedDate(List<String> selectedDate) {
            // Copies the given list, so later changes by the caller do not reach the model. Null
            // becomes an empty list.
            this.selectedDate = selectedDate == null ? new ArrayList<>() : new ArrayList<>(selectedDate);
            return this;
        }

        public CalendarSelectExchangeModelBuilder setCalendarFragment(Class calendarFragment) {
            this.calendarFragment = calendarFragment;
            return this;
        }

        public CalendarSelectExchangeModelBuilder setIsOpenViewCalendar(boolean openViewCalendar) {
            this.isOpenViewCalendar = openViewCalendar;
            return this;
        }

        public CalendarSelectExchangeModelBuilder setIsFourLines(boolean fourLines) {
            this.isFourLines = fourLines;
            return this;
        }

        public CalendarSelectExchangeModelBuilder setIsMultiSelect(boolean multiSelect) {
            this.isMultiSelect = multiSelect;
            return this;
        }

        public CalendarSelectExchangeModelBuilder setShowToday(boolean showToday) {
            this.showToday = showToday;
            return this;
        }

        /**
         * Each call makes a new model over this same builder, so every model made from one builder
         * shares all its values.
         */
        public CalendarModel create() {
            return new CalendarModel(this);
        }
    }
}
