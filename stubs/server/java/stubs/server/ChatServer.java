// Stand-in for the chat servers: an XMPP listener (plain TCP, SASL PLAIN against the accounts and
// tokens a test registers, resource binding, ping, presence) that routes the chat's own message
// types between logged-in users (send -> send_result to the sender and a chat/groupchat message to
// the receiver, notify_ack, input_state), keeps every routed message as history, and the chat SOA
// operations that read that history (getLatestConversation, getLatestMessageInBulk); the vendor
// chat's session, conversation and group operations are in ChatSessionOperations,
// ChatConversationOperations and ChatGroupOperations. State in memory.
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import javax.xml.parsers.DocumentBuilderFactory;

public final class ChatServer implements Closeable {

    /** The port the chat client connects to (its configuration names no other). */
    public static final int XMPP_PORT = 8080;

    private final ServerSocket serverSocket;
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final List<JSONObject> history = new CopyOnWriteArrayList<>();
    private final List<String> acknowledged = new CopyOnWriteArrayList<>();
    private final AtomicLong nextMessageId = new AtomicLong(1000);
    private final AtomicLong nextStreamId = new AtomicLong(1);
    /** The time of the last message stored: each message gets a later one, as history pages by time. */
    private final AtomicLong lastTime = new AtomicLong();
    /** What each user set of its agent profile (ChatAgentOperations), by user. */
    final Map<String, JSONObject> profiles = new ConcurrentHashMap<>();
    /** The vendor's switches for each user's agent profile (option code to Y/N), by user. */
    final Map<String, Map<String, String>> agentOptions = new ConcurrentHashMap<>();
    /** Each user's working schedule (ChatAgentOperations), by user. */
    final Map<String, JSONObject> schedules = new ConcurrentHashMap<>();
    /** The last verification code mailed to each address (ChatAgentOperations). */
    final Map<String, String> mails = new ConcurrentHashMap<>();
    /** The vendor's switches for each service type (option code to Y/N), by service type. */
    final Map<String, Map<String, String>> serviceOptions = new ConcurrentHashMap<>();
    /** The work state each user's agent last set (setVenAgentStatus, ChatAgentOperations), by user. */
    final Map<String, Integer> agentStates = new ConcurrentHashMap<>();

    private ChatServer(ServerSocket serverSocket) {
        this.serverSocket = serverSocket;
    }

    /** The chat server of this stand-in server: started on first use, its operations registered. */
    public static synchronized ChatServer register(StandInServer server) throws IOException {
        ChatServer chat = (ChatServer) server.store.get("chat");
        if (chat == null) {
            chat = start();
            server.store.put("chat", chat);
            final ChatServer history = chat;
            server.registerOperation("getLatestConversation", (service, request, s) -> history.latestConversations(request));
            server.registerOperation("getLatestMessageInBulk", (service, request, s) -> history.latestMessages(request));
            ChatConversationOperations.register(server, chat, ChatSessionOperations.register(server, chat,
                    ChatGroupOperations.register(server, chat)));
            ChatAgentOperations.register(server, chat);
        }
        return chat;
    }

    /**
     * Listens on the chat port of a loopback address of its own (127.0.0.2 and up), so it does
     * not meet whatever else uses that port on 127.0.0.1.
     */
    public static ChatServer start() throws IOException {
        IOException last = null;
        for (int i = 2; i < 250; i++) {
            ServerSocket socket = new ServerSocket();
            try {
                socket.bind(new InetSocketAddress(InetAddress.getByAddress(new byte[]{127, 0, 0, (byte) i}), XMPP_PORT));
            } catch (IOException e) {
                socket.close();
                last = e;
                continue;
            }
            ChatServer chat = new ChatServer(socket);
            Thread acceptor = new Thread(chat::accept, "chat-xmpp-accept");
            acceptor.setDaemon(true);
            acceptor.start();
            return chat;
        }
        throw last;
    }

    /** The address the client is to be pointed at (as its chat host). */
    public String host() {
        return serverSocket.getInetAddress().getHostAddress();
    }

    /** Lets the user log in with the token as password; a user's token is also its SOA ticket. */
    public void registerAccount(String user, String token) {
        tokens.put(user.toLowerCase(Locale.ENGLISH), token);
    }

    /** The account that logs in with this token, or null. */
    String userWithToken(String token) {
        for (Map.Entry<String, String> account : tokens.entrySet()) {
            if (account.getValue().equals(token)) {
                return account.getKey();
            }
        }
        return null;
    }

    /** Sets one of the vendor's switches for the user's agent profile (e.g. update_agent_nickname), as its admin would. */
    public void setAgentOption(String user, String optionCode, boolean on) {
        agentOptions.computeIfAbsent(user.toLowerCase(Locale.ENGLISH), k -> new ConcurrentHashMap<>()).put(optionCode, on ? "Y" : "N");
    }

    /** The work state the user's agent last set (the app's state code), or null. */
    public Integer agentState(String user) {
        return agentStates.get(user.toLowerCase(Locale.ENGLISH));
    }

    /** One of the user's agent switches as the server holds it (Y/N), or null. */
    public String agentOption(String user, String optionCode) {
        return agentOptions.getOrDefault(user.toLowerCase(Locale.ENGLISH), new ConcurrentHashMap<>()).get(optionCode);
    }

    /** The last verification code mailed to the address, as its owner reads it in the mail; null if none. */
    public String mailTo(String email) {
        return mails.get(email);
    }

    /** What the user's agent profile holds on the server (nickname, avatar, email, locale, ...), empty if unset. */
    public JSONObject profile(String user) {
        return new JSONObject(new LinkedHashMap<>(profiles.getOrDefault(user.toLowerCase(Locale.ENGLISH), new JSONObject())));
    }

    /** The user's working schedule as last saved, or null. */
    public JSONObject schedule(String user) {
        return schedules.get(user.toLowerCase(Locale.ENGLISH));
    }

    /** Sets one of the vendor's switches for the chats of a service type (e.g. support_invite), as its admin would. */
    public void setServiceOption(String serviceType, String optionCode, boolean on) {
        setServiceOption(serviceType, optionCode, on ? "Y" : "N");
    }

    /** Sets one of the vendor's settings that hold a value (e.g. allow_b2mc_biztypes_config) for a service type. */
    public void setServiceOption(String serviceType, String optionCode, String value) {
        serviceOptions.computeIfAbsent(serviceType, k -> new ConcurrentHashMap<>()).put(optionCode, value);
    }

    /** The users that may log in. */
    List<String> accounts() {
        return new ArrayList<>(tokens.keySet());
    }

    /** Every message routed, oldest first. */
    public List<JSONObject> history() {
        return new ArrayList<>(history);
    }

    /** The ids of the delivered messages whose receipt (notify_ack) came back. */
    public List<String> acknowledged() {
        return new ArrayList<>(acknowledged);
    }

    public boolean isOnline(String user) {
        return sessions.containsKey(user.toLowerCase(Locale.ENGLISH));
    }

    /** Drops the user's connection, as a network loss would. */
    public void drop(String user) {
        Session session = sessions.get(user.toLowerCase(Locale.ENGLISH));
        if (session != null) {
            session.close();
        }
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
        for (Session session : sessions.values()) {
            session.close();
        }
    }

    private void accept() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Session session = new Session(socket);
                Thread reader = new Thread(session::run, "chat-xmpp-session");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    // ---- the SOA operations over the history ----

    private String userOf(JSONObject request) {
        JSONObject head = request.getJSONObject("head");
        List<String> tickets = new ArrayList<>();
        if (head != null) {
            tickets.add(head.getString("auth"));
            JSONArray extension = head.getJSONArray("extension");
            for (int i = 0; extension != null && i < extension.size(); i++) {
                JSONObject item = extension.getJSONObject(i);
                if ("openimtoken".equals(item.getString("name"))) {
                    tickets.add(item.getString("value"));
                }
            }
        }
        for (Map.Entry<String, String> account : tokens.entrySet()) {
            if (tickets.contains(account.getValue())) {
                return account.getKey();
            }
        }
        throw new IllegalArgumentException("no valid ticket in the request head");
    }

    private static String partnerOf(JSONObject message, String user) {
        String from = bare(message.getString("fromJid"));
        return from.equals(user) ? bare(message.getString("toJid")) : from;
    }

    private JSONObject latestConversations(JSONObject request) {
        String user = userOf(request);
        long since = request.getLongValue("lastMessageTime");
        Map<String, JSONObject> byPartner = new LinkedHashMap<>();
        long latest = since;
        for (JSONObject message : history) {
            String partner = partnerOf(message, user);
            boolean mine = bare(message.getString("fromJid")).equals(user) || bare(message.getString("toJid")).equals(user);
            if (!mine) {
                continue;
            }
            long time = message.getLongValue("createTime");
            JSONObject conversation = byPartner.get(partner);
            if (conversation == null) {
                conversation = new JSONObject();
                conversation.put("partnerJid", partner);
                conversation.put("type", message.getString("chatType"));
                conversation.put("name", partner);
                conversation.put("avatar", "");
                conversation.put("createAt", time);
                byPartner.put(partner, conversation);
            }
            conversation.put("lastTimestamp", time);
            conversation.put("lastMsgId", message.getLongValue("msgId"));
            conversation.put("lastMessage", message.getString("messageBody"));
            conversation.put("msgType", message.getIntValue("msgtype"));
            conversation.put("bizType", message.getIntValue("bizType"));
        }
        JSONArray conversations = new JSONArray();
        for (JSONObject conversation : byPartner.values()) {
            long time = conversation.getLongValue("lastTimestamp");
            if (time > since) {
                conversations.add(conversation);
                latest = Math.max(latest, time);
            }
        }
        JSONObject answer = new JSONObject();
        answer.put("conversations", conversations);
        answer.put("haveRest", false);
        answer.put("lastMessageTime", latest);
        return answer;
    }

    private JSONObject latestMessages(JSONObject request) {
        String user = userOf(request);
        JSONArray convMsgs = new JSONArray();
        JSONArray criteria = request.getJSONArray("latestMsgCriteria");
        for (int i = 0; criteria != null && i < criteria.size(); i++) {
            JSONObject criterion = criteria.getJSONObject(i);
            String partner = criterion.getString("partnerJid").toLowerCase(Locale.ENGLISH);
            long start = criterion.getLongValue("startMsgId");
            long end = criterion.getLongValue("endMsgId");
            int pageSize = criterion.getIntValue("pageSize");
            JSONArray messages = new JSONArray();
            for (int j = history.size() - 1; j >= 0 && (pageSize <= 0 || messages.size() < pageSize); j--) {
                JSONObject message = history.get(j);
                long id = message.getLongValue("msgId");
                boolean between = (bare(message.getString("fromJid")).equals(user) && bare(message.getString("toJid")).equals(partner))
                        || (bare(message.getString("fromJid")).equals(partner) && bare(message.getString("toJid")).equals(user));
                if (between && id > start && (end <= 0 || id < end)) {
                    JSONObject copy = new JSONObject(new LinkedHashMap<>(message));
                    copy.put("msgId", String.valueOf(id));
                    copy.put("createTime", String.valueOf(message.getLongValue("createTime")));
                    copy.put("bizType", String.valueOf(message.getIntValue("bizType")));
                    messages.add(copy);
                }
            }
            JSONObject conversation = new JSONObject();
            conversation.put("partnerJid", partner);
            conversation.put("messages", messages);
            convMsgs.add(conversation);
        }
        JSONObject answer = new JSONObject();
        answer.put("convMsgs", convMsgs);
        return answer;
    }

    private static String bare(String jid) {
        if (jid == null) {
            return "";
        }
        int slash = jid.indexOf('/');
        String bare = slash < 0 ? jid : jid.substring(0, slash);
        int at = bare.indexOf('@');
        return (at < 0 ? bare : bare.substring(0, at)).toLowerCase(Locale.ENGLISH);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }

    // ---- one client connection ----

    private final class Session implements Closeable {
        private final Socket socket;
        private final Writer writer;
        private final Reader reader;
        private String domain = "";
        private String user;
        private String fullJid;

        Session(Socket socket) throws IOException {
            this.socket = socket;
            this.writer = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            this.reader = new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8);
        }

        void run() {
            try {
                while (true) {
                    String tag = readTag();
                    if (tag == null || tag.startsWith("</stream:stream")) {
                        break;
                    }
                    if (tag.startsWith("<?")) {
                        continue;
                    }
                    if (tag.startsWith("<stream:stream")) {
                        openStream(tag);
                        continue;
                    }
                    handle(parse(readElement(tag)));
                }
            } catch (Exception e) {
                // the client went away or sent what is no XML: the session ends
            } finally {
                close();
            }
        }

        /** The next tag, text before it skipped; null at the end of the input. */
        private String readTag() throws IOException {
            int c;
            while ((c = reader.read()) != -1 && c != '<') {
                // text between top-level elements is white space
            }
            if (c == -1) {
                return null;
            }
            StringBuilder tag = new StringBuilder("<");
            char quote = 0;
            while ((c = reader.read()) != -1) {
                tag.append((char) c);
                if (quote != 0) {
                    if (c == quote) {
                        quote = 0;
                    }
                } else if (c == '"' || c == '\'') {
                    quote = (char) c;
                } else if (c == '>') {
                    return tag.toString();
                }
            }
            return null;
        }

        /** The whole element that starts with the given tag. */
        private String readElement(String startTag) throws IOException {
            StringBuilder element = new StringBuilder(startTag);
            int depth = startTag.endsWith("/>") ? 0 : 1;
            while (depth > 0) {
                int c = reader.read();
                if (c == -1) {
                    throw new IOException("stream ended inside an element");
                }
                if (c != '<') {
                    element.append((char) c);
                    continue;
                }
                StringBuilder tag = new StringBuilder("<");
                char quote = 0;
                while ((c = reader.read()) != -1) {
                    tag.append((char) c);
                    if (quote != 0) {
                        if (c == quote) {
                            quote = 0;
                        }
                    } else if (c == '"' || c == '\'') {
                        quote = (char) c;
                    } else if (c == '>') {
                        break;
                    }
                }
                String text = tag.toString();
                if (text.startsWith("</")) {
                    depth--;
                } else if (!text.endsWith("/>")) {
                    depth++;
                }
                element.append(text);
            }
            return element.toString();
        }

        private Element parse(String xml) throws Exception {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(false);
            return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        }

        private void openStream(String header) throws IOException {
            java.util.regex.Matcher to = java.util.regex.Pattern.compile("\\bto=['\"]([^'\"]*)['\"]").matcher(header);
            if (to.find()) {
                domain = to.group(1);
            }
            String features = user == null
                    ? "<mechanisms xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><mechanism>PLAIN</mechanism></mechanisms>"
                    : "<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/>";
            send((user == null ? "<?xml version='1.0'?>" : "")
                    + "<stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' from='" + escape(domain)
                    + "' id='s" + nextStreamId.getAndIncrement() + "' version='1.0'><stream:features>" + features + "</stream:features>");
        }

        private void handle(Element element) throws IOException {
            switch (element.getTagName()) {
                case "auth":
                    authenticate(element);
                    break;
                case "iq":
                    answerIq(element);
                    break;
                case "message":
                    route(element);
                    break;
                default:
                    // presence and anything else: nothing to answer
                    break;
            }
        }

        private void authenticate(Element auth) throws IOException {
            String[] parts = new String(Base64.getDecoder().decode(auth.getTextContent().trim()), StandardCharsets.UTF_8).split("\u0000", -1);
            String name = parts.length == 3 ? parts[1].toLowerCase(Locale.ENGLISH) : "";
            String token = tokens.get(name);
            if (parts.length == 3 && token != null && token.equals(parts[2])) {
                user = name;
                send("<success xmlns='urn:ietf:params:xml:ns:xmpp-sasl'/>");
            } else {
                send("<failure xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><not-authorized/></failure>");
            }
        }

        private void answerIq(Element iq) throws IOException {
            String type = iq.getAttribute("type");
            if ("result".equals(type) || "error".equals(type)) {
                return;
            }
            String id = escape(iq.getAttribute("id"));
            Element child = firstChild(iq);
            if (child != null && "bind".equals(child.getTagName()) && user != null) {
                Element resource = firstChild(child);
                fullJid = user + "@" + domain + "/" + (resource == null ? "chat" : resource.getTextContent().trim());
                Session previous = sessions.put(user, this);
                if (previous != null && previous != this) {
                    previous.send("<stream:error><conflict xmlns='urn:ietf:params:xml:ns:xmpp-streams'/></stream:error></stream:stream>");
                    previous.close();
                }
                send("<iq type='result' id='" + id + "'><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><jid>" + escape(fullJid) + "</jid></bind></iq>");
            } else if (user != null) {
                // ping and any other request of a logged-in client: an empty result
                send("<iq type='result' id='" + id + "' from='" + escape(domain) + "'/>");
            } else {
                send("<iq type='error' id='" + id + "'><error type='auth'><not-authorized xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></iq>");
            }
        }

        private void route(Element message) throws IOException {
            if (fullJid == null) {
                return;
            }
            String type = message.getAttribute("type");
            Element bodyElement = firstChild(message);
            String body = bodyElement == null ? "" : bodyElement.getTextContent();
            if ("notify_ack".equals(type)) {
                acknowledged.add(message.getAttribute("id"));
            } else if ("input_state".equals(type)) {
                Session receiver = sessions.get(bare(message.getAttribute("to")));
                if (receiver != null) {
                    receiver.send("<message type='input_state' id='" + escape(message.getAttribute("id")) + "' from='" + escape(fullJid)
                            + "' to='" + escape(message.getAttribute("to")) + "'><body>" + escape(body) + "</body></message>");
                }
            } else if ("send".equals(type)) {
                send(message, JSON.parseObject(body));
            }
        }

        /** A message the client sends: answered with send_result, stored, delivered to the receiver. */
        private void send(Element message, JSONObject sent) throws IOException {
            String chatType = sent.getString("chattype");
            long id = nextMessageId.getAndIncrement();
            long now = lastTime.updateAndGet(last -> Math.max(last + 1, System.currentTimeMillis()));
            String receiverJid = message.getAttribute("to");
            JSONObject stored = new JSONObject();
            stored.put("msgId", id);
            stored.put("fromJid", fullJid);
            stored.put("toJid", receiverJid);
            stored.put("chatType", chatType);
            stored.put("bizType", sent.getIntValue("biztype"));
            stored.put("msgtype", sent.getIntValue("msgtype"));
            stored.put("messageBody", sent.getString("msg"));
            stored.put("localId", sent.getString("localid"));
            stored.put("threadId", sent.getString("threadid"));
            stored.put("createTime", now);
            history.add(stored);

            JSONObject result = new JSONObject();
            result.put("chattype", chatType);
            result.put("error", 0);
            result.put("tid", String.valueOf(id));
            result.put("create_time", String.valueOf(now));
            send("<message type='send_result' id='" + escape(message.getAttribute("id")) + "' to='" + escape(fullJid) + "'><body>"
                    + escape(result.toJSONString()) + "</body></message>");

            Session receiver = sessions.get(bare(receiverJid));
            if (receiver != null && "chat".equals(chatType)) {
                receiver.send("<message type='chat' id='" + id + "' from='" + escape(fullJid) + "' to='" + escape(receiver.fullJid)
                        + "' msgtype='" + escape(sent.getString("msgtype")) + "' biztype='" + escape(sent.getString("biztype"))
                        + "' localid='" + escape(String.valueOf(sent.getString("localid"))) + "' createtime='" + now
                        + "' threadid='" + escape(String.valueOf(sent.getString("threadid"))) + "'><body>"
                        + escape(String.valueOf(sent.getString("msg"))) + "</body></message>");
            }
        }

        private Element firstChild(Element parent) {
            for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
                if (node instanceof Element) {
                    return (Element) node;
                }
            }
            return null;
        }

        private void send(String xml) throws IOException {
            synchronized (writer) {
                writer.write(xml);
                writer.flush();
            }
        }

        @Override
        public void close() {
            if (user != null) {
                sessions.remove(user, this);
            }
            try {
                socket.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }
}
