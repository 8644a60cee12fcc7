/*
 * Asks the server for score status via checkScoreStatus and turns the reply into a ScoreStatusInfo
 * for the callback. Errors pass to the base handler first and are then logged as FAILED; successes
 * are dispatched first and then logged with the raw response.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.logtrace.LogTraceUtils;
import com.ctrip.implus.lib.model.ScoreStatusInfo;
import com.ctrip.implus.lib.network.core.HttpRequest;

public class CheckScoreStatusRequest extends HttpRequest<ScoreStatusInfo> {

    @Override
    public String getExtraPath() {
        return "104161";
    }

    @Override
    public void onResponseError(final JSONObject responseJSONObject) {
        super.onResponseError(responseJSONObject);
        LogTraceUtils.logRequestResult(this, ResultCallBack.StatusCode.FAILED, responseJSONObject);
    }

    @Override
    public String getApiName() {
        return "checkScoreStatus";
    }

    @Override
    public void onSuccessResponse(final JSONObject responseJSONObject) {

        // Absent fields fall back to defaults: isAssessed becomes false and workSheetId 0, while
        // the four string fields stay null.
        ScoreStatusInfo ssi = new ScoreStatusInfo();
        ssi.setAssessed(responseJSONObject.getBooleanValue("isAssessed"));
        ssi.setWorkSheetId(responseJSONObject.getLongValue("workSheetId"));
        ssi.setAgentUid(responseJSONObject.getString("agentUid"));
        ssi.setScoreType(responseJSONObject.getString("scoreType"));
        ssi.setAgentAvatar(responseJSONObject.getString("agentAvatar"));
        ssi.setAgentNickname(responseJSONObject.getString("agentNickname"));

        // Dispatch goes through dispatchResultOnBackground, unlike some sibling requests here that
        // use dispatchResult.
        dispatchResultOnBackground(ResultCallBack.StatusCode.SUCCESS, ssi);
        LogTraceUtils.logRequestResult(this, ResultCallBack.StatusCode.SUCCESS, responseJSONObject);
    }
}
