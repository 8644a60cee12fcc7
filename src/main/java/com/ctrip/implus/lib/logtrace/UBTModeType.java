/*
 * Selects whether tracing is off, left to the host app, or run here.
 */
package com.ctrip.implus.lib.logtrace;

public enum UBTModeType {
    // 不使用UBT
    NOUSEUBT(0),
    // 使用App的UBT
    USEUBT_APP(1),
    // 使用IMSDK的UBT
    USEUBT_SDK(2);

    final int nativeInt;

    UBTModeType(int value) {
        this.nativeInt = value;
    }
}
