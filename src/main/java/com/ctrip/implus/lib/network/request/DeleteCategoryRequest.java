/*
 * Deletes a category via deleteCategory and reports success with no payload; the response body is
 * ignored and no log trace is written.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.network.core.HttpRequest;

public class DeleteCategoryRequest extends HttpRequest<Object> {

    @Override
    public String getApiName() {
        return "deleteCategory";
    }

    @Override
    public void onSuccessResponse(final JSONObject responseJSONObject) {
        dispatchResult(ResultCallBack.StatusCode.SUCCESS, null);
    }

}
