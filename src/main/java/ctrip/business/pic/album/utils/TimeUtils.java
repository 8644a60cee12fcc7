package ctrip.business.pic.album.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Times shown on the album's items. */
public class TimeUtils {

    /** A media store time (seconds, or milliseconds when 13 digits long) as "yyyy-MM-dd HH:mm:ss". */
    public static String formatTimestampToDataStr(long time) {
        if (time <= 0) {
            return "";
        }
        long millis = String.valueOf(time).length() < 13 ? time * 1000 : time;
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(millis));
    }

    /** A video's length as "mm:ss", or "h:mm:ss" from one hour. */
    public static String convertMillisecondsToTime(long millis) {
        long seconds = Math.max(0, millis) / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.ENGLISH, "%d:%02d:%02d", hours, seconds % 3600 / 60, seconds % 60);
        }
        return String.format(Locale.ENGLISH, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
