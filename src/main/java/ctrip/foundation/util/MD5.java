/*
 * Produces the lowercase hex MD5 of a string's UTF-8 bytes by lowercasing StringUtil.getMD5's
 * uppercase result. Null gives "".
 */
package ctrip.foundation.util;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * MD5摘要
 */
public class MD5 {

    /**
     * UTF-8字节的MD5，小写十六进制
     */
    public static String hex(String text) {
        if (text == null) {
            return "";
        }
        return StringUtil.getMD5(text.getBytes(StandardCharsets.UTF_8)).toLowerCase(Locale.ENGLISH);
    }
}
