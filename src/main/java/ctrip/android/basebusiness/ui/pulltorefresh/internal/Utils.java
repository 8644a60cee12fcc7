/*
 * Logs a deprecated-attribute warning under the shared PullToRefresh tag, naming the replacement
 * attribute.
 */
package ctrip.android.basebusiness.ui.pulltorefresh.internal;

import ctrip.foundation.util.LogUtil;

public class Utils {

    static final String LOG_TAG = "PullToRefresh";

    public static void warnDeprecation(String depreacted, String replacement) {
        LogUtil.e(LOG_TAG, "You're using the deprecated " + depreacted + " attr, please switch over to " + replacement);
    }
}
