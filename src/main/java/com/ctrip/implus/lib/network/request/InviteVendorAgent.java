/*
 * Sends an invite to a vendor agent and reports only whether it worked. The response must carry
 * both a session id and a work sheet id for SUCCESS, and neither value is passed to the caller.
 * Errors are handled by the base class and logged as FAILED.
 */
package com.ctrip.implus.lib.network.request;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.logtrace.LogTraceUtils;
import com.ctrip.implus.lib.network.core.HttpRequest;

public class InviteVendorAgent extends HttpRequest<Object> {
    @Override
    public String getApiName() {
        return "inviteVenAgent";
    }

    @Override
    public String getExtraPath() {
        return "103765";
    }

    @Override
    public void onResponseError(JSONObject jsonObj) {
        super.onResponseError(jsonObj);

        LogTraceUtils.logRequestResult(this, ResultCallBack.StatusCode.FAILED, jsonObj);
    }

    @Override
    public void onSuccessResponse(JSONObject jsonObj) {
        String sessionId = jsonObj.getString("sessionId");
        String workSheetId = jsonObj.getString("workSheetId");
        //呼叫后需要给出结果
        if (!TextUtils.isEmpty(sessionId) && !TextUtils.isEmpty(workSheetId)) {
            dispatchResult(ResultCallBack.StatusCode.SUCCESS, null);
            LogTraceUtils.logRequestResult(this, ResultCallBack.StatusCode.SUCCESS, jsonObj);
        } else {
            dispatchResult(ResultCallBack.StatusCode.FAILED, null);
            LogTraceUtils.logRequestResult(this, ResultCallBack.StatusCode.FAILED, jsonObj);
        }

    }
}
