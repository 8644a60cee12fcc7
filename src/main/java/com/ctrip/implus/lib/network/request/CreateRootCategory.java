/*
 * Creates a top-level reply category via createRootCategory and returns the created group,
 * deserialised from the "category" field, to the callback. Errors are handled by the base class
 * first and then logged as FAILED.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.logtrace.LogTraceUtils;
import com.ctrip.implus.lib.network.core.HttpRequest;
import com.ctrip.implus.lib.network.model.FastReplyGroup;

/**
 * 创建类型
 */
public class CreateRootCategory extends HttpRequest<FastReplyGroup> {

    @Override
    public String getExtraPath() {
        return "106148";
    }

    @Override
    public void onResponseError(final JSONObject responseJSONObject) {
        super.onResponseError(responseJSONObject);
        LogTraceUtils.logRequestResult(this, ResultCallBack.StatusCode.FAILED, responseJSONObject);
    }

    @Override
    public String getApiName() {
        return "createRootCategory";
    }

    @Override
    public void onSuccessResponse(final JSONObject responseJSONObject) {
        // getObject maps the nested object straight onto FastReplyGroup; if "category" is absent
        // the result is null and is still dispatched as SUCCESS.
        FastReplyGroup createdReplyGroup = responseJSONObject.getObject("category", FastReplyGroup.class);
        dispatchResult(ResultCallBack.StatusCode.SUCCESS, createdReplyGroup);
        LogTraceUtils.logRequestResult(this, ResultCallBack.StatusCode.SUCCESS, responseJSONObject);
    }

}
