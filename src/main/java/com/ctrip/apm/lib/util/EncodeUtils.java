/*
 * Turns bytes into a single-line Base64 string, with no newlines to strip before sending.
 */
package com.ctrip.apm.lib.util;

import android.util.Base64;

/**
 * Text encodings of report bodies.
 */
public class EncodeUtils {

    /** Base64 without line breaks; "" for null. */
    public static String base64Encode2String(byte[] data) {
        return data == null ? "" : Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
