/*
 * Turns numbers into display text: seconds become mm:ss or hh:mm:ss, epoch strings become
 * date-time text, and milliseconds become Chinese minute/second text for toasts. The methods keep
 * no state and do not call each other, except that unitFormat pads fields for
 * convertSecondsToTime.
 */
package ctrip.base.ui.videoeditor.utils;

import java.text.SimpleDateFormat;

public class VideoCutTimeUtils {
    /**
     * 根据秒，生成时分秒
     */
    public static String convertSecondsToTime(long second) {
        String timeStr = null;
        int hour = 0;
        int minute = 0;
        // Zero or negative input short-circuits to "00:00".
        if (second <= 0) {
            return "00:00";
        }
        int timeInt = (int) second;
        minute = timeInt / 60;
        // Under one hour the result is mm:ss, e.g. 125 s gives minute 2 and second 5, so "02:05".
        if (minute < 60) {
            second = timeInt % 60;
            timeStr = unitFormat(minute) + ":" + unitFormat((int) second);
        } else {
            hour = minute / 60;
            // Hours above 99 clamp to "99:59:59". Otherwise 3725 s gives hour 1 and minute 2, and
            // the seconds left over are 3725 - 3600 - 120 = 5, so "01:02:05".
            if (hour > 99) {
                return "99:59:59";
            }
            minute = minute % 60;
            second = second - hour * 3600 - minute * 60;
            timeStr = unitFormat(hour) + ":" + unitFormat(minute) + ":" + unitFormat((int) second);
        }
        return timeStr;
    }

    private static String unitFormat(int i) {
        String retStr = null;
        // Only 0 to 9 get a leading zero; 10 and up, and negatives, are printed as they are.
        if (i >= 0 && i < 10) {
            retStr = "0" + Integer.toString(i);
        } else {
            retStr = "" + i;
        }
        return retStr;
    }

    public static String formateTimeStr(String timStr) {
        String timeStr = timStr;
        try {
            long timeStamp = 0;
            // A 13-digit string is read as milliseconds and any other length as seconds times
            // 1000; unparsable input falls through the catch and is returned unchanged.
            if (timStr.length() == 13) {
                timeStamp = Long.parseLong(timStr);
            } else {
                timeStamp = Long.parseLong(timStr) * 1000;
            }
            // A zero timestamp returns "0" instead of the epoch date.
            if (timeStamp == 0) {
                return timeStamp + "";
            } else {
                // Formats in the device's default time zone and locale.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                String time = format.format(timeStamp);
                timeStr = time;
            }
        } catch (Exception e) {
        }
        return timeStr;
    }

    public static String getToastStrFromTimeMs(int timeMs) {
        String timeStr = "";
        // Integer division drops the sub-second part, so 1999 ms counts as 1 s.
        int time = timeMs / 1000;
        // Exactly 60 s stays in the seconds branch as "60秒". 150000 ms gives 150 s, so "2分30秒",
        // and 120000 ms gives "2分钟".
        if (time > 60) {
            int m = time / 60;
            int second = time % 60;
            if (second > 0) {
                timeStr = m + "分" + second + "秒";
            } else {
                timeStr = m + "分钟";
            }
        } else {
            timeStr = time + "秒";
        }
        return timeStr;
    }
}
