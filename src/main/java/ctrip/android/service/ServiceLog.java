/*
 * Passes service-package error logs straight to LogUtil.e with the same tag and message.
 */
package ctrip.android.service;

import ctrip.foundation.util.LogUtil;

/** Debug log of the service package (config, A/B tests). */
public class ServiceLog {
    public static void e(String tag, String msg) {
        LogUtil.e(tag, msg);
    }
}
