/*
 * Ends a conversation via finishConversation and reports plain success with a null result, reading
 * no fields from the reply. Errors go to the base handler first and are then traced as FAILED.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.logtrace.LogTraceUtils;
import com.ctrip.implus.lib.network.core.HttpRequest;

public class FinishConversationRequest extends HttpRequest<Object> {

    @Override
    public String getExtraPath() {
        return "103750";
    }

    @Override
    public void onResponseError(final JSONObject responseJSONObject) {
        super.onResponseError(responseJSONObject);
        LogTraceUtils.logRequestResult(this, ResultCallBack.StatusCode.FAILED, responseJSONObject);
    }

    @Override
    public String getApiName() {
        return "finishConversation";
    }

    @Override
    public void onSuccessResponse(final JSONObject responseJSONObject) {

        // The raw response is only written to the trace, after the null result has been
        // dispatched.
        dispatchResultOnBackground(ResultCallBack.StatusCode.SUCCESS, null);
        LogTraceUtils.logRequestResult(this, ResultCallBack.StatusCode.SUCCESS, responseJSONObject);
    }
}
