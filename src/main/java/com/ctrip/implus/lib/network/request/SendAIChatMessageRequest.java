/*
 * Sends "SendAIChatMessage" and maps the whole success response onto SendAIChatMsgRespModel,
 * dispatching it as SUCCESS. Errors go through the base handler and are then logged as FAILED.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.logtrace.LogTraceUtils;
import com.ctrip.implus.lib.network.core.HttpRequest;
import com.ctrip.implus.lib.network.model.SendAIChatMsgRespModel;

public class SendAIChatMessageRequest extends HttpRequest<SendAIChatMsgRespModel> {

    @Override
    public String getApiName() {
        return "SendAIChatMessage";
    }

    @Override
    public int getServiceCode() {
        return 13500;
    }

    @Override
    public String getExtraPath() {
        return "104313";
    }

    @Override
    public boolean shouldUnescape() {
        return false;
    }

    @Override
    public void onResponseError(JSONObject errorObj) {
        super.onResponseError(errorObj);
        LogTraceUtils.logRequestResult(this, ResultCallBack.StatusCode.FAILED, errorObj);
    }

    @Override
    public void onSuccessResponse(JSONObject jsonObject) {
        // The whole response object, not a nested key, is round-tripped through a JSON string so
        // that fastjson binds its top-level fields onto the model.
        String jsStr = jsonObject.toJSONString();
        SendAIChatMsgRespModel cms = JSON.parseObject(jsStr, SendAIChatMsgRespModel.class);
        ResultCallBack.StatusCode code = ResultCallBack.StatusCode.SUCCESS;
        this.dispatchResultOnBackground(code, cms);
        LogTraceUtils.logRequestResult(this, code, jsonObject);
    }

}
