/*
 * Forwards the getSignatureUrl response object unchanged through dispatchResult, without parsing
 * any of its fields, and logs success or failure through LogTraceUtils. It supplies its own
 * service code as well as an API name and an extra path.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.logtrace.LogTraceUtils;
import com.ctrip.implus.lib.network.core.HttpRequest;

/**
 * 获取google签名后的URL
 */

public class GetGoogleStaticMap extends HttpRequest<JSONObject> {

    @Override
    public void onResponseError(JSONObject response) {
        super.onResponseError(response);
        LogTraceUtils.logRequestResult(this, ResultCallBack.StatusCode.FAILED, response);
    }

    @Override
    public void onSuccessResponse(JSONObject response) {
        // The callback receives the whole JSONObject and must pick out the fields it needs.
        dispatchResult(ResultCallBack.StatusCode.SUCCESS, response);
        LogTraceUtils.logRequestResult(this, ResultCallBack.StatusCode.SUCCESS, response);
    }

    @Override
    public int getServiceCode() {
        return 12901;
    }

    @Override
    public String getApiName() {
        return "getSignatureUrl";
    }

    @Override
    public String getExtraPath() {
        return "103756";
    }

}
