/*
 * Reads, checks and saves the server-given client id in key-value storage. Any stored value that
 * fails the validity check is treated as the default and never returned.
 */
package ctrip.android.service.clientinfo;

import android.text.TextUtils;

import ctrip.foundation.storage.CTKVStorage;

/**
 * The client id the server gave this install: 20 characters, stored where ClientIDManager stores
 * it. Until one is fetched it is the default of twenty zeros.
 */
public class ClientID {
    public static final String DEFAULT_CLIENT_ID = "00000000000000000000";
    private static final String DOMAIN = "CLIENT_ID_SP";
    private static final String KEY = "clientId";

    public static String getClientID() {
        String clientId = CTKVStorage.getInstance().getString(DOMAIN, KEY, DEFAULT_CLIENT_ID);
        // A stored value of the wrong length, say 19 characters, is reported as the default rather
        // than returned as it is.
        return isClientIDValid(clientId) ? clientId : DEFAULT_CLIENT_ID;
    }

    public static boolean isClientIDValid() {
        return isClientIDValid(getClientID());
    }

    public static boolean isClientIDValid(String clientId) {
        // Valid means non-empty, exactly 20 characters and not equal to the default constant.
        return !TextUtils.isEmpty(clientId) && clientId.length() == 20 && !DEFAULT_CLIENT_ID.equals(clientId);
    }

    public static void saveClientID(String clientId) {
        // An invalid id is dropped without notice, so a saved valid id is never overwritten by a
        // bad one.
        if (isClientIDValid(clientId)) {
            CTKVStorage.getInstance().setString(DOMAIN, KEY, clientId);
        }
    }
}
