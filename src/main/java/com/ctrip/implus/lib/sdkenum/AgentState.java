/*
 * Agent states, each carrying an int code and a wire string, with a lookup from either form. Both
 * lookups fall back to OFF_WORK instead of failing. The enum is marked with IBaseFilterStatus, an
 * interface with no methods.
 */
package com.ctrip.implus.lib.sdkenum;

public enum AgentState implements IBaseFilterStatus {
    UNKNOW(-1, "UNKNOW"),
    IDLE(0, "IDLE"),
    BUSY(1, "BUSY"),
    LEAVE(2, "LEAVING"),
    OFF_WORK(3, "GETOFF"),
    LOGOUT(4, "LOGOUT"),
    NO_DISTURB(5, "NODISTURB"),
    OFFLINE(11,"OFFLINE");

    final int nativeInt;
    /**
     * The string differs from the constant name for LEAVE ("LEAVING"), OFF_WORK ("GETOFF") and
     * NO_DISTURB ("NODISTURB").
     */
    final String value;

    private AgentState(int type, String tmpValue) {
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
     * UNKNOW (-1) and any other value fall back to OFF_WORK.
     */
    public static AgentState fromType(int tmp) {
        switch (tmp) {
            case 0:
                return IDLE;
            case 1:
                return BUSY;
            case 2:
                return LEAVE;
            case 3:
                return OFF_WORK;
            case 4:
                return LOGOUT;
            case 5:
                return NO_DISTURB;
            case 11:
                return OFFLINE;
            default:
                return OFF_WORK;
        }
    }

    /**
     * Matching ignores case, so "idle" gives IDLE, while null or unmatched text gives OFF_WORK.
     * "LOGOUT" and "UNKNOW" are not matched, so fromValue(LOGOUT.getValue()) returns OFF_WORK
     * rather than LOGOUT.
     */
    public static AgentState fromValue(String tmp) {
        if ("IDLE".equalsIgnoreCase(tmp)) {
            return IDLE;
        } else if ("BUSY".equalsIgnoreCase(tmp)) {
            return BUSY;
        } else if ("LEAVING".equalsIgnoreCase(tmp)) {
            return LEAVE;
        } else if ("GETOFF".equalsIgnoreCase(tmp)) {
            return OFF_WORK;
        }else if ("NODISTURB".equalsIgnoreCase(tmp)) {
            return NO_DISTURB;
        }else if ("OFFLINE".equalsIgnoreCase(tmp)) {
            return OFFLINE;
        }

        return OFF_WORK;
    }

}
