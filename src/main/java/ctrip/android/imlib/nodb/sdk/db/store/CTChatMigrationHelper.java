/*
 * migrate works through the DAO classes in argument order; for each, a greenDAO DaoConfig supplies
 * the table name and the current column list, which are the only source of the new schema.
 * tableExists decides whether there are rows to keep, and columns lists the old table's columns so
 * that only names both versions share are copied.
 */
package ctrip.android.imlib.nodb.sdk.db.store;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.internal.DaoConfig;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Upgrades the chat tables to the current schema while keeping their rows: each table is copied
 * aside, created anew from its DAO, and the columns both versions share are copied back.
 */
public class CTChatMigrationHelper {

    @SafeVarargs
    public static void migrate(SQLiteDatabase sqliteDb, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        Database db = new StandardDatabase(sqliteDb);
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            DaoConfig config = new DaoConfig(db, daoClass);
            String table = config.tablename;
            String temp = table + "_TEMP";
            boolean exists = tableExists(sqliteDb, table);
            if (exists) {
                // A _TEMP table left over from an earlier run is dropped first, otherwise the
                // rename would fail on the name clash.
                sqliteDb.execSQL("DROP TABLE IF EXISTS \"" + temp + "\"");
                sqliteDb.execSQL("ALTER TABLE \"" + table + "\" RENAME TO \"" + temp + "\"");
            }
            try {
                // createTable is found by reflection as a static method taking (Database,
                // boolean); true asks for if-not-exists. If this fails, the old rows stay in the
                // _TEMP table and a RuntimeException carries the cause.
                Method create = daoClass.getMethod("createTable", Database.class, boolean.class);
                create.invoke(null, db, true);
            } catch (Exception e) {
                throw new RuntimeException("cannot create table " + table, e);
            }
            if (!exists) {
                continue;
            }
            List<String> oldColumns = columns(sqliteDb, temp);
            List<String> shared = new ArrayList<>();
            // Columns are matched by exact, case-sensitive name. Example: old ID, NAME, X and new
            // ID, NAME, Y copy ID and NAME; Y gets its default or null, and X is lost when the
            // temp table is dropped.
            for (String column : config.allColumns) {
                if (oldColumns.contains(column)) {
                    shared.add("\"" + column + "\"");
                }
            }
            if (!shared.isEmpty()) {
                String list = String.join(",", shared);
                sqliteDb.execSQL("INSERT INTO \"" + table + "\" (" + list + ") SELECT " + list + " FROM \"" + temp + "\"");
            }
            sqliteDb.execSQL("DROP TABLE \"" + temp + "\"");
        }
    }

    private static boolean tableExists(SQLiteDatabase db, String table) {
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{table});
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    private static List<String> columns(SQLiteDatabase db, String table) {
        // LIMIT 0 returns no rows, so only the column names are read.
        Cursor cursor = db.rawQuery("SELECT * FROM \"" + table + "\" LIMIT 0", null);
        try {
            return new ArrayList<>(Arrays.asList(cursor.getColumnNames()));
        } finally {
            cursor.close();
        }
    }
}
