// Stand-in for the chat servers' agent profile operations: the agent changing its name and avatar
// (updateVenAgent); the profile the agent reads back (getVenAgentByUid, ChatConversationOperations)
// carries what was set, the vendor's switches for the profile (ChatServer.setAgentOption) and for each
// service type (ChatServer.setServiceOption). The caller is the account whose token its cookie carries. State in memory.
package stubs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Collections;
import java.util.Map;

final class ChatAgentOperations {

    private ChatAgentOperations() {
    }

    static void register(StandInServer server, ChatServer chat) {
        server.registerOperation("updateVenAgent", (service, request, s) -> {
            String user = ChatConversationOperations.caller(chat);
            if (user == null) {
                throw new IllegalArgumentException("no valid ticket in the request's cookie");
            }
            JSONObject profile = chat.profiles.computeIfAbsent(user, k -> new JSONObject());
            if (request.getString("nickName") != null) {
                profile.put("nickname", request.getString("nickName"));
            }
            if (request.getString("avatarUrl") != null) {
                profile.put("avatar", request.getString("avatarUrl"));
            }
            return new JSONObject();
        });
    }

    /** The user's profile switches, as the agent's own option list, and the vendor's switches of each service type. */
    static JSONObject options(ChatServer chat, String user) {
        JSONObject options = new JSONObject();
        JSONObject agentOption = option("AGENT", user, chat.agentOptions.getOrDefault(user, Collections.emptyMap()));
        if (agentOption != null) {
            options.put("agentOption", agentOption);
        }
        JSONArray serviceTypes = new JSONArray();
        for (Map.Entry<String, Map<String, String>> serviceType : chat.serviceOptions.entrySet()) {
            serviceTypes.add(option("SERVICE_TYPE", serviceType.getKey(), serviceType.getValue()));
        }
        if (!serviceTypes.isEmpty()) {
            options.put("serviceTypeOptionList", serviceTypes);
        }
        return options;
    }

    /** The switches of one owner (none without switches). */
    private static JSONObject option(String ownerType, String ownerCode, Map<String, String> switches) {
        JSONArray list = new JSONArray();
        for (Map.Entry<String, String> option : switches.entrySet()) {
            JSONObject item = new JSONObject();
            item.put("optionCode", option.getKey());
            item.put("optionValue", option.getValue());
            list.add(item);
        }
        if (list.isEmpty()) {
            return null;
        }
        JSONObject owner = new JSONObject();
        owner.put("ownerType", ownerType);
        owner.put("ownerCode", ownerCode);
        owner.put("venOptionList", list);
        return owner;
    }
}
