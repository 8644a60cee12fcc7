package ctrip.android.jivesoftware.smack.tcp;

import android.util.Xml;

import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import ctrip.android.jivesoftware.smack.AbstractXMPPConnection;
import ctrip.android.jivesoftware.smack.SmackException;
import ctrip.android.jivesoftware.smack.XMPPException;
import ctrip.android.jivesoftware.smack.packet.IQ;
import ctrip.android.jivesoftware.smack.packet.Message;
import ctrip.android.jivesoftware.smack.packet.Presence;
import ctrip.android.jivesoftware.smack.packet.Stanza;
import ctrip.android.jivesoftware.smack.packet.StreamError;
import ctrip.android.jivesoftware.smack.packet.UnparsedIQ;
import ctrip.android.jivesoftware.smackx.debugger.android.Logger;
import ctrip.android.jxmpp.jid.Jid;
import ctrip.android.jxmpp.jid.impl.JidCreate;
import ctrip.android.jxmpp.jid.parts.Resourcepart;

/**
 * An XMPP client connection over a plain TCP socket: opens the stream, authenticates with SASL
 * PLAIN, binds the resource and sends the initial presence; a reading thread parses what the
 * server sends and hands each stanza on.
 */
public class XMPPTCPConnection extends AbstractXMPPConnection {

    private static final String SASL_NS = "urn:ietf:params:xml:ns:xmpp-sasl";
    private static final String BIND_NS = "urn:ietf:params:xml:ns:xmpp-bind";

    private final XMPPTCPConnectionConfiguration configuration;
    /** Stream-level answers (features, SASL success or failure) the login steps wait for. */
    private final BlockingQueue<XmlElement> streamAnswers = new LinkedBlockingQueue<>();

    private Socket socket;
    private Writer writer;
    private volatile boolean shuttingDown;
    private boolean useStreamManagement;
    private boolean useStreamManagementResumption;
    private Jid user;

    public XMPPTCPConnection(XMPPTCPConnectionConfiguration configuration) {
        super(configuration);
        this.configuration = configuration;
    }

    /** Stream management is not negotiated by this client; the settings are kept as given. */
    public void setUseStreamManagement(boolean useStreamManagement) {
        this.useStreamManagement = useStreamManagement;
    }

    public void setUseStreamManagementResumption(boolean useStreamManagementResumption) {
        this.useStreamManagementResumption = useStreamManagementResumption;
    }

    public boolean isUseStreamManagement() {
        return useStreamManagement && useStreamManagementResumption;
    }

    /**
     * Called when a send over the current port timed out. The configuration gives this connection
     * one port, so there is no other port to prefer; the drop is logged.
     */
    public void downPortWeight() {
        Logger.getLogger().wirteLog("send timed out on port " + getPort(), null);
    }

    /** The full address the server bound this connection to, once logged in. */
    public Jid getUser() {
        return user;
    }

    @Override
    protected void connectInternal() throws SmackException, IOException, XMPPException, InterruptedException {
        shuttingDown = false;
        streamAnswers.clear();
        Socket newSocket = new Socket();
        newSocket.connect(new InetSocketAddress(configuration.getHost(), configuration.getPort()), configuration.getConnectTimeout());
        socket = newSocket;
        writer = new OutputStreamWriter(newSocket.getOutputStream(), StandardCharsets.UTF_8);
        final BufferedReader reader = new BufferedReader(new InputStreamReader(newSocket.getInputStream(), StandardCharsets.UTF_8));
        Thread readerThread = new Thread(() -> readStream(newSocket, reader), "Smack Reader");
        readerThread.setDaemon(true);
        readerThread.start();
        openStream();
        awaitAnswer("stream:features");
    }

    @Override
    protected void loginInternal(CharSequence username, String password, Resourcepart resource)
            throws SmackException, IOException, XMPPException, InterruptedException {
        String credentials = "\u0000" + username + "\u0000" + (password == null ? "" : password);
        write("<auth xmlns='" + SASL_NS + "' mechanism='PLAIN'>"
                + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)) + "</auth>");
        XmlElement answer = awaitAnswer("success", "failure");
        if ("failure".equals(answer.name)) {
            String condition = answer.children.isEmpty() ? "not-authorized" : answer.children.get(0).name;
            throw new XMPPException("SASL authentication failed: " + condition);
        }
        // a new stream starts after authentication
        openStream();
        awaitAnswer("stream:features");
        IQ bind = new IQ() {
            @Override
            protected CharSequence getChildElementXML() {
                return "<bind xmlns='" + BIND_NS + "'>"
                        + (resource == null ? "" : "<resource>" + StringUtils.escapeForXmlText(resource.toString()) + "</resource>")
                        + "</bind>";
            }
        };
        bind.setType(IQ.Type.set);
        IQ bound = sendIqAndWait(bind, configuration.getConnectTimeout());
        if (bound == null) {
            throw new SmackException.NoResponseException("resource binding");
        }
        if (bound.getType() != IQ.Type.result) {
            throw new XMPPException("resource binding refused");
        }
        user = parseJid(((UnparsedIQ) bound).getContent().toString().trim());
        sendStanzaInternal(new Presence(Presence.Type.available));
    }

    @Override
    protected void sendStanzaInternal(Stanza stanza) throws SmackException.NotConnectedException {
        try {
            write(stanza.toXML().toString());
        } catch (IOException e) {
            notifyConnectionError(e);
            throw new SmackException.NotConnectedException(e);
        }
    }

    @Override
    protected void shutdown(boolean sendClosing) {
        shuttingDown = true;
        if (sendClosing) {
            try {
                write("</stream:stream>");
            } catch (IOException ignored) {
                // the socket is closed below anyway
            }
        }
        Socket current = socket;
        if (current != null) {
            try {
                current.close();
            } catch (IOException ignored) {
                // nothing left to do with it
            }
        }
    }

    private void openStream() throws IOException {
        write("<stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' to='"
                + StringUtils.escapeForXmlAttributeApos(String.valueOf(getXMPPServiceDomain())) + "' version='1.0'>");
    }

    private void write(String xml) throws IOException {
        Writer out = writer;
        if (out == null) {
            throw new IOException("not connected");
        }
        synchronized (out) {
            out.write(xml);
            out.flush();
        }
    }

    private XmlElement awaitAnswer(String... names) throws SmackException, XMPPException, InterruptedException {
        XmlElement answer = streamAnswers.poll(configuration.getConnectTimeout(), TimeUnit.MILLISECONDS);
        if (answer == null) {
            throw new SmackException.NoResponseException(String.join(" or ", names));
        }
        if ("stream:error".equals(answer.name)) {
            throw new XMPPException.StreamErrorException(streamError(answer));
        }
        for (String name : names) {
            if (name.equals(answer.name)) {
                return answer;
            }
        }
        throw new SmackException("unexpected <" + answer.name + "> while waiting for " + String.join(" or ", names));
    }

    private void readStream(Socket readSocket, BufferedReader reader) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(reader);
            while (true) {
                int event = parser.next();
                if (event == XmlPullParser.START_TAG) {
                    if ("stream:stream".equals(parser.getName())) {
                        continue;
                    }
                    XmlElement element = XmlElement.read(parser);
                    if ("stream:error".equals(element.name)) {
                        streamAnswers.offer(element);
                        notifyConnectionError(new XMPPException.StreamErrorException(streamError(element)));
                        return;
                    }
                    Stanza stanza = toStanza(element);
                    if (stanza != null) {
                        processStanza(stanza);
                    } else {
                        streamAnswers.offer(element);
                    }
                } else if (event == XmlPullParser.END_DOCUMENT
                        || (event == XmlPullParser.END_TAG && "stream:stream".equals(parser.getName()))) {
                    throw new IOException("the server closed the stream");
                }
            }
        } catch (Exception e) {
            if (!shuttingDown && socket == readSocket) {
                notifyConnectionError(e);
            }
        }
    }

    private static StreamError streamError(XmlElement error) {
        for (XmlElement child : error.children) {
            if (!"text".equals(child.name)) {
                return new StreamError(StreamError.Condition.fromString(child.name));
            }
        }
        return new StreamError(StreamError.Condition.undefined_condition);
    }

    /** The stanza an element stands for, or null for a stream-level element. */
    private static Stanza toStanza(XmlElement element) {
        Stanza stanza;
        switch (element.name) {
            case "message":
                Message message = new Message();
                message.setType(Message.Type.fromString(element.attribute("type")));
                XmlElement body = element.child("body");
                message.setBody(body == null ? null : body.allText());
                stanza = message;
                break;
            case "iq":
                UnparsedIQ iq = new UnparsedIQ(element.children.isEmpty() ? element.text.toString() : element.children.get(0).allText());
                iq.setType(IQ.Type.fromString(element.attribute("type")));
                stanza = iq;
                break;
            case "presence":
                Presence.Type presenceType = Presence.Type.available;
                for (Presence.Type type : Presence.Type.values()) {
                    if (type.name().equals(element.attribute("type"))) {
                        presenceType = type;
                    }
                }
                stanza = new Presence(presenceType);
                break;
            default:
                return null;
        }
        stanza.setStanzaId(element.attribute("id"));
        stanza.setTo(parseJid(element.attribute("to")));
        stanza.setFrom(parseJid(element.attribute("from")));
        for (Map.Entry<String, String> attribute : element.attributes.entrySet()) {
            String name = attribute.getKey();
            if (!name.equals("id") && !name.equals("to") && !name.equals("from") && !name.equals("type") && !name.startsWith("xmlns")) {
                stanza.setAttribute(name, attribute.getValue());
            }
        }
        return stanza;
    }

    private static Jid parseJid(String jid) {
        if (jid == null || jid.isEmpty()) {
            return null;
        }
        try {
            return JidCreate.from(jid);
        } catch (IOException e) {
            return null;
        }
    }
}
