/*
 * Tests a united map view on the Baidu engine as a map screen uses it: an icon marker with a card
 * bubble, and a driving route through one stop. Each test opens a fresh map through openMap. It
 * then drives the view's marker and route calls, idles the main looper so posted work runs, and
 * reads the underlying BaiduMap's overlays and the returned router. Expected positions are GCJ02
 * points converted to BD09 with convertBD02LatLng, because the Baidu map holds its overlays in
 * that datum.
 */
package ctrip.android.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import ctrip.android.map.baidu.CBaiduMapView;
import ctrip.android.map.model.MapType;
import ctrip.android.network.NetTestSupport;
import ctrip.geo.convert.GeoType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Card and icon markers and a route with a stop on the united map, as a map screen adds them. */
@RunWith(RobolectricTestRunner.class)
public class CtripMapMarkersAndRoutesTest {

    /**
     * The foundation must be set up before the view is built; the map starts centred on 31.2304,
     * 121.4737 (GCJ02) at zoom 14.
     */
    private CtripUnitedMapView openMap() {
        NetTestSupport.initFoundation();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CMapProps props = new CMapProps();
        props.setMapLatLng(new CtripMapLatLng(GeoType.GCJ02, 31.2304, 121.4737));
        props.setInitalZoomLevel(14);
        CtripUnitedMapView mapView = new CtripUnitedMapView(activity, MapType.BAIDU, props);
        activity.setContentView(mapView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Idling runs the map's posted setup, so that overlays can be added and read right after
        // openMap returns.
        shadowOf(Looper.getMainLooper()).idle();
        return mapView;
    }

    @Test
    public void iconMarkerWithItsCardBubbleAreShownAtThePoint() {
        CtripUnitedMapView mapView = openMap();
        BaiduMap map = ((CBaiduMapView) mapView.getMapView()).getBaiduMap();
        CtripMapMarkerModel icon = new CtripMapMarkerModel();
        icon.mType = CtripMapMarkerModel.MarkerType.ICON;
        icon.mIconType = CtripMapMarkerModel.MarkerIconType.DEFAULT;
        icon.mCoordinate = new CtripMapLatLng(GeoType.GCJ02, 31.2304, 121.4737);
        CtripMapMarkerModel card = new CtripMapMarkerModel();
        card.mType = CtripMapMarkerModel.MarkerType.CARD;
        card.mCardType = CtripMapMarkerModel.MarkerCardType.DEFAULT;
        card.mTitle = "Pick-up: Gate 2";
        card.mSubTitle = "Arrive by 10:30";

        // The card model has no coordinate of its own; it is passed as the bubble of the icon.
        CMapMarker added = mapView.addMarkerWithBubble(icon, card);
        assertNotNull(added);
        // as a screen does when the icon is tapped
        added.showBubble();
        // Runs the posted work of showBubble, so the info window exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        // The map's overlays are in BD09, so the expected point is the GCJ02 point converted; a
        // raw comparison would be off by the datum shift.
        LatLng bd = new CtripMapLatLng(GeoType.GCJ02, 31.2304, 121.4737).convertBD02LatLng();
        Marker marker = null;
        // Keeps the last Marker among the overlays; the map only has the one marker added here.
        for (Overlay overlay : map.getOverlays()) {
            if (overlay instanceof Marker) {
                marker = (Marker) overlay;
            }
        }
        assertNotNull("the icon is not on the map", marker);
        assertEquals(bd.latitude, marker.getPosition().latitude, 1e-6);
        // Checks that both sides exceed 1 px, so an empty or placeholder size fails.
        assertTrue("the icon has no image", added.markerWidth > 1 && added.markerHeight > 1);

        // the card is the info window shown at the icon
        InfoWindow bubble = added.getBubble().mInfoWindow;
        assertNotNull("no card shown", bubble);
        assertEquals(bd.longitude, bubble.getPosition().longitude, 1e-6);
        TextView title = bubble.getView().findViewById(R.id.markerTitleTxt);
        assertEquals("Pick-up: Gate 2", title.getText().toString());
        assertEquals("Arrive by 10:30", ((TextView) bubble.getView().findViewById(R.id.markerSubTitleTxt)).getText().toString());
    }

    @Test
    public void drivingRouteGoesThroughItsStopAndHandsBackItsLength() {
        CtripUnitedMapView mapView = openMap();
        CtripMapRouterModel route = new CtripMapRouterModel();
        route.mRouterType = CtripMapRouterModel.RouterType.DRIVING;
        route.mStartLatLng = new CtripMapLatLng(GeoType.GCJ02, 31.2304, 121.4737);
        CtripMapLatLng stop = new CtripMapLatLng(GeoType.GCJ02, 31.2400, 121.4800);
        // A single pass-by point; the route is expected to contain it exactly, within 1e-6 degrees
        // after conversion.
        route.mPassByPoints = Arrays.asList(stop);
        route.mEndLatLng = new CtripMapLatLng(GeoType.GCJ02, 31.2397, 121.4998);
        final AtomicReference<BaseRouter> found = new AtomicReference<>();
        mapView.searchRoute(route, new CMapRouterCallback<BaseRouter>() {
            @Override
            public void onMapRouterCallback(boolean success, BaseRouter router) {
                // Only a successful search is kept, so a failed search leaves the reference null
                // and the assertion below reports "no route".
                if (success) {
                    found.set(router);
                }
            }

            @Override
            public void onMapRouterClickCallback(BaseRouter router) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull("no route", found.get());
        List<LatLng> line = found.get().getLinePoints();
        LatLng a = route.mStartLatLng.convertBD02LatLng();
        LatLng b = stop.convertBD02LatLng();
        LatLng c = route.mEndLatLng.convertBD02LatLng();
        boolean throughStop = false;
        // Scans every line point against the converted stop; one match within 1e-6 degrees in both
        // latitude and longitude is enough.
        for (LatLng p : line) {
            throughStop |= Math.abs(p.latitude - b.latitude) < 1e-6 && Math.abs(p.longitude - b.longitude) < 1e-6;
        }
        assertTrue("the route misses its stop", throughStop);
        // The expected length is the sum of the two straight legs in BD09, start to stop and stop
        // to end. The search writes mDistance into the model, and it must match within 1%: legs of
        // 3000 m allow ±30 m.
        double legs = DistanceUtil.getDistance(a, b) + DistanceUtil.getDistance(b, c);
        assertEquals(legs, route.mDistance, legs * 0.01);
    }
}
