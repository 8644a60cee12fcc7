/*
 * Job roles with int codes 0 to 3 and Chinese descriptions, marked with IBaseFilterStatus, plus a
 * lookup from the code.
 */
package com.ctrip.implus.lib.sdkenum;

public enum JobInfoType implements IBaseFilterStatus{

    //总经理， 负责人
    MASTER(0, "负责人"),

    FINANCIAL(1, "财务"),

    //运营
    OPERATION(2, "运营"),

    //客服，坐席
    AGENT(3, "客服");

    final int nativeInt;
    final String description;

    JobInfoType(int tmpNativeInt, String description) {
        nativeInt = tmpNativeInt;
        this.description = description;
    }

    /**
     * 取枚举int值
     */
    public int getValue() {
        return nativeInt;
    }

    /**
     * default falls through to case 0, so MASTER is returned both for 0 and for any unknown code
     * such as 7.
     */
    public static JobInfoType fromValue(int tmpInt) {
        switch (tmpInt) {
            case 1:
                return FINANCIAL;
            case 2:
                return OPERATION;
            case 3:
                return AGENT;
            default:
            case 0:
                return MASTER;
        }
    }
}
