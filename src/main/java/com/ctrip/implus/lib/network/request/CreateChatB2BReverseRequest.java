/*
 * Creates a reverse B2B conversation via createChatB2BReverse; apart from the api name and extra
 * path, its handling matches the forward B2B request. Each success yields a Conversation set to
 * direction B2B and type GROUP, with ids and keys taken from the response, and each error is
 * passed to the base handler and then logged as FAILED.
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
 * 创建B2B反向会话
 */
public class CreateChatB2BReverseRequest extends HttpRequest<Conversation> {

    @Override
    public String getExtraPath() {
        return "124672";
    }

    @Override
    public void onResponseError(final JSONObject responseJSONObject) {
        super.onResponseError(responseJSONObject);
        LogTraceUtils.logRequestResult(this, ResultCallBack.StatusCode.FAILED, responseJSONObject);
    }

    @Override
    public String getApiName() {
        return "createChatB2BReverse";
    }

    @Override
    public void onSuccessResponse(final JSONObject responseJSONObject) {
        Conversation conv = new Conversation();
        conv.setDirection(ConversationDirection.B2B);
        conv.setType(ConversationType.GROUP);
        conv.setPartnerId(responseJSONObject.getString("groupId"));
        conv.setSessionId(responseJSONObject.getString("sessionId"));
        // workSheetId is read as a Long and stringified, so 98765 becomes "98765" and an absent
        // value becomes "null".
        conv.setConversationId(String.valueOf(responseJSONObject.getLong("workSheetId")));
        conv.setConversationKey(responseJSONObject.getString("conversationKey"));
        // sidMod is kept in extraStr1 and extParams in ext, both as unparsed strings.
        conv.setExtraStr1(responseJSONObject.getString("sidMod"));
        conv.setExt(responseJSONObject.getString("extParams"));

        dispatchResultOnBackground(ResultCallBack.StatusCode.SUCCESS, conv);
        LogTraceUtils.logRequestResult(this, ResultCallBack.StatusCode.SUCCESS, responseJSONObject);
    }

}
