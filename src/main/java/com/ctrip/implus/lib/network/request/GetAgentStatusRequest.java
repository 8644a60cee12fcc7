/*
 * Fetches agent statuses via getAgentStatus and returns them to the callback as a list of
 * AgentStatusInfo parsed from "agentStatusList". Errors pass to the base handler and are then
 * logged as FAILED.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.logtrace.LogTraceUtils;
import com.ctrip.implus.lib.network.core.HttpRequest;
import com.ctrip.implus.lib.network.model.AgentStatusInfo;

import java.util.List;

public class GetAgentStatusRequest extends HttpRequest<List<AgentStatusInfo>> {

    @Override
    public String getExtraPath() {
        return "103753";
    }

    @Override
    public void onResponseError(final JSONObject responseJSONObject) {
        super.onResponseError(responseJSONObject);
        LogTraceUtils.logRequestResult(this, ResultCallBack.StatusCode.FAILED, responseJSONObject);
    }

    @Override
    public String getApiName() {
        return "getAgentStatus";
    }

    @Override
    public void onSuccessResponse(final JSONObject responseJSONObject) {
        // The field is read as JSON text with getString and re-parsed by parseArray, so either an
        // array value or a string holding a JSON array works; an absent field hands parseArray
        // null text.
        List<AgentStatusInfo> info = JSON.parseArray(responseJSONObject.getString("agentStatusList"), AgentStatusInfo.class);
        dispatchResult(ResultCallBack.StatusCode.SUCCESS, info);
        LogTraceUtils.logRequestResult(this, ResultCallBack.StatusCode.SUCCESS, responseJSONObject);
    }
}
