/*
 * Calls "updateCategory" and reports SUCCESS with a null result for any successful response,
 * without reading the body.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.network.core.HttpRequest;

public class UpdateCategoryRequest extends HttpRequest<Object> {

    @Override
    public void onSuccessResponse(JSONObject resultObj) {
        dispatchResult(ResultCallBack.StatusCode.SUCCESS, null);
    }

    @Override
    public String getApiName() {
        return "updateCategory";
    }
}
