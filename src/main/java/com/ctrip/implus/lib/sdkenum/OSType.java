/*
 * Phone OS skins, each with an int code and a name string. Lookups from either form return UNKNOW
 * when nothing matches.
 */
package com.ctrip.implus.lib.sdkenum;

public enum OSType {

    UNKNOW(-1, "UNKNOW"),

    // MIUI
    MIUI(0, "MIUI"),

    // 华为EMUI
    EMUI(1, "EMUI"),

    //魅族FLYME
    FLYME(2, "FLYME");

    final int nativeInt;
    final String value;

    private OSType(int type, String tmpValue) {
        nativeInt = type;
        value = tmpValue;
    }

    public int getType() {
        return nativeInt;
    }

    public String getValue() {
        return value;
    }

    /**
     * Codes other than 0 to 2, including UNKNOW's own -1, reach the final return and give UNKNOW.
     */
    public static OSType fromType(int tmp) {
        switch (tmp) {
            case 0:
                return MIUI;
            case 1:
                return EMUI;
            case 2:
                return FLYME;
        }

        return UNKNOW;
    }

    /**
     * Name matching ignores case, so "emui" gives EMUI, while null or any other text gives UNKNOW.
     */
    public static OSType fromValue(String tmp) {
        if ("MIUI".equalsIgnoreCase(tmp)) {
            return MIUI;
        } else if ("EMUI".equalsIgnoreCase(tmp)) {
            return EMUI;
        } else if ("FLYME".equalsIgnoreCase(tmp)) {
            return FLYME;
        }

        return UNKNOW;
    }
}
