/*
 * Fetches system notices and presents them as conversations: each entry of the "messages" array is
 * parsed as a SystemNoticeInfo, converted to a Conversation and placed in a GetConListResp, which
 * is dispatched as SUCCESS and then logged.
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
import com.ctrip.implus.lib.network.model.SystemNoticeInfo;
import com.ctrip.implus.lib.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class GetSystemNoticeRequest extends HttpRequest<GetConListResp> {

    @Override
    public String getApiName() {
        return "getSystemNotice";
    }

    @Override
    public String getExtraPath() {
        return "103764";
    }

    @Override
    public void onResponseError(JSONObject jsonObj) {
        super.onResponseError(jsonObj);
        LogTraceUtils.logRequestResult(this, ResultCallBack.StatusCode.FAILED, jsonObj);
    }

    @Override
    public void onSuccessResponse(JSONObject jsonObj) {
        // Created up front so a response is always dispatched, even when there are no notices.
        GetConListResp listResp = new GetConListResp();
        List<Conversation> list = new ArrayList<>();
        JSONArray jsonArray = jsonObj.getJSONArray("messages");
        List<SystemNoticeInfo> infos = null;
        if (jsonArray != null) {
            infos = JSON.parseArray(jsonArray.toJSONString(), SystemNoticeInfo.class);
        }
        if (CollectionUtils.isNotEmpty(infos)) {
            for (SystemNoticeInfo info : infos) {
                // Null entries in the parsed array are skipped.
                if (info == null) {
                    continue;
                }
                list.add(info.toBusinessModel());
            }
            // The conversation list is attached only when at least one notice was parsed;
            // otherwise the response keeps whatever GetConListResp holds by default, and the
            // paging flag and last update time are never set here.
            listResp.setConversations(list);
        }


        dispatchResultOnBackground(ResultCallBack.StatusCode.SUCCESS, listResp);
        LogTraceUtils.logRequestResult(this, ResultCallBack.StatusCode.SUCCESS, jsonObj);
    }
}
