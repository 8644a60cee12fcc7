/*
 * Redirects React Native framework logging. Only tags starting with ReactNative pass the filter,
 * and each accepted call is written through LogUtil and forwarded as text to CRNLogClient. Debug,
 * info, verbose, plain log and wtf calls are forwarded at info level, warnings at warning level
 * and errors at error level. Errors also reach CRNErrorHandler, and verbose messages go to its
 * verbose hook. getPrintInfo joins the message and any throwable into one string before
 * forwarding.
 */
package ctrip.android.reactnative.tools;

import android.util.Log;

import com.facebook.common.logging.LoggingDelegate;

import ctrip.android.reactnative.handler.CRNErrorHandler;
import ctrip.foundation.util.LogUtil;

/**
 * RN日志重定向
 * 可以实现拦截RN日志并重定向到你的日志记录器来替代默认的Logcat实现
 */
public class CRNLoggingDelegate implements LoggingDelegate {

    private String TAG_INFO = "RNLogInfo";
    private String TAG_WARNING = "RNLogWarn";
    private String TAG_ERROR = "RNLogError";

    @Override
    public void d(String tag, String message) {
        if (rnLogFilter(tag)) {
            LogUtil.d(TAG_INFO, message);
            printInfoWithThrowable(null, message);
        }
    }

    @Override
    public void d(String tag, String message, Throwable throwable) {
        if (rnLogFilter(tag)) {
            // Only the throwable goes to LogUtil here; the message reaches the log server together
            // with the stack trace.
            LogUtil.d(TAG_INFO, throwable);
            printInfoWithThrowable(throwable, message);
        }
    }

    /**
     * The error handler gets the plain message text first, and then the message is forwarded at
     * error level.
     */
    @Override
    public void e(String tag, String message) {
        if (rnLogFilter(tag)) {
            String msg = TAG_ERROR + ": " + message;
            CRNErrorHandler.handleFBLogError(tag, getPrintInfo(message));
            printErrorWithThrowable(null, message);
        }
    }

    @Override
    public void e(String tag, String message, Throwable throwable) {
        if (rnLogFilter(tag)) {
            CRNErrorHandler.handleFBLogError(tag, getPrintInfo(throwable, message));
            printErrorWithThrowable(throwable, message);
        }
    }

    /**
     * Fixed at VERBOSE; setMinimumLoggingLevel does not change it.
     */
    @Override
    public int getMinimumLoggingLevel() {
        return Log.VERBOSE;
    }

    @Override
    public void i(String tag, String message) {
        if (rnLogFilter(tag)) {
            LogUtil.d(TAG_INFO, message);
            printInfoWithThrowable(null, message);
        }
    }

    @Override
    public void i(String tag, String message, Throwable throwable) {
        if (rnLogFilter(tag)) {
            LogUtil.d(TAG_INFO, throwable);
            printInfoWithThrowable(throwable, message);
        }
    }

    /**
     * Level filtering rests entirely on the xlg switch: every level is loggable when it is on, and
     * none when it is off.
     */
    @Override
    public boolean isLoggable(int level) {
        return LogUtil.xlgEnabled();
    }

    @Override
    public void log(int level, String tag, String message) {
        if (rnLogFilter(tag)) {
            LogUtil.d(TAG_INFO, message);
            printInfoWithThrowable(null, message);
        }
    }

    @Override
    public void setMinimumLoggingLevel(int level) {
        //Ignored
    }

    @Override
    public void v(String tag, String message) {
        if (rnLogFilter(tag)) {
            LogUtil.v(TAG_INFO, message);
            CRNErrorHandler.handleFBLogVerbose(message);
            printInfoWithThrowable(null, message);
        }
    }

    @Override
    public void v(String tag, String message, Throwable throwable) {
        if (rnLogFilter(tag)) {
            LogUtil.v(TAG_INFO, throwable);
            CRNErrorHandler.handleFBLogVerbose(message);
            printInfoWithThrowable(throwable, message);
        }
    }

    @Override
    public void w(String tag, String message) {
        if (rnLogFilter(tag)) {
            LogUtil.d(TAG_WARNING, message);
            printWarnWithThrowable(null, message);
        }
    }

    @Override
    public void w(String tag, String message, Throwable throwable) {
        if (rnLogFilter(tag)) {
            LogUtil.d(TAG_WARNING, throwable);
            printWarnWithThrowable(throwable, message);
        }
    }

    /**
     * wtf is tagged as a warning in LogUtil but forwarded to the log server at info level.
     */
    @Override
    public void wtf(String tag, String message) {
        if (rnLogFilter(tag)) {
            LogUtil.d(TAG_WARNING, message);
            printInfoWithThrowable(null, message);
        }
    }

    @Override
    public void wtf(String tag, String message, Throwable throwable) {
        if (rnLogFilter(tag)) {
            LogUtil.d(TAG_WARNING, throwable);
            printInfoWithThrowable(throwable, message);
        }
    }

    /**
     * Appends each part followed by one space, so ("a", "b") gives "a b ". A null array gives an
     * empty string, and a null element becomes "null ". The result is also written to the debug
     * log.
     */
    private String getPrintInfo(String... msg) {
        String printMessage = "";
        if (msg == null) {
            return "";
        }
        for (int index = 0; index < msg.length; index++) {
            printMessage += msg[index] + " ";
        }

        LogUtil.d("getPrintInfo:" + printMessage);
        return printMessage;
    }

    /**
     * With a throwable, the joined message and its stack trace are joined again. For example,
     * "boom" with trace T gives "boom  T " with two spaces, because the first join already ends
     * with one.
     */
    private String getPrintInfo(Throwable tr, String... msg) {
        if (tr == null) {
            return getPrintInfo(msg);
        }
        return getPrintInfo(getPrintInfo(msg), Log.getStackTraceString(tr));
    }

    /**
     * Accepts only non-null tags starting with ReactNative; every call with another tag is dropped
     * entirely.
     */
    private boolean rnLogFilter(String tag) {
        if (tag != null && tag.startsWith("ReactNative")) {
            return true;
        }
        return false;
    }

    /**
     * These helpers reach CRNLogClient's static entry points, which check the xlg switch
     * themselves.
     */
    private void printInfoWithThrowable(Throwable tr, String... msg) {
        CRNLogClient.instance().log(getPrintInfo(tr, msg));
    }

    private void printErrorWithThrowable(Throwable tr, String... msg) {
        CRNLogClient.instance().logError(getPrintInfo(tr, msg));
    }

    private void printWarnWithThrowable(Throwable tr, String... msg) {
        CRNLogClient.instance().logWarning(getPrintInfo(tr, msg));
    }
}
