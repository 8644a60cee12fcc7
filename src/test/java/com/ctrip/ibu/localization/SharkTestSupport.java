/*
 * Resets Shark's static session, cache and current locale. It then builds a configuration with
 * debug off and a proxy that does nothing, and calls Shark.init on the Robolectric application.
 * The reset must come first, or state from an earlier test in the same process would carry over.
 * Because the locale is cleared, callers set their locale after this call.
 */
package com.ctrip.ibu.localization;

import com.ctrip.ibu.localization.cfg.SharkConfiguration;
import com.ctrip.ibu.localization.shark.datasource.CacheProvider;
import com.ctrip.ibu.localization.site.IBULocaleManager;
import com.ctrip.ibu.localization.site.dao.SessionManager;

import org.robolectric.RuntimeEnvironment;

/**
 * Starts Shark as BaseLibsInit.initShark does, on a fresh application (the process-wide
 * sessions and caches of an earlier test are dropped first).
 */
final class SharkTestSupport {
    private SharkTestSupport() {
    }

    static SharkConfiguration initShark() {
        SessionManager.clearSharkSession();
        CacheProvider.clearCache();
        IBULocaleManager.currentLocale = null;
        SharkConfiguration configuration = new SharkConfiguration.Builder("5.2.1", "5188")
                .setDebug(false)
                .setClientId("test-client")
                .setEnabled(true)
                .build();
        // no SharkIncrement config: BaseLibsInit installs an empty network handler
        configuration.setProxy((request, uri, callback, head) -> {
        });
        Shark.init(RuntimeEnvironment.getApplication(), configuration);
        return configuration;
    }
}
