package com.ctrip.ibu.localization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bookingcar.ctrip.driver.base.DriverAppStartTest;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.ctrip.ibu.localization.network.OKHttpSender;
import com.ctrip.ibu.localization.plugin.IBURNL10nReactPackage;
import com.ctrip.ibu.localization.shark.component.UpdateComponent;
import com.ctrip.ibu.localization.shark.usage.UsageDataSet;
import com.ctrip.ibu.localization.shark.usage.UsageSender;
import com.ctrip.ibu.localization.site.IBULocaleManager;
import com.ctrip.ibu.localization.site.model.IBULocale;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.CallbackImpl;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import ctrip.crn.instance.CRNInstanceInfo;
import stubs.server.SharkOperations;
import stubs.server.StandInServer;

/**
 * Job 3: incremental translations, the upload of used keys and festivals, against the stand-in
 * Shark service, in the started app (Shark's own sender reaches the stand-in through the start's settings).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DriverAppStartTest.StandInApplication.class)
public class SharkServerJobsTest {
    /**
     * Set once in the class setup and shared by every test; it is the same instance
     * StandInServer.shared returns elsewhere.
     */
    private static StandInServer server;

    /** The stand-in holds the mobile config that switches the translation service on. */
    @BeforeClass
    public static void theTranslationServiceIsOn() throws Exception {
        server = StandInServer.shared();
        DriverAppStartTest.theServerHoldsConfigsExperimentsAndTranslations();
    }

    /** Shark as the start sets it up: its own sender, which reaches the stand-in through the start's settings. */
    @Before
    public void setUp() throws Exception {
        // Waits at most 30 s, idling the main looper every 20 ms, until Shark.getContext is the
        // application. The wait only applies when the application is the driver app's class. Under
        // a plain application, as in the used-keys test, the loop ends at once.
        for (long end = System.currentTimeMillis() + 30000; RuntimeEnvironment.getApplication() instanceof android.bookingcar.ctrip.driver.base.Application
                && Shark.getContext() != RuntimeEnvironment.getApplication() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
        }
        IBULocale locale = new IBULocale();
        locale.setLocale("zh_CN");
        IBULocaleManager.getInstance().setCurrentLocale(locale);
    }

    @Test
    public void lazyTaskFetchesTranslationsNewerThanTheStoredVersion() throws Exception {
        SharkOperations.putTranslation(server, "5188", "zh-CN", "key.driver.order.title", "我的行程");
        Shark.startLazyTask();

        // The result is read back through an ordinary lookup, which shows the fetched text was
        // stored and not only received.
        await(() -> "我的行程".equals(Shark.getStringWithAppid("5188", "key.driver.order.title")));
        // The stored action version must move past the one the client sent, which the request body
        // checked below shows was the starting version.
        await(() -> !"1700000000000".equals(UpdateComponent.INSTANCE.getActionVersion("zh_CN")));
        assertTrue(Long.parseLong(UpdateComponent.INSTANCE.getActionVersion("zh_CN")) > 1700000000000L);
        StandInServer.Received asked = server.received().stream().filter(r -> r.path.endsWith("/16250/incrQueryTrans")).findFirst().get();
        assertEquals("1700000000000", JSON.parseObject(asked.bodyText()).getString("actionVersion"));
    }

    /**
     * Used keys are recorded only with Shark's debug off, as in a production build; the start here is
     * a test build's (debug on), so this job runs on a plain application with Shark set up as
     * BaseLibsInit.initShark does, its own sender sending to the stand-in.
     */
    @Test
    @Config(application = android.app.Application.class)
    public void usedKeysAreUploadedAWeekAfterTheLastUpload() throws Exception {
        SharkTestSupport.initShark();
        OKHttpSender sender = new OKHttpSender();
        Shark.getConfiguration().setProxy((body, uri, callback, head) ->
                sender.request(body, Uri.parse(server.httpBaseUrl() + uri.getEncodedPath().substring(1)), callback, head));
        // setUp runs again because initShark just cleared the current locale that the @Before run
        // had set.
        setUp();
        // Backdates the last upload by 8 days (8 × 24 × 3600 s), past a week, so the dispatch
        // below is due.
        UsageDataSet.getInstance().refreshSendedTimestamp(System.currentTimeMillis() / 1000 - 8 * 24 * 3600);
        Shark.getStringWithAppid("5188", "key.driver.order.title");
        // Lookups, with or without arguments, are what record a key as used.
        Shark.getStringWithAppid("5188", "key.driver.greeting", "Ann");

        UsageSender.getInstance().triggerDispatch();

        assertTrue(SharkOperations.usedKeys(server, "5188", "zh_CN").containsAll(Arrays.asList("key.driver.order.title", "key.driver.greeting")));
        // After a successful upload, the local store of used keys is empty.
        assertEquals(0, UsageDataSet.getInstance().count());
    }

    @Test
    public void jsGetsTheHolidaysOfTheAskedRange() throws Exception {
        SharkOperations.putTranslation(server, "6001", "zh-CN", "2026-10-01", "国庆节");
        SharkOperations.putTranslation(server, "6001", "zh-CN", "2026-12-25", "圣诞节");
        // This other-locale entry, together with the entry outside the asked range, must be left
        // out, which the expected count of 1 checks.
        SharkOperations.putTranslation(server, "6001", "en-US", "2026-10-02", "Other locale");
        ReactInstanceManager instance = new ReactInstanceManager(RuntimeEnvironment.getApplication(),
                Collections.singletonList(new IBURNL10nReactPackage()), new CRNInstanceInfo(), false, null);
        WritableMap input = Arguments.createMap();
        // Range bounds are passed in seconds, hence the division of the millisecond value by 1000.
        input.putDouble("fromTimestamp", new DateTime(2026, 9, 25, 0, 0).getMillis() / 1000);
        input.putDouble("toTimestamp", new DateTime(2026, 10, 31, 0, 0).getMillis() / 1000);
        CallbackImpl callback = new CallbackImpl();

        // The result is read right after the call, so the callback must already have been invoked
        // when callFunction returns.
        instance.getCatalystInstance().callFunction("IBURNL10nPlugin", "getHolidayList", input, callback);

        List<Object> result = callback.calls.get(0);
        // Argument 0 is a status map that must hold 0, and argument 1 is the holiday list.
        assertEquals(0, ((ReadableMap) result.get(0)).getInt("status"));
        ReadableArray holidays = (ReadableArray) result.get(1);
        assertEquals(1, holidays.size());
        assertEquals("国庆节", holidays.getMap(0).getString("holidayDesc"));
        assertEquals("2026-10-01", holidays.getMap(0).getString("date"));
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before each 20 ms sleep, so one that is already true returns
        // without sleeping.
        for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("not done within 30 s");
            }
        }
    }
}
