/*
 * Fetches time-zone IP lists, ISP IP lists and per-IDC service addresses at most once per 24 hours
 * and passes them to TimeZoneIPManager. sendTimeZoneRequest reads the last update time from the
 * SOTP switch provider and posts the app id. The callback turns the two JSON maps into lists of
 * strings, records the update time, and then resets, rebuilds and saves the IDC-specific entries.
 * Errors are ignored, so the update time stays unchanged and the next call sends again.
 */
package ctrip.android.network.serverip;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import ctrip.android.httpv2.CTHTTPCallback;
import ctrip.android.httpv2.CTHTTPClient;
import ctrip.android.httpv2.CTHTTPError;
import ctrip.android.httpv2.CTHTTPRequest;
import ctrip.android.httpv2.CTHTTPResponse;
import ctrip.business.comm.CommConfig;
import ctrip.business.ipstrategyv2.TimeZoneIPManager;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.config.AppInfoConfig;
import ctrip.foundation.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TimeZoneIP {

    public static void sendTimeZoneRequest() {
        JSONObject params = new JSONObject();
        params.put("appId", AppInfoConfig.getAppId());
        // Stays -1 without a provider. now minus -1 always exceeds a day, and no time can be
        // recorded, so every call sends.
        long updateTime = -1;
        if (CommConfig.getInstance().getSOTPSwitchProvider() != null) {
            updateTime = CommConfig.getInstance().getSOTPSwitchProvider().getTimeZoneUpdateTime();
        }

        long now = System.currentTimeMillis();
        // One day is 86 400 000 ms. An update 23 hours ago skips the request; one 25 hours ago
        // sends it.
        if (now - updateTime < 24 * 60 * 60 * 1000) {
            LogUtil.e("TimeZoneIP", "时间小于一天，不发送 getTimeZoneServerIpList");
            return;
        }

        CTHTTPRequest request = CTHTTPRequest.buildHTTPRequestForJson("/18088/getTimeZoneServerIpList", params)
                .disableSOTPProxy(true)
                .setCallbackToMainThread(false);
        CTHTTPClient.getInstance().sendRequest(request, new CTHTTPCallback<JSONObject>() {
            @Override
            public void onError(CTHTTPError error) {

            }

            @Override
            public void onResponse(CTHTTPResponse<JSONObject> response) {
                Map<String, List<String>> timezoneIPMaps = new HashMap<>();
                // Each key maps to an object whose "data" array holds IP strings. A missing array
                // still stores an empty list under that key.
                if (response.responseBean.containsKey("timeZoneIpMap")) {
                    JSONObject jsonObject = response.responseBean.getJSONObject("timeZoneIpMap");
                    if (jsonObject != null) {
                        Set<String> keys = jsonObject.keySet();
                        for (String it : keys) {
                            JSONArray array = jsonObject.getJSONObject(it).getJSONArray("data");
                            List<String> data = new ArrayList<>();
                            if (array != null) {
                                for (int i = 0; i < array.size(); i++) {
                                    data.add(array.getString(i));
                                }
                            }
                            timezoneIPMaps.put(it, data);
                        }
                    }
                }

                Map<String, List<String>> ispIPMaps = new HashMap<>();
                if (response.responseBean.containsKey("ispIpMap")) {
                    JSONObject jsonObject = response.responseBean.getJSONObject("ispIpMap");
                    if (jsonObject != null) {
                        Set<String> keys = jsonObject.keySet();
                        for (String it : keys) {
                            JSONArray array = jsonObject.getJSONObject(it).getJSONArray("data");
                            List<String> data = new ArrayList<>();
                            if (array != null) {
                                for (int i = 0; i < array.size(); i++) {
                                    data.add(array.getString(i));
                                }
                            }
                            ispIPMaps.put(it, data);
                        }
                    }
                }
                // The update time is stored after the maps are applied but before the IDC section.
                // A failure in that section therefore does not cause a refetch within the day.
                TimeZoneIPManager.INSTANCE().updateTimeZoneAndIPS(timezoneIPMaps, ispIPMaps, true);
                if (CommConfig.getInstance().getSOTPSwitchProvider() != null) {
                    CommConfig.getInstance().getSOTPSwitchProvider().setTimeZoneUpdateTime(System.currentTimeMillis());
                }

                // The map is parsed from its string form. If it parses to null, the method returns
                // before resetSpecIP, and the earlier IDC entries stay in place.
                if (response.responseBean.containsKey("idcServiceInfoMap")) {
                    Map<String, IDCServiceInfo> idcServiceInfoMap = JSON.parseObject(
                            response.responseBean.getString("idcServiceInfoMap"),
                            new TypeReference<Map<String, IDCServiceInfo>>() {
                            }
                    );
                    if (idcServiceInfoMap == null) {
                        return;
                    }
                    // Earlier entries are dropped first, so the saved set matches this response
                    // exactly.
                    TimeZoneIPManager.INSTANCE().resetSpecIP();
                    for (String idc : idcServiceInfoMap.keySet()) {
                        IDCServiceInfo serviceInfo = idcServiceInfoMap.get(idc);
                        // Only the first domain is used. An IDC without one is skipped, along with
                        // its HTTP and SOTP entries.
                        String domain = "";
                        if (serviceInfo.domains != null && serviceInfo.domains.size() > 0) {
                            domain = serviceInfo.domains.get(0);
                        }
                        if (TextUtils.isEmpty(domain)) {
                            continue;
                        }

                        // Each HTTP IP and each non-null SOTP serviceCode is bound to this IDC and
                        // its domain.
                        if (serviceInfo.http != null) {
                            for (String ip : serviceInfo.http) {
                                TimeZoneIPManager.INSTANCE().setSpecIPForHTTP(idc, ip, domain);
                            }
                        }

                        if (serviceInfo.sotp != null) {
                            for (IDCSOTPConfigItem item : serviceInfo.sotp) {
                                if (item != null) {
                                    TimeZoneIPManager.INSTANCE().setSpecIPForSOTP(idc, item.serviceCode, domain);
                                }
                            }
                        }
                    }
                    TimeZoneIPManager.INSTANCE().saveSpecIP();
                }
            }
        });
    }

    /**
     * Parsed per IDC from idcServiceInfoMap. Any of its lists may be null; the loop above checks
     * each one.
     */
    @ProguardKeep
    public static class IDCServiceInfo {
        public List<String> domains;
        public List<String> http;
        public List<IDCSOTPConfigItem> sotp;
    }

    @ProguardKeep
    public static class IDCSOTPConfigItem {
        public String serviceCode;
    }
}
