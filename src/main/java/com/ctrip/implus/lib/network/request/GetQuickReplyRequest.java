/*
 * Fetches quick-reply scripts: the "scriptList" value is parsed into a list of strings and
 * dispatched as SUCCESS, then the response is logged; errors are logged as FAILED after the base
 * handler runs.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.logtrace.LogTraceUtils;
import com.ctrip.implus.lib.network.core.HttpRequest;

import java.util.List;

public class GetQuickReplyRequest extends HttpRequest<List<String>> {

    @Override
    public String getApiName() {
        return "getCustomerScript";
    }

    @Override
    public String getExtraPath() {
        return "104169";
    }

    @Override
    public void onResponseError(JSONObject jsonObj) {
        super.onResponseError(jsonObj);
        LogTraceUtils.logRequestResult(this, ResultCallBack.StatusCode.FAILED, jsonObj);
    }

    @Override
    public void onSuccessResponse(JSONObject jsonObj) {
        // Reading the value as a string and reparsing it means a missing "scriptList" gives a null
        // list, not an empty one, and that null is still dispatched.
        List<String> list = JSON.parseArray(jsonObj.getString("scriptList"), String.class);
        dispatchResultOnBackground(ResultCallBack.StatusCode.SUCCESS, list);
        LogTraceUtils.logRequestResult(this, ResultCallBack.StatusCode.SUCCESS, jsonObj);
    }
}
