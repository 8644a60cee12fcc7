/*
 * Loads the list of collect questions via collectQuestionsList and converts each entry of
 * "questionsList" into a CollectDemandModel. The callback gets SUCCESS with the list, or FAILED
 * with null when the body or the array is missing; no log trace is written on either path.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.network.core.HttpRequest;
import com.ctrip.implus.lib.network.model.CollectDemandModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 收获需求
 */
public class CollectDemandRequest extends HttpRequest<List<CollectDemandModel>> {
    @Override
    public String getApiName() {
        return "collectQuestionsList";
    }

    @Override
    public void onSuccessResponse(JSONObject jsonData) {
        // The base success handler runs before any parsing begins.
        super.onSuccessResponse(jsonData);
        if (jsonData != null) {
            JSONArray jsonArray = jsonData.getJSONArray("questionsList");
            if (jsonArray != null) {
                List<CollectDemandModel> list = new ArrayList<>();
                // Entries keep server order; an empty array gives an empty list with SUCCESS, not
                // FAILED.
                for (int i = 0; i < jsonArray.size(); i++) {
                    JSONObject jb = jsonArray.getJSONObject(i);
                    CollectDemandModel model = new CollectDemandModel();
                    // A missing isAsked reads as false; missing string fields stay null.
                    model.setAsked(jb.getBooleanValue("isAsked"));
                    model.setContent(jb.getString("content"));
                    model.setQuestionId(jb.getString("questionId"));
                    model.setMessageBody(jb.getString("messageBody"));
                    list.add(model);
                }
                dispatchResult(ResultCallBack.StatusCode.SUCCESS, list);
            } else {
                dispatchResult(ResultCallBack.StatusCode.FAILED, null);
            }
        } else {
            dispatchResult(ResultCallBack.StatusCode.FAILED, null);
        }
    }
}
