/*
 * Groups static, stateless string helpers: comparisons that accept null, parsing that falls back
 * to zero, a URL scheme check, a masked uid, keyword search and highlighting, and undoing Java
 * escapes.
 */
package com.ctrip.implus.lib.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import java.util.Locale;

/**
 * String helpers of implus: null-safe comparison and conversion, the masked uid shown in place
 * of a missing name, and highlighting of a search keyword.
 */
public class StringUtils {

    public static boolean isEquals(String a, String b) {
        return TextUtils.equals(a, b);
    }

    public static boolean isEqualsIgnoreCase(String a, String b) {
        // Two nulls are equal; a null against a non-null is not.
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /**
     * Same result as isEqualsIgnoreCase under a second name.
     */
    public static boolean equalsIgnoreCase(String a, String b) {
        return isEqualsIgnoreCase(a, b);
    }

    public static String toLowerCase(String value) {
        // Locale.ENGLISH keeps the result the same on every device, so "I" always lowers to "i".
        return value == null ? null : value.toLowerCase(Locale.ENGLISH);
    }

    /** The uid with its middle hidden: the first and last quarter stay, the rest becomes '*'. */
    public static String encryptUID(String uid) {
        // Null, empty, one-character and two-character uids come back unchanged.
        if (TextUtils.isEmpty(uid) || uid.length() < 3) return uid;
        // Example: "abcdefgh" has length 8, so keep is 2 and the result is "ab****gh". For length
        // 3, keep is 1, giving "a*c".
        int keep = Math.max(1, uid.length() / 4);
        StringBuilder sb = new StringBuilder(uid.substring(0, keep));
        for (int i = keep; i < uid.length() - keep; i++) sb.append('*');
        return sb.append(uid.substring(uid.length() - keep)).toString();
    }

    public static long toLong(String value) {
        try {
            // Surrounding spaces are trimmed. Null, empty and non-numeric text, and values out of
            // range, all yield 0, so a 0 can't be told apart from a failed parse.
            return Long.parseLong(value.trim());
        } catch (Exception e) {
            return 0L;
        }
    }

    public static int toInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static double toDouble(String value) {
        try {
            return Double.parseDouble(value.trim());
        } catch (Exception e) {
            return 0d;
        }
    }

    public static boolean isLegalHTTPUrl(String url) {
        if (TextUtils.isEmpty(url)) return false;
        String lower = url.trim().toLowerCase(Locale.ENGLISH);
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    /** Whether the keyword is in any of the texts, case aside. */
    public static boolean isMatchSearchKeyStr(String... textsAndKeyword) {
        // The keyword is the last argument and every earlier one is a text. Fewer than two
        // arguments, or an empty keyword, gives false.
        if (textsAndKeyword == null || textsAndKeyword.length < 2) return false;
        String key = toLowerCase(textsAndKeyword[textsAndKeyword.length - 1]);
        if (TextUtils.isEmpty(key)) return false;
        for (int i = 0; i < textsAndKeyword.length - 1; i++) {
            String text = textsAndKeyword[i];
            // Example: ("Alice", null, "Bob", "BO") lowers the key to "bo" and matches "Bob"; null
            // texts are skipped.
            if (text != null && text.toLowerCase(Locale.ENGLISH).contains(key)) return true;
        }
        return false;
    }

    /** The text with each place of the keyword (case aside) in the given colour. */
    public static SpannableString getSpannableString(String text, String keyword, int color) {
        SpannableString span = new SpannableString(text == null ? "" : text);
        // An empty text or keyword leaves the text without spans, and a null text becomes an empty
        // one.
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(keyword)) return span;
        String lower = text.toLowerCase(Locale.ENGLISH);
        String key = keyword.toLowerCase(Locale.ENGLISH);
        // Each search restarts after the previous match, so matches never overlap: "aaaa" with
        // "aa" colours the ranges 0 to 2 and 2 to 4.
        for (int at = lower.indexOf(key); at >= 0; at = lower.indexOf(key, at + key.length())) {
            span.setSpan(new ForegroundColorSpan(color), at, at + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    /** Turns Java escapes (\\uXXXX, \\n, \\t, \\", \\\\, \\/) back into their characters. */
    public static String unescapeJava(String str) {
        if (str == null) return null;
        StringBuilder out = new StringBuilder(str.length());
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            // A plain character, or a backslash at the very end, is copied as it is.
            if (c != '\\' || i + 1 >= str.length()) {
                out.append(c);
                continue;
            }
            char n = str.charAt(++i);
            switch (n) {
                case 'u':
                    if (i + 4 < str.length()) {
                        try {
                            out.append((char) Integer.parseInt(str.substring(i + 1, i + 5), 16));
                            i += 4;
                            break;
                        } catch (NumberFormatException ignored) {
                        }
                    }
                    out.append('\\').append(n);
                    break;
                case 'n': out.append('\n'); break;
                case 't': out.append('\t'); break;
                case 'r': out.append('\r'); break;
                case 'b': out.append('\b'); break;
                case 'f': out.append('\f'); break;
                // Any other escaped character stands for itself, which covers \", \\ and \/.
                default: out.append(n);
            }
        }
        return out.toString();
    }
}
