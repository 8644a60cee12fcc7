/*
 * Fetches thread details and dispatches the "threadInfo" object as a ThreadInfo with SUCCESS
 * status; a missing key dispatches null.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.model.ThreadInfo;
import com.ctrip.implus.lib.network.core.HttpRequest;

/**
 * No extra path or error handling is overridden, so both come from the base class.
 */
public class GetThreadRequest extends HttpRequest<ThreadInfo> {

    @Override
    public String getApiName() {
        return "getThreadInfo";
    }

    @Override
    public int getServiceCode() {
        return 16037;
    }

    @Override
    public void onSuccessResponse(JSONObject jsonObj) {
        ThreadInfo threadInfo = jsonObj.getObject("threadInfo", ThreadInfo.class);
        dispatchResultOnBackground(ResultCallBack.StatusCode.SUCCESS, threadInfo);
    }
}
