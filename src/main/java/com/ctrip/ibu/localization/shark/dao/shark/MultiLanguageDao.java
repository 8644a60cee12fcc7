/*
 * Maps MultiLanguage translation rows to the MULTI_LANGUAGE table. createTable adds a UNIQUE
 * constraint over app id, key and language on top of the row-id key. bindValues writes the five
 * fields in column order, and the readEntity variants read them back at the same offsets. The id
 * is the SQLite row id and is copied into the entity after an insert; getKey and hasKey then rely
 * on it for updates and deletes.
 */
package com.ctrip.ibu.localization.shark.dao.shark;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ctrip.ibu.localization.shark.dao.shark.MultiLanguage;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * greenDAO access to the translations table; a row with the same app id, key and language is replaced.
 */
public class MultiLanguageDao extends AbstractDao<MultiLanguage, Long> {

    public static final String TABLENAME = "MULTI_LANGUAGE";

    /**
     * Ordinals 0 to 4 equal the cursor offsets added in readEntity and are one less than the bind
     * indices in bindValues.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property SharkApplicationId = new Property(1, Integer.class, "sharkApplicationId", false, "SHARK_APPLICATION_ID");
        public final static Property Key = new Property(2, String.class, "key", false, "KEY");
        public final static Property Language = new Property(3, String.class, "language", false, "LANGUAGE");
        public final static Property Value = new Property(4, String.class, "value", false, "VALUE");
    }

    public MultiLanguageDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // SQLite's UNIQUE treats NULLs as distinct, so rows with a null app id, key or language
        // never conflict. Only fully filled triples are held to one row, and a plain insert of a
        // second such row fails.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"MULTI_LANGUAGE\" (\"_id\" INTEGER PRIMARY KEY, \"SHARK_APPLICATION_ID\" INTEGER, \"KEY\" TEXT, \"LANGUAGE\" TEXT, \"VALUE\" TEXT, UNIQUE(\"SHARK_APPLICATION_ID\",\"KEY\",\"LANGUAGE\"));");
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, MultiLanguage entity) {
        // Without clearing, a null field would keep the value bound for the previous entity on
        // this reused statement.
        stmt.clearBindings();
        Long v1 = entity.getId();
        if (v1 != null) {
            stmt.bindLong(1, v1);
        }
        Integer v2 = entity.getSharkApplicationId();
        if (v2 != null) {
            // The Integer app id is bound with bindLong, the statement's only integer binding, and
            // readEntity reads it back with getInt.
            stmt.bindLong(2, v2);
        }
        String v3 = entity.getKey();
        if (v3 != null) {
            stmt.bindString(3, v3);
        }
        String v4 = entity.getLanguage();
        if (v4 != null) {
            stmt.bindString(4, v4);
        }
        String v5 = entity.getValue();
        if (v5 != null) {
            stmt.bindString(5, v5);
        }
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, MultiLanguage entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public MultiLanguage readEntity(Cursor cursor, int offset) {
        // Arguments follow the constructor's order (id, app id, key, language, value), which is
        // also the column order.
        return new MultiLanguage(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
                cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    @Override
    public void readEntity(Cursor cursor, MultiLanguage entity, int offset) {
        // Overwrites every field of an existing object from the row, nulls included, so no stale
        // value on it survives.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSharkApplicationId(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setKey(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLanguage(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setValue(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    @Override
    protected final Long updateKeyAfterInsert(MultiLanguage entity, long rowId) {
        // Example: inserting an entity with no id gets the next row id, say 42. That id is stored
        // on the entity and returned as its key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MultiLanguage entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(MultiLanguage entity) {
        // Needs a non-null entity. False means the object carries no row id.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
