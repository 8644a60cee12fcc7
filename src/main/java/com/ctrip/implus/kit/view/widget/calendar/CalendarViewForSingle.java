/*
 * Single-date version of CalendarViewBase. prepareData reads the range, selected date, month count
 * and texts from the CalendarModel, using the field first and the arguments second, and normalizes
 * the selected date to midnight. getCtripWeekView creates WeekViewForSingle rows, and setValue
 * passes them the min and max dates and the text. initView scrolls to the current day.
 */
package com.ctrip.implus.kit.view.widget.calendar;

import android.os.Bundle;

import java.util.Calendar;

public class CalendarViewForSingle extends CalendarViewBase {

    protected Calendar mSelectedDate = null;
    private String mText = "";
    protected String mTitleStr;
    protected String mSubTitleStr;

    @Override
    protected WeekViewBase getCtripWeekView() {
        // Returns null while the fragment is not attached to an activity.
        if (getActivity() != null) {
            return new WeekViewForSingle(getActivity(), mCalendarTheme, mIsShowFourLines, mIsDefaultDisable, mCalendarModel);
        }
        return null;
    }

    @Override
    protected void initView() {
        scrollToDayInternal(DateUtils.getCurrentCalendar());
    }

    @Override
    protected void prepareData() {
        super.prepareData();
        Calendar minDate = null;
        Calendar maxDate = null;
        Calendar selectedDate = null;
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Prefers the mCalendarModel field and falls back to the serialized model in the
            // arguments.
            CalendarModel calendarModel = mCalendarModel != null ? mCalendarModel : (CalendarModel) getArguments().getSerializable(CalendarSelectActivity.KEY_CALENDAR_MODEL);
            if (calendarModel != null) {
                nTotalMonth = calendarModel.getnTotalMonth();
                selectedDate = calendarModel.getmSelectedDate();
                maxDate = calendarModel.getMaxSelectableDate();
                minDate = calendarModel.getMinSelectableDate();
                mText = calendarModel.getmDepartText();
                this.mTitleStr = calendarModel.getmTitleText();
                this.mSubTitleStr = calendarModel.getSubTitleText();
            }
        }

        if (selectedDate != null) {
            // Copies the date into a new calendar at midnight with milliseconds cleared, so later
            // day comparisons ignore the time and the model's calendar is not changed.
            mSelectedDate = DateUtils.getCurrentCalendar();
            mSelectedDate.set(selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH), selectedDate.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
            mSelectedDate.set(Calendar.MILLISECOND, 0);
        }

        // The min and max dates replace those set by the base class only when the model supplies
        // them.
        if (minDate != null) {
            this.mMinDate = minDate;
        }
        if (maxDate != null) {
            this.mMaxDate = maxDate;
        }
    }

    @Override
    protected void setValue(WeekViewBase baseView) {
        // With no selection, mSelectedDate becomes the first day of 1970 (keeping the current time
        // of day), so it is never null afterward.
        if (null == mSelectedDate) {
            mSelectedDate = DateUtils.getCurrentCalendar();
            mSelectedDate.set(1970, 0, 1);
        }
        ((WeekViewForSingle) baseView).initValue(mMinDate, mMaxDate, mText);
    }

}
