/*
 * Maps GroupMember objects to rows of the group_member table for greenDAO. Properties fixes each
 * field's column index and name, createTable and dropTable issue the DDL, and DaoMaster calls them
 * when it creates or wipes the schema. On writes, bindValues copies fields into statement slots 1
 * to 15 in column order; on reads, readEntity builds or refills an object from cursor columns
 * starting at an offset. The key is the _id column, a Long that SQLite assigns and that is written
 * back into the entity after insert.
 */
package com.ctrip.implus.lib.database.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class GroupMemberDao extends AbstractDao<GroupMember, Long> {
    /**
     * The same table name is written again as a literal in the createTable and dropTable SQL, so
     * renaming the table means changing all three.
     */
    public static final String TABLENAME = "group_member";

    /**
     * Each ordinal equals the column position in the CREATE TABLE statement and the offset used in
     * readEntity, and the bind slot is the ordinal plus one; for example User_role, ordinal 4, is
     * bound at slot 5 and read at offset + 4.
     */
    public static class Properties {
        /**
         * The only property flagged as primary key; it maps the id field to SQLite's _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Group_id = new Property(1, String.class, "group_id", false, "GROUP_ID");
        public final static Property User_id = new Property(2, String.class, "user_id", false, "USER_ID");
        public final static Property User_nick_name = new Property(3, String.class, "user_nick_name", false, "USER_NICK_NAME");
        public final static Property User_role = new Property(4, Integer.class, "user_role", false, "USER_ROLE");
        public final static Property User_roles = new Property(5, String.class, "user_roles", false, "USER_ROLES");
        public final static Property User_join_time = new Property(6, Long.class, "user_join_time", false, "USER_JOIN_TIME");
        public final static Property User_avatar = new Property(7, String.class, "user_avatar", false, "USER_AVATAR");
        public final static Property User_name = new Property(8, String.class, "user_name", false, "USER_NAME");
        public final static Property Is_top = new Property(9, Integer.class, "is_top", false, "IS_TOP");
        public final static Property Kick_state = new Property(10, Integer.class, "kick_state", false, "KICK_STATE");
        public final static Property User_remark = new Property(11, String.class, "user_remark", false, "USER_REMARK");
        public final static Property User_roles_v2 = new Property(12, String.class, "user_roles_v2", false, "USER_ROLES_V2");
        public final static Property Extra_int = new Property(13, Integer.class, "extra_int", false, "EXTRA_INT");
        public final static Property Extra_str = new Property(14, String.class, "extra_str", false, "EXTRA_STR");
    }


    public GroupMemberDao(DaoConfig config) {
        super(config);
    }

    public GroupMemberDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists the statement does nothing on a database that already has the table
        // instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT makes SQLite hand out ids that are never reused after a delete; there is
        // no UNIQUE constraint, so two rows with the same GROUP_ID and USER_ID are both accepted.
        db.execSQL("CREATE TABLE " + constraint + "\"group_member\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"GROUP_ID\" TEXT NOT NULL ," + // 1: group_id
                "\"USER_ID\" TEXT NOT NULL ," + // 2: user_id
                "\"USER_NICK_NAME\" TEXT," + // 3: user_nick_name
                "\"USER_ROLE\" INTEGER," + // 4: user_role
                "\"USER_ROLES\" TEXT," + // 5: user_roles
                "\"USER_JOIN_TIME\" INTEGER," + // 6: user_join_time
                "\"USER_AVATAR\" TEXT," + // 7: user_avatar
                "\"USER_NAME\" TEXT," + // 8: user_name
                "\"IS_TOP\" INTEGER," + // 9: is_top
                "\"KICK_STATE\" INTEGER," + // 10: kick_state
                "\"USER_REMARK\" TEXT," + // 11: user_remark
                "\"USER_ROLES_V2\" TEXT," + // 12: user_roles_v2
                "\"EXTRA_INT\" INTEGER," + // 13: extra_int
                "\"EXTRA_STR\" TEXT);"); // 14: extra_str
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists a missing table is not an error, which lets DevOpenHelper drop every table
        // without knowing which ones exist.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"group_member\"";
        db.execSQL(sql);
    }

    /**
     * Fills the statement for an insert or update; slot N holds the property with ordinal N - 1.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, GroupMember entity) {
        // Cleared first because the statement is reused: a slot skipped below for a null field
        // must read as NULL, not as the value bound for the previous entity.
        stmt.clearBindings();

        Long id = entity.getId();
        // With no id, slot 1 stays NULL and SQLite picks the next rowid on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bound without a null check, matching the NOT NULL columns; on Android, binding a null
        // string throws IllegalArgumentException, so groupId and userId must be set before any
        // write.
        stmt.bindString(2, entity.getGroupId());
        stmt.bindString(3, entity.getUserId());

        String user_nick_name = entity.getUserNickName();
        if (user_nick_name != null) {
            stmt.bindString(4, user_nick_name);
        }

        Integer user_role = entity.getUserRole();
        if (user_role != null) {
            // Integer fields are widened to long for binding and read back with getInt in
            // readEntity.
            stmt.bindLong(5, user_role);
        }

        String user_roles = entity.getUserRoles();
        if (user_roles != null) {
            stmt.bindString(6, user_roles);
        }

        Long user_join_time = entity.getUserJoinTime();
        if (user_join_time != null) {
            stmt.bindLong(7, user_join_time);
        }

        String user_avatar = entity.getUserAvatar();
        if (user_avatar != null) {
            stmt.bindString(8, user_avatar);
        }

        String user_name = entity.getUserName();
        if (user_name != null) {
            stmt.bindString(9, user_name);
        }

        Integer is_top = entity.getIsTop();
        if (is_top != null) {
            stmt.bindLong(10, is_top);
        }

        Integer kick_state = entity.getKickState();
        if (kick_state != null) {
            stmt.bindLong(11, kick_state);
        }

        String user_remark = entity.getUserRemark();
        if (user_remark != null) {
            stmt.bindString(12, user_remark);
        }

        String user_roles_v2 = entity.getUserRolesV2();
        if (user_roles_v2 != null) {
            stmt.bindString(13, user_roles_v2);
        }

        Integer extra_int = entity.getExtraInt();
        if (extra_int != null) {
            stmt.bindLong(14, extra_int);
        }

        String extra_str = entity.getExtraStr();
        if (extra_str != null) {
            stmt.bindString(15, extra_str);
        }
    }

    /**
     * Same bindings as the DatabaseStatement version above, for the raw Android statement type; a
     * column change must be made in both methods and in both readEntity methods.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, GroupMember entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getGroupId());
        stmt.bindString(3, entity.getUserId());

        String user_nick_name = entity.getUserNickName();
        if (user_nick_name != null) {
            stmt.bindString(4, user_nick_name);
        }

        Integer user_role = entity.getUserRole();
        if (user_role != null) {
            stmt.bindLong(5, user_role);
        }

        String user_roles = entity.getUserRoles();
        if (user_roles != null) {
            stmt.bindString(6, user_roles);
        }

        Long user_join_time = entity.getUserJoinTime();
        if (user_join_time != null) {
            stmt.bindLong(7, user_join_time);
        }

        String user_avatar = entity.getUserAvatar();
        if (user_avatar != null) {
            stmt.bindString(8, user_avatar);
        }

        String user_name = entity.getUserName();
        if (user_name != null) {
            stmt.bindString(9, user_name);
        }

        Integer is_top = entity.getIsTop();
        if (is_top != null) {
            stmt.bindLong(10, is_top);
        }

        Integer kick_state = entity.getKickState();
        if (kick_state != null) {
            stmt.bindLong(11, kick_state);
        }

        String user_remark = entity.getUserRemark();
        if (user_remark != null) {
            stmt.bindString(12, user_remark);
        }

        String user_roles_v2 = entity.getUserRolesV2();
        if (user_roles_v2 != null) {
            stmt.bindString(13, user_roles_v2);
        }

        Integer extra_int = entity.getExtraInt();
        if (extra_int != null) {
            stmt.bindLong(14, extra_int);
        }

        String extra_str = entity.getExtraStr();
        if (extra_str != null) {
            stmt.bindString(15, extra_str);
        }
    }

    /**
     * Copies the new rowid into the entity so later updates and deletes by key find the row; for
     * example the first insert into an empty table gives rowId 1 and getId then returns 1.
     */
    @Override
    protected final Long updateKeyAfterInsert(GroupMember entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * Null-safe: a null entity yields a null key instead of an exception.
     */
    @Override
    public Long getKey(GroupMember entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Unlike getKey, this dereferences entity, so passing null throws NullPointerException; an
     * unsaved entity returns false.
     */
    @Override
    public boolean hasKey(GroupMember entity) {
        return entity.getId() != null;
    }

    /**
     * Returns true, telling greenDAO that an existing GroupMember can be refilled in place through
     * the three-argument readEntity.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * offset is the cursor index of this entity's first column, zero for a plain query; with
     * offset 0, user_role is read from column 4.
     */
    @Override
    public GroupMember readEntity(Cursor cursor, int offset) {
        GroupMember entity = new GroupMember( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getString(offset + 1), // group_id
                cursor.getString(offset + 2), // user_id
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // user_nick_name
                cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // user_role
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // user_roles
                cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // user_join_time
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // user_avatar
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // user_name
                cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // is_top
                cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // kick_state
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // user_remark
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // user_roles_v2
                cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // extra_int
                cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14) // extra_str
        );
        return entity;
    }

    /**
     * Refills an existing object with the same column mapping as the method above; the two must
     * stay in step.
     */
    @Override
    public void readEntity(Cursor cursor, GroupMember entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGroupId(cursor.getString(offset + 1));
        entity.setUserId(cursor.getString(offset + 2));
        entity.setUserNickName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUserRole(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setUserRoles(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUserJoinTime(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setUserAvatar(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setUserName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setIsTop(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setKickState(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setUserRemark(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setUserRolesV2(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setExtraInt(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setExtraStr(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
    }

    /**
     * Reads only the _id column at offset + 0, returning null when it is NULL.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }
}
