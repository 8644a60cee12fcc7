/*
 * Maps Conversation objects to and from the CONVERSATION table through greenDAO. createTable and
 * dropTable manage the schema. The two bindValues overloads copy an entity's fields into an insert
 * or update statement, and the readEntity overloads copy a cursor row back into an entity. All of
 * them share one column order, fixed by the ordinals in Properties: a field with ordinal n is read
 * at cursor offset n and bound at parameter n + 1. When id is null, SQLite assigns the key, and
 * updateKeyAfterInsert writes that row id back so later updates and deletes can find the row.
 */
package ctrip.android.imlib.nodb.sdk.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import ctrip.android.imlib.nodb.sdk.db.entity.Conversation;

/**
 * greenDAO mapping of Conversation to table CONVERSATION.
 */
public class ConversationDao extends AbstractDao<Conversation, Long> {

    /**
     * Must match the table name quoted in createTable and dropTable; queries built from this
     * constant fail if the two drift apart.
     */
    public static final String TABLENAME = "CONVERSATION";

    /**
     * Column descriptors used to build queries. The first argument is the ordinal, which must
     * equal the column's place in createTable, its readEntity offset, and its bindValues index
     * minus one. Only Id is flagged as the primary key, and it maps to the "_id" column.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ConversationID = new Property(1, String.class, "conversationID", false, "CONVERSATION_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Avatar = new Property(3, String.class, "avatar", false, "AVATAR");
        /**
         * ChatType, BizType and IsBlock use primitive types, so their columns are NOT NULL and
         * they are bound and read without a null check. Every String column may hold NULL.
         */
        public final static Property ChatType = new Property(4, int.class, "chatType", false, "CHAT_TYPE");
        public final static Property BizType = new Property(5, int.class, "bizType", false, "BIZ_TYPE");
        /**
         * These time values are stored as TEXT, so SQL comparisons and ORDER BY on these columns
         * compare them as strings, not as numbers.
         */
        public final static Property CreateAt = new Property(6, String.class, "createAt", false, "CREATE_AT");
        public final static Property UpdateAt = new Property(7, String.class, "updateAt", false, "UPDATE_AT");
        public final static Property LastMsgAt = new Property(8, String.class, "lastMsgAt", false, "LAST_MSG_AT");
        public final static Property LastMsg = new Property(9, String.class, "lastMsg", false, "LAST_MSG");
        public final static Property ExpireAt = new Property(10, String.class, "expireAt", false, "EXPIRE_AT");
        public final static Property MsgSyncAt = new Property(11, String.class, "msgSyncAt", false, "MSG_SYNC_AT");
        public final static Property IsBlock = new Property(12, boolean.class, "isBlock", false, "IS_BLOCK");
        public final static Property MsgIdSyncAt = new Property(13, String.class, "msgIdSyncAt", false, "MSG_ID_SYNC_AT");
        public final static Property LastServerMsgId = new Property(14, String.class, "lastServerMsgId", false, "LAST_SERVER_MSG_ID");
        public final static Property TopAtTime = new Property(15, String.class, "topAtTime", false, "TOP_AT_TIME");
    }

    public ConversationDao(DaoConfig config) {
        super(config);
    }

    /**
     * Used by DaoSession with a per-session cloned config, which ties this DAO to that session's
     * identity scope.
     */
    public ConversationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * With ifNotExists true, the "IF NOT EXISTS " prefix makes a repeated call do nothing; with
     * false, SQLite raises an error if the table already exists. AUTOINCREMENT keeps "_id" values
     * increasing and never reuses the key of a deleted row.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"CONVERSATION\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"CONVERSATION_ID\" TEXT ," +
                "\"NAME\" TEXT ," +
                "\"AVATAR\" TEXT ," +
                "\"CHAT_TYPE\" INTEGER NOT NULL ," +
                "\"BIZ_TYPE\" INTEGER NOT NULL ," +
                "\"CREATE_AT\" TEXT ," +
                "\"UPDATE_AT\" TEXT ," +
                "\"LAST_MSG_AT\" TEXT ," +
                "\"LAST_MSG\" TEXT ," +
                "\"EXPIRE_AT\" TEXT ," +
                "\"MSG_SYNC_AT\" TEXT ," +
                "\"IS_BLOCK\" INTEGER NOT NULL ," +
                "\"MSG_ID_SYNC_AT\" TEXT ," +
                "\"LAST_SERVER_MSG_ID\" TEXT ," +
                "\"TOP_AT_TIME\" TEXT);");
    }

    /**
     * With ifExists false, dropping a table that is not there raises an SQL error instead of being
     * ignored.
     */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CONVERSATION\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Conversation entity) {
        // The statement is reused from one entity to the next, so all parameters are cleared
        // first. A null field is then left unbound and written as NULL, instead of carrying over
        // the previous entity's value.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves parameter 1 unbound, so the AUTOINCREMENT column picks the next key; an
        // id that is already set is written as given.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String conversationID = entity.getConversationID();
        if (conversationID != null) {
            stmt.bindString(2, conversationID);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(4, avatar);
        }
        // ChatType has ordinal 4, so it goes to parameter 5 and is read back at offset + 4.
        stmt.bindLong(5, entity.getChatType());
        stmt.bindLong(6, entity.getBizType());
        String createAt = entity.getCreateAt();
        if (createAt != null) {
            stmt.bindString(7, createAt);
        }
        String updateAt = entity.getUpdateAt();
        if (updateAt != null) {
            stmt.bindString(8, updateAt);
        }
        String lastMsgAt = entity.getLastMsgAt();
        if (lastMsgAt != null) {
            stmt.bindString(9, lastMsgAt);
        }
        String lastMsg = entity.getLastMsg();
        if (lastMsg != null) {
            stmt.bindString(10, lastMsg);
        }
        String expireAt = entity.getExpireAt();
        if (expireAt != null) {
            stmt.bindString(11, expireAt);
        }
        String msgSyncAt = entity.getMsgSyncAt();
        if (msgSyncAt != null) {
            stmt.bindString(12, msgSyncAt);
        }
        // The boolean is stored as 1 or 0 in the INTEGER column IS_BLOCK.
        stmt.bindLong(13, entity.getIsBlock() ? 1L : 0L);
        String msgIdSyncAt = entity.getMsgIdSyncAt();
        if (msgIdSyncAt != null) {
            stmt.bindString(14, msgIdSyncAt);
        }
        String lastServerMsgId = entity.getLastServerMsgId();
        if (lastServerMsgId != null) {
            stmt.bindString(15, lastServerMsgId);
        }
        String topAtTime = entity.getTopAtTime();
        if (topAtTime != null) {
            stmt.bindString(16, topAtTime);
        }
    }

    /**
     * Binds the same values for the raw Android statement type. Both overloads must be changed
     * together, or a row would be written differently depending on which statement type greenDAO
     * passes in.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Conversation entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String conversationID = entity.getConversationID();
        if (conversationID != null) {
            stmt.bindString(2, conversationID);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(4, avatar);
        }
        stmt.bindLong(5, entity.getChatType());
        stmt.bindLong(6, entity.getBizType());
        String createAt = entity.getCreateAt();
        if (createAt != null) {
            stmt.bindString(7, createAt);
        }
        String updateAt = entity.getUpdateAt();
        if (updateAt != null) {
            stmt.bindString(8, updateAt);
        }
        String lastMsgAt = entity.getLastMsgAt();
        if (lastMsgAt != null) {
            stmt.bindString(9, lastMsgAt);
        }
        String lastMsg = entity.getLastMsg();
        if (lastMsg != null) {
            stmt.bindString(10, lastMsg);
        }
        String expireAt = entity.getExpireAt();
        if (expireAt != null) {
            stmt.bindString(11, expireAt);
        }
        String msgSyncAt = entity.getMsgSyncAt();
        if (msgSyncAt != null) {
            stmt.bindString(12, msgSyncAt);
        }
        stmt.bindLong(13, entity.getIsBlock() ? 1L : 0L);
        String msgIdSyncAt = entity.getMsgIdSyncAt();
        if (msgIdSyncAt != null) {
            stmt.bindString(14, msgIdSyncAt);
        }
        String lastServerMsgId = entity.getLastServerMsgId();
        if (lastServerMsgId != null) {
            stmt.bindString(15, lastServerMsgId);
        }
        String topAtTime = entity.getTopAtTime();
        if (topAtTime != null) {
            stmt.bindString(16, topAtTime);
        }
    }

    /**
     * Copies the SQLite row id into the entity after an insert. For example, a Conversation
     * inserted with a null id whose row gets id 42 leaves with getId() equal to 42.
     */
    @Override
    protected final Long updateKeyAfterInsert(Conversation entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * A null entity yields null here instead of throwing.
     */
    @Override
    public Long getKey(Conversation entity) {
        return entity != null ? entity.getId() : null;
    }

    /**
     * Expects a non-null entity; false means it has not been inserted or given an id yet.
     */
    @Override
    public boolean hasKey(Conversation entity) {
        return entity.getId() != null;
    }

    /**
     * Returning true declares that the entity's fields can be set in place, which the
     * three-argument readEntity and updateKeyAfterInsert rely on.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Builds an empty Conversation and fills it through the three-argument overload, so the
     * column-to-field mapping is defined only once.
     */
    @Override
    public Conversation readEntity(Cursor cursor, int offset) {
        Conversation entity = new Conversation();
        readEntity(cursor, entity, offset);
        return entity;
    }

    /**
     * offset is the cursor column that holds "_id", and the other fields follow in ordinal order.
     * With offset 0, IS_BLOCK is column 12; with offset 5, it is column 17.
     */
    @Override
    public void readEntity(Cursor cursor, Conversation entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setConversationID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAvatar(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        // No isNull check is needed here, because CHAT_TYPE and BIZ_TYPE are NOT NULL.
        entity.setChatType(cursor.getInt(offset + 4));
        entity.setBizType(cursor.getInt(offset + 5));
        entity.setCreateAt(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setUpdateAt(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setLastMsgAt(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setLastMsg(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setExpireAt(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setMsgSyncAt(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        // Any non-zero value reads back as true, which matches the 1 or 0 that bindValues writes.
        entity.setIsBlock(cursor.getShort(offset + 12) != 0);
        entity.setMsgIdSyncAt(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setLastServerMsgId(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setTopAtTime(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
    }

    /**
     * Reads only the key column at offset, returning null when that column is NULL.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }
}
