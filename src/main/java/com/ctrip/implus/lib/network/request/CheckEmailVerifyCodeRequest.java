/*
 * Checks an email verification code through checkEmailVerificationCode and hands the numeric
 * "result" field to the callback.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.network.core.HttpRequest;

/**
 * 验证邮箱认证码
 */
public class CheckEmailVerifyCodeRequest extends HttpRequest<Integer> {

    @Override
    public String getApiName() {
        return "checkEmailVerificationCode";
    }

    @Override
    public void onSuccessResponse(JSONObject jsonData) {
        // getInteger gives null when "result" is absent, and that null is still dispatched as
        // SUCCESS.
        Integer result = jsonData.getInteger("result");
        dispatchResult(ResultCallBack.StatusCode.SUCCESS, result);
    }
}
