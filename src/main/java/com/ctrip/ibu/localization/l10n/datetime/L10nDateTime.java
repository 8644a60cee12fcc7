package com.ctrip.ibu.localization.l10n.datetime;

import android.text.TextUtils;

import java.util.Locale;

import org.joda.time.DateTime;

public class L10nDateTime {

    /**
     * Read only by formatPattern, which checks only which letters occur in it, lowercased. It is
     * not passed to the builder as a format string.
     */
    public String pattern;

    /**
     * Epoch milliseconds; formatPattern returns null unless this is greater than zero.
     */
    public long timestamp;

    /**
     * Null leaves the locale to the builder.
     */
    public Locale locale;

    /**
     * Offset from UTC in seconds, used by formatPattern only when it lies within plus or minus
     * 86399.
     */
    public int utcOffset = 28800;

    // When false, the full month and weekday keys are added as well.
    public boolean compact;

    @Deprecated
    public static String formatROffMillis(long millis){
        return new DateTimeFormatter.Builder(millis).fullDate(false).build().format();
    }

    @Deprecated
    public static String formatTOffOffMillis(long millis){
        return new DateTimeFormatter.Builder(millis).monthDayWeekday(false, false).build().format();
    }

    /**
     * The AtOffset variants pass the offset straight to offsetSeconds without the one-day range
     * check that formatPattern applies.
     */
    public static String formatJOnMillisAtOffset(long millis, int offset){
        return new DateTimeFormatter.Builder(millis).offsetSeconds(offset).weekday(true).build().format();
    }

    /**
     * Time variants take a joda DateTime in place of epoch milliseconds and set no offset
     * themselves.
     */
    public static String formatROffTime(DateTime time){
        return new DateTimeFormatter.Builder(time).fullDate(false).build().format();
    }

    public static String formatTOffOffMillisAtOffset(long millis, int offset){
        return new DateTimeFormatter.Builder(millis).offsetSeconds(offset).monthDayWeekday(false, false).build().format();
    }

    public static String formatJOnTime(DateTime time){
        return new DateTimeFormatter.Builder(time).weekday(true).build().format();
    }

    public static String formatTOffOffTime(DateTime time){
        return new DateTimeFormatter.Builder(time).monthDayWeekday(false, false).build().format();
    }

    @Deprecated
    public static String formatJOffMillis(long millis){
        return new DateTimeFormatter.Builder(millis).weekday(false).build().format();
    }

    @Deprecated
    public static String formatFMillis(long millis){
        return new DateTimeFormatter.Builder(millis).numericDate().build().format();
    }

    public static String formatTOffOffTimeAtOffset(DateTime time, int offset){
        return new DateTimeFormatter.Builder(time).offsetSeconds(offset).monthDayWeekday(false, false).build().format();
    }

    public static String formatJOffMillisAtOffset(long millis, int offset){
        return new DateTimeFormatter.Builder(millis).offsetSeconds(offset).weekday(false).build().format();
    }

    public static String formatFMillisAtOffset(long millis, int offset){
        return new DateTimeFormatter.Builder(millis).offsetSeconds(offset).numericDate().build().format();
    }

    @Deprecated
    public static String formatGOnMillis(long millis){
        return new DateTimeFormatter.Builder(millis).yearMonth(true).build().format();
    }

    public static String formatJOffTime(DateTime time){
        return new DateTimeFormatter.Builder(time).weekday(false).build().format();
    }

    public static String formatFTime(DateTime time){
        return new DateTimeFormatter.Builder(time).numericDate().build().format();
    }

    public static String formatGOnMillisAtOffset(long millis, int offset){
        return new DateTimeFormatter.Builder(millis).offsetSeconds(offset).yearMonth(true).build().format();
    }

    @Deprecated
    public static String formatVOnOnMillis(long millis){
        return new DateTimeFormatter.Builder(millis).monthDayWeekdayHourMinute(true, true).build().format();
    }

    @Deprecated
   public static String formatSOnMillis(long millis){
       return new DateTimeFormatter.Builder(millis).dateTime(true).build().format();
    }

    public static String formatGOnTime(DateTime time){
        return new DateTimeFormatter.Builder(time).yearMonth(true).build().format();
    }

    public static String formatVOnOnMillisAtOffset(long millis, int offset){
        return new DateTimeFormatter.Builder(millis).offsetSeconds(offset).monthDayWeekdayHourMinute(true, true).build().format();
    }

    public static String formatSOnMillisAtOffset(long millis, int offset){
        return new DateTimeFormatter.Builder(millis).offsetSeconds(offset).dateTime(true).build().format();
    }

    @Deprecated
    public static String formatGOffMillis(long millis){
        return new DateTimeFormatter.Builder(millis).yearMonth(false).build().format();
    }

    public static String formatVOnOnTime(DateTime time){
        return new DateTimeFormatter.Builder(time).monthDayWeekdayHourMinute(true, true).build().format();
    }

    public static String formatSOnTime(DateTime time){
        return new DateTimeFormatter.Builder(time).dateTime(true).build().format();
    }

    public static String formatGOffMillisAtOffset(long millis, int offset){
        return new DateTimeFormatter.Builder(millis).offsetSeconds(offset).yearMonth(false).build().format();
    }

    @Deprecated
    public static String formatVOffOffMillis(long millis){
        return new DateTimeFormatter.Builder(millis).monthDayWeekdayHourMinute(false, false).build().format();
    }

    @Deprecated
   public static String formatSOffMillis(long millis){
       return new DateTimeFormatter.Builder(millis).dateTime(false).build().format();
    }

    public static String formatGOffTime(DateTime time){
        return new DateTimeFormatter.Builder(time).yearMonth(false).build().format();
    }

    public static String formatVOffOffMillisAtOffset(long millis, int offset){
        return new DateTimeFormatter.Builder(millis).offsetSeconds(offset).monthDayWeekdayHourMinute(false, false).build().format();
    }

    public static String formatSOffMillisAtOffset(long millis, int offset){
        return new DateTimeFormatter.Builder(millis).offsetSeconds(offset).dateTime(false).build().format();
    }

    @Deprecated
    public static String formatAMillis(long millis){
        return new DateTimeFormatter.Builder(millis).hourMinute().build().format();
    }

    public static String formatVOffOffTime(DateTime time){
        return new DateTimeFormatter.Builder(time).monthDayWeekdayHourMinute(false, false).build().format();
    }

    public static String formatSOffTime(DateTime time){
        return new DateTimeFormatter.Builder(time).dateTime(false).build().format();
    }

    public static String formatAMillisAtOffset(long millis, int offset){
        return new DateTimeFormatter.Builder(millis).offsetSeconds(offset).hourMinute().build().format();
    }

    @Deprecated
    public static String formatEMillis(long millis){
        return new DateTimeFormatter.Builder(millis).hourMinuteSecond().build().format();
    }

    public static String formatATime(DateTime time){
        return new DateTimeFormatter.Builder(time).hourMinute().build().format();
    }

    public static String formatEMillisAtOffset(long millis, int offset){
        return new DateTimeFormatter.Builder(millis).offsetSeconds(offset).hourMinuteSecond().build().format();
    }

    @Deprecated
    public static String formatNOnMillis(long millis){
        return new DateTimeFormatter.Builder(millis).dayMonth(true).build().format();
    }

    public static String formatETime(DateTime time){
        return new DateTimeFormatter.Builder(time).hourMinuteSecond().build().format();
    }

    public static String formatNOnMillisAtOffset(long millis, int offset){
        return new DateTimeFormatter.Builder(millis).offsetSeconds(offset).dayMonth(true).build().format();
    }

    @Deprecated
    public static String formatROnMillis(long millis){
        return new DateTimeFormatter.Builder(millis).fullDate(true).build().format();
    }

    public static String formatNOnTime(DateTime time){
        return new DateTimeFormatter.Builder(time).dayMonth(true).build().format();
    }

    @Deprecated
    public static String formatROnMillisAtOffset(long millis, int offset){
        return new DateTimeFormatter.Builder(millis).offsetSeconds(offset).fullDate(true).build().format();
    }

    @Deprecated
    public static String formatNOffMillis(long millis){
        return new DateTimeFormatter.Builder(millis).dayMonth(false).build().format();
    }

    public static String formatROnTime(DateTime time){
        return new DateTimeFormatter.Builder(time).fullDate(true).build().format();
    }

    public static String formatNOffMillisAtOffset(long millis, int offset){
        return new DateTimeFormatter.Builder(millis).offsetSeconds(offset).dayMonth(false).build().format();
    }

    @Deprecated
    public static String formatROffMillisAlt(long millis){
        return new DateTimeFormatter.Builder(millis).fullDate(false).build().format();
    }

    public static String formatNOffTime(DateTime time){
        return new DateTimeFormatter.Builder(time).dayMonth(false).build().format();
    }

    public static String formatROffMillisAtOffset(long millis, int offset){
        return new DateTimeFormatter.Builder(millis).offsetSeconds(offset).fullDate(false).build().format();
    }

    @Deprecated
    public static String formatLOnMillis(long millis){
        return new DateTimeFormatter.Builder(millis).yearMonthDayHourMinute(true).build().format();
    }

    /**
     * Same builder calls as formatROffTime.
     */
    public static String formatROffTimeAlt(DateTime time){
        return new DateTimeFormatter.Builder(time).fullDate(false).build().format();
    }

    public static String formatLOnMillisAtOffset(long millis, int offset){
        return new DateTimeFormatter.Builder(millis).offsetSeconds(offset).yearMonthDayHourMinute(true).build().format();
    }

    @Deprecated
    public static String formatMOnMillis(long millis){
        return new DateTimeFormatter.Builder(millis).yearMonthDayHourMinuteSecond(true).build().format();
    }

    public static String formatLOnTime(DateTime time){
        return new DateTimeFormatter.Builder(time).yearMonthDayHourMinute(true).build().format();
    }

    @Deprecated
    public static String formatLOffMillis(long millis){
        return new DateTimeFormatter.Builder(millis).yearMonthDayHourMinute(false).build().format();
    }

    public static String formatMOnMillisAtOffset(long millis, int offset){
        return new DateTimeFormatter.Builder(millis).offsetSeconds(offset).yearMonthDayHourMinuteSecond(true).build().format();
    }

    public static String formatMOnTime(DateTime time){
        return new DateTimeFormatter.Builder(time).yearMonthDayHourMinuteSecond(true).build().format();
    }

    public static String formatLOffMillisAtOffset(long millis, int offset){
        return new DateTimeFormatter.Builder(millis).offsetSeconds(offset).yearMonthDayHourMinute(false).build().format();
    }

    @Deprecated
    public static String formatMOffMillis(long millis){
        return new DateTimeFormatter.Builder(millis).yearMonthDayHourMinuteSecond(false).build().format();
    }

    public static String formatLOffTime(DateTime time){
        return new DateTimeFormatter.Builder(time).yearMonthDayHourMinute(false).build().format();
    }

    public static String formatMOffMillisAtOffset(long millis, int offset){
        return new DateTimeFormatter.Builder(millis).offsetSeconds(offset).yearMonthDayHourMinuteSecond(false).build().format();
    }

    @Deprecated
    public static String formatXOnOnMillis(long millis){
        return new DateTimeFormatter.Builder(millis).weekdayMonthDay(true, true).build().format();
    }

    /**
     * Negative and zero entries in flags are skipped, so callers can pass 0 as a placeholder. An
     * empty flags array builds with no keys added. A null locale leaves the builder's locale
     * unchanged. No offset is set, so the builder's own offset applies.
     */
    public static String formatWithFlagsMillis(long millis, Locale locale, int... flags){
        DateTimeFormatter.Builder builder = new DateTimeFormatter.Builder(millis);
        // Flags are added in array order, and repeated flags are passed on as many times as they
        // appear.
        for (int i = 0; i < flags.length; i++)
        {
            if (flags[i] > 0){
                builder.addKey(flags[i]);
            }
        }
        if (locale != null){
            builder.locale(locale);
        }
        return builder.build().format();
    }

    public static String formatMOffTime(DateTime time){
        return new DateTimeFormatter.Builder(time).yearMonthDayHourMinuteSecond(false).build().format();
    }

    public static String formatXOnOnMillisAtOffset(long millis, int offset){
        return new DateTimeFormatter.Builder(millis).offsetSeconds(offset).weekdayMonthDay(true, true).build().format();
    }

    /**
     * Same rules as formatWithFlagsMillis, starting from a DateTime instead of epoch milliseconds.
     */
    public static String formatWithFlagsTime(DateTime time, Locale locale, int... flags){
        DateTimeFormatter.Builder builder = new DateTimeFormatter.Builder(time);
        for (int i = 0; i < flags.length; i++)
        {
            if (flags[i] > 0){
                builder.addKey(flags[i]);
            }
        }
        if (locale != null){
            builder.locale(locale);
        }
        return builder.build().format();
    }

    @Deprecated
    public static String formatIOnMillis(long millis){
        return new DateTimeFormatter.Builder(millis).month(true).build().format();
    }

    public static String formatXOnOnTime(DateTime time){
        return new DateTimeFormatter.Builder(time).weekdayMonthDay(true, true).build().format();
    }

    @Deprecated
    public static String formatCOnMillis(long millis){
        return new DateTimeFormatter.Builder(millis).yearMonthDay(true).build().format();
    }

    public static String formatIOnMillisAtOffset(long millis, int offset){
        return new DateTimeFormatter.Builder(millis).offsetSeconds(offset).month(true).build().format();
    }

    @Deprecated
    public static String formatXOffOffMillis(long millis){
        return new DateTimeFormatter.Builder(millis).weekdayMonthDay(false, false).build().format();
    }

    public static String formatCOnMillisAtOffset(long millis, int offset){
        return new DateTimeFormatter.Builder(millis).offsetSeconds(offset).yearMonthDay(true).build().format();
    }

    public static String formatIOnTime(DateTime time){
        return new DateTimeFormatter.Builder(time).month(true).build().format();
    }

    public static String formatXOffOffMillisAtOffset(long millis, int offset){
        return new DateTimeFormatter.Builder(millis).offsetSeconds(offset).weekdayMonthDay(false, false).build().format();
    }

    public static String formatCOnTime(DateTime time){
        return new DateTimeFormatter.Builder(time).yearMonthDay(true).build().format();
    }

    @Deprecated
    public static String formatIOffMillis(long millis){
        return new DateTimeFormatter.Builder(millis).month(false).build().format();
    }

    public static String formatXOffOffTime(DateTime time){
        return new DateTimeFormatter.Builder(time).weekdayMonthDay(false, false).build().format();
    }

    @Deprecated
    public static String formatCOffMillis(long millis){
        return new DateTimeFormatter.Builder(millis).yearMonthDay(false).build().format();
    }

    public static String formatIOffMillisAtOffset(long millis, int offset){
        return new DateTimeFormatter.Builder(millis).offsetSeconds(offset).month(false).build().format();
    }

    @Deprecated
    public static String formatWOnOnMillis(long millis){
        return new DateTimeFormatter.Builder(millis).yearMonthDayWeekdayHourMinute(true, true).build().format();
    }

    public static String formatCOffMillisAtOffset(long millis, int offset){
        return new DateTimeFormatter.Builder(millis).offsetSeconds(offset).yearMonthDay(false).build().format();
    }

    public static String formatIOffTime(DateTime time){
        return new DateTimeFormatter.Builder(time).month(false).build().format();
    }

    public static String formatWOnOnTime(DateTime time){
        return new DateTimeFormatter.Builder(time).yearMonthDayWeekdayHourMinute(true, true).build().format();
    }

    public static String formatCOffTime(DateTime time){
        return new DateTimeFormatter.Builder(time).yearMonthDay(false).build().format();
    }

    @Deprecated
    public static String formatUOnOnMillis(long millis){
        return new DateTimeFormatter.Builder(millis).yearMonthDayWeekday(true, true).build().format();
    }

    @Deprecated
    public static String formatWOffOffMillis(long millis){
        return new DateTimeFormatter.Builder(millis).yearMonthDayWeekdayHourMinute(false, false).build().format();
    }

    @Deprecated
    public static String formatYOnMillis(long millis){
        return new DateTimeFormatter.Builder(millis).monthName(true).build().format();
    }

    public static String formatUOnOnMillisAtOffset(long millis, int offset){
        return new DateTimeFormatter.Builder(millis).offsetSeconds(offset).yearMonthDayWeekday(true, true).build().format();
    }

    public static String formatWOffOffTime(DateTime time){
        return new DateTimeFormatter.Builder(time).yearMonthDayWeekdayHourMinute(false, false).build().format();
    }

    public static String formatYOnMillisAtOffset(long millis, int offset){
        return new DateTimeFormatter.Builder(millis).offsetSeconds(offset).monthName(true).build().format();
    }

    public static String formatUOnOnTime(DateTime time){
        return new DateTimeFormatter.Builder(time).yearMonthDayWeekday(true, true).build().format();
    }

    @Deprecated
    public static String formatVOnOnMillisAlt(long millis){
        return new DateTimeFormatter.Builder(millis).monthDayWeekdayHourMinute(true, true).build().format();
    }

    public static String formatYOnTime(DateTime time){
        return new DateTimeFormatter.Builder(time).monthName(true).build().format();
    }

    @Deprecated
    public static String formatUOffOffMillis(long millis){
        return new DateTimeFormatter.Builder(millis).yearMonthDayWeekday(false, false).build().format();
    }

    /**
     * Same builder calls as formatVOnOnTime.
     */
    public static String formatVOnOnTimeAlt(DateTime time){
        return new DateTimeFormatter.Builder(time).monthDayWeekdayHourMinute(true, true).build().format();
    }

    @Deprecated
    public static String formatYOffMillis(long millis){
        return new DateTimeFormatter.Builder(millis).monthName(false).build().format();
    }

    public static String formatUOffOffMillisAtOffset(long millis, int offset){
        return new DateTimeFormatter.Builder(millis).offsetSeconds(offset).yearMonthDayWeekday(false, false).build().format();
    }

    @Deprecated
    public static String formatVOffOffMillisAlt(long millis){
       return new DateTimeFormatter.Builder(millis).monthDayWeekdayHourMinute(false, false).build().format();
    }

    public static String formatYOffMillisAtOffset(long millis, int offset){
        return new DateTimeFormatter.Builder(millis).offsetSeconds(offset).monthName(false).build().format();
    }

    public static String formatUOffOffTime(DateTime time){
        return new DateTimeFormatter.Builder(time).yearMonthDayWeekday(false, false).build().format();
    }

    /**
     * Same builder calls as formatVOffOffTime.
     */
    public static String formatVOffOffTimeAlt(DateTime time){
        return new DateTimeFormatter.Builder(time).monthDayWeekdayHourMinute(false, false).build().format();
    }

    public static String formatYOffTime(DateTime time){
        return new DateTimeFormatter.Builder(time).monthName(false).build().format();
    }

    @Deprecated
    public static String formatTOnOnMillis(long millis){
        return new DateTimeFormatter.Builder(millis).monthDayWeekday(true, true).build().format();
    }

    @Deprecated
    public static String formatKOnMillis(long millis){
        return new DateTimeFormatter.Builder(millis).monthDayHourMinute(true).build().format();
    }

    @Deprecated
    public static String formatQOnMillis(long millis){
        return new DateTimeFormatter.Builder(millis).weekdayHourMinute(true).build().format();
    }

    public static String formatTOnOnTime(DateTime time){
        return new DateTimeFormatter.Builder(time).monthDayWeekday(true, true).build().format();
    }

    public static String formatKOnMillisAtOffset(long millis, int offset){
        return new DateTimeFormatter.Builder(millis).offsetSeconds(offset).monthDayHourMinute(true).build().format();
    }

    public static String formatQOnMillisAtOffset(long millis, int offset){
        return new DateTimeFormatter.Builder(millis).offsetSeconds(offset).weekdayHourMinute(true).build().format();
    }

    @Deprecated
    public static String formatTOffOffMillisAlt(long millis){
        return new DateTimeFormatter.Builder(millis).monthDayWeekday(false, false).build().format();
    }

    public static String formatKOnTime(DateTime time){
        return new DateTimeFormatter.Builder(time).monthDayHourMinute(true).build().format();
    }

    public static String formatQOnTime(DateTime time){
        return new DateTimeFormatter.Builder(time).weekdayHourMinute(true).build().format();
    }

    @Deprecated
    public static String formatTOffOffTimeAlt(DateTime time){
        return new DateTimeFormatter.Builder(time).monthDayWeekday(false, false).build().format();
    }

    @Deprecated
    public static String formatKOffMillis(long millis){
        return new DateTimeFormatter.Builder(millis).monthDayHourMinute(false).build().format();
    }

    @Deprecated
    public static String formatQOffMillis(long millis){
        return new DateTimeFormatter.Builder(millis).weekdayHourMinute(false).build().format();
    }

    @Deprecated
    public static String formatHOnMillis(long millis){
        return new DateTimeFormatter.Builder(millis).monthDay(true).build().format();
    }

    public static String formatKOffMillisAtOffset(long millis, int offset){
        return new DateTimeFormatter.Builder(millis).offsetSeconds(offset).monthDayHourMinute(false).build().format();
    }

    public static String formatQOffMillisAtOffset(long millis, int offset){
        return new DateTimeFormatter.Builder(millis).offsetSeconds(offset).weekdayHourMinute(false).build().format();
    }

    public static String formatHOnMillisAtOffset(long millis, int offset){
        return new DateTimeFormatter.Builder(millis).offsetSeconds(offset).monthDay(true).build().format();
    }

    public static String formatKOffTime(DateTime time){
        return new DateTimeFormatter.Builder(time).monthDayHourMinute(false).build().format();
    }

    public static String formatQOffTime(DateTime time){
        return new DateTimeFormatter.Builder(time).weekdayHourMinute(false).build().format();
    }

    public static String formatHOnTime(DateTime time){
        return new DateTimeFormatter.Builder(time).monthDay(true).build().format();
    }

    @Deprecated
    public static String formatWOnOnMillisAlt(long millis){
        return new DateTimeFormatter.Builder(millis).yearMonthDayWeekdayHourMinute(true, true).build().format();
    }

    @Deprecated
    public static String formatSOnMillisAlt(long millis){
        return new DateTimeFormatter.Builder(millis).dateTime(true).build().format();
    }

    @Deprecated
    public static String formatHOffMillis(long millis){
        return new DateTimeFormatter.Builder(millis).monthDay(false).build().format();
    }

    public static String formatWOnOnMillisAtOffset(long millis, int offset){
        return new DateTimeFormatter.Builder(millis).offsetSeconds(offset).yearMonthDayWeekdayHourMinute(true, true).build().format();
    }

    /**
     * Same builder calls as formatSOnTime.
     */
    public static String formatSOnTimeAlt(DateTime time){
        return new DateTimeFormatter.Builder(time).dateTime(true).build().format();
    }

    public static String formatHOffMillisAtOffset(long millis, int offset){
        return new DateTimeFormatter.Builder(millis).offsetSeconds(offset).monthDay(false).build().format();
    }

    /**
     * Same builder calls as formatWOnOnTime.
     */
    public static String formatWOnOnTimeAlt(DateTime time){
        return new DateTimeFormatter.Builder(time).yearMonthDayWeekdayHourMinute(true, true).build().format();
    }

    @Deprecated
    public static String formatSOffMillisAlt(long millis){
        return new DateTimeFormatter.Builder(millis).dateTime(false).build().format();
    }

    public static String formatHOffTime(DateTime time){
        return new DateTimeFormatter.Builder(time).monthDay(false).build().format();
    }

    @Deprecated
    public static String formatWOffOffMillisAlt(long millis){
        return new DateTimeFormatter.Builder(millis).yearMonthDayWeekdayHourMinute(false, false).build().format();
    }

    /**
     * Same builder calls as formatSOffTime.
     */
    public static String formatSOffTimeAlt(DateTime time){
        return new DateTimeFormatter.Builder(time).dateTime(false).build().format();
    }

    @Deprecated
    public static String formatTOnOnMillisAlt(long millis){
        return new DateTimeFormatter.Builder(millis).monthDayWeekday(true, true).build().format();
    }

    public static String formatWOffOffMillisAtOffset(long millis, int offset){
        return new DateTimeFormatter.Builder(millis).offsetSeconds(offset).yearMonthDayWeekdayHourMinute(false, false).build().format();
    }

    @Deprecated
    public static String formatROnMillisAlt(long millis){
        return new DateTimeFormatter.Builder(millis).fullDate(true).build().format();
    }

    public static String formatTOnOnMillisAtOffset(long millis, int offset){
        return new DateTimeFormatter.Builder(millis).offsetSeconds(offset).monthDayWeekday(true, true).build().format();
    }

    /**
     * Same builder calls as formatWOffOffTime.
     */
    public static String formatWOffOffTimeAlt(DateTime time){
        return new DateTimeFormatter.Builder(time).yearMonthDayWeekdayHourMinute(false, false).build().format();
    }

    /**
     * Same builder calls as formatROnTime.
     */
    public static String formatROnTimeAlt(DateTime time){
        return new DateTimeFormatter.Builder(time).fullDate(true).build().format();
    }

    /**
     * Same builder calls as formatTOnOnTime.
     */
    public static String formatTOnOnTimeAlt(DateTime time){
        return new DateTimeFormatter.Builder(time).monthDayWeekday(true, true).build().format();
    }

    @Deprecated
    public static String formatJOnMillis(long millis){
        return new DateTimeFormatter.Builder(millis).weekday(true).build().format();
    }

    /**
     * Builds a formatter from the instance fields, choosing keys by the letters of pattern,
     * compared without regard to case. Returns null when pattern is null or empty or when
     * timestamp is zero or negative, so the epoch itself and earlier instants are never formatted
     * here.
     */
    public String formatPattern(){
        if (!TextUtils.isEmpty(pattern) && timestamp > 0){
            DateTimeFormatter.Builder builder = new DateTimeFormatter.Builder(timestamp);
            if (pattern.toLowerCase().contains("y")){
                builder.addKey(DateTimeKeyModel.yearFlag);
            }
            // Several "m" letters stand for both month and minute; a single one is a minute only next to "h" or "s".
            if (pattern.toLowerCase().contains("m")){
                // Differing first and last positions mean "m" occurs at least twice anywhere in
                // the pattern, not necessarily side by side. "yyyy-MM-dd HH:mm" and "MM" both land
                // here and get the minute and month keys together, and so does "m/m".
                if (pattern.toLowerCase().lastIndexOf("m") != pattern.toLowerCase().indexOf("m")){
                    builder.addKey(DateTimeKeyModel.minuteFlag);
                    builder.addKey(DateTimeKeyModel.monthFlag);
                    if (!compact){
                        builder.addKey(DateTimeKeyModel.monthFullFlag);
                    }
                }else if(pattern.toLowerCase().contains("hm") || pattern.toLowerCase().contains("ms")){
                    builder.addKey(DateTimeKeyModel.minuteFlag);
                }else{
                    builder.addKey(DateTimeKeyModel.monthFlag);
                    if (!compact){
                        builder.addKey(DateTimeKeyModel.monthFullFlag);
                    }
                }
            }
            // Any "d" in the pattern adds the day key, whatever letters surround it.
            if (pattern.toLowerCase().contains("d")){
                builder.addKey(DateTimeKeyModel.dayFlag);
            }
            // Upper and lower case "h" both add the same hour key, because the pattern is
            // lowercased before every check.
            if (pattern.toLowerCase().contains("h")){
                builder.addKey(DateTimeKeyModel.hourFlag);
            }
            // The "s" check is separate from the minute rule above, so "ms" adds both the minute
            // and the second key.
            if (pattern.toLowerCase().contains("s")){
                builder.addKey(DateTimeKeyModel.secondFlag);
            }
            // Any "e" adds the weekday key, including an "e" inside literal text of the pattern.
            if (pattern.toLowerCase().contains("e")){
                builder.addKey(DateTimeKeyModel.weekdayFlag);
                if (!compact){
                    builder.addKey(DateTimeKeyModel.weekdayFullFlag);
                }
            }
            // When locale is null the builder keeps whatever locale it starts with.
            if (locale != null){
                builder.locale(locale);
            }
            // The offset is in seconds and is applied only when it stays within one day.
            if (utcOffset >= -86399 && utcOffset <= 86399){
                builder.offsetSeconds(utcOffset);
            }
            // Keys are added in the order the checks run, so reordering the checks changes the
            // order of addKey calls.
            return builder.build().format();
        }else{
            return null;
        }
    }
}
