/*
 * Parses the customerScripts array of a getCustomerScripts response into FastReplyContent entries
 * and passes the list on through dispatchResult.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.network.core.HttpRequest;
import com.ctrip.implus.lib.network.model.FastReplyContent;

import java.util.List;

/**
 * 获取快捷回复
 */

public class GetCustomerScriptsRequest extends HttpRequest<List<FastReplyContent>> {

    @Override
    public void onSuccessResponse(JSONObject response) {
        JSONArray jsonArray = response.getJSONArray("customerScripts");
        // The result is dispatched only when the customerScripts key is present; otherwise this
        // method returns without calling dispatchResult.
        if (jsonArray != null) {
            List<FastReplyContent> fastReplyInfoList = JSON.parseArray(jsonArray.toJSONString(), FastReplyContent.class);
            dispatchResult(ResultCallBack.StatusCode.SUCCESS, fastReplyInfoList);
        }
    }

    @Override
    public String getApiName() {
        return "getCustomerScripts";
    }

}
