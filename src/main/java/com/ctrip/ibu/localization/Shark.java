/*
 * Keeps the library's process-wide state in statics: the context, the configuration and an init
 * flag. init must run first. It keeps the application context, copies the bundled database up to
 * the latest version, checks the site info, and only then marks the library ready. startLazyTask
 * fills the in-memory cache for the current locale and starts a background download and usage
 * upload. Every getString variant turns its input into a SharkAttributesKey map for SharkCore.
 */
package com.ctrip.ibu.localization;

import android.content.Context;

import com.ctrip.ibu.localization.cfg.SharkConfiguration;
import com.ctrip.ibu.localization.dbcore.DBHelper;
import com.ctrip.ibu.localization.shark.SharkAttributesKey;
import com.ctrip.ibu.localization.shark.SharkCore;
import com.ctrip.ibu.localization.shark.component.SharkCacheComponent;
import com.ctrip.ibu.localization.shark.component.UpdateComponent;
import com.ctrip.ibu.localization.shark.dbtrasfer.DBVersionConfig;
import com.ctrip.ibu.localization.shark.dbtrasfer.I18nDBTransfer;
import com.ctrip.ibu.localization.shark.usage.UsageSender;
import com.ctrip.ibu.localization.site.IBULocaleManager;
import com.ctrip.ibu.localization.site.SiteInfoManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Entry point of the translations: init copies the bundled database and site data in place,
 * the getString family looks keys up through SharkCore.
 */
public class Shark {
    private static Context context;
    private static SharkConfiguration configuration;
    private static volatile boolean sharkInit = false;
    private static final SharkCacheComponent sharkCacheComponent = new SharkCacheComponent();

    public static synchronized void init(Context appContext, SharkConfiguration sharkConfiguration) {
        // The application context outlives any activity passed in; the given context is kept only
        // when it has none.
        Context applicationContext = appContext.getApplicationContext();
        context = applicationContext != null ? applicationContext : appContext;
        configuration = sharkConfiguration;
        I18nDBTransfer.transfer(context, DBHelper.getDatabaseFileName(), DBVersionConfig.getVersionConfig().getLatestVersion());
        SiteInfoManager.getInstance().checkSiteInfoUpdate();
        // The flag is set last and is volatile, so isSharkInit reads true on any thread only after
        // the copy and the site check have finished.
        sharkInit = true;
    }

    /**
     * Loads the translations of the current locale into memory, then asks for their increments
     * and uploads the key usage in the background.
     */
    public static void startLazyTask() {
        final String locale = IBULocaleManager.getInstance().getCurrentLocale().getLocale();
        // The cache is filled on the calling thread before the background thread starts. The
        // locale is read once, so a locale switch in the meantime does not change what is
        // downloaded.
        sharkCacheComponent.setupCache(locale);
        new Thread(new Runnable() {
            @Override
            public void run() {
                UpdateComponent.INSTANCE.downloadLocaleListTranslations(getConfiguration().getDefaultAppid(),
                        Collections.singletonList(locale));
                UsageSender.getInstance().triggerDispatch();
            }
        }, "shark-lazy-task").start();
    }

    public static boolean isSharkInit() {
        return sharkInit;
    }

    public static Context getContext() {
        return context;
    }

    public static synchronized SharkConfiguration getConfiguration() {
        if (configuration == null) {
            // Without init, a configuration with empty ids is built and kept, so later calls get
            // that same object.
            configuration = new SharkConfiguration.Builder("", "").build();
        }
        return configuration;
    }

    public static SharkCacheComponent getSharkCacheComponent() {
        return sharkCacheComponent;
    }

    /**
     * Attributes are keyed by SharkAttributesKey or by its name ("AppID", "Locale", "Arguments" ...).
     */
    public static String getString(String key, Map<?, ?> attributes) {
        Map<SharkAttributesKey, Object> sharkAttributes = new HashMap<>();
        if (attributes != null) {
            for (Map.Entry<?, ?> entry : attributes.entrySet()) {
                Object name = entry.getKey();
                // String names go through the enum's valueOf, so a name must match a constant
                // exactly, such as "Locale"; an unknown name throws IllegalArgumentException.
                sharkAttributes.put(name instanceof SharkAttributesKey ? (SharkAttributesKey) name
                        : SharkAttributesKey.valueOf(String.valueOf(name)), entry.getValue());
            }
        }
        return SharkCore.getString(key, sharkAttributes);
    }

    /**
     * A single map argument is the attribute map; any other arguments fill the text's placeholders.
     */
    public static String getString(String key, Object... args) {
        // A lone map would otherwise become a placeholder argument. getString(k, "Tom") sends
        // Arguments ["Tom"], while getString(k, map) sends the map's entries as attributes.
        if (args != null && args.length == 1 && args[0] instanceof Map) {
            return getString(key, (Map<?, ?>) args[0]);
        }
        Map<SharkAttributesKey, Object> attributes = new HashMap<>();
        attributes.put(SharkAttributesKey.Arguments, args);
        return getString(key, attributes);
    }

    public static String getStringWithAppid(String appId, String key, Object... args) {
        Map<SharkAttributesKey, Object> attributes = new HashMap<>();
        attributes.put(SharkAttributesKey.AppID, appId);
        attributes.put(SharkAttributesKey.Arguments, args);
        return getString(key, attributes);
    }

    /**
     * The resource's text is the Shark key.
     */
    public static String getStringWithAppid(String appId, int keyResId, Object... args) {
        // Needs init to have stored the context, since the key is read from resources.
        return getStringWithAppid(appId, getContext().getString(keyResId), args);
    }

    public static Map<String, String> getStrings(List<String> keys, Map<?, ?> attributes) {
        // A linked map keeps the keys in the given order; a repeated key keeps one entry holding
        // its last lookup.
        Map<String, String> result = new LinkedHashMap<>();
        for (String key : keys) {
            result.put(key, getString(key, attributes));
        }
        return result;
    }
}
