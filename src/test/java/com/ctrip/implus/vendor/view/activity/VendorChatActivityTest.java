/*
 * Opens VendorChatActivity the way IMPlusVendor's start methods do and checks what its fragments
 * show, with ChatServer registered on the shared StandInServer as the server side. Each test logs
 * in, calls a start method, takes the Intent that start recorded on the application shadow, and
 * builds the activity from it through open, which keeps the controller so tearDown can destroy it.
 * Network answers arrive off the main thread, so the tests poll: VendorConActivityTest.waitFor, or
 * short sleep loops, idle the main looper until the view reaches the expected state. setUp
 * releases a client left initialized by an earlier test and binds IMService for the SDK.
 */
package com.ctrip.implus.vendor.view.activity;

import static com.ctrip.implus.kit.view.activity.GroupConSettingActivityTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bookingcar.ctrip.driver.base.DriverAppStartTest;
import android.widget.TextView;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.view.fragment.SingleChatFragment;
import com.ctrip.implus.vendor.view.fragment.VendorGroupChatFragment;
import com.ctrip.implus.lib.IMPlusClient;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.logtrace.UBTModeType;
import com.ctrip.implus.lib.model.ConfigInfo;
import com.ctrip.implus.lib.model.LoginInfo;
import com.ctrip.implus.lib.sdkenum.AccountType;
import com.ctrip.implus.lib.sdkenum.IMPlusEnv;
import com.ctrip.implus.vendor.IMPlusVendor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import ctrip.android.imlib.nodb.sdk.IMService;
import ctrip.foundation.FoundationContextHolder;
import stubs.server.ChatServer;
import stubs.server.StandInServer;

/**
 * The chat screen as the vendor opens it for a partner: the single chat fragment with its history
 * (older pages as the driver pulls to the top), the driver typing and sending two texts that show
 * in the message list, and the single chat's settings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DriverAppStartTest.StandInApplication.class)
public class VendorChatActivityTest {

    private Application app;
    /** The chat screens the test opened. */
    private final List<ActivityController<VendorChatActivity>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        FoundationContextHolder.setApplication(app);
        FoundationContextHolder.setContext(app);
        // Resets the singleton client, so each test's login starts from an uninitialized state.
        if (IMPlusClient.getInstance().isInitialized()) {
            IMPlusClient.getInstance().release();
        }
        // the host's part: binding the chat service the chat SDK asks for
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, IMService.class),
                Robolectric.buildService(IMService.class).create().get().onBind(new Intent()));
    }

    /**
     * The driver leaves the screens the test opened. One left open goes on taking the server's late
     * answers on the main thread, and Robolectric runs those while it sets up the next test, before
     * that test's application exists.
     */
    @After
    public void tearDown() {
        for (ActivityController<VendorChatActivity> screen : screens) {
            // pause, stop and destroy, in that order, take each screen through the lifecycle it
            // goes through when the driver leaves it.
            screen.pause().stop().destroy();
        }
    }

    private VendorChatActivity open(Intent intent) {
        // setup() runs create, start, resume and visible, so the fragments exist when the test
        // looks them up.
        ActivityController<VendorChatActivity> screen = Robolectric.buildActivity(VendorChatActivity.class, intent).setup();
        // Recorded before returning, so tearDown closes the screen even when a later assertion
        // fails.
        screens.add(screen);
        return screen.get();
    }

    @Test
    public void aChatLoadsItsHistoryAndShowsWhatThePartnerSendsWhileOpen() throws Exception {
        StandInServer server = StandInServer.shared();
        ChatServer chat = ChatServer.register(server);
        chat.registerAccount("driver01", "token-driver01");
        chat.registerAccount("agent03", "token-agent03");
        // more than the server's page of 100: the oldest come when the driver pulls for more
        String[] notes = new String[103];
        for (int i = 0; i < notes.length; i++) {
            // Numbered 1 to 103, so "note 1." is the oldest and the last one to load.
            notes[i] = "note " + (i + 1) + ".";
        }
        // Sent first, so the two texts that follow are the newest entries in the history.
        VendorConActivityTest.sendAs(chat, "agent03", "driver01", notes);
        VendorConActivityTest.sendAs(chat, "agent03", "driver01", "booked for 9:00", "flight CA1234");

        LoginInfo login = new LoginInfo("driver01", "token-driver01", AccountType.B);
        IMPlusVendor.getInstance().login(app, login,
                new ConfigInfo("5114", "c1", "1.0", IMPlusEnv.FAT, false, true, "driver", UBTModeType.NOUSEUBT, false));
        AtomicReference<ResultCallBack.StatusCode> connected = new AtomicReference<>();
        // The status code is held in an AtomicReference because the callback may run off the main
        // thread; waitFor polls it.
        IMPlusVendor.getInstance().connect(app, login, (code, data, message) -> connected.set(code));
        VendorConActivityTest.waitFor(() -> connected.get() != null);
        // Any code other than SUCCESS fails the test here, before the chat screen is opened.
        assertEquals(ResultCallBack.StatusCode.SUCCESS, connected.get());

        // Starts the activity through the application; the shadow records the Intent instead of
        // launching it, and open builds the screen from it.
        IMPlusVendor.getInstance().startSingleChat(app, "agent03");
        VendorChatActivity activity = open(shadowOf(app).getNextStartedActivity());
        SingleChatFragment single = top(activity, SingleChatFragment.class);
        RecyclerView messages = single.getView().findViewById(R.id.rv_chat_messages);
        // the open chat connects to the chat listener, at the chat host the start set (which the chat init keeps)
        VendorConActivityTest.waitFor(() -> chat.isOnline("driver01"));
        // the history the server keeps for this chat
        VendorConActivityTest.waitFor(() -> VendorConActivityTest.rowShowing(messages, "flight CA1234") != null
                && VendorConActivityTest.rowShowing(messages, "booked for 9:00") != null);

        // the chat shows the newest (20); scrolled to the top, the loading row asks for older ones: the
        // rest of the server's first page of 100, then the server's next page
        messages.scrollToPosition(messages.getAdapter().getItemCount() - 1);
        // History holds 105 messages and the chat shows the newest 20, the 2 texts plus notes 86
        // to 103, so note 80 is not yet loaded.
        assertNotNull(VendorConActivityTest.rowShowing(messages, "note 86."));
        assertNull(VendorConActivityTest.rowShowing(messages, "note 80."));
        // Each poll scrolls to the top again, the last adapter position, so every newly loaded
        // page brings the loading row back into view. The server's first page of 100 holds the 2
        // texts and notes 6 to 103, so note 1 arrives only with the second page.
        VendorConActivityTest.waitFor(() -> {
            messages.scrollToPosition(messages.getAdapter().getItemCount() - 1);
            return VendorConActivityTest.rowShowing(messages, "note 1.") != null;
        });

        // a message the partner sends now arrives over the chat connection
        VendorConActivityTest.sendAs(chat, "agent03", "driver01", "I am at the door");
        VendorConActivityTest.waitFor(() -> VendorConActivityTest.rowShowing(messages, "I am at the door") != null);

        // two texts the driver sends back to back reach the partner in the order sent
        int before = chat.history().size();
        EditText input = single.getView().findViewById(R.id.chat_input);
        input.setText("I am at gate 3");
        single.getView().findViewById(R.id.ifv_send_message).performClick();
        input.setText("white car, plate A123");
        single.getView().findViewById(R.id.ifv_send_message).performClick();
        VendorConActivityTest.waitFor(() -> sentSince(chat, before).size() == 2);
        // Both texts must be present and in the order sent; a reversed arrival fails this
        // equality.
        assertEquals(Arrays.asList("I am at gate 3", "white car, plate A123"), sentSince(chat, before));
    }

    private static List<String> sentSince(ChatServer chat, int before) {
        List<String> texts = new ArrayList<>();
        // The subList from before to the current end covers only messages stored since that point;
        // each is JSON, and its messageBody holds the text.
        for (JSONObject message : chat.history().subList(before, chat.history().size())) {
            texts.add(message.getString("messageBody"));
        }
        return texts;
    }

    @Test
    public void aSingleChatOpensAndShowsTheTextsTheDriverSends() throws Exception {
        IMPlusVendor.getInstance().login(app, new LoginInfo("driver01", "token-driver01", AccountType.B),
                new ConfigInfo("5114", "c1", "1.0", IMPlusEnv.FAT, false, true, "driver", UBTModeType.NOUSEUBT, false));
        // The mixed-case "Agent02" reaches the Intent as "agent02", so the start is expected to
        // lower-case the partner id.
        IMPlusVendor.getInstance().startSingleChat(app, "Agent02");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("agent02", intent.getStringExtra("PARTNER_ID"));

        VendorChatActivity activity = open(intent);
        // Runs work posted during setup before the fragment is looked up.
        ShadowLooper.idleMainLooper();
        SingleChatFragment chat = top(activity, SingleChatFragment.class);
        assertNotNull(chat);

        EditText input = chat.getView().findViewById(R.id.chat_input);
        RecyclerView messages = chat.getView().findViewById(R.id.rv_chat_messages);
        // Rows already in the list are the baseline; the two sends must add at least two more.
        int before = messages.getAdapter().getItemCount();
        input.setText("I am at gate 3");
        chat.getView().findViewById(R.id.ifv_send_message).performClick();
        input.setText("white car");
        chat.getView().findViewById(R.id.ifv_send_message).performClick();
        // Up to 100 polls of 20 ms, about 2 s, each idling the main looper so results of the sends
        // can reach the adapter.
        for (int i = 0; i < 100 && messages.getAdapter().getItemCount() < before + 2; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(messages.getAdapter().getItemCount() >= before + 2);
        // The field ends empty after the second send.
        assertEquals("", input.getText().toString());
    }

    /** The account of the token gives itself the name on the server, as its own chat app does. */
    public static void namesItself(StandInServer server, String token, String nickName) throws Exception {
        // POSTs {"nickName": ...} to the server's updateVenAgent path; setDoOutput makes it a POST
        // once the body is written, and the cticket cookie carrying the token is its only
        // credential.
        java.net.HttpURLConnection named = (java.net.HttpURLConnection) new java.net.URL(
                server.httpBaseUrl() + "restapi/soa2/16037/json/updateVenAgent").openConnection();
        named.setRequestProperty("Cookie", "cticket=" + token);
        named.setDoOutput(true);
        JSONObject body = new JSONObject();
        body.put("nickName", nickName);
        named.getOutputStream().write(body.toJSONString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        // getResponseCode sends the request and waits for the reply; anything but 200 fails the
        // calling test, and the body is never read.
        assertEquals(200, named.getResponseCode());
    }

    @Test
    public void theSettingsOfASingleChatShowThePartnerAsTheServerKnowsIt() throws Exception {
        StandInServer server = StandInServer.shared();
        ChatServer chat = ChatServer.register(server);
        chat.registerAccount("agent04", "token-agent04");
        // the partner names itself in its own chat app
        namesItself(server, "token-agent04", "Anna at the desk");

        IMPlusVendor.getInstance().login(app, new LoginInfo("driver01", "token-driver01", AccountType.B),
                new ConfigInfo("5114", "c1", "1.0", IMPlusEnv.FAT, false, true, "driver", UBTModeType.NOUSEUBT, false));
        IMPlusVendor.getInstance().startSingleChat(app, "agent04");
        VendorChatActivity activity = open(shadowOf(app).getNextStartedActivity());
        android.view.ViewGroup menu = activity.findViewById(R.id.ll_menu_content);
        // The title bar's menu fills in after the screen opens; the test waits until it holds
        // exactly one child, the settings button.
        VendorConActivityTest.waitFor(() -> menu.getChildCount() == 1);
        // the title bar's settings button opens the conversation's settings over the chat
        menu.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        Fragment settings = top(activity, com.ctrip.implus.kit.view.fragment.SingleConSettingFragment.class);
        TextView name = settings.getView().findViewById(R.id.tv_user_name);
        // The name shown comes from the server, set by namesItself above, so the view is polled
        // until that text appears instead of being read once.
        VendorConActivityTest.waitFor(() -> "Anna at the desk".equals(name.getText().toString()));
    }

    @Test
    public void aChatWithTheOperatorIsCreatedOnTheServerAndOpens() throws Exception {
        StandInServer server = StandInServer.shared();
        ChatServer.register(server);
        IMPlusVendor.getInstance().login(app, new LoginInfo("driver01", "token-driver01", AccountType.B),
                new ConfigInfo("5114", "c1", "1.0", IMPlusEnv.FAT, false, true, "driver", UBTModeType.NOUSEUBT, false));
        IMPlusVendor.getInstance().startB2OChat(app, "V100", "1106", "T1", "O9", "Order O9", "p1",
                Collections.<String, Object>singletonMap("car", "A1"));
        Intent intent = shadowOf(app).getNextStartedActivity();

        VendorChatActivity activity = open(intent);
        VendorGroupChatFragment chat = top(activity, VendorGroupChatFragment.class);
        assertNotNull(chat);
        RecyclerView messages = chat.getView().findViewById(R.id.rv_chat_messages);
        // Waits up to about 6 s (300 × 20 ms) for the message list to get an adapter, which the
        // test takes as the sign that the chat has loaded.
        for (int i = 0; i < 300 && messages.getAdapter() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull(messages.getAdapter());
        // The screen must still be open after loading.
        assertTrue(!activity.isFinishing());
        // the group the server made for this vendor and order, titled as the page asked, or, once the server
        // has named the Ctrip agent serving it, by that agent (its id masked while it is no known contact)
        String title = ((TextView) chat.getView().findViewById(R.id.tv_title)).getText().toString();
        // The title is passed as the assertion message, so a failure shows the actual value; any
        // one of the three forms described above passes.
        assertTrue(title, java.util.Arrays.asList("Order O9", "op1106", "o****6").contains(title));
    }

    @Test
    public void aChatWithACustomerIsStartedOnTheServerAndOpens() throws Exception {
        StandInServer server = StandInServer.shared();
        ChatServer.register(server);
        IMPlusVendor.getInstance().login(app, new LoginInfo("driver01", "token-driver01", AccountType.B),
                new ConfigInfo("5114", "c1", "1.0", IMPlusEnv.FAT, false, true, "driver", UBTModeType.NOUSEUBT, false));
        // all nine values of the B2C start reach the chat screen, which reads ten
        IMPlusVendor.getInstance().startB2CChat(app, "V100", "C200", "T1", "M1", "Order O9", "s1", "p1", "tag", "",
                Collections.<String, Object>singletonMap("car", "A1"));
        Intent intent = shadowOf(app).getNextStartedActivity();

        VendorChatActivity activity = open(intent);
        VendorGroupChatFragment chat = top(activity, VendorGroupChatFragment.class);
        assertNotNull(chat);
        // The singletonMap {car=A1} reaches the fragment as JSON text in its extParams argument.
        assertEquals("{\"car\":\"A1\"}", chat.getArguments().getString("extParams"));
    }
}
