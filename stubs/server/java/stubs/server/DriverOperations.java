// Stand-in for the driver services' own server: the order push hub (a SignalR hub, "CarHailingHub",
// under /signalr: negotiate, a server-sent-events stream per connection, send, abort) and the
// driving record API (/api/Location/DrivingRecord) and the video upload (a multipart form under
// /isdebookingvendorweb/wechatzcb/UploadVideo). State in memory: the hub's connections and
// logged-in drivers, the points stored per order, and the videos with their fields.
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class DriverOperations {
    private static final String HUB = "CarHailingHub";
    /** A form part's name, and its file name when it carries a file. */
    private static final java.util.regex.Pattern FORM_FIELD = java.util.regex.Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?");

    private DriverOperations() {
    }

    /** Registers the hub and the driving record API (again, harmlessly, if already there). */
    public static void register(StandInServer server) {
        server.registerPathService("/signalr/", DriverOperations::hub);
        server.registerPathService("/api/Location/DrivingRecord", DriverOperations::drivingRecord);
        server.registerPathService("/isdebookingvendorweb/wechatzcb/UploadVideo", DriverOperations::uploadVideo);
        // the orders whose driver location is tracked, per client id, and the samples per order
        server.registerOperation("checkUploadLocation", (service, request, s) -> {
            String clientId = request.getString("clientId");
            if (clientId == null || clientId.isEmpty()) {
                throw new IllegalArgumentException("clientId is required");
            }
            JSONObject answer = new JSONObject();
            answer.put("orderEncryptIds", trackedOrders(s).getOrDefault(clientId, new ArrayList<>()));
            return answer;
        });
        server.registerOperation("uploadLocationData", (service, request, s) -> {
            JSONArray orders = request.getJSONArray("orderEncryptIds");
            JSONObject sample = request.getJSONObject("uploadData");
            if (orders == null || orders.isEmpty() || sample == null || !sample.containsKey("latitude") || !sample.containsKey("longitude")) {
                throw new IllegalArgumentException("orderEncryptIds and uploadData are required");
            }
            List<String> tracked = trackedOrders(s).getOrDefault(request.getString("clientId"), new ArrayList<>());
            boolean stale = false;
            for (int i = 0; i < orders.size(); i++) {
                locationSamples(s).computeIfAbsent(orders.getString(i), k -> new java.util.concurrent.CopyOnWriteArrayList<>()).add(sample);
                stale |= !tracked.contains(orders.getString(i));
            }
            JSONObject answer = new JSONObject();
            // the client asks again for its orders when it sent one no longer tracked
            answer.put("needFlushUploadOrder", stale);
            return answer;
        });
    }

    /** The encrypted ids of the orders to track, per client id. */
    public static Map<String, List<String>> trackedOrders(StandInServer server) {
        return Operations.state(server, "trackedOrders");
    }

    /** The location samples received per encrypted order id, oldest first. */
    public static Map<String, List<JSONObject>> locationSamples(StandInServer server) {
        return Operations.state(server, "locationSamples");
    }

    private static Map<String, BlockingQueue<String>> connections(StandInServer server) {
        return Operations.state(server, "hubConnections");
    }

    /** Logged-in drivers: account to the connection token they logged in on. */
    public static Map<String, String> drivers(StandInServer server) {
        return Operations.state(server, "hubDrivers");
    }

    /** The points stored per order id, oldest first. */
    public static Map<String, List<JSONObject>> drivingRecords(StandInServer server) {
        return Operations.state(server, "drivingRecords");
    }

    /** Sends an order to a logged-in driver's app as the hub's PushOrder event; false if not logged in. */
    public static boolean pushOrder(StandInServer server, String account, JSONObject order) {
        String token = drivers(server).get(account);
        BlockingQueue<String> queue = token == null ? null : connections(server).get(token);
        if (queue == null) {
            return false;
        }
        queue.add(event("PushOrder", order));
        return true;
    }

    private static String event(String method, Object arg) {
        JSONObject call = new JSONObject();
        call.put("H", HUB);
        call.put("M", method);
        call.put("A", new JSONArray(java.util.Collections.singletonList(arg)));
        JSONObject message = new JSONObject();
        // "C" is a fresh random UUID for each message here, and this stub never reads it back.
        // ASP.NET SignalR sends a message cursor here, which the client returns as messageId when
        // it reconnects.
        message.put("C", UUID.randomUUID().toString());
        message.put("M", new JSONArray(java.util.Collections.singletonList(call)));
        return message.toJSONString();
    }

    private static String param(String query, String name) throws Exception {
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).equals(name)) {
                    return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                }
            }
        }
        return null;
    }

    private static StandInServer.Answer text(int code, String type, String body) {
        return new StandInServer.Answer(code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static StandInServer.Answer hub(StandInServer.Received request, StandInServer server) throws Exception {
        String op = request.path.substring("/signalr/".length());
        Map<String, BlockingQueue<String>> connections = connections(server);
        if ("negotiate".equals(op)) {
            String token = UUID.randomUUID().toString();
            connections.put(token, new LinkedBlockingQueue<>());
            // The negotiate answer carries only these three fields, while ASP.NET SignalR's also
            // includes Url, the keep-alive and disconnect timeouts, TryWebSockets and the
            // transport connect timeout.
            JSONObject answer = new JSONObject();
            answer.put("ConnectionToken", token);
            // The connection id and the connection token are the same UUID here, and the token is
            // used directly as the map key. ASP.NET SignalR instead hands out a protected token,
            // distinct from the id, which it decodes to find the connection.
            answer.put("ConnectionId", token);
            answer.put("ProtocolVersion", "1.5");
            return StandInServer.Answer.json(answer);
        }
        String token = param(request.query, "connectionToken");
        BlockingQueue<String> queue = token == null ? null : connections.get(token);
        if (queue == null) {
            return text(400, "text/plain", "unknown connection");
        }
        switch (op) {
            case "connect":
            case "reconnect": {
                // the stream carries what is queued; it waits a little for the first event and
                // then ends, and the client opens it again
                StringBuilder stream = new StringBuilder();
                if ("connect".equals(op)) {
                    stream.append("data: initialized\n\n");
                }
                List<String> events = new ArrayList<>();
                // The transport query parameter is ignored, so every transport gets an
                // event-stream answer that is complete once the queue is polled. ASP.NET SignalR
                // keeps a serverSentEvents response open, writing each message and keep-alives as
                // they occur.
                String first = "connect".equals(op) ? queue.poll() : queue.poll(500, TimeUnit.MILLISECONDS);
                if (first != null) {
                    events.add(first);
                    queue.drainTo(events);
                }
                for (String e : events) {
                    stream.append("data: ").append(e).append("\n\n");
                }
                return text(200, "text/event-stream", stream.toString());
            }
            case "send": {
                String form = request.bodyText();
                String data = form.startsWith("data=") ? URLDecoder.decode(form.substring(5), "UTF-8") : form;
                JSONObject call = JSON.parseObject(data);
                JSONObject answer = new JSONObject();
                answer.put("I", call.getString("I"));
                JSONArray args = call.getJSONArray("A");
                if (HUB.equalsIgnoreCase(call.getString("H")) && "Login".equalsIgnoreCase(call.getString("M"))) {
                    String account = args.getString(0);
                    JSONObject login = new JSONObject();
                    login.put("account", account);
                    if (account == null || account.isEmpty() || args.getString(1) == null || args.getString(1).isEmpty()) {
                        login.put("success", false);
                        login.put("message", "account and password are required");
                    } else {
                        drivers(server).put(account, token);
                        login.put("success", true);
                        login.put("longitude", args.getDouble(2));
                        login.put("latitude", args.getDouble(3));
                    }
                    queue.add(event("LoginResponse", login));
                } else {
                    answer.put("E", "There was an error invoking Hub method '" + call.getString("H") + "." + call.getString("M") + "'.");
                }
                return StandInServer.Answer.json(answer);
            }
            case "abort":
                connections.remove(token);
                drivers(server).values().remove(token);
                return text(200, "text/plain", "");
            // ASP.NET SignalR also serves start, which clients on protocol 1.5 call after
            // connecting, and ping. Here both fall through to this 404.
            default:
                return text(404, "text/plain", "no such hub operation: " + op);
        }
    }

    private static StandInServer.Answer drivingRecord(StandInServer.Received request, StandInServer server) {
        JSONObject record = JSON.parseObject(request.bodyText());
        JSONObject answer = new JSONObject();
        JSONArray points = record == null ? null : record.getJSONArray("DrivingRecords");
        if (record == null || !record.containsKey("OrderID") || points == null || points.isEmpty()) {
            answer.put("status", 1);
            answer.put("message", "OrderID and DrivingRecords are required");
            return StandInServer.Answer.json(answer);
        }
        List<JSONObject> stored = drivingRecords(server).computeIfAbsent(record.getString("OrderID"), k -> new java.util.concurrent.CopyOnWriteArrayList<>());
        for (int i = 0; i < points.size(); i++) {
            stored.add(points.getJSONObject(i));
        }
        answer.put("status", 0);
        answer.put("message", "ok");
        return StandInServer.Answer.json(answer);
    }

    /** The videos uploaded, oldest first: each one's form fields, its file name and its size. */
    @SuppressWarnings("unchecked")
    public static List<JSONObject> uploadedVideos(StandInServer server) {
        return (List<JSONObject>) server.store.computeIfAbsent("uploadedVideos", k -> new java.util.concurrent.CopyOnWriteArrayList<JSONObject>());
    }

    /** A multipart form: the fields are kept, the file is served under /videos/, the answer names it. */
    private static StandInServer.Answer uploadVideo(StandInServer.Received request, StandInServer server) {
        String type = request.headers.getOrDefault("content-type", "");
        JSONObject answer = new JSONObject();
        if (!type.contains("boundary=")) {
            answer.put("Success", false);
            answer.put("Message", "a multipart form is required");
            return StandInServer.Answer.json(answer);
        }
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        // ISO-8859-1 keeps each byte as one char, so the file's bytes come back unchanged
        String body = new String(request.body, StandardCharsets.ISO_8859_1);
        JSONObject video = new JSONObject();
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            java.util.regex.Matcher name = FORM_FIELD.matcher(part);
            if (split < 0 || !name.find()) {
                continue;
            }
            String content = part.substring(split + 4, part.length() - 2);
            if (name.group(3) != null) {
                byte[] file = content.getBytes(StandardCharsets.ISO_8859_1);
                String path = "/videos/" + StandInServer.md5Hex(file) + ".mp4";
                server.putFile(path, file, "video/mp4");
                video.put("FileName", name.group(3));
                video.put("Size", file.length);
                video.put("Url", server.httpBaseUrl() + path.substring(1));
            } else {
                video.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        if (!video.containsKey("Url")) {
            answer.put("Success", false);
            answer.put("Message", "the file is required");
            return StandInServer.Answer.json(answer);
        }
        uploadedVideos(server).add(video);
        answer.put("Success", true);
        answer.put("Url", video.getString("Url"));
        answer.put("Size", video.getIntValue("Size"));
        return StandInServer.Answer.json(answer);
    }
}
