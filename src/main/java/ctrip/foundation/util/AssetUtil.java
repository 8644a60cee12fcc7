/*
 * Reads a whole asset file into a string: it copies the stream into memory in 4 KB chunks, then
 * decodes the bytes as UTF-8.
 */
package ctrip.foundation.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 读取assets
 */
public class AssetUtil {

    /**
     * UTF-8文本，文件不存在时返回""
     */
    public static String readStringFromAsset(Context context, String fileName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            // read returns -1 only at end of stream, and a short read still writes just len bytes.
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return new String(out.toByteArray(), "UTF-8");
        } catch (IOException e) {
            // Any read failure, not only a missing file, also gives the empty string.
            return "";
        } finally {
            // in stays null if open threw, so close is skipped in that case.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }
}
