/*
 * Connects the chat UI to the IM channel, the local message and conversation tables, and a set of
 * HTTP chat APIs. Outgoing messages are stored locally first, then sent through the channel or an
 * AI-chat HTTP request, and the stored row and conversation time are updated from the reply.
 * Incoming messages run through processIncomingMessages: it reads the newest stored message,
 * creates a conversation row if needed, then dispatchMessages filters out stale input, updates
 * unread counts and calls the listeners. The paging requests all feed saveSyncedMessages, which
 * widens the per-partner oldest and latest sync times in SyncFlagRecord that the next page request
 * reads. initialize must run before messages arrive, because it is what registers this instance as
 * the channel's receive listener.
 */
package com.ctrip.implus.lib.manager;

import android.common.lib.logcat.L;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.ctrip.implus.lib.IMPlusChatService;
import com.ctrip.implus.lib.R;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.callback.SendMessageCallBack;
import com.ctrip.implus.lib.database.record.AgentRecord;
import com.ctrip.implus.lib.database.record.ConversationRecord;
import com.ctrip.implus.lib.database.record.MessageRecord;
import com.ctrip.implus.lib.database.record.SyncFlagRecord;
import com.ctrip.implus.lib.listener.OnMessageReceiptListener;
import com.ctrip.implus.lib.listener.OnReceiveMessageListener;
import com.ctrip.implus.lib.manager.imchannel.IIMChannel;
import com.ctrip.implus.lib.model.AgentInfo;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.InputPrediction;
import com.ctrip.implus.lib.model.ScoreStatusInfo;
import com.ctrip.implus.lib.model.SessionStatusInfo;
import com.ctrip.implus.lib.model.message.CustomMessage;
import com.ctrip.implus.lib.model.message.CustomSystemMessage;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.model.message.MessageContent;
import com.ctrip.implus.lib.model.message.SystemMessage;
import com.ctrip.implus.lib.model.message.TextMessage;
import com.ctrip.implus.lib.network.core.HttpRequest;
import com.ctrip.implus.lib.network.model.CardMessageInfo;
import com.ctrip.implus.lib.network.model.ChatDetailItemInfo;
import com.ctrip.implus.lib.network.model.GetMsgListResp;
import com.ctrip.implus.lib.network.model.MsgLocalId;
import com.ctrip.implus.lib.network.model.MsgLocalIdList;
import com.ctrip.implus.lib.network.model.SendAIChatMsgRespModel;
import com.ctrip.implus.lib.network.model.ShortcutInfo;
import com.ctrip.implus.lib.network.model.TranslateInfo;
import com.ctrip.implus.lib.network.request.CheckScoreStatusRequest;
import com.ctrip.implus.lib.network.request.CheckSessionStatusRequest;
import com.ctrip.implus.lib.network.request.DropOutManualRequest;
import com.ctrip.implus.lib.network.request.GetCardMessageFromURLRequest;
import com.ctrip.implus.lib.network.request.GetGroupLatestMsgLocalIdRequest;
import com.ctrip.implus.lib.network.request.GetHistorySingleChatRequest;
import com.ctrip.implus.lib.network.request.GetLatestMessageInBulkRequest;
import com.ctrip.implus.lib.network.request.GetMessageListRequest;
import com.ctrip.implus.lib.network.request.GetMessageTranslate;
import com.ctrip.implus.lib.network.request.GetQuickReplyRequest;
import com.ctrip.implus.lib.network.request.GetRelativeQuestions;
import com.ctrip.implus.lib.network.request.GetShortcutRequest;
import com.ctrip.implus.lib.network.request.PutAdviceOfReadByMsgIdRequest;
import com.ctrip.implus.lib.network.request.SendAIChatMessageRequest;
import com.ctrip.implus.lib.network.request.TranslateMsgIdsRequest;
import com.ctrip.implus.lib.sdkenum.ConversationChannel;
import com.ctrip.implus.lib.sdkenum.ConversationStatus;
import com.ctrip.implus.lib.sdkenum.ConversationType;
import com.ctrip.implus.lib.sdkenum.MessageDirection;
import com.ctrip.implus.lib.sdkenum.MessageReadStatus;
import com.ctrip.implus.lib.sdkenum.MessageSendStatus;
import com.ctrip.implus.lib.sdkenum.SystemMessageType;
import com.ctrip.implus.lib.utils.CollectionUtils;
import com.ctrip.implus.lib.utils.ContextHolder;
import com.ctrip.implus.lib.utils.MessageUtils;
import com.ctrip.implus.lib.utils.StringUtils;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import ctrip.android.imlib.nodb.sdk.IMSDK;
import ctrip.android.imlib.nodb.sdk.listener.IMChatManagerListener;
import ctrip.android.imlib.nodb.sdk.model.IMMessage;
import ctrip.android.imlib.nodb.sdk.model.IMRevokeMessageNotification;
import ctrip.android.imlib.nodb.sdk.msg.IMChatService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton that is both the chat service facade and the channel's receive listener,
 * so incoming messages land in onReceiveMessage and onReceiveMessages below.
 */
public class IMPlusChatManager implements IMPlusChatService, OnReceiveMessageListener, IMPlusManager {

    /**
     * Static map from lower-cased conversation id to one listener. It stays null until the first
     * addMessageListener, and initialize sets it back to null, which drops every earlier
     * registration.
     */
    private static Map<String, OnReceiveMessageListener> receiveMessageListeners;
    /**
     * Holds one receipt listener. Each addReceiptListener call replaces it, and it is read when a
     * delayed receipt callback fires, not when it is posted.
     */
    private OnMessageReceiptListener messageReceiptListener;
    /**
     * Key used when a caller passes an empty key. notifyMessageListeners also delivers every batch
     * to the listener under this key, on top of the per-conversation listener.
     */
    private static final String DEFAULT_LISTENER_KEY = "default_key";
    /**
     * Cached info for the current agent. buildConversationIfNeeded loads it lazily,
     * onAgentInfoLoaded fills it asynchronously, and release clears it so the next single-chat
     * message reloads it.
     */
    private AgentInfo agentInfo;

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static IMPlusChatManager instance = new IMPlusChatManager();

    public static IMPlusChatManager getInstance() {
        return instance;
    }

    @Override
    public void sendMessage(Message message, SendMessageCallBack sendMessageCallBack) {
        L.d("enter sendMessage method;");
        IIMChannel channel = IMPlusChannelManager.getInstance().getCtripChannel();
        // Returns silently when there is no channel or no message, so the callback is not called
        // in that case.
        if (channel == null || message == null) {
            return;
        }
        // Gives the message a fresh local id when it has none or holds the "-1" placeholder. The
        // local row and the later send result are matched by this id.
        if (TextUtils.isEmpty(message.getLocalId()) || StringUtils.isEquals("-1", message.getLocalId())) {
            message.setLocalId(MessageUtils.generateMsgLocalId());
        }
        //数据库中先插入一条数据
        MessageRecord.getSharedInstance().insertMessage(message);
        // The conversation is looked up by partner id. onChanged below is called even when no
        // conversation is found, and the stored time is only updated when a conversation with an
        // id exists.
        Conversation conversation = ConversationRecord.getInstance().findConversation(message.getPartnerId());
        if (conversation != null && !TextUtils.isEmpty(conversation.getConversationId())) {
            long currentTime = System.currentTimeMillis();
            conversation.setLastActiveTime(currentTime);
            ConversationRecord.getInstance().updateLastMsgTime(currentTime, conversation.getPartnerId());
        }
        IMPlusConManager.getInstance().onChanged(conversation);

        // On a SENT result the conversation is read again from the table and re-announced, so the
        // list shows the state stored after the send. Every result, including failures, is passed
        // to the caller's callback when one was given.
        channel.sendMessage2(message, (message1, messageSendStatus, errMsg) -> {
            if (messageSendStatus == MessageSendStatus.SENT) {
                Conversation conversation1 = ConversationRecord.getInstance().findConversation(message1.getPartnerId());
                IMPlusConManager.getInstance().onChanged(conversation1);
            }
            if (sendMessageCallBack != null) {
                sendMessageCallBack.onSendResult(message1, messageSendStatus, errMsg);
            }
        });
    }

    @Override
    public void retryMessage(final Message message) {
        // Only writes the message's play status to the table on a background thread. Nothing is
        // sent over the network here.
        ThreadUtils.runOnBackgroundThread(() -> MessageRecord.getSharedInstance().updatePlayStatus(message.getMessageId(), message.getPlayStatus()));
    }

    @Override
    public void isMessageSent(final Message message, ResultCallBack<Boolean> resultCallBack) {
        // A message without a valid server id exists only locally, so its row is deleted by
        // partner id and local id, and that delete alone reports to the callback.
        if (!MessageUtils.effectiveID(message.getMessageId())) {
            MessageRecord.getSharedInstance().deleteMessage(message.getPartnerId(), message.getLocalId(), resultCallBack);
            return;
        }
        // For messages that have a server id, the same callback goes both to the local delete by
        // id and to the channel's delete, so it can be reached from both.
        deleteConversations(Collections.singletonList(message.getMessageId()), resultCallBack);
        IIMChannel ctripChannel = IMPlusChannelManager.getInstance().getCtripChannel();
        if (ctripChannel != null) {
            ctripChannel.deleteMessage2(message, resultCallBack);
        }
    }

    @Override
    public void deleteMessage(final Message message) {
        //只有自定义消息需要更新内容
        if (!(message.getContent() instanceof CustomMessage)) {
            return;
        }
        // The table write is keyed by server message id and runs off the calling thread.
        ThreadUtils.runOnBackgroundThread(() -> MessageRecord.getSharedInstance().updateContent(message.getMessageId(), message.getContent()));
    }

    @Override
    public void initialize() {
        // Expects the channel to exist, because it is used without a null check. Registering this
        // instance routes all channel deliveries into onReceiveMessage and onReceiveMessages.
        IIMChannel communicationBaseChannel = IMPlusChannelManager.getInstance().getCtripChannel();
        communicationBaseChannel.setReceiveListener(this);
        // Resetting the static map means listeners added before initialize are forgotten, so
        // screens must register again afterwards.
        receiveMessageListeners = null;
    }

    @Override
    public void release() {
        // Empties the listener map but keeps the map itself and the channel registration. Later
        // messages are still processed and stored but reach no UI listener.
        if (receiveMessageListeners != null) {
            receiveMessageListeners.clear();
        }
        messageReceiptListener = null;
        agentInfo = null;
    }

    @Override
    public void revokeMessage(Message message, ResultCallBack<Message> resultCallBack) {
        IIMChannel channel = IMPlusChannelManager.getInstance().getCtripChannel();
        // With no channel the request is dropped and the callback is not called.
        if (channel != null) {
            channel.revokeMessage(message, resultCallBack);
        }
    }

    @Override
    public void onReceiveMessage(Message message) {
        if (message == null) {
            return;
        }
        MessageContent messageContent = message.getContent();
        // Both kinds of system content go to handleSystemMessage, which consumes read receipts and
        // control types and passes any other system content back to processIncomingMessages.
        if (messageContent instanceof SystemMessage || messageContent instanceof CustomSystemMessage) {
            handleSystemMessage(message);
            return;
        }
        // A single message is passed as the second argument; batches use the first.
        processIncomingMessages(null, message);
    }


    @Override
    public void onReceiveMessages(List<Message> messageList) {
        if (CollectionUtils.isEmpty(messageList)) {
            return;
        }
        // Empty or null batches are ignored above, so processIncomingMessages always gets at least
        // one message from here.
        processIncomingMessages(messageList, null);
    }

    @Override
    public void addMessageListener(String listenerKey, OnReceiveMessageListener receiveMessageListener) {
        L.d("enter addOnReceiveMessageListener method, listenerKey = " + listenerKey + ", listener = " + receiveMessageListener);
        // A null listener is ignored, so it cannot clear an existing slot; removeMessageListener
        // is the way to do that.
        if (receiveMessageListener == null) {
            return;
        }
        if (receiveMessageListeners == null) {
            receiveMessageListeners = new HashMap<>();
        }
        // An empty key falls back to the default slot, whose listener receives messages for every
        // conversation.
        if (TextUtils.isEmpty(listenerKey)) {
            listenerKey = DEFAULT_LISTENER_KEY;
        }
        // Keys are lower-cased here and in notifyMessageListeners, so "ABC" and "abc" share one
        // slot. Putting a second listener under the same key replaces the first.
        listenerKey = listenerKey.toLowerCase();
        receiveMessageListeners.put(listenerKey, receiveMessageListener);
    }

    @Override
    public void removeMessageListener(String listenerKey, OnReceiveMessageListener receiveMessageListener) {
        L.d("enter removeOnReceiveMessageListener method, listenerKey = " + listenerKey);
        if (receiveMessageListeners == null) {
            return;
        }

        if (TextUtils.isEmpty(listenerKey)) {
            listenerKey = DEFAULT_LISTENER_KEY;
        }
        listenerKey = listenerKey.toLowerCase();
        if (receiveMessageListeners.containsKey(listenerKey)) {
            // A null listener removes whatever is registered under the key. Otherwise the entry is
            // removed only if it is the same instance, so a stale removal cannot drop a listener
            // registered later under that key.
            if (receiveMessageListener == null || receiveMessageListeners.get(listenerKey) == receiveMessageListener) {
                receiveMessageListeners.remove(listenerKey);
            }
        }
    }

    @Override
    public void createConversation(String conversationId, ConversationType conversationType, ResultCallBack<?> resultCallBack) {
        // An empty id returns without calling the callback.
        if (TextUtils.isEmpty(conversationId)) {
            return;
        }
        // The newest stored message for the conversation supplies the message id sent to the
        // server. If nothing is stored, the method stops and the callback is not called.
        ThreadUtils.runOnBackgroundThread(() -> {
            Message message = MessageRecord.getSharedInstance().getLatestMessage(conversationId);
            if (message == null) {
                return;
            }
            HttpRequest request = new PutAdviceOfReadByMsgIdRequest();
            request.addParam("partnerJid", conversationId);
            request.addParam("msgId", message.getMessageId());
            // Group conversations are sent as "groupchat" and every other type as "chat", the same
            // mapping used by the bulk requests below.
            request.addParam("type", conversationType == ConversationType.GROUP ? "groupchat" : "chat");
            request.setCallBack((resultCode, data, errorMsg) -> {
                if (resultCallBack != null) {
                    // Only the status code and error text are passed on; the data slot is always
                    // null.
                    resultCallBack.onResult(resultCode, null, errorMsg);
                }
            });
            request.sendAsync();
        });
    }

    @Override
    public void resendMessage(String transferType, Conversation conversation, Message originalMessage, final Message sendMessage, SendMessageCallBack sendMessageCallBack) {
        // Picks the send path by transfer type. Every branch that acts sends through
        // sendAiChatMessage. Types that match no branch, and the branches with empty bodies, send
        // nothing.
        if (StringUtils.isEquals("FAQ", transferType)) {
            sendAiChatMessage(conversation, sendMessage, sendMessageCallBack);
        } else if (StringUtils.isEquals("Question", transferType) || StringUtils.isEquals("AI", transferType)) {
            // Only Question and AI first store the message and bump the conversation time, the
            // same preparation sendMessage does before a channel send. The other branches send a
            // message that this method does not insert.
            MessageRecord.getSharedInstance().insertMessage(sendMessage);
            if (conversation != null && !TextUtils.isEmpty(conversation.getConversationId())) {
                long currentTime = System.currentTimeMillis();
                conversation.setLastActiveTime(currentTime);
                ConversationRecord.getInstance().updateLastMsgTime(currentTime, conversation.getPartnerId());
            }
            IMPlusConManager.getInstance().onChanged(conversation);
            sendAiChatMessage(conversation, sendMessage, sendMessageCallBack);
        } else if (StringUtils.isEquals("AGENT", transferType)) {
            sendAiChatMessage(conversation, sendMessage, sendMessageCallBack);
        } else if (StringUtils.isEquals("DirectAgent", transferType)) {
            sendAiChatMessage(conversation, sendMessage, sendMessageCallBack);
        } else if (StringUtils.isEquals("PICTURE", transferType)) {
            sendAiChatMessage(conversation, sendMessage, sendMessageCallBack);
        } else if (StringUtils.isEquals("VIDEO", transferType)) {
        } else if (StringUtils.isEquals("VOICE", transferType)) {
            sendAiChatMessage(conversation, sendMessage, sendMessageCallBack);
        } else if (StringUtils.isEquals("FILE", transferType)) {
            sendAiChatMessage(conversation, sendMessage, sendMessageCallBack);
        } else if (StringUtils.isEquals("LOCATION", transferType)) {
            sendAiChatMessage(conversation, sendMessage, sendMessageCallBack);
        } else if (StringUtils.isEquals("SPEECH", transferType)) {
        } else if (StringUtils.isEquals("EBKCARD", transferType)) {
        }
    }

    @Override
    public void clearConversation(String conversationId) {
        if (TextUtils.isEmpty(conversationId)) {
            return;
        }
        // Asks the server for the latest local id and server id pairs of group gid.
        // onLatestLocalIdsReceived uses them to settle locally sent messages that are missing
        // their server ids.
        HttpRequest request = new GetGroupLatestMsgLocalIdRequest();
        Map<String, Object> params = new HashMap<>();
        params.put("gid", conversationId);
        request.setParams(params);
        request.setCallBack((ResultCallBack<MsgLocalIdList>) (statusCode, data, errMsg) -> onLatestLocalIdsReceived(statusCode, data, errMsg));
        request.sendAsync();
    }

    @Override
    public void isConversationMuted(Conversation conversation, ResultCallBack<Boolean> resultCallBack) {
        if (conversation == null || TextUtils.isEmpty(conversation.getPartnerId())) {
            return;
        }
        // An oldest sync time of 0 means no history has been stored for this partner yet. In that
        // case a first sync runs through closeConversation and the callback gets true right away,
        // without waiting for it.
        if (SyncFlagRecord.getInstance().getOldestMsgTime(conversation.getPartnerId()) == 0) {
            closeConversation(conversation);
            if (resultCallBack != null) {
                resultCallBack.onResult(ResultCallBack.StatusCode.SUCCESS, true, null);
            }
        } else {
            // Requests up to 100 messages older than the oldest stored time (direction prev,
            // endTime = oldest). The callback receives the server's haveRest flag, which tells the
            // caller whether another older page exists.
            HttpRequest request = new GetMessageListRequest();
            request.addParam("serviceType", conversation.getBizType());
            request.addParam("groupId", conversation.getPartnerId());
            request.addParam("pageSize", 100);
            request.addParam("beginTime", 0);
            request.addParam("conversationType", conversation.getDirection().getValue());
            request.addParam("direction", "prev");
            request.addParam("endTime", SyncFlagRecord.getInstance().getOldestMsgTime(conversation.getPartnerId()));
            request.setCallBack((resultCode, o, errorMsg) -> handleMessagePageCallback(conversation, resultCallBack, resultCode, (GetMsgListResp) o, errorMsg));
            request.sendAsync();
        }
    }

    @Override
    public void markConversationRead(Conversation conversation) {
        if (conversation == null || TextUtils.isEmpty(conversation.getPartnerId())) {
            return;
        }
        HttpRequest request = new GetLatestMessageInBulkRequest();
        Map<String, Object> params = new HashMap<>();

        long startMsgId = 0;
        boolean hasBound = false;
        // A latest sync time of 0 means nothing has been synced yet, so the request starts from
        // the newest messages and will not continue paging. Otherwise it starts at the stored
        // latest time, and hasBound lets handleLatestPage keep fetching while the server reports
        // more.
        if (SyncFlagRecord.getInstance().getLatestMsgTime(conversation.getPartnerId()) == 0) { //走默认最新消息逻辑
            startMsgId = 0;
            hasBound = false;
        } else {
            startMsgId = SyncFlagRecord.getInstance().getLatestMsgTime(conversation.getPartnerId());
            hasBound = true;
        }


        // The bulk API takes an array of criteria; only one entry, for this partner, is added.
        JSONArray array = new JSONArray();

        try {
            JSONObject object = new JSONObject();
            object.put("pageSize", 100);
            object.put("chatType", conversation.getType() == ConversationType.GROUP ? "groupchat" : "chat");
            object.put("startMsgId", startMsgId);
            object.put("endMsgId", 0);
            object.put("partnerJid", conversation.getPartnerId());
            array.put(object);
        } catch (Exception e) {
            L.exception(e);
        }
        params.put("latestMsgCriteria", array);
        request.setParams(params);
        // Copied into a final local so the lambda can capture it; hasBound is reassigned above.
        boolean finalHasBound = hasBound;
        request.setCallBack((resultCode, o, errorMsg) -> handleLatestPage(conversation, finalHasBound, resultCode, (GetMsgListResp) o, errorMsg));
        request.sendAsync();
    }

    @Override
    public void isConversationPinned(Conversation conversation, ResultCallBack<Boolean> resultCallBack) {
        if (conversation == null || TextUtils.isEmpty(conversation.getPartnerId())) {
            return;
        }
        // With no oldest sync time there is no lower bound yet, so a forward sync from the newest
        // messages runs instead. On this path the callback is not called.
        if (SyncFlagRecord.getInstance().getOldestMsgTime(conversation.getPartnerId()) == 0) {
            markConversationRead(conversation);
            return;
        }
        HttpRequest request = new GetLatestMessageInBulkRequest();
        Map<String, Object> params = new HashMap<>();
        JSONArray array = new JSONArray();

        try {
            // Uses startMsgId 0 and an end bound of the oldest stored time, so this page reaches
            // further back than anything stored. The callback gets the server's haveRest flag.
            long endMsgId = SyncFlagRecord.getInstance().getOldestMsgTime(conversation.getPartnerId());
            JSONObject object = new JSONObject();
            object.put("pageSize", 100);
            object.put("chatType", conversation.getType() == ConversationType.GROUP ? "groupchat" : "chat");
            object.put("startMsgId", 0);
            object.put("endMsgId", endMsgId);
            object.put("partnerJid", conversation.getPartnerId());
            array.put(object);
        } catch (Exception e) {
            L.exception(e);
        }
        params.put("latestMsgCriteria", array);
        request.setParams(params);
        request.setCallBack((resultCode, o, errorMsg) -> handleBulkPageResult(conversation, resultCallBack, resultCode, (GetMsgListResp) o, errorMsg));
        request.sendAsync();
    }

    @Override
    public void closeConversation(Conversation conversation) {
        // Same paging sync as setConversationTop with the flag false, so the finished page does
        // not trigger clearConversation.
        setConversationTop(conversation, false);
    }

    @Override
    public void deleteConversation(Conversation conversation) {
        // Starts a single-chat history fetch from time 0. handleHistoryPage then decides whether
        // to keep paging.
        fetchSingleChatHistory(conversation, 0);
    }

    @Override
    public void setConversationTop(Conversation conversation, Boolean isTop) {
        if (conversation == null || TextUtils.isEmpty(conversation.getPartnerId())) {
            return;
        }
        HttpRequest request = new GetMessageListRequest();
        Map<String, Object> params = new HashMap<>();
        params.put("serviceType", conversation.getBizType());
        params.put("groupId", conversation.getPartnerId());
        params.put("pageSize", 100);
        // The conversation direction is optional here and is only sent when it is set.
        if (conversation.getDirection() != null) {
            params.put("conversationType", conversation.getDirection().getValue());
        }
        boolean isContinue = false;
        // For a finished conversation, nothing is fetched when the stored latest time already
        // reaches its last message time. For example, lastMsgTime 5000 and stored latest 6000
        // returns at once; with stored latest 4000, one page of up to 100 messages ending at 5000
        // is fetched, going backwards.
        if (conversation.getStatus() == ConversationStatus.FINISH) {
            if (conversation.getLastMsgTime() > 0 && SyncFlagRecord.getInstance().getLatestMsgTime(conversation.getPartnerId()) >= conversation.getLastMsgTime()) {
                return;
            }
            long endTime = conversation.getLastMsgTime();
            params.put("beginTime", 0);
            params.put("endTime", endTime);
            params.put("direction", "prev");
        } else {
            // For an open conversation with no sync time, the newest page is fetched once.
            // Otherwise it pages forward from the stored latest time, and isContinue makes
            // handleSyncPageResult request again while the server reports more.
            if (SyncFlagRecord.getInstance().getLatestMsgTime(conversation.getPartnerId()) == 0) {
                params.put("beginTime", 0);
                params.put("endTime", 0L);
                params.put("direction", "prev");
                isContinue = false;
            } else {
                params.put("beginTime", SyncFlagRecord.getInstance().getLatestMsgTime(conversation.getPartnerId()));
                params.put("endTime", 0);
                params.put("direction", "next");
                isContinue = true;
            }
        }
        request.setParams(params);
        boolean finalIsContinue = isContinue;
        // isTop is carried into the callback, where it decides whether clearConversation runs once
        // paging stops.
        request.setCallBack((resultCode, o, errorMsg) -> handleSyncPageResult(conversation, finalIsContinue, isTop, resultCode, (GetMsgListResp) o, errorMsg));
        request.sendAsync();
    }

    @Override
    public void getHistoryMessages(String conversationId, int count, long lastMsgTime, ResultCallBack<List<Message>> callback) {
        L.d("enter getMessages method;");
        // Reads only the local table, on a background thread, so the callback runs on that thread.
        // No network request is made.
        ThreadUtils.runOnBackgroundThread(() -> {
            List<Message> list = MessageRecord.getSharedInstance().getMessages(conversationId, lastMsgTime, count);
            if (callback != null) {
                callback.onResult(ResultCallBack.StatusCode.SUCCESS, list, null);
            }
        });
    }

    @Override
    public void hasUnreadMessages(Conversation conversation, ResultCallBack<Boolean> callback) {
        // Requests single-chat history starting at the stored oldest time. The conversation must
        // not be null, since its partner id is read without a check. The callback reports the
        // server's haveRest flag after the page is stored.
        HttpRequest request = new GetHistorySingleChatRequest();
        Map<String, Object> map = new HashMap<>();
        map.put("targetUid", conversation.getPartnerId());
        map.put("beginTime", SyncFlagRecord.getInstance().getOldestMsgTime(conversation.getPartnerId()));
        request.setParams(map);
        request.setCallBack((resultCode, data, errorMsg) -> handleHistoryCallback(conversation, callback, resultCode, (GetMsgListResp) data, errorMsg));
        request.sendAsync();
    }

    @Override
    public void deleteConversations(List<String> messageIds, ResultCallBack<Boolean> resultCallBack) {
        L.d("enter deleteMessages method; messageIds = " + messageIds);
        // The local table delete reports to the callback.
        MessageRecord.getSharedInstance().deleteMessages(messageIds, resultCallBack);
    }

    @Override
    public void getScoreStatus(String sessionId, ResultCallBack<ScoreStatusInfo> resultCallBack) {
        HttpRequest request = new CheckScoreStatusRequest();
        request.addParam("sessionId", sessionId);
        request.addParam("ownerUid", IMPlusAccountManager.getInstance().getUid());
        // On success, the requested session id is set on the returned object before it is passed
        // on. A failure or missing data becomes FAILED with the server's error text.
        request.setCallBack((ResultCallBack<ScoreStatusInfo>) (resultCode, data, errorMsg) -> {
            if (resultCode == ResultCallBack.StatusCode.SUCCESS && data != null) {
                ScoreStatusInfo info = data;
                info.setSessionId(sessionId);
                if (resultCallBack != null) {
                    resultCallBack.onResult(resultCode, info, errorMsg);
                }
            } else {
                if (resultCallBack != null) {
                    resultCallBack.onResult(ResultCallBack.StatusCode.FAILED, null, errorMsg);
                }
            }
        });
        request.sendAsync();
    }

    @Override
    public void getInputPredictions(String keyword, Conversation conversation, ChatDetailItemInfo itemInfo, ResultCallBack<List<InputPrediction>> resultCallBack) {
        // Empty input fails at once through the callback and makes no request.
        if (TextUtils.isEmpty(keyword) || conversation == null) {
            if (resultCallBack != null) {
                resultCallBack.onResult(ResultCallBack.StatusCode.FAILED, null, "text or conversation is empty");
            }
            return;
        }
        HttpRequest request = new GetRelativeQuestions();
        Map<String, Object> params = new HashMap<>();
        params.put("groupId", conversation.getPartnerId());
        params.put("sessionId", conversation.getSessionId());
        params.put("text", keyword);
        params.put("platform", 1);

        // The conversation's ext string is parsed as JSON to read thirdPartytoken. If the string
        // is not valid JSON, the error is printed and the parameter is left out.
        String conversationExt = conversation.getExt();
        if (!TextUtils.isEmpty(conversationExt)) {
            try {
                JSONObject json = new JSONObject(conversationExt);
                params.put("thirdPartytoken", json.optString("thirdPartytoken"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The number of suggestions asked for comes from settings, per business type.
        params.put("size", IMPlusSettingManager.getInstance().getRelativeQuestionsSize(conversation.getBizType()));
        JSONObject bu = new JSONObject();
        try {
            bu.put("bizType", conversation.getBizType());
            bu.put("pageCode", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("bu", bu);
        // The item is serialized with fastjson and parsed back into an org.json object, so it is
        // sent as nested JSON rather than as a string. If serialization gives an empty string, the
        // parameter is left out.
        if (itemInfo != null) {
            try {
                String itemStr = JSON.toJSONString(itemInfo);
                if (!TextUtils.isEmpty(itemStr))
                    params.put("item", new JSONObject(itemStr));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        request.setParams(params);
        // The result is delivered on the UI thread. Each suggestion is tagged with the keyword
        // that produced it, and failures report FAILED with an empty message.
        request.setCallBack((ResultCallBack<List>) (resultCode, data, errorMsg) -> ThreadUtils.runOnUiThread(() -> {
            if (resultCode == ResultCallBack.StatusCode.SUCCESS && data != null) {
                List<InputPrediction> questions = data;
                for (InputPrediction prediction : questions) {
                    if (prediction != null) {
                        prediction.setKeyWord(keyword);
                    }
                }
                if (resultCallBack != null) {
                    resultCallBack.onResult(ResultCallBack.StatusCode.SUCCESS, questions, "");
                }
            } else {
                if (resultCallBack != null) {
                    resultCallBack.onResult(ResultCallBack.StatusCode.FAILED, null, "");
                }
            }
        }));
        request.sendAsync();
    }

    @Override
    public void checkConversationExists(String conversationId, ResultCallBack<Boolean> resultCallBack) {
        L.d("enter makeConversationMessageAsRead method;");
        // Runs on a background thread. It zeroes the stored unread count, marks the conversation's
        // message rows read, announces the change and the new total, then asks IMPlusConManager to
        // mark the conversation read.
        ThreadUtils.runOnBackgroundThread(() -> {
            ConversationRecord.getInstance().updateUnreadCount(conversationId, 0);
            MessageRecord.getSharedInstance().markConversationRead(conversationId);
            Conversation conversation = ConversationRecord.getInstance().findConversation(conversationId);
            IMPlusConManager.getInstance().onChanged(conversation);
            IMPlusConManager.getInstance().notifyUnreadCountChanged();
            IMPlusConManager.getInstance().markAsRead(conversation, null);
        });
    }

    @Override
    public void getShortcuts(Conversation conversation, ResultCallBack<List<ShortcutInfo>> callback) {
        if (conversation == null) {
            if (callback != null) {
                callback.onResult(ResultCallBack.StatusCode.FAILED, null, "text or conversation is empty");
            }
            return;
        }
        HttpRequest request = new GetShortcutRequest();
        Map<String, Object> params = new HashMap<>();
        params.put("bizType", conversation.getBizType());
        params.put("uid", IMPlusAccountManager.getInstance().getUid());
        params.put("gid", conversation.getPartnerId());
        params.put("sessionId", conversation.getSessionId());
        params.put("orderId", conversation.getRelationOrderId());
        request.setParams(params);
        // The response arrives as a raw List and is passed on as shortcut items. A failure or a
        // null response becomes FAILED with no message.
        request.setCallBack((ResultCallBack<List>) (resultCode, response, errorMsg) -> {
            if (resultCode == ResultCallBack.StatusCode.SUCCESS && response != null) {
                List<ShortcutInfo> shortcuts = response;
                if (callback != null) {
                    callback.onResult(resultCode, shortcuts, null);
                }
            } else {
                if (callback != null) {
                    callback.onResult(ResultCallBack.StatusCode.FAILED, null, null);
                }
            }
        });
        request.sendAsync();
    }

    @Override
    public void getQuickTags(Conversation conversation, ResultCallBack<List<String>> callback) {
        if (conversation == null) {
            if (callback != null) {
                callback.onResult(ResultCallBack.StatusCode.FAILED, null, "text or conversation is empty");
            }
            return;
        }
        // Only the business type is sent, so quick replies depend on the type alone, not on the
        // specific conversation.
        HttpRequest request = new GetQuickReplyRequest();
        Map<String, Object> params = new HashMap<>();
        params.put("bizType", conversation.getBizType());
        request.setParams(params);
        request.setCallBack((ResultCallBack<List>) (resultCode, response, errorMsg) -> {
            if (resultCode == ResultCallBack.StatusCode.SUCCESS && response != null) {
                List<String> replies = response;
                if (callback != null) {
                    callback.onResult(resultCode, replies, null);
                }
            } else {
                if (callback != null) {
                    callback.onResult(ResultCallBack.StatusCode.FAILED, null, null);
                }
            }
        });
        request.sendAsync();
    }

    @Override
    public void getSessionStatus(String groupId, String customerUid, ResultCallBack<SessionStatusInfo> callback) {
        HttpRequest request = new CheckSessionStatusRequest();
        Map<String, Object> params = new HashMap<>();
        params.put("gid", groupId);
        params.put("customerUid", customerUid);
        request.setParams(params);
        // Passes the server's status object through unchanged. A failure or missing data becomes
        // FAILED.
        request.setCallBack((ResultCallBack<SessionStatusInfo>) (resultCode, data, errorMsg) -> {
            if (resultCode == ResultCallBack.StatusCode.SUCCESS && data != null) {
                SessionStatusInfo info = data;
                if (callback != null) {
                    callback.onResult(resultCode, info, null);
                }
            } else {
                if (callback != null) {
                    callback.onResult(ResultCallBack.StatusCode.FAILED, null, null);
                }
            }
        });
        request.sendAsync();
    }

    @Override
    public void submitEvaluation(String sessionId, String groupId, ResultCallBack<?> callback) {
        HttpRequest request = new DropOutManualRequest();
        Map<String, Object> params = new HashMap<>();
        params.put("groupId", groupId);
        params.put("sessionId", sessionId);
        request.setParams(params);
        // Counts as success only when the request succeeds and the server returns true. False,
        // null or a request error all report FAILED.
        request.setCallBack((ResultCallBack<Boolean>) (resultCode, response, errorMsg) -> {
            if (resultCode == ResultCallBack.StatusCode.SUCCESS && response != null) {
                boolean isSuccess = response;
                if (isSuccess) {
                    if (callback != null) {
                        callback.onResult(resultCode, null, null);
                    }
                    return;
                }
            }
            if (callback != null) {
                callback.onResult(ResultCallBack.StatusCode.FAILED, null, null);
            }
        });
        request.sendAsync();
    }

    @Override
    public void getCardMessage(String url, String groupId, ResultCallBack<CardMessageInfo> callback) {
        // Both the URL and the group id are required; if either is empty, the method fails at once
        // without a request.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(groupId)) {
            if (callback != null) {
                callback.onResult(ResultCallBack.StatusCode.FAILED, null, "params is empty");
            }
            return;
        }
        HttpRequest request = new GetCardMessageFromURLRequest();
        Map<String, Object> params = new HashMap<>();
        params.put("groupJid", groupId);
        params.put("url", url);
        request.setParams(params);
        request.setCallBack((ResultCallBack<CardMessageInfo>) (resultCode, data, errorMsg) -> {
            if (resultCode == ResultCallBack.StatusCode.SUCCESS && data != null) {
                CardMessageInfo info = data;
                if (callback != null) {
                    callback.onResult(resultCode, info, "");
                }
            } else {
                if (callback != null) {
                    callback.onResult(ResultCallBack.StatusCode.FAILED, null, errorMsg);
                }
            }
        });
        request.sendAsync();
    }

    @Override
    public void addReceiptListener(String listenerKey, OnMessageReceiptListener receiptListener) {
        // Keeps one receipt listener and registers the shared SDK chat listener under the given
        // key. Receipts arrive through chatManagerListener below.
        messageReceiptListener = receiptListener;
        IMSDK.getService(IMChatService.class).addChatListener(chatManagerListener, listenerKey);
    }

    @Override
    public void clearChatHistory(String listenerKey) {
        // Clears the receipt listener and unregisters the SDK chat listener under the same key
        // used to add it.
        messageReceiptListener = null;
        IMSDK.getService(IMChatService.class).removeChatListener(chatManagerListener, listenerKey);

    }

    @Override
    public void translateMessage(Conversation conversation, Message message, String target, ResultCallBack<TranslateInfo> resultCallBack) {
        // Only text messages can be translated; anything else fails at once with "param is
        // illegal".
        if (conversation == null || message == null || !(message.getContent() instanceof TextMessage)) {
            if (resultCallBack != null) {
                resultCallBack.onResult(ResultCallBack.StatusCode.FAILED, null, "param is illegal");
            }
            return;
        }
        String msg = ((TextMessage) message.getContent()).getText();
        // Double quotes are replaced with spaces before sending, so a text of say "hi" goes out as
        // say  hi with the quotes gone.
        if (msg.contains("\"")) {
            msg = msg.replaceAll("\"", " ");
        }
        HttpRequest request = new GetMessageTranslate();
        Map<String, Object> param = new HashMap<>();
        param.put("sessionId", conversation.getSessionId());
        // The group id is only sent for group conversations.
        if (conversation.getType() == ConversationType.GROUP) {
            param.put("groupId", conversation.getPartnerId());
        }
        param.put("messageId", message.getMessageId());
        param.put("messageTxt", msg);
        param.put("target", target);
        request.setParams(param);
        // Results are handled on the UI thread. A known supplier code is turned into a localized
        // source label; any other supplier gets an empty label.
        request.setCallBack((ResultCallBack<TranslateInfo>) (resultCode, data, msg1) -> ThreadUtils.runOnUiThread(() -> {
            if (resultCode == ResultCallBack.StatusCode.SUCCESS && data != null) {
                TranslateInfo info = data;
                String source = "";
                if ("DJ".equals(info.getSupplier())) {
                    source = SharkI18NManagerLib.getInstance().getI18NString(null, R.string.key_implus_translate_from_ctrip);
                } else if ("Baidu".equals(info.getSupplier())) {
                    source = SharkI18NManagerLib.getInstance().getI18NString(null, R.string.key_implus_translate_from_baidu);
                }
                info.setSource(source);
                if (resultCallBack != null) {
                    resultCallBack.onResult(resultCode, info, null);
                }
            } else {
                if (resultCallBack != null) {
                    resultCallBack.onResult(ResultCallBack.StatusCode.FAILED, null, msg1);
                }
            }
        }));
        request.sendAsync();
    }

    @Override
    public void searchMessages(List<String> messageIds, Conversation conversation, String target, ResultCallBack<List<Message>> resultCallBack) {
        // Translates a batch of stored messages by id. An empty id list or a missing conversation
        // fails at once.
        if (CollectionUtils.isEmpty(messageIds) || conversation == null) {
            if (resultCallBack != null) {
                resultCallBack.onResult(ResultCallBack.StatusCode.FAILED, null, "param is illegal");
            }
            return;
        }
        HttpRequest request = new TranslateMsgIdsRequest();
        Map<String, Object> param = new HashMap<>();
        param.put("sessionId", conversation.getSessionId());
        param.put("bizType", conversation.getBizType());
        param.put("appId", IMPlusSettingManager.getInstance().getServiceCode());
        param.put("target", target);
        param.put("source", "AUTO");
        if (conversation.getType() == ConversationType.GROUP) {
            param.put("groupId", conversation.getPartnerId());
            param.put("chatType", "groupchat");
        } else {
            param.put("chatType", "chat");
        }
        JSONArray msgIds = new JSONArray();
        // Empty ids are skipped, so the server only receives usable ids.
        for (String id : messageIds) {
            if (!TextUtils.isEmpty(id)) {
                msgIds.put(id);
            }
        }
        param.put("messageIdList", msgIds);
        request.setParams(param);
        // The caller is notified first. The translated text of each returned message is then
        // written to the table on the callback's thread.
        request.setCallBack((ResultCallBack<List>) (resultCode, data, errorMsg) -> {
            if (resultCode == ResultCallBack.StatusCode.SUCCESS && data != null) {
                List<Message> messages = data;
                if (resultCallBack != null) {
                    resultCallBack.onResult(resultCode, messages, null);
                }
                for (Message msg : messages) {
                    MessageRecord.getSharedInstance().updateTranslateContent(msg.getMessageId(), msg.getTranslateContent());
                }
            } else {
                if (resultCallBack != null) {
                    resultCallBack.onResult(ResultCallBack.StatusCode.FAILED, null, null);
                }
            }
        });
        request.sendAsync();
    }

    private void fetchSingleChatHistory(Conversation conversation, long timeMs) {
        // Each page starts at timeMs. handleHistoryPage calls this again with the page's first
        // message time while it decides more pages are needed.
        HttpRequest request = new GetHistorySingleChatRequest();
        Map<String, Object> map = new HashMap<>();
        map.put("targetUid", conversation.getPartnerId());
        map.put("beginTime", timeMs);
        request.setParams(map);
        request.setCallBack((resultCode, data, errorMsg) -> handleHistoryPage(conversation, resultCode, (GetMsgListResp) data, errorMsg));
        request.sendAsync();
    }

    private void saveMessagesAndConversation(ConversationType conversationType, Message message, List<Message> messageList) {
        // Stores incoming messages, then makes sure a conversation exists for their partner. It
        // does nothing without a type or without any message.
        if (conversationType == null) {
            return;
        }
        if (message == null && CollectionUtils.isEmpty(messageList)) {
            return;
        }
        // When a batch is present, every non-null item is stored and the single message is only
        // used afterwards for its partner id and time.
        if (CollectionUtils.isNotEmpty(messageList)) {
            for (Message msg : messageList) {
                if (msg == null) {
                    continue;
                }
                // Stamping SYSTEM_NOTIFY on each stored row keeps system-notify traffic in its own
                // conversation type rather than the single-chat type the message arrived with.
                if (conversationType == ConversationType.SYSTEM_NOTIFY) {
                    msg.setConversationType(ConversationType.SYSTEM_NOTIFY);
                }
                MessageRecord.getSharedInstance().insertMessage(msg);
            }
        } else {
            if (conversationType == ConversationType.SYSTEM_NOTIFY) {
                message.setConversationType(ConversationType.SYSTEM_NOTIFY);
            }
            MessageRecord.getSharedInstance().insertMessage(message);
        }

        // Group conversations are fetched from the server and announced on success, without a
        // local insert here. Other types get a local OPEN row whose title is
        // StringUtils.encryptUID of the partner id and whose active time is the message time.
        if (!ConversationRecord.getInstance().hasConversation(message.getPartnerId())) {
            if (conversationType == ConversationType.GROUP) {
                IMPlusConManager.getInstance().queryConversation(ConversationType.GROUP, message.getPartnerId(), (code, conversation1, errMsg) -> {
                    if (code == ResultCallBack.StatusCode.SUCCESS && conversation1 != null) {
                        IMPlusConManager.getInstance().onChanged(conversation1);
                    }
                });
            } else {
                Conversation conversation = new Conversation();
                conversation.setType(conversationType);
                conversation.setChannel(ConversationChannel.CTRIP_IM);
                conversation.setPartnerId(message.getPartnerId());
                conversation.setTitle(StringUtils.encryptUID(message.getPartnerId()));
                conversation.setStatus(ConversationStatus.OPEN);
                conversation.setLastActiveTime(MessageUtils.getMsgTime(message));
                ConversationRecord.getInstance().insertConversation(conversation);
            }
        }
    }

    private void buildConversationIfNeeded(Message oneMessage, List<Message> messages) {
        // 没有新消息抵达，直接忽略
        if (oneMessage == null && CollectionUtils.isEmpty(messages)) {
            return;
        }
        // 确定参考消息以创建或更新会话
        if (CollectionUtils.isNotEmpty(messages)) {
            // The last item of the batch is replaced by the newest stored message for that partner
            // when one exists, because the stored row can be newer than anything in this batch.
            oneMessage = messages.get(messages.size() - 1);
            Message latest = MessageRecord.getSharedInstance().getLatestMessage(oneMessage.getPartnerId());
            if (latest != null) {
                oneMessage = latest;
            }
        }
        if (oneMessage == null) {
            return;
        }
        // 初始化依赖数据
        ConversationType oneType = oneMessage.getConversationType();
        if (oneType == ConversationType.SINGLE) {
            // Agent info is read from the table first. If it is missing, an async refresh is
            // started, but its result only arrives through onAgentInfoLoaded later. So the batch
            // that triggered the refresh is logged and returned without being saved.
            if (agentInfo == null) {
                agentInfo = AgentRecord.getInstance().getAgentInfoByUid(IMPlusAccountManager.getInstance().getUid());
                if (agentInfo == null) {
                    IMPlusAgentManager.getInstance().refreshAgentInfo((code, agent, error) -> onAgentInfoLoaded(code, agent, error));
                }
            }
            if (agentInfo == null) {
                L.e("buildConIfNeed, agentInfo is null");
                return;
            }
            // Single-chat messages whose business type is one of the agent's system-notify types
            // are stored as SYSTEM_NOTIFY instead of SINGLE.
            if (isSystemNotifyMessage(oneMessage)) {
                saveMessagesAndConversation(ConversationType.SYSTEM_NOTIFY, oneMessage, messages);
            } else {
                saveMessagesAndConversation(ConversationType.SINGLE, oneMessage, messages);
            }
        } else if (oneMessage.getConversationType() == ConversationType.GROUP) {
            saveMessagesAndConversation(ConversationType.GROUP, oneMessage, messages);
        }
    }

    private boolean isSystemNotifyMessage(Message message) {
        // Returns true when the message's business type equals any entry in the agent's
        // system-notify list. For example, the list ["A","B"] with a message of type "B" gives
        // true, and an empty or missing list gives false.
        if (agentInfo == null || message == null) {
            return false;
        }
        if (agentInfo.getSystemNotifyBizTypes() == null) {
            return false;
        }
        boolean isEquals = false;
        for (String bizType : agentInfo.getSystemNotifyBizTypes()) {
            if (StringUtils.isEquals(bizType, message.getBizType())) {
                isEquals = true;
                break;
            }
        }
        return isEquals;
    }

    private void handleSyncPageResult(Conversation conversation, boolean isContinue, Boolean top, ResultCallBack.StatusCode resultCode, GetMsgListResp response, String errorMsg) {
        // A failed or empty response is dropped without a retry.
        if (resultCode != ResultCallBack.StatusCode.SUCCESS || response == null) {
            return;
        }
        saveSyncedMessages(conversation, response);
        // When the server reports more and this was a forward page, closeConversation requests
        // again. It rereads the latest sync time, which the save above has just moved forward, so
        // each round starts where the last one ended. Those rounds pass false, so
        // clearConversation only runs when the first page was already the last one.
        if (response.isHaveRest() && isContinue) {
            closeConversation(conversation);
        } else if (top) {
            clearConversation(conversation.getPartnerId());
        }
    }

    private void handleMessagePageCallback(Conversation conversation, ResultCallBack<Boolean> callback, ResultCallBack.StatusCode resultCode, GetMsgListResp response, String errorMsg) {
        // Stores the page, then reports whether older pages remain. A failure reports FAILED with
        // false.
        if (resultCode == ResultCallBack.StatusCode.SUCCESS && response != null) {
            saveSyncedMessages(conversation, response);
            if (callback != null) {
                callback.onResult(ResultCallBack.StatusCode.SUCCESS, response.isHaveRest(), null);
            }
        } else {
            if (callback != null) {
                callback.onResult(ResultCallBack.StatusCode.FAILED, false, null);
            }
        }
    }

    private void saveSyncedMessages(Conversation conversation, GetMsgListResp response) {
        // The oldest sync time only moves backwards. For example, stored 1000 and page first 800
        // gives 800; page first 1200 leaves 1000; a stored 0 takes the page value.
        long firstHistoryTime = response.getFirstMessageTime();
        if (firstHistoryTime > 0) {
            //更新最小历史消息时间；
            long oldestHistoryTime = SyncFlagRecord.getInstance().getOldestMsgTime(conversation.getPartnerId());
            if (oldestHistoryTime == 0 || oldestHistoryTime > firstHistoryTime) {
                SyncFlagRecord.getInstance().saveOldestMsgTime(conversation.getPartnerId(), firstHistoryTime);
            }
        }

        long lastHistoryTime = response.getLastMessageTime();
        if (lastHistoryTime > 0) {
            //如果没有本地时间，则以历史消息最大时间为准
            long localHistoryTime = SyncFlagRecord.getInstance().getLatestMsgTime(conversation.getPartnerId());
            if (localHistoryTime == 0 || localHistoryTime < lastHistoryTime) {
                SyncFlagRecord.getInstance().saveLatestMsgTime(conversation.getPartnerId(), lastHistoryTime);
            }
        }
        // Each server message is looked up by server id alone, with an empty local id, to decide
        // whether to insert it or upgrade its read state.
        List<Message> messages = response.getMessageList();
        List<Message> updatedMessages = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(messages)) {
            for (Message item : messages) {
                if (item == null) {
                    continue;
                }
                Message local = MessageRecord.getSharedInstance().getMessage("", item.getMessageId());
                // A message not stored yet is inserted. If it is a system revoke of our own
                // message, it is marked ERROR both in the table and on the object passed on.
                if (local == null) {
                    MessageRecord.getSharedInstance().insertMessage(item);
                    if(MessageUtils.isSelfSystemRevokeMessage(item)){
                        MessageRecord.getSharedInstance().updateSendStatus(MessageSendStatus.ERROR,null,item.getMessageId());
                        item.setSendStatus(MessageSendStatus.ERROR);
                    }
                    updatedMessages.add(item);
                } else if (local.getReadStatus() != MessageReadStatus.READ &&
                        local.getReadStatus() != MessageReadStatus.SYSTEM_REVOKE &&
                        local.getReadStatus() != MessageReadStatus.OTHER_REVOKE &&
                        (item.getMessageDirection() == MessageDirection.SEND
                                || item.getContent() instanceof SystemMessage
                                || item.getReadStatus() == MessageReadStatus.READ)
                ) {
                    // An existing row becomes READ only when it is not already read or revoked and
                    // the server shows it as sent by us, as system content, or as read. Revoke
                    // states are never overwritten.
                    MessageRecord.getSharedInstance().updateReadStatus(MessageReadStatus.READ, null, item.getMessageId());
                    updatedMessages.add(item);
                }

            }
        }
        // Only new or changed messages are dispatched, and no previous local message is given, so
        // dispatchMessages skips its newness check for this batch.
        dispatchMessages(null, null, updatedMessages);
    }

    private void onLatestLocalIdsReceived(ResultCallBack.StatusCode code, MsgLocalIdList data, String errMsg) {
        if (code != ResultCallBack.StatusCode.SUCCESS || data == null) {
            return;
        }
        // The server returns local id and server id pairs for the group's latest messages.
        List<MsgLocalId> localIds = data.getMessageLocalInfos();
        List<Message> syncedMessages = new ArrayList<>();
        for (MsgLocalId localId : localIds) {
            // The stored row is found by either id. Rows that are missing, or whose two ids
            // already match the pair, need no change and are skipped.
            Message message = MessageRecord.getSharedInstance().getMessage(localId.getLocalId(), localId.getMsgId());
            if (message == null || (message.getLocalId().equals(localId.getLocalId()) && message.getMessageId().equals(localId.getMsgId()))) {
                continue;
            }
            // Only messages we sent take the server's ids and are marked SENT. For example, a row
            // with local id L1 and no server id, paired with L1 to M9, is stored again with id M9
            // and SENT status.
            if (message.getMessageDirection() == MessageDirection.SEND) {
                message.setMessageId(localId.getMsgId());
                message.setLocalId(localId.getLocalId());
                message.setSendStatus(MessageSendStatus.SENT);
                syncedMessages.add(message);
                MessageRecord.getSharedInstance().insertMessage(message);
            }
        }
        // 通知UI
        if (CollectionUtils.isNotEmpty(syncedMessages)) {
            // 派发消息到UI
            notifyMessageListeners(null, syncedMessages);
        }
    }


    private void handleLatestPage(Conversation conversation, boolean isContinue, ResultCallBack.StatusCode resultCode, GetMsgListResp response, String errorMsg) {
        if (resultCode != ResultCallBack.StatusCode.SUCCESS || response == null) {
            return;
        }
        saveSyncedMessages(conversation, response);

        if (response.isHaveRest() && isContinue) {
            // Calls markConversationRead again, which rereads the latest sync time just moved by
            // the save above, so the next request continues after this page. It stops once the
            // server reports no more or the first request had no bound.
            markConversationRead(conversation);
        }
    }

    private void handleBulkPageResult(Conversation conversation, ResultCallBack<Boolean> callback, ResultCallBack.StatusCode resultCode, GetMsgListResp response, String errorMsg) {
        // Stores the page and reports whether more older pages exist.
        if (resultCode == ResultCallBack.StatusCode.SUCCESS && response != null) {
            saveSyncedMessages(conversation, response);
            if (callback != null) {
                callback.onResult(ResultCallBack.StatusCode.SUCCESS, response.isHaveRest(), null);
            }
        } else {
            if (callback != null) {
                callback.onResult(ResultCallBack.StatusCode.SUCCESS, false, null);
            }
        }
    }

    private void handleHistoryPage(Conversation conversation, ResultCallBack.StatusCode resultCode, GetMsgListResp response, String errorMsg) {
        if (resultCode == ResultCallBack.StatusCode.SUCCESS && response != null) {
            // Both times are read before saveSyncedMessages, because that call raises the stored
            // latest time and would otherwise make the comparison run against this page itself.
            // Example: stored 5000, page first 7000 with more pages gives another fetch from 7000;
            // page first 4000, or a stored time of 0, stops paging.
            long latestNormalHistoryMsgTime = response.getFirstMessageTime();
            long localHistoryTime = SyncFlagRecord.getInstance().getLatestMsgTime(conversation.getPartnerId());
            // 只有本地已有同步时间且历史消息仍比它新时才继续请求
            boolean isNeedRequest = response.isHaveRest();
            if (isNeedRequest) {
                if (localHistoryTime == 0 || latestNormalHistoryMsgTime <= localHistoryTime) {
                    isNeedRequest = false;
                }
            }
            saveSyncedMessages(conversation, response);
            if (isNeedRequest && response.getFirstMessageTime() > 0) {
                //从第一条消息开始向前获取历史消息
                fetchSingleChatHistory(conversation, response.getFirstMessageTime());
            }
        }
    }

    private void handleHistoryCallback(Conversation conversation, ResultCallBack<Boolean> callback, ResultCallBack.StatusCode resultCode, GetMsgListResp response, String errorMsg) {
        // Unlike the other page handlers, a failure passes on the original status code rather than
        // FAILED, together with false.
        if (resultCode == ResultCallBack.StatusCode.SUCCESS && response != null) {
            saveSyncedMessages(conversation, response);
            if (callback != null) {
                callback.onResult(resultCode, response.isHaveRest(), "");
            }
        } else {
            if (callback != null) {
                callback.onResult(resultCode, false, "");
            }
        }
    }

    private void onAgentInfoLoaded(ResultCallBack.StatusCode code, AgentInfo agent, String error) {
        // Only a successful, non-null result replaces the cache. Later single-chat batches in
        // buildConversationIfNeeded can then be saved.
        if (code == ResultCallBack.StatusCode.SUCCESS && agent != null) {
            agentInfo = agent;
        }
    }

    /**
     * Updates the conversation time and unread count for a dispatched batch or single message,
     * counting only messages newer than the stored message seen before they arrived.
     */
    private void updateConversationUnread(Message oneMessage, List<Message> messages, Message originalMessage) {
        if (oneMessage == null && CollectionUtils.isEmpty(messages)) {
            return;
        }
        //更新会话时间
        L.d("onReceived will update last active time");
        // The conversation's last message time comes from the target message chosen in
        // dispatchMessages, not from each item.
        long msgTime = MessageUtils.getMsgTime(oneMessage);
        ConversationRecord.getInstance().updateLastMsgTime(msgTime, oneMessage.getPartnerId());

        boolean shouldNotifyUnread = false;
        // Only UNREAD items newer than originalMessage are counted. For example, originalMessage
        // at time 100 and a batch with an unread item at 90, an unread item at 120 and a read item
        // at 130 adds 1.
        if (CollectionUtils.isNotEmpty(messages)) {
            boolean hasUnread = false;
            int unreadCount = 0;
            for (Message msg : messages) {
                if (msg == null) {
                    continue;
                }
                if (msg.getReadStatus() == MessageReadStatus.UNREAD && MessageUtils.getMsgTime(originalMessage) < MessageUtils.getMsgTime(msg)) {
                    hasUnread = true;
                    unreadCount++;
                }
            }
            if (hasUnread) {
                ConversationRecord.getInstance().addUnreadCount(oneMessage.getPartnerId(), unreadCount);
                shouldNotifyUnread = true;
            }
        } else {
            // A single message adds one unread only under the same two conditions: it is UNREAD
            // and newer than the previous stored message.
            if (oneMessage.getReadStatus() == MessageReadStatus.UNREAD && MessageUtils.getMsgTime(originalMessage) < MessageUtils.getMsgTime(oneMessage)) {
                ConversationRecord.getInstance().addUnreadCount(oneMessage.getPartnerId(), 1);
                shouldNotifyUnread = true;
            }
        }

        // The global unread total is announced only when a count was added. The conversation
        // itself is announced every time below.
        if (shouldNotifyUnread) {
            IMPlusConManager.getInstance().notifyUnreadCountChanged();
        }
        L.d("onReceived will notify conversation");
        Conversation conversation = ConversationRecord.getInstance().findConversation(oneMessage.getPartnerId());
        IMPlusConManager.getInstance().onChanged(conversation);
    }

    private void notifyMessageListeners(Message oneMessage, List<Message> messages) {
        L.d("onrecive will notify message");
        if (oneMessage == null && CollectionUtils.isEmpty(messages)) {
            return;
        }
        //通知UI
        if (receiveMessageListeners != null && receiveMessageListeners.size() > 0) {
            L.d("onReceived receiveMessageMap = " + receiveMessageListeners.keySet());
            // The conversation id comes from the single message or from the first item of the
            // batch, and is lower-cased to match the keys stored by addMessageListener.
            String conversationId = oneMessage != null ? oneMessage.getPartnerId() : messages.get(0).getPartnerId();
            if (!TextUtils.isEmpty(conversationId)) {
                conversationId = conversationId.toLowerCase();
            }

            // When a batch is present it is delivered as a batch, even if a single message was
            // also given.
            if (receiveMessageListeners.containsKey(conversationId) && receiveMessageListeners.get(conversationId) != null) {
                if (CollectionUtils.isNotEmpty(messages)) {
                    receiveMessageListeners.get(conversationId).onReceiveMessages(messages);
                } else {
                    receiveMessageListeners.get(conversationId).onReceiveMessage(oneMessage);
                }
            }
            // The default listener receives the same delivery, so one message can reach both a
            // conversation screen and a global listener.
            if (receiveMessageListeners.containsKey(DEFAULT_LISTENER_KEY) && receiveMessageListeners.get(DEFAULT_LISTENER_KEY) != null) {
                if (CollectionUtils.isNotEmpty(messages)) {
                    receiveMessageListeners.get(DEFAULT_LISTENER_KEY).onReceiveMessages(messages);
                } else {
                    receiveMessageListeners.get(DEFAULT_LISTENER_KEY).onReceiveMessage(oneMessage);
                }
            }
        }
    }

    private void dispatchMessages(Message latestLocalMessage, Message oneMessage, List<Message> messages) {
        if (oneMessage == null && CollectionUtils.isEmpty(messages)) {
            return;
        }
        // The newness filter only applies when a stored message existed before and was not sent by
        // us. After our own send, every incoming message passes.
        if (latestLocalMessage != null && latestLocalMessage.getMessageDirection() != MessageDirection.SEND) {
            boolean shouldProcess = false;
            if (CollectionUtils.isNotEmpty(messages)) {
                boolean isInNormalMessage = false;
                // Nothing in the batch is processed when its first item equals the stored latest
                // message. Otherwise the batch passes if any item is newer than it.
                if (!latestLocalMessage.equals(messages.get(0))) {
                    //如果有消息的时间比最新本地消息新，则更新消息
                    for (Message item : messages) {
                        if (MessageUtils.getMsgTime(latestLocalMessage) < MessageUtils.getMsgTime(item)) {
                            isInNormalMessage = true;
                            break;
                        }
                    }
                }
                shouldProcess = isInNormalMessage;
            } else {
                // A single message passes when it differs from the stored latest message and is
                // newer. Revokes always pass, as the comment below says.
                if (!latestLocalMessage.equals(oneMessage)) {
                    if (MessageUtils.getMsgTime(latestLocalMessage) < MessageUtils.getMsgTime(oneMessage)) {
                        shouldProcess = true;
                    }
                }
                //如果是撤回消息，也需要处理
                if (MessageUtils.isRevokeMessage(oneMessage)) {
                    shouldProcess = true;
                }
            }

            if (!shouldProcess) {
                return;
            }
        }
        //对消息消息进行处理
        Message targetMessage = oneMessage;
        // For a batch, the target is read back from the table, so the conversation update uses the
        // newest stored row for the partner.
        if (CollectionUtils.isNotEmpty(messages)) {
            Message item = messages.get(messages.size() - 1);
            //以数据库中最新一条消息为准
            targetMessage = MessageRecord.getSharedInstance().getLatestMessage(item.getPartnerId());
        }

        //更新会话时间
        updateConversationUnread(targetMessage, messages, latestLocalMessage);
        //派发消息到UI
        if (CollectionUtils.isNotEmpty(messages) && messages.size() > 20) {
            // the newest 20, in whichever order the batch came (a history page comes newest first)
            List<Message> newest = new ArrayList<>(messages);
            // Sorts a copy so the caller's list keeps its order; the first 20 after sorting are
            // delivered.
            Collections.sort(newest);
            notifyMessageListeners(targetMessage, newest.subList(0, 20));
        } else {
            notifyMessageListeners(targetMessage, messages);
        }
        // When auto-session is enabled, the target message is also broadcast, limited to this
        // app's package, with the action below.
        if (IMPlusSettingManager.getInstance().isAutoSessionEnabled()) {
            L.d("will send broadcast");
            Intent intent = new Intent();
            intent.setPackage(ContextHolder.getContext().getPackageName());
            intent.putExtra("message", targetMessage);
            intent.setAction("com.ctrip.implus.receiver.message");
            ContextHolder.getContext().sendBroadcast(intent);
        }
    }

    private void processIncomingMessages(List<Message> messages, Message oneMessage) {
        // The conversation id comes from the single message, or else from the first item of the
        // batch. The newest stored message is read before buildConversationIfNeeded inserts the
        // new ones; read afterwards, dispatchMessages would compare the new messages with
        // themselves and drop them.
        String conversationId = "";
        if (oneMessage != null) {
            conversationId = oneMessage.getPartnerId();
        } else if (CollectionUtils.isNotEmpty(messages)) {
            conversationId = messages.get(0).getPartnerId();
        } else {
            return;
        }
        //记录最新一条消息
        Message latestDBMessage = MessageRecord.getSharedInstance().getLatestMessage(conversationId);

        //数据库中进行会话的更新插入操作
        buildConversationIfNeeded(oneMessage, messages);

        //更新UI，未读消息等。
        dispatchMessages(latestDBMessage, oneMessage, messages);
    }

    /**
     * Read receipts and control types are handled or dropped here. Other system content, and all
     * custom system content, falls through to normal processing. A non-system message does
     * nothing.
     */
    public void handleSystemMessage(Message message) {
        if (message == null) {
            return;
        }
        MessageContent content = message.getContent();
        if (content instanceof SystemMessage || content instanceof CustomSystemMessage) {
            // system message
            if (content instanceof SystemMessage && ((((SystemMessage) content).getType() == SystemMessageType.MAM_READ) || (((SystemMessage) content).getType() == SystemMessageType.MUC_READ))) {
                // Every stored message of the partner up to this message id is marked read.
                MessageRecord.getSharedInstance().markMessagesReadUpTo(message.getPartnerId(), message.getMessageId());

                // The unread count is recounted from the table rather than decremented, so it
                // matches the rows just marked.
                long unreadCount = MessageRecord.getSharedInstance().getUnReadCount(message.getPartnerId());
                ConversationRecord.getInstance().updateUnreadCount(message.getPartnerId(), (int) unreadCount);

                L.d("onReceived will notify conversation");
                Conversation conversation = ConversationRecord.getInstance().findConversation(message.getPartnerId());
                IMPlusConManager.getInstance().onChanged(conversation);//通知会话列表更新UI

                L.d("onReceived will notify unread msg count");
                IMPlusConManager.getInstance().notifyUnreadCountChanged();
                return;
            } else if (content instanceof SystemMessage && (
                    ((SystemMessage) content).getType() == SystemMessageType.MAM_RECEIPTS ||
                            ((SystemMessage) content).getType() == SystemMessageType.MUC_INVITE ||
                            ((SystemMessage) content).getType() == SystemMessageType.MUC_KICK ||
                            ((SystemMessage) content).getType() == SystemMessageType.MUC_QUIT ||
                            ((SystemMessage) content).getType() == SystemMessageType.MESSAGE_REVOKE ||
                            ((SystemMessage) content).getType() == SystemMessageType.MUC_DISMISS
            )
            ) {
                // These control types produce no stored message and no UI update here.
                return;
            }
        } else {
            return;
        }
        processIncomingMessages(null, message);
    }

    /**
     * SDK chat listener registered by addReceiptListener. Only receipts are forwarded; the other
     * callbacks do nothing.
     */
    private IMChatManagerListener chatManagerListener = new IMChatManagerListener() {
        @Override
        public void onReceiveMessage(List<IMMessage> messages) {

        }

        @Override
        public void onReceiveTypingMessage(int iMChatType, String fromId, String toGid) {

        }

        @Override
        public void onReceiveMessageReceipt(String fromId, String messageId, long messageTime) {
            // Posted to the UI thread with a 500 ms delay. The field is read when the task runs,
            // so a listener cleared within that delay gets nothing.
            ThreadUtils.runOnUiThread(() -> {
                if (messageReceiptListener != null) {
                    messageReceiptListener.onMessageReceipt(fromId, messageId, messageTime);
                }
            }, 500);
        }

        @Override
        public void onRecvRevokeMessageNotification(IMRevokeMessageNotification notification) {

        }

        @Override
        public void onMessageSyncStatusChange(int iMChatType, boolean isSyncing) {

        }
    };

    /**
     * Sends a message through the AI-chat HTTP API instead of the channel, then updates the stored
     * row by local id. Its content must be a CustomMessage, whose body is sent as is.
     */
    public void sendAiChatMessage(Conversation conversation, Message message, SendMessageCallBack sendMessageCallBack) {

        HttpRequest request = new SendAIChatMessageRequest();
        Map<String, Object> params = new HashMap<>();
        // The local id lets the reply be applied to the row inserted before sending.
        params.put("localId", message.getLocalId());
        // The partner id is sent as a number and the business type both as an int (gType) and as
        // text (buType), through StringUtils.
        params.put("groupId", StringUtils.toLong(conversation.getPartnerId()));
        params.put("msgType", 7);
        params.put("gType", StringUtils.toInt(conversation.getBizType()));
        params.put("buType", conversation.getBizType());
        // Builds a resource tag of the form ANDROID-<serviceCode>-<agentName>-<version> from
        // settings.
        params.put("resource", "ANDROID-" + IMPlusSettingManager.getInstance().getServiceCode() + "-" + IMPlusSettingManager.getInstance().getAgentName() + "-" + IMPlusSettingManager.getInstance().getVersion());
        params.put("source", "app");
        params.put("profile", "");
        params.put("initiator", 2);
        params.put("body", ((CustomMessage) message.getContent()).getContent());
        request.setParams(params);
        request.setCallBack((ResultCallBack<SendAIChatMsgRespModel>) (resultCode, data, errMsg) -> {
            if (resultCode == ResultCallBack.StatusCode.SUCCESS && data != null) {
                // A status code of 0 means success. The row is then marked SENT by local id.
                if (data.getStatus() != null && data.getStatus().getCode() == 0) {
                    MessageRecord.getSharedInstance().updateSendStatus(MessageSendStatus.SENT, message.getLocalId(), null);
                    String msgId = data.getMsgId();
                    // The server id is adopted only when it is non-empty and not the "-1"
                    // placeholder, the same placeholder sendMessage treats as missing.
                    if (!TextUtils.isEmpty(msgId) && !StringUtils.isEquals("-1", msgId)) {
                        //根据最新返回的msgId生成MessageId，更新数据库中的数据
                        message.setMessageId(msgId);
                        MessageRecord.getSharedInstance().updateMessageId(msgId, message.getLocalId());
                    }

                    // A positive create time replaces the send time on the row and the object,
                    // moves the conversation's stored and in-memory times, and announces the
                    // conversation.
                    if (data.getMsgCreateTime() > 0) {
                        MessageRecord.getSharedInstance().updateSendTime(data.getMsgCreateTime(), message.getLocalId());
                        //更新时间
                        message.setSendTime(data.getMsgCreateTime());
                        //更新会话时间
                        ConversationRecord.getInstance().updateLastMsgTime(data.getMsgCreateTime(), conversation.getPartnerId());
                        //本地会话维护时间
                        conversation.setLastActiveTime(data.getMsgCreateTime());
                        IMPlusConManager.getInstance().onChanged(conversation); //通知会话列表更新UI
                    }
                    // On success, the third callback argument carries a JSON string, for example
                    // {"hasAgent":true,"sessionId":"s1"}, rather than an error message.
                    if (sendMessageCallBack != null) {
                        boolean hasAgent = data.isHasAgent();
                        String sessionId = data.getSessionId();
                        com.alibaba.fastjson.JSONObject json = new com.alibaba.fastjson.JSONObject();
                        json.put("hasAgent",hasAgent);
                        json.put("sessionId",sessionId);
                        sendMessageCallBack.onSendResult(message, MessageSendStatus.SENT, json.toJSONString());
                    }
                } else {
                    if (sendMessageCallBack != null) {
                        // A non-zero status or a failed request reports ERROR with an empty
                        // message and leaves the stored send status unchanged.
                        sendMessageCallBack.onSendResult(message, MessageSendStatus.ERROR, "");
                    }
                }
            } else {
                if (sendMessageCallBack != null) {
                    sendMessageCallBack.onSendResult(message, MessageSendStatus.ERROR, "");
                }
            }
        });
        request.sendAsync();
    }
}
