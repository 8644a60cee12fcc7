/*
 * Single source of the current time, plus a UTC+8 check, used by the date helpers.
 */
package ctrip.foundation.util;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * 应用内使用的当前时间
 */
public class CtripTime {

    public static Calendar getCurrentCalendar() {
        return Calendar.getInstance();
    }

    /**
     * 当前时区是否为东八区
     */
    public static boolean isCurrentTimeZoneInChian() {
        // The raw offset ignores daylight saving; 8 hours is 28,800,000 ms.
        return TimeZone.getDefault().getRawOffset() == 8 * 60 * 60 * 1000;
    }
}
