/*
 * Gates, formats and time-stamps log text through a single shared instance whose static switches
 * are separate from CTChatLogger's. Each level method checks its Android Log priority against the
 * static minimum, then the static enable flag. It then formats the arguments and prefixes them
 * with time, calling frame and thread id while holding the lock. error renders an exception plus
 * its frames under the same gating. setEnableLog and setLevel update the static switches under the
 * lock.
 */
package ctrip.android.imlib.nodb.sdk.db.util;

import android.annotation.SuppressLint;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class IMLogger {

    /**
     * Created lazily by getLogger and shared by every caller, together with its lock.
     */
    private static IMLogger inst;
    /**
     * False by default, so nothing past the early returns runs until setEnableLog(true).
     */
    private static boolean isDebug = false;
    private String tagName = "IMLogger";
    /**
     * A call proceeds when its Log constant is greater than or equal to this; the default VERBOSE
     * (2) admits v, d, i, w and e.
     */
    private static int logLevel = Log.VERBOSE;

    /**
     * Held while messages are built and while the switches change; unlock sits in finally so a
     * thrown exception cannot leave it locked.
     */
    private Lock lock = new ReentrantLock();

    private IMLogger() {

    }

    /**
     * Example result: "2024-... - [Bar.java:10, onClick] - 1 - hello"; when getFunctionName
     * returns null the frame and thread id are both omitted. A formatter created per call avoids
     * sharing the non-thread-safe SimpleDateFormat.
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
     * Skips native frames, java.lang.Thread frames and this class's own frames, so the first
     * remaining frame is the code that called into the logger. It is rendered as "[File:line,
     * method]", or null is returned if no frame remains.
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
     * Returns a placeholder for a null format; mismatched specifiers and args throw
     * IllegalFormatException, which the level method catches and prints.
     */
    private String getInputString(String format, Object... args) {
        if (format == null) {
            return "null log format";
        }

        String inputStr = String.format(format, args);
        return inputStr;
    }


    /**
     * synchronized makes the lazy creation single-instance under concurrent first calls; clazz
     * does not influence which instance is returned.
     */
    public synchronized static IMLogger getLogger(Class<?> clazz) {
        if (inst == null) {
            inst = new IMLogger();
        }
        return inst;
    }


    public void d(String format, Object... args) {
        // With the level set to Log.INFO (4), DEBUG (3) is lower, so this returns immediately.
        if (Log.DEBUG < logLevel) {
            return;
        }

        if (!isDebug) {
            return;
        }

        // Reached only when both the level and the enable checks pass, so filtered calls never
        // contend for the lock.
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
     * Same gating as e. The text is the exception's toString, with the caller frame in front when
     * found, followed by a CRLF-terminated "[ File:line ]" per non-null stack frame.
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
            // Any exception during rendering falls back to the exception's own printStackTrace.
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
     * The flag is static, so enabling here affects every caller of getLogger.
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
     * Any int is accepted: values at or below VERBOSE admit every method, and values above ERROR
     * (6) silence all of them.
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
