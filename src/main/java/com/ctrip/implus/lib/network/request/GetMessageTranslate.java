/*
 * Requests a translation of a message, reads the "translate" object into a TranslateInfo and
 * dispatches it as SUCCESS, then logs the raw response; failures run the base error handling
 * before being logged.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.logtrace.LogTraceUtils;
import com.ctrip.implus.lib.network.core.HttpRequest;
import com.ctrip.implus.lib.network.model.TranslateInfo;

public class GetMessageTranslate extends HttpRequest<TranslateInfo> {

    @Override
    public String getApiName() {
        return "getMessageTranslate";
    }

    @Override
    public String getExtraPath() {
        return "104168";
    }

    @Override
    public int getServiceCode() {
        return 11679;
    }

    @Override
    public void onResponseError(JSONObject jsonObj) {
        super.onResponseError(jsonObj);

        LogTraceUtils.logRequestResult(this, ResultCallBack.StatusCode.FAILED, jsonObj);
    }

    @Override
    public void onSuccessResponse(JSONObject jsonObj) {
        // A response without "translate" yields null, which is still dispatched with SUCCESS
        // status.
        TranslateInfo translate = jsonObj.getObject("translate", TranslateInfo.class);
        dispatchResultOnBackground(ResultCallBack.StatusCode.SUCCESS, translate);
        LogTraceUtils.logRequestResult(this, ResultCallBack.StatusCode.SUCCESS, jsonObj);
    }
}
