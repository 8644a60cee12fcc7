/*
 * Default source of the common SOA request data. getSOAHead builds the head object from app
 * settings, and getHTTPHeaders builds the HTTP headers carrying the user agent and regional
 * context. Both build new objects on each call, so callers get their own copy to change.
 */
package ctrip.android.httpv2.params;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import ctrip.foundation.BaseInfoProvider;
import ctrip.foundation.FoundationLibConfig;
import ctrip.foundation.config.AppInfoConfig;
import ctrip.foundation.util.DeviceUtil;

import java.util.HashMap;
import java.util.Map;

public  class DefaultCTHTTPParamsPolicy implements ICTHTTPParamsPolicy {

    @Override
    public JSONObject getSOAHead() {
        try {
            // If any getter throws, the partly filled head is discarded and an empty object is
            // returned, so callers never receive null.
            JSONObject head = new JSONObject();
            head.put("syscode", AppInfoConfig.getSystemCode());
            head.put("lang", AppInfoConfig.getAppLanguage());
            head.put("auth", AppInfoConfig.getUserAuth());
            head.put("cid", AppInfoConfig.getClientId());
            head.put("ctok", "");
            head.put("cver", AppInfoConfig.getAppInnerVersionCode());
            head.put("sid", AppInfoConfig.getSourceId());
            head.put("sauth", AppInfoConfig.getUserSAuth());
            head.put("appid", AppInfoConfig.getAppId());
            return head;
        } catch (Exception e) {
            e.printStackTrace();

        }
        return new JSONObject();
    }

    @Override
    public void updateSAuth(String sauth) {

    }


    @Override
    public Map<String, String> getHTTPHeaders() {
        Map<String, String> headers = new HashMap<>(1);
        // The User-Agent header is always present, with a _SOAHTTP suffix added to the device
        // agent.
        headers.put("User-Agent", DeviceUtil.getUserAgent() + "_SOAHTTP");
        // Regional headers are added only when a provider is registered, and each only when its
        // value is non-empty, so missing settings leave the header out rather than sending it
        // blank.
        if(FoundationLibConfig.getBaseInfoProvider() != null) {
            //区域相关
            BaseInfoProvider baseInfoProvider = FoundationLibConfig.getBaseInfoProvider();
            if(!TextUtils.isEmpty(baseInfoProvider.getCurrency())) {
                headers.put("x-ctx-Currency", baseInfoProvider.getCurrency());
            }
            if(!TextUtils.isEmpty(baseInfoProvider.getUnit())) {
                headers.put("x-ctx-Unit", baseInfoProvider.getUnit());
            }
            if(!TextUtils.isEmpty(baseInfoProvider.getLocale())) {
                headers.put("x-ctx-Locale", baseInfoProvider.getLocale());
            }
            if(!TextUtils.isEmpty(baseInfoProvider.getRegion())) {
                headers.put("x-ctx-Region", baseInfoProvider.getRegion());
            }
            if(!TextUtils.isEmpty(baseInfoProvider.getGroup())) {
                headers.put("x-ctx-Group", baseInfoProvider.getGroup());
            }
        }

        return headers;
    }
}
