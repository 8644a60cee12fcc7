/*
 * Reads and writes a single pvid value in settings under one key, stored as text.
 */
package com.ctrip.ubt.mobile.service;

import com.ctrip.ubt.mobile.common.DispatcherContext;

/**
 * Keeps the last page view id across launches, so that page view ids keep counting up.
 */
public class CoreConfigInfoManager {
    private static final String PVID_KEY = "UBT_PVID";
    private static final CoreConfigInfoManager INSTANCE = new CoreConfigInfoManager();

    public static CoreConfigInfoManager getInstance() {
        return INSTANCE;
    }

    public int getPVID(int defaultValue) {
        try {
            // A stored value that is not an int, or any failure while reading settings, returns
            // defaultValue instead of throwing.
            return Integer.parseInt(ConfigService.getSettings(DispatcherContext.getInstance().getContext(), PVID_KEY, String.valueOf(defaultValue)));
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public void updatePVID(String pvid) {
        ConfigService.updateSettings(DispatcherContext.getInstance().getContext(), PVID_KEY, pvid);
    }
}
