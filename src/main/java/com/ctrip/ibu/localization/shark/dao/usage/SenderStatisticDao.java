/*
 * Maps SenderStatistic records to the SENDER_STATISTIC table. createTable defines a row-id key and
 * a NOT NULL timestamp column, bindValues writes both, and the readEntity variants read them back
 * at offsets 0 and 1. After an insert, the new row id is written into the entity, and getKey and
 * hasKey use it from then on.
 */
package com.ctrip.ibu.localization.shark.dao.usage;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ctrip.ibu.localization.shark.dao.usage.SenderStatistic;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * greenDAO access to the upload time record.
 */
public class SenderStatisticDao extends AbstractDao<SenderStatistic, Long> {

    public static final String TABLENAME = "SENDER_STATISTIC";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property LastSendTimeStamp = new Property(1, long.class, "lastSendTimeStamp", false, "LAST_SEND_TIME_STAMP");
    }

    public SenderStatisticDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // LAST_SEND_TIME_STAMP is NOT NULL, matching the primitive long field, so every row has a
        // value.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"SENDER_STATISTIC\" (\"_id\" INTEGER PRIMARY KEY, \"LAST_SEND_TIME_STAMP\" INTEGER NOT NULL);");
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, SenderStatistic entity) {
        stmt.clearBindings();
        Long v1 = entity.getId();
        if (v1 != null) {
            stmt.bindLong(1, v1);
        }
        // Bound unconditionally because a primitive cannot be null, so an unset timestamp is
        // stored as 0.
        stmt.bindLong(2, entity.getLastSendTimeStamp());
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, SenderStatistic entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public SenderStatistic readEntity(Cursor cursor, int offset) {
        // The timestamp is read without an isNull check because the column cannot hold NULL.
        return new SenderStatistic(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
                cursor.getLong(offset + 1));
    }

    @Override
    public void readEntity(Cursor cursor, SenderStatistic entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLastSendTimeStamp(cursor.getLong(offset + 1));
    }

    @Override
    protected final Long updateKeyAfterInsert(SenderStatistic entity, long rowId) {
        // Example: inserting with a null id into an empty table yields row id 1, which is set on
        // the entity and returned as its key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(SenderStatistic entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(SenderStatistic entity) {
        // Needs a non-null entity. False means the record has no row id yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
