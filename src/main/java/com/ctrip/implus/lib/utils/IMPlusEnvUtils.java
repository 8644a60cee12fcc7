/*
 * Holds process-wide static settings for debug mode and the target environment, starting off and
 * at PRO; setters replace them and getters read them.
 */
package com.ctrip.implus.lib.utils;

import com.ctrip.implus.lib.sdkenum.IMPlusEnv;

public class IMPlusEnvUtils {
    private static boolean isDebugEnable = false;
    private static IMPlusEnv environment = IMPlusEnv.PRO;

    public static IMPlusEnv getEnvType() {
        //environment 为空时回退到 PRO
        if (environment == null) {
            environment = IMPlusEnv.PRO;
        }
        return environment;
    }

    public static boolean isDebugEnable() {
        return isDebugEnable;
    }

    public static boolean isProductEnv() {
        return getEnvType() == IMPlusEnv.PRO;
    }

    public static void setDebugEnable(boolean debugEnable) {
        isDebugEnable = debugEnable;
    }

    public static void setEnvType(IMPlusEnv env) {
        // A null argument leaves the previous environment in place.
        if (env != null) {
            environment = env;
        }
    }
}
