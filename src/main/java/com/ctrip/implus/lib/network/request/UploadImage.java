/*
 * Image-upload request built on HttpRequest with a String result. The endpoint comes from three
 * fixed values: the extra path, the API name and the service code. A successful reply yields the
 * image URL from its "url" field. Both the success and error outcomes are logged through
 * LogTraceUtils, after the dispatch or the base error handling.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.logtrace.LogTraceUtils;
import com.ctrip.implus.lib.network.core.HttpRequest;

public class UploadImage extends HttpRequest<String> {
    @Override
    public String getExtraPath() {
        return "103772";
    }

    @Override
    public String getApiName() {
        return "ImUploadImage";
    }

    @Override
    public int getServiceCode() {
        return 18837;
    }

    @Override
    public void onResponseError(JSONObject jsonObject) {
        super.onResponseError(jsonObject);

        LogTraceUtils.logRequestResult(this, ResultCallBack.StatusCode.FAILED, jsonObject);
    }

    @Override
    public void onSuccessResponse(JSONObject jsonObject) {
        // fastjson's getString returns null when the reply has no "url" key, so a null URL can
        // still be dispatched under SUCCESS.
        String imgUrl = jsonObject.getString("url");
        dispatchResult(ResultCallBack.StatusCode.SUCCESS, imgUrl);

        LogTraceUtils.logRequestResult(this, ResultCallBack.StatusCode.SUCCESS, jsonObject);
    }
}
