/*
 * Gates, formats and time-stamps log text through one process-wide logger instance. Each level
 * method (v, d, i, w, e) first compares its Android Log priority with the static minimum level,
 * then checks the static enable flag. Only then does it take the lock, format the arguments with
 * getInputString, and prefix the result through createMessage with a timestamp, the calling frame
 * and the thread id. error applies the same gating but renders an exception and its stack frames
 * instead. setEnableLog and setLevel change the shared static switches under the same lock.
 */
package ctrip.android.imlib.nodb.sdk.db.util;

import android.annotation.SuppressLint;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class CTChatLogger {

    /**
     * Created lazily by getLogger; static, so every caller shares one instance and therefore one
     * lock.
     */
    private static CTChatLogger inst;
    /**
     * Off by default, so every log method returns early until setEnableLog(true) is called.
     */
    private static boolean isDebug = false;
    private String tagName = "CTChatLogger";
    /**
     * Minimum priority; a call passes when its Log constant is at least this value. VERBOSE (2)
     * lets all five level methods through.
     */
    private static int logLevel = Log.VERBOSE;

    /**
     * Guards message building and both setters; every use pairs lock with unlock in finally, so an
     * exception inside never leaves it held.
     */
    private Lock lock = new ReentrantLock();

    private CTChatLogger() {

    }

    /**
     * Produces "date - [Foo.java:42, run] - 17 - text", or "date - text" when no caller frame was
     * found. Building a new formatter on each call keeps SimpleDateFormat, which is not
     * thread-safe, out of shared state.
     */
    private String createMessage(String msg) {
        String functionName = getFunctionName();
        String message = null;

        long threadId = Thread.currentThread().getId();

        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS",
                Locale.getDefault());
        Date curDate = new Date();
        String date = formatter.format(curDate);
        message = date + " - " + (functionName == null ? msg : (functionName + " - "
                + String.valueOf(threadId) + " - " + msg));

        return message;
    }


    /**
     * Walks the current stack and returns the first frame that is not native, not in
     * java.lang.Thread (where getStackTrace itself runs) and not in this logger class, which names
     * whoever called d, e and the rest. Returns null if every frame is skipped.
     */
    private String getFunctionName() {
        StackTraceElement[] sts = Thread.currentThread().getStackTrace();

        if (sts == null) {
            return null;
        }

        for (StackTraceElement st : sts) {
            if (st.isNativeMethod()) {
                continue;
            }

            if (st.getClassName().equals(Thread.class.getName())) {
                continue;
            }

            if (st.getClassName().equals(this.getClass().getName())) {
                continue;
            }

            return "[" + st.getFileName() + ":" + st.getLineNumber() + ", " + st.getMethodName()
                    + "]";
        }

        return null;
    }


    /**
     * A null format yields a fixed placeholder instead of failing. A format whose specifiers do
     * not match args throws IllegalFormatException, which the calling method's catch prints.
     */
    private String getInputString(String format, Object... args) {
        if (format == null) {
            return "null log format";
        }

        String inputStr = String.format(format, args);
        return inputStr;
    }

    /**
     * synchronized so that two concurrent first calls cannot create two instances; the class
     * argument has no effect on the result.
     */
    public synchronized static CTChatLogger getLogger(Class<?> clazz) {
        if (inst == null) {
            inst = new CTChatLogger();
        }
        return inst;
    }

    public void d(String format, Object... args) {
        // Example: after setLevel(Log.WARN), DEBUG (3) < WARN (5), so this returns at once while w
        // and e still proceed.
        if (Log.DEBUG < logLevel) {
            return;
        }

        if (!isDebug) {
            return;
        }

        // The lock is taken only after both cheap checks pass, so disabled logging costs no
        // locking.
        lock.lock();

        try {
            String inputFormat = getInputString(format, args);

            inputFormat = createMessage(inputFormat);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
    }


    public void e(String format, Object... args) {
        if (Log.ERROR < logLevel) {
            return;
        }

        if (!isDebug) {
            return;
        }

        lock.lock();

        try {
            String inputFormat = getInputString(format, args);

            inputFormat = createMessage(inputFormat);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Builds the exception's toString, prefixed with the calling frame when one is found, then one
     * "[ File:line ]" line per non-null frame, each line ending in CRLF.
     */
    public void error(Exception input_exception) {

        if (Log.ERROR < logLevel) {
            return;
        }

        if (!isDebug) {
            return;
        }

        StringBuffer sb = new StringBuffer();

        lock.lock();
        try {
            String functionName = getFunctionName();
            StackTraceElement[] stackTrace = input_exception.getStackTrace();

            if (functionName != null) {
                sb.append(functionName + " - " + input_exception + "\r\n");
            } else {
                sb.append(input_exception + "\r\n");
            }

            if (stackTrace != null && stackTrace.length > 0) {
                for (StackTraceElement s : stackTrace) {
                    if (s != null) {
                        sb.append("[ " + s.getFileName() + ":" + s.getLineNumber() + " ]\r\n");
                    }
                }
            }

            sb.toString();

        } catch (Exception e) {
            // If rendering fails, this falls back to printing the exception's own stack trace.
            input_exception.printStackTrace();
        } finally {
            lock.unlock();
        }
    }

    public void i(String format, Object... args) {
        if (Log.INFO < logLevel) {
            return;
        }

        if (!isDebug) {
            return;
        }

        lock.lock();

        try {
            String inputFormat = getInputString(format, args);

            inputFormat = createMessage(inputFormat);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Writes the static flag, so the change applies to every holder of the shared instance.
     */
    public void setEnableLog(boolean enable) {
        lock.lock();

        try {
            isDebug = enable;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }

    }

    /**
     * Levels below VERBOSE also let every method through; levels above ERROR (6) block every
     * method, error included.
     */
    public void setLevel(int level) {
        lock.lock();

        try {
            logLevel = level;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
    }

    public void v(String format, Object... args) {
        if (Log.VERBOSE < logLevel) {
            return;
        }

        if (!isDebug) {
            return;
        }

        lock.lock();

        try {
            String inputFormat = getInputString(format, args);

            inputFormat = createMessage(inputFormat);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
    }

    public void w(String format, Object... args) {

        if (Log.WARN < logLevel) {
            return;
        }

        if (!isDebug) {
            return;
        }

        lock.lock();

        try {
            String inputFormat = getInputString(format, args);

            inputFormat = createMessage(inputFormat);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
    }

}
