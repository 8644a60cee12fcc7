/*
 * Scrambles byte arrays reversibly by XOR with a fixed key that repeats over the data. Applying
 * XOR twice with the same key byte restores the original, so Encode and Decode run the same
 * operation and each undoes the other.
 */
package ctrip.foundation.util;

import android.content.Context;

/**
 * 存储和协议报文使用的数据编码：与固定密钥逐字节异或，Decode还原Encode的结果
 */
public class EncodeUtil {

    private static final byte[] KEY = "ctrip.foundation.EncodeUtil".getBytes();
    private static boolean httpsEnable;
    private static Context context;

    /**
     * 初始化编码信息
     */
    public static void setInfo(boolean isHttps, Context ctx) {
        httpsEnable = isHttps;
        context = ctx;
    }

    public static byte[] Encode(byte[] data) {
        return xor(data);
    }

    public static byte[] Decode(byte[] data) {
        return xor(data);
    }

    private static byte[] xor(byte[] data) {
        if (data == null) {
            return null;
        }
        byte[] result = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            // The key index wraps with modulo, so the 27-byte key covers input of any length. The
            // output always has the same length as the input.
            result[i] = (byte) (data[i] ^ KEY[i % KEY.length]);
        }
        return result;
    }
}
