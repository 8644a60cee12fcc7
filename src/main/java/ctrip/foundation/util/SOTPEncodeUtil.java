/*
 * Scrambles bytes by XOR with a fixed key that repeats over the data. Running encodeByXor twice
 * returns the original bytes, and null maps to null.
 */
package ctrip.foundation.util;

/**
 * SOTP报文的异或编码，再做一次即还原
 */
public class SOTPEncodeUtil {

    private static final byte[] KEY = "ctrip.foundation.SOTPEncodeUtil".getBytes();

    public static byte[] encodeByXor(byte[] data) {
        if (data == null) {
            return null;
        }
        byte[] result = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            result[i] = (byte) (data[i] ^ KEY[i % KEY.length]);
        }
        return result;
    }
}
