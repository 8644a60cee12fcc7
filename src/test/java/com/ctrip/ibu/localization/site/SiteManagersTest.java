/*
 * Checks the site managers against the site info and country data that Shark loads: the locale
 * list and lookup, the order of the currency list, the currency listener, the fallback when the
 * current currency is removed, and country lookup. The managers are singletons shared by all
 * tests, so initShark runs before each test. The tests change the current locale and currency and
 * do not restore them, so later tests start from whatever was left.
 */
package com.ctrip.ibu.localization.site;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ctrip.ibu.localization.Shark;
import com.ctrip.ibu.localization.SharkTestSupportAccess;
import com.ctrip.ibu.localization.site.model.IBUCurrency;
import com.ctrip.ibu.localization.site.model.IBULocale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Job 4: locales and currencies from sharkSiteInfo.json, countries from ibu_country.json.
 */
@RunWith(RobolectricTestRunner.class)
public class SiteManagersTest {

    @Before
    public void setUp() {
        SharkTestSupportAccess.initShark();
    }

    @Test
    public void localesAndCurrenciesComeFromTheSiteInfo() throws Exception {
        IBULocaleManager localeManager = IBULocaleManager.getInstance();
        assertEquals(2, localeManager.getLocaleList().size());
        IBULocale zh = localeManager.findLocale("zh_CN");
        assertEquals("简体中文", zh.getLocaleName());
        // The currency order asserted below is the one expected while zh_CN is current.
        localeManager.setCurrentLocale(zh);

        List<IBUCurrency> currencies = IBUCurrencyManager.getInstance().getCurrencyList();
        assertEquals("CNY", currencies.get(0).getName());
        assertEquals("USD", currencies.get(1).getName());
        assertEquals("HKD", currencies.get(2).getName());
        assertEquals("EUR", currencies.get(3).getName());
        // the site info is unchanged, so a second check loads nothing
        assertEquals(SiteInfoUpdateResult.UpdateCheckType.TIMESTAMP,
                SiteInfoManager.getInstance().checkSiteInfoUpdate().getCheckType());
    }

    @Test
    public void choosingACurrencyNotifiesAndRemovingItFallsBack() {
        IBUCurrencyManager manager = IBUCurrencyManager.getInstance();
        final List<String> changes = new ArrayList<>();
        ICurrencyService.CurrencyChangeListener listener =
                (current, old) -> changes.add(current.getName());
        manager.addCurrencyChangeListener(listener);
        IBUCurrency eur = manager.findCurrencyByName(manager.getAllCurrencies(), "EUR");
        // The second argument is the currency being replaced; the listener receives both but
        // records only the new one's name.
        manager.setCurrentCurrency(eur, manager.getCurrentCurrency());
        assertEquals("EUR", manager.getCurrentCurrency().getName());

        IBUCurrency usd = manager.findCurrencyByName(manager.getAllCurrencies(), "USD");
        // With only USD in the list and EUR current, the test expects EUR to count as removed. The
        // delete flag is set, EUR is kept in CurrencyDelConst, and the current currency switches
        // away from it, which notifies the listener a second time, so there are two changes in
        // all.
        manager.resetIfCurrentRemoved(Collections.singletonList(usd));
        assertTrue(CurrencyDelConst.isDeleteFlag);
        assertSame(eur, CurrencyDelConst.currency);
        assertFalse("EUR".equals(manager.getCurrentCurrency().getName()));
        assertEquals(2, changes.size());
        // The manager is shared, so a listener left on it would keep adding to this list in later
        // tests.
        manager.removeCurrencyChangeListener(listener);
    }

    @Test
    public void countriesAreFoundByNameAndNamedInTheLocale() {
        IBUCountryManager countries = IBUCountryManager.getInstance();
        // A name absent from the country data yields null rather than a code.
        assertEquals("JP", countries.getCountryCodeByName(Shark.getContext(), "japan"));
        assertNull(countries.getCountryCodeByName(Shark.getContext(), "Atlantis"));
        assertEquals("美国", countries.getLocalizedCountryName("US", "zh_CN"));
        // The selected code is stored through the context and read back through it.
        countries.setSelectedCountryCode(Shark.getContext(), "HK");
        assertEquals("HK", countries.getSelectedCountryCode(Shark.getContext()));
    }
}
