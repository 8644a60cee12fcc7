/*
 * Adds app-type and foreground shortcuts to the inherited process helpers. The flag is computed
 * once at class load from the configured app id. The no-argument methods read the shared context
 * holder instead of taking a Context.
 */
package ctrip.foundation.util;

import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.config.AppInfoConfig;

/**
 * app相关信息工具类。进程名、栈顶页面、主进程判断等与驱动端的AppInfoUtil相同，从它继承。
 */
public class AppInfoUtil extends android.bookingcar.ctrip.driver.foundation.util.AppInfoUtil {

    /**
     * appId为37的是国际版应用
     */
    public static boolean isAppTypeIBU = StringUtil.equals(AppInfoConfig.getAppId(), "37");

    public static String getCurrentProcessName() {
        return getCurrentProcessName(FoundationContextHolder.getContext());
    }

    /**
     * 有已启动的页面即在前台
     */
    public static boolean isAppOnForeground() {
        return FoundationContextHolder.isAppOnForeground();
    }
}
