/*
 * Accepts messages at five log levels and, only after setIsDebug(true), appends each with a
 * timestamp, thread id and caller location to a text file on external storage. Every level method
 * and its tag-less overload funnel into printLog, which passes only the message through
 * fromatMessage and then writeFile; level and tag reach printLog but are not written. Exceptions
 * while formatting or writing are swallowed, so they do not reach the caller.
 */
package ctrip.android.imlib.nodb.sdk.utils;

import android.os.Environment;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

public class LogUtils {

    private static final String DEFAULT_TAG = "imsdk";
    private static final String FILE_NAME = "imlog.txt";
    private static final String FILE_PATH = Environment.getExternalStorageDirectory() + "/ctrip";

    /**
     * Off by default, so nothing is written until setIsDebug(true) is called.
     */
    private static boolean DEBUG = false;

    public static void setIsDebug(boolean isDebug) {
        DEBUG = isDebug;
    }

    public static void d(String tag, String message) {
        printLog(Log.DEBUG, tag, message);
    }

    public static void d(String message) {
        d(DEFAULT_TAG, message);
    }

    public static void e(String tag, String message) {
        printLog(Log.ERROR, tag, message);
    }

    public static void e(String message) {
        e(DEFAULT_TAG, message);
    }

    private static String fromatMessage(String message) {
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        // Frame 6 of the current stack supplies the file and line; with fewer than seven frames
        // the message is returned without a prefix, and null or empty text becomes a placeholder.
        if (elements == null || elements.length - 1 < 6 || elements[6] == null) {
            if (TextUtils.isEmpty(message))
                return " Information is not available ";
            else
                return message;
        }

        if (message == null || message.trim().length() == 0)
            message = " Information is not available ";
        message = " ThreadID:" + Thread.currentThread().getId() + " " + message;
        int lineNum = elements[6].getLineNumber();
        if (lineNum > 0) {
            message = ":" + lineNum + "] " + message;
        } else {
            message = "]" + message;
        }

        String className = elements[6].getFileName();
        if (!TextUtils.isEmpty(className)) {
            className = className.replace(".java", "");
            message = "[" + className + message;
        } else {
            message = "[" + message;
        }

        return message;
    }

    public static void i(String tag, String message) {
        printLog(Log.INFO, tag, message);
    }

    public static void i(String message) {
        i(DEFAULT_TAG, message);
    }

    // 调试模式下所有级别的日志都写入文件
    private static void printLog(int logLevel, String tag, String message) {
        if (DEBUG) {
            try {
                writeFile(fromatMessage(message));
            } catch (Exception e) {
            }
        }
    }

    public static void v(String tag, String message) {
        printLog(Log.VERBOSE, tag, message);
    }

    public static void v(String message) {
        v(DEFAULT_TAG, message);
    }

    public static void w(String tag, String message) {
        printLog(Log.WARN, tag, message);
    }

    public static void w(String message) {
        w(DEFAULT_TAG, message);
    }

    /**
     * 写入日志
     */
    private static void writeFile(String s) {
        try {
            File path = new File(FILE_PATH);
            if (!path.exists()) {
                path.mkdirs();
            }
            // Folder and file are created when missing, and each call opens the file in append
            // mode, writes one line such as "time: <date>;  info:[Foo:42]  ThreadID:1 hi", and
            // closes it.
            String filePath = FILE_PATH + File.separator + FILE_NAME;
            File file = new File(filePath);
            if (!file.exists()) {
                file.createNewFile();
            }
            DateFormat df = new DateFormat();
            String time = df.format(
                    "EEEE, MMMM dd, yyyy kk:mm",
                    System.currentTimeMillis()
            ).toString();

            s = "time: " + time + ";  info:" + s + "\n";
            FileOutputStream fos = new FileOutputStream(filePath, true);
            fos.write(s.getBytes());
            fos.close();
        } catch (Exception e) {
        }
    }


}
