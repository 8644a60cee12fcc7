/*
 * Sets up the foundation library, clears CTRouter's static handlerCenter by reflection,
 * initialises BusManager with BusInit and then CtripRouterManager, and makes a fresh Activity the
 * current one. Two URIs are opened from it: an https URL must start an activity carrying the URL
 * and title as extras, and a path with CRNModuleName must start a class in
 * ctrip.android.reactnative. The clearing has to come before CtripRouterManager.init so the
 * router's handlers come from this test's setup. The test then checks that CtripEventCenter
 * delivers sendMessage only to subscribers of the matching tag, and only while they are
 * registered.
 */
package ctrip.foundation.crouter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bookingcar.ctrip.driver.foundation.crouter.CtripRouterManager;
import android.bookingcar.ctrip.driver.foundation.init.BusInit;
import android.content.Intent;

import ctrip.android.basebusiness.eventbus.CtripEventCenter;
import ctrip.android.bus.BusManager;
import ctrip.foundation.BaseInfoProvider;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.FoundationLibConfig;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CTRouterTest {

    @Test
    public void theAppsRoutesOpenReactNativeAndWebPages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FoundationContextHolder.setContext(app);
        FoundationContextHolder.setApplication(app);
        // The positional strings configure the app's identity; the provider answers the client and
        // user ids, with null SAuth and an empty Auth.
        FoundationLibConfig.init(app, "5188", "android.bookingcar.zuchebao", "5.2.1", "838.201", "32", "Ctrip", "8888",
                new BaseInfoProvider() {
                    public String getClientID() { return "cid"; }
                    public String getUserSAuth() { return null; }
                    public String getUserAuth() { return ""; }
                    public String getUserId() { return "uid"; }
                });
        // CTRouter keeps only its first configuration, so one made by an earlier test is dropped
        Field center = CTRouter.class.getDeclaredField("handlerCenter");
        center.setAccessible(true);
        // setAccessible lets reflection write the field whatever its access; the null target means
        // the static field.
        center.set(null, null);
        // as the app's start does: the bus with its bundles, then the router's handlers
        BusManager.init(new BusInit());
        CtripRouterManager.init();
        // the page the driver taps a link on
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // Made current so routing sees this page as the foreground activity.
        FoundationContextHolder.correctCurrentActivity(page);

        String web = "https://m.travel.example/webapp/cars/order?orderId=42";
        // openUri returns true when a handler took the URI; "Order" is the title passed on.
        assertTrue(CTRouter.openUri(page, web, "Order"));
        Intent h5 = shadowOf(page).getNextStartedActivity();
        assertNotNull("no web page was opened", h5);
        // The extra keys are "load url" and "url title", spaces included.
        assertEquals(web, h5.getStringExtra("load url"));
        assertEquals("Order", h5.getStringExtra("url title"));

        // A relative path whose query names the module, CRNModuleName=rn_order, with CRNType=1.
        assertTrue(CTRouter.openUri(page, "/rn_order/main.js?CRNModuleName=rn_order&CRNType=1", "Order"));
        Intent crn = shadowOf(page).getNextStartedActivity();
        assertNotNull("no React-Native page was opened", crn);
        // The class name doubles as the failure message.
        assertTrue(crn.getComponent().getClassName(), crn.getComponent().getClassName().startsWith("ctrip.android.reactnative."));

        // events: publish reaches the subscribers of the tag until they unregister
        final List<String> events = new ArrayList<>();
        // A plain Object serves as the subscriber key that unregister is matched on.
        Object servant = new Object();
        CtripEventCenter.getInstance().register(servant, "order_changed", new CtripEventCenter.OnInvokeResponseCallback() {
            @Override
            public void invokeResponseCallback(String tagName, JSONObject value) {
                events.add(tagName + value.optString("id"));
            }
        });
        CtripEventCenter.getInstance().sendMessage("order_changed", new JSONObject().put("id", "42"));
        // Nothing subscribes to "other", so this message reaches no callback.
        CtripEventCenter.getInstance().sendMessage("other", new JSONObject().put("id", "1"));
        CtripEventCenter.getInstance().unregister(servant, "order_changed");
        CtripEventCenter.getInstance().sendMessage("order_changed", new JSONObject().put("id", "43"));
        // Only the first message counts: "other" has no subscriber and id 43 comes after
        // unregister.
        assertEquals(1, events.size());
        // The callback joins tag and id, giving "order_changed42".
        assertEquals("order_changed42", events.get(0));
    }
}
