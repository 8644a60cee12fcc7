/*
 * Keeps one shared DB per DBType, along with the file name configured for each type, an
 * application Context and an optional exception listener. Callers call setContext, register file
 * names with configDB, and then get cached DB objects from getInstance, which creates a DB on
 * first request. Every DB reports its failures through actionWhenDBException to the listener, if
 * one is set.
 */
package ctrip.business.orm;

import android.content.Context;

import ctrip.foundation.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class DbManage {
    private static final String VER = "1.0.0";
    /**
     * Shared by every DB that newInstance creates; getInstance(DBType) returns null until this is
     * set.
     */
    private static Context context;
    private static DBExceptionHandler dbExceptionHandler;
    /**
     * Cache of DB objects, filled by newInstance and read by getInstance.
     */
    private static Map<DBType, DB> dbHandlerMap;
    /**
     * File names registered through configDB; DB's DBType constructor reads them through
     * getDBFileNameMap.
     */
    private static Map<DBType, String> dbFileMap;

    public interface DBExceptionHandler {
        void onException(Exception exception, String str);
    }

    public enum DBType {
        ctripTrainInfo,
        ctripHotelInfo,
        DB_Hotel,
        DB_Hotel_Business,
        DB_Flight,
        DB_Train,
        DB_Destination,
        DB_Schedule,
        DB_Payment,
        DB_TOUR,
        DB_Common
    }

    static {
        dbHandlerMap = new HashMap();
        dbFileMap = new HashMap();
    }

    /**
     * Without a registered handler, the exception is dropped here.
     */
    public static void actionWhenDBException(Exception e, String dbName) {
        if (dbExceptionHandler != null) {
            dbExceptionHandler.onException(e, dbName);
        }
    }

    /**
     * Closes every cached DB but leaves the objects in the map, so getInstance still returns the
     * closed instances afterwards.
     */
    public static synchronized void closeAllDB() {
        synchronized (DbManage.class) {
            for (DBType key : dbHandlerMap.keySet()) {
                DB db = dbHandlerMap.get(key);
                if (db != null) {
                    db.close();
                }
            }
        }
    }

    /**
     * A null or empty name is ignored, so any earlier mapping for the type stays in place.
     */
    public static synchronized void configDB(DBType dbType, String dbName) {
        synchronized (DbManage.class) {
            if (dbName != null && dbName.length() > 0) {
                dbFileMap.put(dbType, dbName);
            }
        }
    }

    /**
     * Returns the live map itself, so changes made by callers affect later lookups.
     */
    public static Map<DBType, String> getDBFileNameMap() {
        return dbFileMap;
    }

    public static Map<DBType, DB> getDBHandlerMap() {
        return dbHandlerMap;
    }

    /**
     * ctx is used only when no context has been stored yet. On a cache miss a DB is created; a
     * failure there is printed and null is returned.
     */
    public static synchronized DB getInstance(Context ctx, DBType dbType) {
        DB db;
        synchronized (DbManage.class) {
            if (context == null) {
                context = ctx;
            }
            db = dbHandlerMap.get(dbType);
            if (db == null) {
                try {
                    db = newInstance(dbType);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return db;
    }

    /**
     * Always builds a new DB and replaces any cached one for the type. Only DB_Common has a
     * default file name; other unconfigured types pass a null name.
     */
    public static synchronized DB newInstance(DBType dbType) {
        DB db = null;
        synchronized (DbManage.class) {
            try {
                String dbFileName = dbFileMap.get(dbType);
                // the common database falls back to its default file name
                if (StringUtil.isEmpty(dbFileName) && dbType.equals(DBType.DB_Common)) {
                    dbFileName = "ctrip_common.db";
                }
                db = new DB(context, dbFileName);
                dbHandlerMap.put(dbType, db);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return db;
    }

    /**
     * The first call stores the application context; any later call stores ctx exactly as given.
     */
    public static synchronized void setContext(Context ctx) {
        synchronized (DbManage.class) {
            if (context == null) {
                context = ctx.getApplicationContext();
            } else {
                context = ctx;
            }
        }
    }

    public static void setDbExceptionHandler(DBExceptionHandler handler) {
        dbExceptionHandler = handler;
    }

    /**
     * Returns null, after printing a stack trace, when setContext has not been called yet.
     */
    public static synchronized DB getInstance(DBType dbType) {
        DB db;
        synchronized (DbManage.class) {
            if (context == null) {
                try {
                    throw new Exception("Need to call setContext(Context) before using this API.");
                } catch (Exception e) {
                    e.printStackTrace();
                    db = null;
                }
            } else {
                db = getInstance(context, dbType);
            }
        }
        return db;
    }

    public static String getVersion() {
        return VER;
    }
}
