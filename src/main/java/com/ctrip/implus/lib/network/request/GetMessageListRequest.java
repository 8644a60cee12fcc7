/*
 * Loads one page of chat messages. The "rangeMessage" object is read and converted to business
 * messages, then wrapped in a GetMsgListResp together with a has-more flag and the times of the
 * first and last message. That response is dispatched and then logged.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.logtrace.LogTraceUtils;
import com.ctrip.implus.lib.network.core.HttpRequest;
import com.ctrip.implus.lib.network.model.GetMsgListResp;
import com.ctrip.implus.lib.network.model.Message;
import com.ctrip.implus.lib.network.model.RangeMessage;
import com.ctrip.implus.lib.utils.CollectionUtils;
import com.ctrip.implus.lib.utils.MessageUtils;

import java.util.ArrayList;
import java.util.List;

public class GetMessageListRequest extends HttpRequest<GetMsgListResp> {

    @Override
    public String getApiName() {
        return "getMessageList";
    }

    @Override
    public String getExtraPath() {
        return "103762";
    }

    @Override
    public void onResponseError(JSONObject jsonObj) {
        super.onResponseError(jsonObj);
        LogTraceUtils.logRequestResult(this, ResultCallBack.StatusCode.FAILED, jsonObj);
    }

    @Override
    public void onSuccessResponse(JSONObject jsonObj) {
        // A missing "rangeMessage" yields null, which is treated as an empty page.
        RangeMessage rangeMessage = jsonObj.getObject("rangeMessage", RangeMessage.class);
        // The raw server messages are kept alongside the converted list because both the paging
        // flag and the fallback times are taken from them.
        List<Message> msgList = rangeMessage != null ? rangeMessage.getMessages() : null;
        List<com.ctrip.implus.lib.model.message.Message> infoList = rangeMessage != null ? rangeMessage.toBusinessModel() : new ArrayList<com.ctrip.implus.lib.model.message.Message>();

        GetMsgListResp getMessageListResp = new GetMsgListResp();
        getMessageListResp.setMessageList(infoList);
        // More pages are assumed only when the raw page is exactly 100 long; for example 100
        // messages gives true, while 99 messages or an empty page gives false.
        getMessageListResp.setHaveRest(CollectionUtils.isNotEmpty(msgList) && msgList.size() == 100);
        // Times come from the first and last entries of the converted list first; if conversion
        // yielded nothing but raw messages exist, their createTime values are used instead, and
        // with no messages at all neither time is set.
        if (CollectionUtils.isNotEmpty(infoList)) {
            getMessageListResp.setFirstMessageTime(MessageUtils.getMsgTime(infoList.get(0)));
            getMessageListResp.setLastMessageTime(MessageUtils.getMsgTime(infoList.get(infoList.size() - 1)));
        } else if (CollectionUtils.isNotEmpty(msgList)) {
            getMessageListResp.setFirstMessageTime(msgList.get(0).getCreateTime());
            getMessageListResp.setLastMessageTime(msgList.get(msgList.size() - 1).getCreateTime());
        }
        dispatchResultOnBackground(ResultCallBack.StatusCode.SUCCESS, getMessageListResp);
        LogTraceUtils.logRequestResult(this, ResultCallBack.StatusCode.SUCCESS, jsonObj);
    }

}
