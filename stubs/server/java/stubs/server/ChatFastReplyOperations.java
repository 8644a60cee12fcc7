// Stand-in for the chat agents' quick replies ("customer scripts" in named groups): getCategories
// lists the groups in their order, getCustomerScripts the replies of a group or those holding the
// text typed. A test stores the groups and replies the agent has set up. State in memory.
package stubs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public final class ChatFastReplyOperations {

    private final List<JSONObject> groups = new CopyOnWriteArrayList<>();
    private final List<JSONObject> replies = new CopyOnWriteArrayList<>();
    private final AtomicLong nextId = new AtomicLong(300);

    private ChatFastReplyOperations() {
    }

    /** The quick replies of this stand-in server: made on first use, its operations registered. */
    public static synchronized ChatFastReplyOperations register(StandInServer server) {
        ChatFastReplyOperations made = (ChatFastReplyOperations) server.store.get("fastReplies");
        if (made == null) {
            made = new ChatFastReplyOperations();
            server.store.put("fastReplies", made);
            final ChatFastReplyOperations replies = made;
            server.registerOperation("getCategories", (service, request, s) -> replies.categories());
            server.registerOperation("getCustomerScripts", (service, request, s) -> replies.scripts(request));
        }
        return made;
    }

    /** Stores a group of replies with the texts given, after the groups already there; its code. */
    public String addGroup(String name, String... texts) {
        long id = nextId.incrementAndGet();
        JSONObject group = new JSONObject();
        group.put("id", id);
        group.put("code", "G" + id);
        group.put("name", name);
        group.put("sortNo", groups.size() + 1);
        groups.add(group);
        for (int i = 0; i < texts.length; i++) {
            JSONObject reply = new JSONObject();
            reply.put("id", nextId.incrementAndGet());
            reply.put("content", texts[i]);
            reply.put("sortNo", i + 1);
            reply.put("categoryId", id);
            replies.add(reply);
        }
        return group.getString("code");
    }

    private JSONObject categories() {
        JSONObject answer = new JSONObject();
        answer.put("categories", new JSONArray(new java.util.ArrayList<Object>(groups)));
        return answer;
    }

    private JSONObject scripts(JSONObject request) {
        String code = request.getString("categoryCode");
        String text = request.getString("content");
        if ((code == null || code.isEmpty()) && (text == null || text.isEmpty())) {
            return StandInServer.failure("categoryCode or content is required");
        }
        JSONArray found = new JSONArray();
        for (JSONObject reply : replies) {
            boolean inGroup = code == null || code.isEmpty() || code.equals(groupCode(reply.getLongValue("categoryId")));
            boolean holdsText = text == null || text.isEmpty() || reply.getString("content").contains(text);
            if (inGroup && holdsText) {
                found.add(reply);
            }
        }
        JSONObject answer = new JSONObject();
        answer.put("customerScripts", found);
        return answer;
    }

    private String groupCode(long id) {
        for (JSONObject group : groups) {
            if (group.getLongValue("id") == id) {
                return group.getString("code");
            }
        }
        return null;
    }
}
