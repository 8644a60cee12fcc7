/*
 * Checks the Shark translation lookups against the bundled test database. setUp initialises Shark
 * through the test support and sets the current locale to en_US, so that a lookup with no locale
 * of its own returns English text. The tests cover app-id lookups, attribute maps that may
 * override the locale, fallback to the base locale and then to empty text, and the filling of
 * arguments and plural forms.
 */
package com.ctrip.ibu.localization;

import static org.junit.Assert.assertEquals;

import com.ctrip.ibu.localization.shark.SharkAttributesKey;
import com.ctrip.ibu.localization.site.IBULocaleManager;
import com.ctrip.ibu.localization.site.model.IBULocale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Job 2: lookups in the bundled translation database and their fallbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class SharkTranslationTest {

    @Before
    public void setUp() {
        SharkTestSupport.initShark();
        IBULocale locale = new IBULocale();
        // Every test runs in en_US unless its attributes name another locale.
        locale.setLocale("en_US");
        IBULocaleManager.getInstance().setCurrentLocale(locale);
    }

    @Test
    public void looksUpTheCurrentAndTheRequestedLocale() {
        assertEquals("My orders", Shark.getStringWithAppid("5188", "key.driver.order.title"));
        Map<SharkAttributesKey, Object> attributes = new HashMap<>();
        attributes.put(SharkAttributesKey.AppID, "5188");
        attributes.put(SharkAttributesKey.Locale, "zh_CN");
        // A Locale attribute overrides the current locale for this one lookup.
        assertEquals("我的订单", Shark.getString("key.driver.order.title", attributes));
        // a trace source names no locale: the current one stays
        attributes.remove(SharkAttributesKey.Locale);
        attributes.put(SharkAttributesKey.TraceSource, "CRN");
        assertEquals("My orders", Shark.getString("key.driver.order.title", attributes));
    }

    @Test
    public void fallsBackToTheBaseLocaleThenToNothing() {
        assertEquals("Shown from the base locale", Shark.getStringWithAppid("5188", "key.driver.only.base"));
        // A key found in no locale yields an empty string rather than the key.
        assertEquals("", Shark.getStringWithAppid("5188", "key.driver.nowhere"));
        // a text that is not a key is its own value
        assertEquals("plain text", Shark.getStringWithAppid("5188", "plain text"));
    }

    @Test
    public void fillsArgumentsAndPluralForms() {
        assertEquals("Hello, Ann", Shark.getStringWithAppid("5188", "key.driver.greeting", "Ann"));
        // The same key gives the singular form for a count of 1 and the plural form for a count of
        // 3.
        assertEquals("1 trip", Shark.getStringWithAppid("5188", "key.driver.trip.count", 1));
        assertEquals("3 trips", Shark.getStringWithAppid("5188", "key.driver.trip.count", 3));
        // the attribute map as the CRN plugin passes it, keyed by name
        Map<String, Object> map = new HashMap<>();
        map.put("AppID", "5188");
        map.put("Locale", "zh_CN");
        map.put("Arguments", Arrays.asList("Ann"));
        // The name-keyed map, passed as the only element of the Object[], supplies AppID, Locale
        // and the arguments, so the greeting is filled in zh_CN.
        assertEquals("你好，Ann", Shark.getString("key.driver.greeting", new Object[]{map}));
        // getStrings resolves several keys with one attribute map and returns them keyed by key.
        Map<String, String> strings = Shark.getStrings(Arrays.asList("key.driver.order.title", "key.driver.greeting"), map);
        assertEquals("我的订单", strings.get("key.driver.order.title"));
    }
}
