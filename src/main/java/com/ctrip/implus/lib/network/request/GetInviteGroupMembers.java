/*
 * Assembles an InviteMemberRespInfo from a getInviteMemberList response out of three independent
 * parts: the agentInfos array as InviteMemberAgentInfo entries, the serverType array as strings,
 * and the pageInfo object as InviteMemberPageInfo. Each part is set only when present, so a
 * missing key leaves that part at its default. The object is always dispatched as SUCCESS through
 * dispatchResultOnBackground, and both the success and the error path are logged through
 * LogTraceUtils.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.logtrace.LogTraceUtils;
import com.ctrip.implus.lib.network.core.HttpRequest;
import com.ctrip.implus.lib.network.model.InviteMemberAgentInfo;
import com.ctrip.implus.lib.network.model.InviteMemberPageInfo;
import com.ctrip.implus.lib.network.model.InviteMemberRespInfo;

import java.util.List;

/**
 * 获取邀请人列表
 */

public class GetInviteGroupMembers extends HttpRequest<InviteMemberRespInfo> {

    @Override
    public void onResponseError(JSONObject response) {
        super.onResponseError(response);
        LogTraceUtils.logRequestResult(this, ResultCallBack.StatusCode.FAILED, response);
    }

    @Override
    public void onSuccessResponse(JSONObject response) {
        InviteMemberRespInfo memberRespInfo = new InviteMemberRespInfo();

        JSONArray agentInfosArray = response.getJSONArray("agentInfos");
        if (agentInfosArray != null) {
            List<InviteMemberAgentInfo> agentInfos = JSON.parseArray(agentInfosArray.toJSONString(), InviteMemberAgentInfo.class);
            memberRespInfo.setAgentInfos(agentInfos);
        }

        JSONArray serviceTypeArray = response.getJSONArray("serverType");
        if (serviceTypeArray != null) {
            List<String> serviceTypes = JSON.parseArray(serviceTypeArray.toJSONString(), String.class);
            memberRespInfo.setServiceType(serviceTypes);

        }

        // getObject gives null for a missing pageInfo key, and the check below then leaves
        // pageInfo unset.
        InviteMemberPageInfo pageInfo = response.getObject("pageInfo", InviteMemberPageInfo.class);
        if (pageInfo != null) {
            memberRespInfo.setPageInfo(pageInfo);
        }

        dispatchResultOnBackground(ResultCallBack.StatusCode.SUCCESS, memberRespInfo);
        LogTraceUtils.logRequestResult(this, ResultCallBack.StatusCode.SUCCESS, response);

    }


    @Override
    public String getApiName() {
        return "getInviteMemberList";
    }

    @Override
    public String getExtraPath() {
        return "103760";
    }
}
