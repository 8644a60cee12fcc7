/*
 * Fetches conversation summaries for a set of group ids via getConversationInfoByGidList and
 * gathers them into one GetConsInfoByGidsResp. Each entry gives a gid, an unread count and, when
 * present, a message converted to its business model. There is no error override or log trace, so
 * failures are left to the inherited handler.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.model.GetConsInfoByGidsResp;
import com.ctrip.implus.lib.model.GetConsInfoByGidsRespDetail;
import com.ctrip.implus.lib.network.core.HttpRequest;
import com.ctrip.implus.lib.network.model.Message;

import java.util.ArrayList;
import java.util.List;

public class GetConsInfoByGidsRequest extends HttpRequest<GetConsInfoByGidsResp> {

    @Override
    public String getApiName() {
        return "getConversationInfoByGidList";
    }

    @Override
    public void onSuccessResponse(final JSONObject responseJSONObject) {

        JSONArray array = responseJSONObject.getJSONArray("conversationInfoList");

        GetConsInfoByGidsResp resp = new GetConsInfoByGidsResp();
        // A missing or empty list leaves the details unset and still dispatches SUCCESS with the
        // bare response object.
        if (array != null && array.size() > 0) {
            List<GetConsInfoByGidsRespDetail> details = new ArrayList<>();

            for (int i = 0; i < array.size(); i++) {
                JSONObject item = array.getJSONObject(i);
                // Null entries are skipped, so three entries with one null give two details; a
                // missing unreadCount reads as 0.
                if (item != null) {
                    GetConsInfoByGidsRespDetail detail = new GetConsInfoByGidsRespDetail();
                    detail.setGid(item.getString("gid"));
                    detail.setUnreadCount(item.getIntValue("unreadCount"));
                    Message message = item.getObject("message", Message.class);
                    if (message != null) {
                        detail.setMessage(message.toBusinessModel());
                    }
                    details.add(detail);
                }
            }

            resp.setDetails(details);
        }

        dispatchResultOnBackground(ResultCallBack.StatusCode.SUCCESS, resp);
    }
}
