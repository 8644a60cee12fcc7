/*
 * Creates a B2O conversation via createChatB2O and returns it to the callback as a Conversation.
 * The parsing matches the B2B requests except that the direction is set to B2O; the type is still
 * GROUP. Errors go to the base handler and then to the log trace as FAILED.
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
 * 创建B2O会话
 */
public class CreateChatB2ORequest extends HttpRequest<Conversation> {

    @Override
    public String getExtraPath() {
        return "104163";
    }

    @Override
    public void onResponseError(final JSONObject responseJSONObject) {
        super.onResponseError(responseJSONObject);
        LogTraceUtils.logRequestResult(this, ResultCallBack.StatusCode.FAILED, responseJSONObject);
    }

    @Override
    public String getApiName() {
        return "createChatB2O";
    }

    @Override
    public void onSuccessResponse(final JSONObject responseJSONObject) {

        Conversation conv = new Conversation();
        conv.setDirection(ConversationDirection.B2O);
        conv.setType(ConversationType.GROUP);
        conv.setPartnerId(responseJSONObject.getString("groupId"));
        conv.setSessionId(responseJSONObject.getString("sessionId"));
        // The Long from getLong goes through String.valueOf(Object): 555 gives "555", and a
        // missing workSheetId gives "null".
        conv.setConversationId(String.valueOf(responseJSONObject.getLong("workSheetId")));
        conv.setConversationKey(responseJSONObject.getString("conversationKey"));
        conv.setExtraStr1(responseJSONObject.getString("sidMod"));
        conv.setExt(responseJSONObject.getString("extParams"));

        // Dispatch happens before the success trace is written; the trace records the raw
        // response, not the Conversation.
        dispatchResultOnBackground(ResultCallBack.StatusCode.SUCCESS, conv);
        LogTraceUtils.logRequestResult(this, ResultCallBack.StatusCode.SUCCESS, responseJSONObject);
    }

}
