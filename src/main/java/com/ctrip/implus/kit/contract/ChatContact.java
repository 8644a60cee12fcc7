/*
 * Declares the chat screen's view/presenter pair. IChatView lists what can be pushed to the
 * screen: titles, unread count, messages, predictions, score view, dialogs and conversation
 * lifecycle events. IChatPresenter lists what the screen can request: loading and paging messages,
 * sending, resending, revoking and deleting them, starting or creating chats, inviting, finishing
 * and restarting. Every view method and every presenter method except getSessionMode returns void.
 */
package com.ctrip.implus.kit.contract;

import android.view.View;

import com.ctrip.implus.kit.presenter.IPresenter;
import com.ctrip.implus.kit.view.IView;
import com.ctrip.implus.kit.view.fragment.BaseFragment;
import com.ctrip.implus.kit.view.widget.dialog.DialogHandleEvent;
import com.ctrip.implus.kit.view.widget.morepanel.actions.BaseAction;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.model.InputPrediction;
import com.ctrip.implus.lib.model.ScoreStatusInfo;
import com.ctrip.implus.lib.model.StartChatC2ORequestParam;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.network.model.ChatDetailItemInfo;
import com.ctrip.implus.lib.sdkenum.AgentState;
import com.ctrip.implus.lib.sdkenum.MessageSendStatus;

import java.util.List;

/**
 * 聊天页面 契约接口类
 */
public interface ChatContact {

    /**
     * The view receives data and events only; none of its methods hands anything back to the
     * caller.
     */
    interface IChatView extends IView {
        void onAvatarClick(boolean isAgnet, String userID);

        void updateTitleUnreadCount(long unReadCount);

        void addExtendPanelAction(BaseAction action);

        void updateTitle(Conversation conversation);

        void setInputText(String text);

        void showProgressDialog(String msg);

        void dismissProgressDialog();

        void showDropOutDialog();

        void onConversationReady(Conversation conversation);

        void onConversationRefresh(Conversation conversation);

        void onConversationNotExist();

        void onChatFinished();

        void onChatRestart();

        void addFragment(BaseFragment fragment);

        void setLoadMoreEnabled(boolean canLoad);

        /**
         * scrollToBottom tells the view to show the newest message.
         */
        void showMessages(List<Message> messages, boolean scrollToBottom, List<GroupMember> lastGroupMembers);

        /**
         * The boolean travels with the prediction list; what it does to the message list is
         * decided by the implementing view.
         */
        void showPredictionList(List<InputPrediction> predictions, boolean isDismissMessages);

        void showScoreView(ScoreStatusInfo score, String vendorName, ResultCallBack resultCallBack);

        /***
         * 显示确认框
         * @param state
         */
        void showAgentStateConfirmDialog(final AgentState state);

        void showSingleDialog(String title, String content);

        void showSingleDialogWithCallback(String title, String content, DialogHandleEvent confirmEvent);
    }

    /**
     * Operations whose outcome matters to the caller (score check, restart, revoke) take a
     * ResultCallBack instead of returning a value.
     */
    interface IChatPresenter extends IPresenter {
        String getSessionMode();

        void setConversation(Conversation conversation);

        /**
         * Returns void, so a caller gets no conversation back directly from this call.
         */
        void getConversation(String conversationId);

        void checkScoreStatus(ResultCallBack callback);

        void checkPreShareMessage();

        void loadMoreChatMessages();

        void loadMessages();

        void browserPictures(Message message, View networkImageView);

        void sendMessage(Message message);

        /**
         * All ten parameters are Strings and purely positional; accessToken is seventh here but
         * second in createChatB2B/B2O, so a misordered call still compiles.
         */
        void startChatB2C(String imToken, String sessionId, String vendorId, String sessionExtraParams, String sessionReferUrl, String userExtralParams,
                          String accessToken, String purifyParam, String vendorAgentId, String sessionEnv);

        /**
         * createChatB2B and createChatB2O have identical signatures, so calling the wrong one is
         * not caught by the compiler.
         */
        void createChatB2B(String imToken, String accessToken, String sessionId, String sessionEnv, String ext, String sessionReferUrl, String jumpLinkText);

        void createChatB2O(String imToken, String accessToken, String sessionId, String sessionEnv, String ext, String sessionReferUrl, String jumpLinkText);

        void dropOutManual();

        void deleteMessage(Message message);

        void restartChat(ResultCallBack callback);


        /**
         * The new status is passed explicitly rather than read from the message.
         */
        void updateMessageStatus(Message message, MessageSendStatus sendStatus);

        void reSendMessage(Message message);

        void revokeMessage(Message message, ResultCallBack callback);

        void finishChat();

        void inviteOperatorServer(StartChatC2ORequestParam param);

        void addMessageReceiveListener();

        void makeMessageAsRead();

        void getRelativeQuestions(String keyword, ChatDetailItemInfo qaId);
    }
}
