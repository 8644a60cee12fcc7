// Stand-in for the package service (SOA 12378 getRequestedPackages / gepackages) that
// ctrip.android.pkg asks for the newest web and React-Native packages. The server keeps the
// packages it serves (store "hybridPackages": productCode, hybridPackageInfoID, packageType, pkgURL,
// signCode, size); for each product asked for, the answer lists its newest package when that is
// newer than the package id the app reports having, else nothing for it. Also the usage monitor
// (SOA 11600 monitorUsage): the usage entries the app posts (Base64 of its EncodeUtil encoding of a
// JSON array) are kept (store "packageUsage") and counted in the answer.
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ctrip.foundation.util.EncodeUtil;

public final class PackageOperations {
    private PackageOperations() {
    }

    /** The packages served; the file of each is put in the server's file store under its pkgURL. */
    @SuppressWarnings("unchecked")
    public static List<JSONObject> packages(StandInServer server) {
        return (List<JSONObject>) server.store.computeIfAbsent("hybridPackages", k -> new CopyOnWriteArrayList<JSONObject>());
    }

    /** The package usage entries reported, oldest first. */
    @SuppressWarnings("unchecked")
    public static List<JSONObject> usage(StandInServer server) {
        return (List<JSONObject>) server.store.computeIfAbsent("packageUsage", k -> new CopyOnWriteArrayList<JSONObject>());
    }

    public static void register(StandInServer server) {
        StandInServer.SoaOperation list = (service, request, s) -> {
            JSONArray asked = request.getJSONArray("requestHybirdPKGList");
            if (asked == null) {
                throw new IllegalArgumentException("requestHybirdPKGList is required");
            }
            JSONArray answer = new JSONArray();
            for (int i = 0; i < asked.size(); i++) {
                JSONObject item = asked.getJSONObject(i);
                String product = item.getString("productCode");
                long have = Math.max(id(item.getString("hybridPackageInfoID")), id(item.getString("newestHybridPackageInfoID")));
                JSONObject newest = null;
                for (JSONObject p : packages(s)) {
                    if (p.getString("productCode").equalsIgnoreCase(product) && id(p.getString("hybridPackageInfoID")) > have
                            && (newest == null || id(p.getString("hybridPackageInfoID")) > id(newest.getString("hybridPackageInfoID")))) {
                        newest = p;
                    }
                }
                if (newest != null) {
                    JSONObject model = new JSONObject(newest);
                    model.put("increFlag", 0);
                    answer.add(model);
                }
            }
            JSONObject result = new JSONObject();
            result.put("hybridPackageList", answer);
            return result;
        };
        server.registerOperation("getRequestedPackages", list);
        server.registerOperation("gepackages", list);
        server.registerOperation("monitorUsage", (service, request, s) -> {
            String body = request.getString("body");
            if (body == null || body.isEmpty()) {
                throw new IllegalArgumentException("body is required");
            }
            JSONArray entries = JSON.parseArray(new String(EncodeUtil.Decode(Base64.getDecoder().decode(body)), StandardCharsets.UTF_8));
            for (int i = 0; i < entries.size(); i++) {
                usage(s).add(entries.getJSONObject(i));
            }
            JSONObject answer = new JSONObject();
            answer.put("count", entries.size());
            return answer;
        });
    }

    private static long id(String value) {
        try {
            return value == null || value.isEmpty() ? 0 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
