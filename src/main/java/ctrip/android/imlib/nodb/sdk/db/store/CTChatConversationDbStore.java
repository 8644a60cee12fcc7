/*
 * Stores and reads chat conversation rows through greenDAO, using one shared store obtained from
 * instance(). Callers pass IMConversation models; insertionRecordForConversation turns them into
 * Conversation entities keyed by the lower-cased partner id, and insertConversationWithEntity
 * upserts them on that key. Reads run the other way through conversationWithEntity or
 * conversationWithEntityV2. These copy the row's fields and can ask CTChatMessageDbStore and
 * CTChatThreadDbStore for the latest message, its thread and the unread count. Lookups go through
 * the readable database and changes through the writable one, and most methods catch their own
 * exceptions and return null, false, 0 or nothing instead of throwing.
 */
package ctrip.android.imlib.nodb.sdk.db.store;

import android.text.TextUtils;

import ctrip.android.imlib.nodb.sdk.constant.ConversationType;
import ctrip.android.imlib.nodb.sdk.db.dao.ConversationDao;
import ctrip.android.imlib.nodb.sdk.db.dao.MessageDao;
import ctrip.android.imlib.nodb.sdk.db.entity.Conversation;
import ctrip.android.imlib.nodb.sdk.model.IMConversation;
import ctrip.android.imlib.nodb.sdk.model.IMMessage;
import ctrip.android.imlib.nodb.sdk.model.IMMessageContent;
import ctrip.android.imlib.nodb.sdk.model.IMTextMessage;
import ctrip.android.imlib.nodb.sdk.model.IMThreadInfo;
import ctrip.android.imlib.nodb.sdk.utils.IMLibUtil;
import ctrip.android.imlib.nodb.sdk.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class CTChatConversationDbStore extends CTChatDbStoreTool {

    /**
     * The shared store handed out by instance(); it stays null until the first call creates it.
     */
    private static CTChatConversationDbStore conversationDbStore = null;

    /**
     * Removes every message row whose ConversationID equals the lower-cased id, matching how
     * conversation ids are stored. An empty or null id does nothing, and a failed delete is only
     * printed.
     */
    private void deleteAllMessageOfConversationForId(String conversationId) {
        if (!TextUtils.isEmpty(conversationId)) {
            try {
                // executeDeleteWithoutDetachingEntities runs the SQL delete but leaves entities
                // already loaded into greenDAO's identity scope in place, so cached message
                // objects can outlive their rows.
                getOpenWritableDb().getMessageDao().queryBuilder()
                        .where(MessageDao.Properties.ConversationID.eq(StringUtil.toLowerCase(conversationId)))
                        .buildDelete()
                        .executeDeleteWithoutDetachingEntities();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates the store lazily on the first call and returns the same object afterwards.
     */
    public static CTChatConversationDbStore instance() {
        if (conversationDbStore == null) {
            synchronized (CTChatConversationDbStore.class) {
                // The second null check inside the class lock stops a thread that was waiting on
                // the lock from building another store after the first thread has set the field.
                if (conversationDbStore == null)
                    conversationDbStore = new CTChatConversationDbStore();
            }
        }
        return conversationDbStore;
    }

    /**
     * Returns raw entities for conversations whose message-id sync has not caught up. It returns
     * null when the query throws.
     */
    public List<Conversation> allActiveConversations() {
        List<Conversation> result = null;
        try {
            // greenDAO's queryRaw appends this text to its SELECT over the conversation table,
            // aliased T. A row matches when its MSG_ID_SYNC_AT is empty or NULL, when its
            // LAST_SERVER_MSG_ID is empty or '0', or when MSG_ID_SYNC_AT is below
            // LAST_SERVER_MSG_ID. For example, sync "100" with last "120" matches, while "120"
            // with "120" does not. Results come newest LAST_MSG_AT first.
            String str = " where " +
                    "length(T.MSG_ID_SYNC_AT) = 0 or T.MSG_ID_SYNC_AT IS NULL or  " +
                    "length(T.LAST_SERVER_MSG_ID) = 0 or  " +
                    "T.LAST_SERVER_MSG_ID = '0' or  " +
                    "T.MSG_ID_SYNC_AT <  T.LAST_SERVER_MSG_ID order by T.LAST_MSG_AT desc";
            result = getOpenReadableDb().getConversationDao().queryRaw(str);
        } catch (Exception ex) {
            ex.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * Lists all conversations without loading each one's latest message. The unread count is still
     * queried for every row.
     */
    public List<IMConversation> allConversations() {
        return allConversations(false);
    }

    /**
     * 获取会话列表
     *
     * @param isLoadLastMsg 是否加载最新消息
     */
    public List<IMConversation> allConversations(boolean isLoadLastMsg) {
        // Stays null if the query throws, so callers must tell a null result (failure) apart from
        // an empty list (no rows).
        List<IMConversation> clist = null;
        try {
            // Sorts by LastMsgAt descending, so the most recently active conversation comes first.
            List<Conversation> records = getOpenReadableDb().getConversationDao().queryBuilder().orderDesc(ConversationDao.Properties.LastMsgAt).list();
            if (records != null) {
                clist = new ArrayList<IMConversation>();
                for (int i = 0, count = records.size(); i < count; i++) {
                    IMConversation conversation = conversationWithEntity(records.get(i), isLoadLastMsg);
                    if (conversation != null) {
                        clist.add(conversation);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // The list is reset here, so a failure partway through the loop returns null rather
            // than a partial list.
            clist = null;
        }
        return clist;
    }

    /**
     * Pinned conversations come first, ordered by TopAtTime descending, and ties and unpinned rows
     * follow by LastMsgAt descending. SQLite sorts NULLs as the smallest value, so rows with a
     * NULL TopAtTime fall to the end of the descending order. Latest messages are not loaded.
     */
    public List<IMConversation> allConversationsDescOrderByTopTime() {
        List<IMConversation> clist = null;
        try {
            List<Conversation> records = getOpenReadableDb().getConversationDao().queryBuilder().orderDesc(ConversationDao.Properties.TopAtTime, ConversationDao.Properties.LastMsgAt).list();
            if (records != null) {
                clist = new ArrayList<>();
                for (int i = 0, count = records.size(); i < count; i++) {
                    IMConversation conversation = conversationWithEntity(records.get(i), false);
                    if (conversation != null) {
                        clist.add(conversation);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            clist = null;
        }
        return clist;
    }

    /**
     * Returns the raw entities newest first with no conversion, so it avoids the per-row message
     * and unread-count queries the IMConversation lists make. It returns null on failure.
     */
    public List<Conversation> allConversationsForJudgeActive() {
        List<Conversation> clist = null;
        try {
            clist = getOpenReadableDb().getConversationDao().queryBuilder().orderDesc(ConversationDao.Properties.LastMsgAt).list();
        } catch (Exception ex) {
            ex.printStackTrace();
            clist = null;
        }
        return clist;
    }

    /**
     * Convenience lookup that also loads the latest message and its thread.
     */
    public IMConversation conversationForId(String conversationId) {
        return conversationInfo(conversationId, true);
    }

    /**
     * 获取会话信息
     *
     * @param isLoadLastMsg  是否加载最新消息
     */
    public IMConversation conversationInfo(String conversationId, boolean isLoadLastMsg) {
        // Returns null for an empty id, for an id with no row, or when any step throws.
        IMConversation conversation = null;
        try {
            if (!TextUtils.isEmpty(conversationId)) {
                QueryBuilder<Conversation> qb = getOpenReadableDb().getConversationDao().queryBuilder();
                // The id is lower-cased to match the stored key. limit(1) caps the query at one
                // row before unique() reads it.
                Conversation record = qb.where(ConversationDao.Properties.ConversationID.eq(StringUtil.toLowerCase(conversationId))).limit(1).unique();
                if (record != null) {
                    conversation = conversationWithEntity(record, isLoadLastMsg);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            conversation = null;
        }
        return conversation;
    }

    /**
     * @param isLoadUnreadCount 是否加载未读数
     */
    public IMConversation conversationInfoV2(String conversationId, boolean isLoadLastMsg, boolean isLoadUnreadCount) {
        IMConversation conversation = null;
        try {
            if (!TextUtils.isEmpty(conversationId)) {
                QueryBuilder<Conversation> qb = getOpenReadableDb().getConversationDao().queryBuilder();
                Conversation record = qb.where(ConversationDao.Properties.ConversationID.eq(StringUtil.toLowerCase(conversationId))).limit(1).unique();
                if (record != null) {
                    // The third argument decides whether the unread count is queried; with false,
                    // the count is left at whatever IMConversation holds by default.
                    conversation = conversationWithEntityV2(record, isLoadLastMsg, isLoadUnreadCount);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            conversation = null;
        }
        return conversation;
    }

    /**
     * The unread-count argument is accepted, but the call passes false for it, so no unread count
     * is loaded here.
     */
    public IMConversation conversationForId(String conversationId, boolean isLoadLastMsg, boolean isLoadUnreadCount) {
        return conversationInfoV2(conversationId, isLoadLastMsg, false);
    }

    /**
     * All-or-nothing lookup: it returns the conversations in the order of the ids, or null as soon
     * as any id is empty or has no stored row. For example, ["a","b"] with no row for "b" returns
     * null even though "a" was found. A null input gives null, and an empty input gives an empty
     * list.
     */
    public List<IMConversation> conversationsForIds(List<String> conversationIds) {
        List<IMConversation> blist = null;
        boolean hasRemoveBlock = false;
        if (conversationIds != null) {
            blist = new ArrayList<IMConversation>();
            for (int i = 0, count = conversationIds.size(); i < count; i++) {
                String blockId = conversationIds.get(i);
                if (!TextUtils.isEmpty(blockId)) {
                    // Each hit goes through conversationForId, so every entry carries its latest
                    // message and unread count, at the cost of several queries per id.
                    IMConversation record = conversationForId(StringUtil.toLowerCase(blockId));
                    if (record != null) {
                        blist.add(record);
                    } else {
                        hasRemoveBlock = true;
                        break;
                    }
                } else {
                    hasRemoveBlock = true;
                    break;
                }
            }
        }
        if (hasRemoveBlock) {
            blist = null;
        }
        return blist;
    }

    /**
     * 删除会话
     */
    public void deleteConversation(IMConversation conversation) {
        // Uses the partner id as the conversation id, mirroring insertionRecordForConversation.
        // The argument must be non-null, because getPartnerId is called on it directly.
        deleteConversationForId(conversation.getPartnerId());
    }

    /**
     * 删除会话(及其下所有消息)
     */
    public void deleteConversationAndItsMessagesForId(String conversationId) {
        // The conversation row is removed first and the messages second. Each helper catches its
        // own failure, so the message delete still runs when the row delete fails.
        deleteConversationForId(conversationId);
        deleteAllMessageOfConversationForId(conversationId);
    }

    /**
     * 删除会话
     */
    public boolean deleteConversationForId(String conversationId) {
        // Returns true when the delete statement ran without an exception, including when no row
        // matched. It returns false for an empty id or when the delete throws, and a thrown error
        // is not printed here.
        boolean isSuccess = false;
        if (!TextUtils.isEmpty(conversationId)) {
            try {
                getOpenWritableDb().getConversationDao().queryBuilder()
                        .where(ConversationDao.Properties.ConversationID.eq(StringUtil.toLowerCase(conversationId)))
                        .buildDelete()
                        .executeDeleteWithoutDetachingEntities();
                isSuccess = true;
            } catch (Exception ex) {
            }
        }
        return isSuccess;
    }

    /**
     * Lists only rows with a non-null TopAtTime, most recent pin first, without latest messages.
     */
    public List<IMConversation> getAllTopConversations() {
        List<IMConversation> clist = null;
        try {
            List<Conversation> records = getOpenReadableDb().getConversationDao().queryBuilder()
                    .where(ConversationDao.Properties.TopAtTime.isNotNull())
                    .orderDesc(ConversationDao.Properties.TopAtTime)
                    .list();
            // The list is created before conversion and not reset in the catch block, so an
            // exception during the loop returns the entries converted so far. An exception in the
            // query itself returns null.
            if (records != null) {
                clist = new ArrayList<IMConversation>();
                for (int i = 0, count = records.size(); i < count; i++) {
                    IMConversation conversation = conversationWithEntity(records.get(i), false);
                    if (conversation != null) {
                        clist.add(conversation);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return clist;
    }

    /**
     * 列表上拉加载
     */
    public List<IMConversation> getConversationsWithLimit(String lastMsgAt, int limit, boolean isLoadLastMsg) {
        // An empty cursor, or one that StringUtil.toLong reads as 0, is replaced by the decimal
        // text of Long.MAX_VALUE, so the first page starts above every stored LastMsgAt.
        if (TextUtils.isEmpty(lastMsgAt) || StringUtil.toLong(lastMsgAt) == 0) {
            lastMsgAt = Long.MAX_VALUE + "";
        }

        List<IMConversation> clist = null;
        // A negative limit skips the query and returns null.
        if (!TextUtils.isEmpty(lastMsgAt) && limit >= 0) {
            try {
                // Keyset paging: only rows with LastMsgAt below the cursor, newest first, at most
                // limit rows. The next page passes the last returned row's LastMsgAt back as the
                // cursor.
                List<Conversation> records = getOpenReadableDb().getConversationDao().queryBuilder()
                        .where(ConversationDao.Properties.LastMsgAt.lt(lastMsgAt))
                        .orderDesc(ConversationDao.Properties.LastMsgAt)
                        .limit(limit)
                        .list();
                if (records != null) {
                    clist = new ArrayList<IMConversation>();
                    for (int i = 0, count = records.size(); i < count; i++) {
                        // Each entry loads its latest message, which also replaces
                        // lastActivityTime with that message's timestamp.
                        IMConversation conversation = conversationWithEntity(records.get(i), true);
                        clist.add(conversation);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return clist;
    }

    /**
     * 获取最新的会话列表
     *
     * @param isLoadLastMsg     是否加载最新消息
     * @param isLoadUnreadCount 是否加载未读消息
     */
    public List<IMConversation> getLatestConversationsWithLimit(String lastMsgAt, int limit, boolean isLoadLastMsg,
                                                                boolean isLoadUnreadCount, boolean isLoadOtherInfo) {
        // The cursor is normalised the same way as in getConversationsWithLimit.
        if (TextUtils.isEmpty(lastMsgAt) || StringUtil.toLong(lastMsgAt) == 0) {
            lastMsgAt = Long.MAX_VALUE + "";
        }

        List<IMConversation> clist = null;
        if (!TextUtils.isEmpty(lastMsgAt) && limit >= 0) {
            try {
                // This query has no LastMsgAt filter, so it always returns the newest limit rows
                // whatever cursor is passed.
                List<Conversation> records = getOpenReadableDb().getConversationDao().queryBuilder()
                        .orderDesc(ConversationDao.Properties.LastMsgAt)
                        .limit(limit)
                        .list();
                if (records != null) {
                    clist = new ArrayList<IMConversation>();
                    for (int i = 0, count = records.size(); i < count; i++) {
                        // isLoadUnreadCount feeds conversationWithEntityV2's third parameter,
                        // which controls the unread-count query.
                        IMConversation conversation = conversationWithEntityV2(records.get(i), isLoadLastMsg, isLoadUnreadCount);
                        if (conversation != null) {
                            clist.add(conversation);
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return clist;
    }

    /**
     * Same newest-first page as getLatestConversationsWithLimit, but both flags are false, so it
     * loads neither the latest message nor the unread count and runs one query in all.
     */
    public List<IMConversation> getLatestConversationsWithLimitV2(String lastMsgAt, int limit, boolean isLoadOtherInfo) {
        if (TextUtils.isEmpty(lastMsgAt) || StringUtil.toLong(lastMsgAt) == 0) {
            lastMsgAt = Long.MAX_VALUE + "";
        }

        List<IMConversation> clist = null;
        if (!TextUtils.isEmpty(lastMsgAt) && limit >= 0) {
            try {
                List<Conversation> records = getOpenReadableDb().getConversationDao().queryBuilder()
                        .orderDesc(ConversationDao.Properties.LastMsgAt)
                        .limit(limit)
                        .list();
                if (records != null) {
                    clist = new ArrayList<IMConversation>();
                    for (int i = 0, count = records.size(); i < count; i++) {
                        IMConversation conversation = conversationWithEntityV2(records.get(i), false, false);
                        if (conversation != null) {
                            clist.add(conversation);
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return clist;
    }

    public boolean hasConversation() {
        boolean hasConversation = false;
        try {
            // "limit 1" is appended to greenDAO's SELECT, so at most one row is read just to test
            // whether the table is empty.
            List<Conversation> records = getOpenReadableDb().getConversationDao().queryRaw("limit 1");
            if (records != null) {
                hasConversation = records.size() > 0;
            }
        } catch (Exception ex) {
        }

        // Any exception is swallowed silently and reported as false.
        return hasConversation;
    }

    /**
     * 插入会话
     */
    public void insertConversation(IMConversation conversation) {
        // Defaults the flag to true.
        insertConversation(conversation, true);
    }

    public void insertConversation(IMConversation conversation, boolean isClearPreviousHistory) {
        // Null models and models without a partner id are ignored. Either flag value takes the
        // same path: the row is upserted through the one-argument insertConversationWithEntity,
        // which keeps any stored bizType.
        if (conversation != null && !TextUtils.isEmpty(conversation.getPartnerId())) {
            if (isClearPreviousHistory) {
                insertConversationWithEntity(insertionRecordForConversation(conversation));
            } else {
                insertConversationWithEntity(insertionRecordForConversation(conversation));
            }
        }
    }

    public void insertConversationWithEntity(Conversation conversation) {
        // Saves with isClearPreviousHistory false, so an existing row keeps its stored bizType.
        insertConversationWithEntity(conversation, false);
    }

    public void insertConversations(List<IMConversation> hlist) {
        // The list itself must be non-null. Null elements produce a null record, which the upsert
        // skips.
        if (hlist.size() > 0) {
            for (int i = 0, count = hlist.size(); i < count; i++) {
                IMConversation handle = hlist.get(i);
                Conversation conversation = insertionRecordForConversation(handle);
                insertConversationWithEntity(conversation);
            }
        }
    }

    /**
     * Converts a model into an entity ready for saving, or returns null when the model or its
     * partner id is missing.
     */
    public Conversation insertionRecordForConversation(IMConversation handle) {
        Conversation conversation = null;
        if (handle != null && !TextUtils.isEmpty(handle.getPartnerId())) {
            conversation = new Conversation();
            conversation.setAvatar(handle.getAvatarUrl());

            int chatType = ConversationType.NORMAL.getValue();
            // The type match ignores case, so "Chat" and "CHAT" both map to CHAT. Any other value,
            // including null, stays NORMAL.
            if ("chat".equalsIgnoreCase(handle.getType())) {
                chatType = ConversationType.CHAT.getValue();
            } else if ("groupchat".equalsIgnoreCase(handle.getType())) {
                chatType = ConversationType.GROUP_CHAT.getValue();
            }
            conversation.setChatType(chatType);
            // The partner id is lower-cased here, and every lookup in this class lower-cases its
            // id the same way so that they agree.
            conversation.setConversationID(StringUtil.toLowerCase(handle.getPartnerId()));
            conversation.setCreateAt(handle.getCreateTime());
            conversation.setIsBlock(handle.getIsBlock());
            conversation.setLastMsgAt(handle.getLastActivityTime());
            conversation.setMsgSyncAt(handle.getMsgSyncAt());
            conversation.setBizType(handle.getBizType());
            conversation.setUpdateAt(handle.getUpdateAt());
            conversation.setName(handle.getTitle());
            conversation.setMsgIdSyncAt(handle.getMsgIdSyncAt());
            conversation.setLastServerMsgId(handle.getLastServerMsgId());
            conversation.setTopAtTime(handle.getTopAtTime());

            IMMessage lastMessage = handle.getChatMessage();
            IMMessageContent content = null;
            if (lastMessage != null) {
                content = lastMessage.getContent();
            }

            // Only text content is copied into lastMsg; any other content type leaves the field
            // unset on the new entity.
            if (content != null && content instanceof IMTextMessage) {
                conversation.setLastMsg(((IMTextMessage) content).getContent());
            }
        }
        return conversation;
    }

    /**
     * 最后一次创建的会话
     */
    public IMConversation lastCreatconversation() {
        // Returns the most recently created conversation, or null when none qualifies or the query
        // fails.
        IMConversation conversation = null;

        try {
            // Every row is loaded and sorted by CreateAt descending, and the loop stops at the
            // first acceptable one.
            List<Conversation> records = getOpenReadableDb().getConversationDao().queryBuilder()
                    .orderDesc(ConversationDao.Properties.CreateAt)
                    .list();
            if (records != null && records.size() != 0) {
                for (Conversation record : records) {
                    String createtime = record.getCreateAt();
                    // Only a CreateAt exactly 13 characters long counts. "1234567890123" is
                    // accepted, while a 10-character value or an empty one is skipped and the next
                    // row is tried.
                    if (!TextUtils.isEmpty(createtime) && createtime.length() == 13) {
                        conversation = conversationWithEntity(record, false);
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            conversation = null;
        }

        return conversation;
    }

    /**
     * Counts every row the DAO returns by loading them all into memory. It returns 0 when the
     * query throws.
     */
    public int queryConversationCountByOwnerId() {
        int count = 0;
        try {
            List<Conversation> records = getOpenReadableDb().getConversationDao().queryBuilder().list();
            if (records != null) {
                count = records.size();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return count;
    }

    /**
     * 更新会话blcok状态
     */
    public void updateBlockForConversationId(String conversationId, boolean isBlock) {
        // Does nothing for an empty id or when no row matches.
        if (!TextUtils.isEmpty(conversationId)) {
            try {
                QueryBuilder<Conversation> qb = getOpenReadableDb().getConversationDao().queryBuilder();
                // greenDAO's unique() throws when more than one row matches; that exception is
                // caught and printed, and nothing is updated.
                Conversation record = qb.where(ConversationDao.Properties.ConversationID.eq(StringUtil.toLowerCase(conversationId))).unique();
                if (record != null) {
                    // The row was read through the readable database but is written back through
                    // the writable DAO; update matches on the entity's primary key.
                    ConversationDao did = getOpenWritableDb().getConversationDao();
                    record.setIsBlock(isBlock);
                    did.update(record);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * 更新BizType并保存
     */
    public void updateConversationBizType(IMConversation conversation) {
        // Upserts with isClearPreviousHistory true, so the model's bizType overwrites the stored
        // one instead of being kept.
        insertConversationWithEntity(insertionRecordForConversation(conversation), true);
    }

    /**
     * 根据会话id更新最后消息更新时间
     */
    public void updateLastMsgAtForConversationId(String conversationId, String lastMsgAt) {
        // Both the id and the new time must be non-empty; otherwise nothing is written.
        if (!TextUtils.isEmpty(conversationId) && !TextUtils.isEmpty(lastMsgAt)) {
            try {
                QueryBuilder<Conversation> qb = getOpenReadableDb().getConversationDao().queryBuilder();
                Conversation record = qb.where(ConversationDao.Properties.ConversationID.eq(StringUtil.toLowerCase(conversationId))).unique();
                if (record != null) {
                    ConversationDao did = getOpenWritableDb().getConversationDao();
                    record.setLastMsgAt(lastMsgAt);
                    did.update(record);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Unlike the last-message update, topTime may be null or empty. A null value clears the pin,
     * so the row drops out of getAllTopConversations' isNotNull filter.
     */
    public void updateTopTimeForConversationId(String conversationId, String topTime) {
        if (!TextUtils.isEmpty(conversationId)) {
            try {
                QueryBuilder<Conversation> qb = getOpenReadableDb().getConversationDao().queryBuilder();
                Conversation record = qb.where(ConversationDao.Properties.ConversationID.eq(StringUtil.toLowerCase(conversationId))).unique();
                if (record != null) {
                    ConversationDao did = getOpenWritableDb().getConversationDao();
                    record.setTopAtTime(topTime);
                    did.update(record);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Builds a model from a stored row. It either throws or returns a new object, and every call
     * runs at least one unread-count query.
     */
    private IMConversation conversationWithEntity(Conversation record, boolean isLoadLastMsg) {
        IMConversation conversation = new IMConversation();
        conversation.setAvatarUrl(record.getAvatar());

        // The literal values 1 and 2 are read back as "chat" and "groupchat", and anything else
        // becomes "normal".
        if (record.getChatType() == 1) {
            conversation.setType("chat");
        } else if (record.getChatType() == 2) {
            conversation.setType("groupchat");
        } else {
            conversation.setType("normal");
        }
        conversation.setIsBlock(record.getIsBlock());
        conversation.setCreateTime(record.getCreateAt());
        conversation.setId(record.getId());
        conversation.setBizType(record.getBizType());
        conversation.setUpdateAt(record.getUpdateAt());
        conversation.setMsgSyncAt(record.getMsgSyncAt());
        conversation.setLastActivityTime(record.getLastMsgAt());
        conversation.setPartnerId(record.getConversationID());
        // The owner id is not stored on the row; it comes from the current user at read time.
        conversation.setOwnerId(getUserId());
        conversation.setTitle(record.getName());
        conversation.setMsgIdSyncAt(record.getMsgIdSyncAt());
        conversation.setLastServerMsgId(record.getLastServerMsgId());
        conversation.setTopAtTime(record.getTopAtTime());

        if (isLoadLastMsg) {
            IMMessage lastMessage = CTChatMessageDbStore.instance().latestMessageForConversation(record.getConversationID());
            if (lastMessage != null) {
                conversation.setChatMessage(lastMessage);
                // When a latest message exists, its timestamp replaces the row's LastMsgAt as the
                // activity time, so the two can differ.
                conversation.setLastActivityTime("" + IMLibUtil.messageTimeStamp(lastMessage));
                String threadId = lastMessage.getThreadId();
                if (!TextUtils.isEmpty(threadId)) {
                    // A thread is attached only when the message has a thread id and that thread
                    // is stored.
                    IMThreadInfo thread = CTChatThreadDbStore.instance().threadForId(threadId);
                    if (thread != null) {
                        conversation.setMessageThreadInfo(thread);
                    }
                }
            }
        }
        // Runs on every call regardless of isLoadLastMsg.
        int count = CTChatMessageDbStore.instance().unReadCountMessageForConversation(record.getConversationID());
        conversation.setUnReadCount(count);

        return conversation;
    }

    /**
     * 会话扩展
     */
    private IMConversation conversationWithEntityV2(Conversation record, boolean isLoadLastMsg, boolean isLoadOtherInfo) {
        // Same copy and latest-message logic as conversationWithEntity. The only difference is
        // that the unread-count query runs only when the third flag is true.
        IMConversation conversation = new IMConversation();
        conversation.setAvatarUrl(record.getAvatar());

        if (record.getChatType() == 1) {
            conversation.setType("chat");
        } else if (record.getChatType() == 2) {
            conversation.setType("groupchat");
        } else {
            conversation.setType("normal");
        }
        conversation.setIsBlock(record.getIsBlock());
        conversation.setCreateTime(record.getCreateAt());
        conversation.setId(record.getId());
        conversation.setBizType(record.getBizType());
        conversation.setUpdateAt(record.getUpdateAt());
        conversation.setMsgSyncAt(record.getMsgSyncAt());
        conversation.setLastActivityTime(record.getLastMsgAt());
        conversation.setPartnerId(record.getConversationID());
        conversation.setOwnerId(getUserId());
        conversation.setTitle(record.getName());
        conversation.setMsgIdSyncAt(record.getMsgIdSyncAt());
        conversation.setLastServerMsgId(record.getLastServerMsgId());
        conversation.setTopAtTime(record.getTopAtTime());

        if (isLoadLastMsg) {
            IMMessage lastMessage = CTChatMessageDbStore.instance().latestMessageForConversation(record.getConversationID());
            if (lastMessage != null) {
                conversation.setChatMessage(lastMessage);
                conversation.setLastActivityTime("" + IMLibUtil.messageTimeStamp(lastMessage));
                String threadId = lastMessage.getThreadId();
                if (!TextUtils.isEmpty(threadId)) {
                    IMThreadInfo thread = CTChatThreadDbStore.instance().threadForId(threadId);
                    if (thread != null) {
                        conversation.setMessageThreadInfo(thread);
                    }
                }
            }
        }
        if (isLoadOtherInfo) {
            int count = CTChatMessageDbStore.instance().unReadCountMessageForConversation(record.getConversationID());
            conversation.setUnReadCount(count);
        }
        return conversation;
    }

    /**
     * Upserts keyed on the lower-cased ConversationID. isClearPreviousHistory only decides whether
     * an existing row's bizType survives.
     */
    private void insertConversationWithEntity(Conversation conversation, boolean isClearPreviousHistory) {
        try {
            // Null entities and entities without an id are skipped.
            if (conversation != null && !TextUtils.isEmpty(conversation.getConversationID())) {
                ConversationDao rdid = getOpenReadableDb().getConversationDao();
                ConversationDao wdid = getOpenWritableDb().getConversationDao();
                // The lookup uses the lower-cased id, but the entity's own ConversationID is
                // written as given. Entities from insertionRecordForConversation are already
                // lower-case.
                String conversationId = StringUtil.toLowerCase(conversation.getConversationID());
                Conversation record = rdid.queryBuilder().where(ConversationDao.Properties.ConversationID.eq(conversationId)).unique();
                if (record != null) {
                    // Copying the stored primary key makes update() overwrite that row. Without
                    // it, update would target the entity's own, possibly null, id.
                    conversation.setId(record.getId());
                    if (!isClearPreviousHistory) {
                        // 保留已存储的bizType
                        conversation.setBizType(record.getBizType());
                    }
                    // Every column is replaced by the incoming entity's values, so fields the
                    // caller left unset overwrite stored values; only bizType can be preserved.
                    wdid.update(conversation);
                } else {
                    wdid.insert(conversation);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


}
