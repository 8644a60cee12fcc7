/*
 * Holds one instance of each shark database DAO for a session. The constructor gives each DAO its
 * own copy of the master's config, set to the requested identity scope. It then registers each DAO
 * under its entity class so the session's generic calls can route an entity to the right DAO. All
 * DAOs of a session share its database.
 */
package com.ctrip.ibu.localization.shark.dao.shark;

import com.ctrip.ibu.localization.site.dao.IBUCurrencyDao;
import com.ctrip.ibu.localization.site.dao.IBULocaleDao;
import com.ctrip.ibu.localization.site.model.IBUCurrency;
import com.ctrip.ibu.localization.site.model.IBULocale;
import com.ctrip.ibu.localization.site.model.ModuleUpdate;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * The DAOs of the shark database.
 */
public class SharkDaoSession extends AbstractDaoSession {
    private final MultiLanguageDao multiLanguageDao;
    private final AppLocalesDao appLocalesDao;
    private final ModuleUpdateDao moduleUpdateDao;
    private final IBULocaleDao localeDao;
    private final IBUCurrencyDao ibuCurrencyDao;

    public SharkDaoSession(Database db, IdentityScopeType type,
                           Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // The config map must contain every DAO class used here. A missing one makes map.get
        // return null, and the clone throws.
        multiLanguageDao = new MultiLanguageDao(config(daoConfigMap, MultiLanguageDao.class, type), this);
        appLocalesDao = new AppLocalesDao(config(daoConfigMap, AppLocalesDao.class, type), this);
        moduleUpdateDao = new ModuleUpdateDao(config(daoConfigMap, ModuleUpdateDao.class, type), this);
        localeDao = new IBULocaleDao(config(daoConfigMap, IBULocaleDao.class, type), this);
        ibuCurrencyDao = new IBUCurrencyDao(config(daoConfigMap, IBUCurrencyDao.class, type), this);
        // Registration links an entity class to its DAO. Without it, the session's generic insert,
        // load or delete for that class has no DAO to use.
        registerDao(MultiLanguage.class, multiLanguageDao);
        registerDao(AppLocales.class, appLocalesDao);
        registerDao(ModuleUpdate.class, moduleUpdateDao);
        registerDao(IBULocale.class, localeDao);
        registerDao(IBUCurrency.class, ibuCurrencyDao);
    }

    /**
     * Clones the master's config so each session gets its own identity scope and never sees
     * another session's cached entities. The master's copy is left untouched.
     */
    static DaoConfig config(Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> map,
                            Class<? extends AbstractDao<?, ?>> daoClass, IdentityScopeType type) {
        DaoConfig config = map.get(daoClass).clone();
        config.initIdentityScope(type);
        return config;
    }

    public MultiLanguageDao getMultiLanguageDao() {
        return multiLanguageDao;
    }

    public AppLocalesDao getAppLocalesDao() {
        return appLocalesDao;
    }

    public ModuleUpdateDao getModuleUpdateDao() {
        return moduleUpdateDao;
    }

    public IBULocaleDao getLocaleDao() {
        return localeDao;
    }

    public IBUCurrencyDao getIBUCurrencyDao() {
        return ibuCurrencyDao;
    }
}
