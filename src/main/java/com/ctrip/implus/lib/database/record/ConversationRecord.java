/*
 * Keeps conversations in the greenDAO conversation table and turns rows into Conversation models
 * and back. Every lookup by partner id lowercases the id and matches it against Target_id, and
 * fill stores the partner id lowercased too, so ids that differ only in case reach the same row.
 * Writes go through findEntity, then fill or a Change, then the DAO's insert or update. Reads
 * convert each row with toModel, which also loads the partner's latest message. Errors are logged
 * and come back as -1, null, false, 0 or an empty list rather than being thrown.
 */
package com.ctrip.implus.lib.database.record;

import android.common.lib.logcat.L;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.ctrip.implus.lib.database.model.ConversationDao;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.LanguageInfo;
import com.ctrip.implus.lib.sdkenum.ConversationChannel;
import com.ctrip.implus.lib.sdkenum.ConversationDirection;
import com.ctrip.implus.lib.sdkenum.ConversationStatus;
import com.ctrip.implus.lib.sdkenum.ConversationType;
import com.ctrip.implus.lib.utils.StringUtils;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 会话表: one row a conversation, keyed by the partner id (target_id, lower case). The entity's
 * fields stand for ConversationDao's columns in column order (see the entity's full constructor).
 */
public class ConversationRecord extends BaseRecord {

    /**
     * The one shared instance, created on the first getInstance call.
     */
    private static ConversationRecord instance;

    private ConversationRecord() {
    }

    /**
     * Synchronized so that two threads calling at once both get the same instance.
     */
    public static synchronized ConversationRecord getInstance() {
        if (instance == null) {
            instance = new ConversationRecord();
        }
        return instance;
    }

    /**
     * Returns the first row whose Target_id equals the lowercased partner id, or null for a null
     * or empty id or when nothing matches. It reads through the write session, the same session
     * insertConversation and update then write the returned entity with.
     */
    private com.ctrip.implus.lib.database.model.Conversation findEntity(String partnerId) {
        if (TextUtils.isEmpty(partnerId)) return null;
        List<com.ctrip.implus.lib.database.model.Conversation> list = getWriteSession().getConversationDao().queryBuilder()
                .where(ConversationDao.Properties.Target_id.eq(StringUtils.toLowerCase(partnerId))).limit(1).list();
        // limit(1) means only one row is used even if several match.
        return list.isEmpty() ? null : list.get(0);
    }

    /** Writes the model's values into the entity; the row id stays. */
    private static void fill(com.ctrip.implus.lib.database.model.Conversation e, Conversation c) {
        // Each model value goes to the entity setter it is paired with here, whatever that
        // setter's name; for example, the model's type lands in setUnreadCount and its direction
        // in setType. toModel reads the same pairs back, so a change to one pair needs the
        // matching change there.
        e.setChatId2(c.getConversationId());
        e.setPeerId(c.getConversationKey());
        e.setName(c.getThreadId());
        e.setAvatar(c.getSessionId());
        e.setLastMessage(c.getSkillGroupCode());
        e.setLastMessageId(c.getRefId());
        // Lowercased so that findEntity's lowercased match finds this row later.
        e.setExtra(StringUtils.toLowerCase(c.getPartnerId()));
        e.setRemark(c.getCustomerUid());
        e.setLastSender(c.getVenAgentId());
        e.setExt(c.getCtripAgentId());
        // Enums are stored as their int value, or null when unset; toModel then leaves the model's
        // enum unset.
        e.setUnreadCount(c.getType() == null ? null : c.getType().getValue());
        e.setType(c.getDirection() == null ? null : c.getDirection().getType());
        e.setGroupName(c.getTitle());
        e.setAtName(c.getAvatarUrl());
        e.setSortOrder(c.getChannel() == null ? null : c.getChannel().getValue());
        e.setCreateTime(c.getCreateTime());
        e.setUpdateTime(c.getFirstMsgTime());
        e.setLastReadTime(c.getLastMsgTime());
        e.setSyncTime(c.getLastActiveTime());
        e.setExtraData(c.getLastMsgContent());
        e.setUnreadNum(c.getUnReadCount());
        e.setMuted(c.isBlock());
        e.setLastActiveTime(c.getTopTime());
        e.setStatus(c.getStar());
        e.setPriority(c.getStatus() == null ? null : c.getStatus().getValue());
        e.setDraftContent(c.getBizType());
        e.setTop(c.isOwner());
        e.setIcon(c.getSensitiveWords());
        // Language info is stored as a JSON string and parsed back by
        // LanguageInfo.obtainLanguageInfo in toModel.
        e.setBackground(c.getLanguageInfo() == null ? null : JSON.toJSONString(c.getLanguageInfo()));
        e.setHidden(c.isCustomerInGroup());
        e.setArchived(c.isInGroup());
        e.setExtraInfo(c.getExt());
        e.setMemberCount(c.getExtraInt1());
        e.setSubscribeState(c.getExtraInt2());
        e.setFlags(c.getExtraInt3());
        e.setSourceA(c.getExtraStr1());
        e.setSourceB(c.getExtraStr2());
        e.setSourceC(c.getExtraStr3());
    }

    /**
     * Null-safe unboxing: an empty column reads as 0 (false for Boolean), so the model gets a
     * default instead of a NullPointerException.
     */
    private static long val(Long v) {
        return v == null ? 0 : v;
    }

    private static int val(Integer v) {
        return v == null ? 0 : v;
    }

    private static boolean val(Boolean v) {
        return v != null && v;
    }

    /**
     * Returns null for a null row; otherwise it builds a model from the row, reading back the
     * column pairs that fill writes.
     */
    private static Conversation toModel(com.ctrip.implus.lib.database.model.Conversation e) {
        if (e == null) return null;
        Conversation c = new Conversation();
        // The row id becomes the model's id, and 0 when it is null.
        c.setId(val(e.getConversationId()));
        c.setConversationId(e.getChatId2());
        c.setConversationKey(e.getPeerId());
        c.setThreadId(e.getName());
        c.setSessionId(e.getAvatar());
        c.setSkillGroupCode(e.getLastMessage());
        c.setRefId(e.getLastMessageId());
        c.setPartnerId(e.getExtra());
        c.setCustomerUid(e.getRemark());
        c.setVenAgentId(e.getLastSender());
        c.setCtripAgentId(e.getExt());
        // Enums are set only when the column holds a value, so an empty column leaves whatever
        // value the model already has.
        if (e.getUnreadCount() != null) c.setType(ConversationType.fromValue(e.getUnreadCount()));
        if (e.getType() != null) c.setDirection(ConversationDirection.fromType(e.getType()));
        c.setTitle(e.getGroupName());
        c.setAvatarUrl(e.getAtName());
        if (e.getSortOrder() != null) c.setChannel(ConversationChannel.fromValue(e.getSortOrder()));
        c.setCreateTime(val(e.getCreateTime()));
        c.setFirstMsgTime(val(e.getUpdateTime()));
        c.setLastMsgTime(val(e.getLastReadTime()));
        c.setLastActiveTime(val(e.getSyncTime()));
        c.setLastMsgContent(e.getExtraData());
        c.setUnReadCount(val(e.getUnreadNum()));
        c.setBlock(val(e.getMuted()));
        c.setTopTime(val(e.getLastActiveTime()));
        c.setStar(val(e.getStatus()));
        if (e.getPriority() != null) c.setStatus(ConversationStatus.fromValue(e.getPriority()));
        c.setBizType(e.getDraftContent());
        c.setOwner(val(e.getTop()));
        c.setSensitiveWords(e.getIcon());
        // A null or empty string skips parsing, and the language info stays unset.
        if (!TextUtils.isEmpty(e.getBackground())) c.setLanguageInfo(LanguageInfo.obtainLanguageInfo(e.getBackground()));
        c.setCustomerInGroup(val(e.getHidden()));
        c.setInGroup(val(e.getArchived()));
        c.setExt(e.getExtraInfo());
        c.setExtraInt1(val(e.getMemberCount()));
        c.setExtraInt2(val(e.getSubscribeState()));
        c.setExtraInt3(val(e.getFlags()));
        c.setExtraStr1(e.getSourceA());
        c.setExtraStr2(e.getSourceB());
        c.setExtraStr3(e.getSourceC());
        // Runs one more query per row: the partner's latest message, looked up by the stored
        // lowercased partner id. Converting a list of n rows therefore makes n extra queries.
        c.setLastMsg(MessageRecord.getSharedInstance().getLatestMessage(e.getExtra()));
        return c;
    }

    /**
     * Keeps the row order; an empty list gives an empty list.
     */
    private static List<Conversation> toModels(List<com.ctrip.implus.lib.database.model.Conversation> entities) {
        List<Conversation> result = new ArrayList<>();
        for (com.ctrip.implus.lib.database.model.Conversation e : entities) {
            result.add(toModel(e));
        }
        return result;
    }

    /** Inserts the conversation, or updates the row of its partner id. */
    public long insertConversation(Conversation conversation) {
        // A conversation with no partner id cannot be keyed, so nothing is written.
        if (conversation == null || TextUtils.isEmpty(conversation.getPartnerId())) return -1;
        try {
            // Looking the row up first keeps one row per partner id: insert runs only when no row
            // exists.
            com.ctrip.implus.lib.database.model.Conversation entity = findEntity(conversation.getPartnerId());
            if (entity == null) {
                entity = new com.ctrip.implus.lib.database.model.Conversation();
                fill(entity, conversation);
                // greenDAO's insert returns the new row id.
                return getWriteSession().getConversationDao().insert(entity);
            }
            // The row keeps its id, because fill never touches it.
            fill(entity, conversation);
            getWriteSession().getConversationDao().update(entity);
            // Returns the existing row id, or 0 if it is null.
            return val(entity.getConversationId());
        } catch (Exception e) {
            L.exception(e);
        }
        // Also reached after any exception.
        return -1;
    }

    /**
     * Returns null for an empty id, for no row, or on error.
     */
    public Conversation findConversation(String partnerId) {
        try {
            return toModel(findEntity(partnerId));
        } catch (Exception e) {
            L.exception(e);
        }
        return null;
    }

    /** The conversation of this conversation key (or, failing that, partner id). */
    public Conversation getConversation(String conversationKey) {
        if (TextUtils.isEmpty(conversationKey)) return null;
        try {
            // Matches either column. For example, "ABC" finds a row with conversation key "ABC"
            // exactly, or one with Target_id "abc". Only the Target_id side is lowercased. If both
            // kinds of match exist, limit(1) takes whichever the database returns first.
            List<com.ctrip.implus.lib.database.model.Conversation> list = getReadSession().getConversationDao().queryBuilder()
                    .whereOr(ConversationDao.Properties.Conversation_key.eq(conversationKey),
                            ConversationDao.Properties.Target_id.eq(StringUtils.toLowerCase(conversationKey))).limit(1).list();
            return list.isEmpty() ? null : toModel(list.get(0));
        } catch (Exception e) {
            L.exception(e);
        }
        return null;
    }

    public boolean hasConversation(String partnerId) {
        try {
            // True only when a row exists; an empty id or an error gives false.
            return findEntity(partnerId) != null;
        } catch (Exception e) {
            L.exception(e);
        }
        return false;
    }

    /**
     * An edit applied to a loaded row before update writes it.
     */
    private interface Change {
        void apply(com.ctrip.implus.lib.database.model.Conversation entity);
    }

    /**
     * Loads the row, applies the change and writes the whole entity back. Returns false, and
     * writes nothing, when no row exists or on error. Every updateX method below goes through
     * here.
     */
    private boolean update(String partnerId, Change change) {
        try {
            com.ctrip.implus.lib.database.model.Conversation entity = findEntity(partnerId);
            if (entity == null) return false;
            change.apply(entity);
            getWriteSession().getConversationDao().update(entity);
            return true;
        } catch (Exception e) {
            L.exception(e);
        }
        return false;
    }

    /** A later message time moves the conversation's last message and last activity times up. */
    public boolean updateLastMsgTime(long msgTime, String partnerId) {
        // Moves the times forward only. For example, with a stored last-message time of 150, a
        // stored activity time of 80 and msgTime 100, the first stays 150 and the second becomes
        // 100. A null column counts as 0, so any positive time is taken.
        return update(partnerId, e -> {
            if (msgTime > val(e.getLastReadTime())) e.setLastReadTime(msgTime);
            if (msgTime > val(e.getSyncTime())) e.setSyncTime(msgTime);
        });
    }

    public boolean updateSession(String ext, ConversationDirection direction, String partnerId, String title) {
        return update(partnerId, e -> {
            // All three columns are overwritten, even with null.
            e.setExtraInfo(ext);
            e.setType(direction == null ? null : direction.getType());
            e.setGroupName(title);
        });
    }

    public boolean updateStar(int star, String partnerId) {
        return update(partnerId, e -> e.setStatus(star));
    }

    public boolean updateStatus(ConversationStatus status, String partnerId, long time) {
        return update(partnerId, e -> {
            e.setPriority(status == null ? null : status.getValue());
            // The time is written as given, even when it is older than the stored one.
            e.setSyncTime(time);
        });
    }

    public boolean updateUnreadCount(String partnerId, int count) {
        // Sets the count outright; addUnreadCount adds to it instead.
        return update(partnerId, e -> e.setUnreadNum(count));
    }

    public boolean addUnreadCount(String partnerId, int count) {
        // A null stored count is read as 0. For example, stored 3 plus count 2 gives 5, and a
        // negative count lowers the total.
        return update(partnerId, e -> e.setUnreadNum(val(e.getUnreadNum()) + count));
    }

    /** The unread messages of the conversations of this type, or of all with no type. */
    public long getUnreadCount(ConversationType type) {
        // Sums the counts in memory over every matching row, treating a null count as 0. On error
        // it returns whatever was summed before the failure, which is 0 if the query itself
        // failed.
        long count = 0;
        try {
            QueryBuilder<com.ctrip.implus.lib.database.model.Conversation> qb = getReadSession().getConversationDao().queryBuilder();
            if (type != null) qb.where(ConversationDao.Properties.Type.eq(type.getValue()));
            for (com.ctrip.implus.lib.database.model.Conversation e : qb.list()) {
                count += val(e.getUnreadNum());
            }
        } catch (Exception e) {
            L.exception(e);
        }
        return count;
    }

    /**
     * A page of conversations, latest activity first, active at or before the time given (no
     * bound when it is 0 or less), of the type and status given (any when null).
     */
    public List<Conversation> listConversations(long lastActiveTime, int limit, ConversationType type, ConversationStatus status) {
        try {
            QueryBuilder<com.ctrip.implus.lib.database.model.Conversation> qb = getReadSession().getConversationDao().queryBuilder();
            // le keeps rows whose time equals the bound, so using a page's last time as the next
            // bound returns that row again.
            if (lastActiveTime > 0) qb.where(ConversationDao.Properties.Last_active_time.le(lastActiveTime));
            if (type != null) qb.where(ConversationDao.Properties.Type.eq(type.getValue()));
            if (status != null) qb.where(ConversationDao.Properties.Status.eq(status.getValue()));
            qb.orderDesc(ConversationDao.Properties.Last_active_time);
            // A limit of 0 or less loads every matching row.
            if (limit > 0) qb.limit(limit);
            return toModels(qb.list());
        } catch (Exception e) {
            L.exception(e);
        }
        // Returns an empty list on error, never null.
        return new ArrayList<>();
    }

    public List<Conversation> listConversationsByStatus(long lastActiveTime, int limit, ConversationStatus status) {
        // Any type.
        return listConversations(lastActiveTime, limit, null, status);
    }

    /**
     * A null type throws inside the try; the exception is logged and nothing is deleted.
     */
    public void deleteByType(ConversationType type) {
        try {
            // The bulk delete leaves already loaded entities in the session cache. The clear()
            // that follows drops them, so later reads do not hand back deleted rows from the
            // cache.
            getWriteSession().getConversationDao().queryBuilder()
                    .where(ConversationDao.Properties.Type.eq(type.getValue())).buildDelete().executeDeleteWithoutDetachingEntities();
            getWriteSession().clear();
        } catch (Exception e) {
            L.exception(e);
        }
    }
}
