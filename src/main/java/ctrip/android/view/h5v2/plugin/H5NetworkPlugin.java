/*
 * Lets an H5 page send HTTP requests through native networking and get the result back through
 * callBackToH5 under the command's callback tag. Both JavaScript entry points turn the argument
 * string into an H5URLCommand and read the sequence id, url, method, header, body and timeout from
 * it. Each reply carries the sequence id back so the page can match it to its request.
 * sendRequestByProxy hands the request to a hybrid proxy on a background thread and posts the
 * reply on the UI thread. sotpSendHttpRequest sends eligible URLs through CTHTTPClient; any other
 * URL gets an immediate error reply with the blacklist code.
 */
package ctrip.android.view.h5v2.plugin;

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
import java.util.List;
import java.util.Map;

public class H5NetworkPlugin extends H5Plugin {
    /**
     * These codes are turned into strings with String.valueOf before they reach the page or the
     * metric tags, so the page sees "1" or "-20000".
     */
    public static final int APP_UNKNOW_EXCEPTION = 1;// 未定异常码
    public static final int APP_PARSE_REQUEST_EXCEPTION = 604;// request 解析异常
    public static final int TCP_HTTP_BLACK_LIST_EXCEPTION = -20000; //黑名单接口异常
    public String TAG = "Network_a";
    /**
     * Fetched on the first proxied request and reused after that; it is touched only inside
     * realSendProxyRequest, which runs on a background thread.
     */
    private IHybridAjaxRequestProxy mHybridRequestProxy;


    /**
     * proxyHybridAjaxRequest returns its response directly instead of through a callback, so this
     * method runs off the UI thread and posts the result back to the UI thread for callBackToH5.
     */
    private void realSendProxyRequest(final H5URLCommand cmd, final JSONObject jsonobj) {
        final JSONObject response = new JSONObject();
        // "sequenceID" wins when both spellings are present; with neither, an empty id is echoed
        // back.
        String jsonSquenceID = "";
        if (jsonobj.containsKey("sequenceID")) {
            jsonSquenceID = jsonobj.getString("sequenceID");
        } else if (jsonobj.containsKey("sequenceId")) {
            jsonSquenceID = jsonobj.getString("sequenceId");
        }
        String jsonURL = jsonobj.getString("url");
        if (!StringUtil.isEmpty(jsonURL) && jsonURL.startsWith("//")) {
            jsonURL = "https:" + jsonURL;
        }
        String jsonMethod = jsonobj.getString("method");
        String jsonHeader = jsonobj.getString("header");
        String jsonBody = jsonobj.getString("body");
        // getIntValue yields 0 when timeout is absent, and the value goes to the proxy unchanged.
        int timeout = jsonobj.getIntValue("timeout");
        String contentType;
        Map<String, String> header = new HashMap<String, String>();
        // A missing header, or the literal text "null" in any case, leaves the header map empty.
        if (StringUtil.emptyOrNull(jsonHeader) || jsonHeader.equalsIgnoreCase("null")) {
            contentType = "";
        } else {
            header = JsonUtils.toSimpleMap(jsonHeader);

        }
        // Guards against a null or empty parsed map before looking up Content-Type.
        if (header == null || header.isEmpty()) {
            contentType = "";
        } else {
            contentType = header.get("Content-Type");

        }
        if (mHybridRequestProxy == null) {
            mHybridRequestProxy = HttpServiceProxyClient.getInstance().getHybridAjaxRequestProxy();
        }
        // Set before the request so every reply path, success or failure, carries the page's
        // sequence id.
        response.put("sequenceId", jsonSquenceID);
        final CTHTTPResponse hybridResponse = mHybridRequestProxy.proxyHybridAjaxRequest(jsonURL, header, jsonBody, jsonMethod, contentType, timeout);

        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Only status 200 goes through the success overload; any other status uses its
                // number as the error code string, so 500 becomes "500", with the same headers,
                // body and status fields.
                if (hybridResponse != null) {
                    response.put("response_header", hybridResponse.headers);
                    response.put("body", hybridResponse.responseBean);
                    response.put("status", hybridResponse.statusCode);
                    if (hybridResponse.statusCode == 200) {
                        callBackToH5(cmd.getCallbackTagName(), response);
                    } else {
                        callBackToH5(cmd.getCallbackTagName(), "" + hybridResponse.statusCode, response);
                    }
                } else {
                    // A null proxy result is reported as status 404 with code "-111222".
                    response.put("status", 404);
                    response.put("errorInfo", "sendRequestByProxy failed");
                    callBackToH5(cmd.getCallbackTagName(), "-111222", response);
                }
            }
        });

    }


    /**
     * 通用的代理发送请求js接口
     */
    @JavascriptInterface
    public void sendRequestByProxy(String requestBody) {

        writeLog(requestBody);
        final H5URLCommand cmd = new H5URLCommand(requestBody, "fast");

        // When getArgumentsDict2 yields null, the page gets the same 404 and "-111222" reply as a
        // failed proxy call, sent right away on the calling thread.
        final JSONObject jsonobj = cmd.getArgumentsDict2();
        if (jsonobj != null) {
            ThreadUtils.runOnBackgroundThread(new Runnable() {
                @Override
                public void run() {
                    realSendProxyRequest(cmd, jsonobj);
                }
            });
        } else {
            JSONObject response = new JSONObject();
            response.put("status", 404);
            response.put("errorInfo", "Illegal post body object, request failed.");
            callBackToH5(cmd.getCallbackTagName(), "-111222", response);
        }

    }

    /**
     * 根据配置判断是否使用sotp发送H5 http请求
     */
    @JavascriptInterface
    public void sotpSendHttpRequest(final String requestBody) {

        writeLog(requestBody);
        final H5URLCommand cmd = new H5URLCommand(requestBody, "fast");
        String sequenceId = "";
        String URL = "";
        JSONObject jsonobj = cmd.getArgumentsDict2();
        long startTime = System.currentTimeMillis();
        if (jsonobj != null) {
            try {
                if (jsonobj.containsKey("sequenceID")) {
                    sequenceId = jsonobj.getString("sequenceID");
                } else if (jsonobj.containsKey("sequenceId")) {
                    sequenceId = jsonobj.getString("sequenceId");
                } else {
                    sequenceId = "";
                }
                String originUrl = jsonobj.getString("url");
                if (!StringUtil.isEmpty(originUrl) && originUrl.startsWith("//")) {
                    originUrl = "https:" + originUrl;
                }
                URL = originUrl;


                String method = jsonobj.getString("method");
                String headerStr = jsonobj.getString("header");
                String body = jsonobj.getString("body");
                int timeout = jsonobj.getIntValue("timeout");

                long bodySize = 0;
                try {
                    // A null body throws here; the exception is caught and logged, bodySize stays
                    // 0 and the size check below passes.
                    bodySize = body.getBytes().length;
                } catch (Exception e) {
                    LogUtil.e("erorr when cacl body size");
                }
                // The request takes the SOTP path only when the manager accepts the URL and the
                // body is at most 262144 bytes (256 KiB). A 300000-byte body therefore falls to
                // the blacklist branch even for an eligible URL.
                if (CtripAppHttpSotpManager.needHttpToTcpForSoa(URL) && bodySize <= 262144L) {
                    Map<String, String> header = new HashMap<String, String>();
                    if (!StringUtil.emptyOrNull(headerStr) && !headerStr.equalsIgnoreCase("null")) {
                        header = JsonUtils.toSimpleMap(headerStr);
                    }
                    // Copied into a final local so the anonymous callback can capture it.
                    final String sequenceID = sequenceId;

                    // The body string is parsed as a JSON object, so malformed JSON raises
                    // fastjson's JSONException, which the parse-failure catch below handles. Only
                    // "get", in any case, maps to GET; every other method, null included, becomes
                    // POST. The page's timeout is multiplied by 1000, so 15 becomes 15000.
                    CTHTTPClient.getInstance().sendRequest(CTHTTPRequest.buildHTTPRequestForJson(URL, JSON.parseObject(body))
                            .method(StringUtil.equalsIgnoreCase(method, "get") ? CTHTTPRequest.HTTPMethod.GET : CTHTTPRequest.HTTPMethod.POST)
                            .from("hybrid")
                            .httpHeaders(header)
                            .timeout(timeout * 1000), new CTHTTPCallback<JSONObject>() {
                        // One response object per request, shared by onError and onResponse.
                        JSONObject response = new JSONObject();

                        @Override
                        public void onError(CTHTTPError paramCTHTTPError) {
                            response.put("sequenceId", sequenceID);
                            // Error detail is added only when the cause is an SOAACKException
                            // whose Errors list is non-empty, and only the first error is
                            // serialized into errorInfo.
                            if (paramCTHTTPError.exception != null && paramCTHTTPError.exception.getCause() instanceof SOAACKException) {
                                SOAACKException soaackException = (SOAACKException) paramCTHTTPError.exception.getCause();
                                if (soaackException.responseStatus != null) {
                                    List<CTSOAReponseBean.SOAReponseErrors> errors = soaackException.responseStatus.Errors;
                                    if (errors != null && errors.size() > 0) {
                                        response.put("errorInfo", JSON.toJSONString(soaackException.responseStatus.Errors.get(0)));
                                    }
                                }
                            }
                            // The exception's errorCode, turned into a string, becomes the
                            // callback error code.
                            callBackToH5(cmd.getCallbackTagName(), paramCTHTTPError.exception.errorCode + "", response);

                        }

                        @Override
                        public void onResponse(CTHTTPResponse<JSONObject> paramResponse) {
                            response.put("sequenceId", sequenceID);
                            //出现验证码，服务熔断异常
                            if (paramResponse.statusCode == 431 || paramResponse.statusCode == 432) {
                                // Statuses 431 and 432 raise the identify broadcast and 429 and
                                // 430 the fast dialog broadcast. For these four statuses no
                                // callback reaches the page.
                                Bus.callData(FoundationContextHolder.context, "commonbusiness/sendOpenIdentifyBroadcast");
                            } else if (paramResponse.statusCode == 429 || paramResponse.statusCode == 430) {
                                Bus.callData(FoundationContextHolder.context, "commonbusiness/sendOpenFastDialogBroadcast");
                            } else {
                                response.put("status", paramResponse.statusCode);
                                response.put("response_header", paramResponse.headers);
                                // WriteMapNullValue keeps null fields in the serialized body, so
                                // the page sees those keys with null values instead of missing
                                // keys.
                                response.put("body", JSON.toJSONString(paramResponse.responseBean, SerializerFeature.WriteMapNullValue));
                                callBackToH5(cmd.getCallbackTagName(), "from_sotp_send_http_requst", response);
                            }
                        }
                    });
                } else {
                    //黑名单url返回可识别错误码
                    String tcpBlackListUrlErrorCode = String.valueOf(TCP_HTTP_BLACK_LIST_EXCEPTION);
                    LogUtil.d("ZZ", "异常 code = " + tcpBlackListUrlErrorCode);
                    // org.json's put throws a checked JSONException, which is why it is wrapped in
                    // its own try.
                    org.json.JSONObject jsonObject = new org.json.JSONObject();
                    try {
                        jsonObject.put("sequenceId", sequenceId);
                        jsonObject.put("error_reason", "url is not support for sotp");
                    } catch (org.json.JSONException e) {
                        LogUtil.e("error when parse sequenceId", e);
                    }
                    // The page receives the code "-20000" together with the sequence id and an
                    // error_reason.
                    callBackToH5(cmd.getCallbackTagName(), tcpBlackListUrlErrorCode, jsonObject);
                }
            } catch (JSONException e) {//  webViewPluginBridge 提交的json 有问题
                // This fastjson exception is unchecked, so it must be caught before the generic
                // Exception clause below; Java rejects a subclass catch placed after its
                // superclass.
                e.printStackTrace();
                org.json.JSONObject jsonObject = new org.json.JSONObject();
                try {
                    jsonObject.put("sequenceId", sequenceId);
                } catch (org.json.JSONException e1) {
                    e1.printStackTrace();
                }
                String exceptionErrorCode = String.valueOf(APP_PARSE_REQUEST_EXCEPTION);
                HashMap<String, String> tags = new HashMap<>();
                // URL holds whatever was assigned before the failure, or an empty string if
                // parsing failed before the url was read.
                tags.put("url", URL);
                tags.put("error_code", exceptionErrorCode);
                // The metric is logged with value 0.0 and tagged with code 604, while the callback
                // below sends code "1" to the page.
                UBTLogUtil.logMetric("o_h5_plugin_sotp_send_http_request_fail", 0.0, tags);
                callBackToH5(cmd.getCallbackTagName(), String.valueOf(APP_UNKNOW_EXCEPTION), jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
                org.json.JSONObject jsonObject = new org.json.JSONObject();
                try {
                    jsonObject.put("sequenceId", sequenceId);
                } catch (org.json.JSONException e1) {
                    e1.printStackTrace();
                }
                String exceptionErrorCode = String.valueOf(APP_UNKNOW_EXCEPTION);
                HashMap<String, String> tags = new HashMap<>();
                tags.put("url", URL);
                tags.put("error_code", exceptionErrorCode);
                UBTLogUtil.logMetric("o_h5_plugin_sotp_send_http_request_fail", 0.0, tags);
                callBackToH5(cmd.getCallbackTagName(), exceptionErrorCode, jsonObject);
            }
        }
    }
}
