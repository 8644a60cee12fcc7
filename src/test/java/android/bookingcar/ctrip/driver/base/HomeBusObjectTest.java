package android.bookingcar.ctrip.driver.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bookingcar.ctrip.driver.foundation.init.BusInit;
import android.content.Intent;

import ctrip.android.bus.BusManager;
import ctrip.android.view.h5v2.HybridConfigV2;
import ctrip.android.view.h5v2.HybridDefaultBusinessConfigV2;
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
        Application app = RuntimeEnvironment.getApplication();
        FoundationContextHolder.setContext(app);
        BusManager.init(new BusInit());
        HybridConfigV2.init(null, new HybridDefaultBusinessConfigV2(), null);

        H5Util.wakeupHomeIfNeed(app);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    }
}
