/*
 * Fetches questions related to the current input and parses the "questions" array into
 * InputPrediction objects. It dispatches them as SUCCESS and then logs the raw response; errors
 * are handled by the base class and logged as FAILED.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.logtrace.LogTraceUtils;
import com.ctrip.implus.lib.model.InputPrediction;
import com.ctrip.implus.lib.network.core.HttpRequest;

import java.util.List;

public class GetRelativeQuestions extends HttpRequest<List<InputPrediction>> {

    @Override
    public String getApiName() {
        return "getRelativeQuestions";
    }

    @Override
    public String getExtraPath() {
        return "104170";
    }

    @Override
    public int getServiceCode() {
        // Uses its own service code instead of the base default.
        return 13500;
    }

    @Override
    public void onResponseError(JSONObject jsonObj) {
        super.onResponseError(jsonObj);
        LogTraceUtils.logRequestResult(this, ResultCallBack.StatusCode.FAILED, jsonObj);
    }

    @Override
    public void onSuccessResponse(JSONObject jsonObj) {
        // When "questions" is missing, the string is null and fastjson returns a null list, which
        // is still dispatched as SUCCESS.
        List<InputPrediction> list = JSON.parseArray(jsonObj.getString("questions"), InputPrediction.class);
        dispatchResultOnBackground(ResultCallBack.StatusCode.SUCCESS, list);

        LogTraceUtils.logRequestResult(this, ResultCallBack.StatusCode.SUCCESS, jsonObj);
    }
}
