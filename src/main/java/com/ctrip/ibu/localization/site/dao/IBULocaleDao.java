/*
 * Maps IBULocale objects to rows of the IBULOCALE table and back for greenDAO. The Properties
 * ordinals are the cursor offsets that readEntity uses, and bindValues fills the 1-based statement
 * slots in the same order. The column order in createTable, Properties and the read and bind paths
 * must therefore stay aligned. Top currencies are written as one comma-joined string and split
 * back on commas when read. The row id is the key: getKey and hasKey read it, and
 * updateKeyAfterInsert writes the SQLite row id back after an insert.
 */
package com.ctrip.ibu.localization.site.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.ctrip.ibu.localization.site.model.IBULocale;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import java.util.Arrays;
import java.util.List;

/**
 * greenDAO access to the site locales; top currencies are stored as one comma-separated column.
 */
public class IBULocaleDao extends AbstractDao<IBULocale, Long> {

    /**
     * The table name greenDAO uses in the SQL it builds; it must match the quoted name in
     * createTable.
     */
    public static final String TABLENAME = "IBULOCALE";

    /**
     * Column metadata for building queries; each ordinal is the column's position in a cursor row,
     * so Id is 0 and Rank is 8.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Host = new Property(1, String.class, "host", false, "HOST");
        public final static Property Locale = new Property(2, String.class, "locale", false, "LOCALE");
        public final static Property LocaleName = new Property(3, String.class, "localeName", false, "LOCALE_NAME");
        /**
         * Declared as a List but stored as TEXT; the conversion happens in bindValues and
         * readEntity.
         */
        public final static Property TopCurrency = new Property(4, java.util.List.class, "topCurrency", false, "TOP_CURRENCY");
        public final static Property FlagUrl = new Property(5, String.class, "flagUrl", false, "FLAG_URL");
        public final static Property Language = new Property(6, String.class, "language", false, "LANGUAGE");
        public final static Property Site = new Property(7, String.class, "site", false, "SITE");
        public final static Property Rank = new Property(8, int.class, "rank", false, "RANK");
    }

    public IBULocaleDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * With ifNotExists true the statement does nothing on an existing table, so it can run on
     * every open. RANK is NOT NULL because it is always bound from a primitive int.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"IBULOCALE\" (\"_id\" INTEGER PRIMARY KEY, \"HOST\" TEXT, \"LOCALE\" TEXT, \"LOCALE_NAME\" TEXT, \"TOP_CURRENCY\" TEXT, \"FLAG_URL\" TEXT, \"LANGUAGE\" TEXT, \"SITE\" TEXT, \"RANK\" INTEGER NOT NULL);");
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, IBULocale entity) {
        // Statements are reused across entities, so old bindings are cleared first; a null field
        // then leaves its slot unbound, which SQLite stores as NULL.
        stmt.clearBindings();
        Long v1 = entity.getId();
        if (v1 != null) {
            // A null id leaves the primary key unbound, so SQLite assigns a new row id on insert.
            stmt.bindLong(1, v1);
        }
        String v2 = entity.getHost();
        if (v2 != null) {
            stmt.bindString(2, v2);
        }
        String v3 = entity.getLocale();
        if (v3 != null) {
            stmt.bindString(3, v3);
        }
        String v4 = entity.getLocaleName();
        if (v4 != null) {
            stmt.bindString(4, v4);
        }
        List<String> v5 = entity.getTopCurrency();
        if (v5 != null) {
            // For example, a list of USD and CNY is stored as USD,CNY.
            stmt.bindString(5, TextUtils.join(",", v5));
        }
        String v6 = entity.getFlagUrl();
        if (v6 != null) {
            stmt.bindString(6, v6);
        }
        String v7 = entity.getLanguage();
        if (v7 != null) {
            stmt.bindString(7, v7);
        }
        String v8 = entity.getSite();
        if (v8 != null) {
            stmt.bindString(8, v8);
        }
        // Always bound, since rank is a primitive and the column is NOT NULL.
        stmt.bindLong(9, entity.getRank());
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, IBULocale entity) {
        // Wraps the platform statement so both overloads share one binding path.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity's columns, read at the given offset; a NULL
        // column gives a null key.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public IBULocale readEntity(Cursor cursor, int offset) {
        // Offsets follow the Properties ordinals. The currency text is split back on commas, so
        // USD,CNY becomes a two-element list; that list comes from Arrays.asList and cannot grow
        // or shrink.
        return new IBULocale(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
                cursor.isNull(offset + 4) ? null : Arrays.asList(cursor.getString(offset + 4).split(",")),
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6),
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7),
                cursor.getInt(offset + 8));
    }

    @Override
    public void readEntity(Cursor cursor, IBULocale entity, int offset) {
        // Refreshes an existing entity in place, using the same column order as the constructor
        // path above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setHost(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLocale(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLocaleName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTopCurrency(cursor.isNull(offset + 4) ? null : Arrays.asList(cursor.getString(offset + 4).split(",")));
        entity.setFlagUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setLanguage(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSite(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setRank(cursor.getInt(offset + 8));
    }

    @Override
    protected final Long updateKeyAfterInsert(IBULocale entity, long rowId) {
        // Gives the caller's entity the row id SQLite assigned, so later updates and deletes find
        // the same row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(IBULocale entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(IBULocale entity) {
        // An entity counts as stored only when its id is set.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets greenDAO update and refresh existing rows of this table.
        return true;
    }
}
