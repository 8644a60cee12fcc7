/*
 * Tests the united map view on the Baidu engine end to end: it must load, place a marker, search
 * and draw a driving route, and convert a coordinate to a screen point. setUp builds the view with
 * a centre and zoom range, waits for the load callback, and keeps the underlying BaiduMap. The
 * test then compares each result with what BaiduMap itself holds for the BD09 form of the same
 * GCJ02 point.
 */
package ctrip.android.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;

import ctrip.android.map.baidu.CBaiduMapView;
import ctrip.android.map.model.MapType;
import ctrip.android.map.model.Point;
import ctrip.android.network.NetTestSupport;
import ctrip.geo.convert.GeoType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class CtripUnitedMapViewTest {
    /**
     * The view under test and the engine map behind it, which is read to check what the view put
     * on it.
     */
    private CtripUnitedMapView mapView;
    private BaiduMap baiduMap;

    /**
     * The load listener is registered before the view is attached, so the load is not missed;
     * idling the main looper lets it fire before the assertion.
     */
    @Before
    public void setUp() {
        NetTestSupport.initFoundation();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CMapProps props = new CMapProps();
        props.setMapLatLng(new CtripMapLatLng(GeoType.GCJ02, 31.2304, 121.4737));
        props.setInitalZoomLevel(14);
        props.setMaxZoomLevel(20);
        props.setMinZoomLevel(3);
        mapView = new CtripUnitedMapView(activity, MapType.BAIDU, props);
        final AtomicBoolean loaded = new AtomicBoolean();
        mapView.setMapLoadedCallbackListener(new OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                loaded.set(true);
            }

            @Override
            public void onMapLoadFailed() {
            }
        });
        activity.setContentView(mapView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the map never loaded", loaded.get());
        baiduMap = ((CBaiduMapView) mapView.getMapView()).getBaiduMap();
    }

    @Test
    public void markersRoutesAndCoordinateConversionsGoThroughTheMap() {
        // a marker: put on the map at its point, converted to Baidu's datum
        CtripMapMarkerModel model = new CtripMapMarkerModel();
        model.mType = CtripMapMarkerModel.MarkerType.ICON;
        model.mIconType = CtripMapMarkerModel.MarkerIconType.DEFAULT;
        CtripMapLatLng point = new CtripMapLatLng(GeoType.GCJ02, 31.2304, 121.4737);
        model.mCoordinate = point;
        // The second argument is null; only the model is given.
        CMapMarker marker = mapView.addMarker(model, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(marker);
        LatLng bd = point.convertBD02LatLng();
        Marker onMap = null;
        for (Overlay overlay : baiduMap.getOverlays()) {
            if (overlay instanceof Marker) {
                onMap = (Marker) overlay;
            }
        }
        assertNotNull("no marker on the map", onMap);
        assertEquals(bd.latitude, onMap.getPosition().latitude, 1e-6);
        assertEquals(bd.longitude, onMap.getPosition().longitude, 1e-6);
        // The marker is also tracked by the view itself, not only drawn on the engine map.
        assertTrue(mapView.getAllAnnotations().contains(marker));

        // a driving route: searched, drawn as a line from start to end, handed back
        CtripMapRouterModel route = new CtripMapRouterModel();
        route.mRouterType = CtripMapRouterModel.RouterType.DRIVING;
        route.mStartLatLng = point;
        route.mEndLatLng = new CtripMapLatLng(GeoType.GCJ02, 31.2397, 121.4998);
        // A Boolean reference, so null means the callback never ran, which differs from a search
        // that reported false.
        final AtomicReference<Boolean> found = new AtomicReference<>();
        final AtomicReference<BaseRouter> router = new AtomicReference<>();
        mapView.searchRoute(route, new CMapRouterCallback<BaseRouter>() {
            @Override
            public void onMapRouterCallback(boolean success, BaseRouter r) {
                found.set(success);
                router.set(r);
            }

            @Override
            public void onMapRouterClickCallback(BaseRouter r) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Boolean.TRUE, found.get());
        List<LatLng> line = router.get().getLinePoints();
        // The line starts at the start point and ends at the end point, both in BD09; only the
        // end's longitude is compared.
        assertEquals(bd.latitude, line.get(0).latitude, 1e-6);
        LatLng end = route.mEndLatLng.convertBD02LatLng();
        assertEquals(end.longitude, line.get(line.size() - 1).longitude, 1e-6);
        boolean drawn = false;
        for (Overlay overlay : baiduMap.getOverlays()) {
            // Any Polyline among the overlays counts as the drawn route.
            drawn |= overlay instanceof Polyline;
        }
        assertTrue("the route was not drawn", drawn);

        // a coordinate to a screen point: asked of the map in Baidu's datum
        final AtomicReference<Point> screen = new AtomicReference<>();
        // The listener's result is read right after the call with no looper run, so the listener
        // must have been called before convertLatLngToPoint returned.
        mapView.convertLatLngToPoint(route.mEndLatLng, new OnMapCoordinateConvertedToPointListener() {
            @Override
            public void onResult(Point p) {
                screen.set(p);
            }
        });
        // The expected screen point comes from the engine's projection of the BD09 end point, the
        // same conversion the view is checked against.
        android.graphics.Point expected = baiduMap.getProjection().toScreenLocation(end);
        assertEquals(expected.x, screen.get().x, 1e-6);
        assertEquals(expected.y, screen.get().y, 1e-6);
    }
}
