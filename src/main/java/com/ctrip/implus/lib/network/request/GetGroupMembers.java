/*
 * Parses a getGroupMembersEn response into a MembersRespInfo that holds the members list and the
 * paging counts from pageResult. It then hands the result straight to getCallBack().onResult with
 * SUCCESS and a null third argument. The request supplies its own service code, API name and extra
 * path.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.network.core.HttpRequest;
import com.ctrip.implus.lib.network.model.MemberInfo;
import com.ctrip.implus.lib.network.model.MembersRespInfo;

import java.util.List;

/**
 * 获取群组成员列表
 */

public class GetGroupMembers extends HttpRequest {

    @Override
    public void onSuccessResponse(JSONObject response) {
        MembersRespInfo membersRespInfo = new MembersRespInfo();
        List<MemberInfo> memberInfoList = null;
        JSONArray memebrInfos = response.getJSONArray("members");
        if (memebrInfos != null) {
            memberInfoList = JSON.parseArray(memebrInfos.toJSONString(), MemberInfo.class);
        }
        // setMemberInfos is skipped when the members key is missing, which leaves the
        // MembersRespInfo default in place.
        if (memberInfoList != null) {
            membersRespInfo.setMemberInfos(memberInfoList);
        }

        // Page count and total count are read into their own fields.
        JSONObject pageResult = response.getJSONObject("pageResult");
        // Each count is set only when its key exists. An absent pageResult or an absent count
        // therefore keeps the MembersRespInfo default instead of being written.
        if (pageResult != null) {
            if (pageResult.containsKey("pageCount")) {
                membersRespInfo.setPageCount(pageResult.getLong("pageCount"));
            }
            if (pageResult.containsKey("totalCount")) {
                membersRespInfo.setTotalCount(pageResult.getLong("totalCount"));
            }
        }
        getCallBack().onResult(ResultCallBack.StatusCode.SUCCESS, membersRespInfo, null);
    }

    @Override
    public int getServiceCode() {
        return 11679;
    }

    @Override
    public String getApiName() {
        return "getGroupMembersEn";
    }

    @Override
    public String getExtraPath() {
        return "103757";
    }

}
