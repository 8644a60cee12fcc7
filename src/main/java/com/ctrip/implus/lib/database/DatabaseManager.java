/*
 * Keeps one process-wide instance that holds a write session and a no-identity-scope read session
 * over the same database. init must run before the getters, which return null until then and again
 * after close.
 */
package com.ctrip.implus.lib.database;

import android.content.Context;

import com.ctrip.implus.lib.database.model.DaoMaster;
import com.ctrip.implus.lib.database.model.DaoSession;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Opens the signed-in user's implus database (one file a user) and hands out its DAO sessions.
 */
public class DatabaseManager {

    /**
     * volatile so the double-checked lock in getInstance never hands out a partly built instance.
     */
    private static volatile DatabaseManager instance;

    private String dbName;
    private DaoSession readSession;
    private DaoSession writeSession;

    public static DatabaseManager getInstance() {
        if (instance == null) {
            synchronized (DatabaseManager.class) {
                if (instance == null) instance = new DatabaseManager();
            }
        }
        return instance;
    }

    /** Opens the database of this name; opening the one already open keeps its sessions. */
    public synchronized void init(Context context, String name) {
        // Calling init again with the current name does nothing; name must not be null.
        if (name.equals(dbName) && writeSession != null) return;
        // Closing first means that switching to another name never leaves two databases open.
        close();
        Database db = new DaoMaster.DevOpenHelper(context.getApplicationContext(), name).getWritableDb();
        DaoMaster master = new DaoMaster(db);
        writeSession = master.newSession();
        // no identity scope for reads: a row read again shows what the write session stored since
        readSession = master.newSession(IdentityScopeType.None);
        dbName = name;
    }

    public synchronized void close() {
        // Both sessions wrap the same database, so closing it through the write session also ends
        // the read session.
        if (writeSession != null) writeSession.getDatabase().close();
        writeSession = null;
        readSession = null;
        dbName = null;
    }

    public DaoSession getReadDaoSession() {
        return readSession;
    }

    public DaoSession getWriteDaoSession() {
        return writeSession;
    }
}
