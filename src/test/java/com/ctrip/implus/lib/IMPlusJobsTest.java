package com.ctrip.implus.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.common.lib.network.okhttp.OkHttpUtils;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.database.record.ConversationRecord;
import com.ctrip.implus.lib.database.record.MessageRecord;
import com.ctrip.implus.lib.logtrace.UBTModeType;
import com.ctrip.implus.lib.manager.IMPlusChannelManager;
import com.ctrip.implus.lib.manager.IMPlusSettingManager;
import com.ctrip.implus.lib.model.ConfigInfo;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.LoginInfo;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.model.message.MessageBuilder;
import com.ctrip.implus.lib.model.message.TextMessage;
import com.ctrip.implus.lib.sdkenum.AccountType;
import com.ctrip.implus.lib.sdkenum.ConversationStatus;
import com.ctrip.implus.lib.sdkenum.ConversationType;
import com.ctrip.implus.lib.sdkenum.IMPlusEnv;
import com.ctrip.implus.lib.sdkenum.MessageSendStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import ctrip.android.imlib.nodb.sdk.IMService;
import ctrip.android.imlib.nodb.sdk.config.IMSDKConfig;
import ctrip.android.network.NetTestSupport;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import stubs.server.ChatServer;
import stubs.server.StandInServer;

/**
 * implus's jobs through its own managers down to the chat SDK and the stand-in chat server: init
 * as the driver app does it, connecting with the agent's login, sending a text message, and the
 * local conversation store the conversation list reads.
 */
@RunWith(RobolectricTestRunner.class)
public class IMPlusJobsTest {

    private static final String ME = "vendor01";
    private static final String PARTNER = "customer02";

    @Test
    public void initConnectAndSendATextMessage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServer server = StandInServer.shared();
        ChatServer chat = ChatServer.register(server);
        chat.registerAccount(ME, "token-" + ME);
        chat.registerAccount(PARTNER, "token-" + PARTNER);
        NetTestSupport.initFoundation();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, IMService.class),
                Robolectric.buildService(IMService.class).create().get().onBind(new Intent()));

        // init, with the arguments the driver's H5 plugin builds
        ConfigInfo config = new ConfigInfo("5114", "client01", "1.0.0", IMPlusEnv.PRO, false, false, "driver",
                UBTModeType.NOUSEUBT, false);
        IMPlusClient.getInstance().initSdk(app, config);
        assertTrue(IMPlusClient.getInstance().isInitialized());
        assertEquals("5114", IMPlusSettingManager.getInstance().getServiceCode());

        // the settings the code reads: its HTTP client and the chat SDK's host are this machine's
        OkHttpUtils.initClient(new OkHttpClient.Builder().addInterceptor(chain -> {
            HttpUrl stand = HttpUrl.get(server.httpBaseUrl());
            HttpUrl url = chain.request().url().newBuilder().scheme("http").host(stand.host()).port(stand.port()).build();
            return chain.proceed(chain.request().newBuilder().url(url).build());
        }).build());
        IMPlusChannelManager.getInstance().initChannels();
        IMSDKConfig.setEnvHostPrdForOpenim(chat.host());

        // connect: the agent logs in to the chat server through implus's channel
        AtomicReference<ResultCallBack.StatusCode> connected = new AtomicReference<>();
        IMPlusClient.getInstance().connect(new LoginInfo(ME, "token-" + ME, AccountType.B),
                (code, data, error) -> connected.set(code));
        waitFor(() -> connected.get() != null);
        assertEquals(ResultCallBack.StatusCode.SUCCESS, connected.get());
        // the chat screen's presenter then opens the XMPP connection
        AtomicReference<ResultCallBack.StatusCode> online = new AtomicReference<>();
        IMPlusClient.getService(IMPlusConnectionService.class).reconnect(true, (code, data, error) -> online.set(code));
        waitFor(() -> online.get() != null);
        assertEquals(ResultCallBack.StatusCode.SUCCESS, online.get());
        assertTrue(chat.isOnline(ME));

        // a conversation the list screen reads from the local store
        Conversation conversation = new Conversation();
        conversation.setPartnerId(PARTNER);
        conversation.setType(ConversationType.SINGLE);
        conversation.setStatus(ConversationStatus.OPEN);
        conversation.setTitle("Customer");
        conversation.setLastActiveTime(1000L);
        ConversationRecord.getInstance().insertConversation(conversation);

        // send a text through the chat manager: stored locally, routed by the chat server
        Message message = MessageBuilder.createTextMessage(ConversationType.SINGLE, PARTNER, "0", "on my way");
        AtomicReference<MessageSendStatus> sent = new AtomicReference<>();
        IMPlusClient.getService(IMPlusChatService.class).sendMessage(message, (msg, status, error) -> sent.set(status));
        waitFor(() -> sent.get() != null);
        assertEquals(MessageSendStatus.SENT, sent.get());
        JSONObject routed = chat.history().get(chat.history().size() - 1);
        assertTrue(routed.getString("fromJid").startsWith(ME + "@"));
        assertTrue(routed.getString("messageBody").contains("on my way"));

        Message stored = MessageRecord.getSharedInstance().getLatestMessage(PARTNER);
        assertNotNull(stored);
        assertEquals("on my way", ((TextMessage) stored.getContent()).getText());
        // the single-chat list screen's query: open conversations, latest first
        AtomicReference<List<Conversation>> page = new AtomicReference<>();
        IMPlusClient.getService(IMPlusConversationService.class).queryConversationsByType(0, 20, ConversationType.SINGLE,
                ConversationStatus.OPEN, (code, result, error) -> page.set(result));
        waitFor(() -> page.get() != null);
        assertEquals(1, page.get().size());
        Conversation listed = page.get().get(0);
        assertEquals(PARTNER, listed.getPartnerId());
        assertEquals("Customer", listed.getTitle());
        assertTrue(listed.getLastActiveTime() > 1000L);
        assertEquals("on my way", ((TextMessage) listed.getLastMsg().getContent()).getText());
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("not done within 30 s");
            }
        }
    }
}
