/*
 * Reads the messageLocalInfos array of a getGroupLatestMsgLocalId response into MsgLocalId
 * entries, wraps them in a MsgLocalIdList and sends that with dispatchResult.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.network.core.HttpRequest;
import com.ctrip.implus.lib.network.model.MsgLocalId;
import com.ctrip.implus.lib.network.model.MsgLocalIdList;

/**
 * 获取群组最近消息localId列表
 */

public class GetGroupLatestMsgLocalIdRequest extends HttpRequest<MsgLocalIdList> {

    @Override
    public void onSuccessResponse(JSONObject response) {
        MsgLocalIdList msgLocalIdList = new MsgLocalIdList();
        JSONArray jsonArray = response.getJSONArray("messageLocalInfos");
        // A missing messageLocalInfos key still reports SUCCESS, but with a null result instead of
        // an empty MsgLocalIdList, so callbacks must handle null.
        if (jsonArray != null) {
            msgLocalIdList.setMessageLocalInfos(JSON.parseArray(jsonArray.toJSONString(), MsgLocalId.class));
            dispatchResult(ResultCallBack.StatusCode.SUCCESS, msgLocalIdList);
        } else {
            dispatchResult(ResultCallBack.StatusCode.SUCCESS, null);
        }
    }

    @Override
    public String getApiName() {
        return "getGroupLatestMsgLocalId";
    }

}
