/*
 * Date and time helpers built on Joda-Time: parsing date strings in several layouts, converting
 * between DateTime and epoch seconds, counting days between dates, truncating to a Calendar field
 * and reading a server-adjusted clock. Parsed and epoch-derived values use fixed-offset zones,
 * mostly UTC, and applyDefaultTimeZone sets Joda's process-wide default zone to UTC+8.
 * currentServerTime subtracts the stored serverTimeOffset from a clock shifted by 8 hours, and
 * todayStart builds on that result.
 */
package com.ctrip.ibu.localization.util;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormatterBuilder;

public class SharkDateTimeUtil {


    static final int TRUNC_YEAR = 1;
    static final int TRUNC_MONTH = 2;
    static final int TRUNC_NONE = 0;

    private static final DateTimeZone UTC_ZONE = DateTimeZone.forOffsetHours(0);
    private static final DateTimeZone BEIJING_ZONE = DateTimeZone.forOffsetHours(8);

    /**
     * Kept in seconds, because currentServerTime subtracts it from an epoch-seconds value.
     */
    private static long serverTimeOffset = 0;

    @Nullable
    public static DateTime parseAnyDate(String dateStr) {

        // Parses the same way as the JSON deserializer. For example, /Date(1500000000000-0500)/
        // gives 1500000000 seconds in UTC minus 5 hours, and the minute digits of the offset are
        // not used.
        Pattern dotNetDatePattern = Pattern.compile("/Date\\((.*)([\\+-]\\d{2})(\\d{2})\\)/");
        Matcher m = dotNetDatePattern.matcher(dateStr);
        if (m.find()) {
            long millis = Long.parseLong(m.group(1));
            long seconds = millis / 1000;
            String utcSign = m.group(2).replaceFirst("\\+", "");
            int utcOffset = Integer.parseInt(utcSign);
            return fromEpochSecondsUtc(seconds).plusHours(utcOffset);
        }

        // no match, we use other format
        if (dateStr.matches("^\\d{1,2}/\\d{1,2}/\\d{4} \\d{1,2}:\\d{1,2}:\\d{1,2}$")) {
            // Each pattern is used only after its regex accepts the shape of the text. Strings
            // with a T separator or a zone suffix match none of these shapes and yield null.
            return parseWithPattern(dateStr, "MM/dd/yyyy HH:mm:ss");
        } else if (dateStr.matches("^\\d{1,2}/\\d{1,2}/\\d{4}$")) {
            return parseWithPattern(dateStr, "MM/dd/yyyy");
        } else if (dateStr.matches("^\\d{4}/\\d{1,2}/\\d{1,2} \\d{1,2}:\\d{1,2}:\\d{1,2}$")) {
            return parseWithPattern(dateStr, "yyyy/MM/dd HH:mm:ss");
        } else if (dateStr.matches("^\\d{4}/\\d{1,2}/\\d{1,2}$")) {
            return parseWithPattern(dateStr, "yyyy/MM/dd");
        } else if (dateStr.matches("^\\d{4}-\\d{1,2}-\\d{1,2}$")) {
            return parseWithPattern(dateStr, "yyyy-MM-dd");
        } else if (dateStr.matches("^\\d{4}-\\d{1,2}-\\d{1,2} \\d{1,2}:\\d{1,2}$")) {
            return parseWithPattern(dateStr, "yyyy-MM-dd HH:mm");
        } else if (dateStr.matches("^\\d{4}-\\d{1,2}-\\d{1,2} \\d{1,2}:\\d{1,2}:\\d{1,2}$")) {
            return parseWithPattern(dateStr, "yyyy-MM-dd HH:mm:ss");
        }
        return null;
    }


    public static int daysBetween(DateTime startTime, DateTime endTime) {
        int days = 0;
        if (startTime != null && endTime != null) {
            // Both times are set to midnight first, so 23:00 on one day to 01:00 the next counts
            // as 1 day, not 0. A null on either side gives 0, and an end before the start gives a
            // negative count.
            startTime = startTime.withTime(0, 0, 0, 0);
            endTime = endTime.withTime(0, 0, 0, 0);
            days = endTime.dayOfMonth().getDifference(startTime);
        }
        return days;
    }

    static DateTime fromEpochSecondsUtc(long epochSecond) {
        return fromEpochSeconds(epochSecond, 0);
    }


    public static void applyDefaultTimeZone() {
        // Changes Joda's default zone for the whole process, which affects every DateTime created
        // later without an explicit zone.
        DateTimeZone.setDefault(BEIJING_ZONE);
    }

    public static DateTime fromEpochSeconds(long epochSecond, int timeZoneOffset) {
        DateTimeZone timeZone = DateTimeZone.forOffsetHours(timeZoneOffset);
        // The offset is in whole hours, and the seconds are multiplied by 1000 for Joda's
        // milliseconds, so 1500000000 becomes 1500000000000.
        return new DateTime(epochSecond * 1000, timeZone);
    }

    // Today 设成0点
    public static DateTime todayStart() {
        DateTime today = currentServerTime();
        // The fields are cleared in the UTC zone of currentServerTime, so the result is midnight
        // of that shifted clock.
        return today.withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0);
    }

    private static long getServerTimeOffset() {
        return serverTimeOffset;
    }

    public static DateTime currentServerTime() {
        // The UTC instant is moved forward 8 hours, the stored offset is subtracted and the result
        // is shown in UTC, so its fields read as UTC+8 wall time. For example, at 00:00 UTC with
        // an offset of 0 the result shows 08:00.
        return fromEpochSeconds(DateTime.now(UTC_ZONE).plusHours(8).getMillis() / 1000 - getServerTimeOffset(), 0);
    }

    static long toEpochSeconds(DateTime time) {
        if (time == null) {
            // Null maps to 0 instead of throwing.
            return 0;
        }
        return time.getMillis() / 1000;
    }

    // Packs the date fields down to the given Calendar field into decimal digits, e.g. yyyyMMddHH
    private static long toNumericKey(DateTime time, int truncateTo) {
        long output = 0;
        long base = 1;
        // The cases fall through, so a finer field also adds every coarser field at higher digits.
        // For Calendar.DATE, 2020-03-04 gives 4 + 3*100 + 2020*10000 = 20200304. Any field value
        // without a case returns 0.
        switch (truncateTo) {
            case Calendar.MILLISECOND:
                output += time.getMillisOfSecond() * base;
                base *= 1000;
            case Calendar.SECOND:
                output += time.getSecondOfMinute() * base;
                base *= 100;
            case Calendar.MINUTE:
                output += time.getMinuteOfHour() * base;
                base *= 100;
            case Calendar.HOUR:
                output += time.getHourOfDay() * base;
                base *= 100;
            case Calendar.DATE:
                output += time.getDayOfMonth() * base;
                base *= 100;
            case Calendar.MONTH:
                output += time.getMonthOfYear() * base;
                base *= 100;
            case Calendar.YEAR:
                output += time.getYear() * base;
                return output;
        }
        return output;
    }

    @Nullable
    public static DateTime parseWithPattern(String sourceText, String pattern) {
        if (TextUtils.isEmpty(sourceText)) {
            return null;
        }
        // Text is parsed in UTC, so 2020-03-04 becomes midnight UTC. Text that fits a regex but
        // holds invalid values, such as month 13, makes Joda throw IllegalArgumentException.
        return DateTime.parse(sourceText, new DateTimeFormatterBuilder().appendPattern(pattern).toFormatter().withZone(UTC_ZONE));

    }


    @Deprecated
    public static DateTime parseDateTime(String dateTimeStr) {
        // Joda's ISO parser takes the zone from the text, or else from the default zone that
        // applyDefaultTimeZone may have set.
        return DateTime.parse(dateTimeStr);
    }


    public static DateTime truncateTo(DateTime source, int truncateTo) {
        // Each case clears every field finer than the given one, keeping the zone, so
        // Calendar.MONTH on 2020-03-04 15:30 gives 2020-03-01 00:00. Any other value, including
        // Calendar.MILLISECOND, returns the input unchanged.
        switch (truncateTo) {
            case Calendar.YEAR:
                source = source.withMonthOfYear(1).withDayOfMonth(1).withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0);
                break;
            case Calendar.MONTH:
                source = source.withDayOfMonth(1).withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0);
                break;
            case Calendar.DATE:
                source = source.withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0);
                break;
            case Calendar.HOUR:
                source = source.withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0);
                break;
            case Calendar.MINUTE:
                source = source.withSecondOfMinute(0).withMillisOfSecond(0);
                break;
            case Calendar.SECOND:
                source = source.withMillisOfSecond(0);
                break;
        }
        return source;
    }


}
