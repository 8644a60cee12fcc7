/*
 * Formats, parses and compares calendar values held as compact digit strings, and labels dates
 * relative to today. Parsing picks a pattern prefix that matches the input length. Comparison
 * truncates both parsed values to a chosen field level before subtracting. The relative labels
 * reuse that comparison at day level against the current calendar. Every formatter is built per
 * call with the English locale.
 */
package ctrip.foundation.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期工具类。日期串为"yyyyMMdd"，时间串为"yyyyMMddHHmmssSSS"。
 */
public class DateUtil {

    /**
     * Longest accepted pattern, 17 characters; shorter inputs use a prefix of it.
     */
    private static final String TIME_PATTERN = "yyyyMMddHHmmssSSS";
    /**
     * Indexed by DAY_OF_WEEK minus 1, so Sunday must stay first.
     */
    private static final String[] WEEKS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    public static Calendar getCurrentCalendar() {
        return CtripTime.getCurrentCalendar();
    }

    public static String getCurrentTime() {
        // Formats in the default time zone, giving the full 17-digit form that
        // getCalendarByDateStr can read back.
        return new SimpleDateFormat(TIME_PATTERN, Locale.ENGLISH).format(getCurrentCalendar().getTime());
    }

    /**
     * @param type 2："yyyy-MM-dd HH:mm:ss"，6："yyyyMMdd"，12："HH:mm:ss"，其他："yyyyMMddHHmmss"
     */
    public static String getCalendarStrBySimpleDateFormat(Calendar calendar, int type) {
        if (calendar == null) {
            return "";
        }
        String pattern;
        switch (type) {
            case 2:
                pattern = "yyyy-MM-dd HH:mm:ss";
                break;
            case 6:
                pattern = "yyyyMMdd";
                break;
            case 12:
                pattern = "HH:mm:ss";
                break;
            default:
                pattern = "yyyyMMddHHmmss";
                break;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        // Uses the calendar's own zone so the printed fields match what the calendar holds, not
        // the device zone.
        format.setTimeZone(calendar.getTimeZone());
        return format.format(calendar.getTime());
    }

    /**
     * 解析"yyyyMMdd"起头的日期或时间串，最长到毫秒；格式不对时返回null
     */
    public static Calendar getCalendarByDateStr(String dateStr) {
        // Length must be 8 to 17 inclusive. For example, 10 characters picks the pattern
        // yyyyMMddHH, and 19 characters returns null.
        if (StringUtil.emptyOrNull(dateStr) || dateStr.length() < 8 || dateStr.length() > TIME_PATTERN.length()) {
            return null;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat(TIME_PATTERN.substring(0, dateStr.length()), Locale.ENGLISH);
            // Strict mode rejects out-of-range fields such as month 13 instead of rolling them
            // over; non-digit text also throws and ends as null.
            format.setLenient(false);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(format.parse(dateStr));
            return calendar;
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * 两个时间串之差（毫秒，first减second），只比较前level级：1年 2月 3日 4时 5分 6秒 7毫秒
     */
    public static long compareDateStringByLevel(String first, String second, int level) {
        Calendar calendar1 = getCalendarByDateStr(first);
        Calendar calendar2 = getCalendarByDateStr(second);
        if (calendar1 == null || calendar2 == null) {
            // Unparseable input on either side returns 0, the same result as two equal times.
            return 0;
        }
        // For example, at level 3 two times on the same day differ by 0, whatever their hours.
        return truncate(calendar1, level) - truncate(calendar2, level);
    }

    private static long truncate(Calendar calendar, int level) {
        // Fields below the year, in order. Index level-1 is the first one reset, so level 1 resets
        // month onward and level 7 resets nothing.
        int[] fields = {Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND};
        // Works on a clone so the caller's calendar is not changed.
        Calendar copy = (Calendar) calendar.clone();
        // Levels below 1 act like level 1.
        for (int i = Math.max(level - 1, 0); i < fields.length; i++) {
            // Day of month is reset to 1 because 0 would roll back into the previous month; every
            // other field is reset to 0.
            copy.set(fields[i], fields[i] == Calendar.DAY_OF_MONTH ? 1 : 0);
        }
        return copy.getTimeInMillis();
    }

    private static int daysFromToday(String dateStr) {
        Calendar date = getCalendarByDateStr(dateStr);
        if (date == null) {
            // Sentinel that matches no label case, so invalid input falls to the empty-string
            // default.
            return Integer.MIN_VALUE;
        }
        // Both sides are reduced to yyyyMMdd strings, compared at day level, then divided by one
        // day in ms. For example, a date two days ahead gives 172,800,000 / 86,400,000 = 2;
        // integer division drops any remainder.
        return (int) (compareDateStringByLevel(getCalendarStrBySimpleDateFormat(date, 6),
                getCalendarStrBySimpleDateFormat(getCurrentCalendar(), 6), 3) / (24L * 60 * 60 * 1000));
    }

    /**
     * 今天、明天、后天，其他日期返回""
     */
    public static String getDateStrCompareToDay(String dateStr) {
        switch (daysFromToday(dateStr)) {
            case 0:
                return "今天";
            case 1:
                return "明天";
            case 2:
                return "后天";
            default:
                return "";
        }
    }

    /**
     * 前天、昨天、今天、明天、后天，其他日期返回""
     */
    public static String getFiveDateStrCompareToDay(String dateStr) {
        // For the cases 0 to 2, delegation parses dateStr a second time.
        switch (daysFromToday(dateStr)) {
            case -2:
                return "前天";
            case -1:
                return "昨天";
            default:
                return getDateStrCompareToDay(dateStr);
        }
    }

    /**
     * 公历固定日期的节日，不是节日时返回""
     */
    public static String getHolidayString(String dateStr) {
        if (StringUtil.emptyOrNull(dateStr) || dateStr.length() < 8) {
            return "";
        }
        // Characters 4 to 7 are the MMdd part; they are not checked as a valid date.
        switch (dateStr.substring(4, 8)) {
            case "0101":
                return "元旦";
            case "0214":
                return "情人节";
            case "0501":
                return "劳动节";
            case "0601":
                return "儿童节";
            case "1001":
                return "国庆节";
            case "1225":
                return "圣诞节";
            default:
                return "";
        }
    }

    public static String getShowWeekByCalendar2(Calendar calendar) {
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday.
        return calendar == null ? "" : WEEKS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }
}
