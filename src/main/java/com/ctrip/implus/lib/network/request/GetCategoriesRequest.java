/*
 * Loads the reply categories via getCategories and returns them as a list of FastReplyGroup. It
 * shares its extra path with the root-category creation request and differs from it in api name
 * and parsing; errors go to the base handler and are then traced as FAILED.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.logtrace.LogTraceUtils;
import com.ctrip.implus.lib.network.core.HttpRequest;
import com.ctrip.implus.lib.network.model.FastReplyGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取类型
 */
public class GetCategoriesRequest extends HttpRequest<List<FastReplyGroup>> {

    @Override
    public String getExtraPath() {
        return "106148";
    }

    @Override
    public void onResponseError(final JSONObject responseJSONObject) {
        super.onResponseError(responseJSONObject);
        LogTraceUtils.logRequestResult(this, ResultCallBack.StatusCode.FAILED, responseJSONObject);
    }

    @Override
    public String getApiName() {
        return "getCategories";
    }

    @Override
    public void onSuccessResponse(final JSONObject responseJSONObject) {
        JSONArray jsonArray = responseJSONObject.getJSONArray("categories");
        // With no "categories" array an empty list is dispatched, and the call is logged
        // as SUCCESS.
        if (jsonArray != null) {
            // The array is serialised back to JSON text and parsed again so that each element is
            // mapped onto FastReplyGroup; an empty array gives an empty list.
            List<FastReplyGroup> replyGroupList = JSON.parseArray(jsonArray.toJSONString(), FastReplyGroup.class);
            dispatchResult(ResultCallBack.StatusCode.SUCCESS, replyGroupList);
        } else {
            dispatchResult(ResultCallBack.StatusCode.SUCCESS, new ArrayList<FastReplyGroup>());
        }
        LogTraceUtils.logRequestResult(this, ResultCallBack.StatusCode.SUCCESS, responseJSONObject);
    }

}
