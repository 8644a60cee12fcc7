/*
 * Collects the customer and agent basic-info records from a getCustomAndAgentBasicInfo response
 * into one list of business models and sends it with dispatchResult. Customer entries come first
 * in the list and agent entries follow. Null entries in either array are skipped.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.network.core.HttpRequest;
import com.ctrip.implus.lib.network.model.AgentInfo;
import com.ctrip.implus.lib.network.model.CustomerInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取指定的顾问/客户基础信息
 */

public class GetCustomerAndAgentInfo extends HttpRequest {

    @Override
    public void onSuccessResponse(JSONObject response) {
        List<Object> userInfos = new ArrayList<>();
        // The customInfoList key is parsed as CustomerInfo. A missing key leaves customerInfos
        // null, which the loop below treats as no customers.
        JSONArray agentInfoList = response.getJSONArray("customInfoList");
        List<CustomerInfo> customerInfos = null;
        if (agentInfoList != null) {
            customerInfos = JSON.parseArray(agentInfoList.toJSONString(), CustomerInfo.class);
        }
        JSONArray parseCustomerList = response.getJSONArray("agentInfoList");
        List<AgentInfo> agentInfos = null;
        if (parseCustomerList != null) {
            agentInfos = JSON.parseArray(parseCustomerList.toJSONString(), AgentInfo.class);
        }
        // The list is typed as Object because it holds both kinds of business model. When neither
        // array is present, an empty list is still dispatched as SUCCESS.
        if (customerInfos != null && customerInfos.size() > 0) {
            for (CustomerInfo customerInfo : customerInfos) {
                if (customerInfo != null) {
                    userInfos.add(customerInfo.toBusinessModel());
                }
            }
        }
        if (agentInfos != null && agentInfos.size() > 0) {
            for (AgentInfo agentInfo : agentInfos) {
                if (agentInfo != null) {
                    userInfos.add(agentInfo.toBusinessModel());
                }
            }
        }
        dispatchResult(ResultCallBack.StatusCode.SUCCESS, userInfos);
    }

    @Override
    public String getApiName() {
        return "getCustomAndAgentBasicInfo";
    }

    @Override
    public String getExtraPath() {
        return "103782";
    }

}
