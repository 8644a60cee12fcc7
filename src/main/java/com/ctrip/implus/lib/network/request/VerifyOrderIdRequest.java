/*
 * Order-id check request with a Boolean result, taken from the reply's "success" field.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.network.core.HttpRequest;

public class VerifyOrderIdRequest extends HttpRequest<Boolean> {

    @Override
    public void onSuccessResponse(JSONObject jsonObject) {
        // The flag is dispatched under SUCCESS whether it is true, false or null (key absent), so
        // callers must read the value itself.
        Boolean success = jsonObject.getBoolean("success");
        dispatchResult(ResultCallBack.StatusCode.SUCCESS, success);
    }

    @Override
    public String getApiName() {
        return "verifyOrderId";
    }
}
