/*
 * Calls "setWorkSheetStar" with a fixed service code and extra path. A success dispatches SUCCESS
 * with a null result and logs the raw response, while an error passes to the base handler and is
 * then logged as FAILED.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.logtrace.LogTraceUtils;
import com.ctrip.implus.lib.network.core.HttpRequest;

public class SetConversationStar extends HttpRequest<Object> {

    @Override
    public String getApiName() {
        return "setWorkSheetStar";
    }

    @Override
    public int getServiceCode() {
        return 16037;
    }

    @Override
    public String getExtraPath() {
        return "103767";
    }

    @Override
    public void onResponseError(JSONObject errorObj) {
        super.onResponseError(errorObj);
        LogTraceUtils.logRequestResult(this, ResultCallBack.StatusCode.FAILED, errorObj);
    }

    @Override
    public void onSuccessResponse(JSONObject resultObj) {
        ResultCallBack.StatusCode code = ResultCallBack.StatusCode.SUCCESS;
        // The body is not read; reaching onSuccessResponse is the only condition for reporting
        // success.
        this.dispatchResult(code, null);
        LogTraceUtils.logRequestResult(this, code, resultObj);
    }
}
