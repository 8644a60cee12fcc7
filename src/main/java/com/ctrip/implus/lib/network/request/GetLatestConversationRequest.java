/*
 * Builds a GetConListResp from a getLatestConversation response. Each non-null entry of the
 * conversations array is parsed as SingleConversationInfo, converted to a business Conversation
 * and marked as a GROUP conversation. haveRest and the server's lastMessageTime, stored as
 * lastUpdateTime, complete the result, which goes out through dispatchResultOnBackground. Success
 * and error are both logged, and the request carries its own service code beside its API name and
 * extra path.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.logtrace.LogTraceUtils;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.network.core.HttpRequest;
import com.ctrip.implus.lib.network.model.GetConListResp;
import com.ctrip.implus.lib.network.model.SingleConversationInfo;
import com.ctrip.implus.lib.sdkenum.ConversationType;
import com.ctrip.implus.lib.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取最新的会话记录
 */

public class GetLatestConversationRequest extends HttpRequest<GetConListResp> {

    @Override
    public void onResponseError(JSONObject response) {
        super.onResponseError(response);
        LogTraceUtils.logRequestResult(this, ResultCallBack.StatusCode.FAILED, response);
    }

    @Override
    public void onSuccessResponse(JSONObject response) {
        List<SingleConversationInfo> conversationList = null;
        // The list starts empty and is always set on the result, so callers get an empty list
        // rather than null when the conversations key is absent.
        List<Conversation> conversations = new ArrayList<>();
        JSONArray conversationArray = response.getJSONArray("conversations");
        if (conversationArray != null) {
            conversationList = JSON.parseArray(conversationArray.toJSONString(), SingleConversationInfo.class);
        }
        if (CollectionUtils.isNotEmpty(conversationList)) {
            for (SingleConversationInfo conversationInfo : conversationList) {
                if (conversationInfo == null) {
                    continue;
                }
                Conversation conversation = conversationInfo.toBusinessModel();
                // The type is forced to GROUP after conversion, replacing any type toBusinessModel
                // set.
                conversation.setType(ConversationType.GROUP);
                conversations.add(conversation);
            }
        }
        boolean haveRest = response.getBooleanValue("haveRest");
        // The response field lastMessageTime is stored as lastUpdateTime, and missing keys read as
        // false and 0.
        long lastUpdateTime = response.getLongValue("lastMessageTime");

        GetConListResp info = new GetConListResp();
        info.setHaveRest(haveRest);
        info.setLastUpdateTime(lastUpdateTime);
        info.setConversations(conversations);
        dispatchResultOnBackground(ResultCallBack.StatusCode.SUCCESS, info);
        LogTraceUtils.logRequestResult(this, ResultCallBack.StatusCode.SUCCESS, response);
    }

    @Override
    public String getApiName() {
        return "getLatestConversation";
    }

    @Override
    public String getExtraPath() {
        return "104543";
    }

    @Override
    public int getServiceCode() {
        return 11679;
    }

}
