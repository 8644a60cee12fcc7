// Stand-in for the chat servers' conversation operations of the vendor chat (implus): the agent's
// profile (getVenAgentByUid), the single chats and their unread counts (getLatestSingleChat), a
// single chat's history (getHistorySingleChat), read marks (putAdviceOfReadByMsgId), the groups the
// agent opened (getConversationList, getConversationInfoByGidList) and system notices (none are
// kept). The caller is the account whose token its cookie carries; chats and history are those the
// chat listener (ChatServer) routed. State in memory.
package stubs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class ChatConversationOperations {

    /** Each page of a single chat's history holds this many messages, as the client reads its pages. */
    private static final int PAGE = 100;

    private final ChatServer chat;
    /** The id of the last message each user has read, by user and partner. */
    private final Map<String, Long> readUpTo = new ConcurrentHashMap<>();

    private ChatConversationOperations(ChatServer chat) {
        this.chat = chat;
    }

    static void register(StandInServer server, ChatServer chat, ChatSessionOperations sessions) {
        ChatConversationOperations ops = new ChatConversationOperations(chat);
        server.registerOperation("getVenAgentByUid", (service, request, s) -> ops.agent(ops.caller()));
        server.registerOperation("getLatestSingleChat", (service, request, s) -> ops.singleChats(ops.caller(), request));
        server.registerOperation("getHistorySingleChat", (service, request, s) -> ops.singleHistory(ops.caller(), request));
        server.registerOperation("putAdviceOfReadByMsgId", (service, request, s) -> ops.markRead(ops.caller(), request));
        server.registerOperation("getConversationList", (service, request, s) -> {
            String user = ops.caller();
            JSONObject answer = ops.groups(sessions.groupsOf(user));
            // the state the agent last picked (setVenAgentStatus), which the app shows again on each refresh
            answer.put("currentStatus", chat.agentStates.getOrDefault(user, 0));
            return answer;
        });
        server.registerOperation("getConversationInfoByGidList", (service, request, s) -> ops.groupInfo(ops.caller(), request));
        server.registerOperation("getSystemNotice", (service, request, s) -> {
            JSONObject answer = new JSONObject();
            answer.put("messages", new JSONArray());
            return answer;
        });
    }

    private String caller() {
        String user = caller(chat);
        if (user == null) {
            throw new IllegalArgumentException("no valid ticket in the request's cookie");
        }
        return user;
    }

    /** The account whose token the cookie of the request being answered carries, or null. */
    static String caller(ChatServer chat) {
        StandInServer.Received request = StandInServer.currentRequest();
        String cookie = request == null ? null : request.headers.get("cookie");
        for (String pair : cookie == null ? new String[0] : cookie.split(";")) {
            int eq = pair.indexOf('=');
            String user = eq < 0 ? null : chat.userWithToken(pair.substring(eq + 1).trim());
            if (user != null) {
                return user;
            }
        }
        return null;
    }

    private JSONObject agent(String user) {
        JSONObject agent = new JSONObject();
        agent.put("ctripUid", user);
        // the agent's record id, the same for the same account
        agent.put("id", (user.hashCode() & 0x7fffffffL) + 1);
        // the vendor's reference of its agent, which the app's agent record requires
        agent.put("agentRefId", user);
        // the business types where a master agent hands on its role before leaving a customer's group: none
        agent.put("c2BCloseTransferMasterAgentBizTypes", new JSONArray());
        agent.put("loginName", user);
        agent.put("nickname", user);
        agent.put("showSingleChatTab", true);
        agent.put("showSystemNoticeTab", true);
        agent.putAll(chat.profiles.getOrDefault(user, new JSONObject()));
        JSONObject answer = new JSONObject();
        answer.put("venAgent", agent);
        answer.put("venAgentOption", ChatAgentOperations.options(chat, user));
        return answer;
    }

    private static String bare(String jid) {
        String name = jid == null ? "" : jid;
        int at = name.indexOf('@');
        name = at < 0 ? (name.indexOf('/') < 0 ? name : name.substring(0, name.indexOf('/'))) : name.substring(0, at);
        return name.toLowerCase(Locale.ENGLISH);
    }

    private boolean isRead(String user, String partner, JSONObject message) {
        return bare(message.getString("fromJid")).equals(user)
                || message.getLongValue("msgId") <= readUpTo.getOrDefault(user + "|" + partner, 0L);
    }

    /** The single-chat messages between the user and others, oldest first, by partner. */
    private Map<String, List<JSONObject>> singleMessages(String user) {
        Map<String, List<JSONObject>> byPartner = new java.util.LinkedHashMap<>();
        for (JSONObject message : chat.history()) {
            if (!"chat".equals(message.getString("chatType"))) {
                continue;
            }
            String from = bare(message.getString("fromJid"));
            String to = bare(message.getString("toJid"));
            if (from.equals(user) || to.equals(user)) {
                byPartner.computeIfAbsent(from.equals(user) ? to : from, k -> new ArrayList<>()).add(message);
            }
        }
        return byPartner;
    }

    private JSONObject singleChats(String user, JSONObject request) {
        long since = request.getLongValue("lastMessageTime");
        JSONArray conversations = new JSONArray();
        long latest = since;
        for (Map.Entry<String, List<JSONObject>> chatWith : singleMessages(user).entrySet()) {
            List<JSONObject> messages = chatWith.getValue();
            JSONObject last = messages.get(messages.size() - 1);
            long time = last.getLongValue("createTime");
            if (time <= since) {
                continue;
            }
            int unread = 0;
            for (JSONObject message : messages) {
                unread += isRead(user, chatWith.getKey(), message) ? 0 : 1;
            }
            JSONObject conversation = new JSONObject();
            conversation.put("partnerJid", chatWith.getKey());
            conversation.put("type", "chat");
            conversation.put("name", chatWith.getKey());
            conversation.put("avatar", "");
            conversation.put("createAt", messages.get(0).getLongValue("createTime"));
            conversation.put("bizType", String.valueOf(last.getIntValue("bizType")));
            conversation.put("unreadCount", unread);
            conversation.put("lastTimestamp", time);
            conversation.put("msgType", last.getIntValue("msgtype"));
            conversation.put("lastMsgSender", bare(last.getString("fromJid")));
            conversation.put("lastMsgId", last.getLongValue("msgId"));
            conversation.put("lastMessage", last.getString("messageBody"));
            conversations.add(conversation);
            latest = Math.max(latest, time);
        }
        JSONObject answer = new JSONObject();
        answer.put("messages", conversations);
        answer.put("haveRest", false);
        answer.put("lastMessageTime", latest);
        return answer;
    }

    /** A page of a single chat, newest first, older than beginTime when one is given. */
    private JSONObject singleHistory(String user, JSONObject request) {
        String partner = String.valueOf(request.getString("targetUid")).toLowerCase(Locale.ENGLISH);
        long before = request.getLongValue("beginTime");
        List<JSONObject> messages = singleMessages(user).getOrDefault(partner, new ArrayList<>());
        JSONArray page = new JSONArray();
        long oldest = 0;
        for (int i = messages.size() - 1; i >= 0 && page.size() < PAGE; i--) {
            JSONObject message = messages.get(i);
            long time = message.getLongValue("createTime");
            if (before > 0 && time >= before) {
                continue;
            }
            JSONObject item = new JSONObject();
            item.put("msgId", String.valueOf(message.getLongValue("msgId")));
            item.put("messageBody", message.getString("messageBody"));
            item.put("fromJid", message.getString("fromJid"));
            item.put("toJid", message.getString("toJid"));
            item.put("threadId", message.getString("threadId"));
            item.put("createTime", time);
            item.put("bizType", String.valueOf(message.getIntValue("bizType")));
            item.put("msgType", message.getIntValue("msgtype"));
            item.put("isread", isRead(user, partner, message));
            item.put("partner", partner);
            page.add(item);
            oldest = time;
        }
        JSONObject answer = new JSONObject();
        answer.put("messages", page);
        answer.put("lastMessageTime", oldest);
        return answer;
    }

    private JSONObject markRead(String user, JSONObject request) {
        String partner = String.valueOf(request.getString("partnerJid")).toLowerCase(Locale.ENGLISH);
        readUpTo.merge(user + "|" + partner, request.getLongValue("msgId"), Math::max);
        return new JSONObject();
    }

    /** A group the caller is in, as the conversation lists read it. */
    static JSONObject conversationOf(JSONObject group) {
        JSONObject conversation = new JSONObject();
        conversation.put("id", group.getLongValue("workSheetId"));
        conversation.put("gid", group.getString("groupId"));
        conversation.put("sessionId", group.getString("sessionId"));
        conversation.put("conversationKey", group.getString("conversationKey"));
        conversation.put("threadId", group.getString("threadId"));
        conversation.put("refId", group.getString("vendorRefId"));
        conversation.put("serviceType", group.getString("serviceType"));
        conversation.put("conversationType", group.getString("direction"));
        conversation.put("groupTitle", group.getString("groupTitle"));
        conversation.put("ctripAgentId", group.getString("ctripAgentId"));
        conversation.put("inGroup", 1);
        // open: the app reads 0 as finished
        conversation.put("status", 2);
        return conversation;
    }

    private JSONObject groups(List<JSONObject> groups) {
        JSONArray list = new JSONArray();
        long latest = 0;
        for (JSONObject group : groups) {
            JSONObject conversation = conversationOf(group);
            conversation.put("isOwner", true);
            conversation.put("lastUpdateTime", group.getLongValue("createTime"));
            list.add(conversation);
            latest = Math.max(latest, group.getLongValue("createTime"));
        }
        JSONObject answer = new JSONObject();
        answer.put("conversationList", list);
        answer.put("haveRest", false);
        answer.put("lastUpdateTime", latest);
        return answer;
    }

    /** Each group's unread count and latest message, from the group messages routed to it. */
    private JSONObject groupInfo(String user, JSONObject request) {
        JSONArray infos = new JSONArray();
        JSONArray gids = request.getJSONArray("gidList");
        for (int i = 0; gids != null && i < gids.size(); i++) {
            String gid = gids.getString(i).toLowerCase(Locale.ENGLISH);
            int unread = 0;
            JSONObject latest = null;
            for (JSONObject message : chat.history()) {
                if ("groupchat".equals(message.getString("chatType")) && bare(message.getString("toJid")).equals(gid)) {
                    unread += isRead(user, gid, message) ? 0 : 1;
                    latest = message;
                }
            }
            JSONObject info = new JSONObject();
            info.put("gid", gids.getString(i));
            info.put("unreadCount", unread);
            if (latest != null) {
                JSONObject message = new JSONObject();
                message.put("msgId", String.valueOf(latest.getLongValue("msgId")));
                message.put("messageBody", latest.getString("messageBody"));
                message.put("fromJid", gids.getString(i) + "@muc/" + bare(latest.getString("fromJid")));
                message.put("toJid", user);
                message.put("createTime", latest.getLongValue("createTime"));
                message.put("bizType", String.valueOf(latest.getIntValue("bizType")));
                message.put("msgtype", latest.getIntValue("msgtype"));
                info.put("message", message);
            }
            infos.add(info);
        }
        JSONObject answer = new JSONObject();
        answer.put("conversationInfoList", infos);
        return answer;
    }
}
