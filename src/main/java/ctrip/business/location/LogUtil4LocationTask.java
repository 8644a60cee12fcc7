/*
 * Writes leveled log lines to one text file, LocationTask.log under the external directory from
 * FileUtil, instead of to the system log. initialize must run before any logging call, because
 * every level method reads currentLevel and write uses the streams that initialize opens. Each
 * public method compares the configured level with its own threshold, checks isWriter, and passes
 * the tag, the message and a one-letter level to write. write formats a header, appends the
 * message and flushes. The variants that take a Throwable also append its stack trace and the
 * traces of its causes.
 */
package ctrip.business.location;

import android.content.Context;

import ctrip.foundation.util.FileUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 打印控制
 */
public class LogUtil4LocationTask {

    /**
     * The values match those of android.util.Log. A call is dropped when the configured value is
     * above the call's own. So CLOSE at 8 silences every method, and ASSERT at 7 does too, since
     * no method here checks against 7.
     */
    public static enum Level {
        VERBOSE(2),
        DEBUG(3),
        INFO(4),
        WARN(5),
        ERROR(6),
        ASSERT(7),
        CLOSE(8);

        Level(int value) {
            this.value = value;
        }

        int value;
    }

    /**
     * hh is the hour on a 12-hour clock.
     */
    private static final SimpleDateFormat LOG_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
    /**
     * The header fields are, in order: time, package name, level letter and tag. write appends the
     * message right after the tag with no separator, as in "time pkg/W Tag" followed directly by
     * the message text.
     */
    private static final String LOG_FORMAT = "%s %s/%s %s";
    private static Level currentLevel;
    /**
     * True only when writing was requested, the level is not CLOSE, and the file exists or was
     * created and then opened.
     */
    private static boolean isWriter;
    private static String pkgName;

    private static FileOutputStream fos;
    private static OutputStreamWriter osWriter;
    private static BufferedWriter writer;

    /**
     * An empty list lets every tag through in the two-argument write; otherwise only the listed
     * tags are written.
     */
    private static List<String> filterList = new ArrayList<>();

    /**
     * init
     *
     * @param appContext
     * @param writerToSDCard
     * @param level
     * @param filter
     */
    public static void initialize(Context appContext, boolean writerToSDCard, LogUtil4LocationTask.Level level,
                                  List<String> filter) {
        currentLevel = level;
        filterList = filter;
        // CLOSE returns before the file is touched, so the streams are never opened.
        if (currentLevel == Level.CLOSE) {
            isWriter = false;
            return;
        }
        isWriter = writerToSDCard;
        if (!isWriter)
            return;

        pkgName = appContext.getPackageName();
        String logRootPath = FileUtil.getExternalDir() + File.separator + "LocationTask.log";
        try {
            File filter_tmp = new File(logRootPath);
            boolean exist = filter_tmp.exists();
            if (!exist) {
                exist = filter_tmp.createNewFile();
            }
            // If createNewFile returned false, writing is turned off instead of opening a stream.
            isWriter = isWriter && exist;
            if (isWriter) {
                // A FileOutputStream without an append flag truncates the file, so each initialize
                // starts the log empty.
                fos = new FileOutputStream(filter_tmp);
                osWriter = new OutputStreamWriter(fos);
                writer = new BufferedWriter(osWriter);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Any I/O failure while creating or opening the file disables writing for every level
            // method.
            isWriter = false;
        }
    }

    public static void w(String tag, String msg) {
        // Example: with INFO (4) configured, 4 > 5 is false, so warnings are written; d, whose
        // threshold is 3, is skipped because 4 > 3.
        if (currentLevel.value > Level.WARN.value)
            return;
        if (isWriter)
            write(tag, msg, "W");
    }

    public static void w(final Object obj, String msg) {
        // The tag is the simple class name of obj, so obj must not be null.
        w(obj.getClass().getSimpleName(), msg);
    }

    public static void e(String tag, String msg) {
        if (currentLevel.value > Level.ERROR.value)
            return;
        if (isWriter)
            write(tag, msg, "E");
    }

    public static void e(final Object obj, String msg) {
        e(obj.getClass().getSimpleName(), msg);
    }

    public static void d(String tag, String msg) {
        if (currentLevel.value > Level.DEBUG.value)
            return;
        if (isWriter)
            write(tag, msg, "D");
    }

    public static void d(final Object obj, String msg) {
        d(obj.getClass().getSimpleName(), msg);
    }

    public static void i(String tag, String msg) {
        if (currentLevel.value > Level.INFO.value)
            return;

        if (isWriter)
            write(tag, msg, "I");
    }

    public static void i(final Object obj, String msg) {
        i(obj.getClass().getSimpleName(), msg);
    }

    public static void v(String tag, String msg) {
        if (currentLevel.value > Level.VERBOSE.value)
            return;
        if (isWriter)
            write(tag, msg, "V");
    }

    public static void v(Object obj, String msg) {
        v(obj.getClass().getSimpleName(), msg);
    }

    private static void write(String tag, String msg, String level) {
        // A non-empty filter drops any tag that is not in it.
        if (!filterList.isEmpty() && !filterList.contains(tag)) {
            return;
        }
        String tmp_timeStr = LOG_TIME_FORMAT.format(Calendar.getInstance().getTime());
        try {
            writer.write(String.format(LOG_FORMAT, tmp_timeStr, pkgName, level, tag));
            writer.write(msg);
            writer.newLine();
            // The BufferedWriter is flushed first and then the two streams below it, so each line
            // reaches the file before the call returns.
            writer.flush();
            osWriter.flush();
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // EXCEPTION 区输出

    public static void w(String tag, String msg, Throwable t) {
        if (currentLevel.value > Level.WARN.value)
            return;
        if (isWriter)
            write(tag, msg, "W", t);
    }

    public static void w(Object obj, String msg, Throwable t) {
        w(obj.getClass().getSimpleName(), msg, t);
    }

    public static void d(String tag, String msg, Throwable t) {
        if (currentLevel.value > Level.DEBUG.value)
            return;
        if (isWriter)
            write(tag, msg, "D", t);
    }

    public static void d(Object obj, String msg, Throwable t) {
        d(obj.getClass().getSimpleName(), msg, t);
    }

    public static void i(String tag, String msg, Throwable t) {
        if (currentLevel.value > Level.INFO.value)
            return;

        if (isWriter)
            write(tag, msg, "I", t);
    }

    public static void i(Object obj, String msg, Throwable t) {
        i(obj.getClass().getSimpleName(), msg, t);
    }

    public static void v(String tag, String msg, Throwable t) {
        if (currentLevel.value > Level.VERBOSE.value)
            return;
        if (isWriter)
            write(tag, msg, "V", t);
    }

    public static void v(Object obj, String msg, Throwable t) {
        v(obj.getClass().getSimpleName(), msg, t);
    }

    public static void e(String tag, String msg, Throwable t) {
        if (currentLevel.value > Level.ERROR.value)
            return;
        if (isWriter)
            write(tag, msg, "E", t);
    }

    public static void e(Object obj, String msg, Throwable t) {
        e(obj.getClass().getSimpleName(), msg, t);
    }

    private static void write(String tag, String msg, String level, Throwable t) {
        // Writes the same header and message as the two-argument write, but without consulting the
        // tag filter. It then appends the trace when t is non-null.
        String tmp_timeStr = LOG_TIME_FORMAT.format(Calendar.getInstance().getTime());
        try {
            writer.write(String.format(LOG_FORMAT, tmp_timeStr, pkgName, level, tag));
            writer.write(msg);
            writer.newLine();
            writer.flush();
            osWriter.flush();
            fos.flush();
            if (t != null) {
                saveCrash(t);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Renders the throwable's trace into a string, then prints a separate full trace for each
     * cause by following getCause until null. It writes the whole text followed by a line break.
     * An IOException propagates to write, which prints it.
     */
    private static void saveCrash(Throwable throwable) throws IOException {
        StringWriter info = new StringWriter();
        PrintWriter printWriter = new PrintWriter(info);
        throwable.printStackTrace(printWriter);
        Throwable cause = throwable.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.flush();
        printWriter.close();
        info.flush();
        String stackTrace = info.toString();
        info.close();
        writer.write(stackTrace);
        writer.newLine();
        writer.flush();
        osWriter.flush();
        fos.flush();
    }
}
