/*
 * Environment selector with the names FAT, UAT and PRO, and a lookup from that name.
 */
package com.ctrip.implus.lib.sdkenum;

/**
 *<b>Description: IMPlus的环境选择</b>
 *<p>
 */
public enum IMPlusEnv {
    /**
     * 测试环境
     */
    FAT("FAT"),
    /**
     * uat
     */
    UAT("UAT"),
    /**
     * 生产环境
     */
    PRO("PRO");

    final String desc;

    IMPlusEnv(String desc) {
        this.desc = desc;
    }

    /**
     * Matching is exact and case-sensitive, so anything else, for example "fat", gives PRO. A null
     * name throws NullPointerException from the string switch.
     */
    public static IMPlusEnv fromDesc(String desc) {
        switch (desc) {
            case "FAT":
                return FAT;
            case "UAT":
                return UAT;
            case "PRO":
            default:
                return PRO;
        }
    }
}
