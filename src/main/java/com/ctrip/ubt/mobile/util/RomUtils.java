package com.ctrip.ubt.mobile.util;

import android.content.Context;
import android.os.Build;

/**
 * The vendor ROM the phone runs, as reported in the system info.
 */
public class RomUtils {

    public static String getRomTypeString(Context context) {
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        if (manufacturer.contains("xiaomi")) return "MIUI";
        if (manufacturer.contains("huawei") || manufacturer.contains("honor")) return "EMUI";
        if (manufacturer.contains("oppo") || manufacturer.contains("realme")) return "ColorOS";
        if (manufacturer.contains("vivo")) return "FuntouchOS";
        if (manufacturer.contains("meizu")) return "Flyme";
        if (manufacturer.contains("samsung")) return "OneUI";
        return "Android";
    }
}
