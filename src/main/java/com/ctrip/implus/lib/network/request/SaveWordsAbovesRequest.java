/*
 * Declares the "saveWordsAboves" API call; a successful response is reported as SUCCESS with a
 * null result, and the response body is not inspected.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.network.core.HttpRequest;

public class SaveWordsAbovesRequest extends HttpRequest<Object> {
    @Override
    public void onSuccessResponse(JSONObject resultObj) {
        dispatchResult(ResultCallBack.StatusCode.SUCCESS, null);
    }

    @Override
    public String getApiName() {
        return "saveWordsAboves";
    }
}
