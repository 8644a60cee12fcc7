/*
 * Supplies the fixed list of report reasons and sends the user's chosen reason to the report
 * service. getReportSourceData gives the label/code pairs shown to the user.
 * sendReportSelectedRequest builds numeric params from the config and the chosen model's code,
 * posts them with a timeout, and shows a toast for the outcome. Failures also go through errorLog,
 * which records a metric.
 */
package ctrip.base.ui.report.presenter;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import ctrip.android.basecupui.toast.ToastUtil;
import ctrip.android.httpv2.CTHTTPCallback;
import ctrip.android.httpv2.CTHTTPClient;
import ctrip.android.httpv2.CTHTTPError;
import ctrip.android.httpv2.CTHTTPRequest;
import ctrip.android.httpv2.CTHTTPResponse;
import ctrip.base.ui.report.CTReportConfig;
import ctrip.base.ui.report.model.CTReportModel;
import ctrip.foundation.util.UBTLogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class CTReportViewPresenter implements ICTReportViewPresenter {

    /**
     * Value passed to request.timeout for each report request.
     */
    private static final int DEFAULT_TIMEOUT = 5000;

    @Override
    public ArrayList<CTReportModel> getReportSourceData() {
        // A new list is built on each call, so callers may change it freely. Codes are strings
        // that are later parsed to int as reportType.
        return new ArrayList<>(Arrays.asList(
                new CTReportModel("广告灌水", "1"),
                new CTReportModel("涉黄低俗", "2"),
                new CTReportModel("政治敏感", "3"),
                new CTReportModel("违法犯罪", "4"),
                new CTReportModel("内容错误", "5"),
                new CTReportModel("内容重复", "11"),
                new CTReportModel("其他", "10001")
        ));
    }

    @Override
    public void sendReportSelectedRequest(CTReportConfig config, CTReportModel cTReportModel) {
        final String contentType = config.contentType;
        final String contentId = config.contentId;
        final String businessId = config.businessId;
        final Map<String, Object> params = new HashMap<>();
        // Each field is parsed in its own try. A non-numeric value such as "abc" is printed and
        // dropped while the request still goes out, and null or empty values are skipped.
        try {
            if (!TextUtils.isEmpty(contentType)) {
                params.put("contentType", Long.parseLong(contentType));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (!TextUtils.isEmpty(contentId)) {
                params.put("contentId", Long.parseLong(contentId));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // A null model or non-numeric code throws here and is caught, so the request is sent
            // without reportType.
            params.put("reportType", Integer.parseInt(cTReportModel.getReportType()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // businessId goes out as a string, unlike the parsed ids; only null is skipped, so an
        // empty string is still sent.
        if (businessId != null) {
            params.put("businessId", businessId);
        }
        CTHTTPRequest<JSONObject> request = CTHTTPRequest.buildHTTPRequest("14266/reportContent", params, JSONObject.class);
        request.timeout(DEFAULT_TIMEOUT);
        CTHTTPClient.getInstance().sendRequest(request, new CTHTTPCallback<JSONObject>() {
            @Override
            public void onError(CTHTTPError paramCTHTTPError) {
                ToastUtil.show("网络异常，请重新提交");
                // The error's text, or the literal "onError" when the error object is null, is
                // logged together with the params that were sent.
                errorLog(params, paramCTHTTPError != null ? paramCTHTTPError.toString() : "onError");
            }

            @Override
            public void onResponse(CTHTTPResponse<JSONObject> paramCTHTTPResponse) {
                String content = null;
                String ack = null;
                try {
                    // The bean is serialized and reparsed to read ResponseStatus.Ack. A null bean
                    // throws, which is caught and leaves ack null, so the failure branch runs.
                    content = paramCTHTTPResponse.responseBean.toJSONString();
                    JSONObject jsonObject = JSON.parseObject(content);
                    JSONObject responseStatus = jsonObject.getJSONObject("ResponseStatus");
                    if (responseStatus != null) {
                        ack = responseStatus.getString("Ack");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Only an Ack equal to "Success" in any letter case counts. A missing status or
                // any other Ack shows the retry toast and logs the raw content.
                if ("Success".equalsIgnoreCase(ack)) {
                    ToastUtil.show("已收到您的反馈");
                } else {
                    ToastUtil.show("网络异常，请重新提交");
                    errorLog(params, content);
                }

            }
        });
    }

    /**
     * Sends the request params as one string and the error text as a metric with value 0.0.
     */
    private void errorLog(Map<String, Object> params, String error) {
        Map<String, Object> logmap = new HashMap<>();
        logmap.put("requestParams", params != null ? params.toString() : "");
        logmap.put("errorMsg", error);
        UBTLogUtil.logMetric("o_bbz_report_erro", 0.0f, logmap);
    }
}
