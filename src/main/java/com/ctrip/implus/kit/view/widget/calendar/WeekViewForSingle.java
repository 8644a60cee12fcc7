/*
 * Draws a day row for single-date selection on top of WeekViewBase. In each column it skips days
 * outside the current month and draws days not strictly between the min and max dates as disabled.
 * It draws flagged-disabled days with normal status, and highlights days found in the selected
 * list with a rounded background and the choose colour. initValue sets the bounds and
 * setSelectedDate the list; drawing reads both on the next redraw.
 */
package com.ctrip.implus.kit.view.widget.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;

import java.util.Calendar;
import java.util.List;

public class WeekViewForSingle extends WeekViewBase {

    /**
     * Exclusive bounds compared as full instants: a day equal to or after mMaxDate, or equal to or
     * before mMinDate, is drawn disabled.
     */
    protected Calendar mMaxDate;
    protected Calendar mMinDate;
    protected List<Calendar> mSelectedDate;

    protected WeekViewForSingle(Context context, CalendarTheme theme, boolean isShowFourLines, boolean isDefaultDisable, CalendarModel calendarModel) {
        super(context, theme, isShowFourLines, isDefaultDisable, calendarModel);
    }

    /**
     * Only the bounds are stored; invalidate redraws the row with them.
     */
    protected void initValue(Calendar minDate, Calendar maxDate, String month) {
        mMinDate = minDate;
        mMaxDate = maxDate;
        invalidate();
    }

    @Override
    protected void drawDays(Canvas canvas) {
        super.drawDays(canvas);
        float floatTitleHeight = mDayNumPaint.getTextSize();
        float floatDaysHeight = mDayTextPaint.getTextSize();
        int defaultTitleHeight;
        int defaultDaysHeight;

        if (mIsShowFourLines) {
            // In four-line mode both baselines sit at the vertical centre of their text box,
            // raised by 2 dp plus the label text height to leave room below.
            defaultTitleHeight = (int) ((mHeight + floatTitleHeight) / 2) - CalendarUtils.getPixelFromDip(2) - (int) Math.ceil(mLabelPaint.getTextSize());
            defaultDaysHeight = (int) ((mHeight + floatDaysHeight) / 2) - CalendarUtils.getPixelFromDip(2) - (int) Math.ceil(mLabelPaint.getTextSize());
        } else {
            // Otherwise the baselines are raised by a fixed 10 px. Both use the title text size,
            // so "today" shares the numbers' baseline: mHeight 150 and text 51 give 100 - 10 = 90.
            defaultTitleHeight = (int) ((mHeight + floatTitleHeight) / 2) - 10;
            defaultDaysHeight = (int) ((mHeight + floatTitleHeight) / 2) - 10;
        }

        //draw the day view
        for (int j = 0; j < 7; j++) {
            if (j >= mDayNumbers.size())
                break;
            if (mDayNumbers.get(j) == null) continue;
            // Centre of column j: (2j + 1)/14 of the width, so j = 2 on a 1080 px row gives 385.
            int dayX = (mWidth * (j * 2 + 1) / 14);
            CalendarSelectViewHelper.CalendarModel calendar = mDayNumbers.get(j);
            if (!calendar.isWithinCurrentMonth()) continue;
            if ((mMaxDate != null && !calendar.getCalendar().before(mMaxDate)) || (mMinDate != null && !calendar.getCalendar().after(mMinDate))) {// 如果是不在选择范围内的，画成不可点击
                drawSingleDay(calendar, j, canvas, dayX, defaultDaysHeight, defaultTitleHeight, STATUS_DISABLE);
            } else {
                boolean isDisable = calendar.isDisable();
                // When set, only the enable flag decides, and the disable flag is ignored.
                if (mIsDefaultDisable) {
                    isDisable = !calendar.isEnable();
                }
                if (isDisable) {
                    drawSingleDay(calendar, j, canvas, dayX, defaultDaysHeight, defaultTitleHeight, STATUS_NORMAL);
                } else {
                    // Matches by year and day of year, so time of day is ignored here, unlike the
                    // Calendar.equals check in getPaintDateColor.
                    if (mSelectedDate != null && mSelectedDate.size() > 0) {
                        boolean isSelected = false;
                        for (Calendar date : mSelectedDate) {
                            if (date.get(Calendar.YEAR) == calendar.getCalendar().get(Calendar.YEAR) && date.get(Calendar.DAY_OF_YEAR) == calendar.getCalendar().get(Calendar.DAY_OF_YEAR)) {
                                isSelected = true;
                                break;
                            }
                        }
                        if (isSelected) {
                            // Fills the whole cell before drawing the text, so the number stays
                            // visible on the highlight.
                            mDayBgRectF.left = itemWidth * j;
                            mDayBgRectF.right = itemWidth * j + itemWidth;
                            mDayBgRectF.bottom = mHeight;
                            mDayBgRectF.top = 0;
                            canvas.drawRoundRect(mDayBgRectF, mDp2, mDp2, mBgPaint);
                            drawSingleDay(calendar, j, canvas, dayX, defaultDaysHeight, defaultTitleHeight, STATUS_CHOOSE);
                        } else {
                            drawSingleDay(calendar, j, canvas, dayX, defaultDaysHeight, defaultTitleHeight, STATUS_NORMAL);
                        }
                    } else {
                        drawSingleDay(calendar, j, canvas, dayX, defaultDaysHeight, defaultTitleHeight, STATUS_NORMAL);
                    }
                }
            }
        }
    }

    @Override
    protected int getPaintDateColor(CalendarSelectViewHelper.CalendarModel calendarModel, int pos, int status) {
        // Any status but disabled gets the choose colour when the list holds an equal Calendar,
        // including a flagged-disabled day drawn with normal status.
        if (null != mSelectedDate && mSelectedDate.contains(calendarModel.getCalendar()) && STATUS_DISABLE != status) {
            return mCalendarTheme.getChooseTextColor();
        } else {
            return super.getPaintDateColor(calendarModel, pos, status);
        }
    }

    /**
     * Keeps the given list itself and does not invalidate, so the caller must trigger a redraw.
     */
    protected void setSelectedDate(List<Calendar> selectedDays) {
        mSelectedDate = selectedDays;
    }
}
