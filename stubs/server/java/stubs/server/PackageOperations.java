// Stand-in for the package service (SOA 12378 getRequestedPackages / gepackages) that
// ctrip.android.pkg asks for the newest web and React-Native packages. The server keeps the
// packages it serves (store "hybridPackages": productCode, hybridPackageInfoID, packageType, pkgURL,
// signCode, size, priorityLeve); for each product asked for, the answer lists its newest package when
// that is newer than the package id the app reports having, else nothing for it, and a request for all
// products (requestedOnly false, the app's start) also gets the newest package of each product it did
// not name. A stored entry with increFlag 1 is the diff of its package from the package
// fromHybridPackageInfoID; it is served instead of the full package to an app that has that one.
// The server signs each package it serves (signCode: SHA256withRSA of the file, Base64) with the
// project's package key, whose public half the app ships as the asset general_pub_key; an entry
// that names its own signCode keeps it. Also the usage monitor
// (SOA 11600 monitorUsage): the usage entries the app posts (Base64 of its EncodeUtil encoding of a
// JSON array) are kept (store "packageUsage") and counted in the answer.
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import ctrip.foundation.util.EncodeUtil;

public final class PackageOperations {
    /** The private half of the project's package signing key (PKCS#8, Base64). */
    private static final String SIGNING_KEY = """
            MIIEvAIBADANBgkqhkiG9w0BAQEFAASCBKYwggSiAgEAAoIBAQCUnmWFxfOEh3jeurIQIasjGOeGaOu6wCSUGCUhGBbFG8R7
            QWHTjvoj1E6+34lcsmiEWhbl/5FprKghmYApuNqwSs1+zEkErkdZtaY+d2ewEOt/5cJ9Zt702K3f8Ai3t91m2kmqCHIuu73Y
            9p89Agp3Qi2vwEc/ptZkFAVKYD1hnQ5TOde2nrRLyTREstaqFPtcxCAPEqOhNbjVrti1Y2Rwu2AWqUcg+/TX57kofMkkrIGb
            OQpthXF9QPtFkZ2TWTv7ebhqUsNOI948mLdzi7UbJ/RZdWuWDs/D3gkWvcGp4ZNaLp9k5ZyI3j7HPUVTvDoqhToJrLT69AbD
            Qm7hJi5tAgMBAAECggEABy+Qb5MmZthJBRXoUaTbGjeUTDiq+yzap+lx9CNuyGmDCsWaxgih+hUEGLEEun1q1cloVYcRoBcn
            yvYZzwqf0knPnUuh1S7bBtCkYN1Tn1z2EglJKdiNO6/1WkBIH5/tfdFcofLGGJHdyE2GXgQI/wKtZFPK7h4yPAUGy3WTSjKj
            tlF5AJm/BkfDWGAP5AnWkJLZokahNQgyJ9aS8hBlbHhRmn5FDLEDDtHPZtxQ84yGmEtUi9JHkgJCljnYaE+wVEGqps7dIzXt
            aQ0j2/KZHTxyHSg4/u1Bt153jYlWwphgXoTG8XpNC/T9dRP3UkDwRQhWv1aVI7myKaSDVcTT+QKBgQDHu9//49rNG8NQdI+c
            mBgzwqQa7VcT6XD9utt3Pwkd+1kxylKV25zKN0X4aHIZ8HeTwJ8Wu9ATLO0cOrpSx19hqj9zsr0AoJCE6HbAXo6kvj35WnLh
            o5XlvgPlP2ecBg/PfL0kijJnLlcnjQBgFpBtcdLB05WJfWyIZsJ8i7816QKBgQC+fEWPMChLHxMRjHGmw4Ct9Wxo0K4XWXSI
            Xdd/i4g5lWBlxmaau+eEo9VrdrAdbmBsHxN4rkTRZQDK03c0AGuh+K7qNyEbCPFRIVpNcDPk+PP4UmCLbf+ZFRYST0bF7jcJ
            c/YjcLSUcQtuEfNYYscN0csl7wKM4HLM6+LQW/kt5QKBgHHpe5JUYFh0SgtbvwAfWkZC7xcQX4ZSsAd1h29V+xwnWrJj4n/n
            VV+a8IQBBXo3w+r3g4QSr1QQXlaoQ9WsMYDg+PlCajquWF4Eup1yEEZy3aOV60k24+m4Wj5nz+6TIndCfBkX3DEuo7RB3YHv
            vIU+0mWLB5D3gGu2t5sSlIXpAoGAQSZh6CJxdZgQPo1Jhd8SEO2DAap2ELhg2g82mIIRupgzmzurdjrUaZJbeWDjxX0t720F
            jN4V3YRtK/H9sESAi6pxsNvgL830M2pz5058AVGAqCsMqEOcCzCiFusUargaDNqjkeWHbcnoPeJX16AZMsnRcIz501MlEJ+R
            OPBsHl0CgYAvPe6BO86cYQbOc2gs5/K3xFEYBHVJhZzi+we/rvg251kl7TRntXd37S13Wg3q3CXfpGrxpOwjm5i5e+vdHFro
            2EQsAS8pPhk6HSV4StF8w6yIlqBQrX9PFolXWYOGOT+agQKSeDGfsHr35Rpc4SJ3Wki1fUB27dTLFjGbZmylKQ==
            """;

    private static final PrivateKey KEY = privateKey();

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
            Set<String> named = new HashSet<>();
            for (int i = 0; i < asked.size(); i++) {
                JSONObject item = asked.getJSONObject(i);
                String product = item.getString("productCode");
                named.add(product.toLowerCase());
                long base = id(item.getString("hybridPackageInfoID"));
                serve(s, answer, product, Math.max(base, id(item.getString("newestHybridPackageInfoID"))), base);
            }
            if (!request.getBooleanValue("requestedOnly")) {
                for (JSONObject p : packages(s)) {
                    if (named.add(p.getString("productCode").toLowerCase())) {
                        serve(s, answer, p.getString("productCode"), 0, 0);
                    }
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

    /** Adds to answer the newest package of product above have: its diff from base when there is one, else the package. */
    private static void serve(StandInServer s, JSONArray answer, String product, long have, long base) {
        JSONObject newest = null;
        for (JSONObject p : packages(s)) {
            if (p.getIntValue("increFlag") == 0 && p.getString("productCode").equalsIgnoreCase(product) && id(p.getString("hybridPackageInfoID")) > have
                    && (newest == null || id(p.getString("hybridPackageInfoID")) > id(newest.getString("hybridPackageInfoID")))) {
                newest = p;
            }
        }
        if (newest == null) {
            return;
        }
        JSONObject model = new JSONObject(newest);
        model.put("increFlag", 0);
        for (JSONObject p : packages(s)) {
            if (p.getIntValue("increFlag") == 1 && p.getString("productCode").equalsIgnoreCase(product) && base > 0
                    && id(p.getString("hybridPackageInfoID")) == id(newest.getString("hybridPackageInfoID")) && id(p.getString("fromHybridPackageInfoID")) == base) {
                model = new JSONObject(p);
            }
        }
        if (model.getString("signCode") == null) {
            byte[] file = s.file(URI.create(model.getString("pkgURL")).getPath());
            model.put("signCode", file == null ? null : sign(file));
        }
        answer.add(model);
    }

    private static PrivateKey privateKey() {
        try {
            return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(SIGNING_KEY)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** SHA256withRSA of data with the package key, in Base64. */
    private static String sign(byte[] data) {
        try {
            Signature signer = Signature.getInstance("SHA256withRSA");
            signer.initSign(KEY);
            signer.update(data);
            return Base64.getEncoder().encodeToString(signer.sign());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static long id(String value) {
        try {
            return value == null || value.isEmpty() ? 0 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
