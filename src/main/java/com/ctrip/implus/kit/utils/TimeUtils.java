/*
 * Formats millisecond times in the device's locale and time zone for the conversation list and the
 * chat screens. daysAgo compares calendar days within the current year and gives Integer.MAX_VALUE
 * across years, so only the same calendar day counts as today. The public methods pick a pattern
 * from that result and from isThisYear.
 */
package com.ctrip.implus.kit.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The times the chat screens show: today's as hours, this year's as a date without the year,
 * older ones with it.
 */
public class TimeUtils {

    private static String format(String pattern, long time) {
        // A new formatter is made on each call, since SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    private static int daysAgo(long time) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        Calendar now = Calendar.getInstance();
        if (then.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            return now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
        }
        // Any other year is treated as far away, so the result is never 0.
        return Integer.MAX_VALUE;
    }

    private static boolean isThisYear(long time) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        return then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
    }

    public static boolean isSameDay(long time, long other) {
        // Two times share a day only when year, month and day print the same, so 23:59 and 00:01
        // of the next day differ.
        return format("yyyyMMdd", time).equals(format("yyyyMMdd", other));
    }

    /** The time of a conversation's last activity, for the conversation list. */
    public static String getConversationTimeStr(Context context, long time) {
        // A zero or negative time means there is none, and gives an empty string.
        if (time <= 0) return "";
        int days = daysAgo(time);
        if (days == 0) return format("HH:mm", time);
        return isThisYear(time) ? format("MM-dd", time) : format("yyyy-MM-dd", time);
    }

    /** The time shown between chat messages; always with the hour, with the date when not today. */
    public static String getChatTimeStr(Context context, long time, boolean full) {
        if (time <= 0) return "";
        int days = daysAgo(time);
        // full adds the month and day even for today: 09:05 today prints as 09:05 normally, but
        // with the date in front when full is true.
        if (days == 0 && !full) return format("HH:mm", time);
        return isThisYear(time) ? format("MM-dd HH:mm", time) : format("yyyy-MM-dd HH:mm", time);
    }

    public static String getNotifyChatTimeStr(Context context, long time) {
        return time <= 0 ? "" : format("yyyy-MM-dd HH:mm", time);
    }

    /** The time of a read mark, empty when there is none. */
    public static String buildSimpleTimeStringForChat(Context context, long time) {
        return getChatTimeStr(context, time, false);
    }
}
