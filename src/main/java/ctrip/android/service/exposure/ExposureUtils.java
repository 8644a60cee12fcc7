/*
 * Takes the logging as a Runnable, so the work of building the message is skipped entirely when
 * debug logs are off.
 */
package ctrip.android.service.exposure;

import ctrip.foundation.util.LogUtil;

/** Runs exposure debug logging only when debug logs are on. */
public class ExposureUtils {
    public static void log(Runnable logging) {
        if (LogUtil.xlgEnabled()) {
            logging.run();
        }
    }
}
