/*
 * Shows wheel pickers for a calendar date, a time of day, or a day list with weekday plus hour and
 * minute, all computed in the Asia/Shanghai zone. Callers set the type, bounds, current date and
 * display options through chained setters, then call show(). show() fills in default bounds and
 * inflates the layout for the type; after that each setter rebuilds the wheels in place. Wheel
 * listeners read the wheels back through getSelectDate, push a choice that reaches a bound back
 * onto minDate or maxDate in adjustDatePickerTime, and post the result to an OnDateChangeListener.
 * A date-only picker can add one extra year item standing for 9999-09-09, and while it is selected
 * the month and day wheels show blank items.
 */
package ctrip.android.basebusiness.ui.picker;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import ctrip.android.basebusiness.ui.wheel.WheelAdapter;
import ctrip.android.basebusiness.ui.wheel.WheelPickerView;
import ctrip.android.basebusinessui.R;
import ctrip.foundation.util.DeviceUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class DateTimePickerV2 extends LinearLayout {
    /**
     * Every Calendar and formatter in this class uses this zone, so wheel labels and the
     * millisecond values exchanged with callers are Shanghai wall-clock time whatever the device
     * zone is.
     */
    private static final String TIMEZONE_CN = "Asia/Shanghai";
    /**
     * Label of the extra year item, matched with equals against the year wheel's items; when it is
     * selected, getSelectDateCalendar returns getMaxYearCalendar and getSelectedData ends in
     * "9999-9-9".
     */
    private static final String MaxYearText = "长期有效";
    /**
     * Number of blank items put in the month and day wheels while the max-year item is selected.
     */
    private static final int DefaultWheelSize = 5;
    /**
     * Read by setupViews to choose the layout and wheels; setType after show() inflates the new
     * layout.
     */
    private Type type = Type.DATE_TIME;
    /** 最小日期 */
    private long minDate = -1;
    /** 最大日期 */
    private long maxDate = -1;
    /** 当前选中日期 */
    private long currentDate = -1;
    /**
     * Step between minute items: getMinutes builds 0, step, 2*step... up to 59, and a selected
     * index i is read back as i * step minutes. Wherever the wheels are built, a value <= 0 is
     * first reset to 10.
     */
    private int minuteInterval = 10;
    private boolean displayChineseUnit = true;
    /**
     * Passed to setWrapSelectorWheel for the year wheel; month and day wrapping is set separately
     * by the wheel listeners.
     */
    private boolean displayWrap = false;
    /** 日期时间显示年份：为true且最小、最大日期跨年时，非起始年份的日期显示年份 */
    private boolean data_time_showYearText = false;
    /**
     * setCurrentDate also turns this on when it is given an instant on the max-year day.
     */
    private boolean data_showMaxYearText = false;//日期选择，最大日期显示（长期有效）
    /**
     * True while the max-year item is selected, whether set at setup or by scrolling. On the next
     * real year the year listener sees it, restores the saved month and day texts, rebuilds both
     * wheels, then clears it.
     */
    private boolean maxYearChanged = false;
    /**
     * Month and day item texts saved just before the wheels are blanked for the max-year item.
     * They stay "" if setup started on the max-year item, and the year listener then falls back to
     * the first month and first day.
     */
    private String maxYearChangedBeforeMonth = "";
    private String maxYearChangedBeforeDay = "";
    /**
     * These unit texts are static, so every picker instance shares them. They are "" until
     * setDisplayChineseUnit(true) sets them. They are appended to each year, month and day item
     * and stripped with replace before parseInt, e.g. "2024年" -> 2024.
     */
    private static String monthText = "";
    private static String dayText = "";
    private static String yearText = "";
    /**
     * False until show(). Before that, setters only store values; afterwards each setter rebuilds
     * the wheels at once.
     */
    private boolean hasShowed;


    /**
     * Receives the epoch millis from getSelectDate. The call is posted to the view's queue after a
     * wheel changes.
     */
    public interface OnDateChangeListener {
        public void onDateChange(long date);
    }

    /**
     * Chooses the layout: DATE uses year, month and day wheels; TIME uses hour and minute;
     * DATE_TIME uses one wheel of day-with-weekday labels plus hour and minute.
     */
    public enum Type {
        /** 日期 */
        DATE,
        /** 时间 */
        TIME,
        /** 日期时间*/
        DATE_TIME
    }

    /**
     * Only the wheels found in the inflated layout are assigned here. A wheel that stays null is
     * skipped when the selection is read or clamped.
     */
    private WheelPickerView yearWheel;
    private WheelPickerView monthWheel;
    private WheelPickerView dayWheel;
    private WheelPickerView dateWeekWheel;
    private WheelPickerView hourWheel;
    private WheelPickerView minuteWheel;
    private OnDateChangeListener onDateChangeListener;

    public DateTimePickerV2(Context context) {
        this(context, null);
    }

    /**
     * No wheels exist until show() inflates a layout, so a picker built here shows nothing until
     * then.
     */
    public DateTimePickerV2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Tells whether setters rebuild the wheels immediately.
     */
    public boolean isHasShowed() {
        return hasShowed;
    }

    public DateTimePickerV2 setOnDateChangeListener(OnDateChangeListener onDateChangeListener) {
        this.onDateChangeListener = onDateChangeListener;
        return this;
    }

    /**
     * After show(), this passes true to setupViews because each type has its own layout to
     * inflate; the other setters pass false, which only refills the existing wheels.
     */
    public DateTimePickerV2 setType(Type type) {
        this.type = type;
        if (hasShowed) {
            setupViews(true);
        }
        return this;
    }

    /**
     * currentDate is not clamped here. Clamping happens only inside setCurrentDate against bounds
     * already stored, so set the bounds before the current date.
     */
    public DateTimePickerV2 setMinDate(long minDate) {
        this.minDate = minDate;
        if (hasShowed) {
            setupViews(false);
        }
        return this;
    }

    public DateTimePickerV2 setMaxDate(long maxDate) {
        this.maxDate = maxDate;
        if (hasShowed) {
            setupViews(false);
        }
        return this;
    }

    /**
     * Stores the date clamped to any bound already set (bounds still -1 are ignored). Example:
     * with minDate at 2020-01-01, passing 2019-12-31 stores minDate. An instant on 9999-09-09
     * skips clamping and turns on the max-year item.
     */
    public DateTimePickerV2 setCurrentDate(long currentDate) {
        //设置最大日期的时候需要支持设置视图也是最大日期
        if (isMaxYearCalendar(currentDate)) {
            this.data_showMaxYearText = true;
            this.currentDate = currentDate;
        } else if (minDate != -1 && currentDate < minDate) {
            this.currentDate = minDate;
        } else if (maxDate != -1 && currentDate > maxDate) {
            this.currentDate = maxDate;
        } else {
            this.currentDate = currentDate;
        }
        if (hasShowed) {
            setupViews(false);
        }
        return this;
    }

    /**
     * Millisecond form of getSelectDateCalendar, also the value handed to OnDateChangeListener.
     */
    public long getSelectDate() {
        return getSelectDateCalendar().getTimeInMillis();
    }

    /**
     * Starts from currentDate so that any field no wheel covers keeps its value from currentDate,
     * e.g. the whole date in TIME mode. It then overwrites the fields in this order: the day-wheel
     * tag, the year, month and day wheels, then the hour and minute wheels.
     */
    public Calendar getSelectDateCalendar() {
        Calendar selectCalendar = getCNCalendarInstance();
        try {
            selectCalendar.setTimeInMillis(currentDate);
            // The tag is the Calendar of the chosen day: setupDateTimeViews sets it to
            // currentDate, its listener replaces it on each scroll, and adjustDatePickerTime sets
            // it to the clamped bound.
            if (dateWeekWheel != null) {
                Calendar calendar = (Calendar) dateWeekWheel.getTag();
                selectCalendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
                selectCalendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
                selectCalendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH));
            }
            if (yearWheel != null) {
                // Returning here skips the month and day wheels, which hold only blank items while
                // this label is selected.
                String item = (String) yearWheel.getAdapter().getItem(yearWheel.getCurrentItem());
                if (MaxYearText.equals(item)) {
                    return getMaxYearCalendar();//如果是最大年份，返回9999年9月9日 00:00
                }
                // The unit text is stripped before parsing, e.g. "2023年" -> 2023.
                int year = Integer.parseInt(((String) yearWheel.getAdapter().getItem(yearWheel.getCurrentItem()))
                        .replace(yearText, ""));
                selectCalendar.set(Calendar.YEAR, year);
            }
            if (monthWheel != null) {
                // Month items are 1-based text and Calendar months are 0-based, so "3月" becomes 2
                // (March).
                int month = Integer.parseInt(((String) monthWheel.getAdapter().getItem(monthWheel.getCurrentItem()))
                        .replace(monthText, "")) - 1;
                selectCalendar.set(Calendar.MONTH, month);
            }
            if (dayWheel != null) {
                int day = Integer.parseInt(((String) dayWheel.getAdapter().getItem(dayWheel.getCurrentItem())).replace(
                    dayText, ""));
                selectCalendar.set(Calendar.DAY_OF_MONTH, day);
            }
            if (hourWheel != null && minuteWheel != null) {
                //当hourWheel.getCurrentItem() + 1=24时，日历小时赋值为0.
                int hour = (hourWheel.getCurrentItem() + 1) == 24 ? 0 : hourWheel.getCurrentItem() + 1;
                // Item index i is hour i+1, and the last item (index 23, labelled "00") is hour 0;
                // e.g. index 4 gives 5 o'clock.
                selectCalendar.set(Calendar.HOUR_OF_DAY, hour);
                // The minute is index times interval, e.g. index 3 with interval 10 gives 30.
                selectCalendar.set(Calendar.MINUTE, minuteWheel.getCurrentItem() * minuteInterval);
            } else {
                // A date-only picker returns midnight of the chosen day. In the other branch the
                // seconds and milliseconds stay as taken from currentDate.
                selectCalendar.set(Calendar.HOUR_OF_DAY, 0);
                selectCalendar.set(Calendar.MINUTE, 0);
                selectCalendar.set(Calendar.MILLISECOND, 0);
            }
        } catch (Exception e) {
            // A parse or cast failure is only printed, and the calendar is returned with whatever
            // fields were set before the failure.
            e.printStackTrace();
        }

        return selectCalendar;
    }

    /**
     * Joins the raw item texts of the wheels that exist with "-", unit texts included. Example:
     * DATE with units gives "2024年-3月-5日"; DATE_TIME gives e.g. "3月5日 周二-9-30". The max-year item
     * returns early with "9999-9-9".
     */
    public String getSelectedData() {
        StringBuilder timeBuilder = new StringBuilder();
        if (dateWeekWheel != null) {
            timeBuilder.append((String) dateWeekWheel.getAdapter().getItem(dateWeekWheel.getCurrentItem()) + "-");
        }
        if (yearWheel != null) {
            String yearStr = (String) yearWheel.getAdapter().getItem(yearWheel.getCurrentItem());
            if (MaxYearText.equals(yearStr)) {
                return timeBuilder.append("9999-9-9").toString();//【长期有效】固定返回9999-9-9
            }
            timeBuilder.append(yearStr + "-");
        }
        if (monthWheel != null) {
            timeBuilder.append((String) monthWheel.getAdapter().getItem(monthWheel.getCurrentItem()) + "-");
        }
        if (dayWheel != null) {
            timeBuilder.append((String) dayWheel.getAdapter().getItem(dayWheel.getCurrentItem()) + "-");
        }
        if (hourWheel != null && minuteWheel != null) {
            timeBuilder.append((String) hourWheel.getAdapter().getItem(hourWheel.getCurrentItem()) + "-" +
                    (String) minuteWheel.getAdapter().getItem(minuteWheel.getCurrentItem()));
        }
        String selectedT = timeBuilder.toString();
        // Only one trailing dash is removed; one is left when the time wheels are absent, e.g.
        // "2024-3-5-" -> "2024-3-5".
        if (!TextUtils.isEmpty(selectedT) && selectedT.endsWith("-")) {
            selectedT = selectedT.substring(0, selectedT.length() - 1);
        }
        return selectedT;
    }

    /**
     * On the next build the minute wheel selects floor(minute / interval), e.g. minute 37 with
     * interval 15 selects "30".
     */
    public DateTimePickerV2 setMinuteInterval(int minuteInterval) {
        this.minuteInterval = minuteInterval;
        if (hasShowed) {
            setupViews(false);
        }
        return this;
    }

    /**
     * Writes the shared static unit texts and does not rebuild the wheels. The labels already on
     * the wheels and the replace calls used for parsing must agree, so the new texts only line up
     * after the next setupViews.
     */
    public void setDisplayChineseUnit(boolean displayChineseUnit) {
        if (displayChineseUnit) {
            this.yearText = "年";
            this.monthText = "月";
            this.dayText = "日";
        } else {
            this.yearText = "";
            this.monthText = "";
            this.dayText = "";
        }
    }

    public DateTimePickerV2 setDisplayWrap(boolean displayWrap) {
        this.displayWrap = displayWrap;
        if (hasShowed) {
            setupViews(false);
        }
        return this;
    }

    /**
     * Affects only the DATE_TIME day labels, which gain a year prefix as described in
     * setupDateTimeViews.
     */
    public DateTimePickerV2 setData_time_showYearText(boolean data_time_showYearText) {
        this.data_time_showYearText = data_time_showYearText;
        if (hasShowed) {
            setupViews(false);
        }
        return this;
    }

    /**
     * Affects only the DATE year wheel, which gains the max-year item at the end of its list.
     */
    public DateTimePickerV2 setData_showMaxYearText(boolean data_showMaxYearText) {
        this.data_showMaxYearText = data_showMaxYearText;
        if (hasShowed) {
            setupViews(false);
        }
        return this;
    }

    public boolean isData_time_showYearText() {
        return data_time_showYearText;
    }

    public boolean isData_showMaxYearText() {
        return data_showMaxYearText;
    }

    /**
     * Each call inflates the layout again and rebuilds every wheel; setters start rebuilding in
     * place only after the first call.
     */
    public void show() {
        init(type);
        hasShowed = true;
    }

    private void init(Type type) {
        // configDefault must run before setupViews, because the wheels are built from minDate,
        // maxDate and currentDate and a -1 there would be read as an instant in 1969.
        this.type = type;
        configDefault();
        setupViews(true);
    }

    private void configDateTimeView(View view) {
        // Each lookup expects the id in the inflated layout; setupDateTimeViews then fills these
        // wheels.
        dateWeekWheel = (WheelPickerView) view.findViewById(R.id.date_week);
        hourWheel = (WheelPickerView) view.findViewById(R.id.hour);
        minuteWheel = (WheelPickerView) view.findViewById(R.id.minute);
        setupDateTimeViews();
    }

    private void configDateView(View view) {

        int screenWidth = DeviceUtil.getScreenWidth();
        // The divider margin is 1.6% of the screen width, truncated, e.g. 1080 px -> 17 px.
        int margin = (int) (screenWidth * 0.016);

        yearWheel = (WheelPickerView) view.findViewById(R.id.year);
        yearWheel.setDividerMarginLeft(margin);
        yearWheel.setDividerMarginRight(margin);

        monthWheel = (WheelPickerView) view.findViewById(R.id.month);
        monthWheel.setDividerMarginLeft(margin);
        monthWheel.setDividerMarginRight(margin);

        dayWheel = (WheelPickerView) view.findViewById(R.id.day);
        dayWheel.setDividerMarginLeft(margin);
        dayWheel.setDividerMarginRight(margin);
        setupDateViews();
    }

    private void configTimeView(View view) {
        hourWheel = (WheelPickerView) view.findViewById(R.id.hour);
        minuteWheel = (WheelPickerView) view.findViewById(R.id.minute);
        setupTimeViews();
    }

    /**
     * true removes the old children and inflates the layout for type into this view (root is this,
     * so it is attached); false keeps the current wheels and only refills their adapters and
     * selections.
     */
    private void setupViews(boolean initConfig) {
        if (initConfig) {
            removeAllViews();
        }

        switch (type) {
        case DATE_TIME:
            if (initConfig) {
                configDateTimeView(inflate(getContext(), R.layout.common_date_time_pickerv2_date_time,
                    this));
            } else {
                setupDateTimeViews();
            }
            break;
        case DATE:
            if (initConfig) {
                configDateView(inflate(getContext(), R.layout.common_date_time_pickerv2_date,
                    this));
            } else {
                setupDateViews();
            }
            break;
        case TIME:
            if (initConfig) {
                configTimeView(inflate(getContext(), R.layout.common_date_time_pickerv2_time,
                    this));
            } else {
                setupTimeViews();
            }
            break;
        }
    }

    /**
     * Only values still at -1 are replaced. The default minimum is the present moment moved into
     * year 1900, keeping today's month, day and time. The default maximum and current date are
     * both now.
     */
    private void configDefault() {
        if (minDate == -1) {
            Calendar min = getCNCalendarInstance();
            min.set(Calendar.YEAR, 1900);
            minDate = min.getTimeInMillis();//默认从1900年开始
        }
        if (maxDate == -1) {
            Calendar max = getCNCalendarInstance();
            maxDate = max.getTimeInMillis();//默认到今天为止
        }
        if (currentDate == -1) {
            currentDate = System.currentTimeMillis();//默认选中今天
        }
    }

    /**
     * Builds the year list from the bound years (plus the max-year item), the month and day lists
     * from the bounds, trims them when currentDate sits exactly on a bound, selects currentDate,
     * and installs listeners. The year and month listeners rebuild the dependent wheels; every
     * listener clamps through adjustDatePickerTime and notifies.
     */
    private void setupDateViews() {
        //最大年，最小年，最小月，最小日
        //控件初始化，初始时间
        //年控件，监听，若滚到了最极端的一年，月控件初始化，重置为最大月份、按最小月份初始化重置天数
        //重置正确的月份，正确的天数
        //若月控件变化，若是最小月，最大月，重置天数的初始化方式、重置天数控件
        //分别监听月、天，若是最小月，最大月，adjustDateTime
        Calendar maxCalendar = getCNCalendarInstance();
        maxCalendar.setTimeInMillis(maxDate);
        Calendar minCalendar = getCNCalendarInstance();
        minCalendar.setTimeInMillis(minDate);
        Calendar currentDateCalendar = getCNCalendarInstance();
        currentDateCalendar.setTimeInMillis(currentDate);

        int maxYear = maxCalendar.get(Calendar.YEAR);
        int minYear = minCalendar.get(Calendar.YEAR);
        // The 1-based month and the day of currentDate, used to find the trim points below and to
        // select items.
        int currentMaxMonth = currentDateCalendar.get(Calendar.MONTH) + 1;
        int currentMax = currentDateCalendar.get(Calendar.DAY_OF_MONTH);
        // The year range is inclusive, e.g. 2020..2024 gives "2020年".."2024年" with units; this
        // relies on maxYear >= minYear.
        List<String> years = getFormatDataList(minYear, maxYear, yearText);
        //是否显示【长期有效】
        if (data_showMaxYearText) {
            years.add(MaxYearText);
        }
        // When the bounds fall in different months, days is 1..31 whatever the month length; the
        // listeners later rebuild it to the real length.
        List<String> months = getInitDateMonths(minCalendar, maxCalendar);
        List<String> days = getInitDateDays(minCalendar, maxCalendar);
        List<String> newMonths = new ArrayList<String>(months);
        List<String> newDays = new ArrayList<String>(days);
        // The match is exact to the millisecond. Example: currentDate equal to a 2024-03-05
        // minimum, with months "1月".."12月", keeps "3月".."12月" and the days from "5日" on. subList
        // gives views over the original lists.
        if (currentDate == minDate) {//最小日期要截取一下，不再显示之前的月、日
            int a = months.indexOf(currentMaxMonth + monthText);
            int b = months.size();
            newMonths = months.subList(a,b);
            a = days.indexOf(currentMax + dayText);
            b = days.size();
            newDays = days.subList(a,b);
            monthWheel.setWrapSelectorWheel(false);
            dayWheel.setWrapSelectorWheel(false);
        } else if (currentDate == maxDate) {//最大日期要截取一下，不再显示之后的月、日
            int a = 0;
            int b = months.indexOf(currentMaxMonth+ monthText) +1;
            newMonths =months.subList(a,b);
            a = 0;
            b = days.indexOf(currentMax+dayText) + 1;
            newDays = days.subList(a,b);
            monthWheel.setWrapSelectorWheel(false);
            dayWheel.setWrapSelectorWheel(false);
        }
        // The month and day adapters are attached further down, and only when the max-year item is
        // not the selection.
        final DateAdapter dateYearAdapter = new DateAdapter(years);
        final DateAdapter dayAdapter = new DateAdapter(newDays);
        final DateAdapter monthAdapter = new DateAdapter(newMonths);
        yearWheel.setAdapter(dateYearAdapter);
        //按displayWrap设置是否循环列表
        yearWheel.setWrapSelectorWheel(displayWrap);

        //setCurrentDate：将年选择到当前的currentDateCalendar
        if (isMaxYearCalendar(currentDate)) {
            //当日期是长期有效的时候，需要将年锁定在长期有效
            yearWheel.setCurrentItem(dateYearAdapter.indexOf(MaxYearText));
            //不显示天和月
            dayWheel.setAdapter(new DateAdapter(getNullStringList(DefaultWheelSize)));
            monthWheel.setAdapter(new DateAdapter(getNullStringList(DefaultWheelSize)));
            // Set so that the first scroll to a real year rebuilds month and day. The saved texts
            // are still "" at this point, so that rebuild lands on the first month and day 1.
            maxYearChanged = true;
        } else {
            // indexOf returns -1 if currentDate's year label is not in the list.
            yearWheel.setCurrentItem(dateYearAdapter.indexOf(currentDateCalendar.get(Calendar.YEAR) + yearText));
        }

        yearWheel.setOnItemSelectedListenerWithHapticFeedback(new WheelPickerView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(WheelPickerView wheelPicker, int position) {
                String currentMonth = "";

                // The month and day texts are saved before the wheels are blanked, since
                // afterwards their items are single spaces.
                if (MaxYearText.equals(dateYearAdapter.getItem(position))) {
                    //【长期有效】时，当发生滑动的时候：
                    //仅仅记录当前月份
                    maxYearChangedBeforeMonth = ((String) monthWheel.getAdapter().getItem(
                            monthWheel.getCurrentItem()));
                    //并且仅仅保存当前滑动的day
                    maxYearChangedBeforeDay = (String) dayWheel.getAdapter()
                        .getItem(dayWheel.getCurrentItem());
                    //不显示天和月
                    dayWheel.setAdapter(new DateAdapter(getNullStringList(DefaultWheelSize)));
                    monthWheel.setAdapter(new DateAdapter(getNullStringList(DefaultWheelSize)));
                    //通知观察者
                    notifyListener();
                    //标记发生了变化
                    maxYearChanged = true;
                } else {
                    // After leaving the max-year item, the month and day wheels hold blanks, so
                    // the saved texts are used instead of reading the wheels.
                    if (maxYearChanged) {
                        //当从长期有效滑出来，寻找记忆里的月，取得选到的年天
                        currentMonth = maxYearChangedBeforeMonth;
                    } else {
                        //日常使用的当前的月。
                        currentMonth = ((String) monthWheel.getAdapter().getItem(
                                monthWheel.getCurrentItem()));
                    }
                    String currentDay = null;
                    if (maxYearChanged) {
                        //从长期有效滑出来，取得选到的年天
                        currentDay = maxYearChangedBeforeDay;
                    } else {
                        //日常使用的当前的日
                        currentDay = ((String) dayWheel.getAdapter().getItem(dayWheel.getCurrentItem()));
                    }

                    // Rebuilds the month wheel with the full list when it was trimmed at a bound
                    // (e.g. 10 items "3月".."12月" against 12) or blanked for the max-year item,
                    // keeping the same month text if present, else the first.
                    if (months.size() != monthWheel.getAdapter().getItemsCount() || maxYearChanged) {
                        //当当前的月数不等于最初的月数的时候，或者从【长期有效】滑出来的时候，
                        //改adapter，改选中月。
                        final DateAdapter monthAdapter = new DateAdapter(months);
                        monthWheel.setAdapter(monthAdapter);
                        //寻求当前月，移到那里去，否则移到第零个
                        int index = months.indexOf(currentMonth);
                        monthWheel.setCurrentItem(index > -1 ? index : 0);
                        // With no saved month, the first item of the rebuilt wheel is used so the
                        // parse below has a number.
                        if ("".equalsIgnoreCase(currentMonth)) {
                            currentMonth = (String) monthWheel.getAdapter().getItem(monthWheel.getCurrentItem());
                        }
                    }
                    //set当前选中年月
                    Calendar newCalendar = getCNCalendarInstance();
                    // Day 1 is set before the year and month so that the calendar does not roll
                    // over; e.g. on the 31st, setting February would otherwise move into March and
                    // give the wrong month length.
                    newCalendar.set(Calendar.DAY_OF_MONTH, 1);
                    newCalendar.set(Calendar.YEAR, Integer.parseInt(dateYearAdapter.getItem(position)
                        .replace(yearText, "")));
                    newCalendar.set(Calendar.MONTH, Integer.parseInt(currentMonth.replace(monthText, "")) - 1);

                    //set当前选中日
                    int dayOfMonth = newCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                    // The day wheel becomes 1..dayOfMonth, keeping the same day text if present;
                    // e.g. "31日" with February 2023 gives 1..28 and falls back to "1日".
                    if (dayOfMonth != dayWheel.getAdapter().getItemsCount() || maxYearChanged) {//月份发生变化后（比如升序到2月），调整dayOfMonth 为28
                        List<String> newDayList = getFormatDataList(1, dayOfMonth, dayText);
                        DateAdapter dmadapter = new DateAdapter(newDayList);
                        dayWheel.setAdapter(dmadapter);
                        int index = newDayList.indexOf(currentDay);
                        dayWheel.setCurrentItem(index > -1 ? index : 0);
                    }

                    // Cleared only after both wheels have been rebuilt from the saved texts.
                    if (maxYearChanged) {
                        maxYearChanged = false;
                    }
                    // Wrapping is turned on once the day list covers the whole month; a list
                    // trimmed at a bound keeps wrapping off.
                    if (dayWheel.getAdapter().getItemsCount() >= dayOfMonth) {
                        //天数完整时允许循环滚动
                        dayWheel.setWrapSelectorWheel(true);
                    }
                    if (monthWheel.getAdapter().getItemsCount() >= 12) {
                        //当月的数目是12，允许循环滚动
                        monthWheel.setWrapSelectorWheel(true);
                    }
                    //调整日期的合理
                    adjustDatePickerTime();
                    // The listener runs from a posted runnable, so it reads the wheels after this
                    // handler and the immediate resets in adjustDatePickerTime have run.
                    notifyListener();
                }
            }

        }, true);

        // When the max-year item is selected, the day and month wheels get no real adapters here,
        // but their listeners are still set. The year listener fills them once the user scrolls off it.
        if (!isMaxYearCalendar(currentDate)) {
            // Setting the real month and day adapters after the year listener is in place; for the
            // max-year case the blanks stay until the user scrolls the year.
            dayWheel.setAdapter(dayAdapter);
            // The item is found by text, e.g. day 5 with units is "5日".
            dayWheel.setCurrentItem(dayAdapter.indexOf(currentDateCalendar.get(Calendar.DAY_OF_MONTH) + dayText));
            monthWheel.setAdapter(monthAdapter);
            monthWheel.setCurrentItem(monthAdapter.indexOf(currentDateCalendar.get(Calendar.MONTH) + 1 + monthText));
        }
        // Outside the max-year item, recomputes the chosen month's length to decide wrapping and
        // clamps to the bounds. The listener is notified in either case.
        dayWheel.setOnItemSelectedListenerWithHapticFeedback(new WheelPickerView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(WheelPickerView wheelPicker, int position) {
                String maxYearText = dateYearAdapter.getItem(yearWheel.getCurrentItem());
                if (!MaxYearText.equals(maxYearText)) {
                    Calendar newCalendar = getCNCalendarInstance();
                    newCalendar.set(Calendar.DAY_OF_MONTH, 1);
                    // As in the year listener, day 1 is set first so that the month length comes
                    // from the selected year and month.
                    int newYeafadjustDatePickerTimer = Integer.parseInt(dateYearAdapter.getItem(yearWheel.getCurrentItem())
                        .replace(yearText, ""));
                    newCalendar.set(Calendar.YEAR, newYeafadjustDatePickerTimer);
                    newCalendar.set(Calendar.MONTH, Integer.parseInt(((String) monthWheel.getAdapter().getItem(
                        monthWheel.getCurrentItem()))
                        .replace(monthText, ""))
                        - 1);
                    int newDayOfMonth = newCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                    if (dayWheel.getAdapter().getItemsCount() >= newDayOfMonth) {
                        dayWheel.setWrapSelectorWheel(true);
                    }
                    adjustDatePickerTime();
                }

                notifyListener();
            }
        }, true);

        // Outside the max-year item, rebuilds the day list when the new month's length differs,
        // keeps the same day text if present, re-enables wrapping for full lists, and clamps.
        monthWheel.setOnItemSelectedListenerWithHapticFeedback(new WheelPickerView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(WheelPickerView wheelPicker, int position) {
                String maxYearText = dateYearAdapter.getItem(yearWheel.getCurrentItem());
                if (!MaxYearText.equals(maxYearText)) {
                    String currentDay = (String) dayWheel.getAdapter().getItem(dayWheel.getCurrentItem());
                    Calendar newCalendar = getCNCalendarInstance();
                    newCalendar.set(Calendar.DAY_OF_MONTH, 1);
                    int newYear = Integer
                        .parseInt(dateYearAdapter.getItem(yearWheel.getCurrentItem()).replace(yearText, ""));
                    newCalendar.set(Calendar.YEAR, newYear);
                    // The month comes from the listener's position argument rather than
                    // getCurrentItem.
                    newCalendar.set(Calendar.MONTH, Integer.parseInt(((String) monthWheel.getAdapter().getItem(
                        position))
                        .replace(monthText, ""))
                        - 1);
                    int newDayOfMonth = newCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                    // Example: moving from January to February 2024 rebuilds days as 1..29; a
                    // selected "30日" is not found there, so day 1 is selected.
                    if (newDayOfMonth != dayWheel.getAdapter().getItemsCount()) {//月份发生变化后（比如升序到2月），调整dayOfMonth 为28
                        List<String> newDayList = getFormatDataList(1, newDayOfMonth, dayText);
                        DateAdapter dmadapter = new DateAdapter(newDayList);
                        dayWheel.setAdapter(dmadapter);
                        int index = newDayList.indexOf(currentDay);
                        dayWheel.setCurrentItem(index > -1 ? index : 0);
                    }
                    if (dayWheel.getAdapter().getItemsCount() >= newDayOfMonth) {
                        dayWheel.setWrapSelectorWheel(true);
                    }
                    if (monthWheel.getAdapter().getItemsCount() >= 12) {
                        monthWheel.setWrapSelectorWheel(true);
                    }
                    adjustDatePickerTime();
                }

                notifyListener();
            }
        }, true);
    }
    //设置默认选中时间
    private void setupDateTimeViews() {
        // One label per calendar day, from the minimum's date to the maximum's date inclusive; a
        // position on this wheel is a day offset from the minimum.
        List<String> dates = new ArrayList<String>();

        Calendar max = getCNCalendarInstance();
        max.setTimeInMillis(maxDate);
        Calendar min = getCNCalendarInstance();
        min.setTimeInMillis(minDate);
        final Calendar minInit = getCNCalendarInstance();
        Calendar maxInit = getCNCalendarInstance();

        // Both ends are moved to 00:00 of their dates, so the loop counts whole days. Calendar.set
        // with hour and minute leaves the seconds and milliseconds from when each instance was
        // created.
        minInit.set(min.get(Calendar.YEAR), min.get(Calendar.MONTH), min.get(Calendar.DAY_OF_MONTH), 0, 0);
        maxInit.set(max.get(Calendar.YEAR), max.get(Calendar.MONTH), max.get(Calendar.DAY_OF_MONTH), 0, 0);
        Calendar currentDateCalendar = getCNCalendarInstance();
        currentDateCalendar.setTimeInMillis(currentDate);

        long startTime = minInit.getTimeInMillis();
        long endTime = maxInit.getTimeInMillis();

        // SimpleDateFormat uses the device's default locale for E. Where the weekday comes out as
        // "星期X", the replace below shortens it to "周X".
        SimpleDateFormat format = getCNDateFormat("M月d日 E");//替换星期为周

        while (startTime <= endTime) {
            // The year prefix applies only when the flag is on and the bounds span years, and only
            // to days outside the minimum's year. Example: 2023-12-30..2024-01-02 gives "12月30日
            // 周六", "12月31日 周日", "2024年1月1日 周一"... Once switched, the prefixed pattern stays for
            // every later day.
            if (data_time_showYearText && minInit.get(Calendar.YEAR) != maxInit.get(Calendar.YEAR)) {
                if (getCNYear(startTime) != minInit.get(Calendar.YEAR)) {
                    format = getCNDateFormat("y年M月d日 E");
                }
            }
            dates.add(format.format(new Date(startTime)).replace("星期", "周"));
            // Advances a fixed 86,400,000 ms per label; the listener below maps a position back
            // with the same step.
            startTime += 24 * 60 * 60 * 1000L;
        }
        //新adapter
        final DateAdapter dateAdapter = new DateAdapter(dates);
        //第一行
        dateWeekWheel.setAdapter(dateAdapter);
        //按displayWrap设置是否循环列表
        dateWeekWheel.setWrapSelectorWheel(displayWrap);
        // The current item is found by formatting currentDate with the pattern its label was built
        // with and the same replacement. If no label matches, indexOf gives -1.
        SimpleDateFormat currentFormat = data_time_showYearText && minInit.get(Calendar.YEAR) != maxInit.get(Calendar.YEAR)
                && getCNYear(currentDate) != minInit.get(Calendar.YEAR) ? getCNDateFormat("y年M月d日 E") : getCNDateFormat("M月d日 E");
        // Labels carry no time of day, so any time on currentDate's day finds its day.
        final int currentItem = dateAdapter.indexOf(currentFormat.format(new Date(currentDate)).replace("星期", "周"));
        dateWeekWheel.setCurrentItem(currentItem);
        dateWeekWheel.setOnItemSelectedListener(new WheelPickerView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(WheelPickerView wheelPicker, int position) {
                Calendar dd = getCNCalendarInstance();
                // Example: position 3 gives minInit + 3 * 86400000 ms, the third day after the
                // minimum at 00:00. The tag then feeds getSelectDateCalendar.
                dd.setTimeInMillis(minInit.getTimeInMillis() + position * 86400000L);//按所选序号推算日期
                dateWeekWheel.setTag(dd);
                adjustDatePickerTime();
                notifyListener();
            }
        });
        // The same item is selected again from a runnable queued 100 ms later on the wheel.
        dateWeekWheel.postDelayed(new Runnable() {
            @Override
            public void run() {
                dateWeekWheel.setCurrentItem(currentItem);
            }
        }, 100);

        // Until the user scrolls, the tag is currentDate's calendar, so getSelectDateCalendar
        // reads the date from it.
        dateWeekWheel.setTag(currentDateCalendar);
        // This overrides the displayWrap value applied above, so the day wheel never wraps.
        dateWeekWheel.setWrapSelectorWheel(false);
        // Fills hour and minute from currentDate; their listeners clamp to the bounds before
        // notifying.
        updateHourWheel(currentDateCalendar);
        updateMinitueWheel(currentDateCalendar);
    }

    /** 时间点选择 */
    private void setupTimeViews() {
        // Used by TIME mode. Its listeners only notify and do not clamp, and the date part of the
        // result comes from currentDate.
        Calendar now = getCNCalendarInstance();
        now.setTimeInMillis(currentDate);
        hourWheel.setAdapter(new DateAdapter(getHours()));
        int hours = now.get(Calendar.HOUR_OF_DAY);
        //控制24时表示为0小时
        int hourItem = hours == 0 ? hourWheel.getAdapter().getItemsCount() : hours;
        hourItem -= 1;
        hourWheel.setCurrentItem(hourItem);
        hourWheel.setOnItemSelectedListener(new WheelPickerView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPickerView wheelPicker, int position) {
                notifyListener();
            }
        });
        // With a step of 0 the getMinutes loop would never end, and the division below would
        // throw.
        if (minuteInterval <= 0) {
            minuteInterval = 10;
        }
        minuteWheel.setAdapter(new DateAdapter(getMinutes(minuteInterval)));
        int min = now.get(Calendar.MINUTE);
        // Floors to a multiple of the step, e.g. 37 with step 10 selects item 3, "30".
        min = min / minuteInterval;
        minuteWheel.setCurrentItem(min);
        minuteWheel.setOnItemSelectedListener(new WheelPickerView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPickerView wheelPicker, int position) {
                notifyListener();
            }
        });
    }

    //选中时间超出最小或最大日期时，各滚轮回到边界
    private void adjustDatePickerTime() {
        // Both bound checks are inclusive. A selection exactly on a bound also counts as out of
        // range, so the wheels are re-selected and the month and day lists are trimmed at that
        // bound.
        long t = getSelectDate();//选到那个点，获取日历
        boolean outOfRange = false;
        if (minDate != -1 && t <= minDate) {//不晚于最小日期，取最小日期
            t = minDate;
            outOfRange = true;
        } else if (maxDate != -1 && t >= maxDate) {//不早于最大日期，取最大日期
            t = maxDate;
            outOfRange = true;
        }
        // In the outOfRange branch t equals minDate or maxDate exactly, which is why the
        // formatOverflow helpers always take one of their two rebuild branches here.
        Calendar calendar = getCNCalendarInstance();
        calendar.setTimeInMillis(t);
        if (outOfRange) {
            //确认到这一年，然后确认年，月，天
            if (yearWheel != null && yearWheel.getAdapter() != null) {
                final int yearCurrentItem = yearWheel.getAdapter().indexOf(
                        calendar.get(Calendar.YEAR) + yearText);
                // Set now, and set again from runnables queued at 100 ms and 200 ms.
                yearWheel.setCurrentItem(yearCurrentItem);
                yearWheel.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        yearWheel.setCurrentItem(yearCurrentItem);
                    }
                }, 100);
                yearWheel.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        yearWheel.setCurrentItem(yearCurrentItem);
                    }
                }, 200);
            }
            if (monthWheel != null) {
                //调整月：滑到两端时，重建月份列表
                final int monthCurrentItem = formatOverflowMonthWheel(t, calendar);
                monthWheel.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        monthWheel.setCurrentItem(monthCurrentItem);
                    }
                }, 100);
                monthWheel.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        monthWheel.setCurrentItem(monthCurrentItem);
                    }
                }, 200);
            }
            if (dateWeekWheel != null && dateWeekWheel.getAdapter() != null) {

                SimpleDateFormat format = getCNDateFormat("M月d日 E");
                // The year-prefixed pattern is used when the flag is on and t's year differs from
                // the minimum's year, so the lookup text follows the label rules of
                // setupDateTimeViews.
                format = data_time_showYearText && calendar.get(Calendar.YEAR) != getCNYear(minDate) ? getCNDateFormat("y年M月d日 E") : format;
                final int dateWeekWheelCurrentItem = dateWeekWheel.getAdapter()
                        .indexOf(format.format(new Date(t)).replace("星期", "周"));
                dateWeekWheel.setCurrentItem(dateWeekWheelCurrentItem);
                // The tag is replaced with the clamped calendar, so later reads take the bound's
                // date.
                dateWeekWheel.setTag(calendar);
                dateWeekWheel.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dateWeekWheel.setCurrentItem(dateWeekWheelCurrentItem);
                    }
                }, 100);
                dateWeekWheel.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dateWeekWheel.setCurrentItem(dateWeekWheelCurrentItem);
                    }
                }, 200);
            }
            if (dayWheel != null) {
                //滑到两端时，重建天数列表
                final int dayCurrentItem = formatOverflowDayWheel(t, calendar);
                dayWheel.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dayWheel.setCurrentItem(dayCurrentItem);
                    }
                }, 100);
                dayWheel.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dayWheel.setCurrentItem(dayCurrentItem);
                    }
                }, 200);
            }
            if (hourWheel != null && hourWheel.getAdapter() != null) {
                final int hours = calendar.get(Calendar.HOUR_OF_DAY);
                //控制24时表示为0小时
                final int hoursCurrentItem = hours == 0 ? hourWheel.getAdapter().getItemsCount() : hours;
                hourWheel.setCurrentItem(hoursCurrentItem - 1);
                hourWheel.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hourWheel.setCurrentItem(hoursCurrentItem - 1);
                    }
                }, 100);
                hourWheel.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hourWheel.setCurrentItem(hoursCurrentItem - 1);
                    }
                }, 200);
            }
            if (minuteWheel != null) {
                final int min = calendar.get(Calendar.MINUTE);
                if (minuteInterval <= 0) {
                    minuteInterval = 10;
                }
                // A bound whose minute is not a multiple of the step selects the lower item, e.g.
                // 45 with step 20 selects "40".
                final int minuteCurrentItem = min / minuteInterval;
                minuteWheel.setCurrentItem(minuteCurrentItem);
                minuteWheel.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        minuteWheel.setCurrentItem(minuteCurrentItem);
                    }
                }, 100);
                minuteWheel.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        minuteWheel.setCurrentItem(minuteCurrentItem);
                    }
                }, 200);
            }
        }
    }

    //重建小时滚轮并选中给定时间
    private void updateHourWheel(Calendar currentCalendar) {
        // Used by DATE_TIME. Unlike setupTimeViews, this listener clamps through
        // adjustDatePickerTime before notifying.
        if (currentCalendar == null) {
            return;
        }
        if (hourWheel == null) {
            return;
        }
        hourWheel.setAdapter(new DateAdapter(getHours()));
        int hours = currentCalendar.get(Calendar.HOUR_OF_DAY);
        //控制24时表示为0小时
        int hourItem = hours == 0 ? hourWheel.getAdapter().getItemsCount() : hours;
        hourItem -= 1;
        hourWheel.setCurrentItem(hourItem);
        hourWheel.setOnItemSelectedListener(new WheelPickerView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPickerView wheelPicker, int position) {
                adjustDatePickerTime();
                notifyListener();
            }
        });
    }

    /**
     * Rebuilds the minute items for the current step, selects floor(minute / step), and installs a
     * listener that clamps before notifying.
     */
    private void updateMinitueWheel(Calendar currentCalendar) {
        if (currentCalendar == null) {
            return;
        }
        if (minuteInterval <= 0) {
            minuteInterval = 10;
        }
        minuteWheel.setAdapter(new DateAdapter(getMinutes(minuteInterval)));
        int minutes = currentCalendar.get(Calendar.MINUTE);
        minutes = minutes / minuteInterval;
        minuteWheel.setCurrentItem(minutes);
        minuteWheel.setOnItemSelectedListener(new WheelPickerView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPickerView wheelPicker, int position) {
                adjustDatePickerTime();
                notifyListener();
            }
        });
    }

    /**
     * True for any instant from 9999-09-09 00:00 up to but not including 9999-09-10 00:00,
     * Shanghai time, so any time of that day counts.
     */
    public static boolean isMaxYearCalendar(final long selectDate) {
        Calendar c = getMaxYearCalendar();
        Calendar n = getCNCalendarInstance();
        n.set(9999, Calendar.SEPTEMBER, 10, 0, 0, 0);
        n.set(Calendar.MILLISECOND, 0);
        return selectDate >= c.getTimeInMillis() && selectDate < n.getTimeInMillis();//落在9999年9月9日当天
    }

    public static boolean isMaxYearCalendar(Calendar calendar) {
        // Compares the fields in the calendar's own time zone; a null calendar gives false.
        return calendar != null && calendar.get(Calendar.YEAR) == 9999
                && calendar.get(Calendar.MONTH) == Calendar.SEPTEMBER && calendar.get(Calendar.DAY_OF_MONTH) == 9;
    }

    /** 返回北京时间日历 */
    public static Calendar getCNCalendarInstance() {
        // Returns a new instance on each call, so callers may change it freely.
        return Calendar.getInstance(TimeZone.getTimeZone(TIMEZONE_CN));
    }

    //按北京时间格式化日期
    private static SimpleDateFormat getCNDateFormat(String pattern) {
        // Only the zone is fixed; the locale for names such as E is the device default.
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(TimeZone.getTimeZone(TIMEZONE_CN));
        return format;
    }

    //北京时间的年份
    private static int getCNYear(long time) {
        Calendar calendar = getCNCalendarInstance();
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.YEAR);
    }

    //返回一个【长期有效】代表的日历
    public static Calendar getMaxYearCalendar() {
        // The six-field set leaves milliseconds untouched, so they are cleared for an exact
        // midnight value.
        Calendar c = getCNCalendarInstance();
        c.set(9999, Calendar.SEPTEMBER, 9, 0, 0, 0);
        c.set(Calendar.MILLISECOND, 0);

        return c;
    }

    /**
     * Inclusive range with a suffix, e.g. (3, 5, "月") gives "3月", "4月", "5月"; it returns null when
     * end < start.
     */
    private List<String> getFormatDataList(int start, int end, String formatStringE) {
        //获取从start到end的string，end小于start时返回null
        List<String> list = null;
        if (end >= start) {
            list = new ArrayList<String>();
            for (int i = start; i <= end; i++) {
                list.add(i + formatStringE);
            }
        }
        return list;
    }

    /**
     * Gives 24 items, "1".."23" then "00", so index i stands for hour i+1 and hour 0 comes last.
     */
    private List<String> getHours() {
        List<String> list = new ArrayList<String>();
        for (int i = 1; i < 24; i++) {
            list.add("" + i);
        }
        list.add("00");//24时用0小时表示

        return list;
    }

    /**
     * Two-digit items from 0 in steps of minuteInterval, not past 59; e.g. 15 gives 00,15,30,45
     * and 7 gives nine items 00..56. The step must be positive.
     */
    private List<String> getMinutes(int minuteInterval) {
        List<String> minutes = new ArrayList<String>();
        for (int i = 0; i <= 59; i += minuteInterval) {
            if (i < 10) {
                minutes.add("0" + i);
            } else {
                minutes.add(i + "");
            }
        }

        return minutes;
    }


    /**
     * The value is computed inside the posted runnable, so it reflects the wheels when the
     * runnable runs. With no listener set, nothing is posted.
     */
    private void notifyListener() {
        if (onDateChangeListener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    onDateChangeListener.onDateChange(getSelectDate());
                }
            });
        }
    }

    /**
     * Keeps the given list itself (subList views included) rather than a copy. indexOf returns -1
     * for an absent item.
     */
    private static class DateAdapter implements WheelAdapter {
        List<String> data = new ArrayList<String>();

        public DateAdapter(List<String> data) {
            this.data = data;
        }

        @Override
        public int getItemsCount() {
            return data.size();
        }

        @Override
        public int indexOf(Object o) {
            return data.indexOf(o);
        }

        @Override
        public String getItem(int index) {
            // An index out of range yields "" instead of throwing, e.g. getCurrentItem on an empty
            // wheel.
            String s = "";
            try {
                s = data.get(index);
            } catch (IndexOutOfBoundsException e) {
                s = "";
            }
            return s;
        }
    }

    //生成指定数量的空白项
    private List<String> getNullStringList(int size) {
        List<String> nullStrings = new ArrayList<String>();
        for (int i = 0; i < size; i++) {
            // Blank items are single spaces, which the year listener saves as texts if it reads
            // them.
            nullStrings.add(" ");
        }
        return nullStrings;
    }

    //获取夹在两端之间的月份：3~12
    private List<String> getInitDateMonths(Calendar min, Calendar max) {
        // Same year gives minM..maxM. A span of 12 months or more gives the full year. Otherwise
        // the list is minM..12 followed by 1..maxM; e.g. 2023-10 to 2024-03 spans 12 + (3 - 10) =
        // 5 months and gives 10,11,12,1,2,3. A span under 12 forces maxM < minM, so no month
        // repeats.
        int minY = min.get(Calendar.YEAR);
        int maxY = max.get(Calendar.YEAR);
        int minM = min.get(Calendar.MONTH) + 1;
        int maxM = max.get(Calendar.MONTH) + 1;
        if(minY == maxY) {
            return getFormatDataList(minM,maxM,monthText);
        }else {
            int spaceofMonths = (maxY - minY)*12 + (maxM - minM); //两端相差的月数
            if(spaceofMonths >=12){
                return getFormatDataList(1, 12, monthText); //相差满一年，显示整年
            }
            List<String> monthlists = new ArrayList<String>();
            List<String> monthlistmin = getFormatDataList(minM,12,monthText); //取得年初年终的月份list
            List<String> monthlistmax = getFormatDataList(1,maxM,monthText);
            monthlists.addAll(monthlistmin);
            monthlists.addAll(monthlistmax);
            return monthlists;
        }
    }

    //夹在两端之间的 天，同上
    private List<String> getInitDateDays(Calendar min, Calendar max){
        // Only bounds in the same year and month give minD..maxD; otherwise the list is 1..31
        // whatever the month's real length.
        int minY = min.get(Calendar.YEAR);
        int maxY = max.get(Calendar.YEAR);
        int minM = min.get(Calendar.MONTH) + 1;
        int maxM = max.get(Calendar.MONTH) + 1;
        int minD = min.get(Calendar.DAY_OF_MONTH);
        int maxD = max.get(Calendar.DAY_OF_MONTH);
        if ( minY == maxY && minM == maxM) {
            return getFormatDataList(minD,maxD,dayText);
        }else{
            return getFormatDataList(1,31,dayText);
        }
    }

    //选中最小或最大日期时，重建月份滚轮，返回应选中的位置
    private int formatOverflowMonthWheel(long selectDate,Calendar calendar){
        // At the minimum, the list is currentm..12 with index 0; at the maximum, 1..currentm with
        // the last index, e.g. August gives "1月".."8月" and index 7. Any other date returns -1 and
        // leaves the adapter as it was. Wrapping is turned off in every case.
        int currentm=  calendar.get(Calendar.MONTH)+1;
        monthWheel.setWrapSelectorWheel(false);
        int index = -1;
        if (selectDate == minDate){
            List<String> newMonths = getFormatDataList(currentm, 12, monthText);
            DateAdapter monthAdapterNew = new DateAdapter(newMonths);
            monthWheel.setAdapter(monthAdapterNew);
            index = 0;
        }else if(selectDate==maxDate) {
            List<String> newMonths=getFormatDataList(1, currentm, monthText);
            DateAdapter monthAdapterNew1 = new DateAdapter(newMonths);
            monthWheel.setAdapter(monthAdapterNew1);
            index = currentm-1;
        }
        if(index>=0)monthWheel.setCurrentItem(index);
        return index;
    }

    private int formatOverflowDayWheel(long selectDate,Calendar calendar){
        // Calendar.DATE is the day of the month. At the minimum, the list runs from that day to
        // the month's end, e.g. 2024-02-27 gives 27..29 with index 0. At the maximum, it is 1..day
        // with the last index selected.
        int currentm =  calendar.get(Calendar.DATE);
        dayWheel.setWrapSelectorWheel(false);
        int index = -1;
        if (selectDate == minDate){
            int max= calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            List<String> newDays= getFormatDataList(currentm, max, dayText);
            DateAdapter dayAdapterNew = new DateAdapter(newDays);
            dayWheel.setAdapter(dayAdapterNew);
            index = 0;
        }else if(selectDate==maxDate) {
            List<String> newDays= getFormatDataList(1, currentm, dayText);
            DateAdapter dayAdapterNew1 = new DateAdapter(newDays);
            dayWheel.setAdapter(dayAdapterNew1);
            index = currentm-1;
        }
        if(index>=0)dayWheel.setCurrentItem(index);
        return index;
    }
}
