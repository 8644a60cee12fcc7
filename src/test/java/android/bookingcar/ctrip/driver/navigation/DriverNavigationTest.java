package android.bookingcar.ctrip.driver.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bookingcar.ctrip.driver.base.DriverAppStartTest;
import android.bookingcar.zuchebao.R;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.CallbackImpl;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.WritableMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import ctrip.android.reactnative.CRNBaseActivity;
import ctrip.android.reactnative.CRNTestSupport;
import ctrip.android.reactnative.CRNURL;
import ctrip.android.reactnative.utils.RNUtils;
import ctrip.geo.convert.ConvertResult;
import ctrip.geo.convert.GeoConvert;
import ctrip.geo.convert.GeoType;
import stubs.server.NavigationOperations;
import stubs.server.StandInServer;

/**
 * A CRN order page opens the driver's navigation ("AMapNavi" openNavi, as BaseLibsInit.initCRN
 * registers the plugin): the navigation page with the slide-to-arrive bar, whose slide reports the
 * arrival to the URL the page gave, with the address the geocoder finds for the car's place.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DriverAppStartTest.StandInApplication.class)
public class DriverNavigationTest {
    private StandInServer server;
    private CatalystInstance bridge;
    private ActivityController<CRNBaseActivity> page;
    private CRNBaseActivity activity;

    @Before
    public void setUp() throws Exception {
        // One server instance serves the whole run, and its base URL is built into every reqUrl
        // below.
        server = StandInServer.shared();
        Application app = CRNTestSupport.init();
        // the car is at Hongqiao airport
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The provider is enabled and the fix simulated before the page opens, so the navigation
        // page has the car's position when the slide reports it.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.1999);
        fix.setLongitude(121.3318);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);

        Intent intent = new Intent(app, CRNBaseActivity.class);
        // The CRN URL names the OrderDetail module with CRNType=1, and CRNBaseActivity loads that
        // module from the intent.
        RNUtils.fillIntentWithCRNURL(intent, new CRNURL("/rn_driver/_crn_config?CRNModuleName=OrderDetail&CRNType=1"));
        // setup() drives the activity through create, start and resume, so the React instance
        // exists when the bridge is read below.
        page = Robolectric.buildActivity(CRNBaseActivity.class, intent).setup();
        activity = page.get();
        // The catalyst instance lets the test call native modules the way the page's JavaScript
        // would.
        bridge = activity.getReactInstanceManager().getCatalystInstance();
    }

    @After
    public void tearDown() {
        // The activity is taken down in lifecycle order so each test's page is gone before the
        // next one builds its own.
        page.pause().stop().destroy();
    }

    /**
     * Builds the name, latitude and longitude object that openNavi uses for the start, way and end
     * addresses.
     */
    private static JSONObject place(String name, double lat, double lng) {
        JSONObject p = new JSONObject();
        p.put("name", name);
        p.put("latitude", lat);
        p.put("longitude", lng);
        return p;
    }

    private View openNavi(String plugin, String order) throws Exception {
        JSONObject navi = new JSONObject();
        navi.put("orderEncryptId", order);
        navi.put("pickupType", 1);
        navi.put("userId", 7001);
        navi.put("contactName", "Li Lei");
        navi.put("scheduleTime", "10:30");
        navi.put("reqUrl", server.soaBaseUrl() + "20473/json/changeStatus");
        navi.put("startAddress", place("Car park P4", 31.1440, 121.8080));
        navi.put("wayAddress", place("Terminal 2 exit", 31.1520, 121.8050));
        navi.put("endAddress", place("Store", 31.2304, 121.4737));
        WritableMap params = Arguments.createMap();
        // The whole order goes as one JSON string under the key "params", not as separate map
        // entries.
        params.putString("params", navi.toJSONString());
        // The plugin argument picks which registered plugin name handles openNavi; the tests use
        // "AMapNavi" and "URL".
        bridge.callFunction("CRNNativeCall", "callNativeWithCallback", plugin, "openNavi", params, new CallbackImpl());
        // Runs the work the plugin posted to the main thread, so the navigation overlay is
        // attached before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        // the navigation page shows the bar the opener made over the screen
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The overlay is added last, so it is the last child of the content view.
        View bottom = content.getChildAt(content.getChildCount() - 1);
        assertNotNull("no navigation page", bottom.findViewById(R.id.slideRightView));
        View root = activity.getWindow().getDecorView();
        // Without an explicit measure and layout the views keep zero size; slide takes y from the
        // bar's height, and its x values up to 700 fit inside the 720-pixel width.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        return bottom;
    }

    /** The driver drags the bar to the right and lets go. */
    private static void slide(View slider) {
        // All event times are offsets from t, so the moves are ordered in time and the release
        // comes last at t+800.
        long t = SystemClock.uptimeMillis();
        float y = slider.getHeight() / 2f;
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        // For example, moves land at x = 30, 60, … 690, which is 23 steps, because 720 would pass
        // 700; the release then happens at x = 700.
        for (int x = 30; x <= 700; x += 30) {
            slider.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, 700, y, 0));
    }

    private static void waitForText(TextView view, String text) throws InterruptedException {
        // Polls up to 500 times with 20 ms sleeps, about 10 seconds. Each pass gives background
        // work real time and then runs what it posted to the main looper. The final assert fails
        // with the actual label if it never changed.
        for (int i = 0; i < 500 && !text.contentEquals(view.getText()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(text, view.getText().toString());
    }

    @Test
    public void slidingAtThePickUpPointReportsTheArrivalWithWhereTheCarIs() throws Exception {
        View bottom = openNavi("AMapNavi", "ORD-1001");
        TextView status = bottom.findViewById(R.id.slideRightViewText);
        // The bar starts on its first label and shows the contact name from the order.
        assertEquals("到达接送点", status.getText().toString());
        assertEquals("Li Lei", ((TextView) bottom.findViewById(R.id.tv_user)).getText().toString());

        slide(bottom.findViewById(R.id.slideRightView));
        // the pick-up point is reached: the bar now leads to the car's pick-up
        waitForText(status, "到达取车点");

        // Exactly one arrival must be recorded for this order, so a single slide reports only
        // once.
        List<JSONObject> reported = NavigationOperations.arrivals(server).get("ORD-1001");
        assertEquals(1, reported.size());
        JSONObject arrival = reported.get(0);
        // The report carries processType 2 and the userId sent in the order.
        assertEquals(2, arrival.getIntValue("processType"));
        assertEquals(7001, arrival.getLongValue("userId"));
        // The expected position is the setUp fix converted from WGS84 to GCJ02; currentPosition is
        // "longitude,latitude", with longitude first.
        ConvertResult gcj = GeoConvert.convertByGeoPoint(31.1999, 121.3318, GeoType.WGS84, GeoType.GCJ02);
        String[] position = arrival.getString("currentPosition").split(",");
        assertEquals(gcj.geoPoint.longitude, Double.parseDouble(position[0]), 1e-9);
        assertEquals(gcj.geoPoint.latitude, Double.parseDouble(position[1]), 1e-9);
        // the address the geocoder finds for the point goes with it
        assertEquals("上海市长宁区虹桥路2550号虹桥国际机场", arrival.getString("currentAddress"));
    }

    @Test
    public void aRefusedReportPutsTheBarBackAndShowsWhy() throws Exception {
        // far from any place the geocoder knows
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // This fix replaces the setUp one before the page opens, so the report uses this position.
        fix.setLatitude(29.0);
        fix.setLongitude(119.0);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // The first page is opened through the plugin name "URL", and its slide succeeds and moves
        // the bar to the second label.
        View first = openNavi("URL", "ORD-1002");
        slide(first.findViewById(R.id.slideRightView));
        waitForText((TextView) first.findViewById(R.id.slideRightViewText), "到达取车点");

        // the same arrival from a second navigation page is refused
        View again = openNavi("URL", "ORD-1002");
        TextView status = again.findViewById(R.id.slideRightViewText);
        slide(again.findViewById(R.id.slideRightView));
        // Waits up to about 10 seconds for a toast, idling the main looper after each sleep.
        for (int i = 0; i < 500 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The toast shows the refusal message the server returned for the second report of this
        // order.
        assertEquals("already reported", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_message)).getText().toString());
        // After the refusal the second page's bar is back on its first label.
        assertEquals("到达接送点", status.getText().toString());
        // The server still holds one arrival, so the refused report was not stored.
        assertEquals(1, NavigationOperations.arrivals(server).get("ORD-1002").size());
        // no address was found, and the arrival went without one
        assertNull(NavigationOperations.arrivals(server).get("ORD-1002").get(0).getString("currentAddress"));
    }
}
