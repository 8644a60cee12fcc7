/*
 * Null-tolerant string helpers: emptiness tests, comparison, integer parsing, replacement,
 * joining, SQL quote escaping, MD5 hex and URL classification. Most methods accept null as
 * ordinary input and return a fixed default instead of throwing.
 */
package ctrip.foundation.util;

import android.net.Uri;

import java.security.MessageDigest;
import java.util.Locale;

/**
 * 字符串工具类
 */
public class StringUtil {

    /**
     * 为null或""时返回true
     */
    public static boolean emptyOrNull(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * true when any of the strings is null or ""
     */
    public static boolean emptyOrNull(String... strs) {
        // Called with no arguments this returns false; passing a null array itself throws when the
        // loop starts.
        for (String str : strs) {
            if (emptyOrNull(str)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isEmpty(String str) {
        return emptyOrNull(str);
    }

    public static boolean isNotEmpty(String str) {
        return !emptyOrNull(str);
    }

    /**
     * 为null或只含空白字符时返回true
     */
    public static boolean isBlank(String str) {
        // Unlike emptyOrNull, "  " counts as blank, because trim removes the whitespace first.
        return str == null || str.trim().length() == 0;
    }

    public static boolean equals(String str1, String str2) {
        // Two nulls are equal, and null never equals a non-null string.
        return str1 == null ? str2 == null : str1.equals(str2);
    }

    public static boolean equalsIgnoreCase(String str1, String str2) {
        return str1 == null ? str2 == null : str1.equalsIgnoreCase(str2);
    }

    /**
     * 转换失败时返回-1
     */
    public static int toInt(String str) {
        return toInt(str, -1);
    }

    public static int toInt(String str, int defaultValue) {
        if (emptyOrNull(str)) {
            return defaultValue;
        }
        try {
            // Surrounding spaces are trimmed first, so " 42 " gives 42. Values such as "4.2" or
            // anything above Integer.MAX_VALUE fall back to defaultValue.
            return Integer.parseInt(str.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static String getUnNullString(String str) {
        return str == null ? "" : str;
    }

    public static String replaceStr(String str, String target, String replacement) {
        // An empty target would match between every pair of characters, so str is returned
        // unchanged instead. A null replacement deletes the matches.
        if (str == null || emptyOrNull(target)) {
            return str;
        }
        return str.replace(target, replacement == null ? "" : replacement);
    }

    public static String join(Object[] items, String separator) {
        if (items == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        // The separator goes before every item except the first, and null items add nothing. For
        // example, {"a",null,"b"} with "," gives a,,b.
        for (int i = 0; i < items.length; i++) {
            if (i > 0) {
                builder.append(separator);
            }
            if (items[i] != null) {
                builder.append(items[i]);
            }
        }
        return builder.toString();
    }

    /**
     * SQL字符串中的单引号转义
     */
    public static String escapeSql(String str) {
        // Doubles each single quote so the value can sit inside a quoted SQL literal; for example,
        // it's becomes it''s.
        return str == null ? null : str.replace("'", "''");
    }

    /**
     * 大写十六进制的MD5
     */
    public static String getMD5(byte[] source) {
        if (source == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(source);
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into the range 0–255 so %02X prints exactly two
                // digits; for example, -1 becomes FF rather than a sign-extended value.
                builder.append(String.format(Locale.ENGLISH, "%02X", b & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            // If the MD5 algorithm is unavailable the result is "", the same as for null input.
            return "";
        }
    }

    /**
     * 是否为公司自有域名下的http(s)地址
     */
    public static boolean isCtripURL(String url) {
        if (emptyOrNull(url)) {
            return false;
        }
        try {
            Uri uri = Uri.parse(url.trim());
            String scheme = uri.getScheme();
            // Only http and https are accepted; any other scheme returns false even when the host
            // matches.
            if (scheme == null || !(scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))) {
                return false;
            }
            String host = uri.getHost();
            if (host == null) {
                return false;
            }
            host = host.toLowerCase(Locale.ENGLISH);
            // The host is lowercased first. Each suffix starts with a dot, so a host that only
            // ends in the same letters, without the dot, is rejected.
            return host.equals("ctrip.com") || host.endsWith(".ctrip.com") || host.endsWith(".ctripcorp.com");
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isFileForUrl(String url) {
        // Case-insensitive prefix check on the scheme.
        return url != null && url.toLowerCase(Locale.ENGLISH).startsWith("file://");
    }
}
