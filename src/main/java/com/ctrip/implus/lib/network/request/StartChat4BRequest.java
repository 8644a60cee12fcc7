/*
 * Calls "startChat4B" and copies the response's "status" and "message" into a new
 * StartChatExtInfo, which is dispatched with SUCCESS whatever status value the server returned.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.model.StartChatExtInfo;
import com.ctrip.implus.lib.network.core.HttpRequest;

public class StartChat4BRequest extends HttpRequest<StartChatExtInfo> {

    @Override
    public void onSuccessResponse(JSONObject resultObj) {
        StartChatExtInfo info = new StartChatExtInfo();
        int status = resultObj.getInteger("status");
        String message = resultObj.getString("message");
        info.setStatus(status);
        info.setMessage(message);
        // The dispatched status is SUCCESS on this path, so callers tell outcomes apart only
        // through the status stored in info.
        dispatchResult(ResultCallBack.StatusCode.SUCCESS, info);
    }

    @Override
    public String getApiName() {
        return "startChat4B";
    }
}
