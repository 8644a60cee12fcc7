package com.ctrip.implus.kit.presenter;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ctrip.implus.kit.contract.ShareListContract;
import com.ctrip.implus.kit.manager.ChatMessageManager;
import com.ctrip.implus.kit.model.IMPlusShareModel;
import com.ctrip.implus.lib.IMPlusClient;
import com.ctrip.implus.lib.IMPlusConversationService;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.manager.IMPlusAccountManager;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.model.message.MessageBuilder;
import com.ctrip.implus.lib.sdkenum.ConversationStatus;
import com.ctrip.implus.lib.sdkenum.MessageDirection;
import com.ctrip.implus.lib.sdkenum.MessageSendStatus;
import com.ctrip.implus.lib.utils.MessageUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

public class ShareListPresenter extends MVPBasePresenter<ShareListContract.IShareView> implements ShareListContract.ISharePresenter {
    private static final int pageSize = 20;
    private List<Conversation> conversations = new ArrayList<>();
    private static Handler handler = new Handler(Looper.getMainLooper());
    public static Message pendingMessage;
    private static Runnable pendingSendTask = new Runnable() {
        @Override
        public void run() {
            if (pendingMessage == null) {
                return;
            }
            ChatMessageManager.getInstance().sendMessage(pendingMessage, null, true);
            pendingMessage = null;
        }
    };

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
            if (view != null) {
                view.refreshUI(conversations, loadMore);
            }
        }
    }

    public static void cancelPendingSend() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        if (pendingSendTask == null) {
            return;
        }
        handler.removeCallbacks(pendingSendTask);
    }

    public static Message getPendingMessage(String chatId) {
        cancelPendingSend();
        if (pendingMessage == null) {
            return null;
        }

        if (TextUtils.isEmpty(pendingMessage.getPartnerId()) || TextUtils.isEmpty(pendingMessage.getMessageFromId())) {
            schedulePendingSend(false);
            return null;
        } else if (!pendingMessage.getPartnerId().equalsIgnoreCase(chatId)) {
            schedulePendingSend(false);
            return null;
        } else if (!pendingMessage.getMessageFromId().equalsIgnoreCase(IMPlusAccountManager.getInstance().getUid())) {
            schedulePendingSend(false);
            return null;
        } else {
            return pendingMessage;
        }
    }

    public static void schedulePendingSend(boolean isDelay) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        if (pendingSendTask == null) {
            return;
        }
        handler.removeCallbacks(pendingSendTask);
        if (isDelay) {
            handler.postDelayed(pendingSendTask, 1500);
        } else {
            handler.post(pendingSendTask);
        }
    }

    @Override
    public void loadConversations(int loadMore) {
        long lastTime = 0;
        boolean isRefresh = true;
        if (loadMore == 2) {
            //get last conversation time.
            lastTime = conversations.get(conversations.size() - 1).getLastActiveTime();
            isRefresh = false;
        }

        boolean finalIsReset = isRefresh;
        IMPlusClient.getService(IMPlusConversationService.class).queryConversations(lastTime, pageSize, ConversationStatus.OPEN, new ResultCallBack<List<Conversation>>() {
            @Override
            public void onResult(StatusCode code, List<Conversation> result, String msg) {
                if (view != null) {
                    view.loadConversationComplete();

                    int dataLoadState = 2;
                    if (result != null && result.size() > 0) {
                        if (result.size() == pageSize) {
                            dataLoadState = 1;
                        } else {
                            dataLoadState = 2;
                        }

                        updateConversations(result, finalIsReset, dataLoadState);
                    } else {
                        view.refreshUI(conversations, dataLoadState);
                    }
                }
            }
        });
    }

    @Override
    public void shareToConversation(Conversation conversation, Message shareMessage, IMPlusShareModel eachShare, boolean isAnimation) {
        if (shareMessage != null) {//send messages.
            shareMessage.setPartnerId(conversation.getPartnerId());

            shareMessage.setMessageId("-1");
            shareMessage.setLocalId(MessageUtils.generateMsgLocalId());
            shareMessage.setConversationType(conversation.getType());
            shareMessage.setMessageDirection(MessageDirection.SEND);
            shareMessage.setMessageFromId(IMPlusAccountManager.getInstance().getUid());
            shareMessage.setMessageToId(conversation.getPartnerId());
            shareMessage.setSendStatus(MessageSendStatus.SENDING);
            shareMessage.setSendTime(Calendar.getInstance(TimeZone.getDefault()).getTimeInMillis());

            if (!isAnimation) {
                ChatMessageManager.getInstance().sendMessage(shareMessage, null, true);
            } else {
                //send later through the handler.
                pendingMessage = shareMessage;
                schedulePendingSend(true);
            }

            if (view != null) {
                view.dismissSharePage(false);
            }

        } else if (eachShare != null) {
            //create card message.
            Message message = MessageBuilder.createCardMessageWithImageUrl(conversation.getType(), conversation.getPartnerId(),conversation.getBizType(), eachShare.getTitle(), eachShare.getMessage(), eachShare.getImageUrl(), eachShare.getWebpageUrl());
            ChatMessageManager.getInstance().sendMessage(message, null, true);

            if (view != null) {
                view.dismissSharePage(true);
            }
        }
    }

}
