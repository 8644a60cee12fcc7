/*
 * Fans out the lifecycle events of an HTTP request (start, serialize, execute, success,
 * deserialize end, SOA ack failure, error, finish) to a list of registered listeners, and adds
 * debug log lines when the logging flags allow. Each perform method wraps its dispatch, so an
 * exception thrown by a listener or by a log line is caught and logged instead of reaching the
 * caller. Finishing a request takes the longest path. A single static proxy listener is told
 * first. Then the extra log map is merged and every listener is notified. Last,
 * logHTTPRequestMetrics turns the request detail, response and error into a CTHTTPMetricModel and
 * hands it to SOAHTTPUtil.logHTTPMetrics.
 */
package ctrip.android.httpv2;

import android.text.TextUtils;
import android.util.Pair;

import ctrip.android.http.SOAHTTPUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class CTHTTPEventManager {
    /**
     * Log tag for every LogUtil.e call made from the instance methods; the static methods here do
     * not use it.
     */
    private final String TAG = "CTHTTPClient";
    /**
     * The list is copy-on-write, so each dispatch loop iterates a snapshot: a listener may add or
     * remove listeners inside a callback without a ConcurrentModificationException, and the change
     * applies from the next event. The list accepts null, which is why every loop skips null
     * entries.
     */
    private List<CTHTTPEventListener> eventList = new CopyOnWriteArrayList<>();
    /**
     * A single static slot shared by all manager instances. Only performRequestFinish reads it,
     * and it is called before the regular listeners and outside the logging guards.
     */
    private static CTHTTPEventListener sNeedProxyListener;

    /**
     * Callback base with empty bodies, so a subclass overrides only the events it needs. The
     * manager calls these synchronously on whatever thread invoked the matching perform method.
     */
    public abstract static class CTHTTPEventListener {
        public void performRequestStart(CTHTTPRequest request) { }

        public void performRequestSerialize(CTHTTPClient.RequestDetail request) { }

        public void performRequestStartExecute(CTHTTPRequest requestDetail) { }

        public void performResponseDeserializeEnd(CTHTTPClient.RequestDetail requestDetail, Object object, CTSOAReponseBean headBean) { }

        public void performRequestSuccess(CTHTTPClient.RequestDetail requestDetail, boolean fromCache, int statusCode, String requestId, byte[] responseData) { }

        public void performRequestError(CTHTTPClient.RequestDetail requestDetail, Throwable throwable){ }

        public void performRequestFinish(CTHTTPClient.RequestDetail requestDetail, boolean success, int errorCode, CTHTTPResponse response, CTHTTPError error, Map<String,String> extLogInfo) { }

        public void performSOAAckFail(CTHTTPClient.RequestDetail requestDetail, CTSOAReponseBean reponseBean) { }
    }

    // Runs the given log action only when toast logging is enabled
    static void httpLog(Runnable runnable) {
        if (LogUtil.toastLgEnable()) {
            runnable.run();
        }
    }

    /**
     * Builds the extra-info map and picks a success or fail metric model. A non-null extLogInfo is
     * written into directly, so the caller's map gains these keys. The model is a fail one only
     * when a non-empty tcpErrorCode is found. For example, a plain CTHTTPException with code -109
     * sets tcpErrorCode to "-109" and yields fail, while an SOA ack error leaves it empty and
     * yields success with errorCode equal to the status code.
     */
    public static void logHTTPRequestMetrics(final CTHTTPClient.RequestDetail requestDetail,
                                             final CTHTTPResponse<?> httpResponse,
                                             final int statusCode,
                                             final CTHTTPError error,
                                             final Map<String,String> extLogInfo, final long startTime) {
        Map<String,String> useLogMap;
        if (extLogInfo == null) { useLogMap = new HashMap<>(); } else { useLogMap = extLogInfo; }
        // Defaults to "0" and is overwritten with "1" only for a cached response, so the key is
        // present even when httpResponse is null.
        useLogMap.put("isFromCache", "0");
        useLogMap.put("traceIDForGateway", requestDetail.traceIDV2);
        if (httpResponse != null) {
            if (httpResponse.fromCache) {
                useLogMap.put("isFromCache", "1");
                useLogMap.put("cacheFromLocation", httpResponse.isCacheFromDisk ? "Disk" : "Memory");
            }
            if (httpResponse.fromOnRoad) {
                useLogMap.put("isFromOnRoad", "1");
            }
            // -1 marks that there is no cache time; otherwise the value is divided by 1000, e.g.
            // 1500 is logged as "1.5".
            long cachedTime=httpResponse.cachedTime;
            if (cachedTime!=-1) {
                useLogMap.put("cachedTime", String.valueOf(cachedTime/1000.0f));
            }
            // Zero or negative status codes, as for a request that got no reply, are logged as
            // "Unknown".
            if (statusCode > 0) {
                useLogMap.put("statusCode", String.valueOf(statusCode));
            } else {
                useLogMap.put("statusCode", "Unknown");
            }

            if (httpResponse.headers != null) {
                // Tries the exact header name, then its lower-case form, since the header map may
                // store keys in either case. A missing header stays null and is still put into the
                // map.
                String traceId = httpResponse.headers.get("CLOGGING_TRACE_ID");
                if (TextUtils.isEmpty(traceId)) {
                    traceId = httpResponse.headers.get("CLOGGING_TRACE_ID".toLowerCase());
                }
                String messageId = httpResponse.headers.get("RootMessageId");
                if (TextUtils.isEmpty(messageId)) {
                    messageId = httpResponse.headers.get("RootMessageId".toLowerCase());
                }

                String gatewayTime = httpResponse.headers.get("x-service-call");

                useLogMap.put("CLOGGING_TRACE_ID", traceId);
                useLogMap.put("RootMessageId", messageId);
                useLogMap.put("gatewayTime", gatewayTime);

                //服务器是否正确的接受并返回SOA头
                if (!StringUtil.emptyOrNull(traceId)|| !StringUtil.emptyOrNull(messageId) || !StringUtil.emptyOrNull(gatewayTime)){
                    useLogMap.put("isSOA", "true");
                }
            }
        }
        // Starts as the status code; the TCP branch below replaces it with the HTTP status carried
        // by the TCP exception.
        String errorCode = String.valueOf(statusCode);
        String tcpErrorCode = "";
        String errorMsg = "";
        if (error != null) {
            // An SOA ack failure only sets this flag. tcpErrorCode stays empty, so the success
            // model is built for it below.
            if (error.exception.errorCode == CTHTTPException.SOA_ACK_ERROR) {
                useLogMap.put("repsonseAckFailure", "true");
            } else {
                useLogMap.put("repsonseAckFailure", "false");
                if (CTHTTPException.isTCPError(error.exception)) {
                    // isTCPError has already confirmed the exception is a CTHTTPOverTcpException,
                    // which makes this cast hold.
                    CTHTTPOverTcpException tcpException = (CTHTTPOverTcpException) error.exception;
                    tcpErrorCode = tcpException.tcpErrorCode;
                    errorMsg = tcpException.getMessage();
                    errorCode = tcpException.httpStatusCode;
                } else {
                    errorMsg = error.exception.getMessage();
                    if (TextUtils.isEmpty(errorMsg)) {
                        errorMsg = "fail-with-no-message";
                    }
                    // This is always non-empty, so any error that is neither TCP nor SOA ack
                    // selects the fail model.
                    tcpErrorCode = "" + error.exception.errorCode;
                }
            }

        }
        // Each timing is the difference of the detail's start and end stamps divided by 1000, e.g.
        // a difference of 250 is logged as "0.25".
        useLogMap.put("deserialTime", "" + (requestDetail.deserializeEndTime - requestDetail.deserializeStartTime) / 1000.0f);
        useLogMap.put("serializeTime", "" + (requestDetail.serializeEndTime - requestDetail.serializeStartTime) / 1000.0f);
        useLogMap.put("isPreload", requestDetail.isPreload ? "1" : "0");
        useLogMap.put("timeout", "" + requestDetail.timeout);

        CTHTTPMetricModel model = null;
        // Request and response lengths are not known here and are passed as -1 to either factory.
        if (TextUtils.isEmpty(tcpErrorCode)) {
            model = CTHTTPMetricModel.success(
                    requestDetail.url,
                    requestDetail.method.name(),
                    httpResponse == null ? null : httpResponse.headers, errorCode,
                    -1,-1,requestDetail.pipeType == CTHTTPClient.PipeType.SOTP,startTime
            );
        } else {
            model = CTHTTPMetricModel.fail(
                    requestDetail.url,
                    requestDetail.method.name(),
                    httpResponse == null ? null : httpResponse.headers, errorCode,
                    -1,-1,tcpErrorCode, errorMsg,requestDetail.pipeType == CTHTTPClient.PipeType.SOTP,startTime
            );
        }
        // fromCode, extInfo and needRetry are not constructor arguments, so they are set after the
        // factory call and before the model is handed off.
        model.fromCode = requestDetail.from;
        model.extInfo = useLogMap;
        model.needRetry = !requestDetail.disableRetry;
        SOAHTTPUtil.logHTTPMetrics(model);
    }

    public static void setCheckNeedProxyListener(CTHTTPEventListener listener) {
        sNeedProxyListener = listener;
    }

    /**
     * Catches Exception but not Error. Because a whole dispatch loop runs inside it, a listener
     * that throws stops the listeners after it for that event.
     */
    private void wrapException(String msg, Runnable runnable) {
        try {
            runnable.run();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "error when " + msg + "," + e.getMessage());
        }
    }

    /**
     * Uses the same catch as wrapException, but the action runs only when LogUtil.xlgEnabled() is
     * true. Listeners routed through it receive nothing while that flag is off.
     */
    private void wrapExceptionWhenLogOpen(String msg, Runnable runnable) {
        try {
            if (LogUtil.xlgEnabled()) {
                runnable.run();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "error when " + msg + "," + e.getMessage());
        }
    }

    /**
     * There is no duplicate check: a listener added twice receives every event twice, and each
     * remove call takes out one occurrence.
     */
    public void addCTHTTPEventListener(CTHTTPEventListener listener) {
        eventList.add(listener);
    }

    /**
     * Only logs the cancel; no listener is told about it.
     */
    public void performCancelRequest(final String requestTag) {
        wrapException("performCancelRequest", new Runnable() {
            @Override
            public void run() {
                httpLog(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.e(TAG, "HTTP cancel: url:" + requestTag);
                    }
                });
            }
        });
    }

    /**
     * Listeners hear about errors only when xlg logging is enabled, because the dispatch goes
     * through wrapExceptionWhenLogOpen.
     */
    public void performRequestError(final CTHTTPClient.RequestDetail requestDetail, final Throwable throwable) {
        wrapExceptionWhenLogOpen("performRequestError", new Runnable() {
            @Override
            public void run() {
                for (CTHTTPEventListener listener : eventList) {
                    if (listener != null) {
                        listener.performRequestError(requestDetail, throwable);
                    }
                }
            }
        });
    }

    public void performRequestFinish(final CTHTTPClient.RequestDetail requestDetail, final boolean success,
                                     final int statusCode,
                                     final CTHTTPResponse<?> httpResponse,
                                     final CTHTTPError error, final Map<String,String> extInfo) {
        // Read once into a local, so a concurrent setCheckNeedProxyListener cannot swap it between
        // the null check and the call. Its exceptions are swallowed so that it cannot block the
        // regular dispatch.
        CTHTTPEventListener listener = sNeedProxyListener;
        if (listener != null) {
            try {
                listener.performRequestFinish(requestDetail, success, statusCode, httpResponse, error, extInfo);
            } catch (Exception e) {
            }
        }

        wrapException("performRequestFinish", new Runnable() {
            @Override
            public void run() {
                httpLog(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            LogUtil.e(TAG, "HTTP Success: url:" + requestDetail.url + ", OnLoad:" + requestDetail.fromOnRoad + ", fromCache:" + requestDetail.fromCache + ", fromDisk:" + requestDetail.fromDisk
                                    + ", cachedTime:" + httpResponse.cachedTime + ", saveCacheTimestamp:" + httpResponse.saveCacheTimestamp
                                    + ", SOTP:" + (requestDetail.pipeType == CTHTTPClient.PipeType.SOTP)
                                    + ", body:" +new String(requestDetail.bodyBytes));
                        } else {
                            LogUtil.e(TAG, "HTTP Error: url: " + requestDetail.url + ", OnLoad:" + requestDetail.fromOnRoad + ", throwable:" + (error != null ? "statusCode:" + error.statusCode + "," + (error.exception != null ? error.exception.getMessage() : "EMPTY EXCEPTION") : "EMPTY EXCEPTION"));
                        }
                    }
                });
                // extInfo is reused when given, so this merge changes the caller's map. Entries
                // from requestDetail.extLogInfo overwrite keys of the same name.
                Map<String, String> useLog=extInfo;
                if (useLog==null){
                    useLog=new HashMap<String, String>();
                }
                    if(requestDetail.extLogInfo!=null){
                        useLog.putAll(requestDetail.extLogInfo);//添加一些可以透传的信息
                    }
                // Listeners receive the same map that logHTTPRequestMetrics fills afterwards, so a
                // listener that keeps the reference later sees the metric keys too. A listener
                // that throws also skips the metric logging, since both run inside one
                // wrapException.
                for (CTHTTPEventListener listener : eventList) {
                    if (listener != null) {
                        listener.performRequestFinish(requestDetail, success, statusCode, httpResponse, error,useLog);
                    }
                }
                logHTTPRequestMetrics(requestDetail,httpResponse, statusCode,error,useLog,requestDetail.startTime);
            }
        });
    }

    /**
     * Runs after the body is serialized. The log line decodes bodyBytes with the platform default
     * charset.
     */
    public void performRequestSerialize(final CTHTTPClient.RequestDetail request) {
        wrapException("performRequestStart", new Runnable() {
            @Override
            public void run() {
                httpLog(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.e(TAG, "HTTP Serialize OK: url:" + request.url + " requestBody:" + new String(request.bodyBytes));
                    }
                });
                for (CTHTTPEventListener listener : eventList) {
                    if (listener != null) {
                        listener.performRequestSerialize(request);
                    }
                }
            }
        });
    }

    public void performRequestStart(final CTHTTPRequest request) {
        wrapException("performRequestStart", new Runnable() {
            @Override
            public void run() {
                httpLog(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.e(TAG, "HTTP start: url:" + request.url);
                    }
                });
                for (CTHTTPEventListener listener : eventList) {
                    if (listener != null) {
                        listener.performRequestStart(request);
                    }
                }
            }
        });
    }

    /**
     * Notifies listeners without any log line, unlike performRequestStart.
     */
    public void performRequestStartExecute(final CTHTTPRequest request) {
        wrapException("performRequestStartExecute", new Runnable() {
            @Override
            public void run() {
                for (CTHTTPEventListener listener : eventList) {
                    if (listener != null) {
                        listener.performRequestStartExecute(request);
                    }
                }
            }
        });
    }

    /**
     * Listeners get the response byte array as passed in, not a copy.
     */
    public void performRequestSuccess(final CTHTTPClient.RequestDetail requestDetail, final boolean fromCache, final int statusCode, final String reqeustId, final byte[] responseData) {
        wrapException("performRequestSuccess", new Runnable() {
            @Override
            public void run() {
                for (CTHTTPEventListener listener : eventList) {
                    if (listener != null) {
                        listener.performRequestSuccess(requestDetail, fromCache, statusCode, reqeustId, responseData);
                    }
                }
            }
        });
    }

    /**
     * Dispatch is gated on xlg logging, as it is for performRequestError.
     */
    public void performResponseDeserializeEnd(final CTHTTPClient.RequestDetail requestDetail, final Object object, final CTSOAReponseBean headBean) {
        wrapExceptionWhenLogOpen("performRequestError", new Runnable() {
            @Override
            public void run() {
                for (CTHTTPEventListener listener : eventList) {
                    if (listener != null) {
                        listener.performResponseDeserializeEnd(requestDetail, object, headBean);
                    }
                }
            }
        });
    }

    public void performCacheFetched(final CTHTTPClient.RequestDetail request, final CTHTTPClient.CacheResponse cacheResponse) {
    }

    public void performSOAAckFail(final CTHTTPClient.RequestDetail requestDetail, final CTSOAReponseBean reponseBean) {
        wrapException("performSOAAckFail", new Runnable() {
            @Override
            public void run() {
                httpLog(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.e(TAG, "HTTP ACK FAIL:" + (reponseBean == null ? "empty" : reponseBean.toString()));
                    }
                });
                Map<String,Object> logInfo =new HashMap<>();
                // The service code and operation come from SOAHTTPUtil.parseSOACode on the URL;
                // when it returns null, the service map stays empty.
                Pair<String, String> service = SOAHTTPUtil.parseSOACode(requestDetail.url);
                Map<String,String> serviceInfo=new HashMap<>();
                if (service!=null) {
                    serviceInfo.put("serviceCode", service.first);
                    serviceInfo.put("operation", service.second);
                }
                logInfo.put("serviceInfo", serviceInfo);
                logInfo.put("errorInfo",reponseBean == null ? "empty" : reponseBean.toString());

                for (CTHTTPEventListener listener : eventList) {
                    if (listener != null) {
                        listener.performSOAAckFail(requestDetail, reponseBean);
                    }
                }
            }
        });
    }

    /**
     * Removes one matching entry, compared with equals. Removing a listener that was never added
     * does nothing.
     */
    public void removeCTHTTPEventListener(CTHTTPEventListener listener) {
        eventList.remove(listener);
    }
}
