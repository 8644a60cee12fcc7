/*
 * Stores, updates and reads chat messages through greenDAO sessions from BaseRecord, converting
 * between the app's Message model and the database entity of the same simple name. Callers use one
 * lazily created shared instance. Most update methods find rows by server message id or local id,
 * treating an empty id or "-1" as no id. They change one field on every matching row, then write
 * with update for a single row or updateInTx for several. Conversation ids pass through
 * StringUtils.toLowerCase before they are stored or matched. toModelMessage and toDbMessage choose
 * the content class from the stored type code, and translated text is attached on read only when
 * two static switches, refreshed by getMessages, are both true.
 */
package com.ctrip.implus.lib.database.record;

import android.common.lib.logcat.L;
import android.database.Cursor;
import android.text.TextUtils;

import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.database.model.ConversationDao;
import com.ctrip.implus.lib.database.model.MessageDao;
import com.ctrip.implus.lib.manager.IMPlusSettingManager;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.TranslateMsgModel;
import com.ctrip.implus.lib.model.message.AudioMessage;
import com.ctrip.implus.lib.model.message.CardMessage;
import com.ctrip.implus.lib.model.message.CustomMessage;
import com.ctrip.implus.lib.model.message.CustomSystemMessage;
import com.ctrip.implus.lib.model.message.FileMessage;
import com.ctrip.implus.lib.model.message.ImageMessage;
import com.ctrip.implus.lib.model.message.LocationMessage;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.model.message.MessageContent;
import com.ctrip.implus.lib.model.message.SystemMessage;
import com.ctrip.implus.lib.model.message.TextMessage;
import com.ctrip.implus.lib.model.message.VideoMessage;
import com.ctrip.implus.lib.sdkenum.ConversationType;
import com.ctrip.implus.lib.sdkenum.MessageDirection;
import com.ctrip.implus.lib.sdkenum.MessagePlayStatus;
import com.ctrip.implus.lib.sdkenum.MessageReadStatus;
import com.ctrip.implus.lib.sdkenum.MessageReceiptStatus;
import com.ctrip.implus.lib.sdkenum.MessageSendStatus;
import com.ctrip.implus.lib.sdkenum.MessageType;
import com.ctrip.implus.lib.sdkenum.SystemMessageType;
import com.ctrip.implus.lib.utils.CollectionUtils;
import com.ctrip.implus.lib.utils.MessageUtils;
import com.ctrip.implus.lib.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * Singleton access point for the message table; reads go through getReadSession and writes through
 * getWriteSession, both inherited from BaseRecord.
 */
public class MessageRecord extends BaseRecord {

    // region Start: Instance and Construction
    private MessageRecord() {}

    /**
     * Holds the only instance once getSharedInstance has run; it stays null until the first call.
     */
    private static MessageRecord instance;

    /**
     * Synchronized so that two threads reaching the first call together cannot each build an
     * instance and end up holding different objects.
     */
    public static synchronized MessageRecord getSharedInstance() {
        if (instance == null)
            instance = new MessageRecord();
        return instance;
    }

    // endregion
    // region Start: Basic Functions

    private List<com.ctrip.implus.lib.database.model.Message> findByLocalId(String localId) {
        // Returns null, not an empty list, when localId is empty or "-1", so no query runs.
        // insertMessage tests the result with CollectionUtils.isEmpty, which treats both outcomes
        // alike and moves on to the msg id lookup.
        List<com.ctrip.implus.lib.database.model.Message> messages = null;
        if (TextUtils.isEmpty(localId) || StringUtils.isEquals("-1", localId)) {
            return messages;
        }

        MessageDao messageDao = getWriteSession().getMessageDao();
        messages = messageDao.queryBuilder().where(MessageDao.Properties.Local_id.eq(localId)).list();
        return messages;
    }

    /**
     * Same contract as findByLocalId but keyed on the server message id: an empty id or "-1" gives
     * null without touching the database, and otherwise every row with that Msg_id is returned.
     */
    private List<com.ctrip.implus.lib.database.model.Message> findByMsgId(String msgId) {
        List<com.ctrip.implus.lib.database.model.Message> messages = null;
        if (TextUtils.isEmpty(msgId) || StringUtils.isEquals("-1", msgId)) {
            return messages;
        }

        MessageDao messageDao = getWriteSession().getMessageDao();
        messages = messageDao.queryBuilder().where(MessageDao.Properties.Msg_id.eq(msgId)).list();
        return messages;
    }

    /**
     * Rewrites direction, send status and read status on the stored rows for this message. It
     * needs a partner id and at least one non-empty id, or it returns after a warning. Failures
     * are logged and swallowed, and the caller gets no result either way.
     */
    public void updateMessageStatus(Message message) {
        L.d("enter updateMessageStatus method");
        if (message == null
                || TextUtils.isEmpty(message.getPartnerId())
                || (TextUtils.isEmpty(message.getMessageId()) && TextUtils.isEmpty(message.getLocalId()))) {
            L.w("updateMessageStatus; param is null");
            return;
        }

        try {
            List<com.ctrip.implus.lib.database.model.Message> messages = null;
            // The server id is tried first; if it is "-1" the local id is used instead. When both
            // are unusable, messages stays null and the empty check below returns without writing.
            if (!TextUtils.isEmpty(message.getMessageId())
                    && !StringUtils.isEquals("-1", message.getMessageId())) {
                messages = getReadSession().getMessageDao().queryBuilder().where(MessageDao.Properties.Msg_id.eq(message.getMessageId())).list();
            } else if (!TextUtils.isEmpty(message.getLocalId())
                    && !StringUtils.isEquals("-1", message.getLocalId())) {
                messages = getReadSession().getMessageDao().queryBuilder().where(MessageDao.Properties.Local_id.eq(message.getLocalId())).list();
            }

            if (CollectionUtils.isEmpty(messages)) {
                return;
            }

            // One match is written with update. Several matches are all changed in memory, then
            // written together with updateInTx so they commit as one transaction.
            if (messages.size() == 1) {
                com.ctrip.implus.lib.database.model.Message originMessage = messages.get(0);
                if (originMessage != null) {
                    // Null fields in the incoming message fall back to SEND, SENT and READ. A
                    // message whose read status was never set therefore marks the stored row as
                    // READ.
                    originMessage.setDirection((message.getMessageDirection() == null ? MessageDirection.SEND : message.getMessageDirection()).getValue());
                    originMessage.setSendStatus((message.getSendStatus() == null ? MessageSendStatus.SENT : message.getSendStatus()).getValue());
                    originMessage.setReadStatus((message.getReadStatus() == null ? MessageReadStatus.READ : message.getReadStatus()).getValue());

                    getWriteSession().getMessageDao().update(originMessage);
                }
            } else {
                for (com.ctrip.implus.lib.database.model.Message originMessage : messages) {
                    if (originMessage != null) {
                        originMessage.setDirection((message.getMessageDirection() == null ? MessageDirection.SEND : message.getMessageDirection()).getValue());
                        originMessage.setSendStatus((message.getSendStatus() == null ? MessageSendStatus.SENT : message.getSendStatus()).getValue());
                        originMessage.setReadStatus((message.getReadStatus() == null ? MessageReadStatus.READ : message.getReadStatus()).getValue());
                    }
                }

                getWriteSession().getMessageDao().updateInTx(messages);
            }
        } catch (Exception e) {
            L.exception(e);
        }
    }

    /**
     * Saves a translation into the description column in serialized form; toModelMessage reads
     * that same column back through TranslateMsgModel.obtainTranslateMsg. Input with an empty or
     * "-1" id, or a null model, is ignored without any signal.
     */
    public void updateTranslateContent(String msgId, TranslateMsgModel translateMsgModel) {
        if (TextUtils.isEmpty(msgId) || StringUtils.isEquals("-1", msgId) || translateMsgModel == null) {
            return;
        }
        try {
            List<com.ctrip.implus.lib.database.model.Message> messages = getReadSession().getMessageDao().queryBuilder().where(MessageDao.Properties.Msg_id.eq(msgId)).list();

            if (CollectionUtils.isEmpty(messages)) {
                return;
            }
            if (messages.size() == 1) {
                com.ctrip.implus.lib.database.model.Message originMessage = messages.get(0);
                if (originMessage != null) {
                    // The model is serialized once per row. In the multi-row branch, each row gets
                    // its own freshly serialized string.
                    originMessage.setDescription(TranslateMsgModel.serialTranslateMsg(translateMsgModel));
                    getWriteSession().getMessageDao().update(originMessage);
                }
            } else {
                for (com.ctrip.implus.lib.database.model.Message originMessage : messages) {
                    if (originMessage != null) {
                        originMessage.setDescription(TranslateMsgModel.serialTranslateMsg(translateMsgModel));
                    }
                }
                getWriteSession().getMessageDao().updateInTx(messages);
            }
        } catch (Exception e) {
            L.exception(e);
        }
    }

    /**
     * Replaces the serialized content of every row with this server id. It returns true once the
     * write branch has run, and false for an empty or "-1" id, null content, no matching row, or a
     * caught exception.
     */
    public boolean updateContent(String msgId, MessageContent content) {
        boolean flag = false;
        if (StringUtils.isEquals("-1", msgId) || TextUtils.isEmpty(msgId) || content == null) {
            return flag;
        }

        try {
            List<com.ctrip.implus.lib.database.model.Message> messages = getReadSession().getMessageDao().queryBuilder().where(MessageDao.Properties.Msg_id.eq(msgId)).list();

            if (CollectionUtils.isEmpty(messages)) {
                return flag;
            }

            if (messages.size() == 1) {
                com.ctrip.implus.lib.database.model.Message originMessage = messages.get(0);
                if (originMessage != null) {
                    // serialMessageContent produces the stored form; toModelMessage later parses
                    // it with the content class chosen from the row's msg type, which this method
                    // leaves unchanged.
                    originMessage.setContent(content.serialMessageContent());
                    getWriteSession().getMessageDao().update(originMessage);
                }
            } else {
                for (com.ctrip.implus.lib.database.model.Message originMessage : messages) {
                    if (originMessage != null) {
                        originMessage.setContent(content.serialMessageContent());
                    }
                }
                getWriteSession().getMessageDao().updateInTx(messages);
            }

            flag = true;
        } catch (Exception e) {
            L.exception(e);
        }

        return flag;
    }

    /**
     * Sets the play status of all rows with this server id and reports true after writing. Only an
     * empty msgId is rejected here, so "-1" is passed to the query as a literal id.
     */
    public boolean updatePlayStatus(String msgId, MessagePlayStatus playStatus) {
        boolean flag = false;
        if (TextUtils.isEmpty(msgId) || playStatus == null) {
            return flag;
        }

        try {
            List<com.ctrip.implus.lib.database.model.Message> messages = getReadSession().getMessageDao().queryBuilder().where(MessageDao.Properties.Msg_id.eq(msgId)).list();

            if (CollectionUtils.isEmpty(messages)) {
                return flag;
            }

            if (messages.size() == 1) {
                com.ctrip.implus.lib.database.model.Message originMessage = messages.get(0);
                if (originMessage != null) {
                    // The enum's getValue is what is stored; toModelMessage turns it back with
                    // MessagePlayStatus.statusOfValue.
                    originMessage.setPlayStatus(playStatus.getValue());
                    getWriteSession().getMessageDao().update(originMessage);
                }
            } else {
                for (com.ctrip.implus.lib.database.model.Message originMessage : messages) {
                    if (originMessage != null) {
                        originMessage.setPlayStatus(playStatus.getValue());
                    }
                }
                getWriteSession().getMessageDao().updateInTx(messages);
            }

            flag = true;
        } catch (Exception e) {
            L.exception(e);
        }

        return flag;
    }

    /**
     * The local id wins over msgId here, the reverse of updateSendStatus. When both ids are
     * unusable (for example both "-1"), nothing is written and false is returned.
     */
    public boolean updateReadStatus(MessageReadStatus readStatus, String localId, String msgId) {
        boolean flag = false;
        if (readStatus == null || (TextUtils.isEmpty(localId) && TextUtils.isEmpty(msgId))) {
            return flag;
        }

        try {
            // A single builder is used, and exactly one where clause is added below, so the lookup
            // is never a combined match on both ids.
            QueryBuilder<com.ctrip.implus.lib.database.model.Message> queryBuilder = getWriteSession().getMessageDao().queryBuilder();
            if (!TextUtils.isEmpty(localId) && !StringUtils.isEquals("-1", localId)) {
                queryBuilder.where(MessageDao.Properties.Local_id.eq(localId));
            } else if (!TextUtils.isEmpty(msgId) && !StringUtils.isEquals("-1", msgId)) {
                queryBuilder.where(MessageDao.Properties.Msg_id.eq(msgId));
            } else {
                return flag;
            }

            List<com.ctrip.implus.lib.database.model.Message> messages = queryBuilder.list();
            // flag becomes true only when at least one row matched. A valid id with no stored row
            // returns false.
            if (CollectionUtils.isNotEmpty(messages)) {
                if (messages.size() == 1) {
                    com.ctrip.implus.lib.database.model.Message originMessage = messages.get(0);
                    originMessage.setReadStatus(readStatus.getValue());

                    getWriteSession().getMessageDao().update(originMessage);
                } else if (messages.size() > 1) {
                    for (com.ctrip.implus.lib.database.model.Message originMessage : messages) {
                        if (originMessage != null) {
                            originMessage.setReadStatus(readStatus.getValue());
                        }
                    }

                    getWriteSession().getMessageDao().updateInTx(messages);
                }

                flag = true;
            }
        } catch (Exception e) {
            L.exception(e);
        }

        return flag;
    }

    /**
     * 当消息为IM的已读消息时，根据msgId, 之前的某个会话的消息设置为已读
     */
    public void markMessagesReadUpTo(String conversationId, String messageId) {
        // Marks as READ every row in the conversation whose Msg_id is less than or equal to
        // messageId under the le condition, so the given message itself is included. Nothing here
        // catches exceptions, so a database error reaches the caller.
        if (!TextUtils.isEmpty(conversationId) && !TextUtils.isEmpty(messageId)) {
            conversationId = StringUtils.toLowerCase(conversationId);

            com.ctrip.implus.lib.database.model.MessageDao dao = getWriteSession().getMessageDao();
            // Rows already READ, or revoked by the other side or by the system, are excluded so
            // that marking never overwrites a revoke state with READ.
            List<com.ctrip.implus.lib.database.model.Message> messages = dao.queryBuilder()
                    .where(MessageDao.Properties.Conversation_id.eq(conversationId))
                    .where(MessageDao.Properties.Msg_id.le(messageId))
                    .where(MessageDao.Properties.Read_status.notEq(MessageReadStatus.READ.getValue()))
                    .where(MessageDao.Properties.Read_status.notEq(MessageReadStatus.OTHER_REVOKE.getValue()))
                    .where(MessageDao.Properties.Read_status.notEq(MessageReadStatus.SYSTEM_REVOKE.getValue()))
                    .list();
            if (CollectionUtils.isNotEmpty(messages)) {
                // Each row is written with its own update call rather than one transaction. An
                // error partway through leaves the earlier rows already marked.
                for (com.ctrip.implus.lib.database.model.Message message : messages) {
                    message.setReadStatus(MessageReadStatus.READ.getValue());
                    dao.update(message);
                }
            }
        }
    }

    /**
     * Marks every unread, non-revoked message of the conversation as READ. It returns true even
     * when nothing needed marking, and false only for an empty id or a caught exception.
     */
    public boolean markConversationRead(String conversationId) {
        if (TextUtils.isEmpty(conversationId)) {
            return false;
        }

        boolean flag = false;
        try {
            List<com.ctrip.implus.lib.database.model.Message> messages = getReadSession().getMessageDao()
                    .queryBuilder()
                    .where(MessageDao.Properties.Conversation_id.eq(StringUtils.toLowerCase(conversationId)))
                    .where(MessageDao.Properties.Read_status.notEq(MessageReadStatus.READ.getValue()))
                    .where(MessageDao.Properties.Read_status.notEq(MessageReadStatus.OTHER_REVOKE.getValue()))
                    .where(MessageDao.Properties.Read_status.notEq(MessageReadStatus.SYSTEM_REVOKE.getValue()))
                    .list();

            // Rows are written one at a time through the write session, while the query used the
            // read session.
            if (messages != null && messages.size() > 0) {
                for (com.ctrip.implus.lib.database.model.Message message : messages) {
                    message.setReadStatus(MessageReadStatus.READ.getValue());
                    getWriteSession().getMessageDao().update(message);
                }
            }

            flag = true;
        } catch (Exception e) {
            L.e(e.getMessage());
            L.exception(e);
        }

        return flag;
    }

    /**
     * Sets the receipt status to READ on every row of the conversation not already in that state.
     * Unlike markConversationRead, it returns true only when at least one row was changed.
     */
    public boolean markReceiptRead(String conversationId) {
        if (TextUtils.isEmpty(conversationId)) {
            return false;
        }

        boolean isSuccess = false;
        try {
            List<com.ctrip.implus.lib.database.model.Message> messages = getReadSession().getMessageDao()
                    .queryBuilder()
                    .where(MessageDao.Properties.Conversation_id.eq(StringUtils.toLowerCase(conversationId)))
                    .where(MessageDao.Properties.Receipt_status.notEq(MessageReceiptStatus.READ.getValue()))
                    .list();

            // All changed rows go out in one updateInTx call. That call either commits every
            // receipt change or throws into the catch and returns false.
            if (CollectionUtils.isNotEmpty(messages)) {
                for (com.ctrip.implus.lib.database.model.Message message : messages) {
                    if (message != null) {
                        message.setReceiptStatus(MessageReceiptStatus.READ.getValue());
                    }
                }
                getWriteSession().getMessageDao().updateInTx(messages);
                isSuccess = true;
            }
        } catch (Exception e) {
            L.e(e.getMessage());
            L.exception(e);
        }
        return isSuccess;
    }

    /**
     * Sets the send status on every row matching one id. The server msgId is preferred here and
     * the local id is the fallback, which is the reverse of updateReadStatus.
     */
    public boolean updateSendStatus(MessageSendStatus sendStatus, String localId, String msgId) {
        boolean flag = false;
        if (sendStatus == null || (TextUtils.isEmpty(localId) && TextUtils.isEmpty(msgId))) {
            return flag;
        }

        try {
            List<com.ctrip.implus.lib.database.model.Message> originMessages = null;
            // An msgId of "-1" falls through to the local id. If both are "-1", originMessages
            // stays null and the method returns false.
            if (!TextUtils.isEmpty(msgId) && !StringUtils.isEquals("-1", msgId)) {
                originMessages = getReadSession().getMessageDao().queryBuilder().where(MessageDao.Properties.Msg_id.eq(msgId)).list();
            } else if (!TextUtils.isEmpty(localId) && !StringUtils.isEquals("-1", localId)) {
                originMessages = getReadSession().getMessageDao().queryBuilder().where(MessageDao.Properties.Local_id.eq(localId)).list();
            }

            if (CollectionUtils.isEmpty(originMessages)) {
                return flag;
            }

            if (originMessages.size() == 1) {
                com.ctrip.implus.lib.database.model.Message originMessage = originMessages.get(0);
                if (originMessage != null) {
                    originMessage.setSendStatus(sendStatus.getValue());
                    getWriteSession().getMessageDao().update(originMessage);
                }
            } else {
                for (com.ctrip.implus.lib.database.model.Message originMessage : originMessages) {
                    if (originMessage != null) {
                        originMessage.setSendStatus(sendStatus.getValue());
                    }
                }
                getWriteSession().getMessageDao().updateInTx(originMessages);
            }

            flag = true;
        } catch (Exception e) {
            L.exception(e);
        }

        return flag;
    }

    /**
     * Rewrites the url and cover inside a stored video's serialized content, found by local id.
     * All three arguments must be non-empty and the local id must not be "-1".
     */
    public boolean updateVideoUrlAndCover(String localId, String videoUrl, String videoCover) {
        boolean flag = false;
        if (TextUtils.isEmpty(videoUrl) || TextUtils.isEmpty(videoCover) || TextUtils.isEmpty(localId) || TextUtils.equals("-1", localId)) {
            return flag;
        }

        try {
            // greenDAO's unique() returns null when no row matches and throws when more than one
            // does. The throw is caught below, so the method returns false in that case.
            com.ctrip.implus.lib.database.model.Message message = getReadSession().getMessageDao().queryBuilder().where(MessageDao.Properties.Local_id.eq(localId)).build().unique();
            if (message != null) {
                // The cast assumes the stored content parses as a VideoMessage. Any exception from
                // parsing or casting lands in the catch and yields false, leaving the row
                // untouched.
                VideoMessage videoMessage = (VideoMessage) VideoMessage.obtainMessageContent(message.getContent());
                videoMessage.setUrl(videoUrl);
                videoMessage.setCover(videoCover);
                message.setContent(videoMessage.serialMessageContent());

                getWriteSession().getMessageDao().update(message);
                flag = true;
            }
        } catch (Exception e) {
            L.exception(e);
        }

        return flag;
    }

    /**
     * Deletes the row with this local id inside the given conversation. The callback, when not
     * null, gets FAILED for empty arguments or a caught exception, and SUCCESS otherwise,
     * including when no row matched.
     */
    public void deleteMessage(String conversationId, String localId, ResultCallBack<Boolean> callback) {
        if (TextUtils.isEmpty(conversationId) || TextUtils.isEmpty(localId)) {
            if (callback != null) {
                callback.onResult(ResultCallBack.StatusCode.FAILED, false, null);
            }
            return;
        }

        try {
            // Both the conversation id and the local id must match, so the same local id under
            // another conversation is left alone.
            com.ctrip.implus.lib.database.model.Message message = getReadSession().getMessageDao()
                    .queryBuilder()
                    .where(MessageDao.Properties.Conversation_id.eq(StringUtils.toLowerCase(conversationId)))
                    .where(MessageDao.Properties.Local_id.eq(localId))
                    .unique();

            if (message != null) {
                getWriteSession().getMessageDao().delete(message);
            }

            if (callback != null) {
                callback.onResult(ResultCallBack.StatusCode.SUCCESS, true, null);
            }
        } catch (Exception e) {
            L.e(e.getMessage());
            L.exception(e);

            if (callback != null) {
                callback.onResult(ResultCallBack.StatusCode.FAILED, false, null);
            }
        }
    }

    /**
     * Deletes the rows for a list of server ids one by one. Empty and "-1" entries are skipped,
     * and ids with no stored row are ignored.
     */
    public void deleteMessages(List<String> msgIds, ResultCallBack<Boolean> callback) {
        if (msgIds == null || msgIds.size() == 0) {
            if (callback != null) {
                callback.onResult(ResultCallBack.StatusCode.FAILED, false, null);
            }
            return;
        }

        try {
            // There is no surrounding transaction. An exception on one id reports FAILED, but the
            // rows deleted for earlier ids stay deleted.
            for (String msgId : msgIds) {
                if (!TextUtils.isEmpty(msgId) && !StringUtils.isEquals("-1", msgId)) {
                    com.ctrip.implus.lib.database.model.Message message = getReadSession().getMessageDao()
                            .queryBuilder()
                            .where(MessageDao.Properties.Msg_id.eq(msgId))
                            .unique();
                    if (message != null) {
                        getWriteSession().getMessageDao().delete(message);
                    }
                }
            }

            if (callback != null) {
                callback.onResult(ResultCallBack.StatusCode.SUCCESS, true, null);
            }
        } catch (Exception e) {
            L.e(e.getMessage());
            L.exception(e);

            if (callback != null) {
                callback.onResult(ResultCallBack.StatusCode.FAILED, false, null);
            }
        }
    }

    /**
     * Returns the newest message by msg time, or null when there is none. An empty conversationId
     * drops the filter, so the newest message across all conversations is returned.
     */
    public Message getLatestMessage(String conversationId) {
        try {
            QueryBuilder<com.ctrip.implus.lib.database.model.Message> queryBuilder = getWriteSession().getMessageDao().queryBuilder();
            if (!TextUtils.isEmpty(conversationId)) {
                queryBuilder.where(MessageDao.Properties.Conversation_id.eq(StringUtils.toLowerCase(conversationId)));
            }

            queryBuilder.orderDesc(MessageDao.Properties.Msg_time);
            // limit(1) keeps unique() from seeing more than one row. Without it unique() would
            // throw whenever two or more rows match, and the method would return null.
            queryBuilder.limit(1);

            return toModelMessage(queryBuilder.build().unique());
        } catch (Exception e) {
            L.e(e.getMessage());
            L.exception(e);
        }
        return null;
    }

    /**
     * Like getLatestMessage but bounded by time. le is inclusive, so a message at exactly msgTime
     * can be returned; msgTime 0 removes the bound.
     */
    public Message getLatestMessageBefore(String conversationId, long msgTime) {
        try {
            QueryBuilder<com.ctrip.implus.lib.database.model.Message> queryBuilder = getWriteSession().getMessageDao().queryBuilder();
            if (!TextUtils.isEmpty(conversationId)) {
                queryBuilder.where(MessageDao.Properties.Conversation_id.eq(StringUtils.toLowerCase(conversationId)));
            }

            if (msgTime != 0) {
                queryBuilder.where(MessageDao.Properties.Msg_time.le(msgTime));
            }

            queryBuilder.orderDesc(MessageDao.Properties.Msg_time);
            queryBuilder.limit(1);

            return toModelMessage(queryBuilder.build().unique());
        } catch (Exception e) {
            L.e(e.getMessage());
            L.exception(e);
        }
        return null;
    }

    /**
     * Reports whether the message's receipt status is READ; the read status column is not
     * consulted. Empty arguments, a missing row or an error all give false.
     */
    public boolean isMessageRead(String conversationId, String msgId) {
        boolean flag = false;
        try {
            if (TextUtils.isEmpty(msgId) || TextUtils.isEmpty(conversationId)) {
                return flag;
            }

            com.ctrip.implus.lib.database.model.Message message = getReadSession()
                    .getMessageDao()
                    .queryBuilder()
                    .where(MessageDao.Properties.Conversation_id.eq(StringUtils.toLowerCase(conversationId)))
                    .where(MessageDao.Properties.Msg_id.eq(msgId))
                    .limit(1)
                    .unique();

            if (message != null && message.getReceiptStatus() == MessageReceiptStatus.READ.getValue()) {
                flag = true;
            }
        } catch (Exception e) {
            L.e(e.getMessage());
            L.exception(e);
        }

        return flag;
    }

    /**
     * Counts rows in the conversation whose read status equals UNREAD. Rows in other non-READ
     * states, such as the revoke states, are not counted.
     */
    public long getUnReadCount(String conversationId) {
        if (TextUtils.isEmpty(conversationId)) {
            return 0;
        }

        long unReadMsgCount = 0;
        try {
            unReadMsgCount = getReadSession().getMessageDao().queryBuilder()
                    .where(MessageDao.Properties.Conversation_id.eq(StringUtils.toLowerCase(conversationId)))
                    .where(MessageDao.Properties.Read_status.eq(MessageReadStatus.UNREAD.getValue()))
                    .count();
        } catch (Exception e) {
            L.exception(e);
        }

        return unReadMsgCount;
    }

    /**
     * 获取所有会话的未读消息数量
     */
    public long getTotalUnReadCount() {
        long unReadMsgCount = 0;

        // Column names come from the DAO properties while the table names message and conversation
        // are literals. A rename of either table must be mirrored in these strings.
        String sql = "SELECT COUNT(*) FROM "
                + "message " + "AS msg " // IM消息表
                + "WHERE "
                + MessageDao.Properties.Read_status.columnName + "=" + MessageReadStatus.UNREAD.getValue() + " "
                + "AND EXISTS "
                + "(" + "SELECT 1 FROM "
                + "conversation " + "AS con "
                + "WHERE "
                + "msg." + MessageDao.Properties.Conversation_id.columnName // msg 消息表中的会话 id 字段
                + "="
                + "con." + ConversationDao.Properties.Target_id.columnName // con 会话表中的 target_id 字段
                + ")";

        L.d("getUnReadMsgCountWithGroupCon sql = " + sql);

        // rawQuery runs outside any catch, so a failure there reaches the caller. Only the cursor
        // read is guarded, and the finally block closes the cursor on every path after it opens.
        Cursor cursor = getWriteSession()
                .getDatabase()
                .rawQuery(sql, null);
        try {
            try {
                // COUNT(*) always yields one row. moveToFirst guards the read anyway, and a failed
                // read leaves the count at 0.
                if (cursor.moveToFirst()) {
                    unReadMsgCount = cursor.getLong(0);
                }
            } catch (Exception e) {
                L.exception(e);
            }
            return unReadMsgCount;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 获取某一类型的会话未读消息数量
     */
    public long getUnReadCountByType(ConversationType type) {
        // A null type gives 0. GROUP is counted by joining against the conversation table's type
        // column, and every other type is counted from the message row's own conversation type
        // column.
        if (type == null)
            return 0;

        if (type == ConversationType.GROUP) {
            return getUnReadGroupMsgCount();
        }

        long unReadMsgCount = 0;
        try {
            unReadMsgCount = getReadSession().getMessageDao().queryBuilder()
                    .where(MessageDao.Properties.Conversation_type.eq(type.getValue()))
                    .where(MessageDao.Properties.Read_status.eq(MessageReadStatus.UNREAD.getValue()))
                    .count();
        } catch (Exception e) {
            L.exception(e);
        }

        return unReadMsgCount;
    }

    /**
     * 获取所有群会话的未读消息数
     */
    private long getUnReadGroupMsgCount() {
        long unReadMsgCount = 0;

        // Same structure as getTotalUnReadCount, with one more condition inside EXISTS: the joined
        // conversation row's type must equal ConversationType.GROUP's value.
        String sql = "SELECT COUNT(*) FROM "
                + "message " + "AS msg " // IM消息表
                + "WHERE "
                + MessageDao.Properties.Read_status.columnName + "=0 "
                + "AND EXISTS "
                + "(" + "SELECT 1 FROM "
                + "conversation " + "AS con "
                + "WHERE "
                + "msg." + MessageDao.Properties.Conversation_id.columnName // msg 消息表中的会话 id 字段
                + "="
                + "con." + ConversationDao.Properties.Target_id.columnName + " " // con 会话表中的 target_id 字段
                + "AND "
                + "con" + "." + ConversationDao.Properties.Type.columnName + "=" + ConversationType.GROUP.getValue() // group 类型
                + ")";

        L.d("getUnReadMsgCountWithGroupCon sql = " + sql);

        // As in getTotalUnReadCount, a rawQuery failure propagates, and the cursor is closed in
        // finally once opened.
        Cursor cursor = getWriteSession()
                .getDatabase()
                .rawQuery(sql, null);
        try {
            try {
                if (cursor.moveToFirst()) {
                    unReadMsgCount = cursor.getLong(0);
                }
            } catch (Exception e) {
                L.exception(e);
            }
            return unReadMsgCount;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    // endregion
    // region Start: Convert
    public static Message toModelMessage(com.ctrip.implus.lib.database.model.Message originMessage) {
        // Builds a model Message from a stored row, or returns null for a null row. Status
        // integers are mapped back through each enum's fromValue or statusOfValue.
        Message message = null;
        if (originMessage != null) {
            message = new Message();
            message.setPartnerId(originMessage.getConversationId());
            message.setConversationType(ConversationType.fromValue(originMessage.getConversationType()));
            message.setMessageId(originMessage.getMsgId());
            message.setLocalId(originMessage.getLocalId());
            message.setId(originMessage.getKey());
            message.setMessageDirection(MessageDirection.fromValue(originMessage.getDirection()));
            // Only SEND rows put msg time into send time; every other direction value puts it into
            // received time. This mirrors how toDbMessage chose the stored time.
            if (originMessage.getDirection() == MessageDirection.SEND.getValue()) {
                message.setSendTime(originMessage.getMsgTime());
            } else {
                message.setReceivedTime(originMessage.getMsgTime());
            }
            message.setMessageFromId(originMessage.getMsgFrom());
            message.setMessageToId(originMessage.getMsgTo());
            message.setSendStatus(MessageSendStatus.fromValue(originMessage.getSendStatus()));
            message.setReadStatus(MessageReadStatus.fromValue(originMessage.getReadStatus()));
            message.setPlayStatus(MessagePlayStatus.statusOfValue(originMessage.getPlayStatus()));
            message.setReceiptStatus(MessageReceiptStatus.fromValue(originMessage.getReceiptStatus()));
            message.setReceiptTime(originMessage.getReceiptTime());
            message.setThreadId(originMessage.getThreadId());
            message.setBizType(originMessage.getBizType());

            // A translation is attached only when the description is non-empty and both static
            // switches are true. The switches start false and are refreshed only in getMessages,
            // so earlier reads through other methods skip translations.
            if (!TextUtils.isEmpty(originMessage.getDescription()) && translateSetting && translateBizEnabled) {
                message.setTranslateContent(TranslateMsgModel.obtainTranslateMsg(originMessage.getDescription()));
            }

            // The stored msg type code picks the parser for the content string. A code matching
            // none of these branches leaves content null on the returned message.
            if (originMessage.getMsgType() == MessageType.TEXT.getValue()) {
                message.setContent(TextMessage.obtainMessageContent(originMessage.getContent()));
            } else if (originMessage.getMsgType() == MessageType.IMAGE.getValue()) {
                message.setContent(ImageMessage.obtainMessageContent(originMessage.getContent()));
            } else if (originMessage.getMsgType() == MessageType.VIDEO.getValue()) {
                message.setContent(VideoMessage.obtainMessageContent(originMessage.getContent()));
            } else if (originMessage.getMsgType() == MessageType.LOCATION.getValue()) {
                message.setContent(LocationMessage.obtainMessageContent(originMessage.getContent()));
            } else if (originMessage.getMsgType() == MessageType.AUDIO.getValue()) {
                message.setContent(AudioMessage.obtainMessageContent(originMessage.getContent()));
            } else if (originMessage.getMsgType() == MessageType.FILE.getValue()) {
                message.setContent(FileMessage.obtainMessageContent(originMessage.getContent()));
            } else if (originMessage.getMsgType() == MessageType.CUSTOM.getValue()) {
                message.setContent(CustomMessage.obtainMessageContent(originMessage.getContent()));
            } else if (originMessage.getMsgType() == MessageType.SYSTEM.getValue()) {
                // System content is rebuilt with SystemMessageType.SYSTEM_DEFAULT, so any other
                // system subtype the message carried when stored is not restored here.
                message.setContent(SystemMessage.obtain(originMessage.getContent(), SystemMessageType.SYSTEM_DEFAULT));
            } else if (originMessage.getMsgType() == MessageType.CUSTOM_SYSTEM.getValue()) {
                message.setContent(CustomSystemMessage.obtainMessageContent(originMessage.getContent()));
            } else if (originMessage.getMsgType() == MessageType.CARD.getValue()) {
                message.setContent(CardMessage.obtainMessageContent(originMessage.getContent()));
            }
        }

        return message;
    }

    /**
     * Static and shared by every caller and thread. It is written in getMessages and read in
     * toModelMessage, so conversions take whatever value the most recent getMessages call stored.
     */
    private static boolean translateSetting;
    /**
     * Set in getMessages only when that call finds the conversation. Otherwise it keeps the value
     * left by an earlier call, from whichever conversation that was.
     */
    private static boolean translateBizEnabled;

    /**
     * Builds a database row from a model Message. It returns null for a null message and also for
     * a message with null content; the content check comes after every other field has been filled
     * in.
     */
    public static com.ctrip.implus.lib.database.model.Message toDbMessage(Message message) {
        com.ctrip.implus.lib.database.model.Message dbMessage = null;
        if (message != null) {
            MessageContent content = message.getContent();

            dbMessage = new com.ctrip.implus.lib.database.model.Message();
            dbMessage.setLocalId(message.getLocalId());
            dbMessage.setMsgId(message.getMessageId());
            if (!TextUtils.isEmpty(message.getPartnerId())) {
                // The conversation id is set only for a non-empty partner id; otherwise the entity
                // keeps its default for that field.
                dbMessage.setConversationId(StringUtils.toLowerCase(message.getPartnerId()));
            }
            // A null conversation type is stored as GROUP, so such a message also counts toward
            // the GROUP unread total when its conversation row is a group.
            dbMessage.setConversationType((message.getConversationType() == null ? ConversationType.GROUP : message.getConversationType()).getValue());
            dbMessage.setMsgFrom(StringUtils.toLowerCase(message.getMessageFromId()));
            dbMessage.setMsgTo(StringUtils.toLowerCase(message.getMessageToId()));
            // Only SEND picks the send time. Any other direction, including null, takes the
            // received time, while the next statement stores a null direction as SEND.
            if (message.getMessageDirection() == MessageDirection.SEND) {
                dbMessage.setMsgTime(message.getSendTime());
            } else {
                dbMessage.setMsgTime(message.getReceivedTime());
            }
            dbMessage.setDirection(message.getMessageDirection() == null ? MessageDirection.SEND.getValue() : message.getMessageDirection().getValue());
            dbMessage.setSendStatus((message.getSendStatus() == null ? MessageSendStatus.SENT : message.getSendStatus()).getValue());
            dbMessage.setReadStatus((message.getReadStatus() == null ? MessageReadStatus.READ : message.getReadStatus()).getValue());
            // The remaining null statuses default to SENT, READ, PLAY and receipt UNREAD, so a new
            // message without an explicit read status is not counted as unread.
            dbMessage.setPlayStatus((message.getPlayStatus() == null ? MessagePlayStatus.PLAY : message.getPlayStatus()).getValue());
            dbMessage.setReceiptStatus((message.getReceiptStatus() == null ? MessageReceiptStatus.UNREAD : message.getReceiptStatus()).getValue());
            dbMessage.setReceiptTime(message.getReceiptTime());
            dbMessage.setDeleteFlag(0);
            dbMessage.setThreadId(message.getThreadId());
            dbMessage.setBizType(message.getBizType());
            if (content == null) {
                return null;
            }
            dbMessage.setContent(content.serialMessageContent());
            if (message.getTranslateContent() != null) {
                dbMessage.setDescription(TranslateMsgModel.serialTranslateMsg(message.getTranslateContent()));
            }

            // The content's runtime class decides the stored type code, which toModelMessage later
            // uses to pick the parser. A content class matching none of these leaves msg type at
            // the entity's default.
            if (content instanceof TextMessage) {
                dbMessage.setMsgType(MessageType.TEXT.getValue());
            } else if (content instanceof ImageMessage) {
                dbMessage.setMsgType(MessageType.IMAGE.getValue());
            } else if (content instanceof VideoMessage) {
                dbMessage.setMsgType(MessageType.VIDEO.getValue());
            } else if (content instanceof LocationMessage) {
                dbMessage.setMsgType(MessageType.LOCATION.getValue());
            } else if (content instanceof AudioMessage) {
                dbMessage.setMsgType(MessageType.AUDIO.getValue());
            } else if (content instanceof FileMessage) {
                dbMessage.setMsgType(MessageType.FILE.getValue());
            } else if (content instanceof CustomMessage) {
                dbMessage.setMsgType(MessageType.CUSTOM.getValue());
            } else if (content instanceof SystemMessage) {
                dbMessage.setMsgType(MessageType.SYSTEM.getValue());
            } else if (content instanceof CustomSystemMessage) {
                dbMessage.setMsgType(MessageType.CUSTOM_SYSTEM.getValue());
            } else if (content instanceof CardMessage) {
                dbMessage.setMsgType(MessageType.CARD.getValue());
            }
        }

        return dbMessage;
    }

    // endregion
    // region Start: ConversationOperator

    public long insertMessage(Message message) {
        // Inserts or merges a message and returns the new row id from insert. It returns -1 when
        // the message has no partner id, when an existing single row was updated, when nothing was
        // written, or on a caught exception.
        L.d("enter insertMessage method");
        long result = -1;
        if (message == null || TextUtils.isEmpty(message.getPartnerId())) {
            L.w("insertMessage; param is null");
            return result;
        }

        try {
            List<com.ctrip.implus.lib.database.model.Message> originMessages;
            // Outgoing messages are matched by local id first, then by server id; any other
            // direction, including null, uses the opposite order. Each lookup returns null for an
            // empty or "-1" id, which moves on to the other id.
            if (message.getMessageDirection() == MessageDirection.SEND) {
                originMessages = findByLocalId(message.getLocalId());

                if (CollectionUtils.isEmpty(originMessages)) {
                    originMessages = findByMsgId(message.getMessageId());
                }
            } else {
                originMessages = findByMsgId(message.getMessageId());

                if (CollectionUtils.isEmpty(originMessages)) {
                    originMessages = findByLocalId(message.getLocalId());
                }
            }

            if (CollectionUtils.isEmpty(originMessages)) {
                // With no existing row, a row is inserted only when MessageUtils.effectiveID
                // accepts the local id or the message id. A null from toDbMessage, meaning no
                // content, returns -1.
                if (MessageUtils.effectiveID(message.getLocalId()) || MessageUtils.effectiveID(message.getMessageId())) {
                    com.ctrip.implus.lib.database.model.Message dbMessage = toDbMessage(message);
                    if (dbMessage == null) {
                        return -1;
                    }
                    result = getWriteSession().getMessageDao().insert(dbMessage);
                }
            } else if (originMessages.size() == 1) {
                com.ctrip.implus.lib.database.model.Message dbMessage = originMessages.get(0);
                if (dbMessage == null) {
                    return -1;
                }

                // The stored server id is filled in only when it is missing or "-1" and the
                // incoming one is usable. A stored id is never replaced by a different one.
                if ((TextUtils.isEmpty(dbMessage.getMsgId()) || StringUtils.isEquals("-1", dbMessage.getMsgId())) && !TextUtils.isEmpty(message.getMessageId()) && !StringUtils.isEquals("-1", message.getMessageId())) {
                    dbMessage.setMsgId(message.getMessageId());
                }
                dbMessage.setDirection((message.getMessageDirection() != null ? message.getMessageDirection() : MessageDirection.SEND).getValue());
                // SELF_REVOKE is sticky: once stored, the send status is replaced only when the
                // incoming status is also SELF_REVOKE. A later SENT update, for example, keeps the
                // row revoked.
                if (dbMessage.getSendStatus() != MessageSendStatus.SELF_REVOKE.getValue() || message.getSendStatus() == MessageSendStatus.SELF_REVOKE) {
                    dbMessage.setSendStatus((message.getSendStatus() == null ? MessageSendStatus.SENT : message.getSendStatus()).getValue());
                }

                // SYSTEM_REVOKE read status is kept the same way unless the incoming status is
                // also SYSTEM_REVOKE. The single update call for this branch sits inside this
                // condition.
                if (dbMessage.getReadStatus() != MessageReadStatus.SYSTEM_REVOKE.getValue() || message.getReadStatus() == MessageReadStatus.SYSTEM_REVOKE) {
                    dbMessage.setReadStatus((message.getReadStatus() == null ? MessageReadStatus.READ : message.getReadStatus()).getValue());
                    getWriteSession().getMessageDao().update(dbMessage);
                }
            } else {
                // When several rows share the id, they are replaced by one fresh row in two steps:
                // deleteInTx, then insert. If toDbMessage returns null, the old rows are kept.
                if (MessageUtils.effectiveID(message.getLocalId()) || MessageUtils.effectiveID(message.getMessageId())) {
                    com.ctrip.implus.lib.database.model.Message dbMessage = toDbMessage(message);
                    if (dbMessage == null) {
                        return -1;
                    }
                    getWriteSession().getMessageDao().deleteInTx(originMessages);
                    result = getWriteSession().getMessageDao().insert(dbMessage);
                }
            }

            // The logged result stays -1 on the single-row merge path, because only the insert
            // calls assign it.
            L.d("exit insertMessage method; result = " + result);
        } catch (Exception e) {
            L.exception(e);
        }

        return result;
    }

    /**
     * Reports whether the conversation has at least one stored message by counting its rows. No
     * exception is caught here, so database errors reach the caller.
     */
    public boolean hasMessages(String conversationId) {
        if (TextUtils.isEmpty(conversationId)) {
            return false;
        }

        conversationId = StringUtils.toLowerCase(conversationId);
        QueryBuilder<com.ctrip.implus.lib.database.model.Message> queryBuilder = getReadSession().getMessageDao().queryBuilder();
        queryBuilder.where(MessageDao.Properties.Conversation_id.eq(conversationId));

        return queryBuilder.count() > 0;
    }

    /**
     * Checks for a row by local id if one is given, otherwise by server id. Unlike getMessage,
     * "-1" is not filtered out and is queried as a literal id.
     */
    public boolean hasMessage(String localId, String messageId) {
        if (TextUtils.isEmpty(localId) && TextUtils.isEmpty(messageId)) {
            return false;
        }

        QueryBuilder<com.ctrip.implus.lib.database.model.Message> queryBuilder = getReadSession().getMessageDao().queryBuilder();
        if (!TextUtils.isEmpty(localId)) {
            queryBuilder.where(MessageDao.Properties.Local_id.eq(localId));
        } else if (!TextUtils.isEmpty(messageId)) {
            queryBuilder.where(MessageDao.Properties.Msg_id.eq(messageId));
        }

        return queryBuilder.count() > 0;
    }

    /**
     * Loads one message, preferring the local id and falling back to the server id when the local
     * id is empty or "-1". It returns null for two empty ids, no match, or an error.
     */
    public Message getMessage(String localId, String messageId) {
        if (TextUtils.isEmpty(localId) && TextUtils.isEmpty(messageId)) {
            return null;
        }

        try {
            QueryBuilder<com.ctrip.implus.lib.database.model.Message> queryBuilder = getWriteSession().getMessageDao().queryBuilder();
            if (!TextUtils.isEmpty(localId) && !StringUtils.isEquals("-1", localId)) {
                queryBuilder.where(MessageDao.Properties.Local_id.eq(localId));
            } else if (!TextUtils.isEmpty(messageId) && !StringUtils.isEquals("-1", messageId)) {
                queryBuilder.where(MessageDao.Properties.Msg_id.eq(messageId));
            }

            // limit(1) keeps unique() from throwing when several rows share the id; the first
            // returned row is converted.
            queryBuilder.limit(1);

            return toModelMessage(queryBuilder.build().unique());
        } catch (Exception e) {
            L.exception(e);
        }
        return null;
    }

    /**
     * Loads a page of messages, newest first by msg time. timeBefore is an inclusive upper bound
     * when positive, and pageSize caps the page only when positive. For example, timeBefore 1000
     * and pageSize 20 give at most 20 rows with msg_time at or below 1000.
     */
    public List<Message> getMessages(String conversationId, long timeBefore, int pageSize) {

        try {
            QueryBuilder<com.ctrip.implus.lib.database.model.Message> queryBuilder = getWriteSession().getMessageDao().queryBuilder();
            if (!TextUtils.isEmpty(conversationId)) {
                queryBuilder.where(MessageDao.Properties.Conversation_id.eq(StringUtils.toLowerCase(conversationId)));
            }

            if (timeBefore > 0) {
                queryBuilder.where(MessageDao.Properties.Msg_time.le(timeBefore));
            }

            queryBuilder.orderDesc(MessageDao.Properties.Msg_time);

            if (pageSize > 0) {
                queryBuilder.limit(pageSize);
            }

            List<com.ctrip.implus.lib.database.model.Message> originMessages = queryBuilder.build().list();

            // An empty result returns null, not an empty list, so callers must check for null.
            if (originMessages != null && originMessages.size() > 0) {
                List<Message> messages = new ArrayList<>();
                // refresh the translation switches read by toModelMessage
                translateSetting = IMPlusSettingManager.getInstance().isSendEnabled();
                // findConversation gets the id before it is lower-cased, while the message query
                // above used the lower-cased form.
                Conversation conversation = ConversationRecord.getInstance().findConversation(conversationId);
                if (conversation != null) {
                    translateBizEnabled = IMPlusSettingManager.getInstance().isMessageTranslateEnabled(conversation.getBizType());
                }

                // toModelMessage runs after the switches are refreshed, so every message in this
                // page uses the same translation decision.
                for (com.ctrip.implus.lib.database.model.Message originMessage : originMessages) {
                    messages.add(toModelMessage(originMessage));
                }
                return messages;
            }
        } catch (Exception e) {
            L.exception(e);
        }
        return null;
    }

    /**
     * Pages by row Id instead of time: rows with Id at or below lastMessageId, newest Id first,
     * optionally limited to a time window and one message type. It returns null when nothing
     * matches or on error.
     */
    public List<Message> queryMessages(String conversationId,
                                       long lastMessageId,
                                       int pageSize,
                                       long timeFrom,
                                       long timeTo,
                                       MessageType type) {
        try {
            QueryBuilder<com.ctrip.implus.lib.database.model.Message> queryBuilder = getWriteSession().getMessageDao().queryBuilder();
            if (!TextUtils.isEmpty(conversationId)) {
                queryBuilder.where(MessageDao.Properties.Conversation_id.eq(StringUtils.toLowerCase(conversationId)));
            }

            // -1 means no upper bound here, so it is replaced with Integer.MAX_VALUE before the Id
            // condition is built.
            if (lastMessageId == -1L) {
                lastMessageId = Integer.MAX_VALUE;
            }

            // Both time bounds are inclusive and each is skipped when 0 or negative. timeFrom 100
            // and timeTo 200, for example, keep rows with msg_time from 100 through 200.
            if (timeFrom > 0) {
                queryBuilder.where(MessageDao.Properties.Msg_time.ge(timeFrom));
            }

            if (timeTo > 0) {
                queryBuilder.where(MessageDao.Properties.Msg_time.le(timeTo));
            }

            if (type != null) {
                queryBuilder.where(MessageDao.Properties.Msg_type.eq(type.getValue()));
            }

            // le is inclusive, so the row whose Id equals lastMessageId is part of the page. With
            // lastMessageId 500 and pageSize 20, rows 500 down to the twentieth lower Id are
            // returned.
            queryBuilder.where(MessageDao.Properties.Id.le(lastMessageId));
            queryBuilder.orderDesc(MessageDao.Properties.Id);

            if (pageSize > 0) {
                queryBuilder.limit(pageSize);
            }

            List<com.ctrip.implus.lib.database.model.Message> originMessages = queryBuilder.build().list();

            if (originMessages != null && originMessages.size() > 0) {
                List<Message> messages = new ArrayList<>();
                // The translation switches are not refreshed here, so conversions use the values
                // from the latest getMessages call.
                for (com.ctrip.implus.lib.database.model.Message originMessage : originMessages) {
                    messages.add(toModelMessage(originMessage));
                }
                return messages;
            }
        } catch (Exception e) {
            L.e(e.getMessage());
            L.exception(e);
        }
        return null;
    }

    /**
     * Replaces the stored content of every row with this server id with the given audio content.
     * It returns true after writing, and false for an empty or "-1" id, a null message, no match,
     * or an error.
     */
    public boolean updateAudioContent(String msgId, AudioMessage audioMessage) {
        boolean flag = false;
        if (StringUtils.isEquals("-1", msgId) || TextUtils.isEmpty(msgId) || audioMessage == null) {
            return flag;
        }

        try {
            List<com.ctrip.implus.lib.database.model.Message> messages = getReadSession().getMessageDao().queryBuilder().where(MessageDao.Properties.Msg_id.eq(msgId)).list();

            if (CollectionUtils.isEmpty(messages)) {
                return flag;
            }

            if (messages.size() == 1) {
                com.ctrip.implus.lib.database.model.Message originMessage = messages.get(0);
                if (originMessage != null) {
                    // Only the content column changes. The stored msg type is kept, so it should
                    // already be the audio type for toModelMessage to parse this content as audio.
                    originMessage.setContent(audioMessage.serialMessageContent());
                    getWriteSession().getMessageDao().update(originMessage);
                }
            } else {
                for (com.ctrip.implus.lib.database.model.Message originMessage : messages) {
                    if (originMessage != null) {
                        originMessage.setContent(audioMessage.serialMessageContent());
                    }
                }
                getWriteSession().getMessageDao().updateInTx(messages);
            }

            flag = true;
        } catch (Exception e) {
            L.e(e.getMessage());
            L.exception(e);
        }

        return flag;
    }

    /**
     * Rewrites the conversation type of every row with this server id. This changes which branch
     * of getUnReadCountByType counts those rows.
     */
    public boolean updateConversationType(String msgId, ConversationType conversationType) {
        boolean flag = false;
        if (StringUtils.isEquals("-1", msgId) || TextUtils.isEmpty(msgId) || conversationType == null) {
            return flag;
        }

        try {
            List<com.ctrip.implus.lib.database.model.Message> messages = getReadSession().getMessageDao().queryBuilder().where(MessageDao.Properties.Msg_id.eq(msgId)).list();

            if (CollectionUtils.isEmpty(messages)) {
                return flag;
            }

            if (messages.size() == 1) {
                com.ctrip.implus.lib.database.model.Message originMessage = messages.get(0);
                if (originMessage != null) {
                    // The value stored is the enum's getValue, the same column that
                    // getUnReadCountByType filters on for non-group types.
                    originMessage.setConversationType(conversationType.getValue());
                    getWriteSession().getMessageDao().update(originMessage);
                }
            } else {
                for (com.ctrip.implus.lib.database.model.Message originMessage : messages) {
                    if (originMessage != null) {
                        originMessage.setConversationType(conversationType.getValue());
                    }
                }
                getWriteSession().getMessageDao().updateInTx(messages);
            }

            flag = true;
        } catch (Exception e) {
            L.exception(e);
        }

        return flag;
    }

    /**
     * Attaches a server id to the rows found by local id. Only localId is checked against "-1"; a
     * non-empty messageId is written as given, and true is returned after the write.
     */
    public boolean updateMessageId(String messageId, String localId) {
        boolean flag = false;
        if (TextUtils.isEmpty(messageId) || TextUtils.isEmpty(localId) || StringUtils.isEquals("-1", localId)) {
            return flag;
        }

        try {
            List<com.ctrip.implus.lib.database.model.Message> messages = getReadSession().getMessageDao().queryBuilder().where(MessageDao.Properties.Local_id.eq(localId)).list();

            if (CollectionUtils.isEmpty(messages)) {
                return flag;
            }

            if (messages.size() == 1) {
                com.ctrip.implus.lib.database.model.Message originMessage = messages.get(0);
                if (originMessage != null) {
                    // After this write, lookups by server id such as updateSendStatus and
                    // findByMsgId can find the row that was first stored with only a local id.
                    originMessage.setMsgId(messageId);
                    getWriteSession().getMessageDao().update(originMessage);
                }
            } else {
                for (com.ctrip.implus.lib.database.model.Message originMessage : messages) {
                    if (originMessage != null) {
                        originMessage.setMsgId(messageId);
                    }
                }
                getWriteSession().getMessageDao().updateInTx(messages);
            }

            flag = true;
        } catch (Exception e) {
            L.exception(e);
        }

        return flag;
    }

    /**
     * Overwrites msg time on the rows with this local id. It ignores a sendTime of 0 or less, an
     * empty local id, and "-1".
     */
    public void updateSendTime(long sendTime, String localId) {
        if (sendTime <= 0 || TextUtils.isEmpty(localId) || StringUtils.isEquals("-1", localId)) {
            return;
        }

        try {
            List<com.ctrip.implus.lib.database.model.Message> messages = getReadSession().getMessageDao().queryBuilder().where(MessageDao.Properties.Local_id.eq(localId)).list();

            if (CollectionUtils.isEmpty(messages)) {
                return;
            }

            if (messages.size() == 1) {
                com.ctrip.implus.lib.database.model.Message originMessage = messages.get(0);
                if (originMessage != null) {
                    // Msg time drives the ordering in getMessages and getLatestMessage, so a new
                    // send time can move the message within those results.
                    originMessage.setMsgTime(sendTime);
                    getWriteSession().getMessageDao().update(originMessage);
                }
            } else {
                for (com.ctrip.implus.lib.database.model.Message originMessage : messages) {
                    if (originMessage != null) {
                        originMessage.setMsgTime(sendTime);
                    }
                }
                getWriteSession().getMessageDao().updateInTx(messages);
            }
        } catch (Exception e) {
            L.exception(e);
        }
    }
    // endregion
}
