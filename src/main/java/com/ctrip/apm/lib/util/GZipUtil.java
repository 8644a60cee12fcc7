/*
 * Compresses a byte array in memory into gzip format and returns the compressed bytes.
 */
package com.ctrip.apm.lib.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

/**
 * Gzip of report bodies.
 */
public class GZipUtil {

    public static byte[] compress(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        gzip.write(data);
        // Closing writes the gzip trailer, so the bytes are taken only afterwards.
        gzip.close();
        return out.toByteArray();
    }
}
