/*
 * Fetches the list of time zones, parses the "timeZoneList" array into TimeZoneListInfo objects,
 * dispatches them as SUCCESS and logs the raw response; errors go through the base handler and are
 * logged as FAILED.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.logtrace.LogTraceUtils;
import com.ctrip.implus.lib.network.core.HttpRequest;
import com.ctrip.implus.lib.network.model.TimeZoneListInfo;

import java.util.List;

public class GetTimeZoneListRequest extends HttpRequest<List<TimeZoneListInfo>> {

    @Override
    public String getApiName() {
        return "getTimeZoneList";
    }

    @Override
    public String getExtraPath() {
        return "104172";
    }

    @Override
    public void onResponseError(JSONObject jsonObj) {
        super.onResponseError(jsonObj);
        LogTraceUtils.logRequestResult(this, ResultCallBack.StatusCode.FAILED, jsonObj);
    }

    @Override
    public void onSuccessResponse(JSONObject jsonObj) {
        JSONArray array = jsonObj.getJSONArray("timeZoneList");
        // Stays null when the array is missing, and that null is still dispatched with SUCCESS
        // status.
        List<TimeZoneListInfo> list = null;
        if (array != null) {
            list = JSON.parseArray(array.toJSONString(), TimeZoneListInfo.class);
        }
        // Uses dispatchResult, not the dispatchResultOnBackground call used by several sibling
        // requests.
        dispatchResult(ResultCallBack.StatusCode.SUCCESS, list);
        LogTraceUtils.logRequestResult(this, ResultCallBack.StatusCode.SUCCESS, jsonObj);
    }
}
