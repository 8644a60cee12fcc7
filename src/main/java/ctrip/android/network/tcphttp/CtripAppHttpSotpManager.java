/*
 * Sends app HTTP requests over the SOTP TCP channel instead of plain HTTP, and decides which URLs
 * may take that route. The decision in needHttpToTcp or needHttpToTcpForSoa combines an on/off
 * switch, a host/path white list and a substring black list, all read from the "MobileHttpToTcpSW"
 * mobile config on each call. Asynchronous sends go through sendAppHttpRequestForSOA, whose SOTP
 * callback hands the raw response to wrapCallback; that method logs metrics and reports HTTP-style
 * status, headers and body to a NetworkRequestCallbackListener, which sendCTHTTPRequestBySOTP
 * adapts to the HTTP client's callback. The two Sync methods instead block on the service
 * executor, wrap the call in a thread state keyed by a generated token, and return an
 * HTTPToTcpResult. The useBP flag chooses between two request bean formats: one sends JSON
 * metadata plus raw body bytes, and the other embeds the body as a string inside one JSON text.
 */
package ctrip.android.network.tcphttp;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;
import android.webkit.CookieManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import ctrip.android.http.SOAHTTPUtil;
import ctrip.android.httpv2.CTHTTPClient;
import ctrip.android.httpv2.CTHTTPMetricModel;
import ctrip.android.httpv2.CTHTTPOverTcpException;
import ctrip.android.httpv2.InnerHttpCallback;
import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.business.BusinessRequestEntity;
import ctrip.business.BusinessResponseEntity;
import ctrip.business.CtripBusinessBean;
import ctrip.business.ThreadStateEnum;
import ctrip.business.ThreadStateManager;
import ctrip.business.cache.CacheConfig;
import ctrip.business.comm.Executors;
import ctrip.business.comm.SOTPClient;
import ctrip.business.comm.Task;
import ctrip.business.comm.TaskFailEnum;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.config.AppInfoConfig;
import ctrip.foundation.storage.CTKVStorage;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okio.ByteString;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Holds only static helpers and configuration; the lazily built instance from getInstance carries
 * no state of its own.
 */
public class CtripAppHttpSotpManager {

    private static final String TAG = "CtripAppHttpSotpManager";
    private static volatile CtripAppHttpSotpManager instance;
    /**
     * 256 * 1024 = 262144 bytes.
     */
    public static final long TCP_HTTP_MAX_BODY_SIZE = 256L * 1024;
    private static final String HEAD_USER_ANGENT = "User-Agent";
    private static final String HEAD_ACCEPT = "Accept";
    private static final String HEAD_ACCEPT_JSON = "application/json";
    private static final String HEAD_CONTENT_TYPE = "Content-Type";
    private static final String HEAD_CONTENT_TYPE_UTF8 = "application/json;charset=utf-8";
    private static final String METHOD_GET = "GET";
    private static final String METHOD_POST = "POST";
    private static final String LOG_ERROR_CODE = "error_code";
    private static final String LOG_LOG_FROM = "log_from";
    private static final String REQUEST_HEADERS = "headers";
    private static final String REQUEST_METHOD = "method";
    private static final String REQUEST_COOKIES = "cookies";
    private static final String REQUEST_URL = "url";
    private static final String LOG_ERROR_CODE_EX = "-30001";
    /**
     * Fallback white list, returned by getHttpToTcpWhiteList only when the mobile config parses
     * but yields no usable "EnableHostPath" entries. Each entry is a host followed by a path
     * prefix, with no scheme.
     */
    private static List<String> localWhiteList = Arrays.asList(
            "m.travelapp.example/restapi",
            "m.travelapp.example/framework",
            "sec-m.travelapp.example/restapi",
            "svc.globalapp.example/restapi",
            "gateway.m.fws.qa.nt.travelcorp.example/restapi", 
            "gateway.m.uat.qa.nt.travelcorp.example/restapi");
    /**
     * Starting white list, kept when no mobile config is present or when its content fails to
     * parse; it holds every local entry plus further test-environment hosts.
     */
    private static List<String> httpToTcpDefaultWhiteList = Arrays.asList(
            "m.travelapp.example/restapi",
            "m.travelapp.example/framework",
            "sec-m.travelapp.example/restapi",
            "svc.globalapp.example/restapi",
            "gateway.m.fws.qa.nt.travelcorp.example/restapi", 
            "gateway.m.uat.qa.nt.travelcorp.example/restapi",

            "gateway.uat.travelqa.example/restapi",
            "m.uat.travelqa.example/restapi",
            "svc.uat.qa.nt.globalcorp.example/restapi",
            "gateway.fat.travelqa.example/restapi",
            "m.fat.travelqa.example/restapi",
            "svc.fws.qa.nt.globalcorp.example/restapi"
    );

    /**
     * Also keys the text body inside the JSON wrapper of JSON-only responses.
     */
    public static final String REQUEST_BODY = "body";
    public static final String RESPONSE_RESPONSE_HEADER = "response_header";
    public static final String RESPONSE_RESULT_STATUS = "status";
    /**
     * The response header that wrapCallback reads as the HTTP status.
     */
    public static final String RESPONSE_STATUS = "Status";
    public static final String RESPONSE_SEQUENCEID = "sequenceId";

    /**
     * Per-request context built once by createAppHTTPReqestDetail and captured for wrapCallback,
     * where url, method, fromCode and extLogInfo feed metrics and cookie handling.
     */
    @ProguardKeep
    public static class AppHTTPReqestDetail {
        String url;
        String method;
        JSONObject headerJson;
        /**
         * Holds "timeout", "serviceCode" and "operation" when built by createAppHTTPReqestDetail;
         * wrapCallback later adds trace fields taken from the response headers.
         */
        HashMap<String, String> extLogInfo;

        /**
         * These stay null when the URL is not a parsable SOA path, unlike the empty strings placed
         * in extLogInfo.
         */
        String serviceCode;
        String operation;
        String sequenceId;
        String fromCode; 
        CacheConfig cacheConfig;

    }

    /**
     * 检测Http请求是否允许用http2tcp，规则是body size不超过256KB
     * @return 允许true，不允许false
     */
    public static boolean checkSizeHTTPtoSOTP(String url, byte[] body) {
        // A null body counts as zero bytes and passes. A 262144-byte body passes and a 262145-byte
        // body fails.
        long bodySize = body == null ? 0L : body.length;
        boolean canHttpToTcp = !(bodySize > TCP_HTTP_MAX_BODY_SIZE);
        if (!canHttpToTcp) {
            LogUtil.d("needInterceptSOARequest","bodySize > CtripAppHttpSotpManager.TCP_HTTP_MAX_BODY_SIZE");
        }

        return canHttpToTcp;
    }


    /**
     * Builds the request context. As a side effect it adds missing User-Agent, Accept and
     * Content-Type entries to the caller's own header object, so later code that wraps the same
     * object sends these defaults. Any method other than "get" (in any case) is recorded as POST.
     * For a path "/restapi/soa2/123/json/Op", serviceCode is "123", operation is "Op", and
     * extLogInfo holds the same pair plus the timeout as a string.
     */
    static AppHTTPReqestDetail createAppHTTPReqestDetail(String url, String method,JSONObject headerJson,
                                                         String sequenceId,
                                                         String fromCode,
                                                         CacheConfig cacheConfig,
                                                         long timeout) {
        AppHTTPReqestDetail detail = new AppHTTPReqestDetail();
        // A null URL becomes empty, which yields no SOA code, so the log map gets empty service
        // fields.
        if (url == null) {
            url = "";
        }
        if (headerJson == null) {
            headerJson = new JSONObject();
        }
        detail.headerJson = headerJson;
        detail.method = StringUtil.equalsIgnoreCase(method, "get") ? METHOD_GET : METHOD_POST;
        //需要补全header
        if (!headerJson.containsKey(HEAD_USER_ANGENT)) {
            headerJson.put(HEAD_USER_ANGENT, AppInfoConfig.getAppUserAgent());
        }
        if (!headerJson.containsKey(HEAD_ACCEPT)) {
            headerJson.put(HEAD_ACCEPT, HEAD_ACCEPT_JSON);
        }
        if (!headerJson.containsKey(HEAD_CONTENT_TYPE)) {
            headerJson.put(HEAD_CONTENT_TYPE, HEAD_CONTENT_TYPE_UTF8);
        }

        // This trimmed URL is the one that metrics, cookie lookups and SOA parsing all use.
        String cleanURL = url.trim();
        detail.url = cleanURL;
        Pair<String, String> parsedSOA = parseSOACode(cleanURL);

        HashMap<String, String> extInfo = new HashMap<>();
        extInfo.put("timeout","" + timeout);
        if (parsedSOA != null) {
            extInfo.put("serviceCode", parsedSOA.first);
            extInfo.put("operation", parsedSOA.second);
            detail.serviceCode = parsedSOA.first;
            detail.operation = parsedSOA.second;
        } else {
            extInfo.put("serviceCode", "");
            extInfo.put("operation", "");
        }
        detail.extLogInfo = extInfo;
        detail.fromCode = fromCode;
        detail.sequenceId = sequenceId;
        detail.cacheConfig = cacheConfig;
        return detail;
    }

    /**
     * Cancels by the tag that sendAppHttpRequestForSOA returns from SOTPClient.
     */
    public static void cancelRequest (String requestTag) {
        SOTPClient.getInstance().cancelTask(requestTag);

    }

    /**
     * HTTP over TCP 请求结果
     */
    @ProguardKeep
    public static class HTTPToTcpResult {
        /**
         * Result of a synchronous call. On failure, response is null and errorCode holds the
         * numeric code as a string. On success, errorCode is "0" and response holds the
         * protocol-buffer-shaped bean. Both Sync methods set requestTag to empty.
         */
        public CtripAppHttpResponseV2 response;
        public String requestTag;
        public String errorCode;
        public TaskFailEnum failEnum;
    }

    /**
     * Sends one request asynchronously and returns the tag from sendSOTPRequest, which
     * cancelRequest accepts. The detail is built first, so its header defaults are already in
     * headerJson when headerJson is wrapped below. The callback is not posted to the main thread,
     * so the listener runs on whatever thread the SOTP client delivers on.
     */
    public static String sendAppHttpRequestForSOA(final String url, final String method, final JSONObject headerJson,
                                                        byte[] body,
                                                        String sequenceId,
                                                        String requestTag,
                                                        final long timeout,
                                                        final String fromCode,
                                                        final boolean needMetrics,
                                                        final boolean isPreload,
                                                        CacheConfig cacheConfig,
                                                        boolean useBP,
                                                        String traceID,
                                                        final NetworkRequestCallbackListener callBackListener) {
        final long requestStartTime = System.currentTimeMillis();
        final AppHTTPReqestDetail detailTmp = createAppHTTPReqestDetail(url, method,headerJson,sequenceId,fromCode,cacheConfig,timeout);

        CtripBusinessBean appRequestBean;
        // Protocol-buffer path. Method, cookies, URL and headers travel as JSON text in metaData,
        // and the body goes as raw bytes in bodyData, so binary bodies survive; a null body is
        // sent as zero bytes.
        if (useBP) {
            CtripAppHttpRequestV2 request = new CtripAppHttpRequestV2();
            appRequestBean = request;
            JSONObject wrapRequest = new JSONObject();
            String cleanURL = url.trim();
            // The wrapped method is the caller's string upper-cased, not the GET/POST value stored
            // in the detail, which only feeds metrics.
            wrapRequest.put(REQUEST_METHOD, method.toUpperCase());
            // Cookies come from the WebView cookie store for this URL, so the TCP request carries
            // the same cookies an HTTP request would.
            wrapRequest.put(REQUEST_COOKIES, CookieManager.getInstance().getCookie(cleanURL));
            wrapRequest.put(REQUEST_URL, cleanURL);
            wrapRequest.put(REQUEST_HEADERS, headerJson);
            byte[] bodyDataBytes;
            if (body == null) {
                bodyDataBytes = new byte[0];
            } else {
                bodyDataBytes = body;
            }
            request.metaData = wrapRequest.toJSONString();
            request.bodyData = ByteString.of(bodyDataBytes);
        } else {
            // JSON-only path. The body is decoded as UTF-8 text and embedded as the "body" field,
            // so it must be text. A null body throws inside the try and leaves the field empty.
            CtripAppHttpRequest request = new CtripAppHttpRequest();
            appRequestBean = request;
            String bodyStr = "";
            try {
                bodyStr = new String(body, "UTF-8");
            } catch (Exception e) {
                LogUtil.e("Error when parse sendAppHttpRequestForSOA bodyString", e);
            }
            JSONObject wrapRequest = new JSONObject();
            wrapRequest.put(REQUEST_HEADERS, headerJson);
            wrapRequest.put(REQUEST_COOKIES, CookieManager.getInstance().getCookie(detailTmp.url));
            wrapRequest.put(REQUEST_URL, detailTmp.url);
            wrapRequest.put(REQUEST_METHOD, method.toUpperCase());
            wrapRequest.put(REQUEST_BODY, bodyStr);

            request.body = wrapRequest.toString();

            LogUtil.d("CtripAppHttpSotpManager", "请求报文：" + request.body);
        }


        BusinessRequestEntity requestEntity = BusinessRequestEntity.getInstance();
        // The token is replaced only when a tag is given; otherwise the entity keeps the token it
        // was created with.
        if (!TextUtils.isEmpty(requestTag)) {
            requestEntity.setToken(requestTag);
        }
        // These are null for non-SOA URLs, because the detail fills them only when parseSOACode
        // succeeds.
        requestEntity.setHttpOperation(detailTmp.operation);
        requestEntity.setHttpServiceCode(detailTmp.serviceCode);
        requestEntity.setRequestBean(appRequestBean);
        requestEntity.setShortConn(true);

        requestEntity.setProtocolBuffer(useBP);

        requestEntity.setLogExtInfo(detailTmp.extLogInfo);
        requestEntity.setSupportExtention(true);
        requestEntity.isPreLoad = isPreload;
        // The response class must match useBP, because wrapCallback casts the response bean to the
        // matching type.
        requestEntity.setResponseClass(useBP ? CtripAppHttpResponseV2.class : CtripAppHttpResponse.class);
        requestEntity.setTimeoutInterval((int)timeout);
        requestEntity.setCacheConfig(cacheConfig);
        if (!TextUtils.isEmpty(traceID)) {
            requestEntity.setTraceIDV2(traceID);
        }
        requestEntity.setCallbackToMainThread(false);
        // A cache config flagged for preload turns preload on even when isPreload is false;
        // nothing here turns it back off.
        if (cacheConfig != null && cacheConfig.isPreLoad) {
            // 设置网络库缓存预加载
            requestEntity.isPreLoad = true;
        }

        return SOTPClient.getInstance().sendSOTPRequest(requestEntity, new SOTPClient.SOTPCallback() {
            @Override
            public void onResponse(BusinessResponseEntity response, SOTPClient.SOTPError error) {
                // The detail, start time and flags are captured here so that wrapCallback can log
                // metrics and pick the bean type when the response arrives.
                wrapCallback(detailTmp, response, error, requestStartTime, needMetrics, useBP, callBackListener);
            }
        });
    }
    /**
     * Runs the request through the service executor, expecting the JSON-only bean, and returns the
     * entity. When no bean was parsed it sets the response state to "1", so callers see a failure
     * state; the error code and info stay as the executor set them.
     */
    public static BusinessResponseEntity getAppHttpResponseEntity(BusinessRequestEntity request) {
        BusinessResponseEntity response = Executors.doService(request, CtripAppHttpResponse.class);
        CtripAppHttpResponse responseBean = (CtripAppHttpResponse)response.getResponseBean();
        if (responseBean == null) {
            response.setResponseState("1");
            response.setErrorCode(response.getErrorCode());
            response.setErrorInfo(response.getErrorInfo());
        }
        return response;
    }

    /**
     * Same as getAppHttpResponseEntity but for the protocol-buffer bean;
     * sendAppHttpRequestForSOAV2Sync uses it.
     */
    public static BusinessResponseEntity getAppHttpResponseV2Entity(BusinessRequestEntity request) {
        BusinessResponseEntity response = Executors.doService(request, CtripAppHttpResponseV2.class);
        CtripAppHttpResponseV2 responseBean = (CtripAppHttpResponseV2)response.getResponseBean();
        if (responseBean == null) {
            response.setResponseState("1");
            response.setErrorCode(response.getErrorCode());
            response.setErrorInfo(response.getErrorInfo());
        }
        return response;
    }
    /**
     * @param logFrom 通讯管道来源，用于打日志
     */
    public static HTTPToTcpResult  sendAppHttpRequestForSOAV2Sync(String url, final String method, JSONObject headerJson,
                                                   byte[] body,
                                                   final long timeout,
                                                   final String logFrom) {
        // Synchronous protocol-buffer variant. It repeats the header defaulting and method
        // normalization of createAppHTTPReqestDetail inline, wraps the request as metaData plus
        // bodyData, and returns only after getAppHttpResponseV2Entity hands back the response
        // entity.
        final long requestStartTime = System.currentTimeMillis();
        CtripAppHttpRequestV2 request = new CtripAppHttpRequestV2();

        if (url == null) {
            url = "";
        }
        if (headerJson == null) {
            headerJson = new JSONObject();
        }

        // Unlike the async path, the wrapped method here is the normalized one, so "put" is sent
        // as "POST".
        String methodStr = StringUtil.equalsIgnoreCase(method, "get") ? METHOD_GET : METHOD_POST;

        //需要补全header
        if (!headerJson.containsKey(HEAD_USER_ANGENT)) {
            headerJson.put(HEAD_USER_ANGENT, AppInfoConfig.getAppUserAgent());
        }
        if (!headerJson.containsKey(HEAD_ACCEPT)) {
            headerJson.put(HEAD_ACCEPT, HEAD_ACCEPT_JSON);
        }
        if (!headerJson.containsKey(HEAD_CONTENT_TYPE)) {
            headerJson.put(HEAD_CONTENT_TYPE, HEAD_CONTENT_TYPE_UTF8);
        }
        JSONObject wrapRequest = new JSONObject();

        String cleanURL = url.trim();
        wrapRequest.put(REQUEST_METHOD, methodStr.toUpperCase());
        wrapRequest.put(REQUEST_COOKIES, CookieManager.getInstance().getCookie(cleanURL));
        wrapRequest.put(REQUEST_URL, cleanURL);
        wrapRequest.put(REQUEST_HEADERS, headerJson);
        byte[] bodyDataBytes;
        if (body == null) {
            bodyDataBytes = new byte[1];
        } else {
            bodyDataBytes = body;
        }
        request.metaData = wrapRequest.toJSONString();
        request.bodyData = ByteString.of(bodyDataBytes);
        LogUtil.d("CtripAppHttpSotpManager", "请求报文metaData：" + request.metaData + ";-----bodyData length:" + (request.bodyData == null ? 0 : request.bodyData.size()));

        // The parsed code and operation only tag the log info; the request itself does not depend
        // on them.
        Pair<String, String> parsedSOA = parseSOACode(cleanURL);
        HashMap<String, String> extExtHttpInfo = new HashMap<>();

        if (parsedSOA != null) {

            extExtHttpInfo.put("serviceCode", parsedSOA.first);
            extExtHttpInfo.put("operation", parsedSOA.second);
        } else {
            extExtHttpInfo.put("serviceCode", "");
            extExtHttpInfo.put("operation", "");
        }
        BusinessRequestEntity requestEntity = BusinessRequestEntity.getInstance();
        requestEntity.setRequestBean(request);
        requestEntity.setShortConn(true);
        requestEntity.setProtocolBuffer(true);
        requestEntity.setLogExtInfo(extExtHttpInfo);
        requestEntity.setTimeoutInterval((int) timeout);
        requestEntity.setSupportExtention(true);
        // Each call gets a fresh token from nanoTime, so the thread state set below and removed in
        // finally refers only to this request.
        requestEntity.setToken("CtripAppHttpRequestV2_"+System.nanoTime());

        HTTPToTcpResult result;
        // The token is marked active before the blocking call. The finally block removes it
        // whether the call returns, fails or throws.
        ThreadStateManager.setThreadState(requestEntity.getToken(), ThreadStateEnum.activite);
        try {
            BusinessResponseEntity response = getAppHttpResponseV2Entity(requestEntity);
            int errorCode = response.getErrorCode();
            long requestEndTime = System.currentTimeMillis();

            Map<String, String> logExtInfoMap = new HashMap<>();
            logExtInfoMap.put("url",cleanURL);
            logExtInfoMap.put(LOG_LOG_FROM,logFrom);
            logExtInfoMap.putAll(extExtHttpInfo);

            // Any non-zero code is a failure. The result gets the code as a string and the
            // response's fail type, and any parsed bean is dropped.
            if (errorCode != 0) {
                String errorCodeStr = String.valueOf(errorCode);
                String errorCodeShow;
                if (response == null) {
                    errorCodeShow = "1";
                } else {
                    errorCodeShow= Task.getFailCodeDesc(response.getFailType());
                }
                logExtInfoMap.put(REQUEST_COOKIES,CookieManager.getInstance().getCookie(cleanURL));
                logExtInfoMap.put(LOG_ERROR_CODE, errorCodeShow);

                TaskFailEnum failEnum = TaskFailEnum.NO_FAIL;
                if (response != null) {
                    failEnum = response.getFailType();
                } else if (errorCode == 90003) {
                    failEnum = TaskFailEnum.GET_CONNECTION_FAIL;
                }
                
                result = new HTTPToTcpResult();
                result.errorCode = errorCodeStr;
                result.failEnum = failEnum;
                result.requestTag = "";
                result.response = null;

                LogUtil.d("CtripAppHttpSotpManager", "请求失败:" + errorCodeStr);
                return result;
            }

            CtripAppHttpResponseV2 responseBean = (CtripAppHttpResponseV2)response.getResponseBean();

            // responseBean is whatever the entity holds, so it is null when nothing was parsed
            // even though errorCode is "0"; callers must check result.response.
            result = new HTTPToTcpResult();
            result.errorCode = String.valueOf(errorCode);
            result.failEnum = response.getFailType();
            result.requestTag = "";
            result.response = responseBean;
        } finally {
            ThreadStateManager.removeThreadState(requestEntity.getToken());
        }

        return result;
    }

    /**
     * Synchronous JSON-only variant. The body is a string embedded in the wrapped JSON, and a null
     * body becomes "". On success the JSON response is converted into the protocol-buffer bean
     * shape, so both Sync methods return the same result type.
     */
    public static HTTPToTcpResult sendAppHttpRequestForSOASync(String url, final String method, JSONObject headerJson,
                                                    String body,
                                                    final long timeout,
                                                    final String logFrom) {
        final long requestStartTime = System.currentTimeMillis();
        CtripAppHttpRequest request = new CtripAppHttpRequest();

        if (url == null) {
            url = "";
        }
        if (headerJson == null) {
            headerJson = new JSONObject();
        }

        String methodStr = StringUtil.equalsIgnoreCase(method, "get") ? METHOD_GET : METHOD_POST;

        //需要补全header
        if (!headerJson.containsKey(HEAD_USER_ANGENT)) {
            headerJson.put(HEAD_USER_ANGENT, AppInfoConfig.getAppUserAgent());
        }
        if (!headerJson.containsKey(HEAD_ACCEPT)) {
            headerJson.put(HEAD_ACCEPT, HEAD_ACCEPT_JSON);
        }
        if (!headerJson.containsKey(HEAD_CONTENT_TYPE)) {
            headerJson.put(HEAD_CONTENT_TYPE, HEAD_CONTENT_TYPE_UTF8);
        }
        if (body == null) {
            body = "";
        }
        JSONObject wrapRequest = new JSONObject();
        String cleanURL = url.trim();
        wrapRequest.put(REQUEST_HEADERS, headerJson);
        wrapRequest.put(REQUEST_COOKIES, CookieManager.getInstance().getCookie(cleanURL));
        wrapRequest.put(REQUEST_URL, cleanURL);
        wrapRequest.put(REQUEST_METHOD, methodStr.toUpperCase());
        wrapRequest.put(REQUEST_BODY, body);

        request.body = wrapRequest.toString();

        LogUtil.d("CtripAppHttpSotpManager", "请求报文：" + request.body);

        Pair<String, String> parsedSOA = parseSOACode(cleanURL);
        HashMap<String, String> extExtHttpInfo = new HashMap<>();

        if (parsedSOA != null) {

            extExtHttpInfo.put("serviceCode", parsedSOA.first);
            extExtHttpInfo.put("operation", parsedSOA.second);
        } else {
            extExtHttpInfo.put("serviceCode", "");
            extExtHttpInfo.put("operation", "");
        }
        BusinessRequestEntity requestEntity = BusinessRequestEntity.getInstance();
        requestEntity.setRequestBean(request);
        requestEntity.setShortConn(true);
        requestEntity.setLogExtInfo(extExtHttpInfo);
        requestEntity.setTimeoutInterval((int) timeout);
        requestEntity.setSupportExtention(true);
        // Uses the same token prefix as the V2 method; the nanoTime suffix keeps tokens distinct.
        requestEntity.setToken("CtripAppHttpRequestV2_"+System.nanoTime());
        ThreadStateManager.setThreadState(requestEntity.getToken(), ThreadStateEnum.activite);
        HTTPToTcpResult result;
        try {
            BusinessResponseEntity response = getAppHttpResponseEntity(requestEntity);
            int errorCode = response.getErrorCode();
            long requestEndTime = System.currentTimeMillis();

            // Failure handling matches the V2 method: the code string and fail type are kept, with
            // no bean.
            if (errorCode != 0) {
                String errorCodeStr = String.valueOf(errorCode);
                TaskFailEnum failEnum = TaskFailEnum.NO_FAIL;
                if (response != null) {
                    failEnum = response.getFailType();
                } else if (errorCode == 90003) {
                    failEnum = TaskFailEnum.GET_CONNECTION_FAIL;
                }

                result = new HTTPToTcpResult();
                result.errorCode = errorCodeStr;
                result.failEnum = failEnum;
                result.requestTag = "";
                result.response = null;

                LogUtil.d("CtripAppHttpSotpManager", "请求失败:" + errorCodeStr);
                return result;
            }

            // getAppHttpResponseEntity parses a CtripAppHttpResponse; on success its wrapped
            // headers and body are carried over into a CtripAppHttpResponseV2 here.
            CtripAppHttpResponse responseBeanV1 = (CtripAppHttpResponse)response.getResponseBean();
            CtripAppHttpResponseV2 responseBean = null;
            if (responseBeanV1 != null) {
                responseBean = new CtripAppHttpResponseV2();
                responseBean.metaData = responseBeanV1.body;
                // A missing "body" field yields an empty byte string. A response that is not JSON
                // makes parseObject throw, and the exception leaves the method after finally
                // clears the thread state.
                JSONObject wrapResponsObj = JSON.parseObject(responseBeanV1.body);
                String bodyStr = wrapResponsObj == null ? null : wrapResponsObj.getString(REQUEST_BODY);
                responseBean.bodyData = ByteString.encodeUtf8(bodyStr == null ? "" : bodyStr);
            }

            result = new HTTPToTcpResult();
            result.errorCode = String.valueOf(errorCode);
            result.failEnum = response.getFailType();
            result.requestTag = "";
            result.response = responseBean;
        } finally {
            ThreadStateManager.removeThreadState(requestEntity.getToken());
        }

        return result;
    }

    /**
     * SOA通讯支持回调
     */
    public interface NetworkRequestCallbackListener {
        /**
         * Receives the result of sendAppHttpRequestForSOA. On success, status is empty and
         * statusCode is the HTTP status from the "Status" response header. On failure, status
         * holds the SOTP error code, the HTTP status, or "-30001" after an exception; statusCode
         * is empty except in the non-2xx case. extLogInfo carries the connection ID, the
         * response's own log info and the gateway region, not the request's log map.
         */
        void onCallBack(boolean success, String status,String statusCode,String errorInfo, TaskFailEnum taskFailEnum, Map<String, String> responseHeader, byte[] body, Map<String, String> extLogInfo);
    }

    /**
     * 数据回调，处理HTTP over TCP
     */
    static void wrapCallback(AppHTTPReqestDetail detail, BusinessResponseEntity response, SOTPClient.SOTPError error, long requestStartTime,boolean needMetric, boolean useBP, final NetworkRequestCallbackListener callBackListener) {

        // Turns the SOTP outcome into one listener call, plus one metric record when needMetric is
        // set. A SOTP error is reported as failure with its code and info. Otherwise the headers
        // and body are unpacked from the bean type that useBP names, cookies from the "cookies"
        // header are stored for the URL, and a 2xx "Status" header means success. Any exception
        // while unpacking, such as a missing bean, is caught and reported with code "-30001".
        Map<String, String> logExtInfo = new HashMap<>();
        logExtInfo.putAll(detail.extLogInfo);
        Map<String, String> callbackLogExtInfo = new HashMap<>();

        // callbackLogExtInfo is the map the listener receives; logExtInfo stays local.
        callbackLogExtInfo.put("connectionID", response != null ? response.getConnectionID() : "");
        callbackLogExtInfo.putAll(response.getExtLogInfo());
        callbackLogExtInfo.put("gatewayRegion", response.getGateRegion());

        // On a SOTP-level failure no HTTP status exists, so statusCode is empty; the listener gets
        // the error code as status and the fail detail from the error.
        if (error != null) {//如果发生SOTP错误
            String errorCodeStr = error.errorCode + "";
            CTHTTPMetricModel metricModel;
            logExtInfo.put(REQUEST_COOKIES,CookieManager.getInstance().getCookie(detail.url));
            if (needMetric) {
                metricModel = CTHTTPMetricModel.fail(detail.url, detail.method, null , null,
                        -1L, -1L, error.errorInfo,
                        errorCodeStr,
                        true, requestStartTime);
                metricModel.extInfo = detail.extLogInfo;
                metricModel.fromCode = detail.fromCode;
                SOAHTTPUtil.logHTTPMetrics(metricModel);
            }
            callBackListener.onCallBack(false, errorCodeStr, "",error.errorInfo, error.failDetail, null, null, callbackLogExtInfo);
            LogUtil.d("CtripAppHttpSotpManager", "请求失败:" + error);
        } else {//如果通信成功
            Exception exception = null;
            String status = "";
            String headStatus = "";
            String headCookies = "";

            JSONObject responseHeaderObj = null;
            byte[] body = null;
            CTHTTPMetricModel metricModel;
            long bodySize = -1L;
            try {
                // For a protocol-buffer response, metaData is JSON whose "headers" object holds
                // the HTTP headers, and bodyData holds the raw body; a null bodyData becomes an
                // empty array.
                if (useBP) {
                    CtripAppHttpResponseV2 responseBean = (CtripAppHttpResponseV2)response.getResponseBean();
                    JSONObject wrapResponseHeaderObj = JSON.parseObject(responseBean.metaData);
                    if (wrapResponseHeaderObj != null) {
                        responseHeaderObj = wrapResponseHeaderObj.getJSONObject("headers");
                        if (responseHeaderObj != null) {
                            headStatus = responseHeaderObj.getString(RESPONSE_STATUS);
                            headCookies = responseHeaderObj.getString(REQUEST_COOKIES);
                        }
                    }
                    body = responseBean.bodyData == null ? new byte[0] : responseBean.bodyData.toByteArray();

                } else {
                    // For a JSON-only response, one JSON string holds both "headers" and the text
                    // "body", which is re-encoded as UTF-8. If parsing yields null, body stays
                    // null.
                    CtripAppHttpResponse responseBean = (CtripAppHttpResponse)response.getResponseBean();
                    JSONObject wrapResponsObj = JSON.parseObject(responseBean.body);
                    if (wrapResponsObj != null) {
                        responseHeaderObj = wrapResponsObj.getJSONObject(REQUEST_HEADERS);
                        if (responseHeaderObj != null) {
                            headStatus = responseHeaderObj.getString(RESPONSE_STATUS);
                            headCookies = responseHeaderObj.getString(REQUEST_COOKIES);
                        }

                        String bodyStr = wrapResponsObj.getString(REQUEST_BODY);
                        if (bodyStr == null) {
                            body = new byte[0];
                        } else {
                            body = bodyStr.getBytes(StandardCharsets.UTF_8);
                        }
                    }
                }

                // With no headers, status stays empty. responseSuccessful rejects that, so the
                // call is reported as an HTTP error.
                status = headStatus;
                // Writes the response's cookies back to the WebView store, so later requests to
                // this URL send them.
                CookieManager.getInstance().setCookie(detail.url, headCookies);

                if (detail.extLogInfo == null) {
                    detail.extLogInfo = new HashMap<String, String>();
                }

                // Copies the trace ID, root message ID and gateway time from the headers into the
                // request log map, which becomes the metric's extInfo below.
                wrapHeadersParams(detail.extLogInfo, responseHeaderObj);

                // Header values are flattened with toString, so nested JSON values arrive as JSON
                // text.
                Map<String, String> headerMap = new HashMap<String, String>();
                if (responseHeaderObj != null) {
                    Set<Map.Entry<String, Object>> entrySet = responseHeaderObj.entrySet();
                    for (Map.Entry<String, Object> entry : entrySet) {
                        headerMap.put(entry.getKey(), entry.getValue().toString());
                    }
                }
                // For example, a "Status" of "200" leads here, while "404" or a missing header
                // falls through to the error callback below.
                if (responseSuccessful(status)) {
                    if (needMetric) {
                        metricModel = CTHTTPMetricModel.success(detail.url, detail.method, headerMap, status,
                                body == null ? -1L : body.length, -1L, true, requestStartTime);
                        metricModel.extInfo = detail.extLogInfo;
                        metricModel.fromCode = detail.fromCode;
                        SOAHTTPUtil.logHTTPMetrics(metricModel);
                    }

                    callBackListener.onCallBack(true, "", status,"", response.getFailType(), headerMap, body, callbackLogExtInfo);
                    return;
                }
                if (needMetric) {
                    metricModel = CTHTTPMetricModel.fail(detail.url, detail.method, headerMap, status,
                            -1L, body == null ? -1L : body.length, "-107", "", true, requestStartTime);
                    metricModel.extInfo = detail.extLogInfo;
                    metricModel.fromCode = detail.fromCode;
                    SOAHTTPUtil.logHTTPMetrics(metricModel);
                }
                // For a non-2xx status, the status is passed as both status and statusCode, so the
                // adapter in sendCTHTTPRequestBySOTP sees a non-empty code and reports it.
                callBackListener.onCallBack(false, status,status, "HTTP CODE Error", response.getFailType(), headerMap, body, callbackLogExtInfo);

            } catch (Exception e) {
                // This callback passes the body only if it was decoded before the failure;
                // statusCode is empty here.
                exception = e;
                LogUtil.e("error when sotp wrapCallback", exception);
                if (needMetric) {
                    metricModel = CTHTTPMetricModel.fail(detail.url, detail.method, null , "",
                            body != null ? body.length : bodySize, -1L, "-120", "exception:" + exception.getMessage(), true,
                            requestStartTime);
                    metricModel.extInfo = detail.extLogInfo;
                    metricModel.fromCode = detail.fromCode;
                    SOAHTTPUtil.logHTTPMetrics(metricModel);
                }

                callBackListener.onCallBack(false, "-30001", "","HTTP over TCP Exception:" + exception.getMessage(), response != null ? response.getFailType() : TaskFailEnum.NO_FAIL, null, body, callbackLogExtInfo);
            }
        }
    }

    //从Header中补充metric的字段
    private static void wrapHeadersParams(HashMap<String, String> extLogInfo, JSONObject headers) {
        // Adds each trace header to the log map only when it is present and non-empty; with no
        // headers nothing changes. wrapCallback creates the detail's map beforehand, so the
        // entries land in that map.
        if (extLogInfo == null) {
            extLogInfo = new HashMap<>();
        }
        if (headers == null) {
            return;
        }

        String clogID = headers.getString("CLOGGING_TRACE_ID");
        String serverSpanId = headers.getString("RootMessageId");
        String gatewayTime = headers.getString("x-service-call");
        if (!TextUtils.isEmpty(clogID)) {
            extLogInfo.put("CLOGGING_TRACE_ID", clogID);
        }

        if (!TextUtils.isEmpty(serverSpanId)) {
            extLogInfo.put("RootMessageId", serverSpanId);
        }
        if (!TextUtils.isEmpty(gatewayTime)) {
            extLogInfo.put("gatewayTime", gatewayTime);
        }

    }

    /**
     * 是否成功（状态码为2xx）
     */
    static boolean responseSuccessful(String status) {
        // Parses the status as an integer and accepts 200 to 299. "204" gives true and "301" gives
        // false; an empty, null or non-numeric string is caught and gives false.
        try {
            int statusCode = Integer.parseInt(status);
            return statusCode >= 200 && statusCode < 300;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Lazily creates the single instance using double-checked locking on the class; the volatile
     * field makes the published instance visible to other threads.
     */
    public static CtripAppHttpSotpManager getInstance() {
        if (instance == null) {
            synchronized (CtripAppHttpSotpManager.class) {
                if (instance == null) {
                    instance = new CtripAppHttpSotpManager();
                }
            }
        }
        return instance;
    }

    public static boolean isUrlInSOTPWhiteList(String url) {
        List<String> whiteList = getHttpToTcpWhiteList();
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (whiteList == null || whiteList.isEmpty()) {
            return true;
        }
        try {
            Uri uri = Uri.parse(url);
            String path = uri.getPath();
            String host = uri.getHost();
            for (String item : whiteList) {
                String itemUrl = "http://" + item;
                Uri parsedItemUri = Uri.parse(itemUrl);
                if (path.startsWith(parsedItemUri.getPath())
                        && StringUtil.equalsIgnoreCase(host,parsedItemUri.getHost())) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * 是否命中黑名单
     * 与是否启用SOTP无关
     */
    public static boolean isUrlInSOTPBlackList(String url) {
        // Case-insensitive substring match against the configured Android black list only. A URL
        // containing an entry anywhere, including in its query, is blocked.
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        List<String> blackList = getHttpToTcpBlackList();

        if (blackList != null) {
            for (String item :
                    blackList) {
                if (!TextUtils.isEmpty(item) && url.toLowerCase().contains(item.toLowerCase())) {
                    return true;
                }
            }
        }

        return false;

    }

    /**
     * 是否命中黑名单（含本地黑名单）
     * 与是否启用SOA无关
     */
    public static boolean isUrlInNativeSOTPBlackList(String url) {
        // Like isUrlInSOTPBlackList, but checks two fixed paths first. getHttpToTcpBlackList never
        // returns null, so the loop needs no null check.
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        if (isUrlInLocalBlackList(url)) {
            return true;
        }

        List<String> blackList = getHttpToTcpBlackList();

        for (String item :
                blackList) {
            if (!TextUtils.isEmpty(item) && url.toLowerCase().contains(item.toLowerCase())) {
                return true;
            }
        }

        return false;

    }

    /**
     * 本地维护的黑名单
     */
    private static boolean isUrlInLocalBlackList(String url) {
        // Case-insensitive substring checks against two fixed paths.
        url = url == null ? "" : url.toLowerCase();

        return url.contains("/restapi/soa2/10919/GetHomepageNotification.json".toLowerCase()) || url.contains(
                "/restapi/h5api/searchapp/search".toLowerCase());

    }

    /**
     * Used for native SOA requests. A request is diverted only when the switch is on, the URL is
     * white-listed, and it hits neither the local nor the configured black list; any exception
     * from the checks means no diversion.
     */
    public static boolean needHttpToTcpForSoa(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            boolean isEnabeHttpToTcpEnabled = isHttpToTcpEnabled();
            boolean isInWhiteList = isUrlInSOTPWhiteList(url);
            boolean isInBlackList = isUrlInNativeSOTPBlackList(url);
            return isEnabeHttpToTcpEnabled && isInWhiteList && !isInBlackList;
        } catch (Exception e) {
            LogUtil.e("error when parse http tp tcp url", e);
        }

        return false;
    }
    /**
     * Same decision as needHttpToTcpForSoa, except that the local black list is not consulted. The
     * Uri.parse result is discarded.
     */
    public static boolean needHttpToTcp(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            Uri.parse(url);
            boolean isEnabeHttpToTcpEnabled = isHttpToTcpEnabled();
            boolean isInWhiteList = isUrlInSOTPWhiteList(url);
            boolean isInBlackList = isUrlInSOTPBlackList(url);
            return isEnabeHttpToTcpEnabled && !isInBlackList && isInWhiteList;
        } catch (Exception e) {
            LogUtil.e("error when parse http tp tcp url", e);
        }
        return false;
    }

    /**
     * Resolution order: with no config, the default list is returned. If the config content fails
     * to parse, the exception comes before the clear, so the defaults also survive. If it parses,
     * the list is replaced by the non-empty "EnableHostPath" strings, and when none remain the
     * smaller local list is returned. The config is read on every call.
     */
    private static List<String> getHttpToTcpWhiteList() {
        List<String> httpToTcpWhiteList = new ArrayList<>();
        httpToTcpWhiteList.addAll(httpToTcpDefaultWhiteList);

        /**
         * 公用配置获取
         */
        CtripMobileConfigManager.CtripMobileConfigModel tcpoverHttpConfig = CtripMobileConfigManager.getMobileConfigModelByCategory("MobileHttpToTcpSW");

        if (tcpoverHttpConfig != null) {

            try {
                org.json.JSONObject jsonObject = new org.json.JSONObject(tcpoverHttpConfig.configContent);
                httpToTcpWhiteList.clear();
                JSONArray jsonArray = jsonObject.optJSONArray("EnableHostPath");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String obj = jsonArray.optString(i, "");
                        if (!TextUtils.isEmpty(obj)) {
                            httpToTcpWhiteList.add(obj);
                        }
                    }
                }

            } catch (JSONException e) {
                LogUtil.e("error when parse EnableHostPath", e);
            }
        }
        return httpToTcpWhiteList.isEmpty() ? localWhiteList : httpToTcpWhiteList;
    }

    /**
     * Returns the non-empty strings of "BlackListForAndroid". With no config, no array, or
     * unparseable content, the list is empty but never null.
     */
    private static List<String> getHttpToTcpBlackList() {
        List<String> blackList = new ArrayList<>();

        CtripMobileConfigManager.CtripMobileConfigModel tcpoverHttpConfig = CtripMobileConfigManager.getMobileConfigModelByCategory("MobileHttpToTcpSW");

        if (tcpoverHttpConfig != null) {

            try {
                org.json.JSONObject jsonObject = new org.json.JSONObject(tcpoverHttpConfig.configContent);
                JSONArray jsonArray = jsonObject.optJSONArray("BlackListForAndroid");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String obj = jsonArray.optString(i, "");
                        if (!TextUtils.isEmpty(obj)) {
                            blackList.add(obj);
                        }
                    }
                }
                return blackList;

            } catch (JSONException e) {
                LogUtil.e("errhr when parse BlackListForAndriod", e);
            }
        }

        return blackList;

    }

    /**
     * HTTP over TCP 是否启用
     * 可通过本地存储开关、MobileConfig来关闭
     */
    public static boolean isHttpToTcpEnabled() {
        // The local storage flag wins: a stored "true" for "disable_sotp_over_http" turns the
        // feature off whatever the config says. Otherwise a config with "DisableSOTP" true, or
        // with content that fails to parse, turns it off, and no config at all leaves it on.
        String isEnable = CTKVStorage.getInstance().getString("BaseNetworkHttpOverTcpStorageSP", "disable_sotp_over_http", "");
        if (!StringUtil.isEmpty(isEnable) && StringUtil.equals("true", isEnable)) {
            return false;
        }

        CtripMobileConfigManager.CtripMobileConfigModel tcpoverHttpConfig = CtripMobileConfigManager.getMobileConfigModelByCategory("MobileHttpToTcpSW");

        if (tcpoverHttpConfig != null) {
            try {
                org.json.JSONObject jsonObject = new org.json.JSONObject(tcpoverHttpConfig.configContent);
                boolean bool = jsonObject.optBoolean("DisableSOTP", false);
                return !bool;
            } catch (JSONException e) {
                return false;
            }


        }
        return true;
    }

    /**
     * 解析SOA的服务号和操作名
     */
    public static Pair<String, String> parseSOACode(String url) {
        // Returns (service code, operation) only for paths under "/restapi/soa2", whose segments
        // are restapi, soa2, code and then the rest. A path too short for a fourth segment throws
        // an index error, which is caught and gives null, as does an empty code or operation.
        try {
            Uri uri = Uri.parse(url);
            String path = uri.getPath();
            //检测URL是否为SOA协议
            if (path.startsWith("/restapi/soa2")) {

                List<String> soaPathList = uri.getPathSegments();
                String soaCode = soaPathList.get(2);
                String operation = "";

                if (soaPathList.get(3).equals("json")) {// /restapi/soa2/103932/json/TestOperation 此种格式匹配操作名在数组的位置
                    operation = soaPathList.get(4);
                } else if (soaPathList.get(3).contains(".json")) {// /restapi/soa2/103932/Test.json 此种格式匹配操作名在数组的位置

                    operation = soaPathList.get(3).replace(".json", "");
                } else {//其它格式，取服务号之后、查询参数之前的部分作为操作名

                    // For "/restapi/soa2/123/Op?x=1", the text after the first "123" and its slash
                    // is "Op?x=1", which is cut at "?" to "Op".
                    operation = url.substring(url.indexOf(soaCode) + soaCode.length() + 1, url.length());

                    if (!TextUtils.isEmpty(operation) && operation.contains("?")) {

                        operation = operation.substring(0, operation.indexOf("?"));
                    }
                }

                if (TextUtils.isEmpty(soaCode) || TextUtils.isEmpty(operation)) {
                    return null;
                } else {
                    return new Pair<>(soaCode, operation);
                }

            }

            return null;
        } catch (Exception e) {
            LogUtil.e("error when parse soa code", e.getMessage(), e);
        }

        return null;
    }
    /**
     * Adapts the listener to the HTTP client's callback and sends through
     * sendAppHttpRequestForSOA. Headers are copied into a fastjson object by a JSON round trip,
     * the sequence ID is the current time in milliseconds, the source is "Native SOA", and no
     * cache config is passed. Returns the request tag for cancellation.
     */
    public static String sendCTHTTPRequestBySOTP(final CTHTTPClient.RequestDetail requestDetail, final InnerHttpCallback callback,boolean useBP){

        NetworkRequestCallbackListener listener = new NetworkRequestCallbackListener(){

            @Override
            public void onCallBack(boolean success, String status, String statusCode,String errorInfo, TaskFailEnum failEnum, Map<String, String> responseHeader, byte[] body, Map<String, String> extLogInfo) {
                // Checks run in order, and the first hit ends the call. A connection failure gives
                // 7001. An empty statusCode, which covers SOTP errors and unpacking exceptions,
                // gives 7002. Four specific statuses go to the anti-bot hook before a 7002 error.
                // A success goes to onResponse. Any other status is a 7002 error whose message
                // joins the fail type, status, code and error info.
                String errorCodeResult = Task.getFailCodeDesc(failEnum);
                if (failEnum == TaskFailEnum.CONNECTION_FAIL) {
                    CTHTTPOverTcpException exception = new CTHTTPOverTcpException(7001, errorCodeResult,"-1",failEnum.name(), null);
                    callback.onError(exception,extLogInfo);
                    return;
                }
                if (StringUtil.isEmpty(statusCode)) {
                    CTHTTPOverTcpException exception = new CTHTTPOverTcpException(7002, errorCodeResult,"-1",failEnum.name() + "_" + status, null);
                    callback.onError(exception,extLogInfo);
                    return;
                }
                if (StringUtil.equals(statusCode, "431") || StringUtil.equals(statusCode, "432") || StringUtil.equals(statusCode, "429") || StringUtil.equals(statusCode, "430")) {
                    SOAHTTPUtil.anitBot(statusCode);

                    CTHTTPOverTcpException exception = new CTHTTPOverTcpException(7002, errorCodeResult,statusCode,failEnum.name(), null);
                    callback.onError(exception,extLogInfo);
                    return;
                }
                if (success) {

                    // On this path statusCode is the "Status" header, already checked to be a 2xx
                    // integer, so parseInt cannot fail.
                    callback.onResponse(responseHeader,success, Integer.parseInt(statusCode), statusCode, body, extLogInfo);
                } else {
                    CTHTTPOverTcpException exception = new CTHTTPOverTcpException(7002, statusCode,statusCode,(failEnum.name() + "_" + status + "_" + statusCode + "_" + errorInfo), null);
                    callback.onError(exception, extLogInfo);
                }
            }
        };
         String requestTag = CtripAppHttpSotpManager.sendAppHttpRequestForSOA( requestDetail.url,requestDetail.method.toString(), JSON.parseObject(JSON.toJSONString(requestDetail.httpHeaders)), requestDetail.bodyBytes, ""+System.currentTimeMillis(), requestDetail.requestTag, requestDetail.timeout, "Native SOA", requestDetail.needMetrics,requestDetail.isPreload,null,useBP,requestDetail.traceIDV2,listener);
        return requestTag;

    }




}
