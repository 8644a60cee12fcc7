/*
 * Carries HTTP requests issued by an H5 page over two routes and answers through callBackToH5,
 * echoing the caller's sequence id. sendRequestByProxy parses the command on the calling thread
 * and hands it to realSendProxyRequest on a background thread. That method makes a blocking call
 * through the hybrid ajax proxy, then posts the callback to the UI thread. sotpSendHttpRequest
 * first checks that the URL is enabled for the TCP channel and that the body fits in 256 KB, then
 * sends through CTHTTPClient and reports from its asynchronous callback. Rejected or failing
 * requests get the numeric error codes defined below.
 */
package ctrip.android.view.h5.plugin;

import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import ctrip.android.bus.Bus;
import ctrip.android.httpv2.CTHTTPCallback;
import ctrip.android.httpv2.CTHTTPClient;
import ctrip.android.httpv2.CTHTTPError;
import ctrip.android.httpv2.CTHTTPRequest;
import ctrip.android.httpv2.CTHTTPResponse;
import ctrip.android.httpv2.CTSOAReponseBean;
import ctrip.android.httpv2.SOAACKException;
import ctrip.android.network.tcphttp.CtripAppHttpSotpManager;
import ctrip.business.proxy.HttpServiceProxyClient;
import ctrip.business.proxy.IHybridAjaxRequestProxy;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.JsonUtils;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.HashMap;
import java.util.Map;

public class H5NetworkPlugin extends H5Plugin {
    /**
     * Created on the first proxied request and reused afterwards; it is used only inside
     * realSendProxyRequest, which runs on background threads started by sendRequestByProxy.
     */
    private IHybridAjaxRequestProxy mHybridRequestProxy;
    public String TAG = "Network_a";
    /**
     * Error codes handed to the page or the failure metric: 604 marks request-parse errors in the
     * metric, 1 any other client-side exception, and -20000 a request the TCP route refuses.
     */
    public static final int APP_PARSE_REQUEST_EXCEPTION = 604;
    public static final int APP_UNKNOW_EXCEPTION = 1;
    public static final int TCP_HTTP_BLACK_LIST_EXCEPTION = -20000;

    private void realSendProxyRequest(final H5URLCommand cmd, JSONObject jsonObjectRequest) {
        final JSONObject jsonObjectResponse = new JSONObject();

        String sequenceId = "";
        // sequenceID takes precedence over sequenceId when both are present; with neither, the
        // page receives an empty id.
        if (jsonObjectRequest.containsKey("sequenceID")) {
            sequenceId = jsonObjectRequest.getString("sequenceID");
        } else if (jsonObjectRequest.containsKey("sequenceId")) {
            sequenceId = jsonObjectRequest.getString("sequenceId");
        }
        String url = jsonObjectRequest.getString("url");

        if (!StringUtil.isEmpty(url) && url.startsWith("//")) {
            url = "https:" + url;
        }

        String method = jsonObjectRequest.getString("method");
        String header = jsonObjectRequest.getString("header");
        String body = jsonObjectRequest.getString("body");
        int timeout = jsonObjectRequest.getIntValue("timeout");

        Map<String, String> map = new HashMap<String, String>();
        // The header arrives as a JSON string; an empty value or the literal text "null", in any
        // letter case, leaves the header map empty.
        if (!StringUtil.emptyOrNull(header) && !header.equalsIgnoreCase("null")) {
            //convert hybrid http header
            map = JsonUtils.toSimpleMap(header);
        }

        String contentType = "";
        // contentType stays "" when there are no headers and becomes null when headers exist
        // without a Content-Type key; the null check also covers toSimpleMap returning null.
        if (map != null && !map.isEmpty()) {
            contentType = map.get("Content-Type");
        }

        if (mHybridRequestProxy == null) {
            mHybridRequestProxy = HttpServiceProxyClient.getInstance().getHybridAjaxRequestProxy();
        }

        // sequenceId is set before the blocking proxy call, so every outcome, including failure,
        // carries it.
        jsonObjectResponse.put("sequenceId", sequenceId);
        // timeout goes to the proxy unconverted, while the TCP route multiplies it by 1000; this
        // call holds the background thread until the proxy returns.
        final CTHTTPResponse hybridResponse = mHybridRequestProxy.proxyHybridAjaxRequest(url, map, body, method, contentType, timeout);
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (hybridResponse != null) {
                    jsonObjectResponse.put("response_header", hybridResponse.headers);
                    jsonObjectResponse.put("body", hybridResponse.responseBean);
                    jsonObjectResponse.put("status", hybridResponse.statusCode);
                    // Only 200 counts as success. Any other status is passed as the error string,
                    // so 500 yields "500" with the body still attached. A null response is
                    // reported as status 404 with error "-111222".
                    if (hybridResponse.statusCode == 200) {
                        callBackToH5(cmd.getCallbackTagName(), jsonObjectResponse);
                    } else {
                        callBackToH5(cmd.getCallbackTagName(), "" + hybridResponse.statusCode, jsonObjectResponse);
                    }
                } else {
                    jsonObjectResponse.put("status", 404);
                    jsonObjectResponse.put("errorInfo", "sendRequestByProxy failed");
                    callBackToH5(cmd.getCallbackTagName(), "-111222", jsonObjectResponse);
                }
            }
        });
    }

    /**
     * 通过代理在后台线程发送 hybrid 请求
     */
    @JavascriptInterface
    public void sendRequestByProxy(String argsStr) {
        writeLog(argsStr);
        final H5URLCommand cmd = new H5URLCommand(argsStr, "fast");
        // getArgumentsDict2 yields the fastjson JSONObject this class works with; when it is null
        // the page is answered at once on the calling thread and nothing is sent.
        final JSONObject jsonObjectRequest = cmd.getArgumentsDict2();
        if (jsonObjectRequest != null) {
            ThreadUtils.runOnBackgroundThread(new Runnable() {
                @Override
                public void run() {
                    realSendProxyRequest(cmd, jsonObjectRequest);
                }
            });
        } else {
            JSONObject jsonObjectResponse = new JSONObject();
            jsonObjectResponse.put("status", 404);
            jsonObjectResponse.put("errorInfo", "Illegal post body object, request failed.");
            callBackToH5(cmd.getCallbackTagName(), "-111222", jsonObjectResponse);
        }
    }

    /**
     * 通过 sotp (tcp) 通道发送 http 请求
     */
    @JavascriptInterface
    public void sotpSendHttpRequest(String argsStr) {
        writeLog(argsStr);
        final H5URLCommand cmd = new H5URLCommand(argsStr, "fast");
        JSONObject jsonObjectRequest = cmd.getArgumentsDict2();
        long beginTime = System.currentTimeMillis();
        if (jsonObjectRequest != null) {
            String sequenceId = "";
            String url = "";
            int timeout = 0;
            // sequenceId and url live outside the try so the catch blocks can still echo them;
            // they stay empty if the failure comes before they are read.
            try {
                if (jsonObjectRequest.containsKey("sequenceID")) {
                    sequenceId = jsonObjectRequest.getString("sequenceID");
                } else if (jsonObjectRequest.containsKey("sequenceId")) {
                    sequenceId = jsonObjectRequest.getString("sequenceId");
                }
                url = jsonObjectRequest.getString("url");
                if (!StringUtil.isEmpty(url) && url.startsWith("//")) {
                    url = "https:" + url;
                }
                String method = jsonObjectRequest.getString("method");
                String header = jsonObjectRequest.getString("header");
                String body = jsonObjectRequest.getString("body");
                timeout = jsonObjectRequest.getIntValue("timeout");
                long bodySize = 0;
                // A null body throws here and is caught, leaving bodySize at 0, so such a request
                // passes the size check. The limit below is 256 * 1024 = 262144 bytes, so a 300 KB
                // body falls through to the -20000 rejection.
                try {
                    bodySize = body.getBytes().length;
                } catch (Exception e) {
                    LogUtil.e("erorr when cacl body size");
                    //使用默认 size
                }
                // 检测 url 是否允许走 sotp，不允许则直接返回异常
                // body体超出 256k 也不允许走 tcp 模式发送，并且返回异常
                // 如果都检查通过则通过 tcp 模式发送请求
                if (CtripAppHttpSotpManager.needHttpToTcpForSoa(url) && bodySize <= 256 * 1024) {
                    //convert hybrid http header
                    Map<String, String> map = new HashMap<String, String>();
                    if (!StringUtil.emptyOrNull(header) && !header.equalsIgnoreCase("null")) {
                        map = JsonUtils.toSimpleMap(header);
                    }
                    // Copied into an effectively final local because sequenceId is reassigned
                    // above and the anonymous callback must capture it.
                    String finalSequenceId = sequenceId;
                    // Method "get" in any letter case selects GET; anything else, including a
                    // missing method, becomes POST. The body is parsed as a JSON object, so
                    // invalid JSON throws into the JSONException branch. timeout is taken as
                    // seconds, so 15 becomes 15000 ms.
                    CTHTTPClient.getInstance().sendRequest(CTHTTPRequest.buildHTTPRequestForJson(url, JSON.parseObject(body)).method(StringUtil.equalsIgnoreCase(method, "get") ? CTHTTPRequest.HTTPMethod.GET : CTHTTPRequest.HTTPMethod.POST).from("hybrid").httpHeaders(map).timeout(timeout * 1000), new CTHTTPCallback<JSONObject>() {
                        // One response object per request, filled in by whichever callback fires.
                        JSONObject response = new JSONObject();

                        @Override
                        public void onError(CTHTTPError error) {
                            response.put("sequenceId", finalSequenceId);
                            // Only a SOA ACK failure adds errorInfo, which is the first server
                            // error serialized to JSON; the callback's error string is always the
                            // exception's errorCode.
                            if (error.exception != null && error.exception.getCause() instanceof SOAACKException) {
                                CTSOAReponseBean reponseBean = ((SOAACKException) error.exception.getCause()).responseStatus;
                                if (reponseBean != null && reponseBean.Errors != null && reponseBean.Errors.size() > 0) {
                                    response.put("errorInfo", JSON.toJSONString(reponseBean.Errors.get(0)));
                                }
                            }
                            callBackToH5(cmd.getCallbackTagName(), error.exception.errorCode + "", response);
                        }

                        @Override
                        public void onResponse(CTHTTPResponse<JSONObject> r) {
                            response.put("sequenceId", finalSequenceId);
                            // Statuses 429 to 432 trigger app-wide broadcasts, identify for
                            // 431/432 and the fast dialog for 429/430, and in those cases no
                            // callback reaches the page.
                            if (r.statusCode == 431 || r.statusCode == 432) {
                                Bus.callData(FoundationContextHolder.context, "commonbusiness/sendOpenIdentifyBroadcast");
                            } else if (r.statusCode == 429 || r.statusCode == 430) {
                                Bus.callData(FoundationContextHolder.context, "commonbusiness/sendOpenFastDialogBroadcast");
                            } else {
                                response.put("status", r.statusCode);
                                response.put("response_header", r.headers);
                                // WriteMapNullValue keeps null fields in the serialized body; the
                                // fixed string is passed as the callback's second argument for
                                // every other status, 200 included.
                                response.put("body", JSON.toJSONString(r.responseBean, SerializerFeature.WriteMapNullValue));
                                callBackToH5(cmd.getCallbackTagName(), "from_sotp_send_http_requst", response);
                            }
                        }
                    });
                } else {
                    // 返回 http 请求 黑名单异常
                    org.json.JSONObject jsonObjectResponse = new org.json.JSONObject();
                    // URLs not enabled for TCP, and bodies over the limit, are answered with
                    // -20000 and an error_reason, with no fallback to another route.
                    String code = String.valueOf(TCP_HTTP_BLACK_LIST_EXCEPTION);
                    LogUtil.d("ZZ", "异常 code = " + code);
                    try {
                        jsonObjectResponse.put("sequenceId", sequenceId);
                        jsonObjectResponse.put("error_reason", "url is not support for sotp");
                    } catch (org.json.JSONException e) {
                        LogUtil.e("error when parse sequenceId", e);
                    }
                    callBackToH5(cmd.getCallbackTagName(), code, jsonObjectResponse);
                    return;
                }
            } catch (JSONException e) {
                // fastjson's JSONException, for example from parsing the body, is caught before
                // the general Exception; the metric records 604 while the page receives code 1.
                e.printStackTrace();
                org.json.JSONObject jsonObjectResponse = new org.json.JSONObject();
                try {
                    jsonObjectResponse.put("sequenceId", sequenceId);
                } catch (org.json.JSONException jsonException) {
                    jsonException.printStackTrace();
                }
                // 客户端侧代码运行捕获的异常，需要暴露给 js 侧
                String code = String.valueOf(APP_PARSE_REQUEST_EXCEPTION);
                Map<String, Object> info = new HashMap<>();
                info.put("url", url);
                info.put("error_code", code);
                UBTLogUtil.logMetric("o_h5_plugin_sotp_send_http_request_fail", 0.0, info);
                callBackToH5(cmd.getCallbackTagName(), String.valueOf(APP_UNKNOW_EXCEPTION), jsonObjectResponse);

            } catch (Exception e) {
                // Any other exception thrown while reading or sending the request reports code 1
                // in both the metric and the callback; failures after sending arrive through
                // onError instead.
                e.printStackTrace();
                org.json.JSONObject jsonObjectResponse = new org.json.JSONObject();
                try {
                    jsonObjectResponse.put("sequenceId", sequenceId);
                } catch (org.json.JSONException jsonException) {
                    jsonException.printStackTrace();
                }
                // 客户端侧代码运行捕获的异常，需要暴露给 js 侧
                String code = String.valueOf(APP_UNKNOW_EXCEPTION);
                Map<String, Object> info = new HashMap<>();
                info.put("url", url);
                info.put("error_code", code);
                UBTLogUtil.logMetric("o_h5_plugin_sotp_send_http_request_fail", 0.0, info);
                callBackToH5(cmd.getCallbackTagName(), code, jsonObjectResponse);
            }
        }
    }
}
