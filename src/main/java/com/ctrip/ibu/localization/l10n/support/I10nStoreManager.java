/*
 * Process-wide accessor for two string preferences kept in the private SharedPreferences file
 * "ctrip.store.main". It holds the temperature preference, which defaults to "CELSIUS", and the
 * unit preference, which defaults to "METRIC". Every read and write looks the preferences up again
 * through the stored Context.
 */
package com.ctrip.ibu.localization.l10n.support;

import android.content.Context;
import android.content.SharedPreferences;

public class I10nStoreManager {
    private static final String STORE_NAME = "ctrip.store.main";

    private static I10nStoreManager instance;
    private Context context;

    private I10nStoreManager(Context context) {
        this.context = context;
    }

    /**
     * Only the Context from the first call is stored. Contexts passed on later calls are ignored.
     */
    public static I10nStoreManager getInstance(Context context) {
        if (instance == null) {
            instance = new I10nStoreManager(context);
        }
        return instance;
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
    }

    public String getTemperaturePreference() {
        return getPreferences().getString("temperature_preference", "CELSIUS");
    }

    public String getUnitPreference() {
        return getPreferences().getString("unit_preference", "METRIC");
    }

    public void setTemperaturePreference(String value) {
        // apply() updates the in-memory preferences at once, so a following get sees the new
        // value, while the disk write happens in the background.
        getPreferences().edit().putString("temperature_preference", value).apply();
    }

    public void setUnitPreference(String value) {
        getPreferences().edit().putString("unit_preference", value).apply();
    }
}
