/*
 * Requests leaving manual service via dropOutManual and passes the server's "success" flag to the
 * callback. Errors go through the base handler and are then logged as FAILED.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.logtrace.LogTraceUtils;
import com.ctrip.implus.lib.network.core.HttpRequest;

public class DropOutManualRequest extends HttpRequest<Boolean> {

    @Override
    public String getExtraPath() {
        return "104164";
    }

    @Override
    public void onResponseError(final JSONObject responseJSONObject) {
        super.onResponseError(responseJSONObject);
        LogTraceUtils.logRequestResult(this, ResultCallBack.StatusCode.FAILED, responseJSONObject);
    }

    @Override
    public String getApiName() {
        return "dropOutManual";
    }

    @Override
    public void onSuccessResponse(final JSONObject responseJSONObject) {
        // A missing flag reads as false, yet the dispatch status is still SUCCESS, so callers must
        // check the Boolean value and not only the status code.
        boolean succ = responseJSONObject.getBooleanValue("success");
        dispatchResultOnBackground(ResultCallBack.StatusCode.SUCCESS, succ);
        LogTraceUtils.logRequestResult(this, ResultCallBack.StatusCode.SUCCESS, responseJSONObject);
    }
}
