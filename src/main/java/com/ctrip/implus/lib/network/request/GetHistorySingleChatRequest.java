/*
 * Converts a getHistorySingleChat response into a GetMsgListResp. The messages array is parsed
 * into SingleMessage entries and each is converted to a business Message. Entries that convert to
 * null, or that MessageUtils.notHandleMsg rejects, are dropped. haveRest comes from the raw page
 * size, and the first and last message times come from the server value or the kept messages. The
 * result goes out through dispatchResultOnBackground, and both outcomes are logged.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.logtrace.LogTraceUtils;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.network.core.HttpRequest;
import com.ctrip.implus.lib.network.model.GetMsgListResp;
import com.ctrip.implus.lib.network.model.SingleMessage;
import com.ctrip.implus.lib.utils.CollectionUtils;
import com.ctrip.implus.lib.utils.MessageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取历史消息
 */

public class GetHistorySingleChatRequest extends HttpRequest<GetMsgListResp> {

    @Override
    public void onResponseError(JSONObject response) {
        super.onResponseError(response);
        LogTraceUtils.logRequestResult(this, ResultCallBack.StatusCode.FAILED, response);
    }


    @Override
    public void onSuccessResponse(JSONObject response) {

        List<SingleMessage> historyMessages = null;

        JSONArray messages = response.getJSONArray("messages");

        if (messages != null) {
            historyMessages = JSON.parseArray(messages.toJSONString(), SingleMessage.class);
        }

        GetMsgListResp info = new GetMsgListResp();

        if (historyMessages != null && historyMessages.size() > 0) {

            List<Message> msgs = new ArrayList<>();
            for (SingleMessage m : historyMessages) {
                if (m != null) {
                    Message message = m.toBusinessModel();
                    if (message == null || MessageUtils.notHandleMsg(message)) {
                        continue;
                    }
                    msgs.add(message);
                }
            }

            // The raw parsed entries are counted before filtering: exactly 100 sets haveRest true,
            // and any other size, such as 99, sets it false.
            boolean haveRest = historyMessages.size() == 100;
            info.setHaveRest(haveRest);
            info.setMessageList(msgs);

            long firstMessageTime = response.getLongValue("lastMessageTime");
            // The server's lastMessageTime becomes firstMessageTime when it is positive or when
            // nothing was kept. Otherwise the time of the last kept message is used. For example,
            // lastMessageTime 0 with three kept messages takes the time of msgs.get(2).
            info.setFirstMessageTime(firstMessageTime > 0 || !CollectionUtils.isNotEmpty(msgs) ? firstMessageTime : MessageUtils.getMsgTime(msgs.get(msgs.size() - 1)));
            if (CollectionUtils.isNotEmpty(msgs)) {
                // If every message was filtered out, lastMessageTime is left unset on this branch.
                info.setLastMessageTime(MessageUtils.getMsgTime(msgs.get(0)));
            }
        } else {
            info.setHaveRest(false);
            info.setLastMessageTime(0);
            info.setFirstMessageTime(0);
        }

        dispatchResultOnBackground(ResultCallBack.StatusCode.SUCCESS, info);
        LogTraceUtils.logRequestResult(this, ResultCallBack.StatusCode.SUCCESS, response);
    }


    @Override
    public String getApiName() {
        return "getHistorySingleChat";
    }

    @Override
    public String getExtraPath() {
        return "103759";
    }

}
