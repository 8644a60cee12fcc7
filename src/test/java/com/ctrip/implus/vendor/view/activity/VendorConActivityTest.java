/*
 * Drives the vendor conversation screens end to end under Robolectric: each test logs a user in
 * through IMPlusVendor, replays the intent openConversationList records, and polls the fragment
 * tree until asynchronous data lands. setUp resets the IMPlusClient singleton, binds IMService so
 * the chat SDK can connect, registers two accounts on ChatServer and routes plain HTTP to
 * StandInServer; restore clears that proxy. The static helpers are shared by all tests:
 * connectionOf and sendAs push messages from another account over XMPP, waitFor spins the main
 * looper while polling, and rowShowing, textOf, unread and find read what the UI shows.
 */
package com.ctrip.implus.vendor.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.view.fragment.ConTabFragment;
import com.ctrip.implus.kit.view.fragment.ConversationFragment;
import com.ctrip.implus.kit.view.fragment.SingleChatFragment;
import com.ctrip.implus.kit.view.fragment.SingleConListFragment;
import com.ctrip.implus.kit.view.widget.bottombar.BottomBarItem;
import com.ctrip.implus.lib.IMPlusAgentService;
import com.ctrip.implus.lib.IMPlusClient;
import com.ctrip.implus.lib.logtrace.UBTModeType;
import com.ctrip.implus.lib.model.ConfigInfo;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.LoginInfo;
import com.ctrip.implus.lib.sdkenum.AccountType;
import com.ctrip.implus.lib.sdkenum.AgentState;
import com.ctrip.implus.lib.sdkenum.ConversationType;
import com.ctrip.implus.lib.sdkenum.IMPlusEnv;
import com.ctrip.implus.vendor.IMPlusVendor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import ctrip.android.imlib.nodb.sdk.IMService;
import ctrip.android.jivesoftware.smack.packet.Message;
import ctrip.android.jivesoftware.smack.tcp.XMPPTCPConnection;
import ctrip.android.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import ctrip.android.jxmpp.jid.impl.JidCreate;
import ctrip.android.network.NetTestSupport;
import ctrip.foundation.FoundationContextHolder;
import stubs.server.ChatServer;
import stubs.server.StandInServer;

/**
 * The vendor's conversation list as the app opens it: the tabs with the unread counts of the
 * chats the stand-in server holds, the single chats' list, a tap opening that chat, and the agent's
 * state picked from its popup.
 */
@RunWith(RobolectricTestRunner.class)
public class VendorConActivityTest {

    private Application app;
    private StandInServer server;
    private ChatServer chat;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        FoundationContextHolder.setApplication(app);
        FoundationContextHolder.setContext(app);
        // The client is a process-wide singleton that outlives each test, so releasing it here
        // keeps one test's login from carrying into the next.
        if (IMPlusClient.getInstance().isInitialized()) {
            IMPlusClient.getInstance().release();
        }
        // the host's part: binding the chat service the chat SDK asks for
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, IMService.class),
                Robolectric.buildService(IMService.class).create().get().onBind(new Intent()));
        // The same server is reused by every test, and the registered tokens follow the "token-"
        // plus user pattern that connectionOf and the LoginInfo values rely on.
        server = StandInServer.shared();
        chat = ChatServer.register(server);
        chat.registerAccount("driver01", "token-driver01");
        chat.registerAccount("agent02", "token-agent02");
        // the chat servers' hosts (plain http) are this machine, through the JVM's proxy setting
        NetTestSupport.proxyPlainHttpTo(server);
    }

    @After
    public void restore() {
        NetTestSupport.clearProxy();
    }

    @Test
    public void theListShowsUnreadChatsByTabAndATapOpensTheChat() throws Exception {
        // The messages are sent before login so they already sit in the server's history when the
        // list first loads; two texts give the unread count of 2 checked below.
        sendAs(chat, "agent02", "driver01", "your car is at gate 3", "the white one");
        IMPlusVendor.getInstance().login(app, new LoginInfo("driver01", "token-driver01", AccountType.B),
                new ConfigInfo("5114", "c1", "1.0", IMPlusEnv.FAT, false, true, "driver", UBTModeType.NOUSEUBT, false));

        // openConversationList only starts an activity on the application, which Robolectric
        // records instead of launching; replaying that intent through buildActivity carries the
        // vendor's extras into VendorConActivity.
        IMPlusVendor.getInstance().openConversationList(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        VendorConActivity activity = Robolectric.buildActivity(VendorConActivity.class, intent).setup().get();
        ConversationFragment list = find(activity.getSupportFragmentManager(), ConversationFragment.class);
        assertNotNull(list);
        // The tab fragment appears after the outer list fragment, so it is polled for rather than
        // looked up once.
        waitFor(() -> find(list.getChildFragmentManager(), ConTabFragment.class) != null);
        ConTabFragment tabs = find(list.getChildFragmentManager(), ConTabFragment.class);

        // the agent's profile shows the single chats' tab, which counts the partner's two messages
        waitFor(() -> tabs.bbiSingle.getVisibility() == View.VISIBLE && "2".equals(unread(tabs.bbiSingle)));
        // unread returns an empty string when the badge is hidden, so this asserts the group tab
        // shows no badge at all.
        assertEquals("", unread(tabs.bbiGroup));

        tabs.bbiSingle.performClick();
        // The click commits a fragment transaction that runs on the main looper; idling it makes
        // SingleConListFragment present before find runs.
        ShadowLooper.idleMainLooper();
        SingleConListFragment singles = find(tabs.getChildFragmentManager(), SingleConListFragment.class);
        RecyclerView rows = singles.getView().findViewById(R.id.rv_conversation_list);
        // Rows are bound after the conversations load; rowShowing lays the list out on every poll
        // so newly bound rows become children.
        waitFor(() -> rowShowing(rows, "agent02") != null);
        rowShowing(rows, "agent02").performClick();

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(VendorChatActivity.class.getName(), opened.getComponent().getClassName());
        // The chat screen is built from the recorded intent, so the conversation parcelled under
        // CONVERSATION is the one the row tap chose.
        Conversation conversation = opened.getParcelableExtra("CONVERSATION");
        assertEquals("agent02", conversation.getPartnerId());
        assertEquals(ConversationType.SINGLE, conversation.getType());
        VendorChatActivity chatScreen = Robolectric.buildActivity(VendorChatActivity.class, opened).setup().get();
        assertNotNull(find(chatScreen.getSupportFragmentManager(), SingleChatFragment.class));
    }

    @Test
    public void anAgentTheServerDoesNotKnowGetsNoTabs() throws Exception {
        // driver09 is never registered in setUp, so this login names an account ChatServer does
        // not know.
        IMPlusVendor.getInstance().login(app, new LoginInfo("driver09", "token-unknown", AccountType.B),
                new ConfigInfo("5114", "c1", "1.0", IMPlusEnv.FAT, false, true, "driver", UBTModeType.NOUSEUBT, false));

        IMPlusVendor.getInstance().openConversationList(app);
        VendorConActivity activity = Robolectric.buildActivity(VendorConActivity.class, shadowOf(app).getNextStartedActivity())
                .setup().get();
        ConversationFragment list = find(activity.getSupportFragmentManager(), ConversationFragment.class);
        View loading = list.getView().findViewById(R.id.ll_loading);
        // A visible loading view, no tab fragment and a hidden settings icon together describe the
        // screen when the profile never arrives.
        waitFor(() -> loading.getVisibility() == View.VISIBLE);
        assertEquals(null, find(list.getChildFragmentManager(), ConTabFragment.class));
        assertEquals(View.GONE, list.getView().findViewById(R.id.iv_setting).getVisibility());
    }

    @Test
    public void theAgentPicksAStateFromThePopupAndTheServerKeepsIt() throws Exception {
        IMPlusVendor.getInstance().login(app, new LoginInfo("driver01", "token-driver01", AccountType.B),
                new ConfigInfo("5114", "c1", "1.0", IMPlusEnv.FAT, false, true, "driver", UBTModeType.NOUSEUBT, false));
        IMPlusVendor.getInstance().openConversationList(app);
        VendorConActivity activity = Robolectric.buildActivity(VendorConActivity.class, shadowOf(app).getNextStartedActivity())
                .setup().get();
        ConversationFragment list = find(activity.getSupportFragmentManager(), ConversationFragment.class);
        waitFor(() -> list.rlAgentState.getVisibility() == View.VISIBLE);

        // Tapping the state row shows a PopupWindow, which Robolectric's application shadow
        // records so its content view can be read.
        list.rlAgentState.performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // textOf joins every TextView in tree order with a newline after each, so this pins both
        // the four labels and their order.
        assertEquals("Busy\nIdle\nLeave\nOff work\n", textOf(popup.getContentView()));
        popup.getContentView().findViewById(R.id.rl_busy).performClick();

        // The server is checked first, comparing the stored state as an Integer against BUSY's
        // type, and only then the label on screen.
        waitFor(() -> Integer.valueOf(AgentState.BUSY.getType()).equals(chat.agentState("driver01")));
        waitFor(() -> "Busy".contentEquals(((TextView) list.getView().findViewById(R.id.tv_agent_state)).getText()));
        assertEquals(AgentState.BUSY, IMPlusClient.getService(IMPlusAgentService.class).getAgentState());
    }

    /** The user's own connection to the chat server, logged in. */
    public static XMPPTCPConnection connectionOf(ChatServer chat, String user) throws Exception {
        // The password follows the same "token-" plus user pattern setUp registers, and host and
        // port come from ChatServer.
        XMPPTCPConnection connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setUsernameAndPassword(user, "token-" + user)
                .setXmppDomain("im.fat.test.example")
                .setHost(chat.host())
                .setPort(ChatServer.XMPP_PORT)
                .setResource("test")
                .build());
        // connect must come before login; the connection is returned already authenticated and
        // ready to send.
        connection.connect();
        connection.login();
        return connection;
    }

    /** The other side writes through its own connection to the chat server. */
    static void sendAs(ChatServer chat, String from, String to, String... texts) throws Exception {
        XMPPTCPConnection partner = connectionOf(chat, from);
        // The history size is taken before sending so the wait below counts only these texts, even
        // if earlier tests left messages on the shared server.
        int before = chat.history().size();
        for (String text : texts) {
            Message message = new Message();
            message.setType(Message.Type.send);
            // The stanza id joins the sender and nanoTime to vary per message, and is reused as
            // localid so the envelope and the body name the same message.
            message.setStanzaId(from + "-" + System.nanoTime());
            message.setTo(JidCreate.from(to + "@im.fat.test.example"));
            JSONObject body = new JSONObject();
            body.put("chattype", "chat");
            body.put("biztype", 1106);
            body.put("localid", message.getStanzaId());
            body.put("msgtype", 0);
            // msg holds its own JSON text as a string, so the message text sits two levels deep
            // inside the body.
            body.put("msg", "{\"text\":\"" + text + "\"}");
            message.setBody(body.toJSONString());
            partner.sendStanza(message);
        }
        // Disconnecting only after the history has grown by texts.length, say from 5 to at least 7
        // for two texts, means every message was stored first.
        waitFor(() -> chat.history().size() >= before + texts.length);
        partner.disconnect();
    }

    private static String unread(BottomBarItem tab) {
        // Child 1 of a BottomBarItem is read as the count badge; a hidden badge yields the empty
        // string so callers need no separate visibility check.
        TextView count = (TextView) tab.getChildAt(1);
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
    }

    public static View rowShowing(RecyclerView rows, String text) {
        // Laying out first attaches the adapter's current rows as children; only rows inside the
        // 1080 by 1920 area are searched, and null means none contains the text.
        laidOut(rows);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (textOf(rows.getChildAt(i)).contains(text)) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    /** The list laid out on a phone's screen. */
    public static RecyclerView laidOut(RecyclerView rows) {
        // EXACTLY specs force a 1080 by 1920 size whatever the parent offers, so how many rows get
        // bound depends only on that height and the row heights.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        return rows;
    }

    static String textOf(View view) {
        // A TextView contributes its text plus a newline; containers recurse over their children
        // in order, and any other view yields an empty string.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder text = new StringBuilder();
        // The instanceof check sits in the loop condition, so a leaf that is not a TextView ends
        // the loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(textOf(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    private static <T> T find(FragmentManager manager, Class<T> type) {
        // Only fragments added directly to this manager are scanned, not nested managers, which is
        // why callers descend through getChildFragmentManager; the first match wins and null means
        // none.
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 1500 rounds of idling the main looper and sleeping 20 ms gives about 30 seconds;
        // posted UI work runs on the looper while background threads progress during each sleep.
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // The condition is checked once more so a timeout fails the test here rather than handing
        // the caller an unready view.
        assertTrue(condition.getAsBoolean());
    }
}
