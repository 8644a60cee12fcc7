/*
 * Deletes a customer script via deleteCustomerScript and signals success with a null result,
 * ignoring the response body. Unlike the add request, it writes no log trace.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.network.core.HttpRequest;

/**
 * 删除话术
 */
public class DeleteCustomerScriptRequest extends HttpRequest<Object> {

    @Override
    public String getApiName() {
        return "deleteCustomerScript";
    }

    @Override
    public void onSuccessResponse(final JSONObject responseJSONObject) {
        dispatchResult(ResultCallBack.StatusCode.SUCCESS, null);
    }
}
