/*
 * Reads "welContent" and "leaveContent" from the response into an AgentAboveWords and dispatches
 * it as SUCCESS.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.network.core.HttpRequest;
import com.ctrip.implus.lib.network.model.AgentAboveWords;

public class GetWordsAbovesRequest extends HttpRequest<AgentAboveWords> {

    @Override
    public String getApiName() {
        return "getWordsAboves";
    }

    @Override
    public void onSuccessResponse(JSONObject jsonObj) {
        AgentAboveWords words = new AgentAboveWords();
        // Missing keys leave the matching field null; the result is dispatched regardless, without
        // logging.
        String welContent = jsonObj.getString("welContent");
        String leaveContent = jsonObj.getString("leaveContent");
        words.setWelContent(welContent);
        words.setLeaveContent(leaveContent);
        dispatchResult(ResultCallBack.StatusCode.SUCCESS, words);
    }
}
