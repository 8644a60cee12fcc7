/*
 * Provides a clock value for UTC+8 wall time read as if in the device zone, and a Calendar in the
 * default zone.
 */
package ctrip.android.imlib.nodb.sdk.utils;

import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class ChatDateUtil {

    public static long getBeijingTimeStamp() {
        try {
            Calendar cd = Calendar.getInstance();
            cd.setTimeZone(TimeZone.getTimeZone("GMT+08"));
            cd.setTimeInMillis(System.currentTimeMillis());

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            SimpleDateFormat beijingFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            beijingFormat.setTimeZone(cd.getTimeZone());
            String time = beijingFormat.format(cd.getTime());
            // The UTC+8 text is parsed in the device's default zone, so on a UTC device 00:00 UTC
            // yields the millis of 08:00 UTC; parse failure falls back to the real current time.
            Date now = sdf.parse(time);
            return now.getTime();
        } catch (ParseException e) {
            return System.currentTimeMillis();
        }
    }

    public static Calendar getCurrentCalendar() {
        return Calendar.getInstance(TimeZone.getDefault());
    }
}
