/*
 * Calls "updateCustomerScript" and turns any successful response into a SUCCESS result with a null
 * payload, ignoring its contents.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.network.core.HttpRequest;

public class UpdateCustomerScriptRequest extends HttpRequest<Object> {

    @Override
    public void onSuccessResponse(JSONObject resultObj) {
        dispatchResult(ResultCallBack.StatusCode.SUCCESS, null);
    }

    @Override
    public String getApiName() {
        return "updateCustomerScript";
    }
}
