/*
 * Fetches report information and copies the response fields one by one into a ReportInfoModel,
 * which is dispatched as SUCCESS without logging or an error override.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.network.core.HttpRequest;
import com.ctrip.implus.lib.network.model.ReportInfoModel;

public class ReportInfoRequest extends HttpRequest<ReportInfoModel> {

    @Override
    public String getApiName() {
        return "getReportInformation";
    }

    @Override
    public void onSuccessResponse(JSONObject jsonObj) {
        ReportInfoModel report = new ReportInfoModel();
        // The key is read as the lowercase "customeruid", so the server's spelling must match
        // exactly or the field stays null.
        report.setCustomerUid(jsonObj.getString("customeruid"));
        report.setServiceType(jsonObj.getString("serviceType"));
        report.setEmpCode(jsonObj.getString("empCode"));
        report.setGid(jsonObj.getString("gid"));
        report.setSessionId(jsonObj.getString("sessionId"));
        // Numeric fields use fastjson's primitive getters, so a missing buId, type, createTime or
        // flag becomes 0 rather than failing.
        report.setBuId(jsonObj.getLongValue("buId"));
        report.setType(jsonObj.getIntValue("type"));
        report.setCreateTime(jsonObj.getLongValue("createTime"));

        report.setVendorCtripUid(jsonObj.getString("vendorCtripUid"));
        report.setFlag(jsonObj.getIntValue("flag"));
        report.setReason(jsonObj.getString("reason"));
        report.setAgentUid(jsonObj.getString("agentUid"));

        dispatchResult(ResultCallBack.StatusCode.SUCCESS, report);
    }
}
