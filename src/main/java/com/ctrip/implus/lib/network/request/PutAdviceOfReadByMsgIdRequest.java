/*
 * Notifies the server that a message was read; apart from logging, the response body is ignored,
 * and the caller gets SUCCESS with a null result.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.logtrace.LogTraceUtils;
import com.ctrip.implus.lib.network.core.HttpRequest;

public class PutAdviceOfReadByMsgIdRequest extends HttpRequest<Object> {

    @Override
    public String getApiName() {
        return "PutAdviceOfReadByMsgId";
    }

    @Override
    public String getExtraPath() {
        return "b_implus_soa_PutAdviceOfReadByMsgId";
    }

    @Override
    public void onSuccessResponse(JSONObject jsonObj) {
        // Logging comes before dispatch here and goes through the dev-trace logger.
        LogTraceUtils.logRequestResultDevTrace(this, ResultCallBack.StatusCode.SUCCESS, jsonObj);
        dispatchResult(ResultCallBack.StatusCode.SUCCESS, null);
    }

    @Override
    public int getServiceCode() {
        return 11679;
    }
}
