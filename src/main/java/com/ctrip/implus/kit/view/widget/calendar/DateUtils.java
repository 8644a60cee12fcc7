/*
 * Static helpers that parse and format calendar dates, all pinned to the Asia/Shanghai time zone
 * rather than the device's zone. Integer format codes are paired with SimpleDateFormat patterns,
 * and getCalendarStrBySimpleDateFormat maps each code to its pattern. getCalendarByDateStr reads
 * the compact yyyyMMdd prefix back into a Calendar set to midnight. daysInMonth and isLeapYear
 * feed threeMonthsContainDays, which counts the days in the current month and the two before it.
 */
package com.ctrip.implus.kit.view.widget.calendar;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

public class DateUtils {
    public static final String TIMEZONE_CN = "Asia/Shanghai";
    /**
     * Each SIMPLEFORMATTYPEn code selects the SIMPLEFORMATTYPESTRINGn pattern in
     * getCalendarStrBySimpleDateFormat, and the codes run from 1 to 18 with no gaps.
     */
    public static final int SIMPLEFORMATTYPE1 = 1;
    public static final String SIMPLEFORMATTYPESTRING1 = "yyyyMMddHHmmss";
    public static final int SIMPLEFORMATTYPE2 = 2;
    public static final String SIMPLEFORMATTYPESTRING2 = "yyyy-MM-dd HH:mm:ss";
    public static final int SIMPLEFORMATTYPE3 = 3;
    public static final String SIMPLEFORMATTYPESTRING3 = "yyyy-M-d HH:mm:ss";
    public static final int SIMPLEFORMATTYPE4 = 4;
    public static final String SIMPLEFORMATTYPESTRING4 = "yyyy-MM-dd HH:mm";
    public static final int SIMPLEFORMATTYPE5 = 5;
    public static final String SIMPLEFORMATTYPESTRING5 = "yyyy-M-d HH:mm";
    public static final int SIMPLEFORMATTYPE6 = 6;
    public static final String SIMPLEFORMATTYPESTRING6 = "yyyyMMdd";
    public static final int SIMPLEFORMATTYPE7 = 7;  //年月日以-分割
    public static final String SIMPLEFORMATTYPESTRING7 = "yyyy-MM-dd";
    public static final int SIMPLEFORMATTYPE8 = 8;  //年月日以-分割
    public static final String SIMPLEFORMATTYPESTRING8 = "yyyy-M-d";
    public static final int SIMPLEFORMATTYPE9 = 9;
    public static final String SIMPLEFORMATTYPESTRING9 = "yyyy年MM月dd日";
    public static final int SIMPLEFORMATTYPE10 = 10;
    public static final String SIMPLEFORMATTYPESTRING10 = "yyyy年M月d日";
    public static final int SIMPLEFORMATTYPE11 = 11;  //只有月日
    public static final String SIMPLEFORMATTYPESTRING11 = "M月d日";
    public static final int SIMPLEFORMATTYPE12 = 12;  //只有时分秒
    public static final String SIMPLEFORMATTYPESTRING12 = "HH:mm:ss";
    public static final int SIMPLEFORMATTYPE13 = 13;
    public static final String SIMPLEFORMATTYPESTRING13 = "HH:mm";
    public static final int SIMPLEFORMATTYPE14 = 14;
    public static final String SIMPLEFORMATTYPESTRING14 = "yyyy/MM/dd";
    public static final int SIMPLEFORMATTYPE15 = 15; //只有月日
    public static final String SIMPLEFORMATTYPESTRING15 = "MM月dd日";
    public static final int SIMPLEFORMATTYPE16 = 16;
    public static final String SIMPLEFORMATTYPESTRING16 = "yyyy/MM/dd HH:mm:ss";
    public static final int SIMPLEFORMATTYPE17 = 17; //只有月日
    public static final String SIMPLEFORMATTYPESTRING17 = "MM-dd";
    public static final int SIMPLEFORMATTYPE18 = 18;
    public static final String SIMPLEFORMATTYPESTRING18 = "yyyy-MM";

    public static final int TYPE_WORK_DAY = 1;
    public static final int TYPE_REST_DAY = 2;

    /**
     * These are the one-based numbers of the months with 31 days. The array holds boxed values so
     * that Arrays.asList gives a List<Integer> whose contains can match an autoboxed int month.
     */
    private static final Integer[] bigMonths = new Integer[]{1, 3, 5, 7, 8, 10, 12};

    /**
     * Takes a one-based month. Any month other than 2 that is not in bigMonths counts as 30 days,
     * and that includes out-of-range values such as 0 or 13.
     */
    private static int daysInMonth(int month, int year) {
        if (month == 2) {
            return isLeapYear(year) ? 29 : 28;
        } else if (Arrays.asList(bigMonths).contains(month)) {
            return 31;
        } else {
            return 30;
        }
    }

    /**
     * Only the first eight characters are read, as a four-digit year, a two-digit month and a
     * two-digit day. A longer yyyyMMddHHmmss string therefore parses to the same day. Null, empty
     * or shorter input returns null.
     */
    public static Calendar getCalendarByDateStr(String str) {
        if (TextUtils.isEmpty(str) || str.length() < 8) return null;
        Calendar calendar = getLocalCalendar();
        try {
            // The month is reduced by one because Calendar months start at 0, so a month of 03
            // becomes index 2. This line zeroes the time of day and the next zeroes milliseconds,
            // giving midnight in the Shanghai zone. If a substring is not a number, the exception
            // comes before set, so the returned calendar still holds the current time.
            calendar.set(Integer.valueOf(str.substring(0, 4)), Integer.valueOf(str.substring(4, 6))-1, Integer.valueOf(str.substring(6, 8)), 0, 0, 0);
            calendar.set(Calendar.MILLISECOND, 0);
        } catch (Exception e) {

        }
        return calendar;
    }

    /**
     * An unknown format code keeps the yyyyMMddHHmmss default. A null calendar gives an empty
     * string, and a null time zone means Asia/Shanghai.
     */
    public static String getCalendarStrBySimpleDateFormat(Calendar calendar, TimeZone timeZone, int format) {
        String str = "";
        String pattern = SIMPLEFORMATTYPESTRING1;
        switch (format) {
            case DateUtils.SIMPLEFORMATTYPE1:
                //默认即为此格式
                break;
            case DateUtils.SIMPLEFORMATTYPE2:
                pattern = SIMPLEFORMATTYPESTRING2;
                break;
            case DateUtils.SIMPLEFORMATTYPE3:
                pattern = SIMPLEFORMATTYPESTRING3;
                break;
            case DateUtils.SIMPLEFORMATTYPE4:
                pattern = SIMPLEFORMATTYPESTRING4;
                break;
            case DateUtils.SIMPLEFORMATTYPE5:
                pattern = SIMPLEFORMATTYPESTRING5;
                break;
            case DateUtils.SIMPLEFORMATTYPE6:
                pattern = SIMPLEFORMATTYPESTRING6;
                break;
            case DateUtils.SIMPLEFORMATTYPE7:
                pattern = SIMPLEFORMATTYPESTRING7;
                break;
            case DateUtils.SIMPLEFORMATTYPE8:
                pattern = SIMPLEFORMATTYPESTRING8;
                break;
            case DateUtils.SIMPLEFORMATTYPE9:
                pattern = SIMPLEFORMATTYPESTRING9;
                break;
            case DateUtils.SIMPLEFORMATTYPE10:
                pattern = SIMPLEFORMATTYPESTRING10;
                break;
            case DateUtils.SIMPLEFORMATTYPE11:
                pattern = SIMPLEFORMATTYPESTRING11;
                break;
            case DateUtils.SIMPLEFORMATTYPE12:
                pattern = SIMPLEFORMATTYPESTRING12;
                break;
            case DateUtils.SIMPLEFORMATTYPE13:
                pattern = SIMPLEFORMATTYPESTRING13;
                break;
            case DateUtils.SIMPLEFORMATTYPE14:
                pattern = SIMPLEFORMATTYPESTRING14;
                break;
            case DateUtils.SIMPLEFORMATTYPE15:
                pattern = SIMPLEFORMATTYPESTRING15;
                break;
            case DateUtils.SIMPLEFORMATTYPE16:
                pattern = SIMPLEFORMATTYPESTRING16;
                break;
            case DateUtils.SIMPLEFORMATTYPE17:
                pattern = SIMPLEFORMATTYPESTRING17;
                break;
            case DateUtils.SIMPLEFORMATTYPE18:
                pattern = SIMPLEFORMATTYPESTRING18;
                break;
            default:
                break;
        }

        if(!TextUtils.isEmpty(pattern) && calendar != null) {
            // A new formatter is built on each call and uses the device's default locale. Its zone
            // is set explicitly, so the output shows wall-clock time in that zone rather than in
            // the calendar's own zone.
            SimpleDateFormat sdf = new SimpleDateFormat(pattern);
            sdf.setTimeZone(timeZone == null?TimeZone.getTimeZone(TIMEZONE_CN):timeZone);
            str = sdf.format(calendar.getTime());
        }

        return str;
    }

    public static Calendar getCurrentCalendar() {
        return getLocalCalendar();
    }

    /**
     * Calendar.getInstance fills in the current time. The fixed zone makes field reads such as
     * YEAR and MONTH follow Shanghai time on any device.
     */
    public static Calendar getLocalCalendar(){
        return Calendar.getInstance(TimeZone.getTimeZone(TIMEZONE_CN));
    }

    private static boolean isLeapYear(int year) {
        // Because && binds tighter than ||, this is the Gregorian rule: a year divisible by 4 but
        // not by 100, or divisible by 400. A century year that is not divisible by 400 is not a
        // leap year.
        return year % 4 == 0 && year % 100 != 0 || year % 100 == 0 && year % 400 == 0;
    }

    public static int threeMonthsContainDays() {
        Calendar mCalendar = getCurrentCalendar();
        // Calendar.MONTH is 0-based, daysInMonth expects 1-based months
        int monthDays1 = daysInMonth(mCalendar.get(Calendar.MONTH) + 1, mCalendar.get(Calendar.YEAR));
        // Stepping back one month at a time lets Calendar roll over the year, so in January the
        // sum covers January, December and November: 31 + 31 + 30 = 92. Only YEAR and MONTH are
        // read after each add, so any clamping of the day of month does not change the result.
        mCalendar.add(Calendar.MONTH, -1);
        int monthDays2 = daysInMonth(mCalendar.get(Calendar.MONTH) + 1, mCalendar.get(Calendar.YEAR));
        mCalendar.add(Calendar.MONTH, -1);
        int monthDays3 = daysInMonth(mCalendar.get(Calendar.MONTH) + 1, mCalendar.get(Calendar.YEAR));
        return monthDays1 + monthDays2 + monthDays3;
    }
}
