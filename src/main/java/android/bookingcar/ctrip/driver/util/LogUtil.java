/*
 * Static logging helpers that return early unless the enabled flag and the fixed level allow the
 * call, then build a caller tag from the current stack and join it with the message. The tag
 * starts with a shared static prefix, which every constructor call overwrites, so getDefault and
 * getLogger change the prefix that all later static calls use.
 */
package android.bookingcar.ctrip.driver.util;

import android.util.Log;

import java.util.Hashtable;

public class LogUtil {
    public static final String tagPrefix = "[CarBooking]";

    private static final String defaultPrefix = "@wl@ ====== ";
    /**
     * With the level fixed at Log.VERBOSE, every check of the form logLevel > Log.X in this class
     * is false, so no method returns early because of the level.
     */
    private static final int logLevel = Log.VERBOSE;
    private static final boolean enabled = true;
    private static String prefix = defaultPrefix;
    private static Hashtable<String, LogUtil> cache = new Hashtable<String, LogUtil>();
    private static LogUtil instance = null;

    private LogUtil(String prefix) {
        LogUtil.prefix = prefix;
    }

    public static void verbose(Object msg) {
        if ((!enabled) || logLevel > Log.VERBOSE)
            return;

        // When no frame outside this class is found, the tag is null and only msg.toString() runs,
        // which throws NullPointerException for a null msg; with a tag, a null msg is joined as
        // the text null.
        String tag = buildCallerTag();
        if (tag != null) {
            String message = tag
                    + " - "
                    + msg;
        } else {
            msg.toString();
        }
    }

    public static void debug(Object msg) {
        if ((!enabled) || logLevel > Log.DEBUG)
            return;

        String tag = buildCallerTag();
        if (tag != null) {
            String message = tag
                    + " - "
                    + msg;
        } else {
            msg.toString();
        }
    }

    public static void info(Object msg) {
        if ((!enabled) || logLevel > Log.INFO)
            return;

        String tag = buildCallerTag();
        if (tag != null) {
            String message = tag
                    + " - "
                    + msg;
        } else {
            msg.toString();
        }
    }

    public static void warning(Object msg) {
        if ((!enabled) || logLevel > Log.WARN)
            return;

        String tag = buildCallerTag();
        if (tag != null) {
            String message = tag
                    + " - "
                    + msg;
        } else {
            msg.toString();
        }
    }

    public static void logException(Exception e) {
        // 异常不输出日志
    }

    public static void logError(String message, Throwable e) {
        if ((!enabled) || logLevel > Log.ERROR)
            return;

        String tag = buildCallerTag();
        StringBuffer sb = new StringBuffer();
        sb.append("{Thread:" + Thread.currentThread().getName() + "}");
        sb.append("[" + prefix + tag + ":] ");
        sb.append(message + "\n");
    }

    public static void trace(Object msg) {
        if ((!enabled) || logLevel > Log.DEBUG)
            return;

        String tag = buildCallerTag();
        if (tag != null) {
            String message = tag
                    + " - "
                    + msg;
        } else {
            msg.toString();
        }
    }

    private static String buildCallerTag() {
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        if (null == elements)
            return null;

        for (StackTraceElement ste : elements) {
            if (!ste.isNativeMethod()
                    && !ste.getClassName().equals(Thread.class.getName())
                    && !ste.getClassName().contains("LogUtil")) {
                return (prefix + "[ " + Thread.currentThread().getName() + ": "
                        + ste.getFileName() + ":" + ste.getLineNumber() + " "
                        + ste.getMethodName() + " ]");
            }
        }

        return null;
    }

    /**
     * Returns the cached instance for pre or builds one; building sets the shared prefix to pre,
     * while a cache hit leaves the prefix as it is.
     */
    private static LogUtil getLogger(String pre) {
        LogUtil log = cache.get(pre);
        if (null == log) {
            log = new LogUtil(pre);
            cache.put(pre, log);
        }

        return log;
    }

    public static LogUtil getDefault() {
        if (instance == null) {
            instance = new LogUtil(defaultPrefix);
        }
        return instance;
    }
}
