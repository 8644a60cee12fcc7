/*
 * Fetches the locale list, parsing "localeList" into LocaleInfo objects and dispatching them;
 * there is no logging or error override here.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.network.core.HttpRequest;
import com.ctrip.implus.lib.network.model.LocaleInfo;

import java.util.List;

public class GetVenAgentLocaleListRequest extends HttpRequest<List<LocaleInfo>> {

    @Override
    public String getApiName() {
        return "getVenAgentLocaleList";
    }

    @Override
    public void onSuccessResponse(JSONObject jsonObj) {
        JSONArray array = jsonObj.getJSONArray("localeList");
        List<LocaleInfo> list = null;
        // Both branches report SUCCESS: a missing array gives a null result rather than a failure,
        // while an empty array gives an empty list.
        if (array != null) {
            list = JSON.parseArray(array.toJSONString(), LocaleInfo.class);
            dispatchResult(ResultCallBack.StatusCode.SUCCESS, list);
        } else {
            dispatchResult(ResultCallBack.StatusCode.SUCCESS, null);
        }
    }
}
