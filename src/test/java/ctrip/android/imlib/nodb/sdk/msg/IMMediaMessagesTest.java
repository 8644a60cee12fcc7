package ctrip.android.imlib.nodb.sdk.msg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ProxySelector;
import java.net.URI;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import ctrip.android.http.HttpConfig;
import ctrip.android.httpv2.CTHTTPClient;
import ctrip.android.imlib.nodb.sdk.IMSDK;
import ctrip.android.imlib.nodb.sdk.callback.IMResultCallBack;
import ctrip.android.imlib.nodb.sdk.constant.ConversationType;
import ctrip.android.imlib.nodb.sdk.constant.MessageSendStatus;
import ctrip.android.imlib.nodb.sdk.conversation.IMConversationService;
import ctrip.android.imlib.nodb.sdk.model.IMAudioMessage;
import ctrip.android.imlib.nodb.sdk.model.IMMessage;
import ctrip.android.imlib.nodb.sdk.socket.IMConnectionService;
import ctrip.android.imlib.nodb.sdk.support.CtripFileDownload;
import ctrip.android.jivesoftware.smack.packet.Message;
import ctrip.android.jivesoftware.smack.tcp.XMPPTCPConnection;
import ctrip.android.jxmpp.jid.impl.JidCreate;
import ctrip.android.imlib.nodb.sdk.IMChatJobsTest;
import ctrip.android.network.NetTestSupport;
import stubs.server.ChatServer;
import stubs.server.StandInServer;

/**
 * A picture and a voice clip sent in a chat: the SDK uploads each (CosManager) to the stand-in
 * upload service and sends the message with its url over the chat connection; the voice clip
 * handed back by the partner is received and its clip downloaded to a file.
 */
@RunWith(RobolectricTestRunner.class)
public class IMMediaMessagesTest {

    private static final String ME = "driver01";
    private static final String PARTNER = "agent02";

    /**
     * Captured when the test instance is built, before the test redirects traffic, so restore can
     * put the JVM's proxy selector back.
     */
    private final ProxySelector platformProxies = ProxySelector.getDefault();

    @After
    public void restore() {
        // Clears the HTTP client's interceptor and restores the proxy selector, so the redirection
        // done here does not carry into later tests.
        CTHTTPClient.setInterceptor(null);
        ProxySelector.setDefault(platformProxies);
    }

    @Test
    public void pictureAndVoiceAreUploadedAndSentAndAReceivedVoiceIsDownloaded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServer server = StandInServer.shared();
        ChatServer chat = ChatServer.register(server);
        chat.registerAccount(ME, "token-" + ME);
        // Both sides need an account: the SDK logs in as ME, and later the partner's own XMPP
        // connection logs in with its token.
        chat.registerAccount(PARTNER, "token-" + PARTNER);
        NetTestSupport.initFoundation();
        HttpConfig.init(new HttpConfig.HttpConfigOptions().setDebugMode(true));
        NetTestSupport.pointSoaAt(server);
        NetTestSupport.tunnelHttpsTo(server);
        IMChatJobsTest.initSdk(app, chat, ME);
        AtomicReference<IMResultCallBack.ErrorCode> connected = new AtomicReference<>();
        // The sends below need a live chat connection, so the test waits for the connect callback
        // and requires SUCCESS.
        IMSDK.getService(IMConnectionService.class).connect(false, (code, result, e) -> connected.set(code));
        waitFor(() -> connected.get() != null);
        assertEquals(IMResultCallBack.ErrorCode.SUCCESS, connected.get());

        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        // A real 16 by 12 PNG encoded by ImageIO serves as the picture.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(16, 12, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        File picture = new File(app.getCacheDir(), "car.png");
        Files.write(picture.toPath(), png.toByteArray());
        // The AMR header followed by text; these exact bytes are expected back from the download
        // at the end.
        byte[] voice = "#!AMR\n where do I park?".getBytes("UTF-8");
        File clip = new File(app.getCacheDir(), "park.amr");
        Files.write(clip.toPath(), voice);

        // After a send reports SENT, the newest entry in the chat server's history is that
        // message. Its messageBody is JSON whose url names the uploaded file, which the server
        // looks up by the URL's path.
        assertEquals(MessageSendStatus.SENT, send(MessageBuilder.creatImageMessage(ConversationType.CHAT, PARTNER, picture.getAbsolutePath())));
        JSONObject image = JSONObject.parseObject(chat.history().get(chat.history().size() - 1).getString("messageBody"));
        assertTrue(image.toString(), server.file(URI.create(image.getString("url")).getPath()).length > 0);
        // The voice clip takes the same route, and its body, now the newest history entry, is what
        // the partner sends back below.
        assertEquals(MessageSendStatus.SENT, send(MessageBuilder.creatAudioMessage(ConversationType.CHAT, PARTNER, "",
                clip.getAbsolutePath(), 3, "", "")));
        // the login ticket in the upload's URL goes over TLS only
        assertTrue(server.received().stream().filter(r -> r.path.endsWith("/v1/api/upload")).allMatch(r -> r.secure));

        // the partner hands the voice clip back: the SDK stores the message it receives, and
        // fetches the clip of a received voice message into a file, as it does for the voice
        // messages of a synced chat
        String voiceBody = chat.history().get(chat.history().size() - 1).getString("messageBody");
        XMPPTCPConnection partner = IMChatJobsTest.partnerConnection(chat, "token-" + PARTNER);
        partner.connect();
        partner.login();
        partner.sendStanza(voiceFrom(partner, ME, voiceBody));
        IMConversationService conversations = IMSDK.getService(IMConversationService.class);
        AtomicReference<IMMessage> received = new AtomicReference<>();
        // Scans up to 20 stored messages with the partner for an audio message whose sender jid
        // matches the partner ignoring case. ME's own outgoing clip is also audio, so the sender
        // check is what tells the two apart.
        waitFor(() -> {
            for (IMMessage message : conversations.messagesInConversation(PARTNER, null, 20)) {
                if (message.getContent() instanceof IMAudioMessage && PARTNER.equalsIgnoreCase(message.getSenderJId())) {
                    received.set(message);
                }
            }
            return received.get() != null;
        });
        partner.disconnect();
        // Starts fetching the received clip; the wait below re-reads the stored message with the
        // same id until its audio path is non-empty.
        CtripFileDownload.preLoadAudioFile(received.get(), true, (IMAudioMessage) received.get().getContent());
        AtomicReference<String> downloaded = new AtomicReference<>();
        waitFor(() -> {
            for (IMMessage message : conversations.messagesInConversation(PARTNER, null, 20)) {
                if (received.get().getMessageId().equals(message.getMessageId())) {
                    downloaded.set(((IMAudioMessage) message.getContent()).getPath());
                }
            }
            return downloaded.get() != null && !downloaded.get().isEmpty();
        });
        // The downloaded file equals the original clip byte for byte, so the clip came through
        // upload, relay and download unchanged.
        assertArrayEquals(voice, Files.readAllBytes(new File(downloaded.get()).toPath()));
    }

    /** A voice message as the chat client sends it: type send, the chat fields in the body. */
    private static Message voiceFrom(XMPPTCPConnection from, String to, String voiceBody) throws Exception {
        Message message = new Message();
        message.setType(Message.Type.send);
        // The same id serves as the stanza id and as localid in the body.
        message.setStanzaId("partner-voice-1");
        message.setFrom(from.getUser());
        // Addressed to ME's jid on the chat server's domain.
        message.setTo(JidCreate.from(to + "@im.chat.example"));
        JSONObject body = new JSONObject();
        body.put("chattype", "chat");
        body.put("biztype", 0);
        body.put("localid", "partner-voice-1");
        body.put("msgtype", 4);
        body.put("msg", voiceBody);
        message.setBody(body.toJSONString());
        return message;
    }

    /**
     * Sends one message and blocks until the callback reports a status other than SENDING, then
     * returns that status.
     */
    private static MessageSendStatus send(IMMessage message) throws Exception {
        AtomicReference<MessageSendStatus> status = new AtomicReference<>();
        IMSDK.getService(IMChatService.class).sendMessage(message, (sent, sendStatus, error) -> {
            if (sendStatus != MessageSendStatus.SENDING) {
                status.set(sendStatus);
            }
        });
        waitFor(() -> status.get() != null);
        return status.get();
    }


    /**
     * Polls every 20 ms and idles the main looper between checks so callbacks posted there run. It
     * fails after 60 seconds.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("not done within 60 s");
            }
        }
    }
}
