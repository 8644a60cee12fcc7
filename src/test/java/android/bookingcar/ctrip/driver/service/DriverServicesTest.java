package android.bookingcar.ctrip.driver.service;

import static android.bookingcar.ctrip.driver.base.DriverAppStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bookingcar.ctrip.driver.util.CarDriverConstant;
import android.bookingcar.ctrip.driver.base.DriverAppStartTest;
import android.bookingcar.ctrip.driver.base.MainActivity;
import android.bookingcar.ctrip.driver.h5.utils.CarH5DriverRecordUtil;
import android.bookingcar.ctrip.driver.h5.utils.CarH5UserInfoUtil;
import android.bookingcar.ctrip.driver.util.StorageUtil;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.util.List;

import stubs.server.DriverOperations;
import stubs.server.StandInServer;

/**
 * The driver's services as the home page starts them through its bridges (ServiceUtil): the order
 * push (SignalR hub login, pushed orders broadcast to the app and handed to the home page, stopped at
 * logout) and the driving record upload, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DriverAppStartTest.StandInApplication.class)
public class DriverServicesTest {
    private StandInServer server;
    private Application app;
    private WebView web;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.shared();
        app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        MainActivity home = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        web = (WebView) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
        // The last known location, rather than a live fix, is what the record service's points are
        // checked against below.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /**
     * Takes the next service the app asked to start and fails the test if there is none.
     */
    private static Intent started(Application app) {
        Intent intent = shadowOf(app).getNextStartedService();
        assertNotNull("no service was started", intent);
        return intent;
    }

    @Test
    public void driverLogsInToTheOrderHubAndAPushedOrderIsBroadcastToTheApp() throws Exception {
        CarH5UserInfoUtil user = (CarH5UserInfoUtil) shadowOf(web).getJavascriptInterface("H5User");
        // Logging in is what makes the app start PushService.
        user.setUserInfo("driver-7||secret,driver-7");
        Intent start = started(app);
        assertEquals(PushService.class.getName(), start.getComponent().getClassName());
        // The service is built from the intent the app sent, then created and started with flags 0
        // and start id 1.
        ServiceController<PushService> service = Robolectric.buildService(PushService.class, start).create().startCommand(0, 1);

        // The server lists the driver once the service's hub login has arrived.
        waitFor("the driver did not log in", () -> DriverOperations.drivers(server).containsKey("driver-7"));

        JSONObject order = new JSONObject();
        order.put("orderId", 52001);
        order.put("pickUp", "Hongqiao T2");
        // pushOrder returning true means the server delivered the order to the connected driver.
        assertTrue(DriverOperations.pushOrder(server, "driver-7", order));
        waitFor("the pushed order was not broadcast", () -> shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "ORDER_PUSH".equals(i.getAction())));
        Intent broadcast = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "ORDER_PUSH".equals(i.getAction())).findFirst().get();
        // The broadcast is restricted to the app's own package and carries the order as JSON in
        // "server_push_order".
        assertEquals(app.getPackageName(), broadcast.getPackage());
        com.alibaba.fastjson.JSONObject got = com.alibaba.fastjson.JSON.parseObject(broadcast.getStringExtra("server_push_order"));
        assertEquals(52001, got.getIntValue("orderId"));
        assertEquals("Hongqiao T2", got.getString("pickUp"));
        // the home, which is up, hands the order to the page
        waitFor("the page did not get the order", () -> String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith("javascript:"));
        org.json.JSONObject callback = DriverAppStartTest.lastPageCallback(web);
        assertEquals(MainActivity.ORDER_PUSH_CALLBACK, callback.getString("tagname"));
        assertEquals(52001, JSON.parseObject(callback.getString("param")).getIntValue("orderId"));

        user.clearUserInfo();
        // Logging out asks the system to stop PushService. Robolectric does not tear it down, so
        // destroy() is called by hand, and only then does the server drop the driver.
        Intent stop = shadowOf(app).getNextStoppedService();
        assertEquals(PushService.class.getName(), stop.getComponent().getClassName());
        service.destroy();
        waitFor("the hub connection stayed open", () -> !DriverOperations.drivers(server).containsKey("driver-7"));
    }

    @Test
    public void drivingRecordsAreUploadedAndFailedOnesAreSentWithTheNextPoint() throws Exception {
        // the first upload fails (no such host path), so its point is kept on disk
        String started = CarDriverConstant.BASE_URL;
        CarDriverConstant.BASE_URL = "http://127.0.0.1:1";
        ((CarH5DriverRecordUtil) shadowOf(web).getJavascriptInterface("H5DriverRecord")).journeyBegan(61001L, "上海", "d-7");
        Intent start = started(app);
        ServiceController<DriverRecordService> first = Robolectric.buildService(DriverRecordService.class, start).create().startCommand(0, 1);
        // The failed point is stored in the "driver_record" file, found by its order id 61001.
        waitFor("the failed point was not kept", () -> StorageUtil.getInstance().readFile(app, "driver_record").contains("61001"));
        first.destroy();

        CarDriverConstant.BASE_URL = started;
        // The same start intent is reused with start id 2, so the new service instance finds the
        // stored point.
        ServiceController<DriverRecordService> second = Robolectric.buildService(DriverRecordService.class, start).create().startCommand(0, 2);
        waitFor("the points were not uploaded", () -> DriverOperations.drivingRecords(server).containsKey("61001"));
        List<JSONObject> points = DriverOperations.drivingRecords(server).get("61001");
        // Two points arrive together: the one kept from the failed upload and the new one.
        assertEquals(2, points.size());
        // CelTime must look like "yyyy-MM-dd HH:mm:ss".
        assertTrue(points.get(1).getString("CelTime").matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
        // The new point's latitude must be within 0.02 of 31.23, which the setUp location of
        // 31.2304 meets.
        assertTrue(Math.abs(points.get(1).getDoubleValue("CurrentLatitude") - 31.23) < 0.02);
        // After a successful upload the order's points are removed from the file.
        waitFor("the uploaded order was not cleared", () -> !StorageUtil.getInstance().readFile(app, "driver_record").contains("61001"));
        second.destroy();
    }
}
