/*
 * Runs the chat SDK end to end in one test whose steps depend on each other in order: connect,
 * send, receive through a second XMPP connection, read back from the store, then reconnect with a
 * wrong token. Accounts are registered on the chat server with the password "token-" plus the user
 * name, and initSdk logs the SDK in with the same token. Every asynchronous result is captured in
 * an AtomicReference, and waitFor polls it while pumping the main looper. The static initSdk and
 * partnerConnection helpers are reused by the other chat test classes, so changes to them affect
 * those tests too.
 */
package ctrip.android.imlib.nodb.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ProxySelector;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import ctrip.android.httpv2.CTHTTPClient;
import ctrip.android.imlib.nodb.sdk.callback.IMResultCallBack;
import ctrip.android.imlib.nodb.sdk.config.IMSDKOptions;
import ctrip.android.imlib.nodb.sdk.constant.ConversationType;
import ctrip.android.imlib.nodb.sdk.constant.MessageSendStatus;
import ctrip.android.imlib.nodb.sdk.conversation.IMConversationService;
import ctrip.android.imlib.nodb.sdk.login.IMLoginInfo;
import ctrip.android.imlib.nodb.sdk.manager.IMLoginManager;
import ctrip.android.imlib.nodb.sdk.model.IMConversation;
import ctrip.android.imlib.nodb.sdk.model.IMMessage;
import ctrip.android.imlib.nodb.sdk.model.IMTextMessage;
import ctrip.android.imlib.nodb.sdk.msg.IMChatService;
import ctrip.android.imlib.nodb.sdk.msg.MessageBuilder;
import ctrip.android.imlib.nodb.sdk.socket.IMConnectionService;
import ctrip.android.jivesoftware.smack.packet.Message;
import ctrip.android.jivesoftware.smack.tcp.XMPPTCPConnection;
import ctrip.android.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import ctrip.android.jxmpp.jid.impl.JidCreate;
import ctrip.android.network.NetTestSupport;
import stubs.server.ChatServer;
import stubs.server.StandInServer;

/**
 * The chat SDK's jobs against the stand-in chat server: init and login, connecting over XMPP,
 * sending a message, receiving one into the SDK's database, reading the conversation list and
 * history back from it, and a login with a wrong token refused.
 */
@RunWith(RobolectricTestRunner.class)
public class IMChatJobsTest {

    private static final String ME = "driver01";
    private static final String PARTNER = "agent02";

    /**
     * Captured when the test instance is created, before any step can replace the JVM's default
     * proxy selector; restore() puts it back.
     */
    private final ProxySelector platformProxies = ProxySelector.getDefault();

    @After
    public void restore() {
        // The HTTP interceptor is static client state, so it is cleared after each test to keep
        // later tests from routing through it.
        CTHTTPClient.setInterceptor(null);
        ProxySelector.setDefault(platformProxies);
    }

    @Test
    public void loginConnectSendReceiveAndReadBackFromTheDatabase() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServer server = StandInServer.shared();
        ChatServer chat = ChatServer.register(server);
        chat.registerAccount(ME, "token-" + ME);
        chat.registerAccount(PARTNER, "token-" + PARTNER);
        NetTestSupport.initFoundation();
        NetTestSupport.pointSoaAt(server);
        initSdk(app, chat, ME);

        // connect: XMPP login to the chat server
        AtomicReference<IMResultCallBack.ErrorCode> connected = new AtomicReference<>();
        // The callback records only the result code; waitFor then spins until that code is
        // non-null.
        IMSDK.getService(IMConnectionService.class).connect(false, (code, result, e) -> connected.set(code));
        waitFor(() -> connected.get() != null);
        assertEquals(IMResultCallBack.ErrorCode.SUCCESS, connected.get());
        assertTrue(chat.isOnline(ME));

        // send: the server stores it and answers with its id
        IMMessage sent = MessageBuilder.createTextMessage(ConversationType.CHAT, PARTNER, "where are you?");
        AtomicReference<MessageSendStatus> sendStatus = new AtomicReference<>();
        IMSDK.getService(IMChatService.class).sendMessage(sent, (message, status, error) -> sendStatus.set(status));
        waitFor(() -> sendStatus.get() != null);
        assertEquals(MessageSendStatus.SENT, sendStatus.get());
        // The newest entry in the chat server's history must be this message, routed from the SDK
        // user's JID and carrying the sent text.
        JSONObject routed = chat.history().get(chat.history().size() - 1);
        assertTrue(routed.getString("fromJid").startsWith(ME + "@"));
        assertTrue(routed.getString("messageBody").contains("where are you?"));

        // receive: the partner answers through its own connection; the SDK stores the message
        XMPPTCPConnection partner = partnerConnection(chat, "token-" + PARTNER);
        partner.connect();
        partner.login();
        partner.sendStanza(textFrom(partner, ME, "at the airport"));
        IMConversationService conversations = IMSDK.getService(IMConversationService.class);
        // Polls the SDK's stored conversation with the partner, up to 20 messages, until the
        // partner's text appears; texts() treats a null list as empty.
        waitFor(() -> texts(conversations.messagesInConversation(PARTNER, null, 20)).contains("at the airport"));
        // the SDK acknowledges it to the server
        waitFor(() -> chat.acknowledged().size() == 1);
        partner.disconnect();

        // conversation list and history, read from the database
        List<String> history = texts(conversations.messagesInConversation(PARTNER, null, 20));
        assertTrue(history.toString(), history.contains("where are you?"));
        boolean listed = false;
        for (IMConversation conversation : conversations.allConversations(false)) {
            // The partner id is compared without case, and the test only needs some conversation
            // in the list to match.
            listed |= PARTNER.equalsIgnoreCase(conversation.getPartnerId());
        }
        assertTrue(listed);

        // a login with a wrong token: the SDK's own connection is refused by the chat server
        IMSDK.getService(IMConnectionService.class).disconnect();
        // Waits until the server shows the user offline, so the refused connect below cannot be
        // mistaken for the earlier session.
        waitFor(() -> !chat.isOnline(ME));
        // Replaces the stored login with a wrong token; the next connect reads its credentials
        // from this login info.
        IMLoginManager.instance().updateLoginInfo(new IMLoginInfo(ME, "not-the-token", "not-the-token"));
        AtomicReference<IMResultCallBack.ErrorCode> refused = new AtomicReference<>();
        IMSDK.getService(IMConnectionService.class).connect(false, (code, result, e) -> refused.set(code));
        waitFor(() -> refused.get() != null);
        // Any result code other than SUCCESS counts as refused.
        assertNotEquals(IMResultCallBack.ErrorCode.SUCCESS, refused.get());
        assertFalse(chat.isOnline(ME));
    }

    /**
     * The host's part (binding the chat service the SDK asks for) and the SDK's init with the
     * user's login, its chat host the stand-in: the SDK starts its managers and opens the account's database.
     */
    public static void initSdk(Application app, ChatServer chat, String user) throws Exception {
        // Robolectric returns the binder of a freshly created IMService when the SDK binds that
        // component, which stands in for the host app binding the chat service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, IMService.class),
                Robolectric.buildService(IMService.class).create().get().onBind(new Intent()));
        IMSDKOptions options = new IMSDKOptions();
        options.ENV_HOST_PRD_FOR_OPENIM = chat.host();
        IMSDK.init(app, new IMLoginInfo(user, "token-" + user, "token-" + user), "5114", options);
        // Blocks until the login manager reports init complete; connecting before that point is
        // not covered by these tests.
        waitFor(() -> IMLoginManager.instance().isCompletedInited());
    }

    /** The partner's own connection to the chat server (not yet connected). */
    public static XMPPTCPConnection partnerConnection(ChatServer chat, String password) throws Exception {
        return new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setUsernameAndPassword(PARTNER, password)
                .setXmppDomain("im.chat.example")
                .setHost(chat.host())
                .setPort(ChatServer.XMPP_PORT)
                .setResource("test")
                .build());
    }

    /** A text message as the chat client sends it: type send, the chat fields in the body. */
    private static Message textFrom(XMPPTCPConnection from, String to, String text) throws Exception {
        Message message = new Message();
        message.setType(Message.Type.send);
        // The stanza id and the body's localid share one value.
        message.setStanzaId("partner-1");
        message.setFrom(from.getUser());
        message.setTo(JidCreate.from(to + "@im.chat.example"));
        JSONObject body = new JSONObject();
        body.put("chattype", "chat");
        body.put("biztype", 0);
        body.put("localid", "partner-1");
        body.put("msgtype", 0);
        // msgtype 0 with msg holding a JSON object whose "text" field is the message text.
        body.put("msg", "{\"text\":\"" + text + "\"}");
        message.setBody(body.toJSONString());
        return message;
    }

    private static List<String> texts(List<IMMessage> messages) {
        List<String> texts = new ArrayList<>();
        // Non-text contents are skipped, so the list holds only the texts of text messages, in
        // stored order.
        for (IMMessage message : messages == null ? new ArrayList<IMMessage>() : messages) {
            if (message.getContent() instanceof IMTextMessage) {
                texts.add(((IMTextMessage) message.getContent()).getText());
            }
        }
        return texts;
    }


    /**
     * The condition is checked first, so a condition that is already true returns immediately.
     * Otherwise each round runs pending main-looper tasks, sleeps 20 ms and fails once the 30 s
     * deadline has passed.
     */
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
