/*
 * Calls "modifyVendorAgentOption" and dispatches the response's "success" Boolean as the result
 * under SUCCESS status, so a false or missing flag still arrives as SUCCESS.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.network.core.HttpRequest;

public class UpdateAutoTranslateRequest extends HttpRequest<Boolean> {


    @Override
    public void onSuccessResponse(JSONObject resultObj) {
        Boolean result = resultObj.getBoolean("success");
        dispatchResult(ResultCallBack.StatusCode.SUCCESS, result);
    }

    @Override
    public String getApiName() {
        return "modifyVendorAgentOption";
    }
}
