/*
 * Supplies the current time from the foundation calendar and formats millisecond times in one of
 * three fixed patterns.
 */
package android.bookingcar.ctrip.driver.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Times of the driving records.
 */
public class DateUtil {

    public static long getCurrentTime() {
        return ctrip.foundation.util.DateUtil.getCurrentCalendar().getTimeInMillis();
    }

    /**
     * @param type 2: "yyyy-MM-dd HH:mm:ss", 12: "HH:mm:ss", other: "yyyyMMddHHmmss"
     */
    public static String formatTime(long timeMillis, int type) {
        // Any type other than 2 or 12 falls to the compact pattern, so type 0 gives fourteen
        // digits with no separators.
        String pattern = type == 2 ? "yyyy-MM-dd HH:mm:ss" : type == 12 ? "HH:mm:ss" : "yyyyMMddHHmmss";
        // A new SimpleDateFormat on each call means no formatter is shared between threads, and
        // the device's default time zone applies.
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date(timeMillis));
    }
}
