/*
 * Maps GroupMember objects to and from the GROUP_MEMBER table through greenDAO. createTable and
 * dropTable manage the schema, bindValues writes an entity into an insert or update statement, and
 * readEntity rebuilds an entity from a cursor row. All of them rely on the column order given by
 * the Properties ordinals: ordinal n is cursor offset n and parameter n + 1. Rows without an id
 * receive one from SQLite, which updateKeyAfterInsert copies back into the entity.
 */
package ctrip.android.imlib.nodb.sdk.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import ctrip.android.imlib.nodb.sdk.db.entity.GroupMember;

/**
 * greenDAO mapping of GroupMember to table GROUP_MEMBER.
 */
public class GroupMemberDao extends AbstractDao<GroupMember, Long> {

    /**
     * Quoted again by hand in createTable and dropTable; all three must agree.
     */
    public static final String TABLENAME = "GROUP_MEMBER";

    /**
     * Each ordinal fixes the column's position in createTable, its readEntity offset, and its
     * bindValues index minus one. Only Id is the primary key, stored as "_id".
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ConversationID = new Property(1, String.class, "conversationID", false, "CONVERSATION_ID");
        public final static Property NickName = new Property(2, String.class, "nickName", false, "NICK_NAME");
        /**
         * IsShowName, Shield, IsTop, KickState, UserRole and UserWeight are primitive ints. Their
         * columns are NOT NULL, and each is always bound and read without a null check. Any
         * integer value round-trips unchanged.
         */
        public final static Property IsShowName = new Property(3, int.class, "isShowName", false, "IS_SHOW_NAME");
        public final static Property Shield = new Property(4, int.class, "shield", false, "SHIELD");
        public final static Property IsTop = new Property(5, int.class, "isTop", false, "IS_TOP");
        public final static Property ChatBg = new Property(6, String.class, "chatBg", false, "CHAT_BG");
        public final static Property KickState = new Property(7, int.class, "kickState", false, "KICK_STATE");
        public final static Property UserId = new Property(8, String.class, "userId", false, "USER_ID");
        public final static Property UserName = new Property(9, String.class, "userName", false, "USER_NAME");
        public final static Property UserAvatar = new Property(10, String.class, "userAvatar", false, "USER_AVATAR");
        public final static Property UserRole = new Property(11, int.class, "userRole", false, "USER_ROLE");
        /**
         * The join time is kept as TEXT, so sorting on it in SQL is a string comparison.
         */
        public final static Property UserJoinTime = new Property(12, String.class, "userJoinTime", false, "USER_JOIN_TIME");
        public final static Property UserWeight = new Property(13, int.class, "userWeight", false, "USER_WEIGHT");
        public final static Property Extend = new Property(14, String.class, "extend", false, "EXTEND");
    }

    public GroupMemberDao(DaoConfig config) {
        super(config);
    }

    public GroupMemberDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * With ifNotExists true, an existing table is left alone; with false, SQLite reports an error.
     * AUTOINCREMENT prevents reuse of a deleted row's "_id".
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"GROUP_MEMBER\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"CONVERSATION_ID\" TEXT ," +
                "\"NICK_NAME\" TEXT ," +
                "\"IS_SHOW_NAME\" INTEGER NOT NULL ," +
                "\"SHIELD\" INTEGER NOT NULL ," +
                "\"IS_TOP\" INTEGER NOT NULL ," +
                "\"CHAT_BG\" TEXT ," +
                "\"KICK_STATE\" INTEGER NOT NULL ," +
                "\"USER_ID\" TEXT ," +
                "\"USER_NAME\" TEXT ," +
                "\"USER_AVATAR\" TEXT ," +
                "\"USER_ROLE\" INTEGER NOT NULL ," +
                "\"USER_JOIN_TIME\" TEXT ," +
                "\"USER_WEIGHT\" INTEGER NOT NULL ," +
                "\"EXTEND\" TEXT);");
    }

    /**
     * With ifExists false, dropping a table that is not there fails with an SQL error.
     */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GROUP_MEMBER\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, GroupMember entity) {
        // The statement is reused across rows, so clearing first ensures a null String field is
        // written as NULL and not as the previous member's value.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves parameter 1 unbound, so SQLite assigns the key; a set id is written as
        // given.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String conversationID = entity.getConversationID();
        if (conversationID != null) {
            stmt.bindString(2, conversationID);
        }
        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(3, nickName);
        }
        // Three int flags in a row: ordinals 3, 4 and 5 map to parameters 4, 5 and 6.
        stmt.bindLong(4, entity.getIsShowName());
        stmt.bindLong(5, entity.getShield());
        stmt.bindLong(6, entity.getIsTop());
        String chatBg = entity.getChatBg();
        if (chatBg != null) {
            stmt.bindString(7, chatBg);
        }
        stmt.bindLong(8, entity.getKickState());
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(9, userId);
        }
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(10, userName);
        }
        String userAvatar = entity.getUserAvatar();
        if (userAvatar != null) {
            stmt.bindString(11, userAvatar);
        }
        stmt.bindLong(12, entity.getUserRole());
        String userJoinTime = entity.getUserJoinTime();
        if (userJoinTime != null) {
            stmt.bindString(13, userJoinTime);
        }
        // UserWeight has ordinal 13, so it binds to parameter 14 and is read from offset + 13.
        stmt.bindLong(14, entity.getUserWeight());
        String extend = entity.getExtend();
        if (extend != null) {
            stmt.bindString(15, extend);
        }
    }

    /**
     * Performs the same binding for the raw Android statement type. Both overloads must be changed
     * together so a row is stored the same way whichever one greenDAO calls.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, GroupMember entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String conversationID = entity.getConversationID();
        if (conversationID != null) {
            stmt.bindString(2, conversationID);
        }
        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(3, nickName);
        }
        stmt.bindLong(4, entity.getIsShowName());
        stmt.bindLong(5, entity.getShield());
        stmt.bindLong(6, entity.getIsTop());
        String chatBg = entity.getChatBg();
        if (chatBg != null) {
            stmt.bindString(7, chatBg);
        }
        stmt.bindLong(8, entity.getKickState());
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(9, userId);
        }
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(10, userName);
        }
        String userAvatar = entity.getUserAvatar();
        if (userAvatar != null) {
            stmt.bindString(11, userAvatar);
        }
        stmt.bindLong(12, entity.getUserRole());
        String userJoinTime = entity.getUserJoinTime();
        if (userJoinTime != null) {
            stmt.bindString(13, userJoinTime);
        }
        stmt.bindLong(14, entity.getUserWeight());
        String extend = entity.getExtend();
        if (extend != null) {
            stmt.bindString(15, extend);
        }
    }

    /**
     * Stores the SQLite row id in the entity after an insert, so a member inserted with a null id
     * can then be updated or deleted by key.
     */
    @Override
    protected final Long updateKeyAfterInsert(GroupMember entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * A null entity gives null instead of an exception.
     */
    @Override
    public Long getKey(GroupMember entity) {
        return entity != null ? entity.getId() : null;
    }

    /**
     * Requires a non-null entity; false means the member has no key yet.
     */
    @Override
    public boolean hasKey(GroupMember entity) {
        return entity.getId() != null;
    }

    /**
     * Declares that GroupMember can be modified in place, as the three-argument readEntity and
     * updateKeyAfterInsert do.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Creates an empty GroupMember and fills it through the other overload, keeping one copy of
     * the mapping.
     */
    @Override
    public GroupMember readEntity(Cursor cursor, int offset) {
        GroupMember entity = new GroupMember();
        readEntity(cursor, entity, offset);
        return entity;
    }

    /**
     * offset is where "_id" sits in the cursor, and the other fields follow in ordinal order. With
     * offset 0, EXTEND is column 14; with offset 3, it is column 17.
     */
    @Override
    public void readEntity(Cursor cursor, GroupMember entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setConversationID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setNickName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        // The int columns are read with getInt and no isNull check, since the table declares them
        // NOT NULL.
        entity.setIsShowName(cursor.getInt(offset + 3));
        entity.setShield(cursor.getInt(offset + 4));
        entity.setIsTop(cursor.getInt(offset + 5));
        entity.setChatBg(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setKickState(cursor.getInt(offset + 7));
        entity.setUserId(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setUserName(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setUserAvatar(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setUserRole(cursor.getInt(offset + 11));
        entity.setUserJoinTime(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setUserWeight(cursor.getInt(offset + 13));
        entity.setExtend(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
    }

    /**
     * Reads only the key column at offset, returning null when it is NULL.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }
}
