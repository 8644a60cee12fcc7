/*
 * Helpers for the SOA HTTP path: they normalise and tag URLs, gzip and encode request bodies and
 * reverse that for responses, and build fastjson configs that reject org.json types. They also
 * clamp timeouts and report per-request metrics. logHTTPMetrics calls parseSOACode to tag each
 * request with a lower-cased service code and operation. appendFrom relies on isSOAUrl to decide
 * which URLs get the gateway query parameters. The only shared state is the two fastjson configs,
 * which are built on the first getter call and reused afterwards.
 */
package ctrip.android.http;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;
import com.alibaba.fastjson.serializer.JSONSerializer;
import com.alibaba.fastjson.serializer.ObjectSerializer;
import com.alibaba.fastjson.serializer.SerializeConfig;

import ctrip.android.httpv2.CTHTTPMetricModel;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.config.AppInfoConfig;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.EncodeUtil;
import ctrip.foundation.util.GzipUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogPrivateUtil;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class SOAHTTPUtil {

    /**
     * The value "1" under this header marks a body as gzipped and encoded, for both requests and
     * responses.
     */
    public static final String  SOAEncryptHeaderFieldKey = "X-Encrypt-Version";
    private final static String KEY_SERVICE_CODE = "serviceCode";
    private final static String KEY_OPERATION = "operation";

    /**
     * Unchecked, so the fastjson converters below can throw it from methods that only declare
     * IOException.
     */
    public static class OrgJsonException extends  RuntimeException{
        public OrgJsonException(String reason){super(reason);}
    }

    /**
     * Hands the URL to the configured anti-bot policy; with no policy set this does nothing.
     */
    public static void anitBot(String url) {
        if (HttpConfig.getAntiBotPolicy() != null) {
            HttpConfig.getAntiBotPolicy().antiBot(url);
        }
    }

    /**
     * Tags only SOA URLs, and a URL that already contains __gw_platform is treated as already
     * tagged, so repeated calls never add a second set. Null input, a non-SOA URL or any exception
     * while building returns the input unchanged. For example, ".../restapi/soa2/123/foo" with
     * from "home" gains __gw_appid, __gw_ver, __gw_os=Android, __gw_platform=APP and __gw_from.
     */
    public static String appendFrom(String url, String from) {
        try {
            if (url == null) return url;
            if (!isSOAUrl(url)) return url;
            if (url.contains("__gw_platform")) return url;
            Uri.Builder builder = Uri.parse(url).buildUpon();
            builder.appendQueryParameter("__gw_appid", AppInfoConfig.getAppId());
            builder.appendQueryParameter("__gw_ver", AppInfoConfig.getAppInnerVersionCode());
            builder.appendQueryParameter("__gw_os", "Android");
            builder.appendQueryParameter("__gw_platform", "APP");
            if (!TextUtils.isEmpty(from)) {
                // The from tag is only added when non-empty, and it goes through URLEncoder before
                // the builder appends it.
                builder.appendQueryParameter("__gw_from", URLEncoder.encode(from));
            }
            return builder.build().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Reads the whole body, so the response body can't be read again by the caller. A missing
     * header defaults to "", so only an exact "1" triggers decoding; anything else returns the raw
     * bytes.
     */
    public static byte[] decryptResponseIfNeed(Response response) throws IOException {
        byte[] bodyBytes = response.body().bytes();
        String encryptVersion = response.header(SOAEncryptHeaderFieldKey, "");
        if (bodyBytes != null && "1".equals(encryptVersion)) {
            // Decode first, then gunzip, which reverses encryptRequestIfNeed's order of gzip then
            // encode.
            return GzipUtil.uncompress(EncodeUtil.Decode(bodyBytes));
        }
        return bodyBytes;
    }

    /**
     * Needs a mutable header map, and null throws. The header is set before the body is examined,
     * so it is present even when bodyBytes is null.
     */
    public static byte[] encryptRequestIfNeed(Map<String, String> httpHeaders,
                                              byte[] bodyBytes,
                                              String from) throws IOException {
        if (httpHeaders == null) {
            throw new RuntimeException("encryptRequest need http headers!");
        }
        httpHeaders.put(SOAEncryptHeaderFieldKey, "1");
        if (bodyBytes != null) {
            byte[] tempBodyBytes = GzipUtil.compress(null, bodyBytes);
            byte[] encryRequest = EncodeUtil.Encode(tempBodyBytes);
            // If encoding yields no bytes, the original unencrypted body is returned and the
            // o_fail_soa_req_encrypt monitor is logged, tagged with the from value.
            if (encryRequest.length > 0) {
                bodyBytes = encryRequest;
            }else{
                HashMap<String, String> codeTagMap = new HashMap<>();
                codeTagMap.put("request", from);
                UBTLogPrivateUtil.logMonitor("o_fail_soa_req_encrypt", 1, codeTagMap);
            }
        }
        return bodyBytes;
    }

    public static String generateUrl(String url, boolean enableSOTP) {
        if (url == null) return url;
        if (url.startsWith("//")) {
            return "https:" + url;
        }
        if (!url.startsWith("http")) {
            if (!TextUtils.isEmpty(url)) {
                // 去左空格; 避免出现“ /”
                url = url.trim();
                // A single "/" is kept, since stripping it would leave an empty path. For example,
                // "/a/b" becomes "a/b" before the base URL is prepended.
                if (url.startsWith("/") && url.length() > 1) {
                    url = url.substring(1, url.length());
                }
            }
            // The base URL depends on enableSOTP, so the same relative path can resolve to
            // different hosts.
            url = HttpConfig.getUrlPolicy().getBaseUrl(enableSOTP) + url;
        }
        return url;
    }


    /**
     * Both configs are static and shared by every caller; they stay null until their getters first
     * run.
     */
    static ParserConfig parserConfig;
    static SerializeConfig serializeConfig;

    /**
     * Each of the four converters throws OrgJsonException, so fastjson fails loudly whenever it
     * meets org.json JSONObject or JSONArray values in a model.
     */
    @ProguardKeep
    public static class AndroidJsonObjectSerializer implements ObjectSerializer{
        @Override
        public void write(JSONSerializer jsonSerializer, Object o, Object o1, Type type) throws IOException {
            throw new OrgJsonException("write org JSONObject error");
        }
    }

    @ProguardKeep
    public static class AndroidJsonArraySerializer implements ObjectSerializer{

        @Override
        public void write(JSONSerializer jsonSerializer, Object o, Object o1, Type type) throws IOException {
            throw new OrgJsonException("write org json array error");
        }
    }

    @ProguardKeep
    public static class AndroidJsonObjectDeserializer implements ObjectDeserializer{
        @Override
        public JSONObject deserialze(DefaultJSONParser defaultJSONParser, Type type, Object o) {
            throw new OrgJsonException("parse org JSONObject error");
        }

        public int getFastMatchToken() {
            return 0;
        }
    }

    @ProguardKeep
    public static class AndroidJsonArrayDeserializer implements ObjectDeserializer{
        @Override
        public JSONArray deserialze(DefaultJSONParser defaultJSONParser, Type type, Object o) {
            throw new OrgJsonException("parse org json array error");
        }

        public int getFastMatchToken() {
            return 0;
        }
    }


    /**
     * Both deserializers registered here throw, so parsing JSON into an org.json JSONObject or
     * JSONArray field always fails with OrgJsonException.
     */
    public static ParserConfig getHTTPParserConfig() {
        if (parserConfig == null) {
            parserConfig = new ParserConfig();
            parserConfig.putDeserializer(JSONObject.class, new AndroidJsonArrayDeserializer());
            parserConfig.putDeserializer(JSONArray.class, new AndroidJsonObjectDeserializer());
        }
        return parserConfig;
    }

    public static SerializeConfig getHTTPSeralizeConfig() {
        if (serializeConfig == null) {
            serializeConfig = new SerializeConfig();
            serializeConfig.put(JSONObject.class, new AndroidJsonObjectSerializer());
            serializeConfig.put(JSONArray.class, new AndroidJsonArraySerializer());
        }
        return serializeConfig;
    }

    /**
     * A plain substring test, so a match anywhere in the string counts, including in the query.
     */
    public static boolean isSOAUrl(String url) {
        return url != null && (url.contains("restapi/soa2") || url.contains("restapi/passport"));
    }

    /**
     * Builds one tag map and reports it as o_http_cancel, o_http_success or o_http_fail, with the
     * duration in seconds. A null URL reports nothing.
     */
    public static void logHTTPMetrics(CTHTTPMetricModel model) {
        if (model.url == null) return;
        HashMap<String, String> codeTagMap = new HashMap<>();
        try {
            codeTagMap.put("originalUrl", model.url);
            Uri uri = Uri.parse(model.url);
            String path = uri.getPath();
            // If parsing fails, requestUrl is set to "" and host is left out, while the remaining
            // tags are still reported.
            codeTagMap.put("requestUrl", !TextUtils.isEmpty(path) && path.contains("?") ? path.substring(0, path.indexOf("?")) : path);
            codeTagMap.put("requestHost", uri.getHost());
        } catch (Exception e) {
            e.printStackTrace();
            codeTagMap.put("requestUrl", "");
        }
        codeTagMap.put("method", model.method);
        if (!TextUtils.isEmpty(model.statusCode)) {
            codeTagMap.put("statusCode", model.statusCode);
        } else {
            codeTagMap.put("statusCode", "Unknown");
        }
        codeTagMap.put("needRetry",model.needRetry?"1":"0");
        // A length of -1 means unknown, so the tag is omitted instead of reporting -1.
        if (model.requestLen != -1) {
            codeTagMap.put("reqLength", String.valueOf(model.requestLen));
        }
        if (model.responseLen != -1) {
            codeTagMap.put("respLength", String.valueOf(model.responseLen));
        }
        if (model.headers != null) {
            String logId = model.headers.get("CLOGGING_TRACE_ID");
            String rootId = model.headers.get("RootMessageId");
            String gatewayTime = model.headers.get("x-service-call");
            if (logId != null) {
                codeTagMap.put("CLOGGING_TRACE_ID", logId);
            }
            if (rootId != null) {
                codeTagMap.put("RootMessageId", rootId);
            }
            if (gatewayTime != null) {
                codeTagMap.put("gatewayTime", gatewayTime);
            }
            // isSOA is set only when at least one of the three trace headers is non-empty.
            if (!StringUtil.emptyOrNull(logId) || !StringUtil.emptyOrNull(rootId) || !StringUtil.emptyOrNull(gatewayTime))
                codeTagMap.put("isSOA", "true");
        }
        if (!TextUtils.isEmpty(model.errorReason)) {
            codeTagMap.put("errorReason", model.errorReason);
        }
        if (!TextUtils.isEmpty(model.errorCode)) {
            codeTagMap.put("errorCode", model.errorCode);
        }
        if (!TextUtils.isEmpty(model.fromCode)) {
            codeTagMap.put("log_from", model.fromCode.toLowerCase());
        }

        codeTagMap.put("useSotp", model.useSOTP ? "1" : "0");
        codeTagMap.put("isAppOnForeground", DeviceUtil.isAppOnForeground() ? "1" : "0");
        if (model.extInfo != null) {
            // extInfo is merged after the built-in tags, so its entries overwrite same-named keys.
            // It can also supply serviceCode and operation for the fallback branch below.
            codeTagMap.putAll(model.extInfo);
        }
        // SOA URL Code上报
        Pair<String, String> soaCodePair = parseSOACode(model.url);
        // Codes parsed from the URL take precedence over any that extInfo supplied.
        if (soaCodePair != null) {
            codeTagMap.put(KEY_SERVICE_CODE, soaCodePair.first);
            codeTagMap.put(KEY_OPERATION, !TextUtils.isEmpty(soaCodePair.second) ? soaCodePair.second.toLowerCase() : "");
        } else {
            // Without parsed codes, values from extInfo are kept, or "" is used, so both keys are
            // always present.
            String servicecode = TextUtils.isEmpty(codeTagMap.get(KEY_SERVICE_CODE)) ? "" : codeTagMap.get(KEY_SERVICE_CODE);
            String operation = TextUtils.isEmpty(codeTagMap.get(KEY_OPERATION)) ? "" : codeTagMap.get(KEY_OPERATION);
            codeTagMap.put(KEY_SERVICE_CODE, servicecode);
            codeTagMap.put(KEY_OPERATION, operation);
        }
        // Wall-clock time since startTimestamp is used unless totalTime is non-negative; for
        // example, a totalTime of 1250 ms reports 1.25 seconds.
        double totalTimeSeconds = (System.currentTimeMillis() - model.startTimestamp) / 1000.0f;
        if (model.totalTime >= 0) {
            totalTimeSeconds = model.totalTime / 1000.0f;
        }
        codeTagMap.put("appOnForeground", !FoundationContextHolder.isAppOnForeground() ? "0" : "1");
        String serverProtocol = model.protocol;
        // When Cronet request info is configured, it may replace the protocol reported by the
        // model.
        if (HttpConfig.getICronetRequestInfo() != null) {
            serverProtocol = HttpConfig.getICronetRequestInfo().getServerQuicVersion(model.url, model.protocol);
        }
        codeTagMap.put("protocol", serverProtocol);
        // Cancel is checked first, so a cancelled request is reported as a cancel even if success
        // is also true.
        if (model.isCancel) {
            UBTLogPrivateUtil.logMonitor("o_http_cancel", totalTimeSeconds, codeTagMap);
            if (LogUtil.xlgEnabled()) {
                LogUtil.d("HTTPRequest->cancel  url:" + model.url);
            }
        } else if (model.success) {
            UBTLogPrivateUtil.logMonitor("o_http_success", totalTimeSeconds, codeTagMap);
            if (LogUtil.xlgEnabled()) {
                LogUtil.d("HTTPRequest->success  url:" + model.url);
            }
        } else {
            UBTLogPrivateUtil.logMonitor("o_http_fail", totalTimeSeconds, codeTagMap);
            if (LogUtil.xlgEnabled()) {
                LogUtil.d("HTTPRequest->error:" + model.errorReason + " url:" + model.url);
            }
        }
    }

    /**
     * Returns lower-cased (serviceCode, operation), or null when the path doesn't match, either
     * part is empty, or any exception occurs. Out-of-range segment indexes on short paths land in
     * the catch.
     */
    public static Pair<String, String> parseSOACode(String url) {
        try {
            Uri uri = Uri.parse(url);
            if (uri.getPath().startsWith("/restapi/soa2") || uri.getPath().startsWith("/restful/soa2")) {
                List<String> paths = uri.getPathSegments();
                String serviceCode = paths.get(2);
                String operation;
                // "/restapi/soa2/123/json/getFoo" has segments [restapi, soa2, 123, json, getFoo],
                // giving ("123", "getfoo"); "/restapi/soa2/123/getFoo.json" gives ("123",
                // "getfoo").
                if (paths.get(3).equals("json")) {
                    operation = paths.get(4);
                } else if (paths.get(3).contains(".json")) {
                    operation = paths.get(3).replace(".json", "");
                } else {
                    // Fallback takes everything after the first occurrence of the service code
                    // plus one separator, then cuts at "?"; for example, ".../soa2/123/getFoo?x=1"
                    // gives "getFoo".
                    operation = url.substring(url.indexOf(serviceCode) + serviceCode.length() + 1, url.length());
                    if (!TextUtils.isEmpty(operation) && operation.contains("?")) {
                        operation = operation.substring(0, operation.indexOf("?"));
                    }
                }
                if (!TextUtils.isEmpty(serviceCode) && !TextUtils.isEmpty(operation)) {
                    return new Pair<>(serviceCode.toLowerCase(), operation.toLowerCase());
                }
                return null;
            } else if (uri.getPath().startsWith("/gateway/api/soa2/") || uri.getPath().startsWith("/restapi/passport/gateway/")) {
                List<String> paths = uri.getPathSegments();
                if (paths.size() >= 5) { //确保至少有5个节点,防止下面取值时越界
                    // "/gateway/api/soa2/123/getFoo" has segments [gateway, api, soa2, 123,
                    // getFoo], so indexes 3 and 4 give ("123", "getfoo").
                    String serviceCode = paths.get(3);
                    String operation = paths.get(4);
                    if (!TextUtils.isEmpty(serviceCode) && !TextUtils.isEmpty(operation)) {
                        return new Pair<>(serviceCode.toLowerCase(), operation.toLowerCase());
                    }
                    return null;
                }
                return null;
            } else {
                return null;
            }
        } catch (Exception e) {
            LogUtil.e("error when parse soa code", e.getMessage(), e);
            return null;
        }
    }

    /**
     * Values outside 5000 to 120000 ms fall back to 15000, and both bounds are kept: 3000 becomes
     * 15000, 130000 becomes 15000, and 30000 stays 30000.
     */
    public static int formatTimeout(int timeOut) {
        return timeOut < 5000 ? 15000 :
                (timeOut > 120000 ? 15000 : timeOut);
    }
}
