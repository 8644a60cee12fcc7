/*
 * React Native module, registered under "IBURNL10nConfigurationPlugin", that gives JavaScript the
 * app's localization settings. The async getConfigurationInfo and the blocking
 * syncGetConfigurationInfo both return the map built by getApplicationInfo. That map holds the
 * debug flag, the current currency name, the locale, a unit type and a temperature type. The unit
 * and temperature types come from the preferences stored through I10nStoreManager and are mapped
 * to lower-case strings.
 */
package com.ctrip.ibu.localization.plugin;

import com.ctrip.ibu.localization.Shark;
import com.ctrip.ibu.localization.l10n.support.I10nStoreManager;
import com.ctrip.ibu.localization.site.IBUCurrencyManager;
import com.ctrip.ibu.localization.site.IBULocaleManager;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;

public class IBURNL10nConfigurationModule extends ReactContextBaseJavaModule {
    private ReactContext mReactContext;

    public IBURNL10nConfigurationModule(ReactApplicationContext context) {
        super(context);
        mReactContext = context;
    }

    private WritableNativeMap getApplicationInfo() {
        // Shark.getContext() is passed to the singleton, but it only matters if this is the first
        // call that creates the singleton.
        String unitPreference = I10nStoreManager.getInstance(Shark.getContext()).getUnitPreference();
        String unitType;
        // Any stored value other than "METRIC" or "IMPERIAL", including null, maps to "metric".
        if ("METRIC".equals(unitPreference)) {
            unitType = "metric";
        } else if ("IMPERIAL".equals(unitPreference)) {
            unitType = "imperial";
        } else {
            unitType = "metric";
        }

        String temperaturePreference = I10nStoreManager.getInstance(Shark.getContext()).getTemperaturePreference();
        String temperatureType;
        // Any stored value other than "CELSIUS" or "FAHRENHEIT" maps to "celsius". JavaScript
        // receives the exact strings assigned below.
        if ("CELSIUS".equals(temperaturePreference)) {
            temperatureType = "celsius";
        } else if ("FAHRENHEIT".equals(temperaturePreference)) {
            temperatureType = "fahreheit";
        } else {
            temperatureType = "celsius";
        }

        WritableNativeMap configMap = new WritableNativeMap();
        configMap.putBoolean("isDebug", Shark.getConfiguration().isDebug());
        configMap.putString("currency", IBUCurrencyManager.getInstance().getCurrentCurrency().getName());
        configMap.putString("locale", IBULocaleManager.getInstance().getCurrentLocale().getLocale());
        configMap.putString("unitType", unitType);
        configMap.putString("temperatureType", temperatureType);
        return configMap;
    }

    @ReactMethod
    public void getConfigurationInfo(String s, Callback result) {
        // The callback gets two arguments: a success status map with status 0 and this function's
        // name, then the configuration map.
        result.invoke(IBURNPluginManager.buildSuccessMap("getConfigurationInfo"), getApplicationInfo());
    }

    @Override
    public String getName() {
        return "IBURNL10nConfigurationPlugin";
    }

    /**
     * This method is blocking and synchronous, so JavaScript gets the map directly as the return
     * value without a callback.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public WritableMap syncGetConfigurationInfo() {
        return getApplicationInfo();
    }
}
