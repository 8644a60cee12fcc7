/*
 * Stores the driver's test-environment flag in shared preferences and falls back to the build's
 * environment until a value has been written.
 */
package android.bookingcar.ctrip.driver.util;

import ctrip.android.basebusiness.env.Env;
import ctrip.foundation.sp.SharedPreferenceUtil;

/**
 * The driver's test-environment switch: on in test builds, and toggled by the H5 settings page.
 */
public class ConfigUtil {
    private static final String KEY_TEST_ENV = "driver_test_env";
    private static ConfigUtil instance;

    public static ConfigUtil getInstance() {
        if (instance == null) {
            instance = new ConfigUtil();
        }
        return instance;
    }

    public boolean isTestEnv() {
        // Once setTestEnv has written a value, that value wins over Env.isTestEnv(); before that,
        // the build decides.
        return SharedPreferenceUtil.getBoolean(KEY_TEST_ENV, Env.isTestEnv());
    }

    public void setTestEnv(boolean testEnv) {
        SharedPreferenceUtil.putBoolean(KEY_TEST_ENV, testEnv);
    }

    /**
     * Gives the same answer as isTestEnv, under a second name for callers.
     */
    public boolean isTest() {
        return isTestEnv();
    }
}
