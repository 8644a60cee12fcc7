/*
 * Maps ModuleUpdate objects to the MODULE_UPDATE table, which holds one version string per locale
 * name. The key here is the LOCALE_NAME text column rather than a row id, so readKey, getKey and
 * updateKeyAfterInsert all work with the name. bindValues and the readEntity variants share the
 * column order LOCALE_NAME, then LOCALE_VERSION.
 */
package com.ctrip.ibu.localization.shark.dao.shark;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ctrip.ibu.localization.site.model.ModuleUpdate;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * greenDAO access to the translation version of each locale, keyed by the locale.
 */
public class ModuleUpdateDao extends AbstractDao<ModuleUpdate, String> {

    public static final String TABLENAME = "MODULE_UPDATE";

    public static class Properties {
        public final static Property LocaleName = new Property(0, String.class, "localeName", true, "LOCALE_NAME");
        public final static Property LocaleVersion = new Property(1, String.class, "localeVersion", false, "LOCALE_VERSION");
    }

    public ModuleUpdateDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // LOCALE_NAME is a NOT NULL primary key. An entity with a null name leaves parameter 1
        // unbound, and SQLite rejects the row. A plain insert of a second row with the same name
        // also fails.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"MODULE_UPDATE\" (\"LOCALE_NAME\" TEXT PRIMARY KEY NOT NULL, \"LOCALE_VERSION\" TEXT);");
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, ModuleUpdate entity) {
        // Clears the previous entity's bindings, so a null version is stored as NULL rather than
        // the last bound value.
        stmt.clearBindings();
        String v1 = entity.getLocaleName();
        if (v1 != null) {
            stmt.bindString(1, v1);
        }
        String v2 = entity.getLocaleVersion();
        if (v2 != null) {
            stmt.bindString(2, v2);
        }
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ModuleUpdate entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key column is text, so it is read with getString. A NULL column gives a null key.
        return cursor.isNull(offset) ? null : cursor.getString(offset);
    }

    @Override
    public ModuleUpdate readEntity(Cursor cursor, int offset) {
        return new ModuleUpdate(
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    @Override
    public void readEntity(Cursor cursor, ModuleUpdate entity, int offset) {
        entity.setLocaleName(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setLocaleVersion(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    @Override
    protected final String updateKeyAfterInsert(ModuleUpdate entity, long rowId) {
        // The row id from SQLite is ignored because the text name already is the key, and nothing
        // on the entity changes.
        return entity.getLocaleName();
    }

    @Override
    public String getKey(ModuleUpdate entity) {
        return entity != null ? entity.getLocaleName() : null;
    }

    @Override
    public boolean hasKey(ModuleUpdate entity) {
        // Needs a non-null entity and returns true once a locale name is set.
        return entity.getLocaleName() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
