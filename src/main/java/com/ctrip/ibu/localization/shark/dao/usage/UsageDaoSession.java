/*
 * Holds the two DAOs of the usage database for one session. The constructor copies each DAO's
 * config from the master's map, sets its identity scope and builds the DAO. It then registers the
 * DAO under its entity class so generic session calls reach it.
 */
package com.ctrip.ibu.localization.shark.dao.usage;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * The DAOs of the key usage database.
 */
public class UsageDaoSession extends AbstractDaoSession {
    private final SharkUsageDao sharkUsageDao;
    private final SenderStatisticDao senderStatisticDao;

    public UsageDaoSession(Database db, IdentityScopeType type,
                           Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // Cloning keeps the identity scope private to this session. The map must contain both DAO
        // classes, or get returns null and the clone throws.
        DaoConfig usageConfig = daoConfigMap.get(SharkUsageDao.class).clone();
        usageConfig.initIdentityScope(type);
        DaoConfig statisticConfig = daoConfigMap.get(SenderStatisticDao.class).clone();
        statisticConfig.initIdentityScope(type);
        sharkUsageDao = new SharkUsageDao(usageConfig, this);
        senderStatisticDao = new SenderStatisticDao(statisticConfig, this);
        registerDao(SharkUsage.class, sharkUsageDao);
        registerDao(SenderStatistic.class, senderStatisticDao);
    }

    public SharkUsageDao getSharkUsageDao() {
        return sharkUsageDao;
    }

    public SenderStatisticDao getSenderStatisticDao() {
        return senderStatisticDao;
    }
}
