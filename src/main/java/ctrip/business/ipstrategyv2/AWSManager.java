/*
 * Holds an optional gateway IP and reports whether one is set; getAWSIP may return null.
 */
package ctrip.business.ipstrategyv2;

import android.text.TextUtils;

/** Routes SOTP to a cloud gateway address when one is set; none is set unless the app sets it. */
public class AWSManager {
    /**
     * Volatile so a value written on one thread is seen by readers on other threads; null or empty
     * means disabled.
     */
    private static volatile String awsIP;

    public static boolean isAWSEnable() {
        return !TextUtils.isEmpty(awsIP);
    }

    public static String getAWSIP() {
        return awsIP;
    }
}
