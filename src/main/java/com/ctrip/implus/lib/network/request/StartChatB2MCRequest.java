/*
 * Calls "startChatB2MC" and dispatches the response's "groupId" string as a SUCCESS result; if the
 * key is missing, SUCCESS is still reported with a null group id.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.network.core.HttpRequest;

public class StartChatB2MCRequest extends HttpRequest<String> {
    @Override
    public String getApiName() {
        return "startChatB2MC";
    }

    @Override
    public void onSuccessResponse(JSONObject resultObj) {
        String groupId = resultObj.getString("groupId");
        dispatchResult(ResultCallBack.StatusCode.SUCCESS, groupId);
    }
}
