package com.ctrip.ubt.mobile.util;

import com.ctrip.ubt.mobile.UBTInitiator;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The SDK's debug log: while UBT debug mode is on, each line is appended to the log file that the
 * debug screen reads.
 */
public class Debug {
    private static final Debug INSTANCE = new Debug();

    public static Debug getInstance() {
        return INSTANCE;
    }

    public void addLog(String log) {
        LogCatUtil.d("UBTMobileAgent-Debug", log);
        if (UBTInitiator.getInstance().getUBTDebugMode()) {
            String time = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date());
            TestLogFile.writeToSDCardFile("UBTTest", "UBTtestLogFile.txt", time + " " + log + "\n", true);
        }
    }
}
