/*
 * Maps CommonFastReply entities to rows of common_fast_reply for greenDAO. createTable and
 * dropTable manage the schema, bindValues writes an entity into a prepared statement, and
 * readEntity and readKey turn cursor rows back into entities. Properties, the CREATE statement,
 * the bind slots (one higher) and the cursor offsets share one column order, 0 to 5, so adding or
 * moving a column means changing all four together. Inserted rows get their _id written back into
 * the entity.
 */
package com.ctrip.implus.lib.database.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * greenDAO mapping of table common_fast_reply: the fast replies sent last; the reply id is kept in groupId, its send time in createTime.
 */
public class CommonFastReplyDao extends AbstractDao<CommonFastReply, Long> {

    public static final String TABLENAME = "common_fast_reply";

    /**
     * Query handles: each ordinal is a column position. The constant names follow the column
     * names, while the third argument is the entity field.
     */
    public static class Properties {
        /**
         * The only primary key, matching this DAO's Long key type.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Reply_id = new Property(1, Long.class, "groupId", false, "REPLY_ID");
        public final static Property Reply_content = new Property(2, String.class, "content", false, "REPLY_CONTENT");
        public final static Property Reply_send_time = new Property(3, Long.class, "createTime", false, "REPLY_SEND_TIME");
        public final static Property Sort_index = new Property(4, Integer.class, "sortIndex", false, "SORT_INDEX");
        public final static Property Extra_info = new Property(5, String.class, "extraInfo", false, "EXTRA_INFO");
    }

    public CommonFastReplyDao(DaoConfig config) {
        super(config);
    }

    public CommonFastReplyDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT lets SQLite pick _id when the insert leaves it unbound, and keeps the ids
        // of deleted rows from being handed out again.
        db.execSQL("CREATE TABLE " + constraint + "\"common_fast_reply\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"REPLY_ID\" INTEGER," +
                "\"REPLY_CONTENT\" TEXT," +
                "\"REPLY_SEND_TIME\" INTEGER," +
                "\"SORT_INDEX\" INTEGER," +
                "\"EXTRA_INFO\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table is an SQL error.
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"common_fast_reply\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CommonFastReply entity) {
        // Clearing first makes every null field go in as SQL NULL; without it, a reused statement
        // would keep the previous entity's value in that slot.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            // Bind slots are 1-based, one above the Property ordinal: id (ordinal 0) goes to slot
            // 1 and extraInfo (ordinal 5) to slot 6.
            stmt.bindLong(1, id);
        }
        Long groupId = entity.getGroupId();
        if (groupId != null) {
            stmt.bindLong(2, groupId);
        }
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }
        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(4, createTime);
        }
        Integer sortIndex = entity.getSortIndex();
        if (sortIndex != null) {
            // The Integer is widened to long; SQLite stores it as INTEGER either way.
            stmt.bindLong(5, sortIndex);
        }
        String extraInfo = entity.getExtraInfo();
        if (extraInfo != null) {
            stmt.bindString(6, extraInfo);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CommonFastReply entity) {
        // Same bindings for the raw SQLiteStatement path; both overloads must stay in step.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        Long groupId = entity.getGroupId();
        if (groupId != null) {
            stmt.bindLong(2, groupId);
        }
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }
        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(4, createTime);
        }
        Integer sortIndex = entity.getSortIndex();
        if (sortIndex != null) {
            stmt.bindLong(5, sortIndex);
        }
        String extraInfo = entity.getExtraInfo();
        if (extraInfo != null) {
            stmt.bindString(6, extraInfo);
        }
    }

    @Override
    protected final Long updateKeyAfterInsert(CommonFastReply entity, long rowId) {
        // _id is an INTEGER PRIMARY KEY, so the SQLite row id is the _id value. Storing it lets
        // the entity be updated or deleted afterwards.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(CommonFastReply entity) {
        // Null for a null entity; hasKey, by contrast, needs a non-null entity.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(CommonFastReply entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True, so loaded entities can be refreshed and updated in place.
        return true;
    }

    @Override
    public CommonFastReply readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row, so the same code reads a plain
        // query (offset 0) or columns that start further along.
        return new CommonFastReply(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3),
                cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4),
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5)
        );
    }

    @Override
    public void readEntity(Cursor cursor, CommonFastReply entity, int offset) {
        // Refills an existing instance and overwrites every field, setting null wherever the
        // column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGroupId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setContent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCreateTime(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        // isNull is checked first because getInt and getLong cannot return null; without the
        // check, a NULL column would come back as a number.
        entity.setSortIndex(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setExtraInfo(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the column at offset + 0, the _id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }
}
