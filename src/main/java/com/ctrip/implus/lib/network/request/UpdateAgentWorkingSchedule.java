/*
 * Calls "modifyAgentWorkingSchedule"; any success response is reported as SUCCESS with a null
 * result and logged in full, while errors are handled by the base class and then logged as FAILED.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.logtrace.LogTraceUtils;
import com.ctrip.implus.lib.network.core.HttpRequest;

public class UpdateAgentWorkingSchedule extends HttpRequest<Object> {

    @Override
    public String getApiName() {
        return "modifyAgentWorkingSchedule";
    }

    @Override
    public String getExtraPath() {
        return "104178";
    }

    @Override
    public void onResponseError(JSONObject errorObj) {
        super.onResponseError(errorObj);
        LogTraceUtils.logRequestResult(this, ResultCallBack.StatusCode.FAILED, errorObj);
    }

    @Override
    public void onSuccessResponse(JSONObject resultObj) {
        ResultCallBack.StatusCode code = ResultCallBack.StatusCode.SUCCESS;
        // The response content is only logged and is never parsed into the dispatched result.
        dispatchResult(code, null);
        LogTraceUtils.logRequestResult(this, code, resultObj);
    }
}
