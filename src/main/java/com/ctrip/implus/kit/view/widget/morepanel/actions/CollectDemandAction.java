/*
 * Collects customer demands. A click logs a trace event, then asynchronously fetches the
 * questionnaire list for the conversation's biz type and partner. On success the list is shown in
 * CollectDemandPanel, and the message body of the chosen item is posted as a CollectDemandEvent on
 * the UI thread through EventBusManager. Any other status shows a load-failed toast.
 */
package com.ctrip.implus.kit.view.widget.morepanel.actions;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.manager.EventBusManager;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.utils.IMTextUtils;
import com.ctrip.implus.kit.utils.ToastUtils;
import com.ctrip.implus.kit.view.widget.morepanel.CollectDemandPanel;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.logtrace.LogTraceManager;
import com.ctrip.implus.lib.manager.IMPlusAccountManager;
import com.ctrip.implus.lib.network.core.HttpRequest;
import com.ctrip.implus.lib.network.model.CollectDemandModel;
import com.ctrip.implus.lib.network.request.CollectDemandRequest;

import java.util.HashMap;
import java.util.List;

/**
 * des: 收集客户需求
 */
public class CollectDemandAction extends BaseAction {

    public CollectDemandAction() {
        super(R.mipmap.imkit_chat_media_collect_demand, SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_collect_customer_damand));
    }

    /**
     * Any status other than SUCCESS shows the toast. On success, the raw List is passed on
     * unchecked as a list of CollectDemandModel.
     */
    private void handleCollectQuestionsResult(ResultCallBack.StatusCode statusCode, List list, String errorMsg) {
        if (statusCode == ResultCallBack.StatusCode.SUCCESS) {
            showCollectDemandPanel(list);
        } else {
            ToastUtils.showShortToast(getActivity(), IMTextUtils.getSharkText(getActivity(), R.string.key_implus_load_failed));
        }
    }

    private void getCollectQuestions() {
        HttpRequest request = new CollectDemandRequest();
        HashMap<String, Object> params = new HashMap<>();
        params.put("bizType", getConversation().getBizType());
        // The partner id is sent under the key "gid", and the category is fixed to
        // "questionnaire".
        params.put("gid", getConversation().getPartnerId());
        params.put("category", "questionnaire");
        request.setParams(params);
        // The response is handled asynchronously; sendAsync returns before
        // handleCollectQuestionsResult runs.
        request.setCallBack((ResultCallBack<List>) (statusCode, targetObj, errorMsg) -> handleCollectQuestionsResult(statusCode, targetObj, errorMsg));
        request.sendAsync();
    }

    private void logClickEvent() {
        HashMap params = new HashMap<>();
        // Traces event "171366" with the current account uid under the key "verdoragent".
        params.put("verdoragent", IMPlusAccountManager.getInstance().getUid());
        LogTraceManager.getInstance().trace("171366", params);
    }

    private void showCollectDemandPanel(List<CollectDemandModel> list) {
        // Selecting an entry posts its message body on the UI thread, where CollectDemandEvent
        // subscribers pick it up.
        CollectDemandPanel.show(getActivity(), list, model -> {
            EventBusManager.postEventOnUiThread(new CollectDemandEvent(model.getMessageBody()));
        });
    }

    @Override
    public void onClick() {
        logClickEvent();
        getCollectQuestions();
    }

    /**
     * Event that carries the chosen demand's message body from the panel to its subscribers.
     */
    public static class CollectDemandEvent {

        public String messageBody;

        public CollectDemandEvent(String messageBody) {
            this.messageBody = messageBody;
        }
    }

}
