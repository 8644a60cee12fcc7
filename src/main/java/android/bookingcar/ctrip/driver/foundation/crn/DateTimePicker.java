/*
 * Hosts scroll wheels for picking a date plus weekday with hour and minute, a year, month and day,
 * or an hour and minute, depending on `type`. The setters store the range, the current time, the
 * minute step and the year-text flag. `show()` fills in defaults, inflates the layout for the type
 * and binds its wheels. After that (`hasShowed`), each setter rebuilds the adapters in place and
 * `setType` inflates again. Each wheel's selection handler calls `notifyDateChanged`, and all but
 * the time-only ones first clamp to the range through `scrollToSelectedDate`. `getSelectDate`
 * overlays the positions of whichever wheels are bound onto `currentDate`.
 */
package android.bookingcar.ctrip.driver.foundation.crn;

import android.bookingcar.ctrip.driver.R;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import ctrip.android.basebusiness.ui.wheel.WheelAdapter;
import ctrip.android.basebusiness.ui.wheel.WheelPickerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DateTimePicker extends LinearLayout {

    /**
     * Receives `getSelectDate()` from `notifyDateChanged`, posted to the UI queue after each wheel
     * selection.
     */
    private OnDateChangeListener dateChangeListener; // 时间变化通知

    /**
     * Chooses which layout `setupViews(true)` inflates.
     */
    private Type type = Type.DATE_TIME; // 时间选择器类型
    /**
     * -1 means unset: the bound checks in `setCurrentDate` and `scrollToSelectedDate` skip it, and
     * `ensureDefaultRange` replaces it on `show()`.
     */
    private long minDate = -1; // 最小日期
    private long maxDate = -1; // 最大日期
    /**
     * Milliseconds, kept clamped by `setCurrentDate`; fields with no bound wheel in
     * `getSelectDate` keep this value.
     */
    private long currentDate = -1; // 当前选择时间

    /**
     * Step between minute items; a value of zero or below is reset to 10 wherever it is used,
     * before any division by it.
     */
    private int minuteInterval = 10; // 分钟间隔
    private boolean displayPast = false; // 是否显示过去的日期
    /**
     * When set, date-weekday items in a later year than the range start get a "y年" prefix.
     */
    private boolean showYearText = false; // 是否显示年份字样

    /**
     * Set by `show()`; until then the setters only store values and leave the views alone.
     */
    private boolean hasShowed; // 是否显示过

    // 日期-星期
    private WheelPickerView dateWeekPicker;
    // 小时
    private WheelPickerView hourPicker;
    // 分钟
    private WheelPickerView minutePicker;
    // 年
    private WheelPickerView yearPicker;
    // 月
    private WheelPickerView monthPicker;
    // 日
    private WheelPickerView dayPicker;

    public DateTimePicker(Context context) {
        super(context);
    }

    /**
     * Returns 23 items "1".."23" followed by "00", so index i means hour i+1 and the last index
     * means hour 0; every hour mapping in this class relies on that order.
     */
    private List<String> getHours() {
        List<String> hours = new ArrayList<>();
        for (int i = 1; i < 24; i++) {
            hours.add(i + "");
        }
        hours.add("00");
        return hours;
    }

    /**
     * Index 0..11 lines up with `Calendar.MONTH`, so no offset is needed in either direction.
     */
    private List<String> getMonths() {
        List<String> months = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            months.add(i + "");
        }
        return months;
    }

    /**
     * 选择的日期超出最小日期或最大日期时，重新设置为边界日期
     */
    private void scrollToSelectedDate() {
        // Equality counts as out of range, so a selection exactly at `minDate` or `maxDate` also
        // re-sets every bound wheel to that bound.
        boolean resetCurrent = false; // 超出范围越界处理，越小取最小值，越大取最大值

        long selected = getSelectDate();
        if (minDate != -1 && selected <= minDate) {
            // 取最小
            resetCurrent = true;
            selected = minDate;
        } else if (maxDate != -1 && selected >= maxDate) {
            // 取最大
            resetCurrent = true;
            selected = maxDate;
        }

        if (resetCurrent) {
            // 重新设置
            Calendar selectCalendar = Calendar.getInstance();
            selectCalendar.setTimeInMillis(selected);

            // 这里需要延迟一下赋值，否则代码无效
            if (yearPicker != null && yearPicker.getAdapter() != null) {
                // The year wheel items are plain year strings, so the lookup is by text.
                int index = yearPicker.getAdapter().indexOf(selectCalendar.get(Calendar.YEAR) + "");
                yearPicker.setCurrentItem(index);

                // 需要延迟刷新，否则设置无效
                yearPicker.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        yearPicker.setCurrentItem(index);
                    }
                }, 100);
                // A second delayed set at 200 ms repeats the same index; each wheel below follows
                // the same pattern of an immediate set, one at 100 ms and one at 200 ms.
                yearPicker.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        yearPicker.setCurrentItem(index);
                    }
                }, 200);
            }

            if (monthPicker != null) {
                // Calendar.MONTH 从0开始，与索引一致
                int index = selectCalendar.get(Calendar.MONTH);
                // Month index is used directly because `getMonths` matches `Calendar.MONTH`.
                monthPicker.setCurrentItem(index);
                monthPicker.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        monthPicker.setCurrentItem(index);
                    }
                }, 100);
                monthPicker.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        monthPicker.setCurrentItem(index);
                    }
                }, 200);
            }
            if (dateWeekPicker != null && dateWeekPicker.getAdapter() != null) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("M月d日 E");
                if (showYearText) {
                    // Unlike `setupDateWeekPicker`, this compares against `minDate`'s year and
                    // does not check that start and end years differ; `indexOf` only finds the
                    // item when the label built here equals the one built there.
                    if (selectCalendar.get(Calendar.YEAR) != (new Date(minDate).getYear() + 1900)) {
                        dateFormat = new SimpleDateFormat("y年M月d日 E");
                    }
                }
                // Replacing "星期" with "周" reproduces the label form stored in the item list.
                int index = dateWeekPicker.getAdapter().indexOf(dateFormat.format(new Date(selected)).replace("星期", "周"));
                dateWeekPicker.setCurrentItem(index);
                // `getSelectDate` reads year, month and day from this tag, so the clamped date
                // takes effect even before the wheel has scrolled.
                dateWeekPicker.setTag(selectCalendar);
                dateWeekPicker.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dateWeekPicker.setCurrentItem(index);
                    }
                }, 100);
                dateWeekPicker.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dateWeekPicker.setCurrentItem(index);
                    }
                }, 200);
            }
            if (dayPicker != null) {
                // Day items start at "1", so day 15 is index 14.
                int index = selectCalendar.get(Calendar.DAY_OF_MONTH) - 1;
                dayPicker.setCurrentItem(index);
                dayPicker.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dayPicker.setCurrentItem(index);
                    }
                }, 100);
                dayPicker.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dayPicker.setCurrentItem(index);
                    }
                }, 200);
            }
            if (hourPicker != null && hourPicker.getAdapter() != null) {
                // Example: hour 0 gives 24, then index 23 ("00"); hour 14 gives index 13 ("14").
                int index = selectCalendar.get(Calendar.HOUR_OF_DAY);
                if (index == 0) {
                    index = hourPicker.getAdapter().getItemsCount();
                }
                index = index - 1;
                hourPicker.setCurrentItem(index);
                // Copied into an effectively final variable because `index` is reassigned and the
                // Runnables must capture it.
                int finalIndex = index;
                hourPicker.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hourPicker.setCurrentItem(finalIndex);
                    }
                }, 100);
                hourPicker.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hourPicker.setCurrentItem(finalIndex);
                    }
                }, 200);
            }
            if (minutePicker != null) {
                int minute = selectCalendar.get(Calendar.MINUTE);
                // Keeps the division below from hitting zero.
                if (minuteInterval <= 0) {
                    minuteInterval = 10;
                }
                int index = minute / minuteInterval;
                minutePicker.setCurrentItem(index);
                minutePicker.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        minutePicker.setCurrentItem(index);
                    }
                }, 100);
                minutePicker.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        minutePicker.setCurrentItem(index);
                    }
                }, 200);
            }

        }

    }

    /**
     * In DATE_TIME mode all three wheels are set up through `setupDateWeekPicker`, which also
     * configures hour and minute.
     */
    private void bindDateTimeViews(View dateTimeView) {
        dateWeekPicker = dateTimeView.findViewById(R.id.date_week);
        hourPicker = dateTimeView.findViewById(R.id.hour);
        minutePicker = dateTimeView.findViewById(R.id.minute);
        setupDateWeekPicker();
    }

    /**
     * 绑定年月日视图
     */
    private void bindDateViews(View dateView) {
        // Views are looked up in this picker, since inflate was given it as the root.
        yearPicker = dateView.findViewById(R.id.year);
        monthPicker = dateView.findViewById(R.id.month);
        dayPicker = dateView.findViewById(R.id.day);
        setupDatePickers();

    }

    /**
     * 当都没有设置时，设置一个默认值
     */
    private void ensureDefaultRange() {
        // Only the year is changed, so the default minimum is 1900 with today's month, day and
        // time of day.
        if (minDate == -1) {
            // 设置默认日期
            Calendar minCalendar = Calendar.getInstance();
            minCalendar.set(Calendar.YEAR, 1900);
            minDate = minCalendar.getTimeInMillis();
        }
        if (maxDate == -1) {
            // 设置最大日期
            Calendar maxCalendar = Calendar.getInstance();
            // Same as above: the year 2050 with the current month, day and time.
            maxCalendar.set(Calendar.YEAR, 2050);
            maxDate = maxCalendar.getTimeInMillis();
        }
        // An unset current date becomes the moment `show()` runs.
        if (currentDate == -1) {
            // 默认为当前时间
            currentDate = System.currentTimeMillis();

        }
    }

    // 时间只有小时和分钟
    private void bindTimeViews(View timeView) {
        hourPicker = timeView.findViewById(R.id.hour);
        minutePicker = timeView.findViewById(R.id.minute);
        setupTimePickers();
    }

    /**
     * Produces "1".."dayCount", so index = day − 1.
     */
    private List<String> createDayItems(int dayCount) {
        List<String> items = new ArrayList<>();
        for (int i = 1; i <= dayCount; i++) {
            items.add(i + "");
        }
        return items;
    }

    private List<String> createMinuteItems(int minuteInterval) {
        List<String> items = new ArrayList<>();
        // Example: interval 15 gives "00","15","30","45"; interval 7 gives nine items 00..56.
        // Minute 37 at interval 10 maps to index 3 ("30"), so the shown minute rounds down.
        for (int i = 0; i <= 59; i += minuteInterval) {
            items.add(i < 10 ? "0" + i : i + "");
        }
        return items;
    }

    /**
     * 设置请求的类型
     *
     * @param type
     */
    private void applyType(Type type) {
        // Defaults must be in place before the views are built, because the adapters read
        // `minDate`, `maxDate` and `currentDate`.
        this.type = type;
        ensureDefaultRange();
        setupViews(true);
    }

    /**
     * 通知日期改变
     */
    private void notifyDateChanged() {
        if (dateChangeListener != null) {
            // Posting defers `getSelectDate()` to a later UI-thread pass instead of running it
            // inside the wheel callback.
            post(new Runnable() {
                @Override
                public void run() {
                    dateChangeListener.onDateChange(getSelectDate());
                }
            });
        }
    }

    /**
     * 设置请求类型后，操作对应的视图
     */
    private void setupViews(boolean isInit) {
        // `true` discards the old layout and inflates a new one; `false` keeps the bound wheels
        // and only rebuilds their adapters and selections.
        if (isInit) {
            removeAllViews();
        }
        switch (type) {
            case DATE_TIME:
                if (isInit) {
                    // Inflate with `this` as root attaches the layout and returns the root, which
                    // the bind methods then search.
                    bindDateTimeViews(LinearLayout.inflate(getContext(), R.layout.rn_date_time_picker_date_time, this));
                } else {
                    setupDateWeekPicker();
                }
                break;
            case DATE:
                if (isInit) {
                    bindDateViews(LinearLayout.inflate(getContext(), R.layout.rn_date_time_picker_date, this));
                } else {
                    setupDatePickers();
                }
                break;
            case TIME:
                if (isInit) {
                    bindTimeViews(LinearLayout.inflate(getContext(), R.layout.rn_date_time_picker_time, this));
                } else {
                    setupTimePickers();
                }

                break;
        }
    }

    /**
     * Builds one label per calendar day from `minDate`'s day through `maxDate`'s day, selects
     * `currentDate`'s day, and then sets up the hour and minute wheels from the same calendar.
     */
    private void setupDateWeekPicker() {
        List<String> dateItems = new ArrayList<>();
        Calendar maxTempCalendar = Calendar.getInstance();
        maxTempCalendar.setTimeInMillis(maxDate);
        Calendar minTempCalendar = Calendar.getInstance();
        minTempCalendar.setTimeInMillis(minDate);

        final Calendar startCalendar = Calendar.getInstance();
        final Calendar endCalendar = Calendar.getInstance();

        // Only hour and minute are zeroed here; seconds and milliseconds keep the values from
        // `getInstance()`.
        startCalendar.set(minTempCalendar.get(Calendar.YEAR), minTempCalendar.get(Calendar.MONTH), minTempCalendar.get(Calendar.DAY_OF_MONTH), 0, 0);
        endCalendar.set(maxTempCalendar.get(Calendar.YEAR), maxTempCalendar.get(Calendar.MONTH), maxTempCalendar.get(Calendar.DAY_OF_MONTH), 0, 0);


        // 24 × 3600 × 1000 = 86,400,000 ms; each item is this far after the previous one.
        final long DAY_MILLIS = 24 * 3600 * 1000L;
        Calendar selectedCalendar = Calendar.getInstance();
        selectedCalendar.setTimeInMillis(currentDate);
        // 自动生成之间的天数
        SimpleDateFormat sdf = new SimpleDateFormat("M月d日 E");
        // Example: a range from 30 Jan to 2 Feb gives four items, at index 0..3.
        for (long theMillis = startCalendar.getTimeInMillis(); theMillis <= endCalendar.getTimeInMillis(); theMillis += DAY_MILLIS) {
            if (showYearText) {
                if (startCalendar.get(Calendar.YEAR) != endCalendar.get(Calendar.YEAR) &&
                        new Date(theMillis).getYear() + 1900 != startCalendar.get(Calendar.YEAR)) {
                    // `sdf` is never switched back, so once a day outside the start year is
                    // reached, every later item carries the year too.
                    sdf = new SimpleDateFormat("y年M月d日 E");
                }
            }
            dateItems.add(sdf.format(new Date(theMillis)).replace("星期", "周"));
        }

        final DateAdapter dateAdapter = new DateAdapter(dateItems);
        // 当前选择
        SimpleDateFormat currentSdf = new SimpleDateFormat("M月d日 E");
        // Chooses the same label form for the current date as the loop would have used, so
        // `indexOf` can find it.
        if (showYearText && startCalendar.get(Calendar.YEAR) != endCalendar.get(Calendar.YEAR)
                && selectedCalendar.get(Calendar.YEAR) != startCalendar.get(Calendar.YEAR)) {
            currentSdf = new SimpleDateFormat("y年M月d日 E");
        }
        final int index = dateAdapter.indexOf(currentSdf.format(new Date(currentDate)).replace("星期", "周"));
        dateWeekPicker.setAdapter(dateAdapter);
        dateWeekPicker.setCurrentItem(index);
        dateWeekPicker.setOnItemSelectedListener(new WheelPickerView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(WheelPickerView picker, int position) {
                Calendar tagCalendar = Calendar.getInstance();
                // Turns the wheel position back into a date: start + position days, which relies
                // on one item per day.
                tagCalendar.setTimeInMillis(startCalendar.getTimeInMillis() + position * DAY_MILLIS);
                dateWeekPicker.setTag(tagCalendar);
                DateTimePicker.this.scrollToSelectedDate();
                DateTimePicker.this.notifyDateChanged();
            }
        });

        // 直接设置当前项可能不生效，延迟后再设置一次
        dateWeekPicker.postDelayed(new Runnable() {
            @Override
            public void run() {
                dateWeekPicker.setCurrentItem(index);
            }
        }, 100);


        // `getSelectDate` casts this tag unconditionally, so it has to be set before any selection
        // is read.
        dateWeekPicker.setTag(selectedCalendar);
        dateWeekPicker.setWrapSelectorWheel(false); // 关闭循环

        // Hour and minute are taken from the same selected calendar as the date.
        setupHourPicker(selectedCalendar);
        setupMinutePicker(selectedCalendar);

    }

    /**
     * Fills the year, day and month wheels from `currentDate`. Changing the year or month rebuilds
     * the day list when the month length differs.
     */
    private void setupDatePickers() {
        Calendar maxCalendar = Calendar.getInstance();
        maxCalendar.setTimeInMillis(maxDate);
        Calendar minCalendar = Calendar.getInstance();
        minCalendar.setTimeInMillis(minDate);
        Calendar selectCalendar = Calendar.getInstance();
        selectCalendar.setTimeInMillis(currentDate);
        int yearMin = minCalendar.get(Calendar.YEAR);
        // A minimum year of 1970 or later is pinned to 1970, while earlier years are kept (the
        // default 1900 stays 1900).
        if (yearMin <= 0 || yearMin >= 1970) {
            yearMin = 1970;
        }
        int yearMax = maxCalendar.get(Calendar.YEAR);
        // Any maximum year up to 2050 becomes 2050; only later years are kept.
        if (yearMax <= 0 || yearMax <= 2050) {
            yearMax = 2050;
        }
        // 年份
        List<String> yearItems = new ArrayList<>();
        for (int i = yearMin; i <= yearMax; i++) {
            yearItems.add(i + "");
        }
        // Final so the year and month listeners can parse the selected year from it.
        final DateAdapter yearAdapter = new DateAdapter(yearItems);
        yearPicker.setAdapter(yearAdapter);
        yearPicker.setCurrentItem(yearAdapter.indexOf(selectCalendar.get(Calendar.YEAR) + ""));
        yearPicker.setOnItemSelectedListener(new WheelPickerView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(WheelPickerView picker, int position) {
                Calendar yearCalendar = Calendar.getInstance();
                // Day 1 is set before the year and month change, so a day such as the 31st cannot
                // roll into the next month before the month length is measured.
                yearCalendar.set(Calendar.DAY_OF_MONTH, 1);
                yearCalendar.set(Calendar.YEAR, Integer.parseInt(yearAdapter.getItem(yearPicker.getCurrentItem())));
                yearCalendar.set(Calendar.MONTH, monthPicker.getCurrentItem());
                // Example: February 2024 gives 29 and February 2023 gives 28.
                int realDayCount = yearCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                // 这里针对变化的天数处理，主要是选择不同的年和月需要重新处理
                if (realDayCount != dayPicker.getAdapter().getItemsCount()) {
                    dayPicker.setAdapter(new DateAdapter(createDayItems(realDayCount)));
                }
                scrollToSelectedDate();
                notifyDateChanged();
            }
        });
        // 天数
        dayPicker.setAdapter(new DateAdapter(createDayItems(selectCalendar.getActualMaximum(Calendar.DAY_OF_MONTH))));
        // Day of month is turned into a zero-based index.
        dayPicker.setCurrentItem(selectCalendar.get(Calendar.DAY_OF_MONTH) - 1);
        dayPicker.setOnItemSelectedListener(new WheelPickerView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(WheelPickerView picker, int position) {
                scrollToSelectedDate();
                notifyDateChanged();
            }
        });

        // 月
        monthPicker.setAdapter(new DateAdapter(getMonths()));
        // Calendar.MONTH 从0开始，与索引一致
        monthPicker.setCurrentItem(selectCalendar.get(Calendar.MONTH));
        // Uses the same day-count refresh as the year listener, but takes the month from
        // `position` and the year from the year wheel.
        monthPicker.setOnItemSelectedListener(new WheelPickerView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(WheelPickerView picker, int position) {
                Calendar monthCalendar = Calendar.getInstance();
                monthCalendar.set(Calendar.DAY_OF_MONTH, 1);
                monthCalendar.set(Calendar.YEAR, Integer.parseInt(yearAdapter.getItem(yearPicker.getCurrentItem())));
                monthCalendar.set(Calendar.MONTH, position); // 索引即 Calendar.MONTH
                int realDayCount = monthCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                // 这里针对变化的天数处理，主要是选择不同的年和月需要重新处理
                if (realDayCount != dayPicker.getAdapter().getItemsCount()) {
                    dayPicker.setAdapter(new DateAdapter(createDayItems(realDayCount)));
                }
                scrollToSelectedDate();
                notifyDateChanged();
            }
        });
    }

    /**
     * Time-only mode: these handlers notify without clamping to the min/max range.
     */
    private void setupTimePickers() {
        Calendar selectCalendar = Calendar.getInstance();
        selectCalendar.setTimeInMillis(currentDate);
        // 小时
        hourPicker.setAdapter(new DateAdapter(getHours()));
        // Same hour-to-index mapping as in `scrollToSelectedDate`: hour 0 goes to the last item
        // "00".
        int index = selectCalendar.get(Calendar.HOUR_OF_DAY);
        if (index == 0) {
            index = hourPicker.getAdapter().getItemsCount();
        }
        index = index - 1;

        hourPicker.setCurrentItem(index);
        hourPicker.setOnItemSelectedListener(new WheelPickerView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(WheelPickerView picker, int position) {
                notifyDateChanged();
            }
        });
        // 分钟
        if (minuteInterval <= 0) {
            minuteInterval = 10;
        }
        minutePicker.setAdapter(new DateAdapter(createMinuteItems(minuteInterval)));
        int minute = selectCalendar.get(Calendar.MINUTE);
        // Integer division rounds down to the nearest step.
        index = minute / minuteInterval;
        minutePicker.setCurrentItem(index);
        minutePicker.setOnItemSelectedListener(new WheelPickerView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(WheelPickerView picker, int position) {
                notifyDateChanged();
            }
        });

    }

    /**
     * 设置小时
     */
    private void setupHourPicker(Calendar selectCalendar) {
        // A null calendar leaves the hour wheel untouched.
        if (selectCalendar == null) {
            return;
        }

        // 小时
        if (hourPicker != null) {
            hourPicker.setAdapter(new DateAdapter(getHours()));
            // Hour 0 maps to the last index, and hour h maps to index h−1.
            int index = (selectCalendar.get(Calendar.HOUR_OF_DAY) == 0 ? hourPicker.getAdapter().getItemsCount() : selectCalendar.get(Calendar.HOUR_OF_DAY));
            index = index - 1;
            hourPicker.setCurrentItem(index);
            hourPicker.setOnItemSelectedListener(new WheelPickerView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(WheelPickerView picker, int position) {
                    scrollToSelectedDate();
                    notifyDateChanged();
                }
            });
        }
    }

    /**
     * 分钟
     *
     * @param selectCalendar
     */
    private void setupMinutePicker(Calendar selectCalendar) {
        // A null calendar leaves the minute wheel untouched.
        if (selectCalendar == null) {
            return;
        }
        if (minuteInterval <= 0) {
            minuteInterval = 10;
        }
        // Rebuilt on every call, so a changed interval takes effect on the next
        // `setupViews(false)`.
        minutePicker.setAdapter(new DateAdapter(createMinuteItems(minuteInterval)));
        int minute = selectCalendar.get(Calendar.MINUTE);
        int index = minute / minuteInterval;
        minutePicker.setCurrentItem(index);
        minutePicker.setOnItemSelectedListener(new WheelPickerView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(WheelPickerView picker, int position) {
                scrollToSelectedDate();
                notifyDateChanged();
            }
        });
    }

    /**
     * Stores the flag and, once shown, rebuilds the current wheels; returns `this` for chaining.
     */
    public DateTimePicker enableDisplayPast(boolean displayPast) {
        this.displayPast = displayPast;
        if (hasShowed) {
            setupViews(false);
        }
        return this;
    }

    /**
     * 获取当前选择的时间
     *
     * @return
     */
    public long getSelectDate() {
        // Starting from `currentDate` keeps any field without a bound wheel (and always the
        // seconds) at `currentDate`'s value.
        Calendar defaultTime = Calendar.getInstance();
        defaultTime.setTimeInMillis(currentDate);
        if (dateWeekPicker != null) {
            // 日期星期
            Calendar dateCalendar = (Calendar) dateWeekPicker.getTag();
            // Only the date part comes from the tag; hour and minute are applied below.
            defaultTime.set(dateCalendar.get(Calendar.YEAR), dateCalendar.get(Calendar.MONTH), dateCalendar.get(Calendar.DAY_OF_MONTH));
        }
        if (yearPicker != null) {
            // 年
            int year = Integer.parseInt((String) yearPicker.getAdapter().getItem(yearPicker.getCurrentItem()));
            defaultTime.set(Calendar.YEAR, year);
        }
        if (monthPicker != null) {
            // 月，索引即 Calendar.MONTH
            int month = monthPicker.getCurrentItem();
            // Month index is already `Calendar.MONTH`.
            defaultTime.set(Calendar.MONTH, month);
        }
        if (dayPicker != null) {
            // 日
            defaultTime.set(Calendar.DAY_OF_MONTH, dayPicker.getCurrentItem() + 1);
        }
        // Applied only when both wheels are bound. Example: hour index 23 gives 24 and then 0,
        // index 13 gives 14, and minute index 3 at interval 10 gives 30.
        if (hourPicker != null && minutePicker != null) {
            // 时
            defaultTime.set(Calendar.HOUR_OF_DAY, hourPicker.getCurrentItem() + 1 == 24 ? 0 : hourPicker.getCurrentItem() + 1);
            // 分
            defaultTime.set(Calendar.MINUTE, minutePicker.getCurrentItem() * minuteInterval);
        }
        return defaultTime.getTimeInMillis();
    }

    public boolean isData_time_showYearText() {
        return showYearText;
    }

    public boolean isHasShowed() {
        return hasShowed;
    }

    /**
     * 设置当前日期，超出最小/最大日期时取边界值
     *
     * @param currentDate
     */
    public DateTimePicker setCurrentDate(long currentDate) {
        // Strict comparisons keep a value equal to a bound. Only bounds set before this call are
        // checked; setting min or max later does not re-clamp `currentDate`.
        if ((minDate != -1 && currentDate < minDate)) {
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

    public DateTimePicker setData_time_showYearText(boolean show) {
        this.showYearText = show;
        if (hasShowed) {
            setupViews(false);
        }
        return this;
    }

    /**
     * Stores the bound and, once shown, rebuilds the adapters so the date list and year range
     * follow it.
     */
    public DateTimePicker setMaxDate(long maxDate) {
        this.maxDate = maxDate;
        if (hasShowed) {
            setupViews(false);
        }
        return this;
    }

    public DateTimePicker setMinDate(long minDate) {
        this.minDate = minDate;
        if (hasShowed) {
            setupViews(false);
        }
        return this;
    }

    /**
     * Takes effect on the next rebuild; a value of zero or below is replaced by 10 when used.
     */
    public DateTimePicker setMinuteInterval(int interval) {
        this.minuteInterval = interval;
        if (hasShowed) {
            setupViews(false);
        }
        return this;
    }

    public DateTimePicker setOnDateChangeListener(OnDateChangeListener dateChangeListener) {
        this.dateChangeListener = dateChangeListener;
        return this;
    }

    /**
     * Before `show()` this only stores the type.
     */
    public DateTimePicker setType(Type type) {
        this.type = type;
        if (hasShowed) {
            // All six references are cleared, because `getSelectDate` and `scrollToSelectedDate`
            // act on any non-null wheel, and stale ones from the previous type would leak into the
            // result.
            dateWeekPicker = null;
            hourPicker = null;
            minutePicker = null;
            yearPicker = null;
            monthPicker = null;
            dayPicker = null;
            setupViews(true);
        }
        return this;
    }

    public void show() {
        // Runs before the flag is set, so this first build inflates, and later setters go the
        // rebuild path.
        applyType(type);
        hasShowed = true;
    }

    public DateTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Read-only list adapter; position i shows `items.get(i)`.
     */
    private static class DateAdapter implements WheelAdapter {
        List<String> items = new ArrayList<>();

        public DateAdapter(List<String> items) {
            this.items = items;
        }

        @Override
        public String getItem(int index) {
            // An index outside the list yields "" instead of an exception.
            String item = "";
            try {
                item = items.get(index);
            } catch (IndexOutOfBoundsException e) {
                // do nothing
            }
            return item;
        }

        @Override
        public int getItemsCount() {
            return items.size();
        }

        @Override
        public int indexOf(Object o) {
            // Uses `equals` on the strings; returns -1 when the label is absent.
            return items.indexOf(o);
        }
    }

    public interface OnDateChangeListener {
        void onDateChange(long date);
    }

    /**
     * Each value selects one layout and bind path in `setupViews`.
     */
    public enum Type {
        DATE, // 年月日
        TIME, // 时分
        DATE_TIME // 日期星期 + 时分
    }
}
