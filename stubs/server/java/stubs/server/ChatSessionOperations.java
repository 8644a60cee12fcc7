// Stand-in for the chat servers' session operations: a vendor opening a group chat with the
// operator (createChatB2O), with a customer (startChatB2C) or for an order with agents it names
// (startChatB2MC). The same vendor, service, thread and
// order (or customer) reopen the group made the first time; a new one gets the next ids. Each
// group keeps what was sent to open it and who opened it (the account of the request's cookie).
// State in memory.
package stubs.server;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

final class ChatSessionOperations {

    private final Map<String, JSONObject> groups = new ConcurrentHashMap<>();
    private final AtomicLong nextId = new AtomicLong(5000);

    private final ChatServer chat;
    private final ChatGroupOperations members;

    private ChatSessionOperations(ChatServer chat, ChatGroupOperations members) {
        this.chat = chat;
        this.members = members;
    }

    static ChatSessionOperations register(StandInServer server, ChatServer chat, ChatGroupOperations members) {
        ChatSessionOperations sessions = new ChatSessionOperations(chat, members);
        server.registerOperation("createChatB2O", (service, request, s) -> sessions.open("b2o", request,
                request.getString("threadId"), request.getString("orderNo")));
        server.registerOperation("startChatB2C", (service, request, s) -> sessions.open("b2c", request,
                request.getString("customerUid"), request.getString("threadId")));
        server.registerOperation("startChatB2MC", (service, request, s) -> sessions.openWithAgents(request));
        return sessions;
    }

    /** A group for an order with the vendor's agents the request names, who join it as ordinary agents. */
    private JSONObject openWithAgents(JSONObject request) {
        JSONObject answer = open("b2mc", request, request.getString("threadId"), request.getString("orderNo"));
        if (answer.getString("groupId") != null && request.getJSONArray("vendorAgentUids") != null) {
            members.joined(answer.getString("groupId"), request.getJSONArray("vendorAgentUids"));
        }
        return answer;
    }

    /** The groups the user opened, oldest first. */
    java.util.List<JSONObject> groupsOf(String user) {
        java.util.List<JSONObject> mine = new java.util.ArrayList<>();
        for (JSONObject group : groups.values()) {
            if (user.equals(group.getString("opener"))) {
                mine.add(group);
            }
        }
        mine.sort(java.util.Comparator.comparingLong(group -> group.getLongValue("workSheetId")));
        return mine;
    }

    private JSONObject open(String direction, JSONObject request, String first, String second) {
        String vendor = request.getString("vendorRefId");
        String service = request.getString("serviceType");
        if (vendor == null || vendor.isEmpty() || service == null || service.isEmpty()) {
            return StandInServer.failure("vendorRefId and serviceType are required");
        }
        String opener = ChatConversationOperations.caller(chat);
        String key = direction + "|" + vendor + "|" + service + "|" + first + "|" + second;
        JSONObject group = groups.computeIfAbsent(key, k -> {
            long id = nextId.incrementAndGet();
            JSONObject made = new JSONObject();
            made.put("groupId", request.getString("groupId") != null ? request.getString("groupId") : direction + "-" + id);
            made.put("workSheetId", id);
            made.put("sessionId", "s-" + id);
            made.put("conversationKey", direction + ":" + vendor + ":" + id);
            made.put("sidMod", "0");
            made.put("groupTitle", request.getString("groupTitle"));
            made.put("extParams", request.get("extParams") == null ? null : String.valueOf(request.get("extParams")));
            made.put("opener", opener);
            made.put("direction", direction.toUpperCase(java.util.Locale.ENGLISH));
            made.put("vendorRefId", vendor);
            made.put("serviceType", service);
            made.put("threadId", request.getString("threadId"));
            made.put("createTime", System.currentTimeMillis());
            members.opened(made, direction, request);
            return made;
        });
        JSONObject answer = new JSONObject();
        answer.putAll(group);
        return answer;
    }
}
