/*
 * Fetches the current user's browse history and reports the result by posting a
 * GetBrowserHistoryEvent on the event bus instead of returning it. Callers must subscribe to that
 * event to get either the failure or the response bean.
 */
package ctrip.android.view.h5.view.history.services;

import ctrip.android.basebusiness.eventbus.CtripEventBus;
import ctrip.android.httpv2.CTHTTPCallback;
import ctrip.android.httpv2.CTHTTPClient;
import ctrip.android.httpv2.CTHTTPError;
import ctrip.android.httpv2.CTHTTPRequest;
import ctrip.android.httpv2.CTHTTPResponse;
import ctrip.foundation.config.AppInfoConfig;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.util.List;

public class HistoryInfosManager {
    public static void getBrowerHistorys(List<String> productIDs, String bizType,int pageNo,int pageSize,String version) {
        String uid = AppInfoConfig.getUserId();
        // Without a user id no request is sent, and a failure event is posted right away.
        if (StringUtil.isEmpty(uid)) {
            LogUtil.e("uid is null!");
            CtripEventBus.post(new GetBrowserHistoryEvent(false, null));
            return;
        }
        GetBrowseHistory.GetBrowseHistoryRequest request = new GetBrowseHistory.GetBrowseHistoryRequest(uid, productIDs,bizType,pageNo,pageSize,version);
        CTHTTPRequest<GetBrowseHistory.GetBrowseHistoryResponse> httpRequest
                = CTHTTPRequest.buildHTTPRequest(request.getPath(), request,
                GetBrowseHistory.GetBrowseHistoryResponse.class);
        CTHTTPClient.getInstance().sendRequest(httpRequest, new CTHTTPCallback<GetBrowseHistory.GetBrowseHistoryResponse>() {
            @Override
            public void onError(CTHTTPError error) {
                // A network error is reported as failure with no data.
                CtripEventBus.post(new GetBrowserHistoryEvent(false, null));
            }

            @Override
            public void onResponse(CTHTTPResponse<GetBrowseHistory.GetBrowseHistoryResponse> response) {
                // Keeps at most the first 20 entries. The trimmed list is a subList view of the
                // parsed list.
                if (response != null && response.responseBean.historyInfos != null && response.responseBean.historyInfos.size()>20){
                    response.responseBean.historyInfos = response.responseBean.historyInfos.subList(0, 20);
                }
                // Any response callback posts success, and the bean is null only when the response
                // itself is null.
                CtripEventBus.post(new GetBrowserHistoryEvent(true, response != null ? response.responseBean : null));
            }
        });
    }
}
