/*
 * Stores chat messages in a local message table and reads them back as business message objects.
 * On the write path, insertionRecordForMessage folds an IMMessage's direction, send, receive and
 * play state, and revoke kind into one integer Status plus a text body. insertMessageWithEntity
 * then updates the row matched by local id or message id, or inserts a new one. On the read path,
 * queries filter by conversation id, which is lowercased on write and mostly lowercased before
 * querying. parserMessageFromEntity reverses the status packing, and chatMessageFromEntity sets
 * the conversation type from a passed conversation, a type string, or a lookup in
 * CTChatConversationDbStore. A NeedSync flag marks a sync boundary: paging stops at that row, and
 * a soft delete moves the flag to the next newer row.
 */
package ctrip.android.imlib.nodb.sdk.db.store;

import android.database.Cursor;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import ctrip.android.imlib.nodb.sdk.constant.ConversationType;
import ctrip.android.imlib.nodb.sdk.constant.MessageDirection;
import ctrip.android.imlib.nodb.sdk.constant.MessagePlayStatus;
import ctrip.android.imlib.nodb.sdk.constant.MessageReceivedStatus;
import ctrip.android.imlib.nodb.sdk.constant.MessageSendStatus;
import ctrip.android.imlib.nodb.sdk.constant.MessageStatus;
import ctrip.android.imlib.nodb.sdk.db.dao.MessageDao;
import ctrip.android.imlib.nodb.sdk.db.entity.Message;
import ctrip.android.imlib.nodb.sdk.db.util.IMLogger;
import ctrip.android.imlib.nodb.sdk.manager.IMLoginManager;
import ctrip.android.imlib.nodb.sdk.model.IMAudioMessage;
import ctrip.android.imlib.nodb.sdk.model.IMConversation;
import ctrip.android.imlib.nodb.sdk.model.IMCustomMessage;
import ctrip.android.imlib.nodb.sdk.model.IMCustomSysMessage;
import ctrip.android.imlib.nodb.sdk.model.IMMessage;
import ctrip.android.imlib.nodb.sdk.model.IMMessageContent;
import ctrip.android.imlib.nodb.sdk.model.IMRemindMessage;
import ctrip.android.imlib.nodb.sdk.search.IMMsgIndexRecord;
import ctrip.android.imlib.nodb.sdk.utils.Constants;
import ctrip.android.imlib.nodb.sdk.utils.IMLibUtil;
import ctrip.android.imlib.nodb.sdk.utils.LogUtils;
import ctrip.android.imlib.nodb.sdk.utils.MessageUtil;
import ctrip.android.imlib.nodb.sdk.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 消息存储处理。
 */

public class CTChatMessageDbStore extends CTChatDbStoreTool {

    /**
     * Created lazily by instance() and then shared by every caller of the class.
     */
    private static CTChatMessageDbStore messageDbStore = null;  //单例
    private IMLogger logger = IMLogger.getLogger(CTChatMessageDbStore.class);

    /**
     * The unlocked check skips the lock once the instance exists. The second check inside the lock
     * means two threads that both passed the first check still construct only one instance.
     */
    public static CTChatMessageDbStore instance() {
        if (messageDbStore == null) {
            synchronized (CTChatMessageDbStore.class) {
                if (messageDbStore == null) {
                    messageDbStore = new CTChatMessageDbStore();
                }
            }
        }
        return messageDbStore;
    }

    /**
     * 批量封装消息
     *
     * @param conversation
     * @param messages
     * @param loginAbort
     * @return
     */
    private List<IMMessage> assembleIMMessageList(IMConversation conversation, List<Message> messages, boolean loginAbort) {
        // Converts each row with the one shared conversation and drops rows that convert to null.
        // The list keeps the query's order and is empty, not null, when no rows are given.
        List<IMMessage> imMessageList = new ArrayList<>();
        for (Message message : messages) {
            IMMessage chatMessage = chatMessageFromEntity(message, conversation);
            if (chatMessage != null) {
                imMessageList.add(chatMessage);
            }
            // With loginAbort set, the walk ends right after the first row whose NeedSync is 1, so
            // that row is kept if it parsed and nothing after it is. For example, rows A, B
            // (needSync 1) and C give [A, B]. Among the calls shown, only
            // latestMessagesForConversationAndLimit passes true.
            if (message.getNeedSync() == 1 && loginAbort) {
                break;
            }
        }
        return imMessageList;
    }

    /**
     * 判断某个会话中是否还有未读消息
     *
     * @param cid
     * @return true 有
     */
    private boolean hasUnReadMessageInConversation(String cid) {
        // Returns true when the lowercased conversation has a row outside Constants.unReadMsgType
        // with IsRead 0. Any exception leaves the result false.
        boolean result = false;
        try {
            MessageDao messageDao = getOpenReadableDb().getMessageDao();
            cid = StringUtil.toLowerCase(cid);
            Message message = messageDao.queryBuilder()
                    .where(MessageDao.Properties.ConversationID.eq(cid),
                            MessageDao.Properties.MsgType.notIn(Constants.unReadMsgType),
                            MessageDao.Properties.IsRead.eq(0)).unique();
            if (message != null) {
                result = true;
            }
        } catch (Exception exp) {
        }
        return result;
    }

    /**
     * 记录插入或者替换消息
     *
     * @param chatMessage
     * @return 非null 代表成功
     */
    private Message insertionRecordForMessage(IMMessage chatMessage) {
        // Builds a detached row only and writes nothing to the database. It returns null when the
        // message or its partner id is missing, and insertMessageWithEntity then returns false.
        logger.e("insertionRecordForMessage start");
        if (chatMessage == null || TextUtils.isEmpty(chatMessage.getPartnerJId())) {
            return null;
        }
        Message message = new Message();
        message.setLocalID(chatMessage.getLocalId());
        // For a received message, Status takes OTHERREVOKE or SYSTEMREVOKE for those received
        // states. Otherwise it is PLAYED when play status is PLAY, else NORMAL. The single
        // timestamp column takes the received time.
        if (chatMessage.getMessageDirection() == MessageDirection.RECEIVE) {
            message.setStatus(chatMessage.getReceivedStatus() == MessageReceivedStatus.OTHER_REVOKE ? MessageStatus.OTHERREVOKE.getValue() :
                    (chatMessage.getReceivedStatus() == MessageReceivedStatus.SYSTEM_REVOKE ? MessageStatus.SYSTEMREVOKE.getValue() :
                            (chatMessage.getPlayStatus() == MessagePlayStatus.PLAY ? MessageStatus.PLAYED.getValue() : MessageStatus.NORMAL.getValue())));
            message.setTimestamp(chatMessage.getReceivedTime());
        } else {
            // For a sent message, ERROR, SENDING, SENT and SELF_REVOKE each map to their stored
            // status, and any other send status, including null, is stored as 0. The timestamp
            // column takes the sent time.
            message.setStatus(chatMessage.getSendStatus() == MessageSendStatus.ERROR ? MessageStatus.ERROR.getValue() :
                    (chatMessage.getSendStatus() == MessageSendStatus.SENDING ? MessageStatus.SENDING.getValue() :
                            chatMessage.getSendStatus() == MessageSendStatus.SENT ? MessageStatus.SENT.getValue() :
                                    (chatMessage.getSendStatus() == MessageSendStatus.SELF_REVOKE ? MessageStatus.MINEREVOKE.getValue() : 0)));
            message.setTimestamp(chatMessage.getSentTime());
        }
        // The revoke checks below run after the status was chosen and overwrite it, so a revoke
        // state always wins. A self-revoke of type "0" keeps its normal body; self-revokes of
        // other types store a fixed notice.
        String msgType = MessageUtil.stringVaueOfMsgType(chatMessage);
        if (MessageUtil.isSelfRevokeMessage(chatMessage)) {
            if (!msgType.equalsIgnoreCase("0")) {
                message.setMsgBody("你撤回一条消息.");
            } else {
                message.setMsgBody(MessageUtil.getXmppMessageBody(chatMessage, false));
            }
            message.setStatus(MessageStatus.MINEREVOKE.getValue());
        } else if (MessageUtil.isOtherRevokeMessage(chatMessage)) {
            // The other-revoke notice starts with the sender id. For example, sender "abc" gives
            // "abc" followed by the fixed suffix, and parserMessageFromEntity rebuilds the same
            // text from MsgFrom.
            message.setMsgBody(chatMessage.getSenderJId() + "撤回一条消息.");
            message.setStatus(MessageStatus.OTHERREVOKE.getValue());
        } else if (MessageUtil.isSystemRevokeMessage(chatMessage)) {
            message.setMsgBody("安全提示：由于该消息包含敏感信息，系统已撤回");
            message.setStatus(MessageStatus.SYSTEMREVOKE.getValue());
        } else {
            message.setMsgBody(MessageUtil.getXmppMessageBody(chatMessage, false));
        }
        message.setMessageID(chatMessage.getMessageId());
        // The conversation id is lowercased so the lowercased query keys elsewhere match it. MsgTo
        // keeps the partner id's original case.
        message.setConversationID(StringUtil.toLowerCase(chatMessage.getPartnerJId()));
        message.setIoType(chatMessage.getMessageDirection().getValue());
        // IsRead is copied from the received status value only when one is set; otherwise this
        // code leaves it unset on the new row.
        if (chatMessage.getReceivedStatus() != null) {
            message.setIsRead(chatMessage.getReceivedStatus().getValue());
        }
        message.setMsgFrom(chatMessage.getSenderJId());
        message.setMsgTo(chatMessage.getPartnerJId());
        message.setThreadID(chatMessage.getThreadId());
        message.setMsgType(MessageUtil.stringVaueOfMsgType(chatMessage));
        // New rows start with no delete mark and no sync boundary. When insertMessageWithEntity
        // updates an existing row, it copies both flags back from that row.
        message.setDelFlag(0);
        message.setNeedSync(0);
        logger.e("insertionRecordForMessage end");
        return message;
    }

    /**
     * 查询会话中某个时间戳之后的消息
     *
     * @param conversationID 会话id
     */
    private List<Message> messagesAfterTimestamp(String timestamp, String conversationID, int limit) {
        // Returns up to limit rows of the lowercased conversation with Timestamp strictly greater
        // than the given value, oldest first. An empty argument or a failed query gives null, not
        // an empty list. deleteMessageWithMessageId calls it with limit 1 to find the next newer
        // row.
        if (TextUtils.isEmpty(timestamp) || TextUtils.isEmpty(conversationID)) {
            return null;
        }
        List<Message> msgEntities;
        try {
            conversationID = StringUtil.toLowerCase(conversationID);
            MessageDao messageDao = getOpenReadableDb().getMessageDao();
            msgEntities = messageDao.queryBuilder()
                    .where(MessageDao.Properties.ConversationID.eq(conversationID), MessageDao.Properties.Timestamp.gt(timestamp))
                    .orderAsc(MessageDao.Properties.Timestamp).limit(limit).list();
        } catch (Exception exp) {
            exp.printStackTrace();
            return null;
        }
        return msgEntities;
    }

    /**
     * 实体消息转业务消息
     *
     * @param message
     * @return
     */
    private IMMessage parserMessageFromEntity(Message message) {
        // Rebuilds an IMMessage from a stored row by reversing the Status packing of
        // insertionRecordForMessage. It returns null for a null row, an empty body, or a body that
        // yields no content.
        if (message == null) {
            return null;
        }
        IMMessage chatMessage = new IMMessage();
        chatMessage.setLocalId(message.getLocalID());
        // For a received row, PLAYED sets play status PLAY, and any non-revoke status sets UNPLAY.
        // Both take the received status from IsRead. The two revoke statuses set a revoke received
        // status instead and leave play status unset.
        if (message.getIoType() == MessageDirection.RECEIVE.getValue()) {
            int messageStatus = message.getStatus();
            if (messageStatus == MessageStatus.PLAYED.getValue()) {
                chatMessage.setPlayStatus(MessagePlayStatus.PLAY);
                chatMessage.setReceivedStatus(MessageReceivedStatus.statusOfValue(message.getIsRead()));
            } else if (messageStatus == MessageStatus.OTHERREVOKE.getValue()) {
                chatMessage.setReceivedStatus(MessageReceivedStatus.OTHER_REVOKE);
            } else if (messageStatus == MessageStatus.SYSTEMREVOKE.getValue()) {
                chatMessage.setReceivedStatus(MessageReceivedStatus.SYSTEM_REVOKE);
            } else {
                chatMessage.setPlayStatus(MessagePlayStatus.UNPLAY);
                chatMessage.setReceivedStatus(MessageReceivedStatus.statusOfValue(message.getIsRead()));
            }
        } else {
            // For a sent row, any status other than ERROR, SENDING or MINEREVOKE, including the 0
            // written for unknown send states, reads back as SENT. The received status is still
            // taken from IsRead.
            int messageStatus = message.getStatus();
            if (messageStatus == MessageStatus.ERROR.getValue()) {
                chatMessage.setSendStatus(MessageSendStatus.ERROR);
            } else if (messageStatus == MessageStatus.SENDING.getValue()) {
                chatMessage.setSendStatus(MessageSendStatus.SENDING);
            } else if (messageStatus == MessageStatus.MINEREVOKE.getValue()) {
                chatMessage.setSendStatus(MessageSendStatus.SELF_REVOKE);
            } else {
                chatMessage.setSendStatus(MessageSendStatus.SENT);
            }
            chatMessage.setReceivedStatus(MessageReceivedStatus.statusOfValue(message.getIsRead()));
        }
        // Only one timestamp is stored, so sent time and received time both get the same value.
        chatMessage.setSentTime(message.getTimestamp());
        chatMessage.setReceivedTime(message.getTimestamp());
        chatMessage.setMessageId(message.getMessageID());
        // The partner id is taken from the stored conversation id, which was lowercased on write.
        // Its case can therefore differ from the partner id the message was saved with.
        chatMessage.setPartnerJId(message.getConversationID());
        chatMessage.setMessageDirection(MessageDirection.directionOfValue(message.getIoType()));
        // BizType is stored as an int and exposed as a string; for example, 3 becomes "3".
        chatMessage.setBizType("" + message.getBizType());
        String xmppBody = message.getMsgBody();
        // Rows with an empty body give null even after the fields above were filled. List callers
        // skip such rows.
        if (TextUtils.isEmpty(xmppBody)) {
            return null;
        }
        IMMessageContent messageContent;
        // A non-revoked row parses its body by MsgType. A system revoke gets a fixed system notice
        // as content. Any other revoke with a MsgType other than "0" gets a notice: the fixed self
        // text for self-revokes, or sender plus suffix otherwise. A type "0" revoke parses its
        // stored body like a normal message.
        if (!MessageUtil.isRevokeMessage(chatMessage)) {
            messageContent = MessageUtil.getIMMessageContent(xmppBody, message.getMsgType());
        } else {
            if (MessageUtil.isSystemRevokeMessage(chatMessage)) {
                chatMessage.setContent(IMCustomSysMessage.obtain("安全提示：由于该消息包含敏感信息，系统已撤回", "安全提示：由于该消息包含敏感信息，系统已撤回",
                        "安全提示：由于该消息包含敏感信息，系统已撤回", false));
                messageContent = chatMessage.getContent();
            } else {
                if (!message.getMsgType().equalsIgnoreCase("0")) {
                    String otherRevokeMsg = MessageUtil.isSelfRevokeMessage(chatMessage) ? "你撤回一条消息." : (message.getMsgFrom() + "撤回一条消息.");
                    chatMessage.setContent(IMCustomSysMessage.obtain(otherRevokeMsg, otherRevokeMsg, otherRevokeMsg, false));
                    messageContent = chatMessage.getContent();
                } else {
                    messageContent = MessageUtil.getIMMessageContent(xmppBody, message.getMsgType());
                }
            }
        }
        logger.d("messageContent: " + messageContent + ":message.getMsgType()=" + message.getMsgType());
        // A body that MessageUtil cannot turn into content also yields null, so sender and thread
        // are set only on messages that will be returned.
        if (messageContent == null) {
            return null;
        }
        chatMessage.setContent(messageContent);
        chatMessage.setSenderJId(message.getMsgFrom());
        chatMessage.setThreadId(message.getThreadID());
        return chatMessage;
    }

    /**
     * 会话中所有未删除的消息数量
     *
     * @param conversationID
     * @return
     */
    public int allMessageCountForConversation(String conversationID) {
        // Counts rows of the lowercased conversation whose type is not in Constants.unReadMsgType,
        // with no DelFlag filter. The matching rows are loaded, and the count is the list size. An
        // empty id or any failure gives 0.
        if (TextUtils.isEmpty(conversationID)) {
            return 0;
        }
        int count = 0;
        try {
            conversationID = StringUtil.toLowerCase(conversationID);
            MessageDao messageDao = getOpenReadableDb().getMessageDao();
            List<Message> recent = messageDao.queryBuilder()
                    .where(MessageDao.Properties.ConversationID.eq(conversationID),
                            MessageDao.Properties.MsgType.notIn(Constants.unReadMsgType))
                    .list();
            if (recent != null) {
                count = recent.size();
            }
        } catch (Exception exp) {
            exp.printStackTrace();
            count = 0;
        }
        return count;
    }

    /**
     * 获取某个用户在某个会话中消息
     *
     * @param conversationID
     * @param userId
     * @param messageId
     * @param limit
     * @param direction      -1：下 1：上
     * @return
     */
    public List<IMMessage> allMessageForUid(String conversationID, String userId, String messageId, int limit, int direction) {
        // direction -1 pages toward older messages: MessageID below the anchor, descending. Any
        // other value pages toward newer ones: MessageID above the anchor, ascending.
        if (TextUtils.isEmpty(conversationID)) {
            return null;
        }
        // A limit below 1 means no cap, expressed as Integer.MAX_VALUE.
        if (limit < 1) {
            limit = Integer.MAX_VALUE;
        }
        // With no anchor id, a bound is picked that admits every id. Paging down uses the string
        // form of Long.MAX_VALUE; paging up uses "0".
        if (TextUtils.isEmpty(messageId)) {
            if (direction == -1) {
                messageId = "" + Long.MAX_VALUE;
            } else {
                messageId = "0";
            }
        }
        try {
            // Only userId is lowercased here; conversationID is used as passed, both for the
            // lookup and in the query.
            userId = StringUtil.toLowerCase(userId);
            IMConversation conversation = CTChatConversationDbStore.instance().conversationInfo(conversationID, false);
            MessageDao messageDao = getOpenReadableDb().getMessageDao();
            // The sender condition lists userId twice, so it matches rows whose MsgFrom equals the
            // lowercased userId.
            List<Message> recent = messageDao.queryBuilder()
                    .where(MessageDao.Properties.ConversationID.eq(conversationID),
                            MessageDao.Properties.MsgType.notIn(Constants.unReadMsgType),
                            MessageDao.Properties.MsgFrom.in(userId, userId),
                            direction == -1 ? MessageDao.Properties.MessageID.lt(messageId) : MessageDao.Properties.MessageID.gt(messageId))
                    .orderCustom(MessageDao.Properties.MessageID, direction == -1 ? "DESC" : "ASC")
                    .limit(limit)
                    .list();
            return assembleIMMessageList(conversation, recent, false);
        } catch (Exception exp) {
            exp.printStackTrace();
            return null;
        }
    }

    /**
     * 会话中所有未删除的消息
     *
     * @param conversationID
     * @return
     */
    public List<IMMessage> allMessagesForConversation(String conversationID) {
        // Returns every row of the lowercased conversation outside Constants.unReadMsgType,
        // soft-deleted rows included, converted and in database order. An empty id or a failure
        // gives null.
        if (TextUtils.isEmpty(conversationID)) {
            return null;
        }
        try {
            conversationID = StringUtil.toLowerCase(conversationID);
            // The conversation is fetched once and passed to each row's conversion.
            // chatMessageFromEntity then looks it up per row only when this lookup returns null.
            IMConversation conversation = CTChatConversationDbStore.instance().conversationForId(conversationID);
            MessageDao messageDao = getOpenReadableDb().getMessageDao();
            List<Message> recent = messageDao.queryBuilder()
                    .where(MessageDao.Properties.ConversationID.eq(conversationID),
                            MessageDao.Properties.MsgType.notIn(Constants.unReadMsgType))
                    .list();
            return assembleIMMessageList(conversation, recent, false);
        } catch (Exception exp) {
            exp.printStackTrace();
            return null;
        }
    }

    /**
     * 所有未删除的消息内容
     *
     * @param conversationID
     * @param mType
     * @return
     */
    public List<IMMessage> allMessagesForMsgType(String conversationID, String mType) {
        // Matches MsgType exactly instead of excluding Constants.unReadMsgType, and applies no
        // DelFlag filter. An empty conversation id or a failure gives null.
        if (TextUtils.isEmpty(conversationID)) {
            return null;
        }
        try {
            conversationID = StringUtil.toLowerCase(conversationID);
            IMConversation conversation = CTChatConversationDbStore.instance().conversationForId(conversationID);
            MessageDao messageDao = getOpenReadableDb().getMessageDao();
            List<Message> recent = messageDao.queryBuilder()
                    .where(MessageDao.Properties.ConversationID.eq(conversationID),
                            MessageDao.Properties.MsgType.eq(mType))
                    .list();
            return assembleIMMessageList(conversation, recent, false);
        } catch (Exception exp) {
            exp.printStackTrace();
            return null;
        }
    }

    /**
     * 所有会话中的消息数量
     *
     * @return
     */
    public int allMessagsCountForAllConversation() {
        // Loads every row of the table, of any type and delete state, and returns the list size.
        // Any failure is logged and gives 0.
        int count = 0;
        try {
            MessageDao messageDao = getOpenReadableDb().getMessageDao();
            List<Message> recentList = messageDao.queryBuilder().list();
            if (recentList != null) {
                count = recentList.size();
            }
        } catch (Exception exp) {
            exp.printStackTrace();
            logger.e(exp.toString());
            count = 0;
        }
        return count;
    }

    /**
     * 把存储的消息实体转换成业务消息实体。
     * 消息实体在数据库的存储有些属性没必要存储，要在使用时添加。比如IMMessage 中的messageDirection属性。
     *
     * @param message
     * @param conversationType 会话类型
     * @return
     */
    public IMMessage chatMessageFromEntity(Message message, String conversationType) {
        // Parsing runs first, so a row that cannot be parsed returns null before any conversation
        // lookup happens.
        IMMessage imMessage = parserMessageFromEntity(message);
        if (imMessage == null) {
            return null;
        }
        // "groupchat" and "chat" are taken as given; any other or empty type is resolved from the
        // stored conversation. If that lookup finds no conversation, the conversation type is
        // left unset.
        if (!TextUtils.isEmpty(conversationType)) {
            if (conversationType.equalsIgnoreCase("groupchat") || conversationType.equalsIgnoreCase("chat")) {
                imMessage.setConversationType("groupchat".equalsIgnoreCase(conversationType) ? ConversationType.GROUP_CHAT : ConversationType.CHAT);
            } else {
                // The lookup key is the partner id lowercased with the default locale, matching
                // the lowercased conversation ids written by insertionRecordForMessage.
                IMConversation conversation = CTChatConversationDbStore.instance().conversationInfo(imMessage.getPartnerJId().toLowerCase(), false);
                if (conversation != null) {
                    imMessage.setConversationType("groupchat".equalsIgnoreCase(conversation.getType()) ? ConversationType.GROUP_CHAT : ConversationType.CHAT);
                }
            }
        } else {
            IMConversation conversation = CTChatConversationDbStore.instance().conversationInfo(imMessage.getPartnerJId().toLowerCase(), false);
            if (conversation != null) {
                imMessage.setConversationType("groupchat".equalsIgnoreCase(conversation.getType()) ? ConversationType.GROUP_CHAT : ConversationType.CHAT);
            }
        }
        return imMessage;
    }

    /**
     * 消息是否存储
     * 若messageId合法，则根据messageId去匹配；否则就根据localId去匹配。
     *
     * @param chatMessage
     * @return
     */
    public boolean containMessage(IMMessage chatMessage) {
        // A messageId that is non-empty and not "-1" is matched within the lowercased
        // conversation; otherwise the local id is matched there. For example, messageId "-1" with
        // localId "L1" looks for LocalID "L1".
        if (chatMessage == null || TextUtils.isEmpty(chatMessage.getPartnerJId())) {
            return false;
        }
        try {
            MessageDao messageDao = getOpenReadableDb().getMessageDao();
            Message messageEntity = null;
            String messageId = chatMessage.getMessageId();
            String cvid = StringUtil.toLowerCase(chatMessage.getPartnerJId());
            if (!TextUtils.isEmpty(messageId) && !"-1".equalsIgnoreCase(chatMessage.getMessageId())) {
                messageEntity = messageDao.queryBuilder()
                        .where(
                                MessageDao.Properties.ConversationID.eq(cvid),
                                MessageDao.Properties.MessageID.eq(chatMessage.getMessageId())
                        ).unique();
            } else {
                messageEntity = messageDao.queryBuilder()
                        .where(
                                MessageDao.Properties.ConversationID.eq(cvid),
                                MessageDao.Properties.LocalID.eq(chatMessage.getLocalId())
                        ).unique();
            }
            // A found row gives true. A miss or any exception, including a failed query, gives
            // false.
            if (messageEntity != null) {
                return true;
            } else {
                return false;
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return false;
    }

    /**
     * 会话中待发送的消息，这里只返回一个
     *
     * @param cvid
     * @return
     */
    public boolean containMessageWaitToSendForConversation(String cvid) {
        // Looks for one row of the lowercased conversation whose MsgFrom equals getUserId() and
        // whose Status equals the string form of MessageSendStatus.ERROR's value. It returns false
        // on a miss or any exception.
        if (TextUtils.isEmpty(cvid)) {
            return false;
        }
        try {
            cvid = StringUtil.toLowerCase(cvid);
            MessageDao messageDao = getOpenReadableDb().getMessageDao();
            Message message = messageDao.queryBuilder()
                    .where(MessageDao.Properties.ConversationID.eq(cvid),
                            MessageDao.Properties.MsgFrom.eq(getUserId()),
                            MessageDao.Properties.Status.eq("" + MessageSendStatus.ERROR.getValue()))
                    .limit(1).unique();
            if (message != null) {
                return true;
            } else {
                return false;
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return false;
    }

    /**
     * 未读 为了@消息
     *
     * @param cvid
     * @return
     */
    public boolean containUnreadAtMessageToMeForConversation(String cvid) {
        if (TextUtils.isEmpty(cvid)) {
            return false;
        }
        boolean result = false;
        try {
            cvid = StringUtil.toLowerCase(cvid);
            MessageDao messageDao = getOpenReadableDb().getMessageDao();
            // Loads unread rows of MsgType 9 in the lowercased conversation. The conversation and
            // the current account are fetched once and used for every row.
            List<Message> recent = messageDao.queryBuilder()
                    .where(MessageDao.Properties.ConversationID.eq(cvid),
                            MessageDao.Properties.MsgType.eq(9),
                            MessageDao.Properties.IsRead.eq(0)).list();
            IMConversation conversation = CTChatConversationDbStore.instance().conversationInfo(cvid, false);
            String userId = IMLoginManager.instance().currentAccount();
            for (int i = 0; i < recent.size(); i++) {
                IMMessage chatMessage = chatMessageFromEntity(recent.get(i), conversation);
                // Each row's content is cast to IMRemindMessage and its remind-user list parsed as
                // a JSON array. Entries are compared with the account, ignoring case. Any failure
                // for one row, such as a null conversion, a failed cast or bad JSON, is logged,
                // and the next row is still checked.
                try {
                    JSONArray remindUserList = JSON.parseArray(((IMRemindMessage) chatMessage.getContent()).getRemindUserList());
                    for (int j = 0; j < remindUserList.size(); j++) {
                        if (!TextUtils.isEmpty(remindUserList.get(j).toString()) &&
                                remindUserList.get(j).toString().equalsIgnoreCase(userId)) {
                            result = true;
                            // The break leaves only the inner loop. Later rows are still converted
                            // and parsed, but once set, the result stays true.
                            break;
                        }
                    }
                } catch (Exception e) {
                    LogUtils.e("containUnreadAtMessageToMeForConversation remind throw exception; message = " + e.getMessage());
                }
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return result;
    }

    /**
     * 清除某一个会话中消息，非实体
     *
     * @param conversationID
     */
    public void deleteAllMessagesForConversation(String conversationID) {
        // Physically removes every row whose conversation id equals the argument exactly as
        // passed. No lowercasing happens here, so rows stored under a different case are not
        // matched. Errors are logged and swallowed.
        if (TextUtils.isEmpty(conversationID)) {
            return;
        }
        try {
            MessageDao mgDao = getOpenWritableDb().getMessageDao();
            mgDao.queryBuilder()
                    .where(MessageDao.Properties.ConversationID.eq(conversationID))
                    .buildDelete()
                    .executeDeleteWithoutDetachingEntities();
        } catch (Exception e) {
            e.printStackTrace();
            logger.e(e.toString());
        }
    }

    /**
     * 把某一个消息从数据库中真正删除。
     * 这是物理删除，这一操作，统一走消息删除策略。
     *
     * @param localId
     * @return
     */
    public boolean deleteMessageWithLocalId(String localId) {
        // Physically removes every row with this local id in any conversation. It returns true
        // even when nothing matched, and false only when an exception is raised.
        if (TextUtils.isEmpty(localId)) {
            return false;
        }
        try {
            MessageDao mgDao = getOpenWritableDb().getMessageDao();
            mgDao.queryBuilder()
                    .where(MessageDao.Properties.LocalID.eq(localId))
                    .buildDelete()
                    .executeDeleteWithoutDetachingEntities();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            logger.e(e.toString());
            return false;
        }
    }

    /**
     * 删除某一个会话中的消息, 这里的删除是伪删除，即在数据库中的del_flag 标记为删除。
     *
     * @param message
     * @param messageId
     * @return
     */
    public boolean deleteMessageWithMessageId(IMMessage message, String messageId) {
        // Soft-deletes by setting DelFlag to 1, and the paging queries then skip the row. When the
        // row carried NeedSync 1, the flag is copied to the next newer row in the partner's
        // conversation, so paging still finds a stop point that is not deleted.
        if (TextUtils.isEmpty(messageId)) {
            return false;
        }
        try {
            MessageDao messageDao = getOpenWritableDb().getMessageDao();
            Message messageEntity = messageEntiyForId(messageId);
            if (messageEntity != null && messageEntity.getNeedSync() == 1) {
                messageEntity.setDelFlag(1);
                messageDao.update(messageEntity);

                // 同步标记转移到下一条消息上
                List<Message> messageList = messagesAfterTimestamp("" + IMLibUtil.messageTimeStamp(message), message.getPartnerJId(), 1);
                if (messageList != null && messageList.size() > 0) {
                    Message result = messageList.get(0);
                    result.setNeedSync(1);
                    messageDao.update(result);
                }
            } else {
                messageEntity.setDelFlag(1);
                messageDao.update(messageEntity);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            logger.e(e.toString());
            return false;
        }
    }

    /**
     * 最先的未读消息
     *
     * @param messageId
     * @param cvid
     * @return
     */
    public IMMessage eauliestUnreadMsgBeforeIDInConversation(String messageId, String cvid) {
        IMMessage chatMessage = null;
        // Finds the oldest row by Timestamp in the conversation id as passed (not lowercased) that
        // is unread, not deleted, outside Constants.unReadMsgType and has MessageID at or below
        // messageId. Conversion uses an empty type string, so the conversation type comes from a
        // lookup.
        if (TextUtils.isEmpty(messageId) || TextUtils.isEmpty(cvid)) {
            return null;
        }
        try {
            MessageDao msgDao = getOpenReadableDb().getMessageDao();
            Message message = msgDao.queryBuilder()
                    .where(MessageDao.Properties.MsgType.notIn(Constants.unReadMsgType),
                            MessageDao.Properties.ConversationID.eq(cvid),
                            MessageDao.Properties.IsRead.eq(0),
                            MessageDao.Properties.MessageID.le(messageId),
                            MessageDao.Properties.DelFlag.eq(0))
                    .orderAsc(MessageDao.Properties.Timestamp)
                    .limit(1).unique();
            if (message != null) {
                chatMessage = chatMessageFromEntity(message, "");
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return chatMessage;
    }

    /**
     * 通过消息id获取下一个消息
     *
     * @param messageId
     * @return
     */
    public Message getNextMessageByMessageId(String messageId) {
        // Searches all conversations for the row with the smallest MessageID strictly greater than
        // messageId, skipping Constants.unReadMsgType. A miss or failure returns null.
        Message messageEntity;
        try {
            MessageDao messageDao = getOpenReadableDb().getMessageDao();
            messageEntity = messageDao.queryBuilder()
                    .where(MessageDao.Properties.MessageID.gt(messageId),
                            MessageDao.Properties.MsgType.notIn(Constants.unReadMsgType))
                    .orderAsc(MessageDao.Properties.MessageID).limit(1).unique();
            if (messageEntity == null) {
                return null;
            }
        } catch (Exception exp) {
            exp.printStackTrace();
            return null;
        }
        return messageEntity;
    }

    /**
     * 是否有该条消息
     *
     * @param messageID
     * @param isUseLocalId
     * @return true 有
     */
    public boolean hasMessage(String messageID, boolean isUseLocalId) {
        // isUseLocalId decides whether the id is matched against LocalID or MessageID, across
        // every conversation and including soft-deleted rows. Any exception gives false.
        if (TextUtils.isEmpty(messageID)) {
            return false;
        }
        try {
            MessageDao messageDao = getOpenReadableDb().getMessageDao();
            Message result;
            if (!isUseLocalId) {
                result = messageDao.queryBuilder()
                        .where(MessageDao.Properties.MessageID.eq(messageID))
                        .unique();
            } else {
                result = messageDao.queryBuilder()
                        .where(MessageDao.Properties.LocalID.eq(messageID))
                        .unique();
            }
            if (result != null) {
                return true;
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return false;
    }

    /**
     * 插入消息
     *
     * @param chatMessage
     * @return
     */
    public boolean insertMessage(IMMessage chatMessage) {
        // The same guard as insertionRecordForMessage; the built record is then upserted through
        // insertMessageWithEntity.
        if (chatMessage == null || TextUtils.isEmpty(chatMessage.getPartnerJId())) {
            return false;
        }
        return insertMessageWithEntity(insertionRecordForMessage(chatMessage));
    }

    /**
     * 使用消息的实体进行插入。
     *
     * @param message
     * @return
     */
    public boolean insertMessageWithEntity(Message message) {
        logger.e("insertMessageWithEntity start");
        if (message == null) {
            return false;
        }
        try {
            String messageId = message.getMessageID();
            String localId = message.getLocalID();
            logger.e("messageId = %s & localId = %s ", messageId, localId);

            Message localMessage = null;
            //localId 有效时按 localId 查询，否则按 messageId 查询。
            if (TextUtils.isEmpty(localId) || "-1".equalsIgnoreCase(localId)) {
                // When neither id is usable (empty or "-1"), nothing is written and false is
                // returned. For example, localId "-1" with messageId "m9" matches by MessageID
                // "m9", while localId "L1" matches by LocalID alone even when a messageId is also
                // set.
                if (TextUtils.isEmpty(messageId) || "-1".equalsIgnoreCase(messageId)) {
                    return false;
                } else {
                    logger.e("valid messageid");
                    localMessage = getOpenReadableDb().getMessageDao().queryBuilder()
                            .where(MessageDao.Properties.MessageID.eq(message.getMessageID())).limit(1).unique();
                }
            } else {
                logger.e("valid localid");
                localMessage = getOpenReadableDb().getMessageDao().queryBuilder()
                        .where(MessageDao.Properties.LocalID.eq(message.getLocalID())).limit(1).unique();
            }
            MessageDao messageDao = getOpenWritableDb().getMessageDao();
            if (localMessage != null) {
                logger.e("insertMessageWithEntity step 1");
                // Taking the matched row's primary key makes update() overwrite that row instead
                // of adding a second copy.
                message.setId(localMessage.getId());
                //保留已存储记录的删除和同步标记
                message.setDelFlag(localMessage.getDelFlag());
                message.setNeedSync(localMessage.getNeedSync());
                messageDao.update(message);
            } else {
                logger.e("insertMessageWithEntity step 2");
                messageDao.insert(message);
            }
            // true means a row was updated or inserted. Missing ids or any exception give false.
            return true;
        } catch (Exception exp) {
            exp.printStackTrace();
            logger.e(exp.toString());
        }
        return false;
    }

    /**
     * 批量插入消息
     *
     * @param chatMessages
     */
    public void insertMessages(List<IMMessage> chatMessages) {
        // Each message is converted and upserted separately, with no shared transaction. A null
        // record or a failing write is absorbed inside insertMessageWithEntity, and the loop goes
        // on.
        if (chatMessages == null || chatMessages.size() == 0) {
            return;
        }
        int messageCount = chatMessages.size();
        for (int i = 0; i < messageCount; i++) {
            insertMessageWithEntity(insertionRecordForMessage(chatMessages.get(i)));
        }
    }

    /**
     * 对于打开的会话，判断是否有已经设置过删除的消息
     *
     * @param messageId
     * @return true 有
     */
    public boolean isMessageHasRemoved(String messageId) {
        // True only when a row with this MessageID, in any conversation, has DelFlag 1. A miss or
        // any exception gives false.
        if (TextUtils.isEmpty(messageId)) {
            return false;
        }
        try {
            Message message = getOpenReadableDb().getMessageDao().queryBuilder()
                    .where(MessageDao.Properties.MessageID.eq(messageId),
                            MessageDao.Properties.DelFlag.eq(1)).unique();
            if (message != null && message.getDelFlag() == 1) {
                return true;
            } else {
                return false;
            }
        } catch (Exception exp) {
            exp.printStackTrace();
            return false;
        }
    }

    /**
     * 最后一条消息
     *
     * @param conversationID
     * @return
     */
    public IMMessage latestMessageForConversation(String conversationID) {
        // Passes an empty type string, so the conversation type of the result comes from a
        // conversation lookup.
        return latestMessageForConversation(conversationID, "");
    }

    /**
     * Returns the newest limit rows of the lowercased conversation, excluding
     * Constants.unReadMsgType and soft-deleted rows, newest first. loginAbort true stops at the
     * first NeedSync row in that order. For example, t9, t8 (needSync 1), t7 with limit 3 give
     * [t9, t8].
     */
    public List<IMMessage> latestMessagesForConversationAndLimit(String conversationID, int limit) {
        if (TextUtils.isEmpty(conversationID)) {
            return null;
        }
        try {
            conversationID = StringUtil.toLowerCase(conversationID);
            IMConversation conversation = CTChatConversationDbStore.instance().conversationForId(conversationID, false, false);
            MessageDao messageDao = getOpenReadableDb().getMessageDao();
            List<Message> recent = messageDao.queryBuilder()
                    .where(MessageDao.Properties.ConversationID.eq(conversationID),
                            MessageDao.Properties.MsgType.notIn(Constants.unReadMsgType),
                            MessageDao.Properties.DelFlag.eq(0))
                    .orderDesc(MessageDao.Properties.Timestamp).limit(limit).list();
            return assembleIMMessageList(conversation, recent, true);
        } catch (Exception exp) {
            exp.printStackTrace();
            return null;
        }
    }

    /**
     * 整个数据库中最后一条消息。
     *
     * @return
     */
    public IMMessage latestMsgInDB() {
        // Returns the newest row by Timestamp across all conversations that is not deleted and not
        // in Constants.unReadMsgType. It returns null when none exists or a failure occurs.
        IMMessage chatMessage = null;
        try {
            MessageDao messageDao = getOpenReadableDb().getMessageDao();
            Message message = messageDao.queryBuilder()
                    .where(MessageDao.Properties.MsgType.notIn(Constants.unReadMsgType),
                            MessageDao.Properties.DelFlag.eq(0))
                    .orderDesc(MessageDao.Properties.Timestamp).limit(1).unique();
            if (message != null) {
                chatMessage = chatMessageFromEntity(message, "");
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return chatMessage;
    }

    /**
     * 查询最后一条已读且送达消息
     */
    public Message latestReadedMessageByPartnerJid(String partnerJid) {
        // Returns the raw, unconverted newest row of the lowercased conversation whose
        // ReceiptStatus equals the character literal '2', excluding Constants.unReadMsgType. It
        // returns null on a miss or failure.
        if (TextUtils.isEmpty(partnerJid)) {
            return null;
        }
        Message message;
        try {
            partnerJid = StringUtil.toLowerCase(partnerJid);
            MessageDao messageDao = getOpenReadableDb().getMessageDao();
            message = messageDao.queryBuilder()
                    .where(MessageDao.Properties.ConversationID.eq(partnerJid),
                            MessageDao.Properties.MsgType.notIn(Constants.unReadMsgType),
                            MessageDao.Properties.ReceiptStatus.eq('2'))
                    .orderDesc(MessageDao.Properties.Timestamp).limit(1).unique();
        } catch (Exception exp) {
            exp.printStackTrace();
            logger.e(exp.toString());
            return null;
        }
        if (message != null) {
            return message;
        } else {
            return null;
        }
    }

    /**
     * 计算出该条消息之前的Message都已经读取，即为markRead设计到之前消息的读取状态
     *
     * @param conversationID
     * @param messageId
     * @param readFlag
     */
    public void markReadFlag(String conversationID, String messageId, int readFlag) {
        // Sets IsRead to 1 on every row of the lowercased conversation with MessageID strictly
        // below messageId and writes them in one updateInTx batch. For example, ids 10, 11 and 12
        // with messageId 12 mark only 10 and 11. Errors are swallowed without logging.
        if (TextUtils.isEmpty(conversationID) || TextUtils.isEmpty(messageId)) {
            return;
        }
        try {
            logger.e("markReadFlag start");
            conversationID = StringUtil.toLowerCase(conversationID);
            MessageDao messageDao = getOpenWritableDb().getMessageDao();
            List<Message> result = messageDao.queryBuilder()
                    .where(MessageDao.Properties.ConversationID.eq(conversationID),
                            MessageDao.Properties.MessageID.lt(messageId))
                    .list();
            for (Message message : result) {
                message.setIsRead(1);
            }
            messageDao.updateInTx(result);
            logger.e("markReadFlag end");
        } catch (Exception exp) {
        }
    }

    /**
     * 在某一个时间点之后的消息数量
     *
     * @param conversationID
     * @param timestamp
     * @return
     */
    public int messageCountAfterTimestampForConversation(String conversationID, long timestamp) {
        // Counts non-deleted rows of the lowercased conversation with Timestamp strictly greater
        // than timestamp, excluding Constants.unReadMsgType. The count is the size of the loaded
        // list; failures give 0.
        if (TextUtils.isEmpty(conversationID)) {
            return 0;
        }
        List<Message> recent;
        try {
            conversationID = StringUtil.toLowerCase(conversationID);
            MessageDao messageDao = getOpenReadableDb().getMessageDao();
            recent = messageDao.queryBuilder()
                    .where(MessageDao.Properties.ConversationID.eq(conversationID),
                            MessageDao.Properties.MsgType.notIn(Constants.unReadMsgType),
                            MessageDao.Properties.DelFlag.eq(0),
                            MessageDao.Properties.Timestamp.gt(timestamp))
                    .list();
        } catch (Exception exp) {
            exp.printStackTrace();
            return 0;
        }
        return recent != null ? recent.size() : 0;
    }

    /**
     * 某一个时间点之前的某些数量的消息，
     * 这里在消息真实返回之前，会查一次数据。
     *
     * @param cvid
     * @param limit
     * @param timestamp
     * @return
     */
    public List<Message> messageEntitiesBeforeTimestampForConversationAndLimit(String cvid, int limit, long timestamp) {
        // Loads up to limit non-deleted rows older than timestamp, newest first, then inserts each
        // at index 0 so the result is oldest first. The walk stops after the first NeedSync row,
        // which is kept. For example, query order t5, t4 (needSync 1), t3 gives [t4, t5].
        if (TextUtils.isEmpty(cvid)) {
            return null;
        }
        List<Message> messages = new ArrayList<>();
        try {
            cvid = StringUtil.toLowerCase(cvid);
            MessageDao messageDao = getOpenReadableDb().getMessageDao();
            List<Message> recent = messageDao.queryBuilder()
                    .where(MessageDao.Properties.ConversationID.eq(cvid),
                            MessageDao.Properties.MsgType.notIn(Constants.unReadMsgType),
                            MessageDao.Properties.DelFlag.eq(0),
                            MessageDao.Properties.Timestamp.lt(timestamp))
                    .orderDesc(MessageDao.Properties.Timestamp)
                    .limit(limit).list();
            for (Message message : recent) {
                messages.add(0, message);
                if (message.getNeedSync() == 1) {
                    break;
                }
            }
        } catch (Exception exp) {
            exp.printStackTrace();
            return null;
        }
        return messages;
    }

    /**
     * 通过消息id查找消息
     *
     * @param messageId
     * @return
     */
    public Message messageEntiyForId(String messageId) {
        // Looks up MessageID in any conversation, deleted rows included. It returns null on a miss
        // or any exception.
        Message message;
        try {
            MessageDao messageDao = getOpenReadableDb().getMessageDao();
            message = messageDao.queryBuilder()
                    .where(MessageDao.Properties.MessageID.eq(messageId)).unique();
        } catch (Exception exp) {
            exp.printStackTrace();
            return null;
        }
        if (message != null) {
            return message;
        } else {
            return null;
        }
    }

    /**
     * 根据本地id查询消息实体
     *
     * @param localId
     * @return
     */
    public Message messageEntiyForLocalId(String localId) {
        // Looks up LocalID in any conversation, deleted rows included. It returns null on a miss
        // or any exception.
        Message message;
        try {
            MessageDao messageDao = getOpenReadableDb().getMessageDao();
            message = messageDao.queryBuilder()
                    .where(MessageDao.Properties.LocalID.eq(localId)).unique();
        } catch (Exception exp) {
            exp.printStackTrace();
            return null;
        }
        if (message != null) {
            return message;
        } else {
            return null;
        }
    }

    /**
     * 根据时间戳查某一条消息。
     *
     * @param timestamp
     * @return
     */
    public Message messageEntiyForTimestamp(long timestamp) {
        // Matches an exact Timestamp across all conversations. It returns null on a miss or any
        // exception.
        Message message;
        try {
            MessageDao messageDao = getOpenReadableDb().getMessageDao();
            message = messageDao.queryBuilder()
                    .where(MessageDao.Properties.Timestamp.eq(timestamp)).unique();
        } catch (Exception exp) {
            exp.printStackTrace();
            return null;
        }
        if (message != null) {
            return message;
        } else {
            return null;
        }
    }

    /**
     * 某一条消息，通过消息id。
     *
     * @param messageID
     * @return
     */
    public IMMessage messageForId(String messageID) {
        // Loads every row with this MessageID in any conversation and converts only the first, in
        // the order the query returns them. The type is resolved by lookup.
        if (TextUtils.isEmpty(messageID)) {
            return null;
        }
        try {
            MessageDao messageDao = getOpenReadableDb().getMessageDao();
            List<Message> msgList = messageDao.queryBuilder()
                    .where(MessageDao.Properties.MessageID.eq(messageID)).list();
            if (msgList != null && msgList.size() != 0) {
                Message message = msgList.get(0);
                return chatMessageFromEntity(message, "");
            }
        } catch (Exception exp) {
            exp.printStackTrace();
            return null;
        }
        return null;
    }

    /**
     * 某一条消息，通过本地id。
     *
     * @param localId
     * @return
     */
    public IMMessage messageForLocalId(String localId) {
        // There is no empty-id guard. A row whose conversion fails, for example because of an
        // empty body, is passed back as null.
        try {
            MessageDao messageDao = getOpenReadableDb().getMessageDao();
            Message msg = messageDao.queryBuilder()
                    .where(MessageDao.Properties.LocalID.eq(localId)).unique();
            if (msg == null) {
                return null;
            }
            return chatMessageFromEntity(msg, "");
        } catch (Exception exp) {
            exp.printStackTrace();
            return null;
        }
    }

    /**
     * 查询某一条消息，即某一个messageId之前的并且需要同步的消息。
     *
     * @param messageID
     * @return
     */
    public Message messageNeedSyncEntiyForId(String messageID, String conversationId) {
        // Finds, in conversationId as passed, the row with the largest MessageID below messageID
        // that has NeedSync 1, which is the nearest older sync boundary. It returns null when none
        // exists.
        Message message;
        try {
            MessageDao messageDao = getOpenReadableDb().getMessageDao();
            message = messageDao.queryBuilder()
                    .where(
                            MessageDao.Properties.MessageID.lt(messageID),
                            MessageDao.Properties.NeedSync.eq(1),
                            MessageDao.Properties.ConversationID.eq(conversationId)
                    ).orderDesc(MessageDao.Properties.MessageID).limit(1).unique();
        } catch (Exception exp) {
            exp.printStackTrace();
            return null;
        }
        if (message != null) {
            return message;
        } else {
            return null;
        }
    }

    /**
     * 取会话中指定时间戳之前的消息。
     *
     * @param cvid
     * @param limit     最大数量
     * @param timestamp
     * @return
     */
    public List<IMMessage> messagesBeforeTimestampForConversationAndLimit(String cvid, int limit, long timestamp) {
        // Like messageEntitiesBeforeTimestampForConversationAndLimit, but each row is converted. A
        // row that fails conversion is dropped yet still counts for the stop rule, so a NeedSync
        // row whose body cannot be parsed still ends the walk without appearing.
        if (TextUtils.isEmpty(cvid)) {
            return null;
        }
        List<Message> recent;
        try {
            cvid = StringUtil.toLowerCase(cvid);
            List<IMMessage> messages = new ArrayList<>();
            MessageDao messageDao = getOpenReadableDb().getMessageDao();
            recent = messageDao.queryBuilder()
                    .where(MessageDao.Properties.ConversationID.eq(cvid),
                            MessageDao.Properties.MsgType.notIn(Constants.unReadMsgType),
                            MessageDao.Properties.DelFlag.eq(0),
                            MessageDao.Properties.Timestamp.lt(timestamp))
                    .orderDesc(MessageDao.Properties.Timestamp).limit(limit)
                    .list();
            IMConversation conversation = CTChatConversationDbStore.instance().conversationInfo(cvid, false);
            for (Message message : recent) {
                IMMessage chatMessage = chatMessageFromEntity(message, conversation);
                if (chatMessage != null) {
                    messages.add(0, chatMessage);
                }
                if (message.getNeedSync() == 1) {
                    break;
                }
            }
            return messages;
        } catch (Exception exp) {
            exp.printStackTrace();
            return null;
        }
    }

    /**
     * 根据消息类型来查询
     *
     * @param cvid
     * @param msgType
     * @param startId
     * @param limit
     * @param refreshType
     * @return
     */
    public List<IMMessage> messagesForMsgType(String cvid, String msgType, String startId, int limit, int refreshType) {
        // refreshType -1 selects rows with MessageID below startId; any other value selects rows
        // above it. No order is set, so up to limit rows come in database order, and deleted rows
        // are not filtered.
        if (TextUtils.isEmpty(cvid)) {
            return null;
        }
        try {
            cvid = StringUtil.toLowerCase(cvid);
            IMConversation conversation = CTChatConversationDbStore.instance().conversationInfo(cvid, false);
            MessageDao messageDao = getOpenReadableDb().getMessageDao();
            List<Message> recent = messageDao.queryBuilder()
                    .where(MessageDao.Properties.ConversationID.eq(cvid),
                            MessageDao.Properties.MsgType.eq(msgType),
                            refreshType == -1 ? MessageDao.Properties.MessageID.lt(startId) : MessageDao.Properties.MessageID.gt(startId))
                    .limit(limit).list();
            return assembleIMMessageList(conversation, recent, false);
        } catch (Exception exp) {
            exp.printStackTrace();
            return null;
        }
    }

    /**
     * 根据关键字搜索消息
     *
     * @param key
     * @param cid
     * @param type
     * @param limit
     * @return
     */
    public List<IMMsgIndexRecord> searchMessages(String key, String cid, ConversationType type, int limit) {
        // Without cid, matches are grouped by conversation. Each record carries the number of
        // matches, and in SQLite the bare columns come from the row holding max(MESSAGE_ID). With
        // cid, every matching row of that conversation is returned, newest first, and each count
        // stays 0.
        List<IMMsgIndexRecord> messages = new ArrayList<>();
        try {
            // The key becomes a substring pattern bound as an argument, and COLLATE NOCASE makes
            // LIKE ignore case. cid is compared exactly as passed.
            String likeKey = "%" + key + "%";
            String sql;
            String[] args;
            if (TextUtils.isEmpty(cid)) {
                sql = "SELECT max(MESSAGE_ID) as dataID, *, count(MESSAGE_ID) as count FROM MESSAGE WHERE MSG_BODY like ? COLLATE NOCASE group by CONVERSATION_ID ";
                args = new String[]{likeKey};
            } else {
                sql = " select MESSAGE_ID as dataID, * FROM MESSAGE WHERE MSG_BODY like ? COLLATE NOCASE and CONVERSATION_ID = ? ORDER BY TIMESTAMP DESC";
                args = new String[]{likeKey, cid};
            }
            // Only GROUP_CHAT and CHAT map to a type string. Any other type, or null, leaves it
            // empty, and chatMessageFromEntity then looks each conversation up.
            String conversationType = "";
            if (type == ConversationType.GROUP_CHAT || type == ConversationType.CHAT) {
                conversationType = type == ConversationType.GROUP_CHAT ? "groupchat" : "chat";
            }
            Cursor cursor = getOpenReadableDb().getDatabase().rawQuery(sql, args);
            while (cursor.moveToNext()) {
                int _count = 0;
                // The count column exists only in the grouped query, so it is read only when cid
                // is empty.
                if (TextUtils.isEmpty(cid)) {
                    _count = cursor.getInt(cursor.getColumnIndex("count"));
                }
                long id = cursor.getLong(cursor.getColumnIndex(MessageDao.Properties.Id.columnName));
                String name = cursor.getString(cursor.getColumnIndex(MessageDao.Properties.Name.columnName));
                String conversationID = cursor.getString(cursor.getColumnIndex(MessageDao.Properties.ConversationID.columnName));
                String localID = cursor.getString(cursor.getColumnIndex(MessageDao.Properties.LocalID.columnName));
                String messageID = cursor.getString(cursor.getColumnIndex(MessageDao.Properties.MessageID.columnName));
                String msgFrom = cursor.getString(cursor.getColumnIndex(MessageDao.Properties.MsgFrom.columnName));
                String msgTo = cursor.getString(cursor.getColumnIndex(MessageDao.Properties.MsgTo.columnName));
                String msgType = cursor.getString(cursor.getColumnIndex(MessageDao.Properties.MsgType.columnName));
                int bizType = cursor.getInt(cursor.getColumnIndex(MessageDao.Properties.BizType.columnName));
                long timestamp = cursor.getLong(cursor.getColumnIndex(MessageDao.Properties.Timestamp.columnName));
                int isRead = cursor.getInt(cursor.getColumnIndex(MessageDao.Properties.IsRead.columnName));
                int status = cursor.getInt(cursor.getColumnIndex(MessageDao.Properties.Status.columnName));
                int ioType = cursor.getInt(cursor.getColumnIndex(MessageDao.Properties.IoType.columnName));
                String msgBody = cursor.getString(cursor.getColumnIndex(MessageDao.Properties.MsgBody.columnName));
                String subject = cursor.getString(cursor.getColumnIndex(MessageDao.Properties.Subject.columnName));
                String threadID = cursor.getString(cursor.getColumnIndex(MessageDao.Properties.ThreadID.columnName));
                String mediaOriginPath = cursor.getString(cursor.getColumnIndex(MessageDao.Properties.MediaOriginPath.columnName));
                String mediaThumbPath = cursor.getString(cursor.getColumnIndex(MessageDao.Properties.MediaThumbPath.columnName));
                String mediaThumbWidth = cursor.getString(cursor.getColumnIndex(MessageDao.Properties.MediaThumbWidth.columnName));
                String mediaThumbHeight = cursor.getString(cursor.getColumnIndex(MessageDao.Properties.MediaThumbHeight.columnName));
                int needSync = cursor.getInt(cursor.getColumnIndex(MessageDao.Properties.NeedSync.columnName));
                int delFlag = cursor.getInt(cursor.getColumnIndex(MessageDao.Properties.DelFlag.columnName));
                int receiptStatus = cursor.getInt(cursor.getColumnIndex(MessageDao.Properties.ReceiptStatus.columnName));
                long receiptTime = cursor.getLong(cursor.getColumnIndex(MessageDao.Properties.ReceiptTime.columnName));

                // The raw query returns a cursor, not entities, so each row is rebuilt column by
                // column before conversion.
                Message message = new Message();
                message.setId(id);
                message.setName(name);
                message.setConversationID(conversationID);
                message.setLocalID(localID);
                message.setMessageID(messageID);
                message.setMsgFrom(msgFrom);
                message.setMsgTo(msgTo);
                message.setMsgType(msgType);
                message.setBizType(bizType);
                message.setTimestamp(timestamp);
                message.setIsRead(isRead);
                message.setStatus(status);
                message.setIoType(ioType);
                message.setMsgBody(msgBody);
                message.setMsgType(msgType);
                message.setSubject(subject);
                message.setThreadID(threadID);
                message.setMediaOriginPath(mediaOriginPath);
                message.setMediaThumbPath(mediaThumbPath);
                message.setMediaThumbWidth(mediaThumbWidth);
                message.setMediaThumbHeight(mediaThumbHeight);
                message.setNeedSync(needSync);
                message.setDelFlag(delFlag);
                message.setReceiptStatus(receiptStatus);
                message.setReceiptTime(receiptTime);

                // chatMessage can be null when the body is empty or cannot be parsed; the record
                // is still built and added with it.
                IMMessage chatMessage = chatMessageFromEntity(message, conversationType);
                IMMsgIndexRecord indexRecord = new IMMsgIndexRecord(chatMessage, key);
                indexRecord.setCount(_count);
                messages.add(indexRecord);
            }
            cursor.close();
        } catch (Exception exp) {
            // An exception ends the scan, and the records gathered so far are still returned.
            exp.printStackTrace();
        }
        return messages;
    }

    /**
     * 统计未读消息数
     *
     * @return
     */
    public int unReadCountForAllConversation() {
        // Counts every row with IsRead 0 in the whole table, with no conversation, type or delete
        // filter. Failures give 0.
        int count = 0;
        try {
            MessageDao messageDao = getOpenReadableDb().getMessageDao();
            List<Message> recentList = messageDao.queryBuilder()
                    .where(MessageDao.Properties.IsRead.eq(0)).list();
            if (recentList != null) {
                count = recentList.size();
            }
        } catch (Exception exp) {
            exp.printStackTrace();
            count = 0;
        }
        return count;
    }

    /**
     * 所有未静音的会话中未读消息数
     *
     * @param cvid
     * @param limit
     * @return
     */
    public int unReadCountForUnBlockConversation(String cvid, int limit) {
        System.out.println("unReadCountForUnBlockConversation start");
        int count = 0;
        try {
            System.out.println("unReadCountForUnBlockConversation step 1 start");
            MessageDao messageDao = getOpenReadableDb().getMessageDao();
            // The fragment is appended after the DAO's own select, which refers to the message
            // table as T. It joins CONVERSATION as b and keeps unread rows whose conversation has
            // IS_BLOCK 0.
            String queryStr = ", CONVERSATION b where " +
                    "T.CONVERSATION_ID=b.CONVERSATION_ID and " +
                    "T.IS_READ = 0 and " +
                    "b.IS_BLOCK = 0 ";
            // limit -1 means no cap. Any other value caps the rows loaded and therefore the count;
            // for example, limit 99 with 150 unread rows returns 99.
            queryStr = queryStr + (limit == -1 ? "" : ("limit " + limit));
            String[] args = new String[0];
            // A non-empty cvid is lowercased and excluded, so the count covers the other unblocked
            // conversations only.
            if (!TextUtils.isEmpty(cvid)) {
                cvid = StringUtil.toLowerCase(cvid);
                queryStr = ", CONVERSATION b where " +
                        "T.CONVERSATION_ID = b.CONVERSATION_ID and " +
                        "T.IS_READ = 0 and " +
                        "b.IS_BLOCK = 0 and " +
                        "T.CONVERSATION_ID <> ?" + (limit == -1 ? "" : (" limit " + limit));
                args = new String[]{cvid};
            }
            // The count is the size of the loaded list. A failure leaves it at 0.
            List<Message> result = messageDao.queryRaw(queryStr, args);
            count = result.size();
            System.out.println("unReadCountForUnBlockConversation step 1 end & count = " + result.size());
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        System.out.println("unReadCountForUnBlockConversation end");
        return count;
    }

    /**
     * 统计指定会话中的未读消息数
     *
     * @param conversationID
     * @return
     */
    public int unReadCountMessageForConversation(String conversationID) {
        // Counts unread rows of the lowercased conversation outside Constants.unReadMsgType,
        // deleted rows included. Failures give 0.
        if (TextUtils.isEmpty(conversationID)) {
            return 0;
        }
        int count = 0;
        try {
            MessageDao messageDao = getOpenReadableDb().getMessageDao();
            conversationID = StringUtil.toLowerCase(conversationID);
            List<Message> recent = messageDao.queryBuilder()
                    .where(MessageDao.Properties.ConversationID.eq(conversationID),
                            MessageDao.Properties.MsgType.notIn(Constants.unReadMsgType),
                            MessageDao.Properties.IsRead.eq(0))
                    .list();
            if (recent != null) {
                count = recent.size();
            }
        } catch (Exception exp) {
            exp.printStackTrace();
            logger.e(exp.toString());
            count = 0;
        }
        return count;
    }

    /**
     * 获取特定业务下的未读消息总数
     *
     * @param bizType
     * @return
     */
    public int unReadCountMessageWithBizType(String bizType) {
        System.out.println("unReadCountMessageWithBizType start");
        int count = 0;
        try {
            // An empty bizType falls back to the unread count of the whole table. Otherwise unread
            // rows are joined to CONVERSATION and kept when the conversation's BIZ_TYPE equals the
            // bound bizType.
            if (TextUtils.isEmpty(bizType)) {
                System.out.println("unReadCountMessageWithBizType step 1 start");
                return unReadCountForAllConversation();
            } else {
                System.out.println("unReadCountMessageWithBizType step 2 start");
                MessageDao messageDao = getOpenReadableDb().getMessageDao();
                String queryStr = ", CONVERSATION b where T.CONVERSATION_ID = b.CONVERSATION_ID and T.IS_READ = 0 and b.BIZ_TYPE = ?";
                List<Message> result = messageDao.queryRaw(queryStr, bizType);
                count = result.size();
                System.out.println("unReadCountMessageWithBizType step 2 end & count = " + result.size());
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        System.out.println("unReadCountMessageWithBizType end");
        return count;
    }

    /**
     * 查询某一个会话中所有未读消息
     *
     * @param conversationID
     * @return
     */
    public List<IMMessage> unReadMessagesForConversation(String conversationID) {
        // Returns null for an empty id or a failure. Otherwise it returns a list, possibly empty,
        // of converted unread rows outside Constants.unReadMsgType, with rows that fail conversion
        // dropped.
        if (TextUtils.isEmpty(conversationID)) {
            return null;
        }
        List<IMMessage> msgList = null;
        try {
            MessageDao messageDao = getOpenReadableDb().getMessageDao();
            conversationID = StringUtil.toLowerCase(conversationID);
            List<Message> recent = messageDao.queryBuilder()
                    .where(MessageDao.Properties.ConversationID.eq(conversationID),
                            MessageDao.Properties.MsgType.notIn(Constants.unReadMsgType),
                            MessageDao.Properties.IsRead.eq(0))
                    .list();
            IMConversation conversation = CTChatConversationDbStore.instance().conversationInfo(conversationID, false);
            if (recent != null) {
                msgList = new ArrayList<>();
                for (Message mgEntity : recent) {
                    IMMessage chatMessage = chatMessageFromEntity(mgEntity, conversation);
                    if (chatMessage != null) {
                        msgList.add(chatMessage);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.e(e.toString());
        }
        return msgList;
    }

    /**
     * 更新整个会话中的消息未读成已读
     *
     * @param conversationID
     * @return
     */
    public boolean updateAllMessageReadedForConversation(String conversationID) {
        // Lowercases the id and passes isNeedReKey true; the callee lowercases it again.
        return updateAllMessageReadedForConversation(StringUtil.toLowerCase(conversationID), true);
    }

    /**
     * 更新某一条语音消息的消息体
     *
     * @param cvid
     * @param messageID
     * @param chatMessage
     * @return
     */
    public boolean updateAudioLocalPathForConversationAndMsgId(String cvid, String messageID, IMAudioMessage chatMessage) {
        // Replaces the body of the matching row with the audio body built by MessageUtil. The
        // conversation id is lowercased with the default locale. It returns true when no row
        // matched as well, and false only on an exception.
        if (TextUtils.isEmpty(cvid) || TextUtils.isEmpty(messageID)) {
            return false;
        }
        try {
            MessageDao messageDao = getOpenWritableDb().getMessageDao();
            Message message = messageDao.queryBuilder()
                    .where(MessageDao.Properties.ConversationID.eq(cvid.toLowerCase(Locale.getDefault())),
                            MessageDao.Properties.MessageID.eq(messageID)).unique();
            if (message != null) {
                message.setMsgBody(MessageUtil.assembleXmppAudioMessageBody(chatMessage, false));
                messageDao.update(message);
            }
            return true;
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return false;
    }

    /**
     * 更新消息的发送状态
     *
     * @param conversationID
     * @param localId
     * @param sendStatus
     */
    public void updateLocalMesssageExtendStatusForConversationAndLocalID(String conversationID, String localId, int sendStatus) {
        // Writes sendStatus into Status unchanged, without the mapping used in
        // insertionRecordForMessage. The value is therefore read back through
        // parserMessageFromEntity's stored-status rules.
        if (TextUtils.isEmpty(conversationID)) {
            return;
        }
        try {
            conversationID = StringUtil.toLowerCase(conversationID);
            MessageDao messageDao = getOpenWritableDb().getMessageDao();
            Message message = messageDao.queryBuilder()
                    .where(MessageDao.Properties.ConversationID.eq(conversationID),
                            MessageDao.Properties.LocalID.eq(localId))
                    .unique();
            if (message != null) {   //把发送状态同步更新到数据库
                message.setStatus(sendStatus);
                messageDao.update(message);
            }
        } catch (Exception exp) {
            exp.printStackTrace();
            logger.e(exp.toString());
        }
    }

    /**
     * 更新消息的发送状态，通过消息id
     *
     * @param conversationID
     * @param mid
     * @param sendStatus
     */
    public void updateLocalMesssageExtendStatusForConversationAndMsgId(String conversationID, String mid, int sendStatus) {
        // Same as the local-id variant, but the row is matched by MessageID within the lowercased
        // conversation. A miss changes nothing.
        if (TextUtils.isEmpty(conversationID)) {
            return;
        }
        try {
            conversationID = StringUtil.toLowerCase(conversationID);
            MessageDao messageDao = getOpenWritableDb().getMessageDao();
            Message message = messageDao.queryBuilder()
                    .where(MessageDao.Properties.ConversationID.eq(conversationID),
                            MessageDao.Properties.MessageID.eq(mid))
                    .unique();
            if (message != null) {   //把发送状态同步更新到数据库
                message.setStatus(sendStatus);
                messageDao.update(message);
            }
        } catch (Exception exp) {
            exp.printStackTrace();
            logger.e(exp.toString());
        }
    }

    /**
     * 更新基础消息信息
     */
    public void updateLocalMsgLocalIdAndContentForConversationAndMsgId(String cvid, String localId, IMMessage chatMessage) {
        // Returns early unless cvid is set, IMLibUtil.effectiveID accepts localId and a message is
        // given. The row is found by its current local id, then gets the message's local id and a
        // body built with the second flag set to true.
        if (TextUtils.isEmpty(cvid) || !IMLibUtil.effectiveID(localId) || chatMessage == null) {
            return;
        }

        try {
            cvid = StringUtil.toLowerCase(cvid);
            MessageDao messageDao = getOpenWritableDb().getMessageDao();
            Message message = messageDao.queryBuilder().where(
                    MessageDao.Properties.ConversationID.eq(cvid),
                    MessageDao.Properties.LocalID.eq(localId)
            ).unique();
            if (message != null) {
                message.setLocalID(chatMessage.getLocalId());
                message.setMsgBody(MessageUtil.getXmppMessageBody(chatMessage, true));
                messageDao.update(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.e(e.toString());
        }
    }

    /**
     * 多媒体消息类型的消息在发送成功后更新本地地址
     *
     * @param cvid
     * @param localPath
     * @param messageId
     */
    public void updateMediaLocalPathForConversationAndMsgId(String cvid, String localPath, String messageId) {
        // Only MediaOriginPath changes. A miss, or a messageId matching no row of the lowercased
        // conversation, changes nothing.
        if (TextUtils.isEmpty(cvid)) {
            return;
        }
        try {
            cvid = StringUtil.toLowerCase(cvid);
            MessageDao messageDao = getOpenWritableDb().getMessageDao();
            Message message = messageDao.queryBuilder()
                    .where(MessageDao.Properties.ConversationID.eq(cvid),
                            MessageDao.Properties.MessageID.eq(messageId))
                    .unique();
            if (message != null) {
                message.setMediaOriginPath(localPath);
                messageDao.update(message);
            }
        } catch (Exception exp) {
            exp.printStackTrace();
            logger.e(exp.toString());
        }
    }

    /**
     * 消息已经被读
     *
     * @param receiver
     * @param messageID
     * @param messageReceivedStatus
     */
    public void updateMessageReadStatusForConversationIdAndMsgId(String receiver, String messageID, MessageReceivedStatus messageReceivedStatus) {
        // Stores the enum's value in IsRead on the matching row. A null status raises an exception
        // inside the try, and it is swallowed.
        if (TextUtils.isEmpty(receiver)) {
            return;
        }
        try {
            receiver = StringUtil.toLowerCase(receiver);
            MessageDao messageDao = getOpenWritableDb().getMessageDao();
            Message message = messageDao.queryBuilder()
                    .where(MessageDao.Properties.ConversationID.eq(receiver),
                            MessageDao.Properties.MessageID.eq(messageID)).unique();
            if (message != null) {
                message.setIsRead(messageReceivedStatus.getValue());
                messageDao.update(message);
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * 设置该条消息已发送
     *
     * @param receiver
     * @param messageID
     * @param sendStatus
     */
    public boolean updateMesssageExtendStatusForConversationAndMsgId(String receiver, String messageID, int sendStatus) {
        // Writes sendStatus into Status unchanged. It returns true also when no row matched, and
        // false only on an exception.
        if (TextUtils.isEmpty(receiver)) {
            return false;
        }
        try {
            receiver = StringUtil.toLowerCase(receiver);
            MessageDao messageDao = getOpenWritableDb().getMessageDao();
            Message message = messageDao.queryBuilder()
                    .where(MessageDao.Properties.ConversationID.eq(receiver),
                            MessageDao.Properties.MessageID.eq(messageID))
                    .unique();
            if (message != null) {
                message.setStatus(sendStatus);
                messageDao.update(message);
            }
            return true;
        } catch (Exception exp) {
            exp.printStackTrace();
            logger.e(exp.toString());
        }
        return false;
    }

    /**
     * 某条消息的扩充值
     *
     * @param chatMessage
     * @return
     */
    public boolean updateMsgExtendForConversationAndMsgId(IMMessage chatMessage) {
        // Re-saves the whole message through the same upsert as insertMessage. The upsert's own
        // boolean is not passed on, so any run that does not throw returns true.
        if (chatMessage == null) {
            return false;
        }
        try {
            insertMessageWithEntity(insertionRecordForMessage(chatMessage));
            return true;
        } catch (Exception exp) {
            exp.printStackTrace();
            logger.e(exp.toString());
        }
        return false;
    }

    /**
     * 根据消息id更新消息实体
     *
     * @param receiver
     * @param localId
     * @param replaces
     */
    public void updateRecordForConversationId(String receiver, String localId, List<String> replaces) {
        // replaces must hold at least three strings: the new MessageID, the Timestamp parsed as
        // long, and the Status parsed as int. For example, ["m5", "500", "2"] sets m5, 500 and 2.
        // A short list or a bad number throws and is logged, and rows written before it stay
        // changed.
        if (TextUtils.isEmpty(receiver)) {
            return;
        }
        try {
            MessageDao messageDao = getOpenWritableDb().getMessageDao();
            receiver = StringUtil.toLowerCase(receiver);
            List<Message> recent = messageDao.queryBuilder()
                    .where(MessageDao.Properties.ConversationID.eq(receiver),
                            MessageDao.Properties.LocalID.eq(localId))
                    .list();
            for (Message ce : recent) {
                ce.setMessageID(replaces.get(0));
                ce.setTimestamp(Long.parseLong(replaces.get(1)));
                ce.setStatus(Integer.parseInt(replaces.get(2)));
                messageDao.insertOrReplaceInTx(ce);
            }
        } catch (Exception exp) {
            exp.printStackTrace();
            logger.e(exp.toString());
        }
    }

    /**
     * 设置文字转语音消息的播放路径
     *
     * @param cvid
     * @param messageID
     * @param chatMessage
     * @return
     */
    public boolean updateSpeechLocalPathForConversationAndMsgId(String cvid, String messageID, IMCustomMessage chatMessage) {
        // The stored body becomes the custom message's content string exactly as given. It returns
        // true also when no row matched.
        if (TextUtils.isEmpty(cvid) || TextUtils.isEmpty(messageID)) {
            return false;
        }
        try {
            MessageDao messageDao = getOpenWritableDb().getMessageDao();
            Message message = messageDao.queryBuilder()
                    .where(MessageDao.Properties.ConversationID.eq(cvid.toLowerCase(Locale.getDefault())),
                            MessageDao.Properties.MessageID.eq(messageID)).unique();
            if (message != null) {
                message.setMsgBody(chatMessage.getContent());
                messageDao.update(message);
            }
            return true;
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return false;
    }

    /**
     * Maps GROUP_CHAT to "groupchat" and CHAT to "chat". Any other type, or null, gives the empty
     * string, and the string overload then looks the conversation up.
     */
    public IMMessage latestMessageForConversation(String cvid, ConversationType type) {
        String conversationType = "";
        if (type == ConversationType.GROUP_CHAT || type == ConversationType.CHAT) {
            conversationType = type == ConversationType.GROUP_CHAT ? "groupchat" : "chat";
        }
        return latestMessageForConversation(cvid, conversationType);
    }

    /**
     * 更新整个会话中的消息已读
     *
     * @param cvid
     * @param isNeedReKey
     * @return
     */
    public boolean updateAllMessageReadedForConversation(String cvid, boolean isNeedReKey) {
        // Marks every unread row of the lowercased conversation with IsRead 1 in one updateInTx
        // batch. It returns true even when nothing was unread, and false only on an exception.
        if (TextUtils.isEmpty(cvid)) {
            return false;
        }
        try {
            logger.d("updateAllMessageReadedForConversation step 1 in ..");
            cvid = StringUtil.toLowerCase(cvid);
            MessageDao messageDao = getOpenWritableDb().getMessageDao();
            List<Message> recent = messageDao.queryBuilder()
                    .where(MessageDao.Properties.ConversationID.eq(cvid),
                            MessageDao.Properties.IsRead.eq(0))
                    .list();
            for (Message ce : recent) {
                ce.setIsRead(1);
            }
            messageDao.updateInTx(recent);
            logger.d("updateAllMessageReadedForConversation step 1 out ..");
            return true;
        } catch (Exception exp) {
            exp.printStackTrace();
            logger.e(exp.toString());
        }
        return false;
    }

    public boolean insertMessage(IMMessage sourceMessage, boolean forceInvalid) {
        if (sourceMessage == null || TextUtils.isEmpty(sourceMessage.getPartnerJId())) {
            return false;
        }
        Message msg = insertionRecordForMessage(sourceMessage);
        // The forced DelFlag 1 takes effect only for a new row. When insertMessageWithEntity
        // updates an existing row, it copies that row's DelFlag back over this value.
        if (forceInvalid) {
            msg.setDelFlag(1);
        }
        return insertMessageWithEntity(msg);
    }

    /**
     * Returns the newest row by Timestamp in the lowercased conversation that is not deleted and
     * not in Constants.unReadMsgType. It is converted with the given type string, and null is
     * returned on a miss or failure.
     */
    public IMMessage latestMessageForConversation(String conversationID, String conversationType) {
        if (TextUtils.isEmpty(conversationID)) {
            return null;
        }
        try {
            conversationID = StringUtil.toLowerCase(conversationID);
            MessageDao messageDao = getOpenReadableDb().getMessageDao();
            Message message = messageDao.queryBuilder()
                    .where(MessageDao.Properties.ConversationID.eq(conversationID),
                            MessageDao.Properties.MsgType.notIn(Constants.unReadMsgType),
                            MessageDao.Properties.DelFlag.eq(0))
                    .orderDesc(MessageDao.Properties.Timestamp)
                    .limit(1)
                    .unique();
            if (message != null) {
                return chatMessageFromEntity(message, conversationType);
            }
        } catch (Exception exp) {
            exp.printStackTrace();
            return null;
        }
        return null;
    }

    /**
     * 实体消息转业务消息
     *
     * @param message
     * @param conversation 会话
     * @return
     */
    public IMMessage chatMessageFromEntity(Message message, IMConversation conversation) {
        IMMessage imMessage = parserMessageFromEntity(message);
        if (imMessage == null) {
            return null;
        }

        // A passed conversation decides the type with no database call: "groupchat", ignoring
        // case, gives GROUP_CHAT and anything else CHAT. Without one, the partner id is looked up,
        // and the type stays unset if that also finds nothing.
        if (conversation != null) {
            imMessage.setConversationType("groupchat".equalsIgnoreCase(conversation.getType()) ? ConversationType.GROUP_CHAT : ConversationType.CHAT);
        } else {
            IMConversation conversation2 = CTChatConversationDbStore.instance().conversationInfo(imMessage.getPartnerJId().toLowerCase(), false);
            if (conversation2 != null) {
                imMessage.setConversationType("groupchat".equalsIgnoreCase(conversation2.getType()) ? ConversationType.GROUP_CHAT : ConversationType.CHAT);
            }
        }
        return imMessage;
    }

    /**
     * 根据消息类型来查询
     *
     * @param cvid
     * @param msgType
     * @return
     */
    public List<IMMessage> messagesForMsgType(String cvid, String msgType) {
        // Returns all rows of the lowercased conversation with exactly this MsgType, soft-deleted
        // ones included, in database order, converted with one shared conversation lookup.
        if (TextUtils.isEmpty(cvid)) {
            return null;
        }
        try {
            cvid = StringUtil.toLowerCase(cvid);
            IMConversation conversation = CTChatConversationDbStore.instance().conversationInfo(cvid, false);
            MessageDao messageDao = getOpenReadableDb().getMessageDao();
            List<Message> recent = messageDao.queryBuilder()
                    .where(MessageDao.Properties.ConversationID.eq(cvid),
                            MessageDao.Properties.MsgType.eq(msgType))
                    .list();
            return assembleIMMessageList(conversation, recent, false);
        } catch (Exception exp) {
            exp.printStackTrace();
            return null;
        }
    }

}
