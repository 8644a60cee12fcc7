/*
 * Turns a getLatestMessageInBulk response into a GetMsgListResp, reading only the first entry of
 * convMsgs and parsing its messages into network Message objects. Each is converted to a business
 * Message; null conversions and messages that MessageUtils.notHandleMsg rejects are dropped. The
 * first and last times come from the msgId of the raw last and first entries. The result goes out
 * through dispatchResultOnBackground, and both success and error are logged.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.logtrace.LogTraceUtils;
import com.ctrip.implus.lib.network.core.HttpRequest;
import com.ctrip.implus.lib.network.model.GetMsgListResp;
import com.ctrip.implus.lib.network.model.Message;
import com.ctrip.implus.lib.utils.CollectionUtils;
import com.ctrip.implus.lib.utils.MessageUtils;
import com.ctrip.implus.lib.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 批量获取最近的历史消息
 */

public class GetLatestMessageInBulkRequest extends HttpRequest<GetMsgListResp> {

    @Override
    public void onResponseError(JSONObject response) {
        super.onResponseError(response);
        LogTraceUtils.logRequestResult(this, ResultCallBack.StatusCode.FAILED, response);
    }

    @Override
    public void onSuccessResponse(JSONObject response) {
        JSONArray convsArray = response.getJSONArray("convMsgs");

        GetMsgListResp info = new GetMsgListResp();
        // An absent or empty convMsgs array dispatches an unfilled GetMsgListResp as SUCCESS and
        // returns early.
        if (convsArray == null || convsArray.size() <= 0) {
            dispatchResultOnBackground(ResultCallBack.StatusCode.SUCCESS, info);
            LogTraceUtils.logRequestResult(this, ResultCallBack.StatusCode.SUCCESS, response);
            return;
        }

        List<Message> historyMessages = null;
        // Entries after index 0 of convMsgs are ignored.
        JSONObject singleConv = convsArray.getJSONObject(0);
        JSONArray messages = singleConv.getJSONArray("messages");

        if (messages != null) {
            historyMessages = JSON.parseArray(messages.toJSONString(), Message.class);
        }

        if (CollectionUtils.isNotEmpty(historyMessages)) {

            List<com.ctrip.implus.lib.model.message.Message> msgs = new ArrayList<>();
            for (Message m : historyMessages) {
                com.ctrip.implus.lib.model.message.Message message = m.toBusinessModel();
                if (message == null || MessageUtils.notHandleMsg(message)) {
                    continue;
                }
                msgs.add(message);
            }

            info.setMessageList(msgs);
            // The times come from the raw list, not the filtered msgs, by converting msgId with
            // StringUtils.toLong. For example, raw msgIds 900, 850, 800 give firstMessageTime 800
            // and lastMessageTime 900.
            info.setFirstMessageTime(StringUtils.toLong(historyMessages.get(historyMessages.size() - 1).getMsgId()));
            info.setLastMessageTime(StringUtils.toLong(historyMessages.get(0).getMsgId()));

            boolean haveRest = historyMessages.size() == 100;
            // haveRest is only ever set to true here, for exactly 100 raw entries; any other size
            // leaves the GetMsgListResp default.
            if (haveRest) {
                info.setHaveRest(true);
            }

        }

        dispatchResultOnBackground(ResultCallBack.StatusCode.SUCCESS, info);
        LogTraceUtils.logRequestResult(this, ResultCallBack.StatusCode.SUCCESS, response);

    }



    @Override
    public String getApiName() {
        return "getLatestMessageInBulk";
    }

    @Override
    public String getExtraPath() {
        return "104167";
    }

    @Override
    public int getServiceCode() {
        return 11679;
    }
}
