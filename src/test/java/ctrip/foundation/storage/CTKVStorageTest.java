/*
 * Checks CTStorage and CTKVStorage against the app's SharedPreferences, one file per domain. The
 * set calls take an expiry, where -1 keeps a value and 0 makes it expire at once, then a secure
 * flag and a memory-only flag, as the assertions show. Some checks read the preferences file
 * directly to see what actually reached storage.
 */
package ctrip.foundation.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;


import ctrip.android.basebusiness.db.CTStorage;
import ctrip.foundation.FoundationContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CTKVStorageTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Each test sets the context again, since the storage singletons are used after it.
        FoundationContextHolder.setContext(context);
    }

    @Test
    public void aStoredValueReplacesAnEarlierMemoryOnlyOne() {
        CTStorage storage = CTStorage.getInstance();
        assertTrue(storage.set("orders", "city", "Shanghai", -1, false, true));
        // The memory-only "Shanghai" is replaced by the stored "Chengdu", which the read returns.
        assertTrue(storage.set("orders", "city", "Chengdu", -1, false, false));
        assertEquals("Chengdu", storage.get("orders", "city", ""));
    }

    @Test
    public void valuesAreStoredPerDomainAndSurviveANewInstanceOfThePreferences() {
        CTKVStorage storage = CTKVStorage.getInstance();
        storage.setString("ConfigSetting", "appVersion", "838.201");
        storage.setInt("SOTPConfig", "akamaiPort", 8443);
        assertEquals("838.201", storage.getString("ConfigSetting", "appVersion", ""));
        // Another domain does not see the key, so the default "" comes back.
        assertEquals("", storage.getString("Other", "appVersion", ""));
        // setInt writes to the SharedPreferences file named by the domain, read here directly.
        assertEquals(8443, context.getSharedPreferences("SOTPConfig", Context.MODE_PRIVATE).getInt("akamaiPort", 0));

        storage.removeAllKeysByDomain("ConfigSetting");
        assertFalse(storage.isMMKVContainsDomain("ConfigSetting"));
    }

    @Test
    public void ctStorageKeepsItsDomainsInTheKeyValueStore() {
        CTStorage storage = CTStorage.getInstance();
        assertTrue(storage.set("orders", "last", "A100", -1));
        assertTrue(storage.set("orders", "token", "t-1", -1, true));
        assertEquals("A100", storage.get("orders", "last", ""));
        assertEquals("t-1", storage.get("orders", "token", "", true));
        assertEquals("A100", storage.getAllKeysByDomain("orders").get("last"));
        storage.remove("orders", "last");
        assertEquals("none", storage.get("orders", "last", "none"));
        storage.removeAllKeysByDomain("orders");
        // Removing the domain also clears the secure value.
        assertEquals("none", storage.get("orders", "token", "none", true));
    }

    @Test
    public void secureValuesAreEncodedAndExpiredValuesDropOut() {
        CTKVStorage storage = CTKVStorage.getInstance();
        assertTrue(storage.setString("_ctstorage__common", "token", "secret-42", -1, true, false));
        assertEquals("secret-42", storage.getStringValueFromMMKV("_ctstorage__common", "token", "", true));
        String stored = context.getSharedPreferences("_ctstorage__common", Context.MODE_PRIVATE)
                .getAll().values().iterator().next().toString();
        assertNotEquals("secret-42", stored);
        // Asked without the secure flag, the secure key is not found: the flag must match.
        assertFalse(storage.containsStringKey("_ctstorage__common", "token", false));

        assertTrue(storage.setString("_ctstorage__common", "old", "v", 0, false, false));
        assertFalse(storage.containsStringKey("_ctstorage__common", "old", false));
        // With expiry 0 the value counts as gone, so the default "none" is returned.
        assertEquals("none", storage.getStringValueFromMMKV("_ctstorage__common", "old", "none", false));
        assertTrue(storage.setString("_ctstorage__common", "gone", "v", 0, false, false));
        // getAllStringValue leaves out expired entries as well.
        assertFalse(storage.getAllStringValue("_ctstorage__common").containsKey("gone"));

        assertTrue(storage.setString("_ctstorage__common", "mem", "m", -1, false, true));
        assertEquals("m", storage.getStringValueFromMMKV("_ctstorage__common", "mem", "", false));
        // The memory-only value is readable but never reaches the preferences file.
        assertFalse(context.getSharedPreferences("_ctstorage__common", Context.MODE_PRIVATE).contains("mem"));
    }
}
