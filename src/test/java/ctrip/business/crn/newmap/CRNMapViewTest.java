/*
 * Exercises map view V3 on a CRN page through the same calls JS makes: a biz-type plugin,
 * MapModule methods addressed by view tag, and the popup panel view. The first test registers the
 * biz type before creating the view. It then adds an annotation, converts a point to screen
 * coordinates, draws a route with one stop and searches a district, checking each answer on the
 * PromiseImpl that JS would receive. Answers can come from other threads, so await spins the main
 * looper until the promise settles. The second test creates the popup view and finds its sliding
 * panel by walking the view tree.
 */
package ctrip.business.crn.newmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bookingcar.ctrip.driver.base.DriverAppStartTest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.CallbackImpl;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.UIManagerModule;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


import ctrip.android.map.CtripMapLatLng;
import ctrip.android.map.baidu.CBaiduMapView;
import ctrip.android.reactnative.CRNBaseActivity;
import ctrip.android.reactnative.CRNTestSupport;
import ctrip.android.reactnative.CRNURL;
import ctrip.android.reactnative.utils.RNUtils;
import ctrip.geo.convert.GeoType;

/**
 * A CRN page with the map: the map plugins, MapModule and the map view managers that the app's
 * start (BaseLibsInit.initCRN) lists, called as JS calls them through the React-Native stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DriverAppStartTest.StandInApplication.class)
public class CRNMapViewTest {

    /**
     * Builds the outer map {coordinate: {latitude, longitude, coordinatetype: gcj02}} that
     * MapModule calls and annotations take; callers add more keys to the outer map.
     */
    private static WritableMap coordinate(double lat, double lng) {
        WritableMap c = Arguments.createMap();
        c.putDouble("latitude", lat);
        c.putDouble("longitude", lng);
        c.putString("coordinatetype", "gcj02");
        WritableMap a = Arguments.createMap();
        a.putMap("coordinate", c);
        return a;
    }

    /** Runs the main looper until JS gets its answer (markers are made off the main thread). */
    private static void await(PromiseImpl promise) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about 5 s; a promise still unsettled after that is left for
        // the caller's assertions to catch.
        for (int i = 0; i < 500 && !promise.settled; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more idle after settling runs any work posted alongside the answer.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mapPageAddsAnnotationsConvertsPointsAndDrawsRoutes() throws Exception {
        Application app = CRNTestSupport.init();
        Intent intent = new Intent(app, CRNBaseActivity.class);
        RNUtils.fillIntentWithCRNURL(intent, new CRNURL("/rn_driver/_crn_config?CRNModuleName=OrderMap&CRNType=1"));
        CRNBaseActivity activity = Robolectric.buildActivity(CRNBaseActivity.class, intent).setup().get();
        CatalystInstance bridge = activity.getReactInstanceManager().getCatalystInstance();

        // the page names its biz type before it shows a map
        WritableMap biz = Arguments.createMap();
        biz.putString("biztype", "zuchebao_map");
        // The callback's answer is not checked here; the biz type is verified on the Baidu view
        // below.
        bridge.callFunction("CRNNativeCall", "callNativeWithCallback", "MapViewV3Biztype", "registerBiztype", biz, new CallbackImpl());

        WritableMap props = Arguments.createMap();
        props.putDouble("maxZoomLevel", 19);
        // Tag 201 is how the MapModule calls below address this view.
        View view = bridge.getNativeModule(UIManagerModule.class).createView(201, "CRNMapViewV3", props);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view, new ViewGroup.LayoutParams(-1, -1));
        shadowOf(Looper.getMainLooper()).idle();
        CRNMapView mapView = (CRNMapView) view;
        // The cast fails the test if the view inside is not the Baidu one.
        CBaiduMapView baidu = (CBaiduMapView) mapView.getMapView().getMapView();
        assertEquals("zuchebao_map", baidu.getBizType());

        // annotations: added to the map at their points and recorded under their ids
        WritableMap pickup = coordinate(31.2304, 121.4737);
        pickup.putString("identify", "pickup");
        pickup.putString("type", "card");
        pickup.putString("title", "Pick-up: Gate 2");
        WritableArray list = Arguments.createArray();
        list.pushMap(pickup);
        WritableMap options = Arguments.createMap();
        options.putArray("annotationList", list);
        PromiseImpl added = new PromiseImpl();
        bridge.callFunction("MapModule", "addMapAnnotationsForProxyViewWithCallback", 201, options, added);
        await(added);
        assertTrue(added.resolved);
        // result true in the resolved map is the success flag.
        assertEquals(true, ((ReadableMap) added.value).getBoolean("result"));
        assertTrue(mapView.getAnnotationRecords().containsKey("pickup"));
        // The expected marker position is the GCJ02 point converted to BD09. The last Marker
        // overlay is taken, which is enough because this is the only annotation added so far.
        LatLng bd = new CtripMapLatLng(GeoType.GCJ02, 31.2304, 121.4737).convertBD02LatLng();
        BaiduMap map = baidu.getBaiduMap();
        Marker marker = null;
        for (Overlay overlay : map.getOverlays()) {
            if (overlay instanceof Marker) {
                marker = (Marker) overlay;
            }
        }
        assertNotNull("no marker on the map", marker);
        assertEquals(bd.latitude, marker.getPosition().latitude, 1e-6);

        // coordinate conversion: the point (GCJ02) where the map shows it (BD09)
        android.graphics.Point expected = map.getProjection().toScreenLocation(bd);
        PromiseImpl point = new PromiseImpl();
        bridge.callFunction("MapModule", "convertCoordinateForProxyView", 201, coordinate(31.2304, 121.4737), point);
        await(point);
        assertTrue(point.resolved);
        assertEquals(expected.x, ((ReadableMap) point.value).getDouble("x"), 1);
        assertEquals(expected.y, ((ReadableMap) point.value).getDouble("y"), 1);

        // a route with a stop: its points, each with the route's length
        WritableMap route = Arguments.createMap();
        route.putMap("startCoordinate", coordinate(31.2304, 121.4737));
        route.putMap("destinationCoordinate", coordinate(31.2397, 121.4998));
        WritableArray stops = Arguments.createArray();
        stops.pushMap(coordinate(31.2400, 121.4800));
        route.putArray("waypoints", stops);
        PromiseImpl drawn = new PromiseImpl();
        bridge.callFunction("MapModule", "drawRouteWithWayPointsForProxyView", 201, route, drawn);
        await(drawn);
        assertTrue(drawn.resolved);
        ReadableArray points = (ReadableArray) drawn.value;
        // At least start, stop and destination.
        assertTrue(points.size() >= 3);
        // The first point's distance is taken as the route length. Read as metres, the straight
        // legs from start to stop to destination come to roughly 3100, so the 2500 to 5000 bound
        // leaves room for a road route.
        double distance = points.getMap(0).getDouble("distance");
        assertTrue("route length " + distance, distance > 2500 && distance < 5000);

        // a district the map service does not find: JS is told so
        WritableMap district = Arguments.createMap();
        district.putString("city", "上海市");
        district.putString("district", "黄浦区");
        PromiseImpl searched = new PromiseImpl();
        // The search resolves with success false rather than rejecting, so the promise is checked
        // as resolved first.
        bridge.callFunction("MapModule", "districtSearchCity", 201, district, searched);
        await(searched);
        assertTrue(searched.resolved);
        assertEquals(false, ((ReadableMap) searched.value).getBoolean("success"));
    }

    /**
     * Depth-first search, checking the view itself before its children in child order; returns the
     * first SlidingUpPanelLayout found, or null if there is none.
     */
    private static SlidingUpPanelLayout panelOf(View view) {
        if (view instanceof SlidingUpPanelLayout) {
            return (SlidingUpPanelLayout) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SlidingUpPanelLayout found = panelOf(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The map page's card panel opens where the page asks, as high as it asks. */
    @Test
    public void popupPanelOpensWhereThePageAsks() throws Exception {
        Application app = CRNTestSupport.init();
        Intent intent = new Intent(app, CRNBaseActivity.class);
        RNUtils.fillIntentWithCRNURL(intent, new CRNURL("/rn_driver/_crn_config?CRNModuleName=OrderMap&CRNType=1"));
        CRNBaseActivity activity = Robolectric.buildActivity(CRNBaseActivity.class, intent).setup().get();
        UIManagerModule ui = activity.getReactInstanceManager().getCatalystInstance().getNativeModule(UIManagerModule.class);

        WritableMap props = Arguments.createMap();
        // initialPostion 0 is expected to open the panel EXPANDED, and bottomHeight 80 to give a
        // panel height of at least 80.
        props.putInt("initialPostion", 0);
        props.putInt("bottomHeight", 80);
        View popup = ui.createView(301, "CRNMapPopupView", props);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(popup, new ViewGroup.LayoutParams(-1, -1));
        // Idling lets posted layout and setup work run before the panel's state is read.
        shadowOf(Looper.getMainLooper()).idle();
        SlidingUpPanelLayout panel = panelOf(popup);
        assertNotNull("no card panel", panel);
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, panel.getPanelState());
        assertTrue(panel.getPanelHeight() >= 80);
    }
}
