package com.ctrip.ubt.mobile.util;

import java.util.Locale;

/**
 * String helpers of the UBT SDK.
 */
public class StringUtil {

    /** Formats with the US locale, so numbers never take a local digit or separator form. */
    public static String formatToUSString(String format, Object... args) {
        return String.format(Locale.US, format, args);
    }

    public static String formatNullString(String value) {
        return value == null ? "" : value;
    }

    public static boolean emptyOrNull(String value) {
        return value == null || value.length() == 0;
    }
}
