/*
 * Fetches an agent's working schedule via getAgentWorkingSchedule and returns the
 * "workingSchedule" object, mapped onto WorkingScheduleInfo, to the callback. Errors are handled
 * by the base class and then traced as FAILED.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.logtrace.LogTraceUtils;
import com.ctrip.implus.lib.network.core.HttpRequest;
import com.ctrip.implus.lib.network.model.WorkingScheduleInfo;

public class GetAgentWorkingSchedule extends HttpRequest<WorkingScheduleInfo> {

    @Override
    public String getExtraPath() {
        return "104177";
    }

    @Override
    public void onResponseError(final JSONObject responseJSONObject) {
        super.onResponseError(responseJSONObject);
        LogTraceUtils.logRequestResult(this, ResultCallBack.StatusCode.FAILED, responseJSONObject);
    }

    @Override
    public String getApiName() {
        return "getAgentWorkingSchedule";
    }

    @Override
    public void onSuccessResponse(final JSONObject responseJSONObject) {

        // If "workingSchedule" is absent, getObject returns null and the callback still receives
        // SUCCESS with a null schedule.
        WorkingScheduleInfo info = responseJSONObject.getObject("workingSchedule", WorkingScheduleInfo.class);
        dispatchResult(ResultCallBack.StatusCode.SUCCESS, info);
        LogTraceUtils.logRequestResult(this, ResultCallBack.StatusCode.SUCCESS, responseJSONObject);
    }
}
