/*
 * Tests the third-party navigation flow. aGpsFixAndTheBaiduMapApp grants the fine-location
 * permission, sets a last known GPS fix and installs a map app package, and ScreenWalkTest reuses
 * it. The test opens the chooser through LocateUtil and clicks its first row. It then checks that
 * the started intent's URI carries the destination as given and an origin equal to the fix
 * converted from WGS84 to GCJ02.
 */
package android.bookingcar.ctrip.driver.util;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;

import ctrip.foundation.FoundationContextHolder;
import ctrip.geo.convert.GeoConvert;
import ctrip.geo.convert.GeoPoint;
import ctrip.geo.convert.GeoType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The page's third-party navigation: the driver picks a map app, which gets a route from the
 * driver's position to the point the page gave.
 */
@RunWith(RobolectricTestRunner.class)
public class LocateUtilTest {

    /** The device as a driver's is: a GPS fix (30.5728, 104.0668) it may read, and the Baidu map app installed. */
    public static void aGpsFixAndTheBaiduMapApp(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.5728);
        fix.setLongitude(104.0668);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        PackageInfo baiduMap = new PackageInfo();
        baiduMap.packageName = "com.baidu.BaiduMap";
        // The test clicks row 0 of the chooser and expects this installed app's route.
        shadowOf(app.getPackageManager()).installPackage(baiduMap);
    }

    @Test
    public void chosenMapAppGetsARouteFromTheDriverToTheDestination() {
        Application app = RuntimeEnvironment.getApplication();
        // This class runs without StandInApplication, so the context holder is set here directly.
        FoundationContextHolder.setContext(app);
        aGpsFixAndTheBaiduMapApp(app);
        // A plain activity hosts the chooser dialog and records the activity that the click
        // starts.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        LocateUtil.getInstance().openThirdPartyNavigation(activity, "7701", "u1", 30.6586, 104.0647, "");
        // Idling the main looper lets the chooser dialog appear before it is looked up.
        ShadowLooper.idleMainLooper();
        ListView maps = ShadowDialog.getLatestDialog().findViewById(ctrip.android.map.R.id.content_list);
        shadowOf(maps).performItemClick(0);

        Intent started = shadowOf(activity).getNextStartedActivity();
        String uri = started.toUri(0);
        assertTrue(uri, uri.contains("destination=latlng:30.6586,104.0647"));
        // The origin is the driver's GPS fix in GCJ-02, the datum the Baidu app is told.
        GeoPoint origin = GeoConvert.convertByGeoPoint(30.5728, 104.0668, GeoType.WGS84, GeoType.GCJ02).geoPoint;
        assertTrue(uri, uri.contains("origin=latlng:" + origin.latitude + "," + origin.longitude));
    }
}
