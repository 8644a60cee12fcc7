/*
 * Routes the IM SDK's HTTP traffic through one shared client. It handles JSON POST requests to
 * service endpoints, raw downloads and cancellation by tag. Each POST gets a "head" object, built
 * from SDK config, device ids, a stored preference and the current login, placed into its
 * parameters before sending. The public POST path re-parses responses into org.json objects on a
 * worker thread, checks them with the SOA acknowledgement test, and reports SUCCESS or FAILED to
 * the caller's IMResultCallBack; it then logs the elapsed time under the last URL path segment.
 * Downloads skip the SOA helper and use the underlying OkHttp client, and wrapCallback maps OkHttp
 * outcomes onto the same callback type.
 */
package ctrip.android.imlib.nodb.sdk.communication.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import ctrip.android.http.BaseHTTPRequest;
import ctrip.android.http.CtripHTTPClientV2;
import ctrip.android.http.SOAHTTPHelperV2;
import ctrip.android.imlib.nodb.sdk.IMSDK;
import ctrip.android.imlib.nodb.sdk.callback.IMResultCallBack;
import ctrip.android.imlib.nodb.sdk.config.IMSDKConfig;
import ctrip.android.imlib.nodb.sdk.db.util.IMLogger;
import ctrip.android.imlib.nodb.sdk.login.IMLoginInfo;
import ctrip.android.imlib.nodb.sdk.manager.IMLoginManager;
import ctrip.android.imlib.nodb.sdk.manager.IMManager;
import ctrip.android.imlib.nodb.sdk.ubt.CtripActionLogUtil;
import ctrip.android.imlib.nodb.sdk.utils.BaseContextUtil;
import ctrip.android.imlib.nodb.sdk.utils.DeviceUtil;
import ctrip.android.imlib.nodb.sdk.utils.IMLibUtil;
import ctrip.android.imlib.nodb.sdk.utils.ThreadUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class IMHttpClientManager extends IMManager {

    private IMLogger logger = IMLogger.getLogger(IMHttpClientManager.class);

    /**
     * Eagerly created singleton, built when the class loads, so the constructor's logging and
     * setup run once, before the first instance() call returns.
     */
    private static IMHttpClientManager inst = new IMHttpClientManager();
    /**
     * Every request, cancellation and download in this class goes through this one client, fetched
     * from CtripHTTPClientV2 at class load.
     */
    private static CtripHTTPClientV2 httpClient = CtripHTTPClientV2.getInstance();

    /**
     * Private so instance() is the only way in; client setup is requested only when the SDK is not
     * running inside the main app.
     */
    private IMHttpClientManager() {
        logger.d("IMHttpClientManager in ... ");

        if (!IMSDKConfig.isMainApp()) {
            initHtpClient();
        }
    }

    public static IMHttpClientManager instance() {
        return inst;
    }

    /**
     * Null or empty tags are ignored. Otherwise the cancel is handed to ThreadUtil.threadWork, so
     * it may run after this method returns rather than immediately.
     */
    public void cancelRequest(final String tag) {
        logger.d("IMHTTPClientManager: cancelRequest & tag = " + tag);
        if (!TextUtils.isEmpty(tag)) {
            ThreadUtil.threadWork(new Runnable() {
                @Override
                public void run() {
                    httpClient.cancelRequest(tag);
                }
            });
        }
    }

    /**
     * Builds a plain GET for the URL and enqueues it on the OkHttp client behind httpClient, so
     * the callback fires on OkHttp's thread, not the caller's. The Response is passed to the
     * callback through wrapCallback.
     */
    public void excuteDownload(String url, final IMResultCallBack<Response> resultCallBack) {
        logger.d("excuteDownload", "url:" + url);

        Request request = (new Request.Builder()).url(url).build();
        Call call = httpClient.getOkHttpClient().newCall(request);
        call.enqueue(wrapCallback(call, request, resultCallBack));
    }

    @Override
    public void reset() {

    }

    @Override
    public void doOnStart() {

    }

    /**
     * Builds the common request head sent with every POST. A caller map that is non-empty is
     * changed in place, because the extension keys below are added to it. Any exception inside the
     * try is printed and a partly filled head is returned, so the caller always gets a non-null
     * object.
     */
    public com.alibaba.fastjson.JSONObject getFastJsonHead(Map<String, Object> extensions) {
        Context context = BaseContextUtil.getApplicationContext();
        SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        com.alibaba.fastjson.JSONObject head = new com.alibaba.fastjson.JSONObject();
        try {
            IMLoginInfo loginInfo = IMLoginManager.instance().currentLoginInfo();

            head.put("syscode", IMSDKConfig.currentSystemCode());
            head.put("lang", "01");
            head.put("cid", ClientIDManager.getClientId());
            head.put("ctok", DeviceUtil.getAndroidID());
            head.put("cver", IMSDKConfig.currentHttpVersion());
            head.put("sid", IMSDKConfig.currentSourceID());
            head.put("appid", IMSDKConfig.getChatAppID());
            head.put("auth", "");
            // Read from the app's default SharedPreferences, so whatever last stored "sauth" there
            // is sent; an absent key yields the empty default.
            head.put("sauth", defaultPreferences.getString("sauth", ""));

            // A null or empty map is replaced here, which also keeps the put below from failing on
            // a null map.
            if (extensions == null || extensions.keySet().size() == 0) {
                extensions = new HashMap<String, Object>();
            }
            // After this put the map holds at least one key, so the extension block below always
            // runs once this line is reached.
            extensions.put("isNewIMVersion", "1");

            // The two account checks are independent. An open-IM account gets its token as an
            // extension entry, a customer account gets it in "auth", and a missing login gives an
            // empty string in either case.
            if (IMSDKConfig.isOpenIMAccount()) {
                extensions.put("openimtoken", loginInfo != null ? loginInfo.getToken() : "");
            }

            if (IMSDKConfig.isCtripCustomerAccount()) {
                head.put("auth", loginInfo != null ? loginInfo.getToken() : "");
            }

            // Each map entry becomes a {name, value} object in the map's iteration order. For
            // example, {"x": 5} yields extension
            // [{name:"x",value:5},{name:"isNewIMVersion",value:"1"}] in some order.
            if (extensions!=null && extensions.keySet().size() > 0){
                JSONArray array = new JSONArray();
                for(String key:extensions.keySet()){
                    com.alibaba.fastjson.JSONObject extensionItem = new com.alibaba.fastjson.JSONObject();
                    extensionItem.put("name", key);
                    extensionItem.put("value", extensions.get(key));
                    array.add(extensionItem);
                }
                head.put("extension", array);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return head;
    }

    public CtripHTTPClientV2 getHttpClient() {
        logger.d("getHttpClient in ... and httpClient = " + httpClient);
        return httpClient;
    }

    /**
     * Returns whatever sendRequest returns for this request. The caller's parameter map is
     * changed: its "head" entry is overwritten. A null map is replaced with a new one, so null
     * parameters still send a head.
     */
    public String asyncPostRequest(final String url, Map<String, Object> parameters, IMResultCallBack<JSONObject> resultCallBack, final int timeout) {

        // Captured before any work so the logged metric covers head building, sending and response
        // handling.
        final long startTime = System.currentTimeMillis();
        final IMResultCallBack<JSONObject> resultCallBackMiddleLayer = resultCallBack;

        if (parameters == null) {
            parameters = new HashMap<>();
        }
        parameters.put("head", getFastJsonHead(null));
        // Serialising the whole body costs time, so it is done only when SDK logging is enabled.
        if (IMSDK.getSDKOptions().enableLog) {
            String requestBody = JSON.toJSONString(parameters);
            logger.d("IMHTTPClientManager: asyncPostRequest & request body = " + requestBody);
        }

        // Business accounts authenticate by cookie. The login token is written as
        // "bticket=<token>" into the WebView CookieManager for this URL before the request is
        // built, so it must happen first.
        if (IMSDKConfig.isCtripBizAccount()) {
            IMLoginInfo loginInfo = IMLoginManager.instance().currentLoginInfo();
            String token = loginInfo != null ? loginInfo.getToken() : "";
            Map<String, String> headMap = new HashMap<>();
            headMap.put("bticket", token);
            String cookieHeaders = buildCookieHeader(headMap);
            logger.d("IMHTTPClientManager: cookieHeaders = " + cookieHeaders);

            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setCookie(url, cookieHeaders);
        }

        logger.d("IMHTTPClientManager: asyncPostRequest & url path = " + url);

        BaseHTTPRequest request = BaseHTTPRequest.buildReqeust(url, parameters);
        request.setTimeout(timeout);
        //支持全路径请求
        if (url.startsWith("http")) {
            request.fullUrl(url);
        }
        return SOAHTTPHelperV2.getInstance().sendRequest(request, new SOAHTTPHelperV2.HttpCallback<com.alibaba.fastjson.JSONObject>() {
            @Override
            public void onSuccess(final com.alibaba.fastjson.JSONObject jsonObjectResult) {
                // Result handling is moved off the helper's callback thread, so resultCallBack
                // runs on a ThreadUtil worker thread.
                ThreadUtil.threadWork(new Runnable() {
                    @Override
                    public void run() {
                        long endTime = System.currentTimeMillis();

                        logger.d("IMHTTPClientManager: asyncPostRequest success & url path = " + url);
                        try {
                            // The fastjson result is turned into text and parsed again as an
                            // org.json object, because the callback type is org.json's JSONObject.
                            // A parse error lands in the catch and is reported as FAILED with the
                            // exception.
                            String responseBody = jsonObjectResult.toString();
                            JSONObject jsonObject = new JSONObject(responseBody);
                            logger.d("IMHTTPClientManager: asyncPostRequest success & response body = " + jsonObject.toString());
                            // A response that arrives but fails the ack check is reported as
                            // FAILED with a null exception, which lets callers tell it apart from
                            // transport errors.
                            if (IMLibUtil.isSoaAckSuccess(responseBody)) {
                                if (resultCallBackMiddleLayer != null) {
                                    resultCallBackMiddleLayer.onResult(IMResultCallBack.ErrorCode.SUCCESS, jsonObject, null);
                                }
                            } else {
                                if (resultCallBackMiddleLayer != null) {
                                    resultCallBackMiddleLayer.onResult(IMResultCallBack.ErrorCode.FAILED, null, null);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (resultCallBackMiddleLayer != null) {
                                resultCallBackMiddleLayer.onResult(IMResultCallBack.ErrorCode.FAILED, null, e);
                            }
                        } finally {
                            // Runs on success, failure and exception alike. The metric is named
                            // after the text after the last slash; for example
                            // ".../chat/getMessages" taking 1250 ms logs "getMessages" with 1.25
                            // seconds. URLs without a slash log nothing.
                            if (!TextUtils.isEmpty(url) && url.lastIndexOf("/") != -1) {
                                double spendTime = (endTime - startTime) / 1000.0;
                                String interfaceName = url.substring(url.lastIndexOf("/") + 1);
                                HashMap<String, String> extras = new HashMap<>();
                                extras.put("interfaceName", interfaceName);
                                CtripActionLogUtil.logMetrics("o_im_httpRequest_success", spendTime, extras);
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailed(final BaseHTTPRequest request, final Exception ex) {
                ThreadUtil.threadWork(new Runnable() {
                    @Override
                    public void run() {
                        long endTime = System.currentTimeMillis();

                        logger.d("IMHTTPClientManager: asyncPostRequest success & url path = " + url);
                        logger.d("IMHTTPClientManager: asyncPostRequest fail & response body = " + (ex != null ? ex.getMessage() : ""));

                        // Transport failures pass the helper's exception straight through, which
                        // may be null.
                        if (resultCallBackMiddleLayer != null) {
                            resultCallBackMiddleLayer.onResult(IMResultCallBack.ErrorCode.FAILED, null, ex);
                        }
                        if (!TextUtils.isEmpty(url) && url.lastIndexOf("/") != -1) {
                            double spendTime = (endTime - startTime) / 1000.0;
                            String interfaceName = url.substring(url.lastIndexOf("/") + 1);
                            HashMap<String, String> extras = new HashMap<>();
                            extras.put("interfaceName", interfaceName);
                            CtripActionLogUtil.logMetrics("o_im_httpRequest_fail", spendTime, extras);
                        }
                    }
                });
            }
        });
    }

    /**
     * Variant taking the body as a JSON string. Unlike the public overload, callbacks run directly
     * on the helper's callback thread, with no ThreadUtil hop. Metrics go through logMonitor with
     * names like "o_im_getMessages_success" rather than a shared name with an interfaceName extra.
     */
    private String asyncPostRequest(final String url, String parameters, final IMResultCallBack<JSONObject> resultCallBack, final int timeout) {
        final long startTime = System.currentTimeMillis();
        try {
            // Invalid JSON text throws here, so the outer catch reports FAILED through the
            // callback and the method returns null without sending anything.
            JSONObject jsonObject = new JSONObject(parameters);
            jsonObject.put("head", getFastJsonHead(null));
            logger.d("IMHTTPClientManager: asyncPostRequest & url path = " + url);
            String requestBody = jsonObject.toString();
            logger.d("IMHTTPClientManager: asyncPostRequest & request body = " + requestBody);

            BaseHTTPRequest request = BaseHTTPRequest.buildReqeust(url, null);
            return SOAHTTPHelperV2.getInstance().sendRequest(request, new SOAHTTPHelperV2.HttpCallback<com.alibaba.fastjson.JSONObject>() {
                @Override
                public void onSuccess(com.alibaba.fastjson.JSONObject jsonObjectResult) {
                    logger.d("IMHTTPClientManager: asyncPostRequest success & url path = " + url);
                    long endTime = System.currentTimeMillis();
                    try {
                        String responseBody = jsonObjectResult.toString();
                        JSONObject responseJson = new JSONObject(responseBody);
                        logger.d("IMHTTPClientManager: asyncPostRequest success & response body = " + responseBody);
                        if (IMLibUtil.isSoaAckSuccess(responseBody)) {
                            if (resultCallBack != null) {
                                resultCallBack.onResult(IMResultCallBack.ErrorCode.SUCCESS, responseJson, null);
                            }
                        } else {
                            if (resultCallBack != null) {
                                resultCallBack.onResult(IMResultCallBack.ErrorCode.FAILED, null, null);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (resultCallBack != null) {
                            resultCallBack.onResult(IMResultCallBack.ErrorCode.FAILED, null, e);
                        }
                    } finally {
                        if (!TextUtils.isEmpty(url) && url.lastIndexOf("/") != -1) {
                            double spendTime = (endTime - startTime) / 1000.0;
                            CtripActionLogUtil.logMonitor("o_im_" + url.substring(url.lastIndexOf("/") + 1, url.length()) + "_success", spendTime, null);
                        }
                    }
                }

                @Override
                public void onFailed(BaseHTTPRequest failedRequest, Exception ex) {
                    long endTime = System.currentTimeMillis();
                    logger.d("IMHTTPClientManager: asyncPostRequest success & url path = " + url);
                    logger.d("IMHTTPClientManager: asyncPostRequest fail & response body = " + (ex != null ? ex.getMessage() : ""));
                    if (resultCallBack != null) {
                        resultCallBack.onResult(IMResultCallBack.ErrorCode.FAILED, null, ex);
                    }
                    // Same naming as the success branch but with a "_fail" suffix, for example
                    // "o_im_getMessages_fail".
                    if (!TextUtils.isEmpty(url) && url.lastIndexOf("/") != -1) {
                        double spendTime = (endTime - startTime) / 1000.0;
                        CtripActionLogUtil.logMonitor("o_im_" + url.substring(url.lastIndexOf("/") + 1, url.length()) + "_fail", spendTime, null);
                    }
                }
            });

        } catch (Exception e) {
            if (resultCallBack != null) {
                resultCallBack.onResult(IMResultCallBack.ErrorCode.FAILED, null, e);
            }
            return null;
        }
    }

    /**
     * Joins entries as "key=value" pairs separated by "; ", with no encoding. {"bticket":"abc"}
     * gives "bticket=abc", and a null or empty map gives "".
     */
    private String buildCookieHeader(Map<String, String> cookieItems){
        StringBuilder cookieHeaderBuilder = new StringBuilder();
        if (cookieItems != null){

            for (String key : cookieItems.keySet()){
                // The separator goes only before the second and later pairs, so the string never
                // starts or ends with "; ".
                if(cookieHeaderBuilder.length() > 0){
                    cookieHeaderBuilder.append("; ");
                }
                cookieHeaderBuilder.append(key);
                cookieHeaderBuilder.append("=");
                cookieHeaderBuilder.append(cookieItems.get(key));
            }
        }
        return cookieHeaderBuilder.toString();
    }

    /**
     * Maps OkHttp's callback onto IMResultCallBack. A null call or request returns null instead of
     * a callback.
     */
    private Callback wrapCallback(final Call call, final Request request, final IMResultCallBack<Response> resultCallBack) {

        if (call == null || request == null) {
            return null;
        }

        return new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // A cancelled call is only logged, and the result callback is never invoked, so
                // callers that cancel get no FAILED notice.
                if (call.isCanceled()) {
                    logger.d("Request cancel : " + request.toString());
                } else {
                    logger.d("Request error : " + request.toString() + ", exception = " + e.toString());
                    if (resultCallBack != null) {
                        resultCallBack.onResult(IMResultCallBack.ErrorCode.FAILED, null, e);
                    }
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Cancelled calls and null responses are dropped without notifying the callback
                // and without closing the body.
                if (!call.isCanceled() && response != null) {

                    if (response.isSuccessful()) {
                        logger.d("Response success : " + response.toString());
                        if (resultCallBack != null) {
                            resultCallBack.onResult(IMResultCallBack.ErrorCode.SUCCESS, response, null);
                        }
                    } else {
                        logger.d("Response error : " + response.toString());
                        if (resultCallBack != null) {
                            // A non-2xx status still counts as a failure: the callback gets FAILED
                            // with a newly created IOException, not the response.
                            resultCallBack.onResult(IMResultCallBack.ErrorCode.FAILED, null, new IOException("response is failed"));
                        }
                    }

                    // The body is closed as soon as the callback returns, so a SUCCESS handler
                    // must read or copy the body before returning.
                    response.body().close();
                }
            }
        };
    }

    private void initHtpClient() {

    }
}
