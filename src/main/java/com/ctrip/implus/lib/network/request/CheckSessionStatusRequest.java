/*
 * Fetches session status via checkSessionStatus and packs mode, queue count and session id into a
 * SessionStatusInfo. The error path follows the same pattern as the other requests: base handling
 * first, then a FAILED trace.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.logtrace.LogTraceUtils;
import com.ctrip.implus.lib.model.SessionStatusInfo;
import com.ctrip.implus.lib.network.core.HttpRequest;

public class CheckSessionStatusRequest extends HttpRequest<SessionStatusInfo> {

    @Override
    public String getExtraPath() {
        return "104162";
    }

    @Override
    public void onResponseError(final JSONObject responseJSONObject) {
        super.onResponseError(responseJSONObject);
        LogTraceUtils.logRequestResult(this, ResultCallBack.StatusCode.FAILED, responseJSONObject);
    }

    @Override
    public String getApiName() {
        return "checkSessionStatus";
    }

    @Override
    public void onSuccessResponse(JSONObject response) {
        String mode = response.getString("mode");
        // getIntValue yields 0 when queueNum is absent, so a missing count looks the same as an
        // empty queue.
        int queueNum = response.getIntValue("queueNum");
        String sessionId = response.getString("sessionId");

        SessionStatusInfo ssi = new SessionStatusInfo();
        ssi.setMode(mode);
        ssi.setQueueNum(queueNum);
        ssi.setSessionId(sessionId);
        dispatchResultOnBackground(ResultCallBack.StatusCode.SUCCESS, ssi);
        // The trace is written after dispatch and records the raw response, not the built
        // SessionStatusInfo.
        LogTraceUtils.logRequestResult(this, ResultCallBack.StatusCode.SUCCESS, response);
    }
}
