/*
 * Fetches a vendor agent by uid via getVenAgentByUid, deserialising "venAgent" into a VenAgent and
 * attaching the separate "venAgentOption" object to it. Server errors pass to the base handler and
 * are then traced as FAILED.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.logtrace.LogTraceUtils;
import com.ctrip.implus.lib.network.core.HttpRequest;
import com.ctrip.implus.lib.network.model.VenAgent;

public class GetAgentInfoRequest extends HttpRequest<VenAgent> {

    @Override
    public String getExtraPath() {
        return "103752";
    }

    @Override
    public void onResponseError(final JSONObject responseJSONObject) {
        super.onResponseError(responseJSONObject);
        LogTraceUtils.logRequestResult(this, ResultCallBack.StatusCode.FAILED, responseJSONObject);
    }

    @Override
    public String getApiName() {
        return "getVenAgentByUid";
    }

    @Override
    public void onSuccessResponse(final JSONObject responseJSONObject) {

        // A missing "venAgent" key makes agent null, and that case is reported as a failure.
        VenAgent agent = responseJSONObject.getObject("venAgent", VenAgent.class);
        if (agent == null) {
            dispatchResultOnBackground(ResultCallBack.StatusCode.FAILED, null);
            LogTraceUtils.logRequestResult(this, ResultCallBack.StatusCode.FAILED, responseJSONObject);
            // Returning here keeps the SUCCESS dispatch and trace below from also running.
            return;
        }
        // The option is attached as the raw JSONObject, or null when absent; because this comes
        // after the null check, it never runs on a null agent.
        agent.setVenAgentOption(responseJSONObject.getJSONObject("venAgentOption"));
        dispatchResultOnBackground(ResultCallBack.StatusCode.SUCCESS, agent);
        LogTraceUtils.logRequestResult(this, ResultCallBack.StatusCode.SUCCESS, responseJSONObject);
    }
}
