/*
 * Applies the locale held by IBULocaleManager to Android resources, built as a java.util.Locale
 * from the current IBULocale's language and country codes. On API 24 and above,
 * createLocalizedContext returns a new context made from a changed configuration.
 * applyCurrentLocale and setAppLocale instead rewrite the configuration of existing Resources
 * objects in place. setAppLocale also changes the JVM default locale before updating one context's
 * resources.
 */
package com.ctrip.ibu.localization.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import com.ctrip.ibu.localization.site.IBULocaleManager;
import com.ctrip.ibu.localization.site.model.IBULocale;

import java.util.Locale;

public class AppConfigurationManager {

    public static Context createLocalizedContext(Context context) {
        // Below API 24 the same context comes back unchanged, so there the in-place update in
        // applyCurrentLocale is this class's route to a new locale.
        if (Build.VERSION.SDK_INT >= 24) return wrapContextWithLocale(context, createCurrentLocale());

        return context;
    }

    private static Locale createCurrentLocale() {
        IBULocale iBULocale = IBULocaleManager.getInstance().getCurrentLocale();
        return new Locale(iBULocale.getLauangeCode(), iBULocale.getCountryCode());
    }

    public static void applyCurrentLocale(Context context) {
        Locale currentLocale = createCurrentLocale();
        updateResourcesLocale(context.getResources(), currentLocale);
        // The application context's Resources is updated too, so resources loaded through either
        // context see the new locale.
        updateResourcesLocale(context.getApplicationContext().getResources(), currentLocale);
    }
    
    public static void setAppLocale(Context context, Locale locale) {
        Locale.setDefault(locale);
        updateResourcesLocale(context.getResources(), locale);
    }

    private static void updateResourcesLocale(Resources resources, Locale locale) {
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        // The Configuration returned by getConfiguration is changed directly and then handed back,
        // and updateConfiguration rewrites that Resources in place.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    @TargetApi(24)
    private static Context wrapContextWithLocale(Context context, Locale locale) {
        Configuration configuration = context.getResources().getConfiguration();
        // The list holds just the one locale, so the new configuration carries no fallback
        // locales.
        configuration.setLocales(new LocaleList(locale));
        return context.createConfigurationContext(configuration);
    }

}
