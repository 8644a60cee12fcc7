/*
 * Ties the five DAOs of the shark database together. createAllTables runs each DAO's CREATE TABLE,
 * and the constructor registers each DAO class so the base class builds a DaoConfig for it.
 * newSession hands those configs to a SharkDaoSession. The class lists here and in SharkDaoSession
 * must match, or a session asks for a config that was never built.
 */
package com.ctrip.ibu.localization.shark.dao.shark;

import com.ctrip.ibu.localization.site.dao.IBUCurrencyDao;
import com.ctrip.ibu.localization.site.dao.IBULocaleDao;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * greenDAO master of the shark database (translations, locales, versions and the site tables).
 * SCHEMA_VERSION follows the bundled database's version (see DBVersionConfig).
 */
public class SharkDaoMaster extends AbstractDaoMaster {
    public static int SCHEMA_VERSION = 1;

    public static void createAllTables(Database db, boolean ifNotExists) {
        // With ifNotExists true, this can run over a database that already holds some of the
        // tables.
        MultiLanguageDao.createTable(db, ifNotExists);
        AppLocalesDao.createTable(db, ifNotExists);
        ModuleUpdateDao.createTable(db, ifNotExists);
        IBULocaleDao.createTable(db, ifNotExists);
        IBUCurrencyDao.createTable(db, ifNotExists);
    }

    public SharkDaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(MultiLanguageDao.class);
        registerDaoClass(AppLocalesDao.class);
        registerDaoClass(ModuleUpdateDao.class);
        registerDaoClass(IBULocaleDao.class);
        registerDaoClass(IBUCurrencyDao.class);
    }

    @Override
    public SharkDaoSession newSession() {
        // The Session identity scope caches loaded entities per session, so loading the same key
        // twice returns the same object.
        return new SharkDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public SharkDaoSession newSession(IdentityScopeType type) {
        return new SharkDaoSession(db, type, daoConfigMap);
    }
}
