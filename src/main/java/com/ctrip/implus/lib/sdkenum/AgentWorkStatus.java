/*
 * Agent on-work or off-work status with an int code and a Chinese description. It has two lookups:
 * fromValue by code, and fromIndex by a position in which WORK comes first.
 */
package com.ctrip.implus.lib.sdkenum;

public enum AgentWorkStatus implements IBaseFilterStatus{
    /**
     * 下班
     */
    OFF(0, "下班", 1),

    /**
     * 上班
     */
    WORK(1, "上班", 0);

    final int nativeInt;
    final String description;

    // index is accepted but not stored; fromIndex maps indices to constants
    AgentWorkStatus(int nativeInt, String description, int index) {
        this.nativeInt = nativeInt;
        this.description = description;
    }
    /**
     * 取枚举int值
     */
    public int getValue() {
        return nativeInt;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Codes other than 0 and 1 default to OFF.
     */
    public static AgentWorkStatus fromValue(int tmpInt) {
        switch (tmpInt) {
            case 0:
                return OFF;
            case 1:
                return WORK;
            default:
                return OFF;
        }
    }

    /**
     * Index 0 is WORK and 1 is OFF, matching the third constructor argument. Unlike fromValue, any
     * other index returns null, so callers must check for null.
     */
    public static AgentWorkStatus fromIndex(int index) {
        switch (index) {
            case 0:
                return WORK;
            case 1:
                return OFF;
            default:
                return null;
        }
    }
}
