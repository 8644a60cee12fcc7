/*
 * Parses the results array of a getInviteMemberListBySkillGroup response into
 * InviteBySkillGroupRespInfo groups and sends the list through dispatchResultOnBackground. Success
 * and failure are logged through LogTraceUtils. It shares its extra path with
 * GetInviteGroupMembers and differs from it by API name.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.logtrace.LogTraceUtils;
import com.ctrip.implus.lib.network.core.HttpRequest;
import com.ctrip.implus.lib.network.model.InviteBySkillGroupRespInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取可邀请的按照技能组分组的顾问信息
 */

public class GetInviteListBySkillGroup extends HttpRequest<List<InviteBySkillGroupRespInfo>> {

    @Override
    public void onResponseError(JSONObject response) {
        super.onResponseError(response);
        LogTraceUtils.logRequestResult(this, ResultCallBack.StatusCode.FAILED, response);
    }

    /**
     * When "results" is missing an empty list is dispatched as the result, so the callback is
     * still invoked.
     */
    @Override
    public void onSuccessResponse(JSONObject response) {

        // Both branches report SUCCESS and log in the same way. They differ only in whether the
        // list is parsed or is a new empty ArrayList.
        JSONArray groupArray = response.getJSONArray("results");
        if (groupArray != null) {
            // Each array element becomes one group entry, kept in the response's order.
            List<InviteBySkillGroupRespInfo> groupRespInfos = JSON.parseArray(groupArray.toJSONString(), InviteBySkillGroupRespInfo.class);
            dispatchResultOnBackground(ResultCallBack.StatusCode.SUCCESS, groupRespInfos);
            LogTraceUtils.logRequestResult(this, ResultCallBack.StatusCode.SUCCESS, response);
        } else {
            dispatchResultOnBackground(ResultCallBack.StatusCode.SUCCESS, new ArrayList<InviteBySkillGroupRespInfo>());
            LogTraceUtils.logRequestResult(this, ResultCallBack.StatusCode.SUCCESS, response);
        }

    }


    @Override
    public String getApiName() {
        return "getInviteMemberListBySkillGroup";
    }

    @Override
    public String getExtraPath() {
        return "103760";
    }
}
