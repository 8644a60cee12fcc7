/*
 * Maps SharkUsage records to the SHARK_USAGE table. createTable adds a UNIQUE constraint over app
 * id, locale and key. bindValues writes the five fields in column order and turns the Boolean flag
 * into 1 or 0. readEntity reads a row back and turns a non-zero flag into true. The row id becomes
 * the entity's key after an insert, and getKey and hasKey depend on it.
 */
package com.ctrip.ibu.localization.shark.dao.usage;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ctrip.ibu.localization.shark.dao.usage.SharkUsage;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * greenDAO access to the used keys; a usage with the same app id, locale and key is replaced.
 */
public class SharkUsageDao extends AbstractDao<SharkUsage, Long> {

    public static final String TABLENAME = "SHARK_USAGE";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property AppId = new Property(1, String.class, "appId", false, "APP_ID");
        public final static Property Locale = new Property(2, String.class, "locale", false, "LOCALE");
        public final static Property Key = new Property(3, String.class, "key", false, "KEY");
        public final static Property IsRecentlySended = new Property(4, Boolean.class, "isRecentlySended", false, "IS_RECENTLY_SENDED");
    }

    public SharkUsageDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // IS_RECENTLY_SENDED is an INTEGER column because SQLite has no boolean type. UNIQUE
        // counts NULLs as distinct, so the one-row limit applies only to rows with app id, locale
        // and key all set.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"SHARK_USAGE\" (\"_id\" INTEGER PRIMARY KEY, \"APP_ID\" TEXT, \"LOCALE\" TEXT, \"KEY\" TEXT, \"IS_RECENTLY_SENDED\" INTEGER, UNIQUE(\"APP_ID\",\"LOCALE\",\"KEY\"));");
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, SharkUsage entity) {
        // Clearing drops the previous entity's values from the reused statement, so the null
        // fields below are written as NULL.
        stmt.clearBindings();
        Long v1 = entity.getId();
        if (v1 != null) {
            stmt.bindLong(1, v1);
        }
        String v2 = entity.getAppId();
        if (v2 != null) {
            stmt.bindString(2, v2);
        }
        String v3 = entity.getLocale();
        if (v3 != null) {
            stmt.bindString(3, v3);
        }
        String v4 = entity.getKey();
        if (v4 != null) {
            stmt.bindString(4, v4);
        }
        Boolean v5 = entity.getIsRecentlySended();
        if (v5 != null) {
            // true is stored as 1 and false as 0. A null flag stays unbound, so it is stored as
            // NULL and reads back as null, not false.
            stmt.bindLong(5, v5 ? 1L : 0L);
        }
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, SharkUsage entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public SharkUsage readEntity(Cursor cursor, int offset) {
        // Any non-zero value in the flag column reads as true, so a stored 2 also gives true.
        return new SharkUsage(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
                cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
    }

    @Override
    public void readEntity(Cursor cursor, SharkUsage entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setIsRecentlySended(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(SharkUsage entity, long rowId) {
        // Example: a new usage inserted with a null id gets the next row id, say 10. Storing it
        // here means a later update of its flag hits the same row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(SharkUsage entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(SharkUsage entity) {
        // Needs a non-null entity. SharkUsage equality ignores this id, so two objects can be
        // equal while only one of them has a key.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
