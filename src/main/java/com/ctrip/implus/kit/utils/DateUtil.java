package com.ctrip.implus.kit.utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class DateUtil {

    /**
     * 将源时间增加指定的间隔时间后返回
     *
     * @param date     源时间
     * @param interval 间隔的分钟
     * @return 增加间隔的时间
     */
    private static Date addIntervalMinute(Date date, int interval) {
        // Every helper uses the Asia/Shanghai zone, so day boundaries follow that zone and not the
        // device default.
        Calendar startTime = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
        startTime.setTime(date);
        startTime.add(Calendar.MINUTE, interval);
        return startTime.getTime();
    }

    /**
     * 获取开始时间的零点时间
     *
     * @param startDate 开始时间
     * @return 开始时间的零点
     */
    private static Date dayStartDate(Date startDate) {
        Calendar startTime = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
        startTime.setTime(startDate);
        // Seconds and milliseconds are left unchanged, so the result is midnight only when the
        // input had none.
        startTime.set(Calendar.HOUR_OF_DAY, 0);
        startTime.set(Calendar.MINUTE, 0);
        return startTime.getTime();
    }

    /**
     * 获取当前日期的后一天时间
     *
     * @param startDate 当前时间 可以为当前时间或者零点时间
     * @return 后一天的时间
     */
    private static Date nextDay(Date startDate) {
        Calendar startTime = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
        startTime.setTime(startDate);
        startTime.add(Calendar.DATE, 1);
        return startTime.getTime();
    }

    /**
     * 获取指定时间之间根据间隔分钟数的时间
     *
     * @param startDate 开始时间
     * @param interval  间隔分钟数
     * @return 之间的时间
     */
    public static List<Date> getDateByInterval(Date startDate, int interval) {
        // Lists the times from the day's start up to, but not including, the next day's start. For
        // example, interval 30 gives 48 entries: 00:00, 00:30 and so on through 23:30.
        startDate = dayStartDate(startDate);
        Date endDate = nextDay(startDate);
        List<Date> dateList = new ArrayList<>();
        // An interval of zero or less never moves past endDate, so the loop does not end.
        while (startDate.compareTo(endDate) < 0) {
            dateList.add(startDate);
            startDate = addIntervalMinute(startDate, interval);
        }
        return dateList;
    }
}
