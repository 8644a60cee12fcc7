/*
 * Turns a dotted version name into one comparable number and into its three-decimal text.
 */
package com.ctrip.ibu.localization.shark.util;

import android.text.TextUtils;

import java.util.Locale;

public class VersionUtil {
    public static double versionCode(String versionName) {
        if (!TextUtils.isEmpty(versionName)) {

            String[] versions = null;
            // Anything after the first hyphen is dropped first, so "8.12.3-beta" is read as
            // "8.12.3".
            if (versionName.contains("-")) {
                int index = versionName.indexOf("-");
                String v = versionName.substring(0, index);
                versions = v.split("\\.");
            } else {
                versions = versionName.split("\\.");
            }

            // Major counts 100, minor 1 and patch 1/1000, so "8.12.3" gives 800 + 12 + 0.003 =
            // 812.003. Fewer than three parts throws ArrayIndexOutOfBoundsException.
            return Double.valueOf(versions[0]) * 100 + Double.valueOf(versions[1]) + Double.valueOf(versions[2]) / 1000;
        }

        return 0;
    }

    public static String versionCodeString(String versionName) {
        return String.format(Locale.CHINA, "%.3f", versionCode(versionName));
    }
}
