/*
 * Calls "batchTranslateByMsgIds" and attaches the returned translations to messages already held
 * by MessageRecord. Each entry of "translateMessageList" is matched by message id to a stored
 * Message. That Message receives a TranslateMsgModel carrying the response's "supplier", the
 * translated body and the current locale. Only matched entries with a non-empty body are returned,
 * and errors go through the base handler before being logged as FAILED.
 */
package com.ctrip.implus.lib.network.request;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.database.record.MessageRecord;
import com.ctrip.implus.lib.logtrace.LogTraceUtils;
import com.ctrip.implus.lib.model.TranslateMsgModel;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.network.core.HttpRequest;
import com.ctrip.implus.lib.utils.CollectionUtils;
import com.ctrip.implus.lib.utils.OSUtils;

import java.util.ArrayList;
import java.util.List;

public class TranslateMsgIdsRequest extends HttpRequest<List<Message>> {
    @Override
    public String getApiName() {
        return "batchTranslateByMsgIds";
    }

    @Override
    public int getServiceCode() {
        return 11679;
    }

    @Override
    public String getExtraPath() {
        return "104168";
    }

    @Override
    public void onResponseError(JSONObject errorObj) {
        super.onResponseError(errorObj);
        LogTraceUtils.logRequestResult(this, ResultCallBack.StatusCode.FAILED, errorObj);
    }

    @Override
    public void onSuccessResponse(JSONObject resultObj) {
        String supplier = resultObj.getString("supplier");
        Object list = resultObj.getJSONArray("translateMessageList");
        // When the list key is absent, a null result is dispatched, and SUCCESS is logged
        // below.
        if (list != null) {
            List<com.ctrip.implus.lib.network.model.Message> imMsgs
                    = JSON.parseArray(((JSONArray) list).toJSONString(), com.ctrip.implus.lib.network.model.Message.class);
            if (CollectionUtils.isNotEmpty(imMsgs)) {
                List<Message> resultList = new ArrayList<>();
                for (com.ctrip.implus.lib.network.model.Message item : imMsgs) {
                    if (item != null) {
                        String msgId = item.getMsgId();
                        // Entries whose msgId finds no stored message, or whose translated body is
                        // empty, are skipped rather than failing the batch.
                        Message message = MessageRecord.getSharedInstance().getMessage("", msgId);
                        if (message != null && !TextUtils.isEmpty(item.getMessageBody())) {
                            TranslateMsgModel translateMsgModel = new TranslateMsgModel();
                            translateMsgModel.setSource(supplier);
                            translateMsgModel.setTranslateStatus(3);
                            translateMsgModel.setTranslateResult(item.getMessageBody());
                            translateMsgModel.setTranslateLang(OSUtils.getCurrentLocale());
                            // The translation is set on the Message object returned by the lookup,
                            // and that same object is what goes into the result list.
                            message.setTranslateContent(translateMsgModel);
                            resultList.add(message);
                        }
                    }
                }
                ResultCallBack.StatusCode code = ResultCallBack.StatusCode.SUCCESS;
                // A non-empty response list whose entries are all skipped dispatches an empty
                // list, whereas an empty response list dispatches null. For example, three entries
                // with one match yield a one-element list.
                dispatchResultOnBackground(code, resultList);
            } else {
                ResultCallBack.StatusCode code = ResultCallBack.StatusCode.SUCCESS;
                dispatchResultOnBackground(code, null);
            }
        } else {
            dispatchResultOnBackground(ResultCallBack.StatusCode.SUCCESS, null);
        }
        LogTraceUtils.logRequestResult(this, ResultCallBack.StatusCode.SUCCESS, resultObj);
    }

}
