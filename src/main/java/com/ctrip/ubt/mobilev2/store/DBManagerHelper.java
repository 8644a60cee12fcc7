package com.ctrip.ubt.mobilev2.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.ctrip.ubt.mobile.common.DispatcherContext;
import com.ctrip.ubt.mobile.common.Message;
import com.ctrip.ubt.mobile.common.UBTPriorityType;
import com.ctrip.ubt.mobile.util.LogCatUtil;
import com.ctrip.ubt.mobilev2.common.ConfigManager;
import com.ctrip.ubt.protobuf.Payload;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SQLite queue of unsent messages: one table per send priority (priority 99 is realtime) and
 * a key/value config table. Rows hold the encoded Payload and the retry count.
 */
public class DBManagerHelper extends SQLiteOpenHelper {
    private static final String LOG_TAG = "UBTMobileAgent-DBManagerHelper";
    private static final String DB_NAME = "ubt_queue.db";
    private static final int DB_VERSION = 1;
    private static final String CONFIG_TABLE = "ubt_config";
    private static final int REALTIME_PRIORITY = 99;
    private static volatile DBManagerHelper instance;
    private final Context context;

    private DBManagerHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    public static DBManagerHelper getInstance() {
        if (instance == null) {
            synchronized (DBManagerHelper.class) {
                if (instance == null) {
                    instance = new DBManagerHelper(DispatcherContext.getInstance().getContext());
                }
            }
        }
        return instance;
    }

    private static String table(UBTPriorityType type) {
        return type == UBTPriorityType.REALTIME ? "ubt_realtime" : "ubt_normal";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (UBTPriorityType type : UBTPriorityType.values()) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + table(type) + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " type TEXT, type_id INTEGER, version TEXT, priority INTEGER, offer_time INTEGER,"
                    + " expire_time INTEGER, retry INTEGER DEFAULT 0, routing_key TEXT, payload BLOB)");
        }
        db.execSQL("CREATE TABLE IF NOT EXISTS " + CONFIG_TABLE + " (key TEXT PRIMARY KEY, value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    public synchronized boolean save(List<Message> messages) {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            db.beginTransaction();
            for (Message message : messages) {
                if (message == null || message.getPayload() == null) continue;
                UBTPriorityType type = message.getPriority() == REALTIME_PRIORITY ? UBTPriorityType.REALTIME : UBTPriorityType.NORMAL;
                ContentValues values = new ContentValues();
                values.put("type", message.getType());
                values.put("type_id", message.getTypeId());
                values.put("version", message.getVersion());
                values.put("priority", message.getPriority());
                values.put("offer_time", message.getOfferTime());
                values.put("expire_time", message.getExpireTime());
                values.put("retry", message.getRetry());
                values.put("routing_key", message.getRouting_key());
                values.put("payload", Payload.ADAPTER.encode(message.getPayload()));
                db.insert(table(type), null, values);
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Throwable t) {
            LogCatUtil.e(LOG_TAG, "save messages failed", t);
            return false;
        } finally {
            endTransaction(db);
        }
    }

    private static void endTransaction(SQLiteDatabase db) {
        try {
            if (db != null && db.inTransaction()) db.endTransaction();
        } catch (Throwable ignored) {
        }
    }

    /**
     * The oldest unit messages of the queue. Expired rows are dropped first, and the types named
     * in DISPATCH_EXCLUDE_TYPES are left in the queue.
     */
    public synchronized List<Message> query(int unit, UBTPriorityType type) {
        List<Message> result = new ArrayList<Message>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.delete(table(type), "expire_time > 0 AND expire_time < ?", new String[]{String.valueOf(System.currentTimeMillis())});
            List<String> args = new ArrayList<String>();
            StringBuilder where = new StringBuilder();
            String excludes = ConfigManager.getInstance().getQueryExcludeTypes();
            if (!TextUtils.isEmpty(excludes)) {
                for (String exclude : excludes.split(",")) {
                    if (TextUtils.isEmpty(exclude.trim())) continue;
                    where.append(where.length() == 0 ? "type NOT IN (?" : ",?");
                    args.add(exclude.trim());
                }
                if (where.length() > 0) where.append(')');
            }
            cursor = db.query(table(type), null, where.length() == 0 ? null : where.toString(),
                    args.toArray(new String[0]), null, null, "id ASC", String.valueOf(unit));
            while (cursor.moveToNext()) {
                Payload payload = Payload.ADAPTER.decode(cursor.getBlob(cursor.getColumnIndexOrThrow("payload")));
                Message message = new Message(cursor.getString(cursor.getColumnIndexOrThrow("type")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("type_id")),
                        cursor.getString(cursor.getColumnIndexOrThrow("version")),
                        cursor.getShort(cursor.getColumnIndexOrThrow("priority")),
                        cursor.getLong(cursor.getColumnIndexOrThrow("offer_time")),
                        payload, cursor.getString(cursor.getColumnIndexOrThrow("routing_key")));
                message.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
                message.setExpireTime(cursor.getLong(cursor.getColumnIndexOrThrow("expire_time")));
                message.setRetry(cursor.getInt(cursor.getColumnIndexOrThrow("retry")));
                message.setExt(1);
                result.add(message);
            }
        } catch (Throwable t) {
            LogCatUtil.e(LOG_TAG, "query messages failed", t);
        } finally {
            if (cursor != null) cursor.close();
        }
        return result;
    }

    private static String idList(List<Long> ids, List<String> args) {
        StringBuilder in = new StringBuilder("id IN (");
        for (int i = 0; i < ids.size(); i++) {
            in.append(i == 0 ? "?" : ",?");
            args.add(String.valueOf(ids.get(i)));
        }
        return in.append(')').toString();
    }

    public synchronized boolean remove(List<Long> ids, UBTPriorityType type) {
        try {
            List<String> args = new ArrayList<String>();
            getWritableDatabase().delete(table(type), idList(ids, args), args.toArray(new String[0]));
            return true;
        } catch (Throwable t) {
            LogCatUtil.e(LOG_TAG, "remove messages failed", t);
            return false;
        }
    }

    /** Counts one more failed send for each message. */
    public synchronized boolean update(List<Long> ids, UBTPriorityType type) {
        try {
            List<String> args = new ArrayList<String>();
            getWritableDatabase().execSQL("UPDATE " + table(type) + " SET retry = retry + 1 WHERE " + idList(ids, args), args.toArray());
            return true;
        } catch (Throwable t) {
            LogCatUtil.e(LOG_TAG, "update messages failed", t);
            return false;
        }
    }

    /** Deletes the count oldest messages of the queue. */
    public synchronized void removeIfOverMax(int count, UBTPriorityType type) {
        if (count < 1) return;
        try {
            getWritableDatabase().execSQL("DELETE FROM " + table(type) + " WHERE id IN (SELECT id FROM " + table(type)
                    + " ORDER BY id ASC LIMIT ?)", new Object[]{count});
        } catch (Throwable t) {
            LogCatUtil.e(LOG_TAG, "remove over max failed", t);
        }
    }

    public synchronized long getRowCount(UBTPriorityType type) {
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + table(type), null);
            return cursor.moveToFirst() ? cursor.getLong(0) : 0L;
        } catch (Throwable t) {
            LogCatUtil.e(LOG_TAG, "count messages failed", t);
            return 0L;
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /** Whether the queue holds the configured capacity of messages. */
    public boolean getDBIsFull() {
        return getRowCount(UBTPriorityType.REALTIME) + getRowCount(UBTPriorityType.NORMAL)
                >= ConfigManager.getInstance().getDBCapacity();
    }

    public double getDBFileKBytes() {
        File file = context.getDatabasePath(DB_NAME);
        return file.exists() ? file.length() / 1024.0d : 0d;
    }

    public synchronized Map<String, String> queryAllConfig() {
        Map<String, String> result = new HashMap<String, String>();
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query(CONFIG_TABLE, new String[]{"key", "value"}, null, null, null, null, null);
            while (cursor.moveToNext()) {
                result.put(cursor.getString(0), cursor.getString(1));
            }
        } catch (Throwable t) {
            LogCatUtil.e(LOG_TAG, "query config failed", t);
        } finally {
            if (cursor != null) cursor.close();
        }
        return result;
    }

    public synchronized String queryConfigByKey(String key, String defaultValue) {
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query(CONFIG_TABLE, new String[]{"value"}, "key = ?", new String[]{key}, null, null, null);
            return cursor.moveToFirst() && cursor.getString(0) != null ? cursor.getString(0) : defaultValue;
        } catch (Throwable t) {
            LogCatUtil.e(LOG_TAG, "query config failed", t);
            return defaultValue;
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    public synchronized void saveConfig(Map<String, String> config) {
        for (Map.Entry<String, String> entry : config.entrySet()) {
            updateConfig(entry.getKey(), entry.getValue());
        }
    }

    public synchronized boolean updateConfig(String key, String value) {
        try {
            ContentValues values = new ContentValues();
            values.put("key", key);
            values.put("value", value);
            getWritableDatabase().insertWithOnConflict(CONFIG_TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            return true;
        } catch (Throwable t) {
            LogCatUtil.e(LOG_TAG, "update config failed", t);
            return false;
        }
    }
}
