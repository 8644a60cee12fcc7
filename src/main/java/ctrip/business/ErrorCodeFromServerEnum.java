/*
 * Maps integer codes sent by the server to named constants, each holding its code in a mutable
 * value field that the lookup, getValue and toString all read.
 */
package ctrip.business;

import ctrip.business.enumclass.IEnum;

public enum ErrorCodeFromServerEnum implements IEnum {
    NULL(0),
    FlightDetailRoundTripCanNotOrderError(30201), // 30201
    FlightDetailAndDeliveryCheckSoldOutError(30001), // 30001
    FlightDetailAndReturnSoldOutError(30208), // 30208
    IntFlightDeliveryTimeOutError(30801),//30801
    FlightCreateOrderErrorNeedRefreshList(100001), // 100001
    FlightCreateOrderErrorNeedRefreshMiddle(100002), // 100002
    FlightCreateOrderBindedHotelErrorNeedRefreshMiddle(100003); // 100003

    private int value;

    ErrorCodeFromServerEnum(int _v) {
        value = _v;
    }

    /**
     * Scans the constants in declaration order and returns the first whose current value equals v;
     * an unknown code yields NULL rather than null.
     */
    public static ErrorCodeFromServerEnum getEnumByValue(int v) {
        ErrorCodeFromServerEnum[] ecfse = ErrorCodeFromServerEnum.values();
        for (ErrorCodeFromServerEnum e : ecfse) {
            if (e.value == v) {
                return e;
            }
        }
        return ErrorCodeFromServerEnum.NULL;
    }

    @Override
    public int getValue() {
        return value;
    }

    @Override
    public void setValue(int _v) {
        // This changes the shared constant itself, so later lookups match the new number instead
        // of the declared one.
        this.value = _v;
    }

    @Override
    public String toString() {
        // The value comes first, then the name, with no separator: for example
        // 30201FlightDetailRoundTripCanNotOrderError.
        return this.value + this.name();
    }
}
