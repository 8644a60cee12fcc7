/*
 * Four environment constants with no stored code; their ordinals run 0 to 3 in declaration order.
 */
package ctrip.android.imlib.nodb.sdk.constant;

public enum EnvType {

    /**
     * FAT环境
     */
    FAT, // 0

    /**
     * UAT环境
     */
    UAT, // 1

    /**
     * LPT环境
     */
    LPT, // 2

    /**
     * PRD正式环境
     */
    PRD; // 3

}
