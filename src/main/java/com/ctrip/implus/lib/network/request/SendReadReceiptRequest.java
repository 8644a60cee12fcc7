/*
 * Calls "putAdviceOfReadByMsgId" under a fixed service code and reports SUCCESS with a null result
 * for any successful response, ignoring the body.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.network.core.HttpRequest;

/**
 * 发送已读回执
 */
public class SendReadReceiptRequest extends HttpRequest<Object> {
    @Override
    public void onSuccessResponse(JSONObject resultObj) {
    dispatchResult(ResultCallBack.StatusCode.SUCCESS, null);
    }

    @Override
    public String getApiName() {
        return "putAdviceOfReadByMsgId";
    }

    @Override
    public int getServiceCode() {
        return 11679;
    }
}
