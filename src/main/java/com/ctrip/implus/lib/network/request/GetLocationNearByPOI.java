/*
 * Requests nearby points of interest and hands the whole JSON response, unparsed, to the caller on
 * success; both outcomes are logged, with the base class handling errors before the FAILED log.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.logtrace.LogTraceUtils;
import com.ctrip.implus.lib.network.core.HttpRequest;

public class GetLocationNearByPOI extends HttpRequest<JSONObject> {
    @Override
    public String getApiName() {
        return "searchNearbyPOI";
    }

    @Override
    public String getExtraPath() {
        return "103761";
    }

    @Override
    public int getServiceCode() {
        // Replaces the base service code with a fixed value for this endpoint.
        return 12378;
    }

    @Override
    public void onResponseError(JSONObject jsonObj) {
        super.onResponseError(jsonObj);
        LogTraceUtils.logRequestResult(this, ResultCallBack.StatusCode.FAILED, jsonObj);
    }

    @Override
    public void onSuccessResponse(JSONObject jsonObj) {
        dispatchResult(ResultCallBack.StatusCode.SUCCESS, jsonObj);
        LogTraceUtils.logRequestResult(this, ResultCallBack.StatusCode.SUCCESS, jsonObj);
    }
}
