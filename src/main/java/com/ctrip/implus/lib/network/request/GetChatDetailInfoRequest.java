/*
 * Fetches details for a chat via getChatDetailInfo and returns the "item" object, mapped onto
 * ChatDetailItemInfo, to the callback. It overrides the service code and extra path, and errors go
 * to the base handler before being traced as FAILED.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.logtrace.LogTraceUtils;
import com.ctrip.implus.lib.network.core.HttpRequest;
import com.ctrip.implus.lib.network.model.ChatDetailItemInfo;

public class GetChatDetailInfoRequest extends HttpRequest<ChatDetailItemInfo> {

    @Override
    public String getExtraPath() {
        return "104166";
    }

    @Override
    public void onResponseError(final JSONObject responseJSONObject) {
        super.onResponseError(responseJSONObject);
        LogTraceUtils.logRequestResult(this, ResultCallBack.StatusCode.FAILED, responseJSONObject);
    }

    @Override
    public String getApiName() {
        return "getChatDetailInfo";
    }

    @Override
    public int getServiceCode() {
        return 13500;
    }

    @Override
    public void onSuccessResponse(final JSONObject responseJSONObject) {

        // A missing "item" yields null, which is still dispatched with SUCCESS.
        ChatDetailItemInfo info = responseJSONObject.getObject("item", ChatDetailItemInfo.class);
        dispatchResult(ResultCallBack.StatusCode.SUCCESS, info);
        LogTraceUtils.logRequestResult(this, ResultCallBack.StatusCode.SUCCESS, responseJSONObject);
    }
}
