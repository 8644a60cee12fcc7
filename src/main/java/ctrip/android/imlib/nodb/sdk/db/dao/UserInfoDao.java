/*
 * Maps UserInfo objects to rows of the USER_INFO table through the greenDAO AbstractDao base
 * class. Five int fields live in NOT NULL INTEGER columns and are always written. The six String
 * fields and the id may be null and are written only when present. One column order links the
 * Properties ordinals, createTable, the bind parameter numbers and the readEntity offsets, so a
 * field change must touch all of them. After an insert, updateKeyAfterInsert records the SQLite
 * row id in the entity, and getKey and hasKey then report it.
 */
package ctrip.android.imlib.nodb.sdk.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import ctrip.android.imlib.nodb.sdk.db.entity.UserInfo;

/**
 * greenDAO mapping of UserInfo to table USER_INFO.
 */
public class UserInfoDao extends AbstractDao<UserInfo, Long> {

    public static final String TABLENAME = "USER_INFO";

    /**
     * Ordinal n is the column position in createTable, bind parameter n + 1 and cursor offset + n.
     * Lcoation, for example, is ordinal 6, parameter 7 and offset + 6.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserID = new Property(1, String.class, "userID", false, "USER_ID");
        public final static Property NickName = new Property(2, String.class, "nickName", false, "NICK_NAME");
        public final static Property Avatar = new Property(3, String.class, "avatar", false, "AVATAR");
        /**
         * Age and Gender are ints, so they always carry some number and are never stored as NULL.
         */
        public final static Property Age = new Property(4, int.class, "age", false, "AGE");
        public final static Property Gender = new Property(5, int.class, "gender", false, "GENDER");
        public final static Property Lcoation = new Property(6, String.class, "lcoation", false, "LCOATION");
        /**
         * BizID, BizType and UserType are likewise ints backed by NOT NULL columns.
         */
        public final static Property BizID = new Property(7, int.class, "bizID", false, "BIZ_ID");
        public final static Property BizType = new Property(8, int.class, "bizType", false, "BIZ_TYPE");
        public final static Property UserType = new Property(9, int.class, "userType", false, "USER_TYPE");
        public final static Property Home = new Property(10, String.class, "home", false, "HOME");
        public final static Property Extend = new Property(11, String.class, "extend", false, "EXTEND");
    }

    public UserInfoDao(DaoConfig config) {
        super(config);
    }

    public UserInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * AGE, GENDER, BIZ_ID, BIZ_TYPE and USER_TYPE are NOT NULL, so a row without them would be
     * rejected; this is why bindValues binds them unconditionally. With ifNotExists false,
     * creating over an existing table raises an error.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"USER_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"USER_ID\" TEXT ," +
                "\"NICK_NAME\" TEXT ," +
                "\"AVATAR\" TEXT ," +
                "\"AGE\" INTEGER NOT NULL ," +
                "\"GENDER\" INTEGER NOT NULL ," +
                "\"LCOATION\" TEXT ," +
                "\"BIZ_ID\" INTEGER NOT NULL ," +
                "\"BIZ_TYPE\" INTEGER NOT NULL ," +
                "\"USER_TYPE\" INTEGER NOT NULL ," +
                "\"HOME\" TEXT ," +
                "\"EXTEND\" TEXT);");
    }

    /**
     * Removes the table and its rows; with ifExists false, a missing table raises an error.
     */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_INFO\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UserInfo entity) {
        // Clearing sets all twelve parameters to NULL. Skipped null Strings and a null id are
        // therefore stored as NULL rather than as values from a previous binding, and a NULL id
        // makes SQLite assign a new row id.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String userID = entity.getUserID();
        if (userID != null) {
            stmt.bindString(2, userID);
        }
        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(3, nickName);
        }
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(4, avatar);
        }
        // Ints widen to long for binding; an age of 30 is bound as 30 in parameter 5.
        stmt.bindLong(5, entity.getAge());
        stmt.bindLong(6, entity.getGender());
        String lcoation = entity.getLcoation();
        if (lcoation != null) {
            stmt.bindString(7, lcoation);
        }
        stmt.bindLong(8, entity.getBizID());
        stmt.bindLong(9, entity.getBizType());
        stmt.bindLong(10, entity.getUserType());
        String home = entity.getHome();
        if (home != null) {
            stmt.bindString(11, home);
        }
        String extend = entity.getExtend();
        if (extend != null) {
            stmt.bindString(12, extend);
        }
    }

    /**
     * Must bind the same parameters, in the same order and with the same null checks, as the
     * DatabaseStatement overload.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, UserInfo entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String userID = entity.getUserID();
        if (userID != null) {
            stmt.bindString(2, userID);
        }
        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(3, nickName);
        }
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(4, avatar);
        }
        stmt.bindLong(5, entity.getAge());
        stmt.bindLong(6, entity.getGender());
        String lcoation = entity.getLcoation();
        if (lcoation != null) {
            stmt.bindString(7, lcoation);
        }
        stmt.bindLong(8, entity.getBizID());
        stmt.bindLong(9, entity.getBizType());
        stmt.bindLong(10, entity.getUserType());
        String home = entity.getHome();
        if (home != null) {
            stmt.bindString(11, home);
        }
        String extend = entity.getExtend();
        if (extend != null) {
            stmt.bindString(12, extend);
        }
    }

    /**
     * Stores the row id from the insert in the entity and returns it, so hasKey is true for that
     * entity afterwards.
     */
    @Override
    protected final Long updateKeyAfterInsert(UserInfo entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * Tolerates null: returns null for a null entity as well as for one that was never inserted.
     */
    @Override
    public Long getKey(UserInfo entity) {
        return entity != null ? entity.getId() : null;
    }

    /**
     * Dereferences the entity, so the argument must not be null.
     */
    @Override
    public boolean hasKey(UserInfo entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Creates a UserInfo with the no-argument constructor and fills it through the overload below.
     */
    @Override
    public UserInfo readEntity(Cursor cursor, int offset) {
        UserInfo entity = new UserInfo();
        readEntity(cursor, entity, offset);
        return entity;
    }

    /**
     * Reads twelve columns starting at offset, overwriting every field of the given entity.
     */
    @Override
    public void readEntity(Cursor cursor, UserInfo entity, int offset) {
        // The id and String columns are checked with isNull so that SQL NULL becomes a Java null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setNickName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAvatar(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        // The int columns are read without a null check because createTable declares them NOT
        // NULL.
        entity.setAge(cursor.getInt(offset + 4));
        entity.setGender(cursor.getInt(offset + 5));
        entity.setLcoation(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setBizID(cursor.getInt(offset + 7));
        entity.setBizType(cursor.getInt(offset + 8));
        entity.setUserType(cursor.getInt(offset + 9));
        entity.setHome(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setExtend(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
    }

    /**
     * Returns the id at offset without reading other columns, or null when that column is NULL.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }
}
