/*
 * Stores pairs of text strings, a name and a value per row, in the SYNC_FLAG table and maps them
 * to SyncFlag objects through the greenDAO AbstractDao base class. The Properties ordinals fix the
 * field order, which createTable, the 1-based bind parameters and the readEntity offsets repeat.
 * An insert binds the name and value, then updateKeyAfterInsert stores the SQLite row id in the
 * entity so getKey and hasKey can report it.
 */
package ctrip.android.imlib.nodb.sdk.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import ctrip.android.imlib.nodb.sdk.db.entity.SyncFlag;

/**
 * greenDAO mapping of SyncFlag to table SYNC_FLAG.
 */
public class SyncFlagDao extends AbstractDao<SyncFlag, Long> {

    public static final String TABLENAME = "SYNC_FLAG";

    /**
     * Ordinal n is column n in createTable, parameter n + 1 when binding and offset + n when
     * reading. For instance, SyncFlagValue is ordinal 2, parameter 3 and offset + 2.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property SyncFlagName = new Property(1, String.class, "syncFlagName", false, "SYNC_FLAG_NAME");
        public final static Property SyncFlagValue = new Property(2, String.class, "syncFlagValue", false, "SYNC_FLAG_VALUE");
    }

    public SyncFlagDao(DaoConfig config) {
        super(config);
    }

    public SyncFlagDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Both text columns accept NULL, and SYNC_FLAG_NAME has no UNIQUE constraint, so the table
     * itself does not stop two rows from having the same name.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"SYNC_FLAG\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"SYNC_FLAG_NAME\" TEXT ," +
                "\"SYNC_FLAG_VALUE\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SYNC_FLAG\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SyncFlag entity) {
        // Resetting every parameter to NULL first means a null id, name or value is written as
        // NULL rather than as a value left from an earlier use of the statement. A NULL id lets
        // SQLite pick the row id.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String syncFlagName = entity.getSyncFlagName();
        if (syncFlagName != null) {
            stmt.bindString(2, syncFlagName);
        }
        String syncFlagValue = entity.getSyncFlagValue();
        if (syncFlagValue != null) {
            stmt.bindString(3, syncFlagValue);
        }
    }

    /**
     * Must bind exactly as the DatabaseStatement overload above does, with the same parameter
     * numbers and null checks.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, SyncFlag entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String syncFlagName = entity.getSyncFlagName();
        if (syncFlagName != null) {
            stmt.bindString(2, syncFlagName);
        }
        String syncFlagValue = entity.getSyncFlagValue();
        if (syncFlagValue != null) {
            stmt.bindString(3, syncFlagValue);
        }
    }

    /**
     * Copies the assigned row id into the entity so later calls see it as stored; for example, the
     * first insert into a newly created table yields 1.
     */
    @Override
    protected final Long updateKeyAfterInsert(SyncFlag entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(SyncFlag entity) {
        return entity != null ? entity.getId() : null;
    }

    /**
     * Requires a non-null entity, unlike getKey, which maps a null entity to null.
     */
    @Override
    public boolean hasKey(SyncFlag entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Builds an empty SyncFlag and lets the overload below fill it.
     */
    @Override
    public SyncFlag readEntity(Cursor cursor, int offset) {
        SyncFlag entity = new SyncFlag();
        readEntity(cursor, entity, offset);
        return entity;
    }

    /**
     * Reads three columns starting at offset, turning each NULL into a null field and overwriting
     * all fields of the given entity.
     */
    @Override
    public void readEntity(Cursor cursor, SyncFlag entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSyncFlagName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSyncFlagValue(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    /**
     * Returns just the id at offset, or null if that column is NULL.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }
}
