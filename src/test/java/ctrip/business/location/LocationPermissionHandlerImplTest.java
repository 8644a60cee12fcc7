/*
 * Runs the location permission step that initPreLocationHandler installs ahead of location
 * requests, with no permission granted. A manual location request then shows a guide dialog
 * instead of locating. Each test presses one of the dialog's buttons and checks which fail type
 * the request's listener gets, and whether a settings screen is opened. Both tests build a
 * foreground activity first and record listener results in two AtomicReferences.
 */
package ctrip.business.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bookingcar.zuchebao.R;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import ctrip.android.location.CTCoordinate2D;
import ctrip.android.location.CTLocation;
import ctrip.android.location.CTLocationListener;
import ctrip.android.location.CTLocationManager;
import ctrip.android.location.CTLocationType;
import ctrip.android.network.NetTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The location permission step that the app's start puts before every location request
 * (LocationPermissionHandlerImpl.initPreLocationHandler). A granted request goes on to locate:
 * CTLocationManagerTest runs that. Here the permission is denied.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationPermissionHandlerImplTest {
    /**
     * JUnit creates a new instance for each test, so these references always start empty.
     */
    private Activity activity;
    private final AtomicReference<CTLocation.CTLocationFailType> failure = new AtomicReference<>();
    private final AtomicReference<CTCoordinate2D> coordinate = new AtomicReference<>();

    @Before
    public void setUp() {
        NetTestSupport.initFoundation();
        // The activity is built before the request, and the second test reads the activity it
        // started from it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        LocationPermissionHandlerImpl.initPreLocationHandler();
    }

    private Dialog locateByHand() {
        // Manual type and the "zuchebao" name are passed as given. The listener only records which
        // callback fired.
        CTLocationManager.getInstance(RuntimeEnvironment.getApplication()).startLocating("zuchebao", false, new CTLocationListener() {
            @Override
            public void onCoordinateSuccess(CTCoordinate2D c) {
                coordinate.set(c);
            }

            @Override
            public void onLocationFail(CTLocation.CTLocationFailType failType) {
                failure.set(failType);
            }
        }, false, CTLocationType.Manual);
        shadowOf(Looper.getMainLooper()).idle();
        // The guide dialog is shown from posted work, so it only exists after the looper has been
        // idled.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no guide dialog", dialog);
        return dialog;
    }

    @Test
    public void deniedShowsTheGuideAndCancelFailsTheRequest() {
        Dialog dialog = locateByHand();
        // The title text is the one for missing permission, which tells this guide apart from
        // other location alerts.
        assertEquals(activity.getString(R.string.no_location_alert_title_no_permission),
                ((TextView) dialog.findViewById(R.id.alert_title_tv)).getText().toString());

        dialog.findViewById(R.id.alert_cancel_iv).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Cancel both closes the guide and fails the request. No coordinate is ever delivered.
        assertFalse(dialog.isShowing());
        assertEquals(CTLocation.CTLocationFailType.CTLocationFailTypeNotEnabled, failure.get());
        assertEquals(null, coordinate.get());
    }

    @Test
    public void goingToSettingsWithLocationOffOpensLocationSettingsAndFails() {
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Both providers are turned off, so the guide's settings button leads to the system
        // location settings.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Dialog dialog = locateByHand();

        dialog.findViewById(R.id.go_to_setting_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The intent is read from the activity's started-activity queue. Opening settings still
        // ends the request as not enabled.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(CTLocation.CTLocationFailType.CTLocationFailTypeNotEnabled, failure.get());
    }
}
