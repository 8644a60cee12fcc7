/*
 * Checks that HMOSManager.startAbility, when AbilityUtils resolves no ability for a component
 * intent, starts that intent as a plain Android activity with its component and extras unchanged.
 */
package com.huawei.ohos.localability;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bookingcar.ctrip.driver.foundation.hmos.HMOSManager;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AbilityUtilsTest {
    /**
     * Without a HarmonyOS bundle manager no ability resolves, so the H5 plugin's startAbility
     * hands the component intent to Android as it is.
     */
    @Test
    public void startAbilityFallsBackToAndroidComponent() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = HMOSManager.createComponentIntent("com.example.shell", "com.example.shell.MainAbility");
        intent.putExtra("params", "{}");

        // This must be false for the start below to exercise the Android fallback rather than an
        // ability launch.
        assertFalse(AbilityUtils.isAbilityAvailable(app, intent));
        HMOSManager.startAbility(app, intent);

        // Robolectric records startActivity on the application rather than launching it;
        // getNextStartedActivity returns the oldest unread intent, or null if startAbility started
        // nothing.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals("com.example.shell.MainAbility", started.getComponent().getClassName());
        assertEquals("{}", started.getStringExtra("params"));
    }
}
