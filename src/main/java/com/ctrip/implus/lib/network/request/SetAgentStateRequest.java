/*
 * Calls "setVenAgentStatus"; on success it dispatches SUCCESS with no payload and logs the
 * outcome.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.logtrace.LogTraceUtils;
import com.ctrip.implus.lib.network.core.HttpRequest;

public class SetAgentStateRequest extends HttpRequest<Object> {
    @Override
    public void onSuccessResponse(JSONObject resultObj) {
        ResultCallBack.StatusCode code = ResultCallBack.StatusCode.SUCCESS;
        this.dispatchResult(code, null);
        // Null is logged here instead of the response object, so the trace carries no response
        // content. Because onResponseError is not overridden, this class adds no failure logging
        // of its own.
        LogTraceUtils.logRequestResult(this, code, null);
    }

    @Override
    public String getApiName() {
        return "setVenAgentStatus";
    }

    @Override
    public String getExtraPath() {
        return "103766";
    }

}
