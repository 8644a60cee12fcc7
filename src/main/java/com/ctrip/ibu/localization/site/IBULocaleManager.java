/*
 * Holds the app's current locale as a singleton and resolves it lazily. It first tries the stored
 * locale string or a legacy stored object, corrected against the selected country; otherwise it
 * uses the best match for the system locale. setCurrentLocale persists the choice and applies it
 * as the app's Locale. It then sets up the Shark string cache for that locale and notifies
 * listeners on the main thread. Locale lists come from IBULocaleService and can be replaced
 * through refreshLocaleList.
 */
package com.ctrip.ibu.localization.site;

import android.os.Looper;
import android.text.TextUtils;

import com.ctrip.ibu.localization.Shark;
import com.ctrip.ibu.localization.shark.util.LocaleUtil;
import com.ctrip.ibu.localization.site.exception.LocaleLoadException;
import com.ctrip.ibu.localization.site.model.IBULocale;
import com.ctrip.ibu.localization.site.model.IBULocaleHelper;
import com.ctrip.ibu.localization.site.service.IBULocaleService;
import com.ctrip.ibu.localization.site.util.SiteSPUtil;
import com.ctrip.ibu.localization.util.AppConfigurationManager;
import com.google.gson.JsonSyntaxException;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public class IBULocaleManager implements ILocaleService {
    private static final String TAG = "IBULocaleManager";
    private static final Object instanceLock = new Object();

    /**
     * Null until getCurrentLocale resolves it or setCurrentLocale assigns it.
     */
    public static IBULocale currentLocale;
    private static volatile IBULocaleManager instance;

    /**
     * A plain list guarded by synchronizing on the list itself in add, remove and notify.
     */
    private final List<LocaleChangeListener> listeners;
    private IBULocaleService localeService;

    private IBULocaleManager() {
        listeners = new ArrayList<>();
        localeService = new IBULocaleService();
    }

    private void setupSharkCache(String localeString) {
        Shark.getSharkCacheComponent().setupCache(localeString);
    }

    public static IBULocaleManager getInstance() {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new IBULocaleManager();
                }
            }
        }

        return instance;
    }

    /**
     * 在一些极端情况下，读取Json解析的新对象之后，当前的语言已经不存在，把当前语言置为空
     */
    private IBULocale loadSavedLocale() {
        // A stored string with no known locale is cleared so later calls skip it. An empty string
        // falls back to the stored JSON object, which is migrated to string form.
        IBULocale result = null;
        String savedLocale = SiteSPUtil.getCurrentLocaleString(Shark.getContext());
        if (TextUtils.isEmpty(savedLocale)) {
            try {
                result = SiteSPUtil.getCurrentLocaleObject(Shark.getContext());
                if (result != null) {
                    SiteSPUtil.setCurrentLocaleString(Shark.getContext(), result.getLocale());
                }
            } catch (JsonSyntaxException e) {
                Shark.getConfiguration().getLogIntercepter().logError("ibu.l10n.site.locale.current.objget.error", e, null);
            }
        } else {
            result = localeService.findByLocale(savedLocale);
            if (result == null) {
                SiteSPUtil.setCurrentLocaleString(Shark.getContext(), "");
            }
        }

        // Example: a stored "en_US" with selected country "GB" becomes "en_GB" if that locale is
        // listed.
        if (result != null) {
            String countryCode = IBUCountryManager.getInstance()
                    .getSelectedCountryCode(Shark.getContext());
            result = correctLocaleByCountry(result, countryCode);
        }

        return result;
    }

    private void notifyLocaleChanged(IBULocale current) {
        synchronized (listeners) {
            if (listeners.isEmpty()) return;
            // Iterates a copy so a listener removing itself mid-callback does not alter the list
            // being walked. The lock is reentrant, so that removal on the same thread does not
            // block.
            for (LocaleChangeListener listener : new ArrayList<>(listeners)) {
                if (listener != null) {
                    listener.onLocaleChange(current);
                }
            }
        }
    }

    @Override
    public void removeLocaleChangeListener(LocaleChangeListener listener) {
        if (listener == null) {
            return;
        }

        List<LocaleChangeListener> removeList = new ArrayList<>();

        LocaleChangeListener changeListener;
        synchronized (listeners) {
            for (LocaleChangeListener item : listeners) {
                if (item != null && item == listener) {
                    changeListener = item;
                    removeList.add(changeListener);
                }
                String msg = "remove listener:" + item;
            }

            listeners.removeAll(removeList);
        }
    }

    @Override
    public void addLocaleChangeListener(LocaleChangeListener listener) {
        synchronized (listeners) {
            if (listener == null) {
                return;
            }
            listeners.add(listener);
        }
    }

    @Override
    public IBULocale getSystemLocale() {
        Locale system = LocaleUtil.getSystemLocale();
        return matchLocale(system);
    }

    @Override
    public void setCurrentLocale(IBULocale locale) {
        // A null locale fails here before anything is stored. Listeners are notified last, so they
        // already see the new locale through getCurrentLocale.
        SiteSPUtil.setCurrentLocaleString(Shark.getContext(), locale.getLocale());
        currentLocale = locale;
        // The first two elements become the language and country of the java.util.Locale.
        String[] lans = LocaleUtil.getLanCodeAndCountry(locale.getLocale());
        AppConfigurationManager.setAppLocale(Shark.getContext(), new Locale(lans[0], lans[1]));
        setupSharkCache(locale.getLocale());

        // Off the main thread, notification is wrapped in an Observable subscribed on the
        // main-thread scheduler. On the main thread, listeners run before this method returns.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Observable.create(new ObservableOnSubscribe<Object>() {
                @Override
                public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                    notifyLocaleChanged(locale);
                }
            }).subscribeOn(AndroidSchedulers.mainThread()).subscribe();
        } else {
            notifyLocaleChanged(locale);
        }
    }

    @Override
    public List<IBULocale> getLocaleList() throws LocaleLoadException {
        // A null list from the service becomes LocaleLoadException, while an empty list is
        // returned as is.
        List<IBULocale> result = localeService.listLocalesByRank();
        if (result == null) {
            throw new LocaleLoadException();
        }

        return result;
    }

    @Override
    public IBULocale findLocale(String localeString) {
        // An empty or null string throws rather than returning null. A load failure is logged and
        // treated as not found.
        if (TextUtils.isEmpty(localeString)) {
            throw new NullPointerException("locale string can not be null");
        }

        try {
            for (IBULocale locale : getLocaleList()) {
                if (localeString.equals(locale.getLocale())) {
                    return locale;
                }
            }
        } catch (LocaleLoadException e) {
            Shark.getConfiguration().getLogIntercepter().logError(TAG, e, null);
        }

        return null;
    }

    @Override
    public void removeAllLocaleChangeListeners() {
        listeners.clear();
    }

    @Override
    public IBULocale getCurrentLocale() {
        if (currentLocale == null) {
            currentLocale = loadSavedLocale();
        }

        // Unlike the saved path, a system-matched locale is written back to preferences, so the
        // next load takes the saved path.
        if (currentLocale == null) {
            currentLocale = getSystemLocale();
            SiteSPUtil.setCurrentLocaleString(Shark.getContext(), currentLocale.getLocale());
        }

        return currentLocale;
    }

    /**
     * 非法的Locale进行校准(国家和语言标识的合并必须合法)
     *
     * @param locale 原本的Locale
     * @return 修正后的Locale
     */
    public IBULocale correctLocaleByCountry(IBULocale locale, String countryCode) {
        try {
            // Example: language "fr" with country "CA" looks for "fr_CA". If that locale is listed
            // it is returned and logged, even when it equals the original. Otherwise, or when
            // loading fails, the original is returned unchanged.
            String targetLocale = String.format("%s_%s", locale.getLauangeCode(), countryCode);
            List<IBULocale> candidates = getLocaleList();

            for (IBULocale candidate : candidates) {
                if (targetLocale.equals(candidate.getLocale())) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("newLocale", candidate.getLocale());
                    map.put("countryCode", countryCode);
                    map.put("oldLocale", locale.getLocale());
                    Shark.getConfiguration().getLogIntercepter().logInfo("ibu.l10.illegal.locale.countrycode.combination.migrate", map);

                    return candidate;
                }
            }
        } catch (LocaleLoadException e) {
            e.printStackTrace();
        }

        return locale;
    }

    /**
     * Falls back in four steps: an exact match of the normalized system locale string, then the
     * first listed locale for the same language, then the configured default from the service,
     * then a hard-coded English locale. The choice is logged together with the system locale.
     */
    public IBULocale matchLocale(Locale locale) {
        Locale system = LocaleUtil.correctExtensionLocale(locale);
        String localeString = LocaleUtil.correctIllegalLocale(system);

        IBULocale result = null;
        if (!TextUtils.isEmpty(localeString)) {
            result = localeService.findByLocale(localeString);
        }

        if (result == null && !TextUtils.isEmpty(localeString)) {
            String languageCode = LocaleUtil.getLanguageCodeByLocale(localeString);
            List<IBULocale> locales = IBULocaleHelper.getLocalesForLanguage(languageCode);
            if (locales != null && !locales.isEmpty()) {
                result = locales.get(0);
            }
        }

        if (result == null) {
            result = localeService.findByLocale(Shark.getConfiguration().getDefaultLocale());
        }

        //在配置以及代码所有未知的情况下，使用硬编码保底
        if (result == null) {
            result = new IBULocale();
            result.setLocale(Shark.getConfiguration().getDefaultLocale());
            result.setLocaleName("English");
            result.setFlagUrl("https://pages.site.example/flags/english.png");
            result.setHost("site.example");
            result.setLanguage("ENGLISH");
            result.setSite("en");
            String[] currencies = new String[]{"CNY", "USD", "HKD"};
            result.setTopCurrency(Arrays.asList(currencies));
        }

        Objects.requireNonNull(result, "locale string can not be null");

        Map<String, Object> map = new HashMap<>();
        map.put("appLocale", result);
        map.put("systemLocale", system);
        Shark.getConfiguration().getLogIntercepter().logInfo("shark.locale.default.match", map);

        return result;
    }

    /**
     * An empty string still throws from findLocale instead of reaching the system fallback.
     */
    public IBULocale getLocaleOrDefault(String localeString) {
        IBULocale result = findLocale(localeString);

        if (result == null) {
            result = getSystemLocale();
        }

        return result;
    }

    /**
     * SiteInfoManager reports the returned flag as the data-loaded state.
     */
    public boolean refreshLocaleList(List<IBULocale> localeList) {
        return localeService.replaceLocales(localeList);
    }
}
