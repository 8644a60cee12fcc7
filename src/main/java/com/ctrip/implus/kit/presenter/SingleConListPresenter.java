package com.ctrip.implus.kit.presenter;

import com.ctrip.implus.kit.contract.SingleConListContract;
import com.ctrip.implus.lib.IMPlusChatService;
import com.ctrip.implus.lib.IMPlusClient;
import com.ctrip.implus.lib.IMPlusConnectionService;
import com.ctrip.implus.lib.IMPlusConversationService;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.sdkenum.ConversationStatus;
import com.ctrip.implus.lib.sdkenum.ConversationType;
import com.ctrip.implus.lib.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SingleConListPresenter extends MVPBasePresenter<SingleConListContract.ISingleConListView> implements SingleConListContract.ISingleConListPresenter {
    private List<Conversation> conversations = new ArrayList<>();

    private void updateConversations(List<Conversation> conversationList, boolean isRefresh, int loadMore) {
        synchronized (conversations) {
            if (isRefresh) {
                conversations.clear();
            }
            if (conversationList != null && conversationList.size() > 0) {
                for (Conversation conversation : conversationList) {
                    if (conversations.contains(conversation)) {
                        //access to subscript.
                        int index = conversations.indexOf(conversation);
                        //replace elements.
                        conversations.set(index, conversation);
                    } else {
                        //add elements.
                        conversations.add(conversation);
                    }
                }
            }
            //in order.
            Collections.sort(conversations);
            //refresh view.
            refreshView(loadMore);
        }
    }

    private void refreshView(int loadMode) {
        if (view != null) {
            view.showConversations(conversations, loadMode);
        }
    }

    private void requestSingleConversations() {
        IMPlusClient.getService(IMPlusConversationService.class).clearUnread(ConversationType.SINGLE);
    }

    @Override
    public void loadConversations(int loadMode) {
        long lastTime = 0;
        boolean isRefresh = true;
        if (loadMode == 1) {

        } else if (loadMode == 2) {
            //get last conversation time.
            lastTime = conversations.get(conversations.size() - 1).getLastActiveTime();
            isRefresh = false;
        }

        boolean finalIsReset = isRefresh;
        IMPlusClient.getService(IMPlusConversationService.class).queryConversationsByType(lastTime, 20, ConversationType.SINGLE, ConversationStatus.OPEN, new ResultCallBack<List<Conversation>>() {
            @Override
            public void onResult(StatusCode code, List<Conversation> result, String msg) {
                if (view != null) {
                    view.loadConversationComplate();
                    if (result != null && result.size() > 0) {
                        //Whether there is more data or not.
                        int loadMode = 2;
                        if (result.size() == 20) {
                            loadMode = 1;
                        }
                        updateConversations(result, finalIsReset, loadMode);
                    } else {
                        view.showConversations(conversations, 2);
                    }
                }
            }
        });
    }

    private void clearChatHistory(List<Conversation> conversations) {
        if (conversations != null && conversations.size() > 0) {
            for (Conversation conversation : conversations) {
                IMPlusClient.getService(IMPlusChatService.class).deleteConversation(conversation);
            }
        }
    }

    @Override
    public void onConversationChanged(Conversation conversation) {
        if (conversation == null) {
            return;
        }
        List<Conversation> cons = new ArrayList<>();
        cons.add(conversation);
        updateConversations(cons, false, 3);
    }

    @Override
    public void onConversationChanged(List<Conversation> changedConversations) {
        if(CollectionUtils.isEmpty(changedConversations)){
            return;
        }
        updateConversations(changedConversations, false, 3);
    }

    @Override
    public void requestConversations() {
        requestSingleConversations();
    }

    @Override
    public void onHiddenChanged(boolean isHidden) {
        super.onHiddenChanged(isHidden);

        if (!isHidden) {
            requestConversations();
            IMPlusClient.getService(IMPlusConnectionService.class).reconnect(true, null);
        }
    }

}
