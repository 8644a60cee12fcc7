// Stand-in for the chat servers' agent profile operations: the agent changing its name and avatar
// (updateVenAgent); the profile the agent reads back (getVenAgentByUid, ChatConversationOperations)
// carries what was set and the vendor's switches for the profile (ChatServer.setAgentOption). The caller is the account whose token its cookie carries. State in memory.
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

    /** The user's profile switches, as the agent's own option list (none without switches). */
    static JSONObject options(ChatServer chat, String user) {
        JSONArray list = new JSONArray();
        for (Map.Entry<String, String> option : chat.agentOptions.getOrDefault(user, Collections.emptyMap()).entrySet()) {
            JSONObject item = new JSONObject();
            item.put("optionCode", option.getKey());
            item.put("optionValue", option.getValue());
            list.add(item);
        }
        if (list.isEmpty()) {
            return new JSONObject();
        }
        JSONObject agentOption = new JSONObject();
        agentOption.put("ownerType", "AGENT");
        agentOption.put("ownerCode", user);
        agentOption.put("venOptionList", list);
        JSONObject options = new JSONObject();
        options.put("agentOption", agentOption);
        return options;
    }
}
