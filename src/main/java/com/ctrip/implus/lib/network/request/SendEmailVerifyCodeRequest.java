/*
 * Calls "sendEmailVerificationCode" and dispatches the response's integer "result" field with
 * SUCCESS status; a missing field yields a null Integer rather than a failure.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.network.core.HttpRequest;

public class SendEmailVerifyCodeRequest extends HttpRequest<Integer> {

    @Override
    public void onSuccessResponse(JSONObject resultObj) {
        Integer result = resultObj.getInteger("result");
        dispatchResult(ResultCallBack.StatusCode.SUCCESS, result);
    }

    @Override
    public String getApiName() {
        return "sendEmailVerificationCode";
    }
}
