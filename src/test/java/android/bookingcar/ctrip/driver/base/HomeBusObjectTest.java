/*
 * Runs without StandInApplication, so the test sets up the context, the bus and the hybrid layer
 * by hand. It then asks the H5 layer to wake the home and expects MainActivity as the next started
 * activity.
 */
package android.bookingcar.ctrip.driver.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bookingcar.ctrip.driver.foundation.init.BusInit;
import android.bookingcar.ctrip.driver.foundation.init.HybridInitV2;
import android.content.Intent;

import ctrip.android.bus.BusManager;
import ctrip.android.view.h5v2.util.H5Util;
import ctrip.foundation.FoundationContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A web page left with nothing under it wakes the driver's home through the "home" bus host.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeBusObjectTest {

    @Test
    public void aLonePageWakesTheHomePage() {
        // Nothing has been initialised in the default Robolectric application. The bus must be in
        // place before the hybrid setup and the wake-up, which reach the home through its bus
        // host.
        Application app = RuntimeEnvironment.getApplication();
        FoundationContextHolder.setContext(app);
        BusManager.init(new BusInit());
        HybridInitV2.initHybridV2();

        H5Util.wakeupHomeIfNeed(app);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    }
}
