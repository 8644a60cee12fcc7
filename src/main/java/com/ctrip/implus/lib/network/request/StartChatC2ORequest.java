/*
 * Calls "startChatC2O" and reports SUCCESS with no payload through dispatchResultOnBackground,
 * whereas most payload-free requests here use dispatchResult.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.network.core.HttpRequest;

public class StartChatC2ORequest extends HttpRequest<Object> {
    @Override
    public void onSuccessResponse(JSONObject resultObj) {
        dispatchResultOnBackground(ResultCallBack.StatusCode.SUCCESS, null);
    }

    @Override
    public String getApiName() {
        return "startChatC2O";
    }
}
