/*
 * Fetches the latest page of single-chat conversations. On success it parses the "messages" array
 * into SingleConversationInfo entries and converts each to a Conversation. It then packs them,
 * with the has-more flag and the last message time, into a GetConListResp that is dispatched to
 * the caller, and logs the raw response. Errors go through the base handler first and are then
 * logged as FAILED.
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
import com.ctrip.implus.lib.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class GetLatestSingleChatRequest extends HttpRequest<GetConListResp> {

    @Override
    public String getApiName() {
        return "getLatestSingleChat";
    }

    @Override
    public String getExtraPath() {
        return "103758";
    }

    @Override
    public void onResponseError(JSONObject jsonObj) {
        super.onResponseError(jsonObj);
        LogTraceUtils.logRequestResult(this, ResultCallBack.StatusCode.FAILED, jsonObj);
    }

    @Override
    public void onSuccessResponse(JSONObject jsonObj) {
        // Starts empty so the response always carries a list, even when "messages" is absent or
        // empty.
        List<Conversation> list = new ArrayList<>();
        JSONArray jsonArray = jsonObj.getJSONArray("messages");
        List<SingleConversationInfo> infos = null;
        if (jsonArray != null) {
            infos = JSON.parseArray(jsonArray.toJSONString(), SingleConversationInfo.class);
        }
        if (CollectionUtils.isNotEmpty(infos)) {
            for (SingleConversationInfo singleConversationInfo : infos) {
                // Null entries in the parsed array are skipped rather than converted.
                if (singleConversationInfo == null) {
                    continue;
                }
                list.add(singleConversationInfo.toBusinessModel());
            }
        }
        // Missing keys fall back to false and 0 with fastjson's primitive getters, so an
        // incomplete response reads as the last page with time 0.
        boolean hasMore = jsonObj.getBooleanValue("haveRest");
        long lastUpdateTime = jsonObj.getLongValue("lastMessageTime");

        GetConListResp resp = new GetConListResp();
        resp.setHaveRest(hasMore);
        resp.setLastUpdateTime(lastUpdateTime);
        resp.setConversations(list);
        dispatchResultOnBackground(ResultCallBack.StatusCode.SUCCESS, resp);
        LogTraceUtils.logRequestResult(this, ResultCallBack.StatusCode.SUCCESS, jsonObj);
    }


}
