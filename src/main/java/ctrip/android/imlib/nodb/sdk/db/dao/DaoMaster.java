/*
 * Ties the eight DAOs of the chat database to one schema version. The constructor registers each
 * DAO class, which fills the config map that newSession hands to every DaoSession. The static
 * helpers create or drop all eight tables in one fixed order. OpenHelper calls createAllTables
 * when Android creates a new database file at SCHEMA_VERSION.
 */
package ctrip.android.imlib.nodb.sdk.db.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Schema of the chat database: registers every DAO and opens sessions over one database.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed both to AbstractDaoMaster and to OpenHelper. Raising it makes Android run the
     * helper's upgrade path on databases created with a lower version.
     */
    public static final int SCHEMA_VERSION = 6;

    /**
     * Wraps the raw SQLiteDatabase in greenDAO's StandardDatabase so both constructors share the
     * same registration.
     */
    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(ConversationDao.class);
        registerDaoClass(GroupInfoDao.class);
        registerDaoClass(GroupMemberDao.class);
        registerDaoClass(MessageDao.class);
        registerDaoClass(ThreadDao.class);
        registerDaoClass(UserInfoDao.class);
        registerDaoClass(SyncFlagDao.class);
        registerDaoClass(ContactInfoDao.class);
    }

    @Override
    public DaoSession newSession() {
        // The default Session identity scope means that, within one session, loading the same key
        // again returns the same entity instance.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Creates the eight tables one after another; if one CREATE fails, the tables before it
     * already exist.
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        ConversationDao.createTable(db, ifNotExists);
        GroupInfoDao.createTable(db, ifNotExists);
        GroupMemberDao.createTable(db, ifNotExists);
        MessageDao.createTable(db, ifNotExists);
        ThreadDao.createTable(db, ifNotExists);
        UserInfoDao.createTable(db, ifNotExists);
        SyncFlagDao.createTable(db, ifNotExists);
        ContactInfoDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(Database db, boolean ifExists) {
        ConversationDao.dropTable(db, ifExists);
        GroupInfoDao.dropTable(db, ifExists);
        GroupMemberDao.dropTable(db, ifExists);
        MessageDao.dropTable(db, ifExists);
        ThreadDao.dropTable(db, ifExists);
        UserInfoDao.dropTable(db, ifExists);
        SyncFlagDao.dropTable(db, ifExists);
        ContactInfoDao.dropTable(db, ifExists);
    }

    /**
     * Creates every table on a fresh database; subclasses decide how to upgrade.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // Uses ifNotExists false because onCreate runs only for a new database file, so a
            // table that already exists raises an error instead of being reused silently.
            createAllTables(db, false);
        }
    }
}
