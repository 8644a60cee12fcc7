/*
 * One static helper that hashes a string's bytes through StringUtil.getMD5; a null string is
 * hashed as if it were empty.
 */
package ctrip.business.filedownloader.utils;

import ctrip.foundation.util.StringUtil;

/**
 * Helpers of the file downloader.
 */
public class Utils {

    /**
     * The MD5 of a string, as hex: a stable file name for a URL.
     */
    public static String md5(String text) {
        return StringUtil.getMD5(text == null ? new byte[0] : text.getBytes());
    }
}
