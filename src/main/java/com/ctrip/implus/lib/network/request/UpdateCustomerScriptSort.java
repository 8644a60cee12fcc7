/*
 * Calls "updateCustomerScriptSort"; any success dispatches SUCCESS with a null payload, and no
 * response field is read.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.network.core.HttpRequest;

public class UpdateCustomerScriptSort extends HttpRequest<Object> {
    @Override
    public void onSuccessResponse(JSONObject resultObj) {
        dispatchResult(ResultCallBack.StatusCode.SUCCESS, null);
    }

    @Override
    public String getApiName() {
        return "updateCustomerScriptSort";
    }
}
