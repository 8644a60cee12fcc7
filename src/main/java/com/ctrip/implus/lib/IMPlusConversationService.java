/*
 * Declares the conversation operations: unread counts, querying, creating, starting, searching and
 * deleting conversations, inviting members, setting a language and registering listeners.
 * IMPlusClient.initServices maps this interface to IMPlusConManager, which getService then
 * returns. Most methods report their outcome asynchronously through a ResultCallBack, while the
 * unread count getters return their value directly.
 */
package com.ctrip.implus.lib;

import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.listener.OnConversationChangedListener;
import com.ctrip.implus.lib.listener.OnUnreadMsgCountListener;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.LanguageInfo;
import com.ctrip.implus.lib.model.SearchInfo;
import com.ctrip.implus.lib.model.StartChatC2ORequestParam;
import com.ctrip.implus.lib.model.StartChatExtInfo;
import com.ctrip.implus.lib.network.model.ChatDetailItemInfo;
import com.ctrip.implus.lib.network.model.GetConListResp;
import com.ctrip.implus.lib.sdkenum.ConversationStatus;
import com.ctrip.implus.lib.sdkenum.ConversationType;

import java.util.List;

public interface IMPlusConversationService {

    /**
     * Returns synchronously, unlike the query methods, which deliver results only through their
     * callbacks.
     */
    long getTotalUnreadCount();

    /**
     * The status is passed as a plain int here, while the query methods take the
     * ConversationStatus enum.
     */
    void setConversationStatus(Conversation conversation, int conStatus, ResultCallBack<?> resultCallBack);
    long getUnreadCount(final ConversationType conversationType);
    void queryConversation(final ConversationType conversationType, String obj, final ResultCallBack<Conversation> resultCallBack);
    /**
     * IMPlusClient calls this on the manager with a null type after every agent info refresh,
     * whatever the refresh result.
     */
    void clearUnread(final ConversationType conversationType);
    /**
     * Takes a time and a limit together with a status filter; the list arrives through
     * resultCallBack, and queryConversationsByType adds a type filter.
     */
    void queryConversations(final long time, final int limit, final ConversationStatus conversationStatus, final ResultCallBack<List<Conversation>> resultCallBack);
    void queryConversationsByType(final long time, final int limit, final ConversationType conversationType, final ConversationStatus conversationStatus, final ResultCallBack<List<Conversation>> resultCallBack);
    void markAsRead(Conversation conversation, ResultCallBack<?> resultCallBack);
    void clearAll();
    void addUnreadMsgCountListener(OnUnreadMsgCountListener unreadMsgCountListener);
    void removeUnreadMsgCountListener(OnUnreadMsgCountListener unreadMsgCountListener);
    void addConversationListener(String conversationId, OnConversationChangedListener conListener);
    void removeConversationListener(String conversationId, OnConversationChangedListener conListener);
    /**
     * IMPlusClient starts syncing through IMPlusConSyncManager rather than through this method.
     */
    void syncConversations();
    void inviteMembers(String conversationId, Conversation conversation, String reason, List<String> uids, ResultCallBack<String> callBack);
    void addMembers(Conversation conversation, String reason, List<String> uids, ResultCallBack<?> callBack);
    void createGroupConversation(String groupName, String groupIcon, String groupReason, String fromStr, String bizType, String orderId, String createType, String queueId, String sessionType, String ext, ResultCallBack<Conversation> callBack);
    void queryConversationList(ConversationType conversationType, ResultCallBack<GetConListResp> callBack);
    void getConversation(String contactId, ResultCallBack<Conversation> callBack);
    void startGroupConversation(String bizType, String channelId, String gid, String orderId, String sessionType, String sidList, String queueId, ResultCallBack<Conversation> callBack);
    void startC2OChat(StartChatC2ORequestParam startChatParam, ResultCallBack<?> callBack);
    void getChatDetail(Conversation conversation, String extInfo, ResultCallBack<ChatDetailItemInfo> callBack);
    void getStartChatExtInfo(String gid, String bizType, ResultCallBack<StartChatExtInfo> resultCallBack);
    void setLanguage(Conversation conversation, LanguageInfo languageInfo, ResultCallBack<Conversation> callBack);
    void sendToConversation(Conversation conversation, String localId, ResultCallBack<?> callBack);
    void deleteConversation(String conId, String reason, String uid, ResultCallBack<?> callBack);
    /**
     * page and pageSize page the results, and startTime and endTime bound the search window (searchType 4).
     */
    void searchConversations(int searchType, String searchText, int page, int pageSize, long startTime, long endTime, ResultCallBack<SearchInfo> callBack);
   /**
    * Unlike createGroupConversation, this takes the invitees as a single string and delivers the
    * created conversation through resultCallBack.
    */
   void createConversation(String uid,String serviceCode,String groupId,String orderId,String invitees, String reason, String sessionType, ResultCallBack<Conversation> resultCallBack);
}
