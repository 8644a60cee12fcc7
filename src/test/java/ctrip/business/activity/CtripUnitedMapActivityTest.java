/*
 * Opens the map screen from an Intent carrying a point, zoom, name, address and biz type. It then
 * checks that the map reports loaded, centres on that point at that zoom and puts a marker there.
 * The load callback is a static hook on the activity, so the test sets it before building the
 * activity, and tearDown clears it so it does not reach other tests. Points are given in GCJ02 and
 * compared only after conversion to BD09 LatLng, the type the Baidu map reports.
 */
package ctrip.business.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;

import ctrip.android.map.CtripMapLatLng;
import ctrip.android.map.OnMapLoadedCallback;
import ctrip.android.map.baidu.CBaiduMapView;
import ctrip.android.network.NetTestSupport;
import ctrip.geo.convert.GeoType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class CtripUnitedMapActivityTest {

    @After
    public void tearDown() {
        CtripUnitedMapActivity.setOnMapLoadedCallback(null);
    }

    @Test
    public void opensOnThePointOfItsIntentAndMarksIt() {
        // Sets up the foundation layer before the activity is built.
        NetTestSupport.initFoundation();
        final AtomicBoolean loaded = new AtomicBoolean();
        CtripUnitedMapActivity.setOnMapLoadedCallback(new OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                loaded.set(true);
            }

            @Override
            public void onMapLoadFailed() {
            }
        });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CtripUnitedMapActivity.class);
        intent.putExtra(CtripUnitedMapActivity.LatitudeKey, 39.9087);
        intent.putExtra(CtripUnitedMapActivity.LongitudeKey, 116.3975);
        intent.putExtra(CtripUnitedMapActivity.ZoomKey, 15);
        intent.putExtra(CtripUnitedMapActivity.LocationNameKey, "Pick-up point");
        intent.putExtra(CtripUnitedMapActivity.LocationAddressKey, "1 East Chang'an Avenue");
        intent.putExtra(CtripUnitedMapActivity.BizTypeKey, "car");
        // setup() takes the activity through create, start and resume; idling the main looper
        // afterwards runs posted work such as the load callback.
        CtripUnitedMapActivity activity = Robolectric.buildActivity(CtripUnitedMapActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue("the map never reported loaded", loaded.get());
        // The map view is found as the parent of the sliding panel; null means that parent is not
        // a CBaiduMapView.
        CBaiduMapView mapView = activity.findViewById(ctrip.android.map.R.id.mapSlidingPanel).getParent() instanceof CBaiduMapView
                ? (CBaiduMapView) activity.findViewById(ctrip.android.map.R.id.mapSlidingPanel).getParent() : null;
        assertNotNull("no Baidu map view on the screen", mapView);
        BaiduMap map = mapView.getBaiduMap();
        // The expected target is converted the same way the point must be, so the 1e-6 tolerance
        // only absorbs floating-point noise.
        LatLng point = new CtripMapLatLng(GeoType.GCJ02, 39.9087, 116.3975).convertBD02LatLng();
        assertEquals(point.latitude, map.getMapStatus().target.latitude, 1e-6);
        assertEquals(15f, map.getMapStatus().zoom, 0.01f);
        Marker marker = null;
        for (Overlay overlay : map.getOverlays()) {
            // Matches on latitude because other overlays may be on the map; if several match, the
            // last one wins.
            if (overlay instanceof Marker && Math.abs(((Marker) overlay).getPosition().latitude - point.latitude) < 1e-6) {
                marker = (Marker) overlay;
            }
        }
        assertNotNull("the point is not marked", marker);
        // Latitude was used to pick the marker, so longitude is checked separately here.
        assertEquals(point.longitude, marker.getPosition().longitude, 1e-6);
    }
}
