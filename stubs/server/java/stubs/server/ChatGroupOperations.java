// Stand-in for the chat servers' group operations: the members of the groups that the session
// operations open (the opening user as the vendor's master agent, with the operator or the
// customer), their names (getRemarkList, by group, or by user with the name and avatar the user
// gave itself), removing members and finishing
// (finishConversation), handing the master role on (transferVenMaster), the vendor's agents who
// may be invited (getInviteMemberList, getInviteMemberListBySkillGroup: the chat accounts not in
// the group) and inviting them (inviteVenAgent), and checking that an order has a group of the
// vendor (verifyOrderId). State in memory.
package stubs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds each group's members in memory, keyed by lowercased user id, and answers the chat group
 * operations from them. The session operations call opened first, and operations that look a group
 * up by id, conversation key or work sheet id depend on that call. opened records the order
 * number, maps both the conversation key and the work sheet id to the group id, and seats the
 * opener as master along with the customer or an operator named "op" plus the service type; joined
 * then adds named agents as basic members. group() throws IllegalArgumentException for a null or
 * unknown id instead of returning a failure. finish, transfer and invite act for the caller that
 * ChatConversationOperations resolves, and check the master right in the member's rolesV2Map.
 * search scans the ChatServer history for messages sent to the group's jid, and falls back to a
 * built opening notice when the group has none.
 */
final class ChatGroupOperations {

    private final ChatServer chat;
    /** Members by group id, each by user id, in order of joining. */
    private final Map<String, Map<String, JSONObject>> groups = new ConcurrentHashMap<>();
    /** The groups as the session operations made them, by group id, with the order they are for. */
    private final Map<String, JSONObject> made = new ConcurrentHashMap<>();
    /** Group ids by conversation key and by work sheet id. */
    private final Map<String, String> groupOfKey = new ConcurrentHashMap<>();
    /** The groups finished for a user ("gid|uid"). */
    final List<String> finished = new java.util.concurrent.CopyOnWriteArrayList<>();

    private ChatGroupOperations(ChatServer chat) {
        this.chat = chat;
    }

    static ChatGroupOperations register(StandInServer server, ChatServer chat) {
        ChatGroupOperations ops = new ChatGroupOperations(chat);
        server.store.put("chatGroups", ops);
        server.registerOperation("getRemarkList", (service, request, s) -> ops.remarkList(request));
        server.registerOperation("finishConversation", (service, request, s) -> ops.finish(request));
        server.registerOperation("transferVenMaster", (service, request, s) -> ops.transfer(request));
        server.registerOperation("getInviteMemberList", (service, request, s) -> ops.inviteList(request));
        server.registerOperation("getInviteMemberListBySkillGroup", (service, request, s) -> ops.inviteListBySkillGroup(request));
        server.registerOperation("inviteVenAgent", (service, request, s) -> ops.invite(request));
        server.registerOperation("searchConversation", (service, request, s) -> ops.search(request));
        server.registerOperation("verifyOrderId", (service, request, s) -> ops.verifyOrder(request));
        return ops;
    }

    /** A group the session operations made: its opener is the vendor's master agent. */
    void opened(JSONObject group, String direction, JSONObject request) {
        String gid = group.getString("groupId");
        JSONObject kept = new JSONObject();
        kept.putAll(group);
        kept.put("orderNo", request.getString("orderNo"));
        made.put(gid, kept);
        groupOfKey.put(group.getString("conversationKey"), gid);
        groupOfKey.put(String.valueOf(group.get("workSheetId")), gid);
        Map<String, JSONObject> members = new LinkedHashMap<>();
        String user = group.getString("opener");
        if (user != null) {
            members.put(user, member(gid, user, "ROLETYPE_AGENT", "IDENTITY_B", "RIGHT_MASTER"));
        }
        if ("b2c".equals(direction) && request.getString("customerUid") != null) {
            String customer = request.getString("customerUid").toLowerCase(Locale.ENGLISH);
            members.put(customer, member(gid, customer, "ROLETYPE_USER", "IDENTITY_CUSTOMER", "RIGHT_BASIC"));
        } else {
            String operator = "op" + request.getString("serviceType");
            members.put(operator, member(gid, operator, "ROLETYPE_AGENT", "IDENTITY_OP", "RIGHT_MASTER"));
            // the Ctrip agent serving the group, whom the conversation names
            group.put("ctripAgentId", operator);
        }
        groups.put(gid, members);
    }

    /** Agents named when their group was made: ordinary agents of it. */
    void joined(String gid, JSONArray uids) {
        for (Object uid : uids) {
            String id = String.valueOf(uid).toLowerCase(Locale.ENGLISH);
            group(gid).putIfAbsent(id, member(gid, id, "ROLETYPE_AGENT", "IDENTITY_B", "RIGHT_BASIC"));
        }
    }

    /** Success when a group of the vendor was made for the order. */
    private JSONObject verifyOrder(JSONObject request) {
        for (JSONObject group : made.values()) {
            if (request.getString("orderId").equals(group.getString("orderNo"))
                    && group.getString("vendorRefId").equals(request.getString("vendorRefId"))) {
                JSONObject verified = new JSONObject();
                verified.put("success", true);
                return verified;
            }
        }
        return StandInServer.failure("no order " + request.getString("orderId") + " of the vendor");
    }

    /** The account whose token the request's cookie carries, or null. */
    private String caller() {
        return ChatConversationOperations.caller(chat);
    }

    private static JSONObject member(String gid, String uid, String type, String identity, String right) {
        JSONObject roles = new JSONObject();
        roles.put("type", type);
        roles.put("identity", identity);
        roles.put("right", right);
        JSONObject member = new JSONObject();
        member.put("userId", uid);
        member.put("userJid", uid + "@ctrip.com");
        member.put("groupId", gid);
        member.put("userName", uid);
        member.put("userNickName", uid);
        member.put("userAvatar", "");
        member.put("userJoinTime", System.currentTimeMillis());
        member.put("rolesV2Map", roles);
        return member;
    }

    private Map<String, JSONObject> group(String gid) {
        Map<String, JSONObject> members = gid == null ? null : groups.get(gid);
        if (members == null) {
            throw new IllegalArgumentException("no group " + gid);
        }
        return members;
    }

    private JSONObject remarkList(JSONObject request) {
        JSONArray list = new JSONArray();
        JSONArray uids = request.getJSONArray("uidList");
        if (request.getString("gid") != null) {
            for (JSONObject member : group(request.getString("gid")).values()) {
                if (uids == null || uids.contains(member.getString("userId"))) {
                    list.add(member);
                }
            }
        } else if (uids != null) {
            for (Object uid : uids) {
                JSONObject known = null;
                for (Map<String, JSONObject> members : groups.values()) {
                    known = known != null ? known : members.get(String.valueOf(uid).toLowerCase(Locale.ENGLISH));
                }
                JSONObject found = new JSONObject();
                found.putAll(known != null ? known : member(null, String.valueOf(uid), null, null, null));
                // the name and avatar the user gave itself (updateVenAgent)
                JSONObject profile = chat.profiles.getOrDefault(String.valueOf(uid).toLowerCase(Locale.ENGLISH), new JSONObject());
                found.put("userNickName", profile.getString("nickname") != null ? profile.getString("nickname") : found.getString("userNickName"));
                found.put("userAvatar", profile.getString("avatar") != null ? profile.getString("avatar") : found.getString("userAvatar"));
                list.add(found);
            }
        }
        JSONObject answer = new JSONObject();
        answer.put("remarkList", list);
        return answer;
    }

    /** With venAgentUids the owner removes those agents; without, the asking user's part ends. */
    private JSONObject finish(JSONObject request) {
        String gid = groupOfKey.get(String.valueOf(request.getString("conversationKey")));
        Map<String, JSONObject> members = group(gid);
        String user = caller();
        JSONArray uids = request.getJSONArray("venAgentUids");
        if (uids == null) {
            members.remove(user);
            finished.add(gid + "|" + user);
        } else {
            if (!isMaster(members.get(user))) {
                return StandInServer.failure("only the master agent removes members");
            }
            for (Object uid : uids) {
                members.remove(String.valueOf(uid).toLowerCase(Locale.ENGLISH));
            }
        }
        return new JSONObject();
    }

    private JSONObject transfer(JSONObject request) {
        Map<String, JSONObject> members = group(request.getString("groupId"));
        JSONObject from = members.get(caller());
        JSONObject to = members.get(String.valueOf(request.getString("targetVenAgentUid")).toLowerCase(Locale.ENGLISH));
        if (!isMaster(from) || to == null || !"IDENTITY_B".equals(to.getJSONObject("rolesV2Map").getString("identity"))) {
            return StandInServer.failure("the master role goes from the master to a vendor agent of the group");
        }
        from.getJSONObject("rolesV2Map").put("right", "RIGHT_BASIC");
        to.getJSONObject("rolesV2Map").put("right", "RIGHT_MASTER");
        return new JSONObject();
    }

    private static boolean isMaster(JSONObject member) {
        return member != null && "IDENTITY_B".equals(member.getJSONObject("rolesV2Map").getString("identity"))
                && "RIGHT_MASTER".equals(member.getJSONObject("rolesV2Map").getString("right"));
    }

    /** The chat's accounts not in the group whose name holds the nickname: idle when connected, else offline. */
    private JSONArray invitable(Map<String, JSONObject> members, String nickname) {
        JSONArray agents = new JSONArray();
        for (String account : chat.accounts()) {
            if (!members.containsKey(account) && (nickname == null || account.contains(nickname.toLowerCase(Locale.ENGLISH)))) {
                JSONObject agent = new JSONObject();
                agent.put("agentUid", account);
                agent.put("nickname", account);
                agent.put("avatar", "");
                agent.put("status", chat.isOnline(account) ? 0 : 11);
                agents.add(agent);
            }
        }
        return agents;
    }

    private JSONObject inviteList(JSONObject request) {
        JSONArray agents = invitable(group(request.getString("groupId")), request.getString("nickname"));
        JSONObject page = new JSONObject();
        page.put("pageIndex", 1);
        page.put("totalCount", agents.size());
        page.put("totalPage", 1);
        JSONObject answer = new JSONObject();
        answer.put("agentInfos", agents);
        answer.put("pageInfo", page);
        return answer;
    }

    /**
     * The invitable agents by skill group, in one page: the vendor has no skill groups, so all of
     * them are ungrouped, kept when their chat status is among those asked for; they carry no duty
     * status or job, so a filter on those keeps none.
     */
    private JSONObject inviteListBySkillGroup(JSONObject request) {
        JSONArray agents = new JSONArray();
        if (request.getIntValue("pageIndex") <= 1 && request.getJSONArray("dutyStatus") == null && request.getJSONArray("jobPositions") == null) {
            JSONArray status = request.getJSONArray("status");
            for (Object agent : invitable(group(request.getString("groupId")), request.getString("nickname"))) {
                if (status == null || status.contains(((JSONObject) agent).getIntValue("status"))) {
                    agents.add(agent);
                }
            }
        }
        JSONObject result = new JSONObject();
        result.put("agentInfoList", agents);
        result.put("skillGroupList", new JSONArray());
        JSONObject answer = new JSONObject();
        answer.put("results", new JSONArray(java.util.Collections.singletonList(result)));
        return answer;
    }

    /** The app sends the group's service type and its work sheet id. */
    private JSONObject invite(JSONObject request) {
        String gid = groupOfKey.get(String.valueOf(request.getString("workSheetId")));
        Map<String, JSONObject> members = group(gid);
        if (!isMaster(members.get(caller()))) {
            return StandInServer.failure("only the master agent invites");
        }
        List<String> added = new ArrayList<>();
        for (Object uid : request.getJSONArray("venAgentUidList")) {
            String id = String.valueOf(uid).toLowerCase(Locale.ENGLISH);
            members.putIfAbsent(id, member(gid, id, "ROLETYPE_AGENT", "IDENTITY_B", "RIGHT_BASIC"));
            added.add(id);
        }
        JSONObject answer = new JSONObject();
        answer.put("sessionId", "s-" + request.getString("workSheetId"));
        answer.put("workSheetId", request.getString("workSheetId"));
        answer.put("invited", added);
        return answer;
    }

    /**
     * The caller's groups whose messages (contentSearchList), members' names (customerSearchList)
     * or order number (orderSearchList) hold the text, each with the message that matched or the
     * group's latest.
     */
    private JSONObject search(JSONObject request) {
        String user = caller();
        String text = String.valueOf(request.getString("searchValue")).toLowerCase(Locale.ENGLISH);
        JSONArray contents = new JSONArray();
        JSONArray customers = new JSONArray();
        JSONArray orders = new JSONArray();
        for (Map.Entry<String, Map<String, JSONObject>> entry : groups.entrySet()) {
            JSONObject group = made.get(entry.getKey());
            if (group == null || !entry.getValue().containsKey(user)) {
                continue;
            }
            JSONObject latest = null;
            for (JSONObject message : chat.history()) {
                if (message.getString("toJid") != null && message.getString("toJid").toLowerCase(Locale.ENGLISH).startsWith(entry.getKey() + "@")) {
                    latest = message;
                    if (String.valueOf(message.getString("messageBody")).toLowerCase(Locale.ENGLISH).contains(text)) {
                        contents.add(found(group, message));
                    }
                }
            }
            if (latest == null) {
                // a group with no message yet: its opening, as the group's own notice
                latest = new JSONObject();
                latest.put("msgId", "0");
                latest.put("fromJid", entry.getKey() + "@conference/" + group.getString("opener"));
                latest.put("toJid", user + "@ctrip.com");
                latest.put("msgtype", 0);
                latest.put("messageBody", new JSONObject(java.util.Collections.singletonMap("text", group.getString("groupTitle"))).toJSONString());
                latest.put("createTime", group.getLongValue("createTime"));
            }
            for (JSONObject member : entry.getValue().values()) {
                if (!member.getString("userId").equals(user) && member.getString("userNickName").toLowerCase(Locale.ENGLISH).contains(text)) {
                    customers.add(found(group, latest));
                    break;
                }
            }
            if (group.getString("orderNo") != null && group.getString("orderNo").toLowerCase(Locale.ENGLISH).contains(text)) {
                orders.add(found(group, latest));
            }
        }
        JSONObject page = new JSONObject();
        page.put("pageNo", request.getIntValue("pageNo"));
        page.put("totalCount", contents.size() + customers.size() + orders.size());
        JSONObject answer = new JSONObject();
        answer.put("contentSearchList", contents);
        answer.put("customerSearchList", customers);
        answer.put("orderSearchList", orders);
        answer.put("pageInfo", page);
        return answer;
    }

    private static JSONObject found(JSONObject group, JSONObject message) {
        JSONObject conversation = ChatConversationOperations.conversationOf(group);
        conversation.put("displayName", group.getString("groupTitle"));
        conversation.put("relationOrderId", group.getString("orderNo"));
        JSONObject result = new JSONObject();
        result.put("conversation", conversation);
        result.put("message", message);
        return result;
    }
}
