/*
 * Maps AppLocales objects to the APP_LOCALES table for greenDAO. createTable builds the
 * three-column table, bindValues copies an object's fields into an insert or update statement, and
 * the readEntity variants turn a cursor row back into an object. The key is the SQLite row id, so
 * after an insert the library passes the new row id to updateKeyAfterInsert, which writes it into
 * the object. All these methods share one column order: id, LOCALE, BASE_LOCALE at ordinals 0 to
 * 2.
 */
package com.ctrip.ibu.localization.shark.dao.shark;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ctrip.ibu.localization.shark.dao.shark.AppLocales;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * greenDAO access to the locales the translations exist for.
 */
public class AppLocalesDao extends AbstractDao<AppLocales, Long> {

    public static final String TABLENAME = "APP_LOCALES";

    /**
     * Each Property's ordinal is the column's position in the CREATE TABLE statement and the
     * offset readEntity adds. Bind indices are one higher, so changing a column means changing all
     * three places together.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Locale = new Property(1, String.class, "locale", false, "LOCALE");
        public final static Property BaseLocale = new Property(2, String.class, "baseLocale", false, "BASE_LOCALE");
    }

    public AppLocalesDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // _id is INTEGER PRIMARY KEY, so it is the row id and an insert with no id bound lets
        // SQLite pick the next one. With ifNotExists false the statement fails if the table
        // already exists.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"APP_LOCALES\" (\"_id\" INTEGER PRIMARY KEY, \"LOCALE\" TEXT, \"BASE_LOCALE\" TEXT);");
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, AppLocales entity) {
        // SQLite keeps a statement's old bindings until they are cleared, and compiled statements
        // are reused between entities. Clearing first makes every null field below go in as NULL
        // instead of the previous entity's value.
        stmt.clearBindings();
        Long v1 = entity.getId();
        if (v1 != null) {
            stmt.bindLong(1, v1);
        }
        String v2 = entity.getLocale();
        if (v2 != null) {
            stmt.bindString(2, v2);
        }
        String v3 = entity.getBaseLocale();
        if (v3 != null) {
            stmt.bindString(3, v3);
        }
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, AppLocales entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public AppLocales readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row, so the columns can follow others
        // in a wider query. NULL columns stay null instead of becoming 0 or an empty value.
        return new AppLocales(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    public void readEntity(Cursor cursor, AppLocales entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLocale(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setBaseLocale(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected final Long updateKeyAfterInsert(AppLocales entity, long rowId) {
        // Example: an entity inserted with a null id gets row id 5 from SQLite. Storing it here
        // lets later update or delete calls find that row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(AppLocales entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(AppLocales entity) {
        // Unlike getKey, this needs a non-null entity. A null id means the object carries no row
        // id yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
