/*
 * Small static helpers, each taking null without throwing: case folding and comparison, number
 * parsing with a fallback, a url prefix test and masking of a user id.
 */
package ctrip.android.imlib.nodb.sdk.utils;

import android.text.TextUtils;

import java.util.Locale;

/**
 * String helpers for ids (stored lower-cased), numbers and urls.
 */
public class StringUtil {

    public static String toLowerCase(String value) {
        return value == null ? null : value.toLowerCase(Locale.ENGLISH);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /**
     * A hash that agrees with equalsIgnoreCase: each char is folded as equalsIgnoreCase folds
     * it; 0 for null.
     */
    public static int hashCodeIgnoreCase(String value) {
        int h = 0;
        if (value != null) {
            for (int i = 0; i < value.length(); i++) {
                // Example: "Ab" and "aB" both fold to 'a','b', giving 31*97+98 = 3105.
                h = 31 * h + Character.toLowerCase(Character.toUpperCase(value.charAt(i)));
            }
        }
        return h;
    }

    public static long toLong(String value) {
        try {
            // Null, blank or non-numeric text, and values outside the long range, all end in the
            // catch and give 0; " 42 " gives 42 after trimming.
            return Long.parseLong(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static int toInt(String value, int defaultValue) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static boolean isUrl(String value) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        String lower = value.trim().toLowerCase(Locale.ENGLISH);
        return lower.startsWith("http://") || lower.startsWith("https://") || lower.startsWith("ftp://");
    }

    /**
     * A user id as shown to others: its middle is masked, the first and last two characters stay.
     */
    public static String encryptUID(String uid) {
        // Ids of four characters or fewer come back unmasked. Example: "abcdef" gives "ab**ef" and
        // "abcde" gives "ab*de".
        if (uid == null || uid.length() <= 4) {
            return uid;
        }
        StringBuilder masked = new StringBuilder(uid.substring(0, 2));
        for (int i = 2; i < uid.length() - 2; i++) {
            masked.append('*');
        }
        return masked.append(uid.substring(uid.length() - 2)).toString();
    }
}
