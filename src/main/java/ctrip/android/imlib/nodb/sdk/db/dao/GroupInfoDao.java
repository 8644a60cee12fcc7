/*
 * Maps GroupInfo objects to and from the GROUP_INFO table through greenDAO. createTable and
 * dropTable manage the schema. The bindValues overloads write an entity's fields as statement
 * parameters, and the readEntity overloads rebuild an entity from a cursor row. Every method
 * follows the same column order given by the ordinals in Properties, so a field at ordinal n is
 * read at offset n and bound at index n + 1. Keys come from SQLite when id is null and are copied
 * back by updateKeyAfterInsert.
 */
package ctrip.android.imlib.nodb.sdk.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import ctrip.android.imlib.nodb.sdk.db.entity.GroupInfo;

/**
 * greenDAO mapping of GroupInfo to table GROUP_INFO.
 */
public class GroupInfoDao extends AbstractDao<GroupInfo, Long> {

    /**
     * The same name is quoted by hand in createTable and dropTable, so a rename has to touch all
     * three.
     */
    public static final String TABLENAME = "GROUP_INFO";

    /**
     * Each ordinal must match the column's position in createTable, its readEntity offset, and its
     * bindValues index minus one. Only Id is the primary key, and it maps to "_id".
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ConversationID = new Property(1, String.class, "conversationID", false, "CONVERSATION_ID");
        public final static Property GroupName = new Property(2, String.class, "groupName", false, "GROUP_NAME");
        public final static Property GroupAvatar = new Property(3, String.class, "groupAvatar", false, "GROUP_AVATAR");
        /**
         * GroupType is a String held in a TEXT column; only MemberCount and IsPush are primitive
         * ints, which makes them NOT NULL.
         */
        public final static Property GroupType = new Property(4, String.class, "groupType", false, "GROUP_TYPE");
        public final static Property MemberCount = new Property(5, int.class, "memberCount", false, "MEMBER_COUNT");
        public final static Property Summary = new Property(6, String.class, "summary", false, "SUMMARY");
        public final static Property Bulletin = new Property(7, String.class, "bulletin", false, "BULLETIN");
        public final static Property BulletinTitle = new Property(8, String.class, "bulletinTitle", false, "BULLETIN_TITLE");
        /**
         * IsPush is an int, not a boolean, so any integer is passed through unchanged: a value of
         * 2 is written as 2 and read back as 2.
         */
        public final static Property IsPush = new Property(9, int.class, "isPush", false, "IS_PUSH");
        public final static Property Extend = new Property(10, String.class, "extend", false, "EXTEND");
    }

    public GroupInfoDao(DaoConfig config) {
        super(config);
    }

    public GroupInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * With ifNotExists true, a repeated call is a no-op; with false, it errors on an existing
     * table. AUTOINCREMENT stops SQLite from reusing the "_id" of a deleted row.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"GROUP_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"CONVERSATION_ID\" TEXT ," +
                "\"GROUP_NAME\" TEXT ," +
                "\"GROUP_AVATAR\" TEXT ," +
                "\"GROUP_TYPE\" TEXT ," +
                "\"MEMBER_COUNT\" INTEGER NOT NULL ," +
                "\"SUMMARY\" TEXT ," +
                "\"BULLETIN\" TEXT ," +
                "\"BULLETIN_TITLE\" TEXT ," +
                "\"IS_PUSH\" INTEGER NOT NULL ," +
                "\"EXTEND\" TEXT);");
    }

    /**
     * With ifExists false, a missing table causes an SQL error.
     */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GROUP_INFO\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, GroupInfo entity) {
        // Bindings are cleared because the statement is reused. A null String field then stays
        // unbound and becomes NULL, instead of keeping the previous row's value.
        stmt.clearBindings();
        Long id = entity.getId();
        // Leaving parameter 1 unbound for a null id lets SQLite assign the next key; a non-null id
        // is stored as it is.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String conversationID = entity.getConversationID();
        if (conversationID != null) {
            stmt.bindString(2, conversationID);
        }
        String groupName = entity.getGroupName();
        if (groupName != null) {
            stmt.bindString(3, groupName);
        }
        String groupAvatar = entity.getGroupAvatar();
        if (groupAvatar != null) {
            stmt.bindString(4, groupAvatar);
        }
        String groupType = entity.getGroupType();
        if (groupType != null) {
            stmt.bindString(5, groupType);
        }
        // MemberCount has ordinal 5, so it binds to parameter 6 and is read from offset + 5.
        stmt.bindLong(6, entity.getMemberCount());
        String summary = entity.getSummary();
        if (summary != null) {
            stmt.bindString(7, summary);
        }
        String bulletin = entity.getBulletin();
        if (bulletin != null) {
            stmt.bindString(8, bulletin);
        }
        String bulletinTitle = entity.getBulletinTitle();
        if (bulletinTitle != null) {
            stmt.bindString(9, bulletinTitle);
        }
        // Bound unconditionally, since IS_PUSH is NOT NULL.
        stmt.bindLong(10, entity.getIsPush());
        String extend = entity.getExtend();
        if (extend != null) {
            stmt.bindString(11, extend);
        }
    }

    /**
     * Same mapping as the DatabaseStatement overload, for the raw Android statement. The two must
     * stay identical, or rows would differ by write path.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, GroupInfo entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String conversationID = entity.getConversationID();
        if (conversationID != null) {
            stmt.bindString(2, conversationID);
        }
        String groupName = entity.getGroupName();
        if (groupName != null) {
            stmt.bindString(3, groupName);
        }
        String groupAvatar = entity.getGroupAvatar();
        if (groupAvatar != null) {
            stmt.bindString(4, groupAvatar);
        }
        String groupType = entity.getGroupType();
        if (groupType != null) {
            stmt.bindString(5, groupType);
        }
        stmt.bindLong(6, entity.getMemberCount());
        String summary = entity.getSummary();
        if (summary != null) {
            stmt.bindString(7, summary);
        }
        String bulletin = entity.getBulletin();
        if (bulletin != null) {
            stmt.bindString(8, bulletin);
        }
        String bulletinTitle = entity.getBulletinTitle();
        if (bulletinTitle != null) {
            stmt.bindString(9, bulletinTitle);
        }
        stmt.bindLong(10, entity.getIsPush());
        String extend = entity.getExtend();
        if (extend != null) {
            stmt.bindString(11, extend);
        }
    }

    /**
     * Writes the SQLite row id into the entity, so a GroupInfo inserted without an id carries its
     * new key afterwards.
     */
    @Override
    protected final Long updateKeyAfterInsert(GroupInfo entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * Tolerates a null entity by returning null.
     */
    @Override
    public Long getKey(GroupInfo entity) {
        return entity != null ? entity.getId() : null;
    }

    /**
     * The entity must be non-null; a null id means it has no row yet.
     */
    @Override
    public boolean hasKey(GroupInfo entity) {
        return entity.getId() != null;
    }

    /**
     * Declares that GroupInfo fields can be set in place, which readEntity into an existing object
     * and updateKeyAfterInsert depend on.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Creates a blank GroupInfo and delegates to the three-argument overload, so the mapping lives
     * in one place.
     */
    @Override
    public GroupInfo readEntity(Cursor cursor, int offset) {
        GroupInfo entity = new GroupInfo();
        readEntity(cursor, entity, offset);
        return entity;
    }

    /**
     * offset is the cursor column of "_id", and the rest follow in ordinal order. With offset 0,
     * EXTEND is column 10; with offset 4, it is column 14.
     */
    @Override
    public void readEntity(Cursor cursor, GroupInfo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setConversationID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setGroupName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setGroupAvatar(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setGroupType(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        // Read without a null check because MEMBER_COUNT is NOT NULL; IS_PUSH below is read the
        // same way.
        entity.setMemberCount(cursor.getInt(offset + 5));
        entity.setSummary(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setBulletin(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setBulletinTitle(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setIsPush(cursor.getInt(offset + 9));
        entity.setExtend(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
    }

    /**
     * Reads just the key column at offset; a NULL there yields null.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }
}
