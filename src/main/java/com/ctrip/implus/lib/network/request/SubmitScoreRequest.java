/*
 * Calls "submitScore" and decides success from the response body rather than from the call outcome
 * alone: a retCode of "10" or a true "isAssessed" flag each counts. On success the retCode is
 * dispatched; otherwise FAILED is dispatched with an empty string. Errors reach the base handler
 * and are then logged as FAILED, so every path leaves a trace.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.logtrace.LogTraceUtils;
import com.ctrip.implus.lib.network.core.HttpRequest;
import com.ctrip.implus.lib.utils.StringUtils;

public class SubmitScoreRequest extends HttpRequest<String> {

    @Override
    public String getApiName() {
        return "submitScore";
    }

    @Override
    public int getServiceCode() {
        return 16037;
    }

    @Override
    public String getExtraPath() {
        return "104175";
    }

    @Override
    public void onResponseError(JSONObject errorObj) {
        super.onResponseError(errorObj);
        LogTraceUtils.logRequestResult(this, ResultCallBack.StatusCode.FAILED, errorObj);
    }

    @Override
    public void onSuccessResponse(JSONObject resultObj) {
        // A missing "isAssessed" in the response is treated as false.
        boolean isAssessed = Boolean.TRUE.equals(resultObj.getBoolean("isAssessed"));
        String retCode = resultObj.getString("retCode");
        //如果请求成功
        if (StringUtils.isEquals("10", retCode) || isAssessed) {
            ResultCallBack.StatusCode code = ResultCallBack.StatusCode.SUCCESS;
            this.dispatchResult(code, retCode);
            LogTraceUtils.logRequestResult(this, code, resultObj);
        } else {
            ResultCallBack.StatusCode code = ResultCallBack.StatusCode.FAILED;
            this.dispatchResult(code, "");
            LogTraceUtils.logRequestResult(this, code, resultObj);
        }
    }
}
