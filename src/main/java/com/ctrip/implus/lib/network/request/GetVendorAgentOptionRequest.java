/*
 * Fetches an agent's configuration options and builds a ConfigOptionInfo from three parts of the
 * response: the single "agentOption" object and the "serviceTypeOptionList" and
 * "skillGroupOptionList" arrays. Each ConfigOption is converted to its business form before being
 * stored, and the finished info is dispatched as SUCCESS without logging.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.model.ConfigOptionInfo;
import com.ctrip.implus.lib.model.ConfigOptionItem;
import com.ctrip.implus.lib.network.core.HttpRequest;
import com.ctrip.implus.lib.network.model.ConfigOption;

import java.util.ArrayList;
import java.util.List;

public class GetVendorAgentOptionRequest extends HttpRequest<ConfigOptionInfo> {

    @Override
    public String getApiName() {
        return "getVendorAgentOption";
    }

    @Override
    public int getServiceCode() {
        return 16037;
    }

    @Override
    public void onSuccessResponse(JSONObject jsonObj) {
        JSONArray array = jsonObj.getJSONArray("serviceTypeOptionList");
        List<ConfigOption> serviceTypeList = null;
        if (array != null) {
            serviceTypeList = JSON.parseArray(array.toJSONString(), ConfigOption.class);
        }

        // The array variable is reused for the second list; each list is parsed on its own, so one
        // missing key does not affect the other.
        array = jsonObj.getJSONArray("skillGroupOptionList");
        List<ConfigOption> skillGroupList = null;
        if (array != null) {
            skillGroupList = JSON.parseArray(array.toJSONString(), ConfigOption.class);
        }

        // The info is always dispatched, even when all three parts are missing, in which case none
        // of its setters is called.
        ConfigOptionInfo info = new ConfigOptionInfo();
        ConfigOption option = jsonObj.getObject("agentOption", ConfigOption.class);
        if (option != null) {
            info.setAgentOption(option.toBusinessModel());
        }
        // A list is stored only when it has entries, and null entries are skipped, so a parsed
        // list of [null, a] yields one item.
        if (serviceTypeList != null && serviceTypeList.size() > 0) {
            List<ConfigOptionItem> items = new ArrayList<>();
            for (ConfigOption item : serviceTypeList) {
                if(item == null){
                    continue;
                }
                items.add(item.toBusinessModel());
            }
            info.setServiceTypeOptions(items);
        }
        if (skillGroupList != null && skillGroupList.size() > 0) {
            List<ConfigOptionItem> items = new ArrayList<>();
            for (ConfigOption item : skillGroupList) {
                if(item == null){
                    continue;
                }
                items.add(item.toBusinessModel());
            }
            info.setSkillGroupOptions(items);
        }
        dispatchResultOnBackground(ResultCallBack.StatusCode.SUCCESS, info);
    }
}
