/*
 * Builds a ScoreTagInfo from a getEvaluateInfo response by parsing two arrays: dtoList into
 * ScoreTagNode entries and evaluateEntityList into EvaluateTagNode entries. The result is then
 * sent with dispatchResult. The success and error paths both record the outcome through
 * LogTraceUtils, after the result is dispatched or after the base error handling has run.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.logtrace.LogTraceUtils;
import com.ctrip.implus.lib.model.EvaluateTagNode;
import com.ctrip.implus.lib.model.ScoreTagInfo;
import com.ctrip.implus.lib.model.ScoreTagNode;
import com.ctrip.implus.lib.network.core.HttpRequest;

import java.util.List;

/**
 * 获取评价标签
 */

public class GetEvaluateInfoRequest extends HttpRequest<ScoreTagInfo> {

    @Override
    public void onResponseError(JSONObject response) {
        super.onResponseError(response);
        LogTraceUtils.logRequestResult(this, ResultCallBack.StatusCode.FAILED, response);
    }

    @Override
    public void onSuccessResponse(JSONObject response) {
        // Both arrays are read without a presence check, so this path expects dtoList and
        // evaluateEntityList in every successful response.
        List<ScoreTagNode> scoreTagNodeList = JSON.parseArray(response.getJSONArray("dtoList").toJSONString(), ScoreTagNode.class);
        List<EvaluateTagNode> tagNodeList = JSON.parseArray(response.getJSONArray("evaluateEntityList").toJSONString(), EvaluateTagNode.class);

        ScoreTagInfo scoreTagInfo = new ScoreTagInfo();
        scoreTagInfo.setScoreTagNodeList(scoreTagNodeList);
        scoreTagInfo.setEvaluateTagNodeList(tagNodeList);
        dispatchResult(ResultCallBack.StatusCode.SUCCESS, scoreTagInfo);
        LogTraceUtils.logRequestResult(this, ResultCallBack.StatusCode.SUCCESS, response);
    }

    @Override
    public String getApiName() {
        return "getEvaluateInfo";
    }

}
