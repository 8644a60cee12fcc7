/*
 * Contact kinds (customer, agent, vendor agent) with int codes 1 to 3 and a lookup from the code.
 */
package com.ctrip.implus.lib.sdkenum;

public enum ContactType {

    /**
     * 客户
     */
    CUSTOMER(1),

    /**
     * 客服
     */
    CTRIP_AGENT(2),

    /**
     * 供应商客服
     */
    VENDOR_AGENT(3);

    final int nativeInt;

    ContactType(int tmpNativeInt) {
        nativeInt = tmpNativeInt;
    }

    /**
     * 取枚举int值
     */
    public int getValue() {
        return nativeInt;
    }


    /**
     * Codes outside 1 to 3, such as 0 or 4, fall back to CUSTOMER rather than failing.
     */
    public static ContactType fromValue(int tmpInt) {
        switch (tmpInt) {
            case 1:
                return CUSTOMER;
            case 2:
                return CTRIP_AGENT;
            case 3:
                return VENDOR_AGENT;
        }

        return CUSTOMER;
    }
}
