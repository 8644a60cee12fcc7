/*
 * Ties the usage database's two DAOs together. createAllTables creates both tables, and the
 * constructors register both DAO classes so the base class builds their configs. newSession passes
 * those configs to a UsageDaoSession. OpenHelper lets an Android open helper create the tables in
 * a new database file at this schema version.
 */
package com.ctrip.ibu.localization.shark.dao.usage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * greenDAO master of the key usage database.
 */
public class UsageDaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1;

    public static void createAllTables(Database db, boolean ifNotExists) {
        SharkUsageDao.createTable(db, ifNotExists);
        SenderStatisticDao.createTable(db, ifNotExists);
    }

    public UsageDaoMaster(SQLiteDatabase db) {
        // Wraps a raw Android database in greenDAO's Database interface and continues with the
        // other constructor.
        this(new StandardDatabase(db));
    }

    public UsageDaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(SharkUsageDao.class);
        registerDaoClass(SenderStatisticDao.class);
    }

    @Override
    public UsageDaoSession newSession() {
        return new UsageDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public UsageDaoSession newSession(IdentityScopeType type) {
        return new UsageDaoSession(db, type, daoConfigMap);
    }

    /**
     * Creates the tables when the database is first opened.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            // Passing SCHEMA_VERSION ties the file's stored version to this schema, so a higher
            // number later makes the platform take the upgrade path instead of onCreate.
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // false is enough here because onCreate runs only for a database that has no tables
            // yet.
            createAllTables(db, false);
        }
    }
}
