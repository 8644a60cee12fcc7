/*
 * Runs the "searchConversation" API and turns its response into a SearchInfo holding four lists of
 * conversations plus paging data. onSuccessResponse reads four keyed JSON arrays through
 * parseConversationList, which converts each entry's conversation and message into business
 * models. It then fills only those SearchInfo fields whose lists came back non-null. Both the
 * success and error paths record the outcome through LogTraceUtils, the error path after the base
 * class has handled the error.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.logtrace.LogTraceUtils;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.SearchInfo;
import com.ctrip.implus.lib.model.SearchPageInfo;
import com.ctrip.implus.lib.network.core.HttpRequest;
import com.ctrip.implus.lib.network.model.SearchConResponse;

import java.util.ArrayList;
import java.util.List;

public class SearchConversationRequest extends HttpRequest<SearchInfo> {
    @Override
    public String getApiName() {
        return "searchConversation";
    }

    @Override
    public int getServiceCode() {
        return 16037;
    }

    @Override
    public String getExtraPath() {
        return "104173";
    }

    @Override
    public void onResponseError(JSONObject errorObj) {
        super.onResponseError(errorObj);
        LogTraceUtils.logRequestResult(this, ResultCallBack.StatusCode.FAILED, errorObj);
    }

    @Override
    public void onSuccessResponse(JSONObject resultObj) {
        // A category whose array is missing, empty or has no convertible entries may leave its
        // SearchInfo field unset, because parseConversationList returns null for a missing or
        // empty array.
        SearchInfo info = new SearchInfo();
        //内容
        List<Conversation> list = parseConversationList(resultObj, "contentSearchList");
        if (list != null) {
            info.setContents(list);
        }
        //联系人
        list = parseConversationList(resultObj, "customerSearchList");
        if (list != null) {
            info.setNicks(list);
        }
        //订单号
        list = parseConversationList(resultObj, "orderSearchList");
        if (list != null) {
            info.setOrders(list);
        }

        //日期
        list = parseConversationList(resultObj, "dateSearchList");
        if (list != null) {
            info.setDateCons(list);
        }

        //分页信息
        SearchPageInfo pageInfo = resultObj.getObject("pageInfo", SearchPageInfo.class);
        if (pageInfo != null) {
            info.setPageInfo(pageInfo);
        }
        ResultCallBack.StatusCode code = ResultCallBack.StatusCode.SUCCESS;
        // The result is dispatched before the trace is logged, and the trace gets the raw response
        // rather than the parsed SearchInfo.
        dispatchResultOnBackground(code, info);
        LogTraceUtils.logRequestResult(this, code, resultObj);
    }

    /**
     * Returns null, not an empty list, when the key is missing or the array parses to no elements,
     * but an empty list when elements exist and every one is skipped. For example, an array of two
     * entries where one has no conversation object yields a one-element list.
     */
    private List<Conversation> parseConversationList(JSONObject jo, String key) {
        Object objs = jo.getJSONArray(key);
        List<SearchConResponse> ods = null;
        if (objs != null) {
            // The array is reserialised to a string and parsed again so that fastjson binds each
            // element onto SearchConResponse.
            ods = JSON.parseArray(((JSONArray) objs).toJSONString(), SearchConResponse.class);
        }
        List<Conversation> list = null;
        if (ods != null && ods.size() > 0) {
            list = new ArrayList<>();
            for (SearchConResponse od : ods) {
                if (od != null && od.getConversation() != null) {
                    // An entry without a conversation object is skipped; one without a message
                    // object keeps its conversation with no last message set.
                    Conversation con = od.getConversation().toBusinessModel();
                    if (con != null) {
                        if (od.getMessage() != null) {
                            con.setLastMsg(od.getMessage().toBusinessModel());
                        }
                        list.add(con);
                    }
                }
            }
        }
        return list;
    }
}
