/*
 * Gzip-compresses and decompresses whole byte arrays in memory.
 */
package ctrip.foundation.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * gzip压缩与解压
 */
public class GzipUtil {

    /**
     * 把head（可为null）和body连在一起压缩
     */
    public static byte[] compress(byte[] head, byte[] body) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        // head and body form one continuous gzip stream, so uncompress returns them joined
        // together with no boundary marker.
        if (head != null) {
            gzip.write(head);
        }
        if (body != null) {
            gzip.write(body);
        }
        // close finishes the deflater and writes the gzip trailer; reading the bytes out before
        // close would give a truncated stream.
        gzip.close();
        return out.toByteArray();
    }

    public static byte[] uncompress(byte[] data) throws IOException {
        if (data == null) {
            return null;
        }
        // Throws ZipException, an IOException, when the data does not start with a gzip header.
        // Null input returns null without throwing.
        GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int len;
        while ((len = gzip.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        gzip.close();
        return out.toByteArray();
    }
}
