/*
 * Resolves card message data for a URL via getCardMessageFromURL and returns the "cardMessageInfo"
 * object as a CardMessageInfo. It overrides the service code as well as the extra path; errors go
 * to the base handler and are then traced as FAILED.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.logtrace.LogTraceUtils;
import com.ctrip.implus.lib.network.core.HttpRequest;
import com.ctrip.implus.lib.network.model.CardMessageInfo;

public class GetCardMessageFromURLRequest extends HttpRequest<CardMessageInfo> {

    @Override
    public String getExtraPath() {
        return "103754";
    }

    @Override
    public void onResponseError(final JSONObject responseJSONObject) {
        super.onResponseError(responseJSONObject);
        LogTraceUtils.logRequestResult(this, ResultCallBack.StatusCode.FAILED, responseJSONObject);
    }

    @Override
    public String getApiName() {
        return "getCardMessageFromURL";
    }

    @Override
    public int getServiceCode() {
        return 15223;
    }

    @Override
    public void onSuccessResponse(final JSONObject responseJSONObject) {

        // An absent "cardMessageInfo" gives null, which is still dispatched as SUCCESS.
        CardMessageInfo info = responseJSONObject.getObject("cardMessageInfo", CardMessageInfo.class);
        dispatchResult(ResultCallBack.StatusCode.SUCCESS, info);
        LogTraceUtils.logRequestResult(this, ResultCallBack.StatusCode.SUCCESS, responseJSONObject);
    }
}
