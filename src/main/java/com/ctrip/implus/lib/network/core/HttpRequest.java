/*
 * Base class for one JSON POST call: a subclass names the API, parameters are collected on the
 * instance, and sendAsync hands the call to RemoteService on a background thread. The reply comes
 * back through a ResultCallback; a transport error goes to onRequestFailed and a body goes to
 * handleResponse, which checks the status fields and picks onSuccessResponse or onResponseError.
 * Failures reach the stored ResultCallBack through dispatchResult, which moves delivery onto the
 * UI thread. The tag names the call so cancelAsync can cancel it later.
 */
package com.ctrip.implus.lib.network.core;

import android.common.lib.logcat.L;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.logtrace.LogTraceUtils;
import com.ctrip.implus.lib.utils.StringUtils;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.HashMap;
import java.util.Map;

abstract public class HttpRequest<T> {

    public static final String SUCCESS = "Success";
    public static final String ACK = "Ack";
    public static final String RESPONSE_STATUS = "ResponseStatus";
    public static final String BIZ_RESPONSE_STATUS = "bizResponseStatus";
    public static final String RESULT_CODE = "resultCode";
    private String tag;
    private Map<String, Object> params;
    private ResultCallBack<T> callBack;

    /**
     * True only when called on the thread that owns the main Looper.
     */
    public static boolean isMainThread() {
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }


    abstract public String getApiName();


    private void cancelRequest() {
        RemoteService.getInstance().cancelRequest(getTag());
    }


    private void sendRequest() {
        // The params map is passed by reference, so entries RemoteService adds while building the
        // body, such as head, stay in this request's map afterwards.
        RemoteService.getInstance().postRequest(getServiceCode(), getApiName(), getTag(), getParams(), shouldUnescape(), new ResultCallback() {
            @Override
            public void onError(Exception e) {
                onRequestFailed(e);

            }

            @Override
            public void onSuccess(JSONObject result) {
                handleResponse(result);
            }
        });

    }

    /**
     * Both notify helpers cast the untyped result back to T without a check; they differ only in
     * the thread they are posted to.
     */
    private void notifyResultOnUiThread(ResultCallBack.StatusCode statusCode, Object result) {
        deliverResult(statusCode, (T) result);
    }

    private void notifyResultOnBackground(ResultCallBack.StatusCode statusCode, Object result) {
        deliverResult(statusCode, (T) result);
    }

    public void setCallBack(ResultCallBack<T> callBack) {
        this.callBack = callBack;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Empty or null keys are dropped silently; the map is created on first use, and a repeated key
     * replaces the earlier value.
     */
    public void addParam(String key, Object value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (this.params == null) {
            this.params = new HashMap<>();
        }
        params.put(key, value);
    }

    /** The key the request's result is traced under. */
    public String getTraceKey() {
        // For an API named getList this gives o_implus_getList.
        return "o_implus_" + getApiName();
    }

    /**
     * Besides going into the URL, the value 16037 selects the response check in handleResponse
     * that also reads bizResponseStatus, and the bizResponseStatus logging in onResponseError.
     */
    public int getServiceCode() {
        return 16037;
    }


    public boolean shouldUnescape() {
        return true;
    }

    /**
     * Cancellation goes by getTag, so it reaches the call only if the tag is unchanged since
     * sendAsync.
     */
    public void cancelAsync() {
        ThreadUtils.runOnBackgroundThread(() -> {
            cancelRequest();
        });
    }

    public ResultCallBack<T> getCallBack() {
        return callBack;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    /**
     * The default of the simple class name is stored on first call, so later calls and
     * cancellation see the same tag.
     */
    public String getTag() {
        if (TextUtils.isEmpty(tag)) {
            tag = this.getClass().getSimpleName();
        }
        return tag;
    }

    public void onResponseError(JSONObject jsonObject) {
        L.e("http request " + getApiName() + " error");
        // A null body is only logged; it returns before dispatchResult, so no FAILED result
        // reaches the callback from here.
        if (jsonObject == null) {
            LogTraceUtils.logSoaRequest(getApiName(), getParams(), "jsonobject is null");
            return;
        }
        try {
            String logContent = "";
            // Service 16037 logs the bizResponseStatus object, other services the ResponseStatus
            // object; if that key is absent nothing is traced, and the FAILED result below is
            // still dispatched.
            if (getServiceCode() == 16037) {
                if (jsonObject.containsKey(BIZ_RESPONSE_STATUS)) {
                    JSONObject obj = jsonObject.getJSONObject(BIZ_RESPONSE_STATUS);
                    if (obj != null) {
                        logContent = obj.toJSONString();
                        L.e(logContent);
                    }
                    LogTraceUtils.logSoaRequest(getApiName(), getParams(), logContent);
                }
            } else {
                // 其他 服务
                if (jsonObject.containsKey(RESPONSE_STATUS)) {
                    JSONObject obj = jsonObject.getJSONObject(RESPONSE_STATUS);
                    if (obj != null) {
                        logContent = obj.toJSONString();
                        L.e(logContent);
                    }
                    LogTraceUtils.logSoaRequest(getApiName(), getParams(), logContent);
                }
            }

        } catch (Exception e) {
            L.exception(e);
        }
        dispatchResult(ResultCallBack.StatusCode.FAILED, null);
    }

    public void onSuccessResponse(JSONObject response) {
        // The base version only traces the body and dispatches nothing, so no success result
        // reaches the callback unless a subclass does so.
        LogTraceUtils.logSoaRequestSuccess(getApiName(), getParams(), response.toJSONString());
    }

    public void onRequestFailed(Exception e) {
        String error = "";
        // A null exception leaves the traced error text empty.
        if (e != null) {
            error = e.getMessage();
        }
        L.e("make request failed; " + getApiName() + "; " + error);
        L.exception(e);
        LogTraceUtils.logSoaRequestFailure(getApiName(), getParams(), error);
        ResultCallBack.StatusCode statusCode = ResultCallBack.StatusCode.FAILED;
        // The callback is notified before the result is traced.
        dispatchResult(statusCode, null);

        LogTraceUtils.logRequestResult(this, statusCode, null);
    }


    /**
     * A null body, as passed when the response text isn't JSON, is reported as FAILED.
     * A missing ResponseStatus throws, and that throw is reported as FAILED.
     */
    public void handleResponse(JSONObject jsonObject) {
        if (jsonObject != null) {
            try {
                // Example: Ack Success with bizResponseStatus.resultCode fail gives reqResult
                // false and onResponseError; Ack Success with no bizResponseStatus counts as
                // success. Ack is matched case-sensitively here but case-insensitively for other
                // services.
                if (getServiceCode() == 16037) {
                    boolean reqResult = false;
                    JSONObject responseStatusObj = jsonObject.getJSONObject(RESPONSE_STATUS);
                    String ack = responseStatusObj.getString(ACK);
                    if (StringUtils.isEquals(SUCCESS, ack)) {
                        if (jsonObject.containsKey(BIZ_RESPONSE_STATUS)) {
                            // resultCode 返回 success
                            JSONObject bizResponseStatus = jsonObject.getJSONObject(BIZ_RESPONSE_STATUS);
                            String resultCode = bizResponseStatus.getString(RESULT_CODE);
                            if (StringUtils.isEqualsIgnoreCase(SUCCESS, resultCode)) {
                                reqResult = true;
                            } else {
                                reqResult = false;
                            }
                        } else {
                            reqResult = true;
                        }
                    } else {
                        reqResult = false;
                    }
                    if (reqResult) {
                        onSuccessResponse(jsonObject);
                    } else {
                        onResponseError(jsonObject);
                    }
                } else {
                    //其他服务
                    JSONObject responseStatusObj = jsonObject.getJSONObject(RESPONSE_STATUS);
                    String ack = responseStatusObj.getString(ACK);
                    if (StringUtils.isEqualsIgnoreCase(SUCCESS, ack)) {
                        onSuccessResponse(jsonObject);
                    } else {
                        onResponseError(jsonObject);
                    }
                }
            } catch (Exception e) {
                // This also catches exceptions thrown from onSuccessResponse or onResponseError,
                // which are then reported as FAILED.
                L.exception(e);
                dispatchResult(ResultCallBack.StatusCode.FAILED, null);
            }
        } else {
            dispatchResult(ResultCallBack.StatusCode.FAILED, null);
        }
    }


    public void sendAsync() {
        ThreadUtils.runOnBackgroundThread(() -> {
            sendRequest();
        });
    }


    /**
     * Passes null as the third onResult argument; with no callback set the result is dropped.
     */
    public void deliverResult(ResultCallBack.StatusCode statusCode, final T result) {
        if (getCallBack() != null) {
            getCallBack().onResult(statusCode, result, null);
        }
    }

    /**
     * Delivers inline on the main thread; from any other thread the callback is posted to the UI
     * thread and runs later.
     */
    public void dispatchResult(ResultCallBack.StatusCode statusCode, final T result) {
        if (isMainThread()) {
            deliverResult(statusCode, result);
        } else {
            ThreadUtils.runOnUiThread(() -> {
                notifyResultOnUiThread(statusCode, result);
            });
        }
    }

    /**
     * The mirror of dispatchResult: a main-thread caller has delivery moved to a background
     * thread, while other threads deliver inline.
     */
    public void dispatchResultOnBackground(ResultCallBack.StatusCode statusCode, final T result) {
        if (isMainThread()) {
            ThreadUtils.runOnBackgroundThread(() -> {
                notifyResultOnBackground(statusCode, result);
            });
        } else {
            deliverResult(statusCode, result);
        }
    }

    public String getExtraPath() {
        return "";
    }

}
