/*
 * Conversation statuses with codes 1, 2 and 4, and a lookup from the code.
 */
package com.ctrip.implus.lib.sdkenum;

public enum ConversationStatus {

    ROBOT(1),
    OPEN(2),
    FINISH(4);

    final int nativeInt;

    ConversationStatus(int tmpNativeInt) {
        nativeInt = tmpNativeInt;
    }

    public int getValue() {
        return nativeInt;
    }

    /**
     * Code 3 is not defined, so it and any other unmatched code give FINISH.
     */
    public static ConversationStatus fromValue(int tmp) {
        switch (tmp) {
            case 1:
                return ROBOT;
            case 2:
                return OPEN;
            case 4:
                return FINISH;
        }

        return FINISH;
    }
}
