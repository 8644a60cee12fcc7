/*
 * Static hashing helper that turns a string into its MD5 hex digest.
 */
package ctrip.base.ui.videoplayer.cache;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class ProxyCacheUtils {

    /** Lower-case hex MD5 of the string's UTF-8 bytes. */
    public static String computeMD5(String string) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(string.getBytes(StandardCharsets.UTF_8))) {
                // Two zero-padded hex digits per byte, so MD5's 16 bytes always give 32
                // characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            // Wraps any failure, such as MD5 being unavailable, in an unchecked exception.
            throw new IllegalStateException(e);
        }
    }
}
