/*
 * Calls "startChatB2C" and builds a StartChatResponse from the response's group id, session id,
 * worksheet id and conversation key. The presence of "groupId" decides the outcome. With it, the
 * filled response is dispatched as SUCCESS; without it, a null result is dispatched as FAILED even
 * though the call itself returned a success response. Every path, including onResponseError, logs
 * through LogTraceUtils.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.logtrace.LogTraceUtils;
import com.ctrip.implus.lib.network.core.HttpRequest;
import com.ctrip.implus.lib.network.model.StartChatResponse;

public class StartChatB2CRequest extends HttpRequest<StartChatResponse> {
    @Override
    public String getApiName() {
        return "startChatB2C";
    }

    @Override
    public String getExtraPath() {
        return "103768";
    }

    @Override
    public void onResponseError(JSONObject errorObj) {
        super.onResponseError(errorObj);
        LogTraceUtils.logRequestResult(this, ResultCallBack.StatusCode.FAILED, errorObj);
    }

    @Override
    public void onSuccessResponse(JSONObject resultObj) {
        // Only the key's presence is checked, so a "groupId" whose value is null still takes the
        // success branch.
        if (resultObj.containsKey("groupId")) {
            StartChatResponse response = new StartChatResponse();

            response.setGroupId(resultObj.getString("groupId"));

            response.setSessionId(resultObj.getString("sessionId"));

            response.setWorkSheetId(resultObj.getLong("workSheetId"));

            response.setConversationKey(resultObj.getString("conversationKey"));
            ResultCallBack.StatusCode code = ResultCallBack.StatusCode.SUCCESS;
            this.dispatchResultOnBackground(code, response);
            LogTraceUtils.logRequestResult(this, code, resultObj);
        } else {
            ResultCallBack.StatusCode code = ResultCallBack.StatusCode.FAILED;
            this.dispatchResultOnBackground(code, null);
            LogTraceUtils.logRequestResult(this, code, resultObj);
        }
    }
}
