/*
 * Maps IBUCurrency records to the IBUCURRENCY table. createTable defines a row-id key plus NAME,
 * SYMBOL and SHARK_KEY text columns. bindValues copies the four fields into a statement, and the
 * readEntity variants read them back in the same order. The shark database's master creates this
 * table and registers this DAO next to its own, so the table lives in that database. After an
 * insert, the new row id is stored on the entity for later updates and deletes.
 */
package com.ctrip.ibu.localization.site.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ctrip.ibu.localization.site.model.IBUCurrency;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * greenDAO access to the site currencies.
 */
public class IBUCurrencyDao extends AbstractDao<IBUCurrency, Long> {

    public static final String TABLENAME = "IBUCURRENCY";

    /**
     * Ordinals match the column order and the cursor offsets, and bind indices are the ordinal
     * plus one.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Symbol = new Property(2, String.class, "symbol", false, "SYMBOL");
        public final static Property SharkKey = new Property(3, String.class, "sharkKey", false, "SHARK_KEY");
    }

    public IBUCurrencyDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // The table has no UNIQUE constraint, so inserting the same currency twice without an id
        // gives two rows.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"IBUCURRENCY\" (\"_id\" INTEGER PRIMARY KEY, \"NAME\" TEXT, \"SYMBOL\" TEXT, \"SHARK_KEY\" TEXT);");
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, IBUCurrency entity) {
        // Clears old bindings first, so a null name, symbol or shark key is stored as NULL rather
        // than the previous entity's value.
        stmt.clearBindings();
        Long v1 = entity.getId();
        if (v1 != null) {
            stmt.bindLong(1, v1);
        }
        String v2 = entity.getName();
        if (v2 != null) {
            stmt.bindString(2, v2);
        }
        String v3 = entity.getSymbol();
        if (v3 != null) {
            stmt.bindString(3, v3);
        }
        String v4 = entity.getSharkKey();
        if (v4 != null) {
            stmt.bindString(4, v4);
        }
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, IBUCurrency entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public IBUCurrency readEntity(Cursor cursor, int offset) {
        // Offsets 0 to 3 follow the column order id, NAME, SYMBOL, SHARK_KEY, and a NULL column
        // gives a null field.
        return new IBUCurrency(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    public void readEntity(Cursor cursor, IBUCurrency entity, int offset) {
        // Overwrites all four fields of the given object, nulls included, so a refreshed entity
        // matches the row exactly.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSymbol(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSharkKey(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(IBUCurrency entity, long rowId) {
        // Example: inserting with a null id returns the new row id, say 3, which is written to the
        // entity so getKey finds it.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(IBUCurrency entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(IBUCurrency entity) {
        // Needs a non-null entity. False means the object has no row id.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
