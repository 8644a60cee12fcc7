/*
 * Forwards to the package-private helper and drops the configuration it returns.
 */
package com.ctrip.ibu.localization;

/**
 * Lets the tests of other packages start Shark the same way.
 */
public final class SharkTestSupportAccess {
    private SharkTestSupportAccess() {
    }

    public static void initShark() {
        SharkTestSupport.initShark();
    }
}
