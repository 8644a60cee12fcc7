/*
 * ILog implementation that writes messages to a per-day text file rather than to logcat. printLog
 * applies the format arguments, formatMessage adds the caller's file name, line number and thread
 * id taken from the stack, and writeFile appends the result with a timestamp.
 */
package android.common.lib.logcat;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogSimple implements ILog {
    /**
     * Built once from the external cache directory and the current tag, then reused even if the
     * tag changes later.
     */
    private static String FILE_PATH;

    private String formatMessage(String message) {
        StackTraceElement info = Helper.getStackTraceElement(8);
        // With no frame at that depth, the message is returned without the prefix, or as a
        // placeholder if it is empty.
        if (info == null) {
            return TextUtils.isEmpty(message) ? " Log information is not available " : message;
        }
        if (TextUtils.isEmpty(message)) {
            message = " Information is not available ";
        }
        StringBuffer buffer = new StringBuffer(message);

        long threadId = Helper.getThreadId();
        buffer.insert(0, " ");
        buffer.insert(0, threadId);
        buffer.insert(0, " ThreadID:");

        int lineNo = info.getLineNumber();
        if (lineNo > 0) {
            buffer.insert(0, "] ");
            buffer.insert(0, lineNo);
            buffer.insert(0, ":");
        } else {
            buffer.insert(0, "]");
        }

        String className = info.getFileName();
        if (!TextUtils.isEmpty(className)) {
            buffer.insert(0, className.replace(".java", ""));
            buffer.insert(0, "[");
        } else {
            buffer.insert(0, "[");
        }

        return buffer.toString();
    }

    private void printLog(int type, String tag, String format, Object... args) {
        try {
            String formatInfo;
            // An empty format drops the message without writing anything.
            if (TextUtils.isEmpty(format)) {
                return;
            } else {
                // Formatting happens only when arguments are given, so a lone format containing %
                // is written literally instead of throwing.
                if (args != null && args.length > 0) {
                    formatInfo = String.format(format, args);
                } else {
                    formatInfo = format;
                }
            }

            formatInfo = formatMessage(formatInfo);

            writeFile(formatInfo);
        } catch (Exception e) {
            L.exception(e);
        }
    }

    private static void writeFile(String msg) {
        try {
            if (TextUtils.isEmpty(FILE_PATH)) {
                // Needs L.setContext first. With no context or no external cache directory, the
                // resulting exception is swallowed below and nothing is written.
                FILE_PATH = L.getContext().getExternalCacheDir().getPath() + File.separator + L.getTag() + File.separator + "log";
            }

            File folder = new File(FILE_PATH);
            if (!folder.exists()) {
                folder.mkdirs();
            }

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            // One file per local calendar day, named from the yyyy-MM-dd date plus -log.txt.
            String fileName = simpleDateFormat.format(new Date()) + "-log.txt";
            String filePath = FILE_PATH + File.separator + fileName;
            File file = new File(filePath);
            if (!file.exists()) {
                file.createNewFile();
            }

            SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
            String time = timeFormat.format(new Date());

            msg = "time: " + time + ";  info:" + msg + "\n";

            // Opens the file in append mode so that the day's earlier lines are kept; the bytes
            // use the platform default charset.
            FileOutputStream fileOutputStream = new FileOutputStream(filePath, true);
            fileOutputStream.write(msg.getBytes());
            fileOutputStream.close();
        } catch (Exception e2) {
        }
    }

    @Override
    public void d(String tag, String format, Object... args) {
        // The level numbers 2 to 6 match the android.util.Log priority constants, from VERBOSE
        // through ERROR.
        printLog(3, tag, format, args);
    }

    @Override
    public void e(String tag, String format, Object... args) {
        printLog(6, tag, format, args);
    }

    @Override
    public void exception(String tag, Throwable throwable) {
        // A null throwable logs a fixed note; otherwise only its message is written, and a null or
        // empty message is dropped by printLog.
        String message;
        if (throwable == null) {
            message = "throwable is null";
        } else {
            message = throwable.getMessage();
        }
        printLog(6, tag, message);
    }

    @Override
    public void i(String tag, String format, Object... args) {
        printLog(4, tag, format, args);
    }

    @Override
    public void json(String tag, String json) {
        // The JSON or XML text is passed as the format with no arguments, so it is written word
        // for word.
        printLog(3, tag, json);
    }

    @Override
    public void v(String tag, String format, Object... args) {
        printLog(2, tag, format, args);
    }

    @Override
    public void w(String tag, String format, Object... args) {
        printLog(5, tag, format, args);
    }

    @Override
    public void xml(String tag, String xml) {
        printLog(3, tag, xml);
    }
}
