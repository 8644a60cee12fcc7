/*
 * Maps SyncFlag entities to rows of the sync_flag table for greenDAO. createTable and dropTable
 * manage the schema, the two bindValues overloads write an entity's fields into an insert or
 * update statement, and readEntity and readKey rebuild fields from a cursor. Column order is the
 * shared contract: Properties ordinals 0 to 4, statement positions 1 to 5 and cursor offsets
 * offset+0 to offset+4 all refer to id, sync_name, sync_time, extra_int and extra_str in that
 * order. A column added or moved must therefore change all three together. The entity's key, tag,
 * timestamp, state and extra accessors carry those five columns.
 */
package com.ctrip.implus.lib.database.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class SyncFlagDao extends AbstractDao<SyncFlag, Long> {

    public static final String TABLENAME = "sync_flag";

    /**
     * Property ordinals must match the column order in createTable and the cursor offsets used by
     * readEntity; only Id is the primary key, stored in the _id column.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Sync_name = new Property(1, String.class, "sync_name", false, "SYNC_NAME");
        public final static Property Sync_time = new Property(2, Long.class, "sync_time", false, "SYNC_TIME");
        public final static Property Extra_int = new Property(3, Integer.class, "extra_int", false, "EXTRA_INT");
        public final static Property Extra_str = new Property(4, String.class, "extra_str", false, "EXTRA_STR");
    }


    public SyncFlagDao(DaoConfig config) {
        super(config);
    }
    
    public SyncFlagDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only SYNC_NAME is NOT NULL; _id is AUTOINCREMENT, so an insert that leaves it unbound
        // gets a fresh row id, which updateKeyAfterInsert copies back onto the entity.
        db.execSQL("CREATE TABLE " + constraint + "\"sync_flag\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"SYNC_NAME\" TEXT NOT NULL ," + // 1: sync_name
                "\"SYNC_TIME\" INTEGER," + // 2: sync_time
                "\"EXTRA_INT\" INTEGER," + // 3: extra_int
                "\"EXTRA_STR\" TEXT);"); // 4: extra_str
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"sync_flag\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SyncFlag entity) {
        // Bindings are cleared first because null fields are skipped rather than bound; without
        // this, a reused statement would keep the previous entity's value in that slot instead of
        // writing NULL.
        stmt.clearBindings();
 
        Long id = entity.getKey();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // The tag is bound with no null check, matching the NOT NULL column, so callers must set a
        // tag before insert or update.
        stmt.bindString(2, entity.getTag());
 
        Long sync_time = entity.getTimestamp();
        if (sync_time != null) {
            stmt.bindLong(3, sync_time);
        }
 
        Integer extra_int = entity.getState();
        if (extra_int != null) {
            stmt.bindLong(4, extra_int);
        }
 
        String extra_str = entity.getExtra();
        if (extra_str != null) {
            stmt.bindString(5, extra_str);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SyncFlag entity) {
        // Same bindings as the DatabaseStatement overload above, for a plain Android statement;
        // the two must keep identical positions.
        stmt.clearBindings();
 
        Long id = entity.getKey();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getTag());
 
        Long sync_time = entity.getTimestamp();
        if (sync_time != null) {
            stmt.bindLong(3, sync_time);
        }
 
        Integer extra_int = entity.getState();
        if (extra_int != null) {
            stmt.bindLong(4, extra_int);
        }
 
        String extra_str = entity.getExtra();
        if (extra_str != null) {
            stmt.bindString(5, extra_str);
        }
    }

    @Override
    protected final Long updateKeyAfterInsert(SyncFlag entity, long rowId) {
        // Stores the SQLite row id on the entity so later updates and deletes can find the row by
        // key.
        entity.setKey(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(SyncFlag entity) {
        // A null entity yields a null key here, whereas hasKey reads the key directly and needs a
        // non-null entity.
        if(entity != null) {
            return entity.getKey();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SyncFlag entity) {
        return entity.getKey() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    @Override
    public SyncFlag readEntity(Cursor cursor, int offset) {
        // Offset is the cursor column where this entity's columns begin; sync_name is read without
        // an isNull check because its column is NOT NULL, while every other column maps SQL NULL
        // to a null field.
        SyncFlag entity = new SyncFlag( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // sync_name
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // sync_time
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // extra_int
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // extra_str
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, SyncFlag entity, int offset) {
        // Fills an existing entity in place, using the same offsets and null handling as the
        // constructor form above.
        entity.setKey(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTag(cursor.getString(offset + 1));
        entity.setTimestamp(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setState(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setExtra(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }
    
}
