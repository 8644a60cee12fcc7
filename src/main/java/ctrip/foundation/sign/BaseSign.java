/*
 * simpleSign hashes the UTF-8 bytes of the given string with SHA-256 and returns the digest as
 * lowercase hex.
 */
package ctrip.foundation.sign;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Locale;

/**
 * 请求报文签名：对报文MD5再做SHA-256，服务端用同样方法校验
 */
public class BaseSign {

    public static String simpleSign(String payloadMd5) {
        if (payloadMd5 == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(payloadMd5.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // Two hex digits per byte, so a successful result is 64 characters; null input or
                // a hashing error gives "" instead.
                builder.append(String.format(Locale.ENGLISH, "%02x", b & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
