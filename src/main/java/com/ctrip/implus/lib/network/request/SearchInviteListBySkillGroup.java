/*
 * Calls "searchInviteMemberListBySkillGroup" and passes back the response's "results" object
 * mapped onto InviteBySkillGroupRespInfo. Success and failure are both logged through
 * LogTraceUtils, and a failure first goes through the base error handling.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.logtrace.LogTraceUtils;
import com.ctrip.implus.lib.network.core.HttpRequest;
import com.ctrip.implus.lib.network.model.InviteBySkillGroupRespInfo;

public class SearchInviteListBySkillGroup extends HttpRequest<InviteBySkillGroupRespInfo> {
    @Override
    public String getApiName() {
        return "searchInviteMemberListBySkillGroup";
    }

    @Override
    public String getExtraPath() {
        return "103760";
    }

    @Override
    public void onResponseError(JSONObject errorObj) {
        super.onResponseError(errorObj);
        LogTraceUtils.logRequestResult(this, ResultCallBack.StatusCode.FAILED, errorObj);
    }

    @Override
    public void onSuccessResponse(JSONObject resultObj) {
        //邀请信息

        InviteBySkillGroupRespInfo inviteInfo = resultObj.getObject("results", InviteBySkillGroupRespInfo.class);
        ResultCallBack.StatusCode code = ResultCallBack.StatusCode.SUCCESS;
        this.dispatchResultOnBackground(code, inviteInfo);
        LogTraceUtils.logRequestResult(this, code, resultObj);
    }

}
