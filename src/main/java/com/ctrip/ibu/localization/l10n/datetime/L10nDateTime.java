/*
 * Produces date-time pattern strings through DateTimeFormatter.Builder, in two styles. Each static
 * helper creates a builder from a long or a Joda DateTime. Some first set a time-zone offset. Each
 * then calls one with* method for a fixed set of components and returns build().getPattern(), and
 * many of them build identical chains under different names. formatWithFlagsMillis and
 * formatWithFlagsTime take raw flag values and an optional locale instead. The instance method
 * formatPattern reads the public fields, turns the letters of pattern into DateTimeKeyModel flags,
 * applies locale and utcOffset, and returns null for an empty pattern or a non-positive timestamp.
 */
package com.ctrip.ibu.localization.l10n.datetime;

import android.text.TextUtils;

import java.util.Locale;

import org.joda.time.DateTime;

/**
 * The static helpers need no instance. An instance only carries the five public fields that
 * formatPattern reads at call time, so they may be set in any order before that call.
 */
public class L10nDateTime {

    /**
     * Read only by formatPattern, which lowercases it and tests for single letters. A null or
     * empty value makes formatPattern return null.
     */
    public String pattern;

    /**
     * Passed to the long constructor of the builder. Zero or any negative value makes
     * formatPattern return null, so an instant at or before zero cannot be formatted through the
     * fields.
     */
    public long timestamp;

    /**
     * A null value skips setLocale, so the builder keeps whatever locale it starts with.
     */
    public Locale locale;

    /**
     * Seconds, going by the range check in formatPattern. The default 28800 lies inside the
     * accepted -86399..86399 range, so it is applied unless it is replaced by an out-of-range
     * value.
     */
    public int utcOffset = 28800;

    // When false, the full month and weekday keys are added as well.
    public boolean compact;

    /**
     * Sets no offset, so the builder's default offset applies. formatFMillis, formatROffMillisAlt
     * and formatCOffMillis run the identical chain, so a change meant for all of them has to be
     * made in each.
     */
    @Deprecated
    public static String formatROffMillis(long millis){
        return new DateTimeFormatter.Builder(millis).withYearMonthDay(false).build().getPattern();
    }

    /**
     * Identical chain to formatXOffOffMillis and formatTOffOffMillisAlt.
     */
    @Deprecated
    public static String formatTOffOffMillis(long millis){
        return new DateTimeFormatter.Builder(millis).withMonthDayWeekday(false, false).build().getPattern();
    }

    /**
     * The offset reaches the builder before the component call and is passed unchecked, unlike
     * formatPattern, which forwards utcOffset only between -86399 and 86399.
     */
    public static String formatJOnMillisAtOffset(long millis, int offset){
        return new DateTimeFormatter.Builder(millis).setTimeZoneOffset(offset).withWeekday(true).build().getPattern();
    }

    /**
     * Starts the builder from the Joda DateTime instead of a long and adds no offset. formatFTime,
     * formatROffTimeAlt and formatCOffTime repeat this chain.
     */
    public static String formatROffTime(DateTime time){
        return new DateTimeFormatter.Builder(time).withYearMonthDay(false).build().getPattern();
    }

    /**
     * Offset form of formatTOffOffMillis. formatXOffOffMillisAtOffset builds the same chain.
     */
    public static String formatTOffOffMillisAtOffset(long millis, int offset){
        return new DateTimeFormatter.Builder(millis).setTimeZoneOffset(offset).withMonthDayWeekday(false, false).build().getPattern();
    }

    public static String formatJOnTime(DateTime time){
        return new DateTimeFormatter.Builder(time).withWeekday(true).build().getPattern();
    }

    /**
     * Also built by formatXOffOffTime and formatTOffOffTimeAlt.
     */
    public static String formatTOffOffTime(DateTime time){
        return new DateTimeFormatter.Builder(time).withMonthDayWeekday(false, false).build().getPattern();
    }

    @Deprecated
    public static String formatJOffMillis(long millis){
        return new DateTimeFormatter.Builder(millis).withWeekday(false).build().getPattern();
    }

    @Deprecated
    public static String formatFMillis(long millis){
        return new DateTimeFormatter.Builder(millis).withYearMonthDay(false).build().getPattern();
    }

    /**
     * The only DateTime helper here that also sets an offset. Every other DateTime overload,
     * including formatWithFlagsTime, leaves the offset to the builder.
     */
    public static String formatTOffOffTimeAtOffset(DateTime time, int offset){
        return new DateTimeFormatter.Builder(time).setTimeZoneOffset(offset).withMonthDayWeekday(false, false).build().getPattern();
    }

    public static String formatJOffMillisAtOffset(long millis, int offset){
        return new DateTimeFormatter.Builder(millis).setTimeZoneOffset(offset).withWeekday(false).build().getPattern();
    }

    /**
     * Same chain as formatROffMillisAtOffset and formatCOffMillisAtOffset.
     */
    public static String formatFMillisAtOffset(long millis, int offset){
        return new DateTimeFormatter.Builder(millis).setTimeZoneOffset(offset).withYearMonthDay(false).build().getPattern();
    }

    @Deprecated
    public static String formatGOnMillis(long millis){
        return new DateTimeFormatter.Builder(millis).withYearMonth(true).build().getPattern();
    }

    public static String formatJOffTime(DateTime time){
        return new DateTimeFormatter.Builder(time).withWeekday(false).build().getPattern();
    }

    public static String formatFTime(DateTime time){
        return new DateTimeFormatter.Builder(time).withYearMonthDay(false).build().getPattern();
    }

    public static String formatGOnMillisAtOffset(long millis, int offset){
        return new DateTimeFormatter.Builder(millis).setTimeZoneOffset(offset).withYearMonth(true).build().getPattern();
    }

    /**
     * Same chain as formatVOnOnMillisAlt.
     */
    @Deprecated
    public static String formatVOnOnMillis(long millis){
        return new DateTimeFormatter.Builder(millis).withMonthDayWeekdayHourMinute(true, true).build().getPattern();
    }

    /**
     * Same chain as formatMOnMillis and formatSOnMillisAlt.
     */
    @Deprecated
   public static String formatSOnMillis(long millis){
       return new DateTimeFormatter.Builder(millis).withYearMonthDayHourMinuteSecond(true).build().getPattern();
    }

    public static String formatGOnTime(DateTime time){
        return new DateTimeFormatter.Builder(time).withYearMonth(true).build().getPattern();
    }

    public static String formatVOnOnMillisAtOffset(long millis, int offset){
        return new DateTimeFormatter.Builder(millis).setTimeZoneOffset(offset).withMonthDayWeekdayHourMinute(true, true).build().getPattern();
    }

    public static String formatSOnMillisAtOffset(long millis, int offset){
        return new DateTimeFormatter.Builder(millis).setTimeZoneOffset(offset).withYearMonthDayHourMinuteSecond(true).build().getPattern();
    }

    @Deprecated
    public static String formatGOffMillis(long millis){
        return new DateTimeFormatter.Builder(millis).withYearMonth(false).build().getPattern();
    }

    public static String formatVOnOnTime(DateTime time){
        return new DateTimeFormatter.Builder(time).withMonthDayWeekdayHourMinute(true, true).build().getPattern();
    }

    public static String formatSOnTime(DateTime time){
        return new DateTimeFormatter.Builder(time).withYearMonthDayHourMinuteSecond(true).build().getPattern();
    }

    public static String formatGOffMillisAtOffset(long millis, int offset){
        return new DateTimeFormatter.Builder(millis).setTimeZoneOffset(offset).withYearMonth(false).build().getPattern();
    }

    /**
     * Same chain as formatVOffOffMillisAlt.
     */
    @Deprecated
    public static String formatVOffOffMillis(long millis){
        return new DateTimeFormatter.Builder(millis).withMonthDayWeekdayHourMinute(false, false).build().getPattern();
    }

    /**
     * Same chain as formatMOffMillis and formatSOffMillisAlt.
     */
    @Deprecated
   public static String formatSOffMillis(long millis){
       return new DateTimeFormatter.Builder(millis).withYearMonthDayHourMinuteSecond(false).build().getPattern();
    }

    public static String formatGOffTime(DateTime time){
        return new DateTimeFormatter.Builder(time).withYearMonth(false).build().getPattern();
    }

    public static String formatVOffOffMillisAtOffset(long millis, int offset){
        return new DateTimeFormatter.Builder(millis).setTimeZoneOffset(offset).withMonthDayWeekdayHourMinute(false, false).build().getPattern();
    }

    public static String formatSOffMillisAtOffset(long millis, int offset){
        return new DateTimeFormatter.Builder(millis).setTimeZoneOffset(offset).withYearMonthDayHourMinuteSecond(false).build().getPattern();
    }

    /**
     * withHourMinute takes no argument, so the A helpers differ only in input type and offset.
     */
    @Deprecated
    public static String formatAMillis(long millis){
        return new DateTimeFormatter.Builder(millis).withHourMinute().build().getPattern();
    }

    public static String formatVOffOffTime(DateTime time){
        return new DateTimeFormatter.Builder(time).withMonthDayWeekdayHourMinute(false, false).build().getPattern();
    }

    public static String formatSOffTime(DateTime time){
        return new DateTimeFormatter.Builder(time).withYearMonthDayHourMinuteSecond(false).build().getPattern();
    }

    public static String formatAMillisAtOffset(long millis, int offset){
        return new DateTimeFormatter.Builder(millis).setTimeZoneOffset(offset).withHourMinute().build().getPattern();
    }

    /**
     * The E helpers follow the A helpers but call withHourMinuteSecond instead of withHourMinute.
     */
    @Deprecated
    public static String formatEMillis(long millis){
        return new DateTimeFormatter.Builder(millis).withHourMinuteSecond().build().getPattern();
    }

    public static String formatATime(DateTime time){
        return new DateTimeFormatter.Builder(time).withHourMinute().build().getPattern();
    }

    public static String formatEMillisAtOffset(long millis, int offset){
        return new DateTimeFormatter.Builder(millis).setTimeZoneOffset(offset).withHourMinuteSecond().build().getPattern();
    }

    /**
     * Same chain as formatHOnMillis.
     */
    @Deprecated
    public static String formatNOnMillis(long millis){
        return new DateTimeFormatter.Builder(millis).withMonthDay(true).build().getPattern();
    }

    public static String formatETime(DateTime time){
        return new DateTimeFormatter.Builder(time).withHourMinuteSecond().build().getPattern();
    }

    public static String formatNOnMillisAtOffset(long millis, int offset){
        return new DateTimeFormatter.Builder(millis).setTimeZoneOffset(offset).withMonthDay(true).build().getPattern();
    }

    /**
     * Same chain as formatCOnMillis and formatROnMillisAlt.
     */
    @Deprecated
    public static String formatROnMillis(long millis){
        return new DateTimeFormatter.Builder(millis).withYearMonthDay(true).build().getPattern();
    }

    public static String formatNOnTime(DateTime time){
        return new DateTimeFormatter.Builder(time).withMonthDay(true).build().getPattern();
    }

    /**
     * Marked deprecated although it takes an offset. formatCOnMillisAtOffset builds the same chain
     * without that mark.
     */
    @Deprecated
    public static String formatROnMillisAtOffset(long millis, int offset){
        return new DateTimeFormatter.Builder(millis).setTimeZoneOffset(offset).withYearMonthDay(true).build().getPattern();
    }

    /**
     * Same chain as formatHOffMillis.
     */
    @Deprecated
    public static String formatNOffMillis(long millis){
        return new DateTimeFormatter.Builder(millis).withMonthDay(false).build().getPattern();
    }

    public static String formatROnTime(DateTime time){
        return new DateTimeFormatter.Builder(time).withYearMonthDay(true).build().getPattern();
    }

    public static String formatNOffMillisAtOffset(long millis, int offset){
        return new DateTimeFormatter.Builder(millis).setTimeZoneOffset(offset).withMonthDay(false).build().getPattern();
    }

    @Deprecated
    public static String formatROffMillisAlt(long millis){
        return new DateTimeFormatter.Builder(millis).withYearMonthDay(false).build().getPattern();
    }

    public static String formatNOffTime(DateTime time){
        return new DateTimeFormatter.Builder(time).withMonthDay(false).build().getPattern();
    }

    public static String formatROffMillisAtOffset(long millis, int offset){
        return new DateTimeFormatter.Builder(millis).setTimeZoneOffset(offset).withYearMonthDay(false).build().getPattern();
    }

    /**
     * The L helpers call withYearMonthDayHourMinute, while the M and S helpers call
     * withYearMonthDayHourMinuteSecond with the same single boolean.
     */
    @Deprecated
    public static String formatLOnMillis(long millis){
        return new DateTimeFormatter.Builder(millis).withYearMonthDayHourMinute(true).build().getPattern();
    }

    public static String formatROffTimeAlt(DateTime time){
        return new DateTimeFormatter.Builder(time).withYearMonthDay(false).build().getPattern();
    }

    public static String formatLOnMillisAtOffset(long millis, int offset){
        return new DateTimeFormatter.Builder(millis).setTimeZoneOffset(offset).withYearMonthDayHourMinute(true).build().getPattern();
    }

    @Deprecated
    public static String formatMOnMillis(long millis){
        return new DateTimeFormatter.Builder(millis).withYearMonthDayHourMinuteSecond(true).build().getPattern();
    }

    public static String formatLOnTime(DateTime time){
        return new DateTimeFormatter.Builder(time).withYearMonthDayHourMinute(true).build().getPattern();
    }

    @Deprecated
    public static String formatLOffMillis(long millis){
        return new DateTimeFormatter.Builder(millis).withYearMonthDayHourMinute(false).build().getPattern();
    }

    public static String formatMOnMillisAtOffset(long millis, int offset){
        return new DateTimeFormatter.Builder(millis).setTimeZoneOffset(offset).withYearMonthDayHourMinuteSecond(true).build().getPattern();
    }

    public static String formatMOnTime(DateTime time){
        return new DateTimeFormatter.Builder(time).withYearMonthDayHourMinuteSecond(true).build().getPattern();
    }

    public static String formatLOffMillisAtOffset(long millis, int offset){
        return new DateTimeFormatter.Builder(millis).setTimeZoneOffset(offset).withYearMonthDayHourMinute(false).build().getPattern();
    }

    @Deprecated
    public static String formatMOffMillis(long millis){
        return new DateTimeFormatter.Builder(millis).withYearMonthDayHourMinuteSecond(false).build().getPattern();
    }

    public static String formatLOffTime(DateTime time){
        return new DateTimeFormatter.Builder(time).withYearMonthDayHourMinute(false).build().getPattern();
    }

    public static String formatMOffMillisAtOffset(long millis, int offset){
        return new DateTimeFormatter.Builder(millis).setTimeZoneOffset(offset).withYearMonthDayHourMinuteSecond(false).build().getPattern();
    }

    /**
     * Same chain as formatTOnOnMillis and formatTOnOnMillisAlt.
     */
    @Deprecated
    public static String formatXOnOnMillis(long millis){
        return new DateTimeFormatter.Builder(millis).withMonthDayWeekday(true, true).build().getPattern();
    }

    /**
     * Lets callers pick flag values directly instead of using a with* preset. The result depends
     * only on which positive values reach addFlags and on the locale.
     */
    public static String formatWithFlagsMillis(long millis, Locale locale, int... flags){
        DateTimeFormatter.Builder builder = new DateTimeFormatter.Builder(millis);
        // Flags are added one at a time in argument order. An empty varargs list adds none, and an
        // explicit null array throws NullPointerException on flags.length.
        for (int i = 0; i < flags.length; i++)
        {
            // Zero and negative values are skipped, so formatWithFlagsMillis(t, null, 0, -1) adds
            // no flag at all and builds with the builder's defaults.
            if (flags[i] > 0){
                builder.addFlags(flags[i]);
            }
        }
        // setLocale runs only for a non-null locale and comes after all flags are added.
        if (locale != null){
            builder.setLocale(locale);
        }
        // Neither flags helper sets an offset, so the builder's default applies.
        return builder.build().getPattern();
    }

    public static String formatMOffTime(DateTime time){
        return new DateTimeFormatter.Builder(time).withYearMonthDayHourMinuteSecond(false).build().getPattern();
    }

    public static String formatXOnOnMillisAtOffset(long millis, int offset){
        return new DateTimeFormatter.Builder(millis).setTimeZoneOffset(offset).withMonthDayWeekday(true, true).build().getPattern();
    }

    /**
     * Mirrors formatWithFlagsMillis but starts from a DateTime. The same skipping of non-positive
     * flags and of a null locale applies.
     */
    public static String formatWithFlagsTime(DateTime time, Locale locale, int... flags){
        DateTimeFormatter.Builder builder = new DateTimeFormatter.Builder(time);
        for (int i = 0; i < flags.length; i++)
        {
            if (flags[i] > 0){
                builder.addFlags(flags[i]);
            }
        }
        if (locale != null){
            builder.setLocale(locale);
        }
        return builder.build().getPattern();
    }

    /**
     * Same chain as formatYOnMillis.
     */
    @Deprecated
    public static String formatIOnMillis(long millis){
        return new DateTimeFormatter.Builder(millis).withMonth(true).build().getPattern();
    }

    public static String formatXOnOnTime(DateTime time){
        return new DateTimeFormatter.Builder(time).withMonthDayWeekday(true, true).build().getPattern();
    }

    @Deprecated
    public static String formatCOnMillis(long millis){
        return new DateTimeFormatter.Builder(millis).withYearMonthDay(true).build().getPattern();
    }

    public static String formatIOnMillisAtOffset(long millis, int offset){
        return new DateTimeFormatter.Builder(millis).setTimeZoneOffset(offset).withMonth(true).build().getPattern();
    }

    /**
     * Same chain as formatTOffOffMillis and formatTOffOffMillisAlt.
     */
    @Deprecated
    public static String formatXOffOffMillis(long millis){
        return new DateTimeFormatter.Builder(millis).withMonthDayWeekday(false, false).build().getPattern();
    }

    public static String formatCOnMillisAtOffset(long millis, int offset){
        return new DateTimeFormatter.Builder(millis).setTimeZoneOffset(offset).withYearMonthDay(true).build().getPattern();
    }

    public static String formatIOnTime(DateTime time){
        return new DateTimeFormatter.Builder(time).withMonth(true).build().getPattern();
    }

    public static String formatXOffOffMillisAtOffset(long millis, int offset){
        return new DateTimeFormatter.Builder(millis).setTimeZoneOffset(offset).withMonthDayWeekday(false, false).build().getPattern();
    }

    public static String formatCOnTime(DateTime time){
        return new DateTimeFormatter.Builder(time).withYearMonthDay(true).build().getPattern();
    }

    /**
     * Same chain as formatYOffMillis.
     */
    @Deprecated
    public static String formatIOffMillis(long millis){
        return new DateTimeFormatter.Builder(millis).withMonth(false).build().getPattern();
    }

    public static String formatXOffOffTime(DateTime time){
        return new DateTimeFormatter.Builder(time).withMonthDayWeekday(false, false).build().getPattern();
    }

    @Deprecated
    public static String formatCOffMillis(long millis){
        return new DateTimeFormatter.Builder(millis).withYearMonthDay(false).build().getPattern();
    }

    public static String formatIOffMillisAtOffset(long millis, int offset){
        return new DateTimeFormatter.Builder(millis).setTimeZoneOffset(offset).withMonth(false).build().getPattern();
    }

    /**
     * Same chain as formatWOnOnMillisAlt.
     */
    @Deprecated
    public static String formatWOnOnMillis(long millis){
        return new DateTimeFormatter.Builder(millis).withYearMonthDayWeekdayHourMinute(true, true).build().getPattern();
    }

    public static String formatCOffMillisAtOffset(long millis, int offset){
        return new DateTimeFormatter.Builder(millis).setTimeZoneOffset(offset).withYearMonthDay(false).build().getPattern();
    }

    public static String formatIOffTime(DateTime time){
        return new DateTimeFormatter.Builder(time).withMonth(false).build().getPattern();
    }

    public static String formatWOnOnTime(DateTime time){
        return new DateTimeFormatter.Builder(time).withYearMonthDayWeekdayHourMinute(true, true).build().getPattern();
    }

    public static String formatCOffTime(DateTime time){
        return new DateTimeFormatter.Builder(time).withYearMonthDay(false).build().getPattern();
    }

    /**
     * The U helpers call withYearMonthDayWeekday, and the W helpers call
     * withYearMonthDayWeekdayHourMinute, each with two booleans.
     */
    @Deprecated
    public static String formatUOnOnMillis(long millis){
        return new DateTimeFormatter.Builder(millis).withYearMonthDayWeekday(true, true).build().getPattern();
    }

    /**
     * Same chain as formatWOffOffMillisAlt.
     */
    @Deprecated
    public static String formatWOffOffMillis(long millis){
        return new DateTimeFormatter.Builder(millis).withYearMonthDayWeekdayHourMinute(false, false).build().getPattern();
    }

    @Deprecated
    public static String formatYOnMillis(long millis){
        return new DateTimeFormatter.Builder(millis).withMonth(true).build().getPattern();
    }

    public static String formatUOnOnMillisAtOffset(long millis, int offset){
        return new DateTimeFormatter.Builder(millis).setTimeZoneOffset(offset).withYearMonthDayWeekday(true, true).build().getPattern();
    }

    public static String formatWOffOffTime(DateTime time){
        return new DateTimeFormatter.Builder(time).withYearMonthDayWeekdayHourMinute(false, false).build().getPattern();
    }

    public static String formatYOnMillisAtOffset(long millis, int offset){
        return new DateTimeFormatter.Builder(millis).setTimeZoneOffset(offset).withMonth(true).build().getPattern();
    }

    public static String formatUOnOnTime(DateTime time){
        return new DateTimeFormatter.Builder(time).withYearMonthDayWeekday(true, true).build().getPattern();
    }

    /**
     * Same chain as formatVOnOnMillis.
     */
    @Deprecated
    public static String formatVOnOnMillisAlt(long millis){
        return new DateTimeFormatter.Builder(millis).withMonthDayWeekdayHourMinute(true, true).build().getPattern();
    }

    public static String formatYOnTime(DateTime time){
        return new DateTimeFormatter.Builder(time).withMonth(true).build().getPattern();
    }

    @Deprecated
    public static String formatUOffOffMillis(long millis){
        return new DateTimeFormatter.Builder(millis).withYearMonthDayWeekday(false, false).build().getPattern();
    }

    public static String formatVOnOnTimeAlt(DateTime time){
        return new DateTimeFormatter.Builder(time).withMonthDayWeekdayHourMinute(true, true).build().getPattern();
    }

    @Deprecated
    public static String formatYOffMillis(long millis){
        return new DateTimeFormatter.Builder(millis).withMonth(false).build().getPattern();
    }

    public static String formatUOffOffMillisAtOffset(long millis, int offset){
        return new DateTimeFormatter.Builder(millis).setTimeZoneOffset(offset).withYearMonthDayWeekday(false, false).build().getPattern();
    }

    /**
     * Same chain as formatVOffOffMillis.
     */
    @Deprecated
    public static String formatVOffOffMillisAlt(long millis){
       return new DateTimeFormatter.Builder(millis).withMonthDayWeekdayHourMinute(false, false).build().getPattern();
    }

    public static String formatYOffMillisAtOffset(long millis, int offset){
        return new DateTimeFormatter.Builder(millis).setTimeZoneOffset(offset).withMonth(false).build().getPattern();
    }

    public static String formatUOffOffTime(DateTime time){
        return new DateTimeFormatter.Builder(time).withYearMonthDayWeekday(false, false).build().getPattern();
    }

    public static String formatVOffOffTimeAlt(DateTime time){
        return new DateTimeFormatter.Builder(time).withMonthDayWeekdayHourMinute(false, false).build().getPattern();
    }

    public static String formatYOffTime(DateTime time){
        return new DateTimeFormatter.Builder(time).withMonth(false).build().getPattern();
    }

    /**
     * Same chain as formatXOnOnMillis and formatTOnOnMillisAlt.
     */
    @Deprecated
    public static String formatTOnOnMillis(long millis){
        return new DateTimeFormatter.Builder(millis).withMonthDayWeekday(true, true).build().getPattern();
    }

    /**
     * The K helpers call withMonthDayHourMinute and the Q helpers call withWeekdayHourMinute, each
     * with a single boolean.
     */
    @Deprecated
    public static String formatKOnMillis(long millis){
        return new DateTimeFormatter.Builder(millis).withMonthDayHourMinute(true).build().getPattern();
    }

    @Deprecated
    public static String formatQOnMillis(long millis){
        return new DateTimeFormatter.Builder(millis).withWeekdayHourMinute(true).build().getPattern();
    }

    public static String formatTOnOnTime(DateTime time){
        return new DateTimeFormatter.Builder(time).withMonthDayWeekday(true, true).build().getPattern();
    }

    public static String formatKOnMillisAtOffset(long millis, int offset){
        return new DateTimeFormatter.Builder(millis).setTimeZoneOffset(offset).withMonthDayHourMinute(true).build().getPattern();
    }

    public static String formatQOnMillisAtOffset(long millis, int offset){
        return new DateTimeFormatter.Builder(millis).setTimeZoneOffset(offset).withWeekdayHourMinute(true).build().getPattern();
    }

    @Deprecated
    public static String formatTOffOffMillisAlt(long millis){
        return new DateTimeFormatter.Builder(millis).withMonthDayWeekday(false, false).build().getPattern();
    }

    public static String formatKOnTime(DateTime time){
        return new DateTimeFormatter.Builder(time).withMonthDayHourMinute(true).build().getPattern();
    }

    public static String formatQOnTime(DateTime time){
        return new DateTimeFormatter.Builder(time).withWeekdayHourMinute(true).build().getPattern();
    }

    @Deprecated
    public static String formatTOffOffTimeAlt(DateTime time){
        return new DateTimeFormatter.Builder(time).withMonthDayWeekday(false, false).build().getPattern();
    }

    @Deprecated
    public static String formatKOffMillis(long millis){
        return new DateTimeFormatter.Builder(millis).withMonthDayHourMinute(false).build().getPattern();
    }

    @Deprecated
    public static String formatQOffMillis(long millis){
        return new DateTimeFormatter.Builder(millis).withWeekdayHourMinute(false).build().getPattern();
    }

    /**
     * Same chain as formatNOnMillis.
     */
    @Deprecated
    public static String formatHOnMillis(long millis){
        return new DateTimeFormatter.Builder(millis).withMonthDay(true).build().getPattern();
    }

    public static String formatKOffMillisAtOffset(long millis, int offset){
        return new DateTimeFormatter.Builder(millis).setTimeZoneOffset(offset).withMonthDayHourMinute(false).build().getPattern();
    }

    public static String formatQOffMillisAtOffset(long millis, int offset){
        return new DateTimeFormatter.Builder(millis).setTimeZoneOffset(offset).withWeekdayHourMinute(false).build().getPattern();
    }

    public static String formatHOnMillisAtOffset(long millis, int offset){
        return new DateTimeFormatter.Builder(millis).setTimeZoneOffset(offset).withMonthDay(true).build().getPattern();
    }

    public static String formatKOffTime(DateTime time){
        return new DateTimeFormatter.Builder(time).withMonthDayHourMinute(false).build().getPattern();
    }

    public static String formatQOffTime(DateTime time){
        return new DateTimeFormatter.Builder(time).withWeekdayHourMinute(false).build().getPattern();
    }

    public static String formatHOnTime(DateTime time){
        return new DateTimeFormatter.Builder(time).withMonthDay(true).build().getPattern();
    }

    /**
     * Same chain as formatWOnOnMillis.
     */
    @Deprecated
    public static String formatWOnOnMillisAlt(long millis){
        return new DateTimeFormatter.Builder(millis).withYearMonthDayWeekdayHourMinute(true, true).build().getPattern();
    }

    /**
     * Same chain as formatSOnMillis and formatMOnMillis.
     */
    @Deprecated
    public static String formatSOnMillisAlt(long millis){
        return new DateTimeFormatter.Builder(millis).withYearMonthDayHourMinuteSecond(true).build().getPattern();
    }

    @Deprecated
    public static String formatHOffMillis(long millis){
        return new DateTimeFormatter.Builder(millis).withMonthDay(false).build().getPattern();
    }

    public static String formatWOnOnMillisAtOffset(long millis, int offset){
        return new DateTimeFormatter.Builder(millis).setTimeZoneOffset(offset).withYearMonthDayWeekdayHourMinute(true, true).build().getPattern();
    }

    public static String formatSOnTimeAlt(DateTime time){
        return new DateTimeFormatter.Builder(time).withYearMonthDayHourMinuteSecond(true).build().getPattern();
    }

    public static String formatHOffMillisAtOffset(long millis, int offset){
        return new DateTimeFormatter.Builder(millis).setTimeZoneOffset(offset).withMonthDay(false).build().getPattern();
    }

    public static String formatWOnOnTimeAlt(DateTime time){
        return new DateTimeFormatter.Builder(time).withYearMonthDayWeekdayHourMinute(true, true).build().getPattern();
    }

    /**
     * Same chain as formatSOffMillis and formatMOffMillis.
     */
    @Deprecated
    public static String formatSOffMillisAlt(long millis){
        return new DateTimeFormatter.Builder(millis).withYearMonthDayHourMinuteSecond(false).build().getPattern();
    }

    public static String formatHOffTime(DateTime time){
        return new DateTimeFormatter.Builder(time).withMonthDay(false).build().getPattern();
    }

    /**
     * Same chain as formatWOffOffMillis.
     */
    @Deprecated
    public static String formatWOffOffMillisAlt(long millis){
        return new DateTimeFormatter.Builder(millis).withYearMonthDayWeekdayHourMinute(false, false).build().getPattern();
    }

    public static String formatSOffTimeAlt(DateTime time){
        return new DateTimeFormatter.Builder(time).withYearMonthDayHourMinuteSecond(false).build().getPattern();
    }

    /**
     * Same chain as formatTOnOnMillis and formatXOnOnMillis.
     */
    @Deprecated
    public static String formatTOnOnMillisAlt(long millis){
        return new DateTimeFormatter.Builder(millis).withMonthDayWeekday(true, true).build().getPattern();
    }

    public static String formatWOffOffMillisAtOffset(long millis, int offset){
        return new DateTimeFormatter.Builder(millis).setTimeZoneOffset(offset).withYearMonthDayWeekdayHourMinute(false, false).build().getPattern();
    }

    /**
     * Same chain as formatROnMillis and formatCOnMillis.
     */
    @Deprecated
    public static String formatROnMillisAlt(long millis){
        return new DateTimeFormatter.Builder(millis).withYearMonthDay(true).build().getPattern();
    }

    public static String formatTOnOnMillisAtOffset(long millis, int offset){
        return new DateTimeFormatter.Builder(millis).setTimeZoneOffset(offset).withMonthDayWeekday(true, true).build().getPattern();
    }

    public static String formatWOffOffTimeAlt(DateTime time){
        return new DateTimeFormatter.Builder(time).withYearMonthDayWeekdayHourMinute(false, false).build().getPattern();
    }

    public static String formatROnTimeAlt(DateTime time){
        return new DateTimeFormatter.Builder(time).withYearMonthDay(true).build().getPattern();
    }

    public static String formatTOnOnTimeAlt(DateTime time){
        return new DateTimeFormatter.Builder(time).withMonthDayWeekday(true, true).build().getPattern();
    }

    /**
     * Same chain as formatJOnMillisAtOffset, without the offset call.
     */
    @Deprecated
    public static String formatJOnMillis(long millis){
        return new DateTimeFormatter.Builder(millis).withWeekday(true).build().getPattern();
    }

    /**
     * Uses pattern only to decide which flags to switch on, never as the output. Letter counts
     * matter only for m, and the returned string comes entirely from the builder.
     */
    public String formatPattern(){
        // Returns null without creating a builder when pattern is null or empty or when timestamp
        // is zero or below.
        if (!TextUtils.isEmpty(pattern) && timestamp > 0){
            DateTimeFormatter.Builder builder = new DateTimeFormatter.Builder(timestamp);
            // Each test scans the whole lowercased pattern, including any literal text, so a y or
            // Y anywhere adds the year flag.
            if (pattern.toLowerCase().contains("y")){
                builder.addFlags(DateTimeKeyModel.yearFlag);
            }
            // Several "m" letters stand for both month and minute; a single one is a minute only next to "h" or "s".
            if (pattern.toLowerCase().contains("m")){
                // indexOf and lastIndexOf differ whenever two or more m letters appear anywhere,
                // adjacent or not. "yyyy-MM-dd HH:mm" has m at 5 and 15 and adds minute, month
                // and, unless compact, the full month. "HH:mm" has m at 3 and 4 and takes this
                // branch too.
                if (pattern.toLowerCase().lastIndexOf("m") != pattern.toLowerCase().indexOf("m")){
                    builder.addFlags(DateTimeKeyModel.minuteFlag);
                    builder.addFlags(DateTimeKeyModel.monthFlag);
                    if (!compact){
                        builder.addFlags(DateTimeKeyModel.monthFullFlag);
                    }
                }else if(pattern.toLowerCase().contains("hm") || pattern.toLowerCase().contains("ms")){
                    // Only the adjacent pairs hm and ms count after lowercasing. "Hm" adds minute
                    // only, while "h:m" has no such pair and falls through to the month branch.
                    builder.addFlags(DateTimeKeyModel.minuteFlag);
                }else{
                    // A lone m with no hm or ms neighbour, as in "M/d", is read as the month. The
                    // full-month flag follows compact just as in the multi-m branch.
                    builder.addFlags(DateTimeKeyModel.monthFlag);
                    if (!compact){
                        builder.addFlags(DateTimeKeyModel.monthFullFlag);
                    }
                }
            }
            if (pattern.toLowerCase().contains("d")){
                builder.addFlags(DateTimeKeyModel.dayFlag);
            }
            // Decided apart from the m logic above, so "hm" sets both hour and minute.
            if (pattern.toLowerCase().contains("h")){
                builder.addFlags(DateTimeKeyModel.hourFlag);
            }
            // Any s counts, including the one in an ms pair. "mm:ss" takes the multi-m branch,
            // adding minute and month, and also adds seconds here.
            if (pattern.toLowerCase().contains("s")){
                builder.addFlags(DateTimeKeyModel.secondFlag);
            }
            // Any e or E adds weekday, plus the full weekday unless compact. A pattern such as "d
            // 'de' MMMM" picks up weekday through the e in its quoted text.
            if (pattern.toLowerCase().contains("e")){
                builder.addFlags(DateTimeKeyModel.weekdayFlag);
                if (!compact){
                    builder.addFlags(DateTimeKeyModel.weekdayFullFlag);
                }
            }
            if (locale != null){
                builder.setLocale(locale);
            }
            // The offset is in seconds and is applied only when it stays within one day.
            if (utcOffset >= -86399 && utcOffset <= 86399){
                builder.setTimeZoneOffset(utcOffset);
            }
            // A fresh builder is created on each call, so repeated calls on one instance do not
            // accumulate flags.
            return builder.build().getPattern();
        }else{
            // Callers get null, not an empty string, for rejected inputs.
            return null;
        }
    }
}
