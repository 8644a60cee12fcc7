/*
 * Opens a CRN page through the bus action "reactnative/START_CRN_ACTIVITY". It checks that the
 * started Intent targets CRNBaseActivity, and that the activity built from it made a React
 * instance whose first JS call is runApplication for the URL's module. The full URL must be passed
 * unchanged as initialProps.url, and the manager's current activity must be this activity.
 */
package ctrip.android.reactnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bookingcar.ctrip.driver.base.DriverAppStartTest;
import android.content.Intent;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReadableMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ctrip.android.bus.Bus;

/**
 * A CRN page opens as the app opens one: through the bus, into CRNBaseActivity, whose page runs
 * the URL's module in an instance of the app's packages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DriverAppStartTest.StandInApplication.class)
public class CRNPageTest {

    @Test
    public void busOpensCrnActivityThatRunsTheModule() throws Exception {
        Application app = CRNTestSupport.init();
        // The whole string, including allowPreRender=no, has to come back verbatim as
        // initialProps.url.
        String url = "/rn_driver/_crn_config?CRNModuleName=DriverOrders&CRNType=1&allowPreRender=no";

        Bus.callData(app, "reactnative/START_CRN_ACTIVITY", new CRNURL(url));

        // Robolectric records the started Intent instead of launching it, so the test builds the
        // activity from that Intent to keep its extras.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(CRNBaseActivity.class.getName(), started.getComponent().getClassName());
        CRNBaseActivity activity = Robolectric.buildActivity(CRNBaseActivity.class, started).setup().get();
        ReactInstanceManager manager = activity.getReactInstanceManager();
        assertNotNull(manager);
        // Only index 0 is checked, so runApplication must be the very first JS call the instance
        // makes.
        Object[] run = manager.getCatalystInstance().jsCalls.get(0);
        assertEquals("runApplication", run[1]);
        Object[] args = (Object[]) run[2];
        assertEquals("DriverOrders", args[0]);
        assertEquals(url, ((ReadableMap) args[1]).getMap("initialProps").getString("url"));
        assertEquals(activity, manager.getCurrentActivity());
    }
}
