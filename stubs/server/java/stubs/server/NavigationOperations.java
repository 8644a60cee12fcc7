// Stand-in for the driver's order status service that the navigation page's slide-to-arrive bar
// posts to (the page hands its URL over as reqUrl; here an SOA path ending in changeStatus). The
// server keeps, per order, the arrivals reported (store "navigationArrivals": processType 2 the
// pick-up point, 3 the destination, with position, address and user); an arrival already
// reported is refused, as is a report without order or position.
package stubs.server;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class NavigationOperations {
    private NavigationOperations() {
    }

    /** The arrivals reported, per order encrypt id, in the order they came. */
    @SuppressWarnings("unchecked")
    public static Map<String, List<JSONObject>> arrivals(StandInServer server) {
        return (Map<String, List<JSONObject>>) server.store.computeIfAbsent("navigationArrivals", k -> new ConcurrentHashMap<String, List<JSONObject>>());
    }

    public static void register(StandInServer server) {
        server.registerOperation("changeStatus", (service, request, s) -> {
            String order = request.getString("orderEncryptId");
            String position = request.getString("currentPosition");
            int processType = request.getIntValue("processType");
            if (order == null || order.isEmpty() || position == null || !position.contains(",")) {
                return answer("100001", "orderEncryptId and currentPosition are required");
            }
            if (processType != 2 && processType != 3) {
                return answer("100002", "unknown processType " + processType);
            }
            List<JSONObject> reported = arrivals(s).computeIfAbsent(order, k -> new CopyOnWriteArrayList<>());
            for (JSONObject r : reported) {
                if (r.getIntValue("processType") == processType) {
                    return answer("100003", "already reported");
                }
            }
            reported.add(request);
            return answer("000000", "success");
        });
    }

    private static JSONObject answer(String code, String message) {
        JSONObject status = new JSONObject();
        status.put("rcode", code);
        status.put("rmsg", message);
        JSONObject answer = new JSONObject();
        answer.put("restStatus", status);
        return answer;
    }
}
