/*
 * Writes debug log lines stamped with the current time in milliseconds: one when a request token
 * starts waiting and one saying whether the wait timed out or was answered. The two lines can be
 * matched by their token.
 */
package ctrip.android.basebusiness.sotp;

import ctrip.foundation.util.LogUtil;

/**
 * Test-environment trace of when a request starts waiting for its answer and how the wait ends.
 */
public class LoginTraceInfoWriter {

    private static final LoginTraceInfoWriter INSTANCE = new LoginTraceInfoWriter();

    public static LoginTraceInfoWriter getInstence() {
        return INSTANCE;
    }

    public void writeLoginTrace(String token) {
        LogUtil.d("LoginTrace wait " + token + " at " + System.currentTimeMillis());
    }

    public void writeLoginTrace(boolean timeout, String token) {
        LogUtil.d("LoginTrace " + (timeout ? "timeout " : "answered ") + token + " at " + System.currentTimeMillis());
    }
}
