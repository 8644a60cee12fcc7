/*
 * Drives the chat kit's group pages end to end against StandInServer, on which ChatServer is
 * registered. loggedIn sets the application context, binds the IM service, registers two driver
 * accounts and the vendor's service options, logs the driver in, and sends all HTTP to that
 * server. Each test opens a B2O group chat for its own order number and taps through the title
 * bar, the settings and the member, transfer, delete, copy or forward pages. It waits by polling
 * until the views or the server's log of requests show the effect. The server is shared, so
 * distinct order numbers give each test its own group, and counts of requests are taken before
 * each action rather than assumed to start at zero. The plain-HTTP proxy is cleared after each
 * test.
 */
package com.ctrip.implus.kit.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.common.lib.network.okhttp.OkHttpUtils;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.view.fragment.BaseFragment;
import com.ctrip.implus.lib.IMPlusClient;
import com.ctrip.implus.lib.logtrace.UBTModeType;
import com.ctrip.implus.lib.model.ConfigInfo;
import com.ctrip.implus.lib.model.LoginInfo;
import com.ctrip.implus.lib.sdkenum.AccountType;
import com.ctrip.implus.lib.sdkenum.IMPlusEnv;
import com.ctrip.implus.vendor.IMPlusVendor;
import com.ctrip.implus.vendor.view.activity.VendorChatActivity;
import com.ctrip.implus.vendor.view.activity.VendorConActivityTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import ctrip.android.imlib.nodb.sdk.IMService;
import ctrip.android.imlib.nodb.sdk.config.IMSDKConfig;
import ctrip.android.network.NetTestSupport;
import ctrip.android.jivesoftware.smack.tcp.XMPPTCPConnection;
import ctrip.foundation.FoundationContextHolder;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import stubs.server.ChatServer;
import stubs.server.StandInServer;

/**
 * The group pages as the driver reaches them from a group chat's title bar: the group's settings
 * with its members, leaving the group, and the owner's member pages; and a text forwarded from a
 * group chat to another open chat.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupConSettingActivityTest {

    private Application app;
    /**
     * This is the server that loggedIn returns; requests and lastBody read its log of received
     * requests.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = loggedIn(app);
    }

    @After
    public void restore() {
        // Drops the plain-HTTP proxy that loggedIn set, so later tests do not inherit it.
        NetTestSupport.clearProxy();
    }

    /** The driver logged in to the chat, whose library sends its HTTP calls to the stand-in server. */
    public static StandInServer loggedIn(Application app) throws Exception {
        FoundationContextHolder.setApplication(app);
        FoundationContextHolder.setContext(app);
        // The client is a singleton, so releasing one left initialised lets every test log in
        // afresh.
        if (IMPlusClient.getInstance().isInitialized()) {
            IMPlusClient.getInstance().release();
        }
        // Binding to IMService would otherwise find no service; mapping its component to the
        // binder of a created instance lets the library's bindService reach it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, IMService.class),
                Robolectric.buildService(IMService.class).create().get().onBind(new Intent()));
        // shared() returns one server for every test, and the accounts and options below are
        // registered again against it on each setUp.
        StandInServer server = StandInServer.shared();
        ChatServer chat = ChatServer.register(server);
        chat.registerAccount("driver01", "token-driver01");
        chat.registerAccount("driver02", "token-driver02");
        // the vendor lets the owners of its operator chats invite its agents
        chat.setServiceOption("1106", "support_invite", true);
        chat.setServiceOption("1106", "support_invite_vendor", true);
        // and copy its chats into new groups of its service 1107
        chat.setServiceOption("1106", "copy_and_create_configs", "1107");
        chat.setServiceOption("1106", "allow_b2mc_biztypes_config", "1107|Pick-up");
        // the login asks for the driver's profile at once, before the client below is set: its
        // plain HTTP goes to this machine as well
        NetTestSupport.proxyPlainHttpTo(server);
        IMPlusVendor.getInstance().login(app, new LoginInfo("driver01", "token-driver01", AccountType.B),
                new ConfigInfo("5114", "c1", "1.0", IMPlusEnv.FAT, false, true, "driver", UBTModeType.NOUSEUBT, false));
        // the setting the chat library's HTTP helper reads: its client, here sending to this machine
        OkHttpUtils.initClient(new OkHttpClient.Builder().addInterceptor(c -> {
            HttpUrl stand = HttpUrl.get(server.httpBaseUrl());
            HttpUrl url = c.request().url().newBuilder().scheme("http").host(stand.host()).port(stand.port()).build();
            return c.proceed(c.request().newBuilder().url(url).build());
        }).build());
        return server;
    }

    /** Opens the B2O group chat of the order (made on the server) and waits for its title bar. */
    static FragmentActivity openGroupChat(Application app, String order) throws Exception {
        // Starting the chat only fires an intent; the test takes it from the application shadow
        // and builds the activity with it.
        IMPlusVendor.getInstance().startB2OChat(app, "V100", "1106", "T1", order, "Order " + order, "p1",
                Collections.<String, Object>singletonMap("car", "A1"));
        FragmentActivity chat = Robolectric.buildActivity(VendorChatActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ViewGroup menu = top(chat, BaseFragment.class).getView().findViewById(R.id.ll_menu_content);
        // The title bar's menu fills once the chat's data has arrived, so an empty menu means its
        // icons, the group icon among them, are not there yet.
        waitFor(() -> menu.getChildCount() > 0);
        return chat;
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 1500 times with a 20 ms sleep, about 30 s, and idles the main looper each
        // round so that callbacks posted by background work run. The final assert fails the test
        // if the condition never held.
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    public static <T extends Fragment> T top(FragmentActivity activity, Class<T> type) {
        // Keeps the last matching fragment in the manager's list, so with pages stacked the most
        // recent one is returned; returns null when none matches.
        T found = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                found = type.cast(fragment);
            }
        }
        return found;
    }

    /** Opens a B2O group chat and taps the group icon of its title bar: the settings screen. */
    private GroupConSettingActivity openSettings(String order) throws Exception {
        FragmentActivity chat = openGroupChat(app, order);
        ViewGroup menu = top(chat, BaseFragment.class).getView().findViewById(R.id.ll_menu_content);
        View groupIcon = null;
        // The group icon is found by the drawable resource it was made from, not by its position.
        // The cast needs every menu child to be an ImageView, and if none matches, the click below
        // fails on null.
        for (int i = 0; i < menu.getChildCount(); i++) {
            View icon = menu.getChildAt(i);
            android.widget.ImageView image = (android.widget.ImageView) icon;
            if (shadowOf(image.getDrawable()).getCreatedFromResId() == R.drawable.implus_group_icon) {
                groupIcon = icon;
            }
        }
        groupIcon.performClick();
        // The tap only starts an intent; the settings screen is built here from it.
        Intent settings = shadowOf(chat).getNextStartedActivity();
        assertEquals(GroupConSettingActivity.class.getName(), settings.getComponent().getClassName());
        return Robolectric.buildActivity(GroupConSettingActivity.class, settings).setup().get();
    }

    private int requests(String operation) {
        int count = 0;
        for (StandInServer.Received received : server.received()) {
            // Matches on the end of the path, so any prefix before the operation name still
            // counts.
            if (received.path.endsWith("/" + operation)) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void theSettingsShowTheMembersAndTheDriverLeavesTheGroup() throws Exception {
        GroupConSettingActivity settings = openSettings("G1");
        TextView count = settings.findViewById(R.id.tv_members_num);
        // The count text is polled because the members load after the screen is set up.
        waitFor(() -> count.getText().toString().equals("Total members (2)"));

        // Counting first lets the wait below spot one new finishConversation, whatever earlier
        // tests sent to the shared server.
        int finishes = requests("finishConversation");
        settings.findViewById(R.id.tv_exit_group).performClick();
        ShadowLooper.idleMainLooper();
        // The exit asks for confirmation in a dialog fragment, and right_btn in it goes on with
        // the exit.
        Fragment dialog = top(settings, com.ctrip.implus.kit.view.widget.dialog.BaseDialogFragment.class);
        dialog.getView().findViewById(R.id.right_btn).performClick();
        waitFor(() -> requests("finishConversation") > finishes);
        // The toast is compared with the app's own string resource, so the check follows whatever
        // locale the resources resolve to.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().equals(app.getString(R.string.key_implus_exit_group_success)));
    }

    /**
     * Opens the settings of a new group chat and invites the driver's colleague driver02, logged
     * in to the chat elsewhere, through the invite tile: the invite page lists the vendor's agents
     * not in the group under "ungrouped", the driver picks the colleague and confirms, and the
     * settings show three members.
     */
    private GroupConSettingActivity settingsWithColleague(String order) throws Exception {
        // driver02 is connected on its own connection and disconnected once the member count
        // reaches three.
        XMPPTCPConnection colleague = VendorConActivityTest.connectionOf(ChatServer.register(server), "driver02");
        // the vendor's switches, read with the driver's profile when the chat logs in
        waitFor(() -> com.ctrip.implus.lib.manager.IMPlusSettingManager.getInstance().isSupportInvite("1106"));
        GroupConSettingActivity settings = openSettings(order);
        androidx.recyclerview.widget.RecyclerView grid = settings.findViewById(R.id.gv_members);
        // the owner's tiles: the two members, the invite tile and the remove tile
        waitFor(() -> grid.getChildCount() == 4);
        // Index 2 is the invite tile, which follows the two member tiles.
        grid.getChildAt(2).findViewById(R.id.rl_item_view).performClick();
        Intent invite = shadowOf(settings).getNextStartedActivity();
        InviteMemberActivity page = Robolectric.buildActivity(InviteMemberActivity.class, invite).setup().get();
        androidx.recyclerview.widget.RecyclerView groups = page.findViewById(R.id.rv_result);
        // Waiting for the name view as well as a child means the row is bound, not merely created.
        waitFor(() -> groups.getChildCount() > 0 && groups.getChildAt(0).findViewById(R.id.tv_skill_group_name) != null);
        groups.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        // Tapping the group pushes a fragment onto the same page, and top returns that newest
        // InviteMemberFragment.
        com.ctrip.implus.kit.view.fragment.InviteMemberFragment ungrouped =
                top(page, com.ctrip.implus.kit.view.fragment.InviteMemberFragment.class);
        androidx.recyclerview.widget.RecyclerView agents = ungrouped.getView().findViewById(R.id.rv_result);
        waitFor(() -> agents.getChildCount() > 0 && agents.getChildAt(0).findViewById(R.id.tv_username) != null);
        assertEquals("driver02", ((TextView) agents.getChildAt(0).findViewById(R.id.tv_username)).getText().toString());
        agents.getChildAt(0).findViewById(R.id.rl_item_view).performClick();
        // Confirm sends the selection; the invite page then finishes and the settings reload their
        // members.
        ungrouped.getView().findViewById(R.id.tv_selected_confirm).performClick();

        waitFor(page::isFinishing);
        TextView count = settings.findViewById(R.id.tv_members_num);
        waitFor(() -> count.getText().toString().equals("Total members (3)"));
        // The colleague stays a member after disconnecting; only its connection is closed.
        colleague.disconnect();
        return settings;
    }

    /**
     * Returns the body of the latest request whose path ends with the operation, or null when none
     * arrived; callers parse it as JSON.
     */
    private String lastBody(String operation) {
        String sent = null;
        for (StandInServer.Received received : server.received()) {
            if (received.path.endsWith("/" + operation)) {
                sent = received.bodyText();
            }
        }
        return sent;
    }

    @Test
    public void theOwnerHandsTheGroupToAnInvitedAgent() throws Exception {
        GroupConSettingActivity settings = settingsWithColleague("G2");
        // The transfer page is a fragment pushed onto the settings screen, so it is found with top
        // once the looper has run.
        settings.findViewById(R.id.rl_transfer_owner).performClick();
        ShadowLooper.idleMainLooper();
        com.ctrip.implus.kit.view.fragment.TransferOwnerFragment transfer =
                top(settings, com.ctrip.implus.kit.view.fragment.TransferOwnerFragment.class);
        androidx.recyclerview.widget.RecyclerView candidates = transfer.getView().findViewById(R.id.rv_members_transfer);
        // Of the three members only driver02 is offered as a candidate.
        waitFor(() -> candidates.getChildCount() == 1);
        assertEquals("driver02", ((TextView) candidates.getChildAt(0).findViewById(R.id.tv_username)).getText().toString());
        candidates.getChildAt(0).findViewById(R.id.rl_item_view).performClick();
        ShadowLooper.idleMainLooper();
        View confirm = settings.findViewById(R.id.tv_confirm);
        // Confirm stays disabled until a candidate is picked, so the test waits before clicking
        // it.
        waitFor(confirm::isEnabled);
        confirm.performClick();

        waitFor(() -> requests("transferVenMaster") > 0);
        // The request names the new owner in targetVenAgentUid.
        assertEquals("driver02", JSONObject.parseObject(lastBody("transferVenMaster")).getString("targetVenAgentUid"));
        waitFor(() -> app.getString(R.string.key_implus_transfer_success).equals(ShadowToast.getTextOfLatestToast()));
        // no longer the owner: the members only, without the invite and remove tiles
        androidx.recyclerview.widget.RecyclerView grid = settings.findViewById(R.id.gv_members);
        // The adapter count is checked rather than child views: five tiles (three members, invite,
        // remove) drop to the three members.
        waitFor(() -> grid.getAdapter().getItemCount() == 3);
    }

    @Test
    public void theOwnerRemovesAnInvitedAgent() throws Exception {
        GroupConSettingActivity settings = settingsWithColleague("G3");
        androidx.recyclerview.widget.RecyclerView grid = settings.findViewById(R.id.gv_members);
        // the owner's tiles end with the remove tile, after the invite tile
        int last = grid.getAdapter().getItemCount() - 1;
        // With three members, the remove tile is at index 4, after the members at 0 to 2 and the
        // invite tile at 3. Scrolling there makes the grid create its view.
        grid.scrollToPosition(last);
        waitFor(() -> grid.getLayoutManager().findViewByPosition(last) != null);
        grid.getLayoutManager().findViewByPosition(last).findViewById(R.id.rl_item_view).performClick();
        ShadowLooper.idleMainLooper();
        com.ctrip.implus.kit.view.fragment.DeleteMemberFragment delete =
                top(settings, com.ctrip.implus.kit.view.fragment.DeleteMemberFragment.class);
        androidx.recyclerview.widget.RecyclerView rows = delete.getView().findViewById(R.id.rv_members);
        // Three rows, one for each member, are expected before any is picked.
        waitFor(() -> rows.getAdapter().getItemCount() == 3);
        // the master, then the ordinary agents: the colleague is the second row
        rows.scrollToPosition(1);
        // Scrolling to row 1 makes the list create its view, so it can be read and tapped.
        waitFor(() -> rows.getLayoutManager().findViewByPosition(1) != null);
        View colleague = rows.getLayoutManager().findViewByPosition(1);
        assertEquals("driver02", ((TextView) colleague.findViewById(R.id.tv_username)).getText().toString());
        colleague.findViewById(R.id.rl_item_view).performClick();
        ShadowLooper.idleMainLooper();
        // The confirm button is looked up from the root view, not from the fragment's own view.
        View confirm = delete.getView().getRootView().findViewById(R.id.tv_confirm);
        waitFor(confirm::isEnabled);
        int finishes = requests("finishConversation");
        confirm.performClick();

        waitFor(() -> requests("finishConversation") > finishes);
        // The removal goes out as finishConversation with the list of removed uids, which must
        // hold exactly driver02.
        assertEquals("[\"driver02\"]", JSONObject.parseObject(lastBody("finishConversation")).getJSONArray("venAgentUids").toJSONString());
        waitFor(() -> app.getString(R.string.key_implus_delete_success).equals(ShadowToast.getTextOfLatestToast()));
        TextView count = settings.findViewById(R.id.tv_members_num);
        // Back to two members once the removal is done.
        waitFor(() -> count.getText().toString().equals("Total members (2)"));
    }

    /**
     * "Copy and create group" in a group's settings: the page lists the group's members, all
     * picked; the driver confirms, enters the group's order on the check-order page and creates
     * the group; the new group's chat opens.
     */
    @Test
    public void theDriverCopiesTheGroupIntoANewOneForTheOrder() throws Exception {
        // The test waits for the vendor's copy_and_create_configs to be read after login before it
        // checks whether the copy tile is visible.
        waitFor(() -> !com.ctrip.implus.lib.manager.IMPlusSettingManager.getInstance().getCopyAndCreateConfigs("1106").isEmpty());
        GroupConSettingActivity settings = openSettings("K1");
        TextView count = settings.findViewById(R.id.tv_members_num);
        waitFor(() -> count.getText().toString().equals("Total members (2)"));
        View copy = settings.findViewById(R.id.rl_copy_and_create);
        assertEquals(View.VISIBLE, copy.getVisibility());
        copy.performClick();
        ShadowLooper.idleMainLooper();
        View members = top(settings, com.ctrip.implus.kit.view.fragment.InviteMemberFragment.class).getView();
        androidx.recyclerview.widget.RecyclerView rows = members.findViewById(R.id.rv_result);
        // Only one member row is expected, out of the two members the count showed.
        waitFor(() -> VendorConActivityTest.laidOut(rows).getChildCount() == 1);
        members.findViewById(R.id.tv_selected_confirm).performClick();
        ShadowLooper.idleMainLooper();
        View create = top(settings, com.ctrip.implus.kit.view.fragment.CreateNewConversationFragment.class).getView();
        // The business type label matches the part after the bar in the allow_b2mc_biztypes_config
        // value.
        assertEquals("Pick-up", ((TextView) create.findViewById(R.id.tv_item1_value)).getText().toString());
        create.findViewById(R.id.rl_item2).performClick();
        ShadowLooper.idleMainLooper();
        // The order number is typed into a FastReplyEditFragment and saved with its right menu
        // button.
        View order = top(settings, com.ctrip.implus.kit.view.fragment.FastReplyEditFragment.class).getView();
        ((TextView) order.findViewById(R.id.fast_reply_input)).setText("K1");
        order.findViewById(R.id.tv_menu_right).performClick();
        TextView orderNo = create.findViewById(R.id.tv_item2_value);
        waitFor(() -> orderNo.getText().toString().equals("K1"));
        create.findViewById(R.id.tv_create_group).performClick();

        Intent[] opened = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the array keeps the first one
        // found and the poll does not lose it.
        waitFor(() -> opened[0] != null || (opened[0] = shadowOf(settings).getNextStartedActivity()) != null);
        // The request carries the service from copy_and_create_configs, the order typed in, and
        // the picked agents; the new chat's partner id starts with b2mc-.
        JSONObject sent = JSONObject.parseObject(lastBody("startChatB2MC"));
        assertEquals("1107", sent.getString("serviceType"));
        assertEquals("K1", sent.getString("orderNo"));
        assertEquals("[\"driver01\"]", sent.getJSONArray("vendorAgentUids").toJSONString());
        assertEquals("b2mc-", opened[0].getStringExtra("PARTNER_ID").substring(0, 5));
    }

    /**
     * The driver long-presses a text sent in the group chat of order F2, taps "Forward", picks the
     * chat of order F1 (opened earlier) in the share list, where each order group is named by its
     * Ctrip agent, and confirms: the text goes to that chat.
     */
    @Test
    public void aTextForwardedFromAGroupChatIsSentToTheChatPicked() throws Exception {
        // The chat server is registered again here to get a handle on its message history.
        ChatServer chat = ChatServer.register(server);
        // the chat gateway its environment names (plain http) and the chat host: the stand-in on this machine
        NetTestSupport.proxyPlainHttpTo(server);
        // The open-IM host for the FAT environment is set to the chat server, so the connection
        // that connect makes reaches it.
        IMSDKConfig.setEnvHostFatForOpenim(chat.host());
        AtomicReference<com.ctrip.implus.lib.callback.ResultCallBack.StatusCode> connected = new AtomicReference<>();
        // Any status code ends the wait; the test only needs connect to have called back.
        IMPlusVendor.getInstance().connect(app, new LoginInfo("driver01", "token-driver01", AccountType.B),
                (code, data, message) -> connected.set(code));
        waitFor(() -> connected.get() != null);
        // F1's chat is opened first, so that it is among the open chats the share list offers when
        // forwarding from F2.
        openGroupChat(app, "F1");
        FragmentActivity source = openGroupChat(app, "F2");
        View page = top(source, com.ctrip.implus.vendor.view.fragment.VendorGroupChatFragment.class).getView();
        ((TextView) page.findViewById(R.id.chat_input)).setText("white car at gate 3");
        page.findViewById(R.id.ifv_send_message).performClick();
        androidx.recyclerview.widget.RecyclerView messages = page.findViewById(R.id.rv_chat_messages);
        // The wait is on the server holding the message, not on the input clearing.
        waitFor(() -> chat.history().stream().anyMatch(m -> m.getString("messageBody").contains("white car at gate 3")));
        // the row as the list shows it once the server's answer is in (the list redraws its rows on it)
        View[] sent = new View[1];
        waitFor(() -> (sent[0] = VendorConActivityTest.rowShowing(messages, "white car at gate 3")) != null);

        sent[0].findViewById(R.id.chat_text).performLongClick();
        ShadowLooper.idleMainLooper();
        // The long press shows a popup whose children are the actions; Forward is found by its
        // text from resources, not by its position.
        ViewGroup popup = (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView();
        View forward = null;
        for (int i = 0; i < popup.getChildCount(); i++) {
            if (popup.getChildAt(i) instanceof TextView && ((TextView) popup.getChildAt(i)).getText().toString()
                    .equals(app.getString(R.string.key_implus_forward))) {
                forward = popup.getChildAt(i);
            }
        }
        forward.performClick();
        waitFor(() -> top(source, com.ctrip.implus.kit.view.fragment.ShareListFragment.class) != null);
        androidx.recyclerview.widget.RecyclerView chats = top(source, com.ctrip.implus.kit.view.fragment.ShareListFragment.class)
                .getView().findViewById(R.id.rv_share_list);
        // the open chats; the driver picks that of order F1 (the title the app keeps for it)
        waitFor(() -> VendorConActivityTest.laidOut(chats).getChildCount() >= 2);
        // The F1 chat is found by the title ConversationRecord keeps for each partner id, rather
        // than by assuming the order of the list.
        java.util.List<com.ctrip.implus.lib.model.Conversation> open =
                ((com.ctrip.implus.kit.adapter.ShareListAdapter) chats.getAdapter()).getDataList();
        int f1 = 0;
        while (!"Order F1".equals(com.ctrip.implus.lib.database.record.ConversationRecord.getInstance()
                .findConversation(open.get(f1).getPartnerId()).getTitle())) {
            f1++;
        }
        // The lowercased partner id plus "@" is the prefix that the forwarded message's toJid must
        // start with.
        String picked = open.get(f1).getPartnerId().toLowerCase(java.util.Locale.ENGLISH) + "@";
        // an order group's row names the Ctrip agent serving it: the operator of the vendor's service
        TextView name = VendorConActivityTest.laidOut(chats).getChildAt(f1).findViewById(R.id.tv_username);
        waitFor(() -> "op1106".equals(name.getText().toString()));
        // a tap asks to confirm the chat it names
        chats.getChildAt(f1).performClick();
        ShadowLooper.idleMainLooper();
        View dialog = top(source, com.ctrip.implus.kit.view.widget.dialog.BaseDialogFragment.class).getView();
        // The dialog names the chat by the same agent name that its row shows.
        assertEquals("op1106", ((TextView) dialog.findViewById(R.id.content_text)).getText().toString());
        dialog.findViewById(R.id.right_btn).performClick();

        // the chat listener routes the text to a second group, that of order F1
        waitFor(() -> chat.history().stream().anyMatch(m -> m.getString("messageBody").contains("white car at gate 3")
                && m.getString("toJid").toLowerCase(java.util.Locale.ENGLISH).startsWith(picked)));
    }
}
