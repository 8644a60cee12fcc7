package android.bookingcar.ctrip.driver.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;

import ctrip.android.http.HttpConfig;
import ctrip.android.httpv2.params.DefaultCTHTTPUrlPolicy;
import ctrip.android.network.NetTestSupport;
import ctrip.android.service.clientinfo.ClientID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import stubs.server.DriverOperations;
import stubs.server.StandInServer;

/**
 * Order tracking: the location service asks which of the driver's orders are tracked, then locates
 * the driver and uploads the position for them.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

    @After
    public void stop() {
        LocationService.stopLocation();
    }

    @Test
    public void positionIsUploadedForTheTrackedOrders() throws Exception {
        final StandInServer server = StandInServer.shared();
        NetTestSupport.initFoundation();
        HttpConfig.init(new HttpConfig.HttpConfigOptions().setDebugMode(true)
                .setUrlPolicy(new DefaultCTHTTPUrlPolicy() {
                    @Override
                    public String getBaseUrl(boolean https) {
                        return server.soaBaseUrl();
                    }
                }));
        ClientID.saveClientID("32001000000000000093");
        DriverOperations.trackedOrders(server).put("32001000000000000093", Arrays.asList("enc-7701"));

        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.5728);
        fix.setLongitude(104.0668);
        fix.setAccuracy(8f);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Robolectric.buildActivity(Activity.class).setup();

        Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
        // Polls for at most 300 rounds. Each round advances the main looper's clock by 100 ms and
        // sleeps 20 ms of real time so work off the main thread can finish. That gives about 30 s
        // of looper time and 6 s of wall time before the assertions run.
        for (int i = 0; i < 300 && !DriverOperations.locationSamples(server).containsKey("enc-7701"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }

        List<JSONObject> samples = DriverOperations.locationSamples(server).get("enc-7701");
        assertTrue("no position was uploaded", samples != null && !samples.isEmpty());
        JSONObject sample = samples.get(0);
        assertEquals("GCJ02", sample.getString("coordType"));
        // The fix was planted as 30.5728, 104.0668, but the upload is tagged GCJ02, so its value
        // may be shifted; the 0.02 degree tolerance allows for that shift plus rounding.
        assertTrue(Math.abs(sample.getDoubleValue("latitude") - 30.57) < 0.02);
        assertTrue(Math.abs(sample.getDoubleValue("longitude") - 104.07) < 0.02);
        assertEquals("32001000000000000093", sample.getString("tid"));
    }
}
