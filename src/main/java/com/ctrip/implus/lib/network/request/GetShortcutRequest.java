/*
 * Fetches shortcut entries, parsing "shortcutInfos" into ShortcutInfo objects and dispatching them
 * as SUCCESS; both outcomes are logged through the dev-trace variant of the logger rather than the
 * usual one.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.logtrace.LogTraceUtils;
import com.ctrip.implus.lib.network.core.HttpRequest;
import com.ctrip.implus.lib.network.model.ShortcutInfo;

import java.util.List;

public class GetShortcutRequest extends HttpRequest<List<ShortcutInfo>> {

    @Override
    public String getApiName() {
        return "getShortcut";
    }

    @Override
    public String getExtraPath() {
        // The extra path here is a text key rather than a string of digits.
        return "b_implus_soa_getshortcut";
    }

    @Override
    public void onResponseError(JSONObject jsonObj) {
        super.onResponseError(jsonObj);
        LogTraceUtils.logRequestResultDevTrace(this, ResultCallBack.StatusCode.FAILED, jsonObj);
    }

    @Override
    public void onSuccessResponse(JSONObject jsonObj) {
        // A missing "shortcutInfos" value gives a null list, which is still dispatched as SUCCESS.
        List<ShortcutInfo> list = JSON.parseArray(jsonObj.getString("shortcutInfos"), ShortcutInfo.class);
        dispatchResultOnBackground(ResultCallBack.StatusCode.SUCCESS, list);
        LogTraceUtils.logRequestResultDevTrace(this, ResultCallBack.StatusCode.SUCCESS, jsonObj);
    }
}
