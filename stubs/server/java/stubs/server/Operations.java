// Stand-in for the app's SOA services: the operations the network part's jobs call, each
// answering from the request and the state kept in the server's store.
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import com.ctrip.ubt.protobuf.MobData;

import ctrip.android.network.tcphttp.CtripAppHttpRequestV2;
import ctrip.android.network.tcphttp.CtripAppHttpResponseV2;
import ctrip.business.handle.protobuf.ProtoBufferCore;
import ctrip.business.model.ClientIDRequest;
import ctrip.business.model.ClientIDResponse;

import okio.ByteString;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

final class Operations {
    private Operations() {
    }

    @SuppressWarnings("unchecked")
    static <T> T state(StandInServer server, String name) {
        return (T) server.store.computeIfAbsent(name, k -> new ConcurrentHashMap<String, Object>());
    }

    @SuppressWarnings("unchecked")
    static void registerDefaults(StandInServer server) {
        AtomicLong nextClientId = new AtomicLong(1);

        // client id: one per device id; isNew only the first time a device asks
        server.registerOperation("createclientid", (service, request, s) -> {
            String deviceId = request.getString("deviceId");
            if (deviceId == null || deviceId.isEmpty()) {
                throw new IllegalArgumentException("deviceId is required");
            }
            Map<String, Object> ids = state(s, "clientIds");
            boolean isNew = !ids.containsKey(deviceId);
            String clientId = (String) ids.computeIfAbsent(deviceId, k -> String.format(Locale.ENGLISH, "%020d", 32001000000000000L + nextClientId.getAndIncrement()));
            JSONObject answer = new JSONObject();
            answer.put("clientId", clientId);
            answer.put("isNew", isNew);
            return answer;
        });

        // the same client ids over SOTP (protobuf ClientIDRequest / ClientIDResponse)
        server.registerSotpService(ClientIDRequest.SERVICE_CODE, (request, s) -> {
            ClientIDRequest ask = (ClientIDRequest) ProtoBufferCore.GetInstance().parseFrom(request.body, ClientIDRequest.class);
            Map<String, Object> ids = state(s, "clientIds");
            ClientIDResponse answer = new ClientIDResponse();
            answer.isNew = !ids.containsKey(ask.deviceID);
            answer.clientID = (String) ids.computeIfAbsent(ask.deviceID, k -> String.format(Locale.ENGLISH, "%020d", 32001000000000000L + nextClientId.getAndIncrement()));
            return ProtoBufferCore.GetInstance().toByteArray(answer);
        });

        // an HTTP request over SOTP (CtripAppHttpRequestV2: metadata JSON and raw body): handed to the
        // SOA operation its url names, the answer sent back with its status in the metadata's headers
        server.registerSotpService(CtripAppHttpRequestV2.SERVICE_CODE, (request, s) -> {
            CtripAppHttpRequestV2 ask = (CtripAppHttpRequestV2) ProtoBufferCore.GetInstance().parseFrom(request.body, CtripAppHttpRequestV2.class);
            JSONObject meta = JSON.parseObject(ask.metaData);
            String url = meta == null ? null : meta.getString("url");
            JSONObject answer = url == null ? null : s.soaAnswer(java.net.URI.create(url.trim()).getPath(), ask.bodyData.toByteArray());
            JSONObject headers = new JSONObject();
            headers.put("Status", answer == null ? "404" : "200");
            headers.put("Content-Type", "application/json;charset=utf-8");
            JSONObject responseMeta = new JSONObject();
            responseMeta.put("headers", headers);
            CtripAppHttpResponseV2 response = new CtripAppHttpResponseV2();
            response.metaData = responseMeta.toJSONString();
            response.bodyData = ByteString.encodeUtf8(answer == null ? "no SOA operation at " + url : answer.toJSONString());
            return ProtoBufferCore.GetInstance().toByteArray(response);
        });

        // UBT's collectors: every batch of the POST channel (/bee/collect, in the body; acknowledged
        // with a MobData naming the client's address) and of the GET channel (/bf.gif, in the query) is
        // kept, oldest first, in store "ubtBatches"
        for (String channel : new String[]{"/bee/collect", "/bf.gif"}) {
            server.registerPathService(channel, (request, s) -> {
                ((java.util.List<StandInServer.Received>) s.store.computeIfAbsent("ubtBatches",
                        k -> new java.util.concurrent.CopyOnWriteArrayList<StandInServer.Received>())).add(request);
                return "GET".equals(request.method) ? new StandInServer.Answer(200, "image/gif", new byte[0])
                        : new StandInServer.Answer(200, "application/x-protobuf", new MobData.Builder()
                        .header(new MobData.Header.Builder().clientIp(s.host()).build()).build().encode());
            });
        }

        // server IP lists: the SOTP gateway (this server's loopback address) is the one common IP,
        // global and domestic
        StandInServer.SoaOperation serverIp = (service, request, s) -> {
            JSONArray ips = new JSONArray();
            for (String type : new String[]{"global", "domestic"}) {
                JSONObject ip = new JSONObject();
                ip.put("ip", s.host());
                ip.put("score", 1);
                ip.put("ipType", type);
                ip.put("ipName", "stand-in");
                ips.add(ip);
            }
            JSONObject common = new JSONObject();
            common.put("buName", "common");
            common.put("valideIPList", ips);
            JSONArray items = new JSONArray();
            items.add(common);
            JSONObject answer = new JSONObject();
            answer.put("buIPInfoList", items);
            answer.put("overseaFlag", 0);
            answer.put("defaultIpList", new JSONArray());
            answer.put("isForbidLocalIp", false);
            answer.put("clientIp", s.host());
            answer.put("clientRegionCode", "CN");
            return answer;
        };
        server.registerOperation("getServerIP", serverIp);
        server.registerOperation("getServerIPV3", serverIp);
        server.registerOperation("getTimeZoneServerIpList", (service, request, s) -> {
            JSONObject answer = new JSONObject();
            answer.put("timeZoneIpMap", new JSONObject());
            answer.put("ispIpMap", new JSONObject());
            return answer;
        });

        // remote config: the categories set with StandInServer.store "mobileConfig" (category -> content)
        server.registerOperation("GetAppConfig", (service, request, s) -> {
            Map<String, Object> configs = state(s, "mobileConfig");
            JSONArray list = new JSONArray();
            for (Map.Entry<String, Object> e : configs.entrySet()) {
                JSONObject model = new JSONObject();
                model.put("configCategory", e.getKey());
                model.put("configContent", String.valueOf(e.getValue()));
                list.add(model);
            }
            JSONObject answer = new JSONObject();
            answer.put("configList", list);
            answer.put("resultCode", 1);
            return answer;
        });

        // A/B tests: experiments in store "abExperiments" (expCode -> "A,B,..."); a client always gets
        // the same version, picked from its client id
        server.registerOperation("getABTestData", (service, request, s) -> {
            String clientId = request.getString("clientID");
            if (clientId == null || clientId.isEmpty()) {
                throw new IllegalArgumentException("clientID is required");
            }
            Map<String, Object> experiments = state(s, "abExperiments");
            JSONArray result = new JSONArray();
            for (Map.Entry<String, Object> e : experiments.entrySet()) {
                String[] versions = String.valueOf(e.getValue()).split(",");
                JSONObject model = new JSONObject();
                model.put("expCode", e.getKey());
                model.put("expVersion", versions[Math.floorMod((clientId + e.getKey()).hashCode(), versions.length)]);
                model.put("expDefaultVersion", versions[0]);
                model.put("state", true);
                model.put("beginTime", "");
                model.put("endTime", "");
                result.add(model);
            }
            JSONObject answer = new JSONObject();
            answer.put("result", result.toJSONString());
            answer.put("lastUpdateTime", new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH).format(new Date()));
            return answer;
        });

        // app upgrade: the newest package in store "packages" (channelId -> version code); none when
        // the app already has it
        StandInServer.SoaOperation upgrade = (service, request, s) -> {
            Map<String, Object> packages = state(s, "packages");
            Object latest = packages.get(request.getString("channelId"));
            JSONObject answer = new JSONObject();
            if (latest != null && Long.parseLong(String.valueOf(latest)) > request.getLongValue("channelVersion")) {
                JSONObject pkg = new JSONObject();
                pkg.put("versionCode", String.valueOf(latest));
                answer.put("channelPackage", pkg);
            }
            return answer;
        };
        server.registerOperation("getPackage", upgrade);
        server.registerOperation("getChannelPackage", upgrade);

        // device profile and push registration: stored by client id
        server.registerOperation("uploadDeviceProfile", (service, request, s) -> {
            String clientId = request.getString("clientId");
            if (clientId == null || clientId.isEmpty()) {
                throw new IllegalArgumentException("clientId is required");
            }
            Map<String, Object> profiles = state(s, "deviceProfiles");
            profiles.put(clientId, request);
            JSONObject answer = new JSONObject();
            answer.put("resultCode", 1);
            return answer;
        });
        server.registerOperation("registerPush", (service, request, s) -> {
            String clientId = request.getString("clientId");
            String token = request.getString("token");
            if (clientId == null || clientId.isEmpty() || token == null || token.isEmpty()) {
                throw new IllegalArgumentException("clientId and token are required");
            }
            Map<String, Object> registrations = state(s, "pushRegistrations");
            registrations.put(clientId, request);
            JSONObject answer = new JSONObject();
            answer.put("resultCode", 1);
            return answer;
        });
        SharkOperations.register(server);
    }

    static JSONObject parse(String text) {
        return JSON.parseObject(text);
    }
}
