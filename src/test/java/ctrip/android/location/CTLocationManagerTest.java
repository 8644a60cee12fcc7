/*
 * Checks that a GPS fix reaches a location listener and that its address comes from the location
 * service. setUp grants location permissions and puts an activity in front. The test then
 * registers a place with the shared StandInServer, feeds a fix into the platform location manager
 * of the singleton's context, and waits on a latch while NetTestSupport.await runs the main
 * looper. Last, it checks the coordinate, the address, and the request body the service received.
 */
package ctrip.android.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bookingcar.ctrip.driver.base.DriverAppStartTest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.alibaba.fastjson.JSONObject;

import ctrip.android.network.NetTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import stubs.server.LocationOperations;
import stubs.server.StandInServer;

/** A fix and its address in the started app (BaseLibsInit sets the city parameters and the location handler). */
@RunWith(RobolectricTestRunner.class)
@Config(application = DriverAppStartTest.StandInApplication.class)
public class CTLocationManagerTest {
    /**
     * The process-wide StandInServer, shared with the other tests in this JVM; its list of
     * received requests is read after locating.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.shared();
        // a screen in front, as when the app asks for a fix
        Robolectric.buildActivity(Activity.class).setup();
        // Permissions go to the current application here; the singleton's context may be another
        // application instance, so the test grants them again on that context.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Test
    public void gpsFixIsHandedOnAndItsAddressComesFromTheLocationService() throws Exception {
        JSONObject place = new JSONObject();
        place.put("name", "People's Square");
        place.put("address", "120 Renmin Avenue, Huangpu");
        place.put("country", "China");
        place.put("province", "Shanghai");
        place.put("city", "Shanghai");
        place.put("cityId", "2");
        place.put("district", "Huangpu");
        place.put("street", "Renmin Avenue");
        place.put("latitude", 31.2283);
        place.put("longitude", 121.4800);
        // The place the location service answers with; the address asserted below is this entry's
        // address.
        LocationOperations.places(server).add(place);

        // the location manager is one per process: its context is the application of the first
        // test that used it, and the fix is where it looks
        Context context = CTLocationManager.getInstance(RuntimeEnvironment.getApplication()).getContext();
        // The singleton may hold the application of an earlier test, so the permissions and the
        // fix must be set on that context's services, not on the current application's.
        shadowOf((android.app.Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is enabled before the fix is simulated, so the fix comes from an
        // enabled provider.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setAccuracy(8);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);

        final AtomicReference<CTCoordinate2D> coordinate = new AtomicReference<>();
        final AtomicReference<CTGeoAddress> address = new AtomicReference<>();
        final AtomicReference<CTLocation.CTLocationFailType> failure = new AtomicReference<>();
        // Only the address or a failure counts down, so await returns only after the geocoding
        // step or an error; a coordinate alone does not release it.
        final CountDownLatch done = new CountDownLatch(1);
        CTLocationManager.getInstance(RuntimeEnvironment.getApplication()).startLocating("test", 15000, false, new CTLocationListener() {
            @Override
            public void onCoordinateSuccess(CTCoordinate2D c) {
                coordinate.set(c);
            }

            @Override
            public void onGeoAddressSuccess(CTGeoAddress geoAddress) {
                address.set(geoAddress);
                done.countDown();
            }

            @Override
            public void onLocationFail(CTLocation.CTLocationFailType failType) {
                failure.set(failType);
                done.countDown();
            }
        }, true);
        // Runs posted main-looper work while waiting, since the listener callbacks may be posted
        // there; it fails after 30 s.
        NetTestSupport.await(done);

        assertEquals(null, failure.get());
        assertNotNull("no coordinate", coordinate.get());
        // the stand-in hands on the GPS fix in the datum asked for (GCJ02 here: a few hundred metres off)
        double off = CTLocationUtil.getDistance(coordinate.get(), new CTCoordinate2D(121.4737, 31.2304, 8));
        // The fix was 31.2304, 121.4737, and the coordinate handed on may be shifted by the datum
        // conversion; anything under 1000 m counts as the same fix.
        assertTrue("fix moved by " + off + " m", off >= 0 && off < 1000);
        assertNotNull("no address", address.get());
        assertEquals("120 Renmin Avenue, Huangpu", address.get().formattedAddress);
        // Keeps the last matching request, so with several location calls on the shared server the
        // newest body is the one checked.
        StandInServer.Received asked = null;
        for (StandInServer.Received r : server.received()) {
            if (r.path.endsWith("/12378/json/lBS")) {
                asked = r;
            }
        }
        assertNotNull("the location service was not asked", asked);
        JSONObject body = JSONObject.parseObject(asked.bodyText());
        // The service was asked with the coordinate the listener got, to 1e-9 degrees, and in the
        // GCJ02 datum.
        assertEquals(coordinate.get().latitude, body.getDoubleValue("latitude"), 1e-9);
        assertEquals("GCJ02", body.getString("coordType"));
    }
}
