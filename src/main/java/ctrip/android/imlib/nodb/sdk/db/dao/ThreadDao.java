/*
 * Persists Thread objects in the THREAD table as seven columns: an auto-assigned _id and six
 * nullable text fields, one being a separate THREAD_ID string and three holding link strings. It
 * builds on the greenDAO AbstractDao base class. bindValues copies an entity into a statement,
 * updateKeyAfterInsert stores the new row id back into it, and readEntity rebuilds an entity from
 * a cursor. The column order in Properties, createTable, the bind parameter numbers and the cursor
 * offsets must all agree.
 */
package ctrip.android.imlib.nodb.sdk.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import ctrip.android.imlib.nodb.sdk.db.entity.Thread;

/**
 * greenDAO mapping of Thread to table THREAD.
 */
public class ThreadDao extends AbstractDao<Thread, Long> {

    public static final String TABLENAME = "THREAD";

    /**
     * Ordinals give the shared column order. For example, H5Link is ordinal 5, the sixth column of
     * createTable, bind parameter 6 and cursor offset + 5.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * ThreadID is a text field distinct from the numeric primary key Id, and the schema gives
         * it no UNIQUE constraint.
         */
        public final static Property ThreadID = new Property(1, String.class, "threadID", false, "THREAD_ID");
        public final static Property Subject = new Property(2, String.class, "subject", false, "SUBJECT");
        public final static Property NativeLink = new Property(3, String.class, "nativeLink", false, "NATIVE_LINK");
        public final static Property HybirdLink = new Property(4, String.class, "hybirdLink", false, "HYBIRD_LINK");
        public final static Property H5Link = new Property(5, String.class, "h5Link", false, "H5_LINK");
        public final static Property Extend = new Property(6, String.class, "extend", false, "EXTEND");
    }

    public ThreadDao(DaoConfig config) {
        super(config);
    }

    /**
     * Passes the owning DaoSession to the base class along with the config.
     */
    public ThreadDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Only _id carries a constraint. The six text columns take NULL, which matches the null checks
     * in bindValues and readEntity.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"THREAD\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"THREAD_ID\" TEXT ," +
                "\"SUBJECT\" TEXT ," +
                "\"NATIVE_LINK\" TEXT ," +
                "\"HYBIRD_LINK\" TEXT ," +
                "\"H5_LINK\" TEXT ," +
                "\"EXTEND\" TEXT);");
    }

    /**
     * Removes the table with all its rows; with ifExists false, a missing table makes the
     * statement fail.
     */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"THREAD\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Thread entity) {
        // Every parameter starts as NULL after this, so the null checks below can just skip absent
        // fields. Without the reset, a reused statement would keep the previous thread's value for
        // any skipped field.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id stays NULL, so SQLite assigns the next AUTOINCREMENT row id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String threadID = entity.getThreadID();
        if (threadID != null) {
            stmt.bindString(2, threadID);
        }
        String subject = entity.getSubject();
        if (subject != null) {
            stmt.bindString(3, subject);
        }
        String nativeLink = entity.getNativeLink();
        if (nativeLink != null) {
            stmt.bindString(4, nativeLink);
        }
        String hybirdLink = entity.getHybirdLink();
        if (hybirdLink != null) {
            stmt.bindString(5, hybirdLink);
        }
        String h5Link = entity.getH5Link();
        if (h5Link != null) {
            stmt.bindString(6, h5Link);
        }
        String extend = entity.getExtend();
        if (extend != null) {
            stmt.bindString(7, extend);
        }
    }

    /**
     * Twin of the overload above for a raw SQLiteStatement; parameter numbers must stay the same
     * in both.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Thread entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String threadID = entity.getThreadID();
        if (threadID != null) {
            stmt.bindString(2, threadID);
        }
        String subject = entity.getSubject();
        if (subject != null) {
            stmt.bindString(3, subject);
        }
        String nativeLink = entity.getNativeLink();
        if (nativeLink != null) {
            stmt.bindString(4, nativeLink);
        }
        String hybirdLink = entity.getHybirdLink();
        if (hybirdLink != null) {
            stmt.bindString(5, hybirdLink);
        }
        String h5Link = entity.getH5Link();
        if (h5Link != null) {
            stmt.bindString(6, h5Link);
        }
        String extend = entity.getExtend();
        if (extend != null) {
            stmt.bindString(7, extend);
        }
    }

    /**
     * Writes the row id returned by the insert into the entity and returns it as the key.
     */
    @Override
    protected final Long updateKeyAfterInsert(Thread entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * A null entity and an entity that was never inserted both give null.
     */
    @Override
    public Long getKey(Thread entity) {
        return entity != null ? entity.getId() : null;
    }

    /**
     * Must not be given null. It returns true once the entity has an id, whether the caller set it
     * or updateKeyAfterInsert did.
     */
    @Override
    public boolean hasKey(Thread entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Creates an empty Thread and leaves the column reading to the overload below.
     */
    @Override
    public Thread readEntity(Cursor cursor, int offset) {
        Thread entity = new Thread();
        readEntity(cursor, entity, offset);
        return entity;
    }

    /**
     * Reads seven consecutive columns from offset. Each NULL becomes a null field, and every field
     * of the given entity is overwritten.
     */
    @Override
    public void readEntity(Cursor cursor, Thread entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setThreadID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSubject(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNativeLink(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setHybirdLink(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setH5Link(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setExtend(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
    }

    /**
     * Reads only the key column at offset, returning null when it is NULL.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }
}
