/*
 * Two process-wide maps used by DateTimeFormatter.Builder: month and weekday names per locale
 * string, and format patterns per locale string plus key index.
 */
package com.ctrip.ibu.localization.l10n.datetime;

import java.util.HashMap;
import java.util.Map;

public class DateTimeCache {


    static class TypeName {
        public String[] months;
        public String[] weekdays;
        public String[] shortMonths;
        public String[] shortWeekdays;
    }

    public static Map<String, TypeName> typeNameCache = new HashMap<>();
    public static Map<String, String> formatCache = new HashMap<>();
}
