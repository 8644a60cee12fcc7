package com.ctrip.ubt.mobile.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The UBT debug log file on external storage, written while debug mode is on and shown by the
 * debug screen's log tab.
 */
public class TestLogFile {

    private static File file(String dirName, String fileName) {
        File dir = new File(Environment.getExternalStorageDirectory(), dirName);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, fileName);
    }

    public static synchronized void writeToSDCardFile(String dirName, String fileName, String content, boolean append) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file(dirName, fileName), append);
            out.write(content.getBytes("UTF-8"));
        } catch (IOException e) {
            LogCatUtil.e("UBTMobileAgent", e.getMessage(), e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** The file's text, or "" when it can't be read. */
    public static synchronized String readFile(String dirName, String fileName) {
        File f = file(dirName, fileName);
        if (!f.exists()) {
            return "";
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(f);
            byte[] data = new byte[(int) f.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) break;
                read += n;
            }
            return new String(data, 0, read, "UTF-8");
        } catch (IOException e) {
            LogCatUtil.e("UBTMobileAgent", e.getMessage(), e);
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
