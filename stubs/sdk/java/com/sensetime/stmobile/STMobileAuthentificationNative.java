// Stand-in for SenseTime's licence check (com.sensetime.stmobile.STMobileAuthentificationNative):
// no licence can be checked or activated here, so every check fails and the camera filters stay
// off, as the app handles an invalid licence.
package com.sensetime.stmobile;

import android.content.Context;

public class STMobileAuthentificationNative {
    /** The error the SDK gives for a licence it cannot validate. */
    private static final int ST_E_INVALID_AUTH = -13;

    /**
     * Every argument is ignored, so even a valid licence and activation code get -13.
     */
    public static int checkActiveCodeFromBuffer(Context context, String license, int licenseSize, String activationCode, int activationCodeSize) {
        return ST_E_INVALID_AUTH;
    }

    /** No activation code can be made: null. */
    public static String generateActiveCodeFromBuffer(Context context, String license, int licenseSize) {
        return null;
    }
}
