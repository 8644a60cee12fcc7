/*
 * Keeps the app's selected currency as a process-wide singleton and resolves it lazily: first from
 * stored preferences, then from a default chosen by the system locale's country. Currency lists
 * come from IBUCurrencyService. They are reordered so the current locale's top currencies, taken
 * from IBULocaleManager, come first. setCurrentCurrency persists the new currency and notifies
 * registered listeners. After a new list is loaded, resetIfCurrentRemoved switches to the default
 * if the selected currency is gone. The selection lives in a static volatile field shared by
 * getCurrentCurrency, setCurrentCurrency and the removal check.
 */
package com.ctrip.ibu.localization.site;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ctrip.ibu.localization.Shark;
import com.ctrip.ibu.localization.shark.util.LocaleUtil;
import com.ctrip.ibu.localization.site.model.IBUCurrency;
import com.ctrip.ibu.localization.site.model.IBULocale;
import com.ctrip.ibu.localization.site.service.IBUCurrencyService;
import com.ctrip.ibu.localization.site.util.SiteSPUtil;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

public class IBUCurrencyManager implements ICurrencyService {
    /**
     * Maps a two-letter country code to a currency name. The key "OTHER" holds the fallback for
     * any country that is empty or not listed. The map is filled once in the static block and only
     * read afterwards.
     */
    private static final Map<String, String> countryCurrencyMap = new HashMap<>();

    static {
        countryCurrencyMap.put("GB", "GBP");
        countryCurrencyMap.put("JE", "GBP");
        countryCurrencyMap.put("GG", "GBP");
        countryCurrencyMap.put("IM", "GBP");
        countryCurrencyMap.put("GS", "GBP");

        countryCurrencyMap.put("RU", "RUB");

        countryCurrencyMap.put("AU", "AUD");
        countryCurrencyMap.put("CX", "AUD");
        countryCurrencyMap.put("CC", "AUD");
        countryCurrencyMap.put("KI", "AUD");
        countryCurrencyMap.put("NR", "AUD");
        countryCurrencyMap.put("TV", "AUD");

        countryCurrencyMap.put("CA", "CAD");

        countryCurrencyMap.put("TH", "THB");

        countryCurrencyMap.put("BR", "BRL");

        countryCurrencyMap.put("IN", "INR");

        countryCurrencyMap.put("PL", "PLN");

        countryCurrencyMap.put("MY", "MYR");

        countryCurrencyMap.put("ID", "IDR");

        countryCurrencyMap.put("PH", "PHP");

        countryCurrencyMap.put("NZ", "NZD");
        countryCurrencyMap.put("CK", "NZD");
        countryCurrencyMap.put("NU", "NZD");
        countryCurrencyMap.put("AQ", "NZD");
        countryCurrencyMap.put("TK", "NZD");
        countryCurrencyMap.put("PN", "NZD");

        countryCurrencyMap.put("CH", "CHF");
        countryCurrencyMap.put("LI", "CHF");

        countryCurrencyMap.put("TR", "TRY");

        countryCurrencyMap.put("CN", "CNY");

        countryCurrencyMap.put("TW", "TWD");

        countryCurrencyMap.put("HK", "HKD");
        countryCurrencyMap.put("MO", "HKD");

        countryCurrencyMap.put("SG", "SGD");
        countryCurrencyMap.put("BN", "SGD");

        countryCurrencyMap.put("KR", "KRW");

        countryCurrencyMap.put("JP", "JPY");

        countryCurrencyMap.put("AT", "EUR");
        countryCurrencyMap.put("BE", "EUR");
        countryCurrencyMap.put("CY", "EUR");
        countryCurrencyMap.put("EE", "EUR");
        countryCurrencyMap.put("FI", "EUR");
        countryCurrencyMap.put("FR", "EUR");
        countryCurrencyMap.put("DE", "EUR");
        countryCurrencyMap.put("GR", "EUR");
        countryCurrencyMap.put("IE", "EUR");
        countryCurrencyMap.put("IT", "EUR");
        countryCurrencyMap.put("LV", "EUR");
        countryCurrencyMap.put("LT", "EUR");
        countryCurrencyMap.put("LU", "EUR");
        countryCurrencyMap.put("MT", "EUR");
        countryCurrencyMap.put("NL", "EUR");
        countryCurrencyMap.put("PT", "EUR");
        countryCurrencyMap.put("SK", "EUR");
        countryCurrencyMap.put("SI", "EUR");
        countryCurrencyMap.put("ES", "EUR");
        countryCurrencyMap.put("AD", "EUR");
        countryCurrencyMap.put("MC", "EUR");
        countryCurrencyMap.put("SM", "EUR");
        countryCurrencyMap.put("VA", "EUR");
        countryCurrencyMap.put("TF", "EUR");
        countryCurrencyMap.put("PM", "EUR");
        countryCurrencyMap.put("BL", "EUR");

        countryCurrencyMap.put("OTHER", "USD");
    }

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed manager
     * to other threads.
     */
    private static volatile IBUCurrencyManager instance;

    /**
     * One selection per process. It stays null until getCurrentCurrency resolves it or
     * setCurrentCurrency assigns it.
     */
    private static volatile IBUCurrency currentCurrency = null;
    private static final Object instanceLock = new Object();

    private IBUCurrencyService currencyService;
    /**
     * A copy-on-write list lets notifyCurrencyChanged iterate a snapshot, so a listener may add or
     * remove listeners during its callback.
     */
    public CopyOnWriteArrayList<CurrencyChangeListener> listeners;

    private IBUCurrencyManager() {
        listeners = new CopyOnWriteArrayList<>();
        currencyService = new IBUCurrencyService();
    }

    /**
     * True only when a current currency exists and no list entry has the same name, compared
     * ignoring case. A null or empty list therefore counts as deleted, while a null current
     * currency never does. Example: current "usd" with [EUR, USD] gives false; with [EUR, JPY] it
     * gives true.
     */
    private boolean isCurrentCurrencyDeleted(@Nullable List<IBUCurrency> currencyList) {
        if (currencyList != null && !currencyList.isEmpty()) {
            for (IBUCurrency currency : currencyList) {
                if (currentCurrency != null &&
                        currency.getName().equalsIgnoreCase(currentCurrency.getName())) {
                    return false;
                }
            }
        }

        return currentCurrency != null;
    }

    /**
     * Prefers the stored name, looked up in the service, which may return null. With no stored
     * name, it reads a stored JSON currency object and writes that object's name, so later calls
     * take the name path. A parse failure is logged and null is returned.
     */
    private IBUCurrency loadSavedCurrency() {
        IBUCurrency result = null;
        String savedName = SiteSPUtil.getCurrentCurrencyName(Shark.getContext());
        if (TextUtils.isEmpty(savedName)) {
            try {
                result = SiteSPUtil.getCurrentCurrencyObject(Shark.getContext());
                if (result != null) {
                    SiteSPUtil.setCurrentCurrencyName(Shark.getContext(), result.getName());
                }
            } catch (JsonParseException e) {
                Shark.getConfiguration().getLogIntercepter().logError("ibu.l10n.site.currency.current.objget.error", e, null);
            }
        } else {
            result = currencyService.getCurrencyByName(savedName);
        }

        return result;
    }

    /**
     * Falls back in three steps: the system country's currency, then "USD" from the service, then
     * a hand-built USD currency. This keeps the result non-null even when the service has no data.
     */
    private IBUCurrency getDefaultCurrency() {
        IBUCurrency result = getLocaleDefaultCurrency();

        if (result == null) {
            result = currencyService.getCurrencyByName("USD");
        }

        if (result == null) {
            result = new IBUCurrency();
            result.setName("USD");
            result.setSharkKey("key.currency.usd");
            result.setSymbol("＄");
        }

        Objects.requireNonNull(result, "default currency can not be null");

        return result;
    }

    public static IBUCurrencyManager getInstance() {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new IBUCurrencyManager();
                }
            }
        }

        return instance;
    }

    /**
     * Example: a system country "DE" looks up "EUR". An empty country, or one absent from the map
     * such as "US", falls to "OTHER", which maps to "USD".
     */
    private IBUCurrency getLocaleDefaultCurrency() {
        Locale system = LocaleUtil.getSystemLocale();
        String countryCode = system.getCountry();

        String name = "";
        if (!TextUtils.isEmpty(countryCode) && countryCurrencyMap.containsKey(countryCode)) {
            name = countryCurrencyMap.get(countryCode);
        } else {
            name = countryCurrencyMap.get("OTHER");
        }

        return currencyService.getCurrencyByName(name);
    }

    /**
     * Callbacks run synchronously on the caller's thread in registration order.
     */
    private void notifyCurrencyChanged(IBUCurrency current, IBUCurrency old) {
        for (CurrencyChangeListener listener : listeners) {
            if (listener != null) {
                listener.onCurrencyChange(current, old);
            }
        }
    }

    /**
     * Returns the named top currencies first, in their given order, then the rest in their
     * original order. Example: [USD, EUR, CNY, JPY] with top ["CNY", "USD"] gives [CNY, USD, EUR,
     * JPY]. A null or empty input list yields an empty list.
     */
    private List<IBUCurrency> putTopCurrenciesFirst(List<IBUCurrency> oldCountries, List<String> topCurrencies) {
        List<IBUCurrency> sortedCountries = new ArrayList<>();
        if (oldCountries == null || oldCountries.isEmpty()) {
            return sortedCountries;
        }

        List<IBUCurrency> top = new ArrayList<>();
        if (topCurrencies != null && !topCurrencies.isEmpty()) {
            IBUCurrency ibuCurrency;
            for (String s : topCurrencies) {
                ibuCurrency = findCurrencyByName(oldCountries, s);
                top.add(ibuCurrency);
            }

            // Removing the top entries from the input list itself keeps them from appearing twice
            // when the remainder is appended.
            oldCountries.removeAll(top);
            sortedCountries.addAll(top);
        }

        sortedCountries.addAll(oldCountries);

        return sortedCountries;
    }

    /**
     * Unlike putTopCurrenciesFirst, returns only the named currencies, with no remainder.
     */
    private List<IBUCurrency> getTopCurrencyList(List<IBUCurrency> oldCountries, List<String> topCurrencies) {
        List<IBUCurrency> top = new ArrayList<>();
        if (oldCountries == null || oldCountries.isEmpty() || topCurrencies == null
                || topCurrencies.isEmpty()) {
            return top;
        }

        for (String s : topCurrencies) {
            top.add(findCurrencyByName(oldCountries, s));
        }

        return top;
    }

    @Override
    public int getCurrencyIndex(IBUCurrency targetCurrency) {
        if (targetCurrency == null) {
            return -1;
        }

        List<IBUCurrency> currencyList = getCurrencyListForLocale(IBULocaleManager.getInstance().getCurrentLocale());
        if (currencyList == null || currencyList.isEmpty()) {
            return -1;
        }

        for (int i = 0; i < currencyList.size(); i++) {
            IBUCurrency currency = currencyList.get(i);
            if (currency != null && targetCurrency.getName().trim().equals(currency.getName().trim())) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public IBUCurrency getCurrentCurrency() {
        if (currentCurrency == null) {
            currentCurrency = loadSavedCurrency();
        }

        if (currentCurrency == null) {
            currentCurrency = getDefaultCurrency();
        }

        return currentCurrency;
    }

    @Override
    public List<IBUCurrency> getCurrencyList() {
        return getCurrencyListForLocale(IBULocaleManager.getInstance().getCurrentLocale());
    }

    @Override
    public synchronized void setCurrentCurrency(IBUCurrency currency, IBUCurrency oldCurrency) {
        if (currency != null) {
            SiteSPUtil.setCurrentCurrencyName(Shark.getContext(), currency.getName());
            currentCurrency = currency;
            notifyCurrencyChanged(currentCurrency, oldCurrency);
        }
    }

    @Override
    public void removeCurrencyChangeListener(CurrencyChangeListener listener) {
        if (listener == null) {
            return;
        }

        List<CurrencyChangeListener> removeList = new ArrayList<>();

        CurrencyChangeListener changeListener;
        for (CurrencyChangeListener item : listeners) {
            if (item != null && item == listener) {
                changeListener = item;
                removeList.add(changeListener);
            }
        }

        listeners.removeAll(removeList);
    }

    @Override
    public void addCurrencyChangeListener(CurrencyChangeListener listener) {
        if (listener == null) {
            return;
        }

        listeners.add(listener);
    }

    public List<IBUCurrency> getCurrencyListForLocale(IBULocale locale) {
        return putTopCurrenciesFirst(getAllCurrencies(), locale.getTopCurrency());
    }

    public List<IBUCurrency> getAllCurrencies() {
        return currencyService.getCurrencies();
    }

    /**
     * Returns the first currency whose trimmed name equals name exactly. The search name is not
     * trimmed and case matters, so "usd" will not match "USD". Returns null when nothing matches.
     */
    public IBUCurrency findCurrencyByName(List<IBUCurrency> currencyList, String name) {
        IBUCurrency result = null;
        for (IBUCurrency currency : currencyList) {
            if (currency.getName().trim().equals(name)) {
                result = currency;
                break;
            }
        }

        return result;
    }

    @NonNull
    public List<IBUCurrency> getCurrentLocaleTopCurrencies() {
        return getTopCurrencies(IBULocaleManager.getInstance().getCurrentLocale());
    }

    public List<IBUCurrency> getTopCurrencies(IBULocale ibuLocale) {
        return getTopCurrencyList(getAllCurrencies(), ibuLocale.getTopCurrency());
    }

    /**
     * Records the removed currency in CurrencyDelConst and sets its flag. It then switches to the
     * default and passes the removed currency to listeners as the old one.
     */
    public void resetIfCurrentRemoved(@Nullable List<IBUCurrency> newList) {
        if (isCurrentCurrencyDeleted(newList)) {
            IBUCurrency failedCurrency = currentCurrency;
            CurrencyDelConst.isDeleteFlag = true;
            CurrencyDelConst.currency = failedCurrency;
            setCurrentCurrency(getDefaultCurrency(), failedCurrency);
        }
    }

    /**
     * SiteInfoManager uses the returned flag to decide whether to call resetIfCurrentRemoved.
     */
    public boolean refreshCurrencyList(List<IBUCurrency> currencyList) {
        return currencyService.replaceCurrencies(currencyList);
    }
}
