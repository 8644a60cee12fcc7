/*
 * Identifies the vendor ROM by probing a fixed list of system properties in order and taking the
 * first one that is non-empty. getRomTypeString reuses the same table to append the version read
 * from that property.
 */
package ctrip.foundation.util;

import android.os.Build;

import java.util.Locale;

/**
 * 手机系统（ROM）类型，按厂商系统属性判断
 */
public class RomUtil {

    /**
     * Each row is {returned name, system property}. Order matters, because getName returns the
     * first row whose property is set.
     */
    private static final String[][] ROMS = {
            {"MIUI", "ro.miui.ui.version.name"},
            {"EMUI", "ro.build.version.emui"},
            {"OPPO", "ro.build.version.opporom"},
            {"VIVO", "ro.vivo.os.version"},
            {"FLYME", "ro.flyme.version.id"}};

    /**
     * 如MIUI、EMUI、OPPO、VIVO，识别不出时为大写的厂商名
     */
    public static String getName() {
        for (String[] rom : ROMS) {
            if (!StringUtil.emptyOrNull(DeviceUtil.getSystemProperty(rom[1]))) {
                return rom[0];
            }
        }
        // When no property is set, falls back to Build.MANUFACTURER uppercased with a fixed
        // locale, so the result does not depend on the device language.
        return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toUpperCase(Locale.ENGLISH);
    }

    /**
     * 系统名加版本，如"MIUI_V12"
     */
    public static String getRomTypeString() {
        String name = getName();
        for (String[] rom : ROMS) {
            if (rom[0].equals(name)) {
                return name + "_" + DeviceUtil.getSystemProperty(rom[1]);
            }
        }
        // Names outside the table, for example the manufacturer fallback SAMSUNG, use
        // Build.DISPLAY as the version part.
        return name + "_" + Build.DISPLAY;
    }

    public static boolean isMiui() {
        // Each check reads the system properties again; nothing is cached.
        return "MIUI".equals(getName());
    }

    public static boolean isOppo() {
        return "OPPO".equals(getName());
    }

    public static boolean isVivo() {
        return "VIVO".equals(getName());
    }
}
