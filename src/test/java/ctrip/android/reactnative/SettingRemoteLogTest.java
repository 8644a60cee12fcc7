package ctrip.android.reactnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ctrip.android.reactnative.tools.CRNLogClient;
import ctrip.foundation.util.LogUtil;
import stubs.server.LogServer;

/**
 * The remote log in a debug build: the user enters the log server's address on the settings
 * screen and switches the log on; CRNLogClient connects there and sends each log entry.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingRemoteLogTest {

    @Test
    public void settingsPointClientAtServerThatReceivesLog() throws Exception {
        CRNTestSupport.init();
        LogUtil.setxlgEnable(true);
        // the client is app-wide and may hold a socket from an earlier test: start afresh
        java.lang.reflect.Field client = CRNLogClient.class.getDeclaredField("g_client");
        client.setAccessible(true);
        client.set(null, null);
        try (LogServer server = LogServer.start()) {
            FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            SettingRemoteLogFragment fragment = new SettingRemoteLogFragment();
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, SettingRemoteLogFragment.TAG_COMMON).commitNow();

            fragment.editText.setText(server.url());
            fragment.customUrlBtn.performClick();
            fragment.logSwitchBtn.performClick();
            waitFor(CRNLogClient::isLogServerAvaiable);
            // the status line follows the client's broadcast, handled on the main looper
            waitFor(() -> fragment.connectStatus.getText().toString().endsWith("已连接"));

            CRNLogClient.wsUBTLog("driver_order", "accepted 42");
            waitFor(() -> server.messages().stream().anyMatch(m -> m.contains("driver_order")));
            JSONObject entry = server.messages().stream().map(JSON::parseObject)
                    .filter(m -> "driver_order".equals(m.getString("level"))).findFirst().get();
            assertEquals("accepted 42", entry.getString("msg"));
        }
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
