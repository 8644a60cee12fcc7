/*
 * Sends the addCustomerScript call and reports only success or failure to its callback, with no
 * payload. Both outcomes are also written to the request log trace, a failure only after the base
 * error handling has run.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.logtrace.LogTraceUtils;
import com.ctrip.implus.lib.network.core.HttpRequest;

/**
 * 创建话术
 */
public class AddCustomerScriptRequest extends HttpRequest<Object> {

    @Override
    public void onResponseError(final JSONObject responseJSONObject) {
        super.onResponseError(responseJSONObject);
        LogTraceUtils.logRequestResult(this, ResultCallBack.StatusCode.FAILED, responseJSONObject);
    }

    @Override
    public String getApiName() {
        return "addCustomerScript";
    }

    @Override
    public void onSuccessResponse(final JSONObject responseJSONObject) {
        // The response body carries nothing used here, so success dispatches a null result.
        dispatchResult(ResultCallBack.StatusCode.SUCCESS, null);
        LogTraceUtils.logRequestResult(this, ResultCallBack.StatusCode.SUCCESS, responseJSONObject);
    }
}
