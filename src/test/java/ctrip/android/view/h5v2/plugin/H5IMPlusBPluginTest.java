/*
 * Exercises the "IMPlusB_a" bridge inside a real page container. openPage starts MainActivity,
 * opens a web URL through CtripH5Manager, builds the H5PreRender container from the recorded
 * Intent, and returns a shadow of its WebView, from which the bridge object is taken. Every bridge
 * call answers by evaluating a __bridge_callback("<Base64 JSON>") script; lastBridgeCallback
 * decodes only the latest such script, so each answer must be read before the next call. The first
 * test runs a whole session against a ChatServer registered on the shared server, and the second
 * checks that chats with missing fields are refused and start nothing.
 */
package ctrip.android.view.h5v2.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.util.Base64;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ctrip.implus.kit.R;

import com.ctrip.implus.kit.view.fragment.ConversationFragment;
import com.ctrip.implus.lib.IMPlusClient;
import com.ctrip.implus.vendor.view.activity.VendorChatActivity;
import com.ctrip.implus.vendor.view.activity.VendorConActivity;
import com.ctrip.implus.vendor.view.fragment.VendorGroupChatFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;

import android.bookingcar.ctrip.driver.base.DriverAppStartTest;
import android.bookingcar.ctrip.driver.base.MainActivity;
import android.bookingcar.ctrip.driver.foundation.hybrid.CtripH5Manager;
import ctrip.android.imlib.nodb.sdk.IMService;
import ctrip.android.view.h5v2.view.H5PreRender;
import stubs.server.ChatServer;
import stubs.server.StandInServer;

/**
 * The chat bridge "IMPlusB_a" as a driver's web page calls it, in the started app (the bridge is
 * one of the plugins HybridInitV2 registers): the page's calls reach IMPlusVendor
 * and are answered through the page's callback; the chat screens it opens start with the Intent
 * the vendor builds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DriverAppStartTest.StandInApplication.class)
public class H5IMPlusBPluginTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the chat client is process-wide: a page of an earlier test left it set up
        if (IMPlusClient.getInstance().isInitialized()) {
            // Releasing here means the isInitialized check after initSDK reflects this test's own
            // call.
            IMPlusClient.getInstance().release();
        }
        // the host's part: binding the chat service the chat SDK asks for
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, IMService.class),
                Robolectric.buildService(IMService.class).create().get().onBind(new Intent()));
    }

    /** A driver's web page, opened as the app opens one: its plugins are those HybridInitV2 hands the container. */
    private ShadowWebView openPage() {
        // A launcher Intent limited to the app's package, so MainActivity starts as it would from
        // the home screen.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        MainActivity home = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // openUrlNoAnimation must accept the URL; the activity it starts is only recorded, and the
        // next line takes it.
        assertTrue(CtripH5Manager.openUrlNoAnimation(home, "https://127.0.0.1/webapp/driver/im.html", "IM"));
        Intent page = shadowOf(app).getNextStartedActivity();
        H5PreRender container = Robolectric.buildActivity(H5PreRender.class, page).setup().get();
        // Idling lets the page load and the container's plugins register before the WebView is
        // read.
        ShadowLooper.idleMainLooper();
        return shadowOf(container.h5Fragment.mWebView);
    }

    /** The __bridge_callback call the plugin sent back into the page, decoded. */
    private static JSONObject lastBridgeCallback(ShadowWebView webView) throws Exception {
        // Idles first so that an answer posted to the main thread is evaluated. It then takes the
        // text between `__bridge_callback("` and the next quote, and decodes it as Base64 with
        // NO_WRAP and then as UTF-8 JSON. Only the last evaluated script is seen, so an older
        // answer is lost once another one arrives.
        ShadowLooper.idleMainLooper();
        String js = webView.getLastEvaluatedJavascript();
        assertNotNull(js);
        int start = js.indexOf("__bridge_callback(\"") + "__bridge_callback(\"".length();
        String encoded = js.substring(start, js.indexOf('"', start));
        return new JSONObject(new String(Base64.decode(encoded, Base64.NO_WRAP), StandardCharsets.UTF_8));
    }

    private static JSONObject call(ShadowWebView webView, String tag, String args) throws Exception {
        // The tag check ensures the answer read belongs to the call just made, not to an earlier
        // one.
        JSONObject callback = lastBridgeCallback(webView);
        assertEquals(tag, callback.getString("tagname"));
        return callback.getJSONObject("param");
    }

    @Test
    public void thePageInitsTheChatCountsUnreadOpensTheListAndAChatAndDisconnects() throws Exception {
        // The account and token must match the uid and auth that connect sends below.
        ChatServer chatServer = ChatServer.register(StandInServer.shared());
        chatServer.registerAccount("driver01", "token-driver01");
        ShadowWebView page = openPage();
        H5IMPlusBPlugin bridge = (H5IMPlusBPlugin) page.getJavascriptInterface("IMPlusB_a");

        bridge.initSDK("{\"callback_tagname\":\"init\",\"appId\":\"5114\",\"clientId\":\"c1\",\"appVersion\":\"1.0\","
                + "\"environment\":\"FAT\",\"channel\":\"driver\",\"ubtModeType\":\"NOUSEUBT\",\"ticketName\":\"t\"}");
        // initSDK answers at once with code 0 and leaves the process-wide client initialized.
        assertEquals(0, call(page, "init", null).getInt("code"));
        assertTrue(IMPlusClient.getInstance().isInitialized());

        bridge.countWithUnReadMessage("{\"callback_tagname\":\"count\"}");
        // A fresh account has no unread messages, so the count is 0.
        assertEquals(0, call(page, "count", null).getLong("value"));

        bridge.connect("{\"callback_tagname\":\"conn\",\"uid\":\"driver01\",\"auth\":\"token-driver01\",\"accountType\":\"B\"}");
        // connect answers later, so it is polled with waitForCallback rather than read once.
        assertEquals(0, waitForCallback(page, "conn").getInt("code"));

        bridge.gotoGroupListPage("{\"callback_tagname\":\"list\",\"hasBackButton\":false}");
        assertEquals(0, call(page, "list", null).getInt("code"));
        // The list page is recorded, not started, so the test builds VendorConActivity from its
        // Intent to check its fragment.
        Intent list = shadowOf(app).getNextStartedActivity();
        assertEquals(VendorConActivity.class.getName(), list.getComponent().getClassName());
        VendorConActivity conActivity = Robolectric.buildActivity(VendorConActivity.class, list).setup().get();
        ShadowLooper.idleMainLooper();
        assertNotNull(findFragment(conActivity, ConversationFragment.class));

        bridge.startB2O("{\"callback_tagname\":\"b2o\",\"vendorRefId\":\"V100\",\"serviceType\":\"1106\","
                + "\"threadId\":\"T1\",\"orderNo\":\"O9\",\"groupTitle\":\"Order O9\",\"pageCode\":\"p1\",\"extParams\":{\"car\":\"A1\"}}");
        assertEquals(0, call(page, "b2o", null).getInt("code"));
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(VendorChatActivity.class.getName(), chat.getComponent().getClassName());
        // PARAM_TYPE 4 marks this chat, and ARGS carries vendorRefId, serviceType, threadId,
        // orderNo, groupTitle, pageCode and the extParams JSON, in that order.
        assertEquals(4, chat.getIntExtra("PARAM_TYPE", 0));
        assertEquals("[V100, 1106, T1, O9, Order O9, p1, {\"car\":\"A1\"}]",
                java.util.Arrays.toString(chat.getStringArrayExtra("ARGS")));
        // the chat screen: the group the server opened for the order, where a text the driver sends reaches the chat listener
        VendorGroupChatFragment group = findFragment(Robolectric.buildActivity(VendorChatActivity.class, chat).setup().get(),
                VendorGroupChatFragment.class);
        assertNotNull("no chat screen", group);
        RecyclerView messages = group.getView().findViewById(R.id.rv_chat_messages);
        // The adapter appears once the group has loaded, which can happen off the main thread,
        // hence the wait.
        DriverAppStartTest.waitFor("the chat did not load", () -> messages.getAdapter() != null);
        // Counting the history first lets the check skip messages that were there before the send.
        int before = chatServer.history().size();
        ((EditText) group.getView().findViewById(R.id.chat_input)).setText("at the pick-up point");
        group.getView().findViewById(R.id.ifv_send_message).performClick();
        DriverAppStartTest.waitFor("the text did not reach the chat listener", () -> chatServer.history().stream().skip(before)
                .anyMatch(message -> "at the pick-up point".equals(message.getString("messageBody"))));

        // Both calls must answer code 0, disconnecting and then tearing down the client.
        bridge.disConnect("{\"callback_tagname\":\"off\"}");
        assertEquals(0, call(page, "off", null).getInt("code"));
        bridge.destroy("{\"callback_tagname\":\"bye\"}");
        assertEquals(0, call(page, "bye", null).getInt("code"));
    }

    @Test
    public void aChatWithoutVendorOrServiceIsRefusedToThePage() throws Exception {
        ShadowWebView page = openPage();
        H5IMPlusBPlugin bridge = (H5IMPlusBPlugin) page.getJavascriptInterface("IMPlusB_a");
        // Only the fields this test needs are given; its answer is read next so that it cannot be
        // mistaken for b2o's.
        bridge.initSDK("{\"callback_tagname\":\"init\",\"appId\":\"5114\",\"environment\":\"FAT\"}");
        call(page, "init", null);

        // Without vendorRefId the page gets code -1 and the reason "illegal parameter".
        bridge.startB2O("{\"callback_tagname\":\"b2o\",\"serviceType\":\"1106\"}");
        JSONObject b2o = call(page, "b2o", null);
        assertEquals(-1, b2o.getInt("code"));
        assertEquals("illegal parameter", b2o.getString("reason"));
        // Here a vendorRefId is present but no serviceType, which is also refused with -1.
        bridge.startB2C("{\"callback_tagname\":\"b2c\",\"vendorRefId\":\"V100\"}");
        assertEquals(-1, call(page, "b2c", null).getInt("code"));
        // No refused call may start an activity, so nothing is recorded.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    private static JSONObject waitForCallback(ShadowWebView webView, String tag) throws Exception {
        // Polls up to 300 times with a 20 ms sleep, about 6 seconds, idling the main looper each
        // time. An answer with another tag is ignored and polling goes on; if none matches, an
        // AssertionError naming the tag is thrown.
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper();
            String js = webView.getLastEvaluatedJavascript();
            if (js != null) {
                JSONObject callback = lastBridgeCallback(webView);
                if (tag.equals(callback.getString("tagname"))) {
                    return callback.getJSONObject("param");
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no callback " + tag);
    }

    /**
     * Searches the activity's top-level fragments and their direct children only, and returns the
     * first instance of type found, or null if there is none.
     */
    private static <T> T findFragment(androidx.fragment.app.FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
            for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
                if (type.isInstance(child)) {
                    return type.cast(child);
                }
            }
        }
        return null;
    }
}
