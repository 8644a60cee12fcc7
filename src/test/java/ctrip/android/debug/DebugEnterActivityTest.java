/*
 * Walks the debug screens in an app configured with DriverAppStartTest.StandInApplication. Each
 * test gets a DebugEnterActivity, either directly or from the intent that the float debug button
 * starts, clicks a row by position and builds the activity its intent names: row 1 is the network
 * screen, row 2 mobile config and row 3 the WS log. Values written to CTKVStorage before a screen
 * is built are what that screen shows. waitFor polls a condition while draining the main looper,
 * for work that finishes on other threads, such as the socket to LogServer.
 */
package ctrip.android.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bookingcar.ctrip.driver.base.DriverAppStartTest;
import android.bookingcar.zuchebao.R;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.debug.CtripFloatDebugView;
import ctrip.android.basebusiness.debug.CtripNetworkDebugActivity;
import ctrip.android.basebusiness.debug.CustomerHeaderManager;
import ctrip.android.debug.activity.DebugEnterActivity;
import ctrip.android.debug.activity.DebugMobileConfigActivity;
import ctrip.android.debug.activity.DebugWSLogActivity;
import ctrip.android.reactnative.CRNTestSupport;
import ctrip.android.reactnative.tools.CRNLogClient;
import ctrip.foundation.storage.CTKVStorage;

import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.LogServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = DriverAppStartTest.StandInApplication.class)
public class DebugEnterActivityTest {

    @Test
    public void floatDebugButtonOpensTheListThatOpensEachScreen() {
        // the manifest's UAT build shows the debug button
        CtripBaseActivity page = Robolectric.buildActivity(CtripBaseActivity.class).setup().get();
        // Drains the main looper so the float debug view, added after setup, is in the content
        // view; it is read as the last child.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = page.findViewById(android.R.id.content);
        CtripFloatDebugView debugView = (CtripFloatDebugView) content.getChildAt(content.getChildCount() - 1);
        // A down and an up at the same point, 10 ms apart, make a tap on the button.
        debugView.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        debugView.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 10, 0));

        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(DebugEnterActivity.class.getName(), started.getComponent().getClassName());
        DebugEnterActivity enter = Robolectric.buildActivity(DebugEnterActivity.class, started).setup().get();
        // Four rows; these tests open rows 1, 2 and 3.
        assertEquals(4, enter.getListView().getAdapter().getCount());
        shadowOf(enter.getListView()).performItemClick(2);
        Intent configPage = shadowOf(enter).getNextStartedActivity();
        assertEquals(DebugMobileConfigActivity.class.getName(), configPage.getComponent().getClassName());

        // the mobile config screen lists the stored configs and filters them by category
        CTKVStorage.getInstance().setString("BaseMobileConfigStorageSP", "PayConfig", "{\"enable\":true}");
        CTKVStorage.getInstance().setString("BaseMobileConfigStorageSP", "CTRouterConfig", "{\"enable\":false}");
        DebugMobileConfigActivity config = Robolectric.buildActivity(DebugMobileConfigActivity.class, configPage).setup().get();
        assertEquals(2, config.getListView().getAdapter().getCount());
        ((EditText) config.findViewById(R.id.filter_text_et)).setText("pay");
        assertEquals(1, config.getListView().getAdapter().getCount());
        // Each row is a HashMap whose "info" entry is "Content:" followed by the stored JSON.
        assertEquals("Content:{\"enable\":true}", ((HashMap) config.getListView().getAdapter().getItem(0)).get("info"));
    }

    @Test
    public void networkScreenOpensWithTheSavedSettingAndTurnsTheDebugHeadersOff() {
        // This stored location is the value the network screen shows in its status when it opens.
        CTKVStorage.getInstance().setString(CustomerHeaderManager.NetworkDebugSPNAME, CustomerHeaderManager.LocationSPKey, "bastion");
        DebugEnterActivity enter = Robolectric.buildActivity(DebugEnterActivity.class).setup().get();
        shadowOf(enter.getListView()).performItemClick(1);
        Intent networkPage = shadowOf(enter).getNextStartedActivity();
        assertEquals(CtripNetworkDebugActivity.class.getName(), networkPage.getComponent().getClassName());
        CtripNetworkDebugActivity network = Robolectric.buildActivity(CtripNetworkDebugActivity.class, networkPage).setup().get();
        TextView status = network.findViewById(R.id.header_switch_status);
        assertEquals("已开启，bastion", status.getText().toString());

        ListView solutions = network.findViewById(R.id.solution_info_list);
        // The solution list is filled after setup, so the looper is drained before the adapter is
        // read; its first row is CloseTag.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CustomerHeaderManager.CloseTag, solutions.getAdapter().getItem(0));
        shadowOf(solutions).performItemClick(0);
        // Confirming the CloseTag row updates the status text and writes CloseTag over "bastion"
        // under the same storage key.
        network.findViewById(R.id.ok_bt).performClick();
        assertEquals("关闭", status.getText().toString());
        assertEquals(CustomerHeaderManager.CloseTag,
                CTKVStorage.getInstance().getString(CustomerHeaderManager.NetworkDebugSPNAME, CustomerHeaderManager.LocationSPKey, ""));
    }

    @Test
    public void wsLogScreenPointsTheLogClientAtTheServerItSends() throws Exception {
        CRNTestSupport.init();
        DebugEnterActivity enter = Robolectric.buildActivity(DebugEnterActivity.class).setup().get();
        shadowOf(enter.getListView()).performItemClick(3);
        Intent wsPage = shadowOf(enter).getNextStartedActivity();
        assertEquals(DebugWSLogActivity.class.getName(), wsPage.getComponent().getClassName());
        // try-with-resources closes the server when the block ends, even if a wait inside it
        // fails.
        try (LogServer server = LogServer.start()) {
            DebugWSLogActivity ws = Robolectric.buildActivity(DebugWSLogActivity.class, wsPage).setup().get();
            ((EditText) ws.findViewById(R.id.custom_url_edit)).setText(server.url());
            // The typed URL is applied before logging is switched on, so the client connects to
            // this server.
            ws.findViewById(R.id.custom_url).performClick();
            android.widget.Button logSwitch = ws.findViewById(R.id.log_switch_btn);
            logSwitch.performClick();
            assertEquals("关闭日志开关", logSwitch.getText().toString());
            // Connecting and sending finish off the main thread, so both outcomes are polled with
            // waitFor.
            waitFor(() -> ((android.widget.TextView) ws.findViewById(R.id.connect_status)).getText().toString().endsWith("已连接"));
            ws.findViewById(R.id.print_testlog).performClick();
            waitFor(() -> server.messages().stream().anyMatch(m -> m.contains("test tag") && m.contains("Hello world")));
        }
        // the client is app-wide and keeps its socket to the server gone now: start the next test afresh
        java.lang.reflect.Field client = CRNLogClient.class.getDeclaredField("g_client");
        client.setAccessible(true);
        client.set(null, null);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 tries 50 ms apart, about ten seconds in all, draining the main looper each
        // time so posted UI updates run; the assert after the loop fails if the condition never
        // became true.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
