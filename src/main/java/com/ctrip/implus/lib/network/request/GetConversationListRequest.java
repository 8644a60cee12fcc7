/*
 * Turns a successful getConversationList response into a GetConListResp and hands it to
 * dispatchResultOnBackground. Both the success path and the error path log the outcome through
 * LogTraceUtils. The conversationList array is parsed into network Conversation models, and each
 * non-null one is converted to the business Conversation through toBusinessModel. The haveRest,
 * lastUpdateTime and currentStatus fields are read on every success, whether or not the list was
 * present.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.logtrace.LogTraceUtils;
import com.ctrip.implus.lib.network.core.HttpRequest;
import com.ctrip.implus.lib.network.model.Conversation;
import com.ctrip.implus.lib.network.model.GetConListResp;
import com.ctrip.implus.lib.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取最近会话列表
 */

public class GetConversationListRequest extends HttpRequest<GetConListResp> {

    @Override
    public void onResponseError(JSONObject response) {
        // The base error handling runs first, and the trace log records the failure after it.
        super.onResponseError(response);
        LogTraceUtils.logRequestResult(this, ResultCallBack.StatusCode.FAILED, response);
    }

    @Override
    public void onSuccessResponse(JSONObject response) {
        GetConListResp info = new GetConListResp();

        // When the key is absent or the parsed list is empty, setConversations is never called, so
        // the result keeps the GetConListResp default.
        JSONArray jsonArray = response.getJSONArray("conversationList");
        if (jsonArray != null) {
            List<Conversation> conversations = JSON.parseArray(jsonArray.toJSONString(), Conversation.class);
            if (CollectionUtils.isNotEmpty(conversations)) {
                List<com.ctrip.implus.lib.model.Conversation> ims = new ArrayList<>();
                for (Conversation c : conversations) {
                    if (c == null) {
                        continue;
                    }
                    ims.add(c.toBusinessModel());
                }
                info.setConversations(ims);
            }
        }
        // fastjson's getBooleanValue, getLongValue and getIntValue give false or 0 for missing
        // keys, so absent fields become defaults rather than errors.
        info.setHaveRest(response.getBooleanValue("haveRest"));
        info.setLastUpdateTime(response.getLongValue("lastUpdateTime"));
        info.setCurrentStatus(response.getIntValue("currentStatus"));
        dispatchResultOnBackground(ResultCallBack.StatusCode.SUCCESS, info);
        LogTraceUtils.logRequestResult(this, ResultCallBack.StatusCode.SUCCESS, response);
    }

    @Override
    public String getApiName() {
        return "getConversationList";
    }

    @Override
    public String getExtraPath() {
        return "103755";
    }

}
