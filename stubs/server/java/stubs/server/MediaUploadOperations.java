// Stand-in for the media upload service that the app's CtripFileUploader and the chat SDK's
// uploader call for images, voice and files: gettoken hands out a token, upload stores the body
// under the channel (the plain HTTP side then serves it) and answers its url and name, getoffset
// tells how many bytes of a token's upload arrived. The voice service also offers each clip under
// the .amr and .aac names the chat client asks for (no transcoding: the clip as sent). State in memory.
package stubs.server;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class MediaUploadOperations {

    private MediaUploadOperations() {
    }

    static void register(StandInServer server) {
        Map<String, Integer> received = new ConcurrentHashMap<>();
        for (String kind : new String[]{"image", "voice", "file"}) {
            String prefix = "/" + kind + "/v1/api/";
            server.registerPathService(prefix, (request, s) -> handle(kind, request.path.substring(prefix.length()), request, s, received));
        }
    }

    private static StandInServer.Answer handle(String kind, String operation, StandInServer.Received request, StandInServer s,
                                               Map<String, Integer> received) throws Exception {
        Map<String, String> query = VideoUploadOperations.query(request.query);
        String token = query.get("token");
        if ("gettoken".equals(operation)) {
            if (isEmpty(query.get("clientid"))) {
                return text(400, "clientid is required");
            }
            token = UUID.randomUUID().toString().replace("-", "");
            received.put(token, 0);
            return text(200, token);
        }
        if (token == null || !received.containsKey(token)) {
            return text(403, "unknown token " + token);
        }
        if ("getoffset".equals(operation)) {
            return text(200, String.valueOf(received.get(token)));
        }
        if ("upload".equals(operation)) {
            if (isEmpty(query.get("channel")) || request.body.length == 0) {
                return text(400, "channel and content are required");
            }
            String type = request.headers.getOrDefault("content-type", "application/octet-stream");
            String subtype = type.substring(type.indexOf('/') + 1).split(";")[0].trim();
            String extension = subtype.equals("octet-stream") ? ".bin" : "." + subtype.replace("jpeg", "jpg");
            String fileName = StandInServer.md5Hex(request.body) + extension;
            String path = "/" + kind + "/" + query.get("channel") + "/" + fileName;
            s.putFile(path, request.body, type);
            if ("voice".equals(kind)) {
                String name = path.substring(0, path.lastIndexOf('.'));
                s.putFile(name + ".amr", request.body, "audio/amr");
                s.putFile(name + ".aac", request.body, "audio/aac");
            }
            received.put(token, request.body.length);
            JSONObject answer = new JSONObject();
            answer.put("url", s.httpBaseUrl() + path.substring(1));
            answer.put("file_name", fileName);
            return StandInServer.Answer.json(answer);
        }
        return text(404, "no operation " + operation);
    }

    private static StandInServer.Answer text(int code, String text) {
        return new StandInServer.Answer(code, "text/plain", text.getBytes(StandardCharsets.UTF_8));
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
