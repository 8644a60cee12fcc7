/*
 * Creates a B2B conversation via createChatB2B and builds a Conversation from the reply for the
 * callback. Every success is tagged with direction B2B and type GROUP, while ids and keys are
 * copied from the response. Failures go to the base error handler and are then logged as FAILED.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.logtrace.LogTraceUtils;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.network.core.HttpRequest;
import com.ctrip.implus.lib.sdkenum.ConversationDirection;
import com.ctrip.implus.lib.sdkenum.ConversationType;

/**
 * 创建B2B会话
 */
public class CreateChatB2BRequest extends HttpRequest<Conversation> {

    @Override
    public String getExtraPath() {
        return "104453";
    }

    @Override
    public void onResponseError(final JSONObject responseJSONObject) {
        super.onResponseError(responseJSONObject);
        LogTraceUtils.logRequestResult(this, ResultCallBack.StatusCode.FAILED, responseJSONObject);
    }

    @Override
    public String getApiName() {
        return "createChatB2B";
    }

    @Override
    public void onSuccessResponse(final JSONObject responseJSONObject) {

        Conversation conv = new Conversation();
        conv.setDirection(ConversationDirection.B2B);
        conv.setType(ConversationType.GROUP);
        // The server's groupId becomes the partner id of the group conversation.
        conv.setPartnerId(responseJSONObject.getString("groupId"));
        conv.setSessionId(responseJSONObject.getString("sessionId"));
        // getLong returns a Long, so String.valueOf takes the Object overload: workSheetId 12345
        // becomes "12345", and a missing field becomes the text "null".
        conv.setConversationId(String.valueOf(responseJSONObject.getLong("workSheetId")));
        conv.setConversationKey(responseJSONObject.getString("conversationKey"));
        conv.setExtraStr1(responseJSONObject.getString("sidMod"));
        conv.setExt(responseJSONObject.getString("extParams"));

        dispatchResultOnBackground(ResultCallBack.StatusCode.SUCCESS, conv);
        LogTraceUtils.logRequestResult(this, ResultCallBack.StatusCode.SUCCESS, responseJSONObject);
    }

}
