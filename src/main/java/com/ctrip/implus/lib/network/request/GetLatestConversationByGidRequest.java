/*
 * Fetches a single conversation object through getLatestConversationByGid, converts it from the
 * network Conversation model to the business Conversation, and sends it through
 * dispatchResultOnBackground. A success delivers the converted conversation or null. A request
 * failure delivers FAILED with null.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.logtrace.LogTraceUtils;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.network.core.HttpRequest;

/**
 * 根据群组id获取最新的会话记录
 */

public class GetLatestConversationByGidRequest extends HttpRequest<Conversation> {

    @Override
    public void onResponseError(JSONObject response) {
        super.onResponseError(response);
        LogTraceUtils.logRequestResult(this, ResultCallBack.StatusCode.FAILED, response);
    }

    @Override
    public void onSuccessResponse(JSONObject response) {

        com.ctrip.implus.lib.network.model.Conversation singleConversationInfo = response.getObject("conversation",
                com.ctrip.implus.lib.network.model.Conversation.class);
        // A missing conversation key yields SUCCESS with a null result, not a failure.
        Conversation conversation = singleConversationInfo != null ? singleConversationInfo.toBusinessModel() : null;
        dispatchResultOnBackground(ResultCallBack.StatusCode.SUCCESS, conversation);
        LogTraceUtils.logRequestResult(this, ResultCallBack.StatusCode.SUCCESS, response);
    }

    @Override
    public void onRequestFailed(Exception exception) {
        // After the base failure handling, FAILED with a null result is dispatched so the callback
        // learns of the exception.
        super.onRequestFailed(exception);
        dispatchResultOnBackground(ResultCallBack.StatusCode.FAILED, null);
    }

    @Override
    public String getApiName() {
        return "getLatestConversationByGid";
    }

    @Override
    public String getExtraPath() {
        return "104384";
    }

}
