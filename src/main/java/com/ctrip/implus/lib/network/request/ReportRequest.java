/*
 * Declares the "reportCustomer" API call; any successful response is reported as SUCCESS with no
 * payload, and the response body is never read.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.network.core.HttpRequest;

public class ReportRequest extends HttpRequest<Object> {

    @Override
    public void onSuccessResponse(JSONObject resultObj) {
        dispatchResult(ResultCallBack.StatusCode.SUCCESS, null);
    }

    @Override
    public String getApiName() {
        return "reportCustomer";
    }
}
