// Stand-in for the content report service (SOA 14266 reportContent) that the report dialog sends
// the picked reason to. A report needs the content id and the report type; the server keeps each
// accepted report (store "reports") and answers with the number it was given.
package stubs.server;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ReportOperations {
    private ReportOperations() {
    }

    @SuppressWarnings("unchecked")
    public static List<JSONObject> reports(StandInServer server) {
        return (List<JSONObject>) server.store.computeIfAbsent("reports", k -> new CopyOnWriteArrayList<JSONObject>());
    }

    public static void register(StandInServer server) {
        server.registerOperation("reportContent", (service, request, s) -> {
            if (!request.containsKey("contentId") || !request.containsKey("reportType")) {
                throw new IllegalArgumentException("contentId and reportType are required");
            }
            JSONObject report = new JSONObject();
            for (String key : new String[]{"contentType", "contentId", "reportType", "businessId"}) {
                report.put(key, request.get(key));
            }
            List<JSONObject> reports = reports(s);
            reports.add(report);
            JSONObject answer = new JSONObject();
            answer.put("reportId", reports.size());
            return answer;
        });
    }
}
