/*
 * Keeps one process-wide SQLite store for chat data tied to the logged-in user. initDbStore closes
 * any open helper, records the context and user id, builds a helper for a per-user database file
 * with a unique message index, and starts a background thread whose Handler callers can fetch.
 * Both open methods wrap the helper's database in a new greenDAO session per call and throw while
 * no helper exists, so initialisation must come first and close() returns the store to that state.
 */
package ctrip.android.imlib.nodb.sdk.db.store;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.HandlerThread;

import ctrip.android.imlib.nodb.sdk.IMSDK;
import ctrip.android.imlib.nodb.sdk.db.dao.DaoMaster;
import ctrip.android.imlib.nodb.sdk.db.dao.DaoSession;
import ctrip.android.imlib.nodb.sdk.db.dao.MessageDao;
import ctrip.android.imlib.nodb.sdk.db.util.IMLogger;
import ctrip.android.imlib.nodb.sdk.login.IMLoginInfo;
import ctrip.android.imlib.nodb.sdk.manager.IMLoginManager;

import org.greenrobot.greendao.query.QueryBuilder;

public class CTChatDbStore {

    private IMLogger logger = IMLogger.getLogger(CTChatDbStore.class);

    private static CTChatDbStore dbStore;

    private Context context = null;
    private String loginUserId = "";

    private CTChatSQLiteOpenHelper openHelper;

    private HandlerThread readDbThread;

    /**
     * Runs posted work on readDbThread; null before the first initDbStore.
     */
    private Handler readDbHandler;

    public static CTChatDbStore instance() {
        if (dbStore == null) {
            synchronized (CTChatDbStore.class) {
                if (dbStore == null) {
                    dbStore = new CTChatDbStore();
                }
            }
        }
        return dbStore;
    }

    private CTChatDbStore() {
    }

    private void isInitOk() {
        if (this.openHelper == null) {
            this.logger.e("CTChatDbStore#isInit not success or start,cause by openHelper is null");
            throw new RuntimeException("CTChatDbStore#isInit not success or start,cause by openHelper is null");
        }
    }

    /**
     * Does nothing when no helper is open; the read thread and its Handler are left in place.
     */
    public void close() {
        SQLiteOpenHelper openHelper = this.openHelper;
        if (openHelper != null) {
            openHelper.close();
            this.openHelper = null;
            this.context = null;
            this.loginUserId = "";
        }
    }

    public String getLoginUserId() {
        return this.loginUserId;
    }

    public CTChatSQLiteOpenHelper getOpenHelper() {
        return this.openHelper;
    }

    public Handler getReadDbHandler() {
        return this.readDbHandler;
    }

    public void initDbStore(Context context, String userId) {
        this.logger.i("DB init & loginUserId:" + userId);
        // A null userId fails on isEmpty with a NullPointerException first.
        if (context == null || userId.isEmpty()) {
            throw new RuntimeException("#CTChatDbStore# initDbStore exception : login userid is null !");
        }
        close();
        // Reference comparison; since close() has just cleared both fields whenever a helper was
        // open, re-initialising with the same arguments still rebuilds the helper and starts
        // another thread.
        if (this.context != context || this.loginUserId != userId) {
            this.context = context;
            this.loginUserId = userId;
            upgradeDatabase();
            this.readDbThread = new HandlerThread("CTChatDbStoreThread");
            this.readDbThread.start();
            this.readDbHandler = new Handler(this.readDbThread.getLooper());
        }
    }

    /**
     * Synchronized with openWritableDb; each call builds a new DaoMaster and session.
     */
    public synchronized DaoSession openReadableDb() {
        DaoSession result;
        isInitOk();
        SQLiteDatabase db = this.openHelper.getReadableDatabase();
        result = new DaoMaster(db).newSession();
        // Static greenDAO flags: once set, they stay on for every query builder.
        if (IMSDK.getSDKOptions().enableLog) {
            QueryBuilder.LOG_SQL = true;
            QueryBuilder.LOG_VALUES = true;
        }
        return result;
    }

    public synchronized DaoSession openWritableDb() {
        DaoSession result;
        isInitOk();
        SQLiteDatabase db = this.openHelper.getWritableDatabase();
        result = new DaoMaster(db).newSession();
        if (IMSDK.getSDKOptions().enableLog) {
            QueryBuilder.LOG_SQL = true;
            QueryBuilder.LOG_VALUES = true;
        }
        return result;
    }

    public void upgradeDatabase() {
        this.logger.i("upgradeDatabase in...");
        IMLoginInfo loginInfo = IMLoginManager.instance().currentLoginInfo();
        String uid = null;
        if (loginInfo != null) {
            uid = loginInfo.getUidForDB();
        }
        // Uses the login manager's uid, not initDbStore's userId: uid "42" gives CTChat2_42.db,
        // and no login info gives CTChat2_null.db.
        String dbName = "CTChat2_" + uid + ".db";
        // Assigned before indexing, so a failed index step still leaves the helper set.
        CTChatSQLiteOpenHelper helper = this.openHelper = new CTChatSQLiteOpenHelper(IMSDK.getContext(), dbName, null);
        try {
            createDatabaseIndex(helper.getWritableDatabase());
        } catch (Exception e) {
            if (IMSDK.getSDKOptions().enableLog) {
                e.printStackTrace();
            }
        }
        this.logger.i("upgradeDatabase out... & openHelper = " + this.openHelper);
    }

    private void createDatabaseIndex(SQLiteDatabase db) {
        // IF NOT EXISTS makes reruns harmless; SQLite then rejects a second MESSAGE row with the
        // same conversation ID, message ID and timestamp, and index creation fails, only logged,
        // if such duplicates already exist.
        String sql = "CREATE UNIQUE INDEX IF NOT EXISTS message_index on MESSAGE (" + MessageDao.Properties.ConversationID.columnName + "," + MessageDao.Properties.MessageID.columnName + "," + MessageDao.Properties.Timestamp.columnName + ")";
        this.logger.d("message index sql = " + sql);
        try {
            db.execSQL(sql);
        } catch (SQLException e) {
            e.printStackTrace();
            this.logger.d("create message index exception & msg = " + sql);
        }
    }
}
