/*
 * Fetches the remark list, parses the "remarkList" array into MemberInfo objects and dispatches
 * them; both the error path and a response lacking the array end as FAILED and are logged.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.logtrace.LogTraceUtils;
import com.ctrip.implus.lib.network.core.HttpRequest;
import com.ctrip.implus.lib.network.model.MemberInfo;

import java.util.List;

public class GetRemarkListRequest extends HttpRequest<List<MemberInfo>> {

    @Override
    public String getApiName() {
        return "getRemarkList";
    }

    @Override
    public String getExtraPath() {
        return "103757";
    }

    @Override
    public void onResponseError(JSONObject jsonObj) {
        super.onResponseError(jsonObj);
        LogTraceUtils.logRequestResult(this, ResultCallBack.StatusCode.FAILED, jsonObj);
    }

    @Override
    public void onSuccessResponse(JSONObject jsonObj) {
        JSONArray remarkArray = jsonObj.getJSONArray("remarkList");
        // A missing array is reported as FAILED with a null result even though the call itself
        // returned, so callers see the same status as for a server error; an empty array still
        // counts as SUCCESS with an empty list.
        if (remarkArray != null) {
            List<MemberInfo> list = JSON.parseArray(remarkArray.toJSONString(), MemberInfo.class);
            dispatchResultOnBackground(ResultCallBack.StatusCode.SUCCESS, list);
            LogTraceUtils.logRequestResult(this, ResultCallBack.StatusCode.SUCCESS, jsonObj);
        } else {
            dispatchResultOnBackground(ResultCallBack.StatusCode.FAILED, null);
            LogTraceUtils.logRequestResult(this, ResultCallBack.StatusCode.FAILED, jsonObj);
        }
    }
}
