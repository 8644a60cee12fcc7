/*
 * Calls "modifyRemark"; success dispatches SUCCESS through dispatchResultOnBackground and logs the
 * raw response, and errors are logged as FAILED after the base handling.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.logtrace.LogTraceUtils;
import com.ctrip.implus.lib.network.core.HttpRequest;

public class UpdateRemarkRequest extends HttpRequest<Object> {

    @Override
    public String getApiName() {
        return "modifyRemark";
    }

    @Override
    public String getExtraPath() {
        // Shares its extra path string with UpdateAgentInfoRequest.
        return "103771";
    }

    @Override
    public void onResponseError(JSONObject errorObj) {
        super.onResponseError(errorObj);
        LogTraceUtils.logRequestResult(this, ResultCallBack.StatusCode.FAILED, errorObj);
    }

    @Override
    public void onSuccessResponse(JSONObject resultObj) {
        ResultCallBack.StatusCode code = ResultCallBack.StatusCode.SUCCESS;
        // An empty string rather than null is dispatched, so the result a caller receives on
        // success is non-null.
        this.dispatchResultOnBackground(code, "");
        LogTraceUtils.logRequestResult(this, code, resultObj);
    }
}
