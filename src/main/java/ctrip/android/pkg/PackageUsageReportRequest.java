/*
 * Builds and sends a report that a product's package is in use, tagged with the current
 * environment, the app versions, the in-use package id and the page the user came from. The
 * constructor assembles one map, serializes it as a one-element JSON array, passes the bytes
 * through EncodeUtil.Encode and stores the Base64 text in body. reportPackageUsage then sends the
 * object itself as the JSON request to getPath. The static prevpage is written by the constructor
 * and read afterwards by reportPackageUsage, which skips sending when it is empty or equals
 * "sdk_enter_background".
 */
package ctrip.android.pkg;

import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import ctrip.android.basebusiness.env.Env;
import ctrip.android.httpv2.CTHTTPCallback;
import ctrip.android.httpv2.CTHTTPClient;
import ctrip.android.httpv2.CTHTTPError;
import ctrip.android.httpv2.CTHTTPRequest;
import ctrip.android.httpv2.CTHTTPResponse;
import ctrip.android.httpv2.badnetwork.BadNetworkConfig;
import ctrip.android.pkg.util.PackageUtil;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.config.AppInfoConfig;
import ctrip.foundation.util.EncodeUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogPrivateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@ProguardKeep
public class PackageUsageReportRequest {
    private String body;

    private PackageUsageReportRequest(String productName, boolean isAppeared) {

        try {
            Map<String, Object> hashMap = new HashMap<String, Object>();

            // At most one env tag is set; when none of the three checks holds, the key is absent.
            if (Env.isProductEnv()) {
                hashMap.put("env", "prod");
            } else if (Env.isFAT()) {
                hashMap.put("env", "fat");
            } else if (Env.isUAT()) {
                hashMap.put("env", "uat");
            }
            hashMap.put("appDislayVersion",
                    ctrip.android.basebusiness.env.Package.appDislayVersion(FoundationContextHolder.context));
            hashMap.put("appInternalVersion", AppInfoConfig.getAppInnerVersionCode());
            PackageModel packageModel = PackageUtil.getInUsePackageIfo(productName);
            // Sends 0 when no in-use package is found, otherwise the id string from getPkgId.
            hashMap.put("pkgId", packageModel == null ? 0 : packageModel.getPkgId());
            hashMap.put("productCode", productName);


            // When the page info map is null or empty, the static prevpage keeps its value from
            // the previous report. isAppeared picks the current page; otherwise the previous page
            // is used.
            Map<String, String> pageInfoMap = UBTLogPrivateUtil.getCurrentPageInfo();
            if (pageInfoMap != null && pageInfoMap.size() > 0) {
                if (isAppeared) {
                    prevpage = pageInfoMap.get("page");
                } else {
                    prevpage = pageInfoMap.get("prevpage");
                }
            }
            hashMap.put("prePage", prevpage);
            hashMap.put("platform", "android");

            ArrayList<Map<String, Object>> jsonList = new ArrayList<>();
            jsonList.add(hashMap);
            String json = JSON.toJSONString(jsonList);
            byte[] postData = EncodeUtil.Encode(json.getBytes());
            body = Base64.encodeToString(postData, Base64.NO_WRAP); // 不换行
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure, body holds the exception message instead of encoded data, and the
            // request is still sent if prevpage passes the checks.
            body = e.getLocalizedMessage();
        }
    }

    static String prevpage = "";

    public static void reportPackageUsage(String productName, boolean isAppeared) {
        PackageUsageReportRequest packageUsageReportRequest = new PackageUsageReportRequest(
                productName, isAppeared);
        CTHTTPRequest request;


        // These checks must follow construction, because the constructor is what refreshes
        // prevpage.
        if (StringUtil.isEmpty(prevpage)) {
            return;
        }

        if ("sdk_enter_background".equalsIgnoreCase(prevpage)) {
            return;
        }

        request = CTHTTPRequest.buildHTTPRequestForJson(
                packageUsageReportRequest.getPath(), packageUsageReportRequest);
        // Sets a 30-second timeout; the callbacks below only write debug logs, and nothing here
        // retries.
        request.timeout(30000L).setBadNetworkConfig(new BadNetworkConfig(true));

        CTHTTPClient.getInstance().sendRequest(request,
                new CTHTTPCallback<JSONObject>() {
                    @Override
                    public void onResponse(
                            CTHTTPResponse<JSONObject> response) {
                        LogUtil.d("dxxx2", "ffff");

                    }

                    @Override
                    public void onError(CTHTTPError error) {
                        LogUtil.d("dxxx2", "eeee");

                    }
                });
    }

    public String getPath() {
        return "https://m.ctrip.com/restapi/soa2/11600/monitorUsage.json";
    }
}
