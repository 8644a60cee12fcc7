/*
 * Account kinds B (1) and C (2), with a lookup from the int code.
 */
package com.ctrip.implus.lib.sdkenum;

public enum AccountType {

    B(1),

    C(2);

    final int nativeInt;

    AccountType(int tmpNativeInt) {
        nativeInt = tmpNativeInt;
    }

    /**
     * 取枚举int值
     */
    public int getValue() {
        return nativeInt;
    }

    /**
     * Any code other than 1 or 2, for example 0, maps to C.
     */
    public static AccountType fromValue(int tmpInt) {
        switch (tmpInt) {
            case 1:
                return B;
            case 2:
                return C;
        }

        return C;
    }
}
