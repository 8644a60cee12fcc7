// Stand-in for the video upload service, in both forms the app's VideoUploadHttpModel (v1) and
// VideoUploadHttpModelV3 (v3) call: create an upload, take its parts (each checked against its
// MD5), list the parts held, and join them into one file that the plain HTTP side then serves.
// State in memory.
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class VideoUploadOperations {

    private static final class Upload {
        String channel;
        long totalSize;
        long partSize;
        final Map<Integer, byte[]> parts = new TreeMap<>();
        JSONObject info;
    }

    private VideoUploadOperations() {
    }

    static void register(StandInServer server) {
        Map<String, Upload> uploads = new ConcurrentHashMap<>();
        server.registerPathService("/video/v1/api/multipart/", (request, s) -> handle(request, s, uploads, false));
        server.registerPathService("/video/v3/api/multipart/", (request, s) -> handle(request, s, uploads, true));
    }

    private static StandInServer.Answer handle(StandInServer.Received request, StandInServer s, Map<String, Upload> uploads,
                                               boolean v3) throws Exception {
        String operation = request.path.substring(request.path.lastIndexOf('/') + 1);
        Map<String, String> query = query(request.query);
        if ("create".equals(operation)) {
            if (v3 && isEmpty(request.headers.get("authorization"))) {
                return answer(v3, 4004, "Authorization is missing", null);
            }
            JSONObject body = request.body.length == 0 ? new JSONObject() : JSON.parseObject(request.bodyText());
            Upload upload = new Upload();
            upload.channel = body.getString("channel");
            upload.totalSize = body.getLongValue("total_size");
            upload.partSize = body.getLongValue("part_size");
            if (isEmpty(upload.channel) || upload.totalSize <= 0 || upload.partSize <= 0) {
                return answer(v3, 4000, "channel, total_size and part_size are required", null);
            }
            String id = UUID.randomUUID().toString().replace("-", "");
            uploads.put(id, upload);
            JSONObject content = new JSONObject();
            content.put(v3 ? "upload_id" : "uploadid", id);
            if (v3) {
                // the blocks go to this host over plain http
                content.put("upload_host", s.host() + ":" + URI.create(s.httpBaseUrl()).getPort());
            }
            return answer(v3, 2000, "ok", content);
        }
        String id = query.get(v3 ? "upload_id" : "uploadid");
        Upload upload = id == null ? null : uploads.get(id);
        if (upload == null) {
            return answer(v3, 4040, "no upload " + id, null);
        }
        synchronized (upload) {
            if ("upload".equals(operation) || "uploadpart".equals(operation)) {
                int part = Integer.parseInt(query.getOrDefault(v3 ? "part_num" : "partnum", "0"));
                if (s.store.remove("videoupload.losePart", part)) {
                    // a test asked for this part to be lost once, as on a broken connection
                    return new StandInServer.Answer(503, "text/plain", "part lost".getBytes(StandardCharsets.UTF_8));
                }
                String md5 = v3 ? request.headers.get("content-md5") : query.get("crc");
                if (part < 1 || md5 == null || !md5.equalsIgnoreCase(StandInServer.md5Hex(request.body))) {
                    return new StandInServer.Answer(400, "text/plain", "bad part number or MD5".getBytes(StandardCharsets.UTF_8));
                }
                upload.parts.put(part, request.body);
                return answer(v3, 2000, "ok", new JSONObject());
            }
            if ("list".equals(operation)) {
                JSONObject content = new JSONObject();
                content.put("parts", new JSONArray(new ArrayList<Object>(upload.parts.keySet())));
                content.put("part_size", upload.partSize);
                content.put("total_size", upload.totalSize);
                content.put("complete", upload.info != null);
                content.put("info", upload.info);
                return answer(v3, 2000, "ok", content);
            }
            if ("complete".equals(operation)) {
                ByteArrayOutputStream joined = new ByteArrayOutputStream();
                for (byte[] data : upload.parts.values()) {
                    joined.write(data);
                }
                if (joined.size() != upload.totalSize) {
                    return new StandInServer.Answer(400, "text/plain",
                            ("parts hold " + joined.size() + " of " + upload.totalSize + " bytes").getBytes(StandardCharsets.UTF_8));
                }
                String fileName = id + ".mp4";
                String path = "/video/" + upload.channel + "/" + fileName;
                s.putFile(path, joined.toByteArray(), "video/mp4");
                // the service cannot decode the video: its size is left to the app
                JSONObject video = new JSONObject();
                video.put("width", 0);
                video.put("height", 0);
                JSONObject info = new JSONObject();
                info.put("file_name", fileName);
                info.put("size", joined.size());
                info.put(v3 ? "preview_url" : "url", s.httpBaseUrl() + path.substring(1));
                info.put("video", video);
                upload.info = info;
                return answer(v3, 2000, "ok", info);
            }
        }
        return answer(v3, 4040, "no operation " + operation, null);
    }

    /** v3 wraps the content as {Code, message, content}; v1 answers the content itself, or fails with 400. */
    private static StandInServer.Answer answer(boolean v3, int code, String message, JSONObject content) {
        if (!v3) {
            if (code != 2000) {
                return new StandInServer.Answer(400, "text/plain", message.getBytes(StandardCharsets.UTF_8));
            }
            return StandInServer.Answer.json(content);
        }
        JSONObject answer = new JSONObject();
        answer.put("Code", code);
        answer.put("message", message);
        if (content != null) {
            answer.put("content", content);
        }
        return StandInServer.Answer.json(answer);
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    static Map<String, String> query(String rawQuery) throws Exception {
        Map<String, String> values = new TreeMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return values;
    }
}
