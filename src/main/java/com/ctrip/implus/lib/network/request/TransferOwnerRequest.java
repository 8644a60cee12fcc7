/*
 * Calls "transferVenMaster" with a fixed service code and extra path. A success dispatches SUCCESS
 * with a null result and logs the raw response, while errors go to the base handler first and are
 * then logged as FAILED.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.logtrace.LogTraceUtils;
import com.ctrip.implus.lib.network.core.HttpRequest;

public class TransferOwnerRequest extends HttpRequest<Object> {

    @Override
    public String getApiName() {
        return "transferVenMaster";
    }

    @Override
    public int getServiceCode() {
        return 16037;
    }

    @Override
    public String getExtraPath() {
        return "103770";
    }

    @Override
    public void onResponseError(JSONObject errorObj) {
        super.onResponseError(errorObj);
        LogTraceUtils.logRequestResult(this,ResultCallBack.StatusCode.FAILED,errorObj);
    }

    @Override
    public void onSuccessResponse(JSONObject resultObj) {
        ResultCallBack.StatusCode code = ResultCallBack.StatusCode.SUCCESS;
        // Nothing in the body is checked, so any response that reaches this method counts as
        // success.
        this.dispatchResult(code,null);
        LogTraceUtils.logRequestResult(this,code,resultObj);
    }
}
